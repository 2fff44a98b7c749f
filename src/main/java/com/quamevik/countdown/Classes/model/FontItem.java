package com.quamevik.countdown.Classes.model;

/**
 * One store font: its thumbnail and the font file, as the store server's JSON names them and as
 * STORE_FONT (or, once downloaded, STORE_FONT__OFFLINE with local paths) keeps them.
 */
public class FontItem {

    String fontId;
    String thumbnailUrl;
    String linkUrl;
    String date;

    public FontItem(String fontId, String thumbnailUrl, String linkUrl, String date) {
        this.fontId = fontId;
        this.thumbnailUrl = thumbnailUrl;
        this.linkUrl = linkUrl;
        this.date = date;
    }

    public String getFontId() {
        return fontId;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getDate() {
        return date;
    }
}
