/*
 * A mutable holder for one event, made of text fields plus integer start and end year and day. The
 * getters and setters store and return values as given, with no validation or conversion.
 */
package com.quamevik.countdown.Classes.Common;

public class EventItem {

    /**
     * The string fields stay null until set, so a getter called before its setter returns null;
     * they are package-private, so other code in this package can read or write them directly.
     */
    String title;
    String description;
    String category;
    String location;
    /**
     * The date and time strings are stored apart from the integer start and end fields; setting
     * one does not update the other.
     */
    String date;
    String time;
    String repeat;
    String reminder;
    String color;
    String icon;
    String note;

    public String getNote() {
        return note;
    }

    public void setStartDay(int startDay) {
        this.startDay = startDay;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getIcon() {
        return icon;
    }

    public void setEndDay(int endDay) {
        this.endDay = endDay;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getCategory() {
        return category;
    }

    public void setStartYear(int startYear) {
        this.startYear = startYear;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getTime() {
        return time;
    }

    public void setEndYear(int endYear) {
        this.endYear = endYear;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getRepeat() {
        return repeat;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }

    public String getReminder() {
        return reminder;
    }

    public void setReminder(String reminder) {
        this.reminder = reminder;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getStartDay() {
        return startDay;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getEndDay() {
        return endDay;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getStartYear() {
        return startYear;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getLocation() {
        return location;
    }

    public int getEndYear() {
        return endYear;
    }

    /**
     * These fields are declared after the accessors that use them, and each is 0 until its setter
     * is called.
     */
    int startYear, endYear, startDay, endDay;
}
