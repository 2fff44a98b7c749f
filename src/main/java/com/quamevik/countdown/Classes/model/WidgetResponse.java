package com.quamevik.countdown.Classes.model;

/**
 * The result of the last table sync; UpdateApi only creates it.
 */
public class WidgetResponse {
}
