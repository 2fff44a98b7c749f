package com.quamevik.countdown.Classes.model;

/**
 * One store picture ("dp"), as the store server's JSON names its fields and as STORE_DP keeps it.
 */
public class ClipArtItem {

    String dpId;
    String imageUrl;
    String type;
    String date;

    public ClipArtItem(String dpId, String imageUrl, String type, String date) {
        this.dpId = dpId;
        this.imageUrl = imageUrl;
        this.type = type;
        this.date = date;
    }

    public String getDpId() {
        return dpId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getType() {
        return type;
    }

    public String getDate() {
        return date;
    }
}
