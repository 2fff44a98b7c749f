package com.quamevik.countdown.Classes.model;

/**
 * One store widget design: font colour, thumbnail, background and font, as the store server's JSON
 * names them and as STORE_WIDGET (or, once downloaded, STORE_WIDGET_OFFLINE with local paths)
 * keeps them.
 */
public class WidgetItem {

    String widgetId;
    String widgetName;
    String fontColor;
    String thumbnailLink;
    String backgroundLink;
    String fontLink;
    String type;
    String date;

    public WidgetItem(String widgetId, String widgetName, String fontColor, String thumbnailLink,
                      String backgroundLink, String fontLink, String type, String date) {
        this.widgetId = widgetId;
        this.widgetName = widgetName;
        this.fontColor = fontColor;
        this.thumbnailLink = thumbnailLink;
        this.backgroundLink = backgroundLink;
        this.fontLink = fontLink;
        this.type = type;
        this.date = date;
    }

    public String getWidgetId() {
        return widgetId;
    }

    public String getWidgetName() {
        return widgetName;
    }

    public String getFontColor() {
        return fontColor;
    }

    public String getThumbnailLink() {
        return thumbnailLink;
    }

    public String getBackgroundLink() {
        return backgroundLink;
    }

    public String getFontLink() {
        return fontLink;
    }

    public String getType() {
        return type;
    }

    public String getDate() {
        return date;
    }
}
