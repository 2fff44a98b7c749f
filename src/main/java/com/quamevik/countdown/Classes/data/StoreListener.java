package com.quamevik.countdown.Classes.data;

/**
 * Callbacks for what the user picks for an event, each with the path or colour picked, and for an
 * update that the store server offers.
 */
public interface StoreListener {

    void onBackgroundPicked(String path);
    void onFontColorPicked(String color);
    void onFontPicked(String path);
    void onPicturePicked(String path);
    void onUpdateAvailable(String ... strings);

}
