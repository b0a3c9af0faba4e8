/*
 * Plain mutable holder for one page's card data; every field starts null and is filled one at a
 * time through its setter, with no constructor and no checks, so any field can still be null when
 * the card is read.
 */
package com.norvoza.meddler.models;

/**
 * Open Graph card of one page, with the name of who shared it.
 */
public class CardModel {
    private String title;
    private String imageUrl;
    private String description;
    private String type;
    /**
     * Address the card points to, which can differ from the address that was fetched.
     */
    private String url;
    private String siteName;
    private String author;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public void setAuthor(String author) {
        this.author = author;
    }
}
