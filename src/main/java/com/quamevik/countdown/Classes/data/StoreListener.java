package com.quamevik.countdown.Classes.data;

/**
 * Callbacks for changes to stored items; each path-based method takes the path of the item
 * involved.
 */
public interface StoreListener {

    void onStoreChanged(String path);
    void onStoreAdded(String path);
    void onStoreRemoved(String path);
    void onStoreError(String error);
    void onStoreBatch(String ... strings);

}
