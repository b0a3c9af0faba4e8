/*
 * Builds a CardModel from a parsed jsoup page by reading the content attribute of its Open Graph
 * meta tags, one property per card field.
 */
package com.norvoza.meddler.utils;

import com.norvoza.meddler.models.CardModel;

import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class CardHelper {
    /**
     * Returns null for a null document; otherwise it always returns a card, with a missing tag
     * read as an empty string.
     */
    public static CardModel createCardFromDocument(Document document) {
        if (document == null) {
            return null;
        }
        CardModel cardModel = new CardModel();
        cardModel.setTitle(getOg(document, "title"));
        cardModel.setImageUrl(getOg(document, "image"));
        cardModel.setDescription(getOg(document, "description"));
        cardModel.setType(getOg(document, "type"));
        cardModel.setUrl(getOg(document, "url"));
        cardModel.setSiteName(getOg(document, "site_name"));
        return cardModel;
    }

    private static String getOg(Document document, String property) {
        String result = null;
        // For example, "image" selects meta[property=og:image]; with several matches, attr returns
        // the first one that has a content attribute.
        Elements metaOg = document.select("meta[property=og:"+ property +"]");
        if (metaOg != null) {
            result = metaOg.attr("content");
        }
        return result;
    }

    private List<String> getMetas(Document document, String property) {

        return null;
    }
}
