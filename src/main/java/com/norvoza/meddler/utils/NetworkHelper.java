package com.norvoza.meddler.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Patterns;

import com.norvoza.meddler.models.CardModel;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public class NetworkHelper {
    /**
     * Every web link in the text, in order. Empty when there is none.
     */
    public static List<String> extractUrls(String text) {
        List<String> urls = new ArrayList<>();
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        while (matcher.find()) {
            urls.add(matcher.group());
        }
        return urls;
    }

    /**
     * Fetches the page on the calling thread and calls the listener on the main thread, where
     * Glide may be started. A page that cannot be fetched gives success false and no card.
     */
    public static void loadCard(final String url, final OnCardLoadingListener listener) {
        CardModel card = null;
        try {
            Document document = Jsoup.connect(url).get();
            card = CardHelper.createCardFromDocument(document);
        } catch (IOException | IllegalArgumentException e) {
            // Bad URL, no connection or an HTTP error: reported below as a failure.
        }
        final CardModel result = card;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onCardLoaded(result != null, url, result);
            }
        });
    }

    public interface OnCardLoadingListener {
        void onCardLoaded(boolean success, String lastUrl, CardModel card);
    }
}
