/*
 * Gives the app's screens one access point to the WidgetInfo.db tables that WidgetDbHelper
 * creates: WidgetData holds one row per countdown event, and the STORE_ tables hold store entries,
 * offline copies of widget and font entries, and STORE_RESPONCE_new. A caller builds a WidgetDao
 * with a Context, calls open to get a writable database, then runs queries, inserts and updates,
 * and ends with close. Every method after the constructor uses the database field that open sets,
 * so that order is required. Each write builds a ContentValues of column values and passes it to
 * SQLiteDatabase insert or update, with the id joined into the condition text.
 */
package com.quamevik.countdown.Classes.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quamevik.countdown.R;

public class WidgetDao {

    /**
     * Null until open runs, and every query, insert, update and delete goes through it, so calling
     * any of them first throws a NullPointerException.
     */
    private SQLiteDatabase database;
    /**
     * Created afresh by each open call; close closes it, and the database it handed out closes
     * with it.
     */
    private WidgetDbHelper dbHelper ;
    /**
     * Used to build the helper and to read the string resources that queryTable compares table
     * names against.
     */
    private Context context;


    /**
     * Only keeps the context; no database is opened until open is called.
     */
    public WidgetDao(Context context){
        this.context = context;
    }

    /**
     * Writes data into one of three integer columns of the WidgetData row with id wid. widgetType
     * must be "widget", "widgetMedium" or "widgetSmall"; a null widgetType throws.
     */
    public int updateWidgetColumn(int wid, int data, String widgetType){

        ContentValues values = new ContentValues();
        // Any other widgetType leaves values empty, and SQLiteDatabase.update rejects empty values with
        // an exception instead of returning 0.
        if(widgetType.equals("widget")) {
            values.put("widget_id", data);
        }else if(widgetType.equals("widgetMedium")) {
            values.put("widget_medium", data);
        }else if(widgetType.equals("widgetSmall"))  {
            values.put("widget_small", data);
        }
        // The primary key id is joined into the condition text, so at most one row changes and the
        // result is 1 or 0. For example, wid 3 with widgetType "widgetSmall" and data 7 sets
        // widget_small to 7 in row 3.
        return database.update("WidgetData",values,"id = "+wid,null);
    }

    /**
     * Maps a list name to one table and its column list, then returns a cursor over that table.
     * "Event_list" and "Responce_list" are matched as literal text, while the other four names are
     * compared with string resources, so what they accept depends on those resource values. A name
     * that matches no branch leaves cursor null and the method returns null. A null table throws
     * at the first equals.
     */
    public Cursor queryTable(String table)
    {
        Cursor cursor = null;
        if(table.equals("Event_list")) {

            // Lists every WidgetData column with id at index 0, so callers can read a field either
            // by column name or by this position.
            String [] Query =
                    {
                            "id",
                            "widget_name",
                            "widget_date",
                            "widget_time",
                            "widget_id",
                            "widget_small",
                            "widget_medium",
                            "widget_dp_path",
                            "widget_img_path",
                            "widget_font_path",
                            "widget_font_color",
                            "widget_alert_duration",
                            "widget_description",
                            "widget_alert",
                    };

            // Every branch passes null for selection, grouping, having and order, so each returns
            // all rows of its table in whatever order SQLite stores them.
            cursor = database.query("WidgetData", Query,
                    null, // The columns for the WHERE clause.
                    null, // The values for the WHERE clause.
                    null,
                    null,
                    null);  // The sort order
        }
        else if (table.equals("Responce_list"))

        {
            // "Responce_list" reads STORE_RESPONCE_new, not the STORE_RESPONCE table the helper
            // also creates.
            String [] Query =
                    {
                            "RESPONCE_id_new",
                            "RESPONCE_DP",
                            "RESPONCE_FONT",
                            "RESPONCE_WIDGET",
                    };

            cursor =  database.query("STORE_RESPONCE_new" , Query,
                    null, // The columns for the WHERE clause.
                    null, // The values for the WHERE clause.
                    null,
                    null,
                    null);  // The sort order
        }
        else if (table.equals(context.getResources().getString(R.string.retrive_dp_table)))
        {
            String [] Query =
                    {
                            "DP_id",
                            "DP_IMAGE_LINK",
                            "DP_TYPE",
                            "DP_DATE",
                    };

            cursor =  database.query("STORE_DP" , Query,
                    null, // The columns for the WHERE clause.
                    null, // The values for the WHERE clause.
                    null,
                    null,
                    null);  // The sort order
        }
        else if (table.equals(context.getResources().getString(R.string.retrive_font_table)))
        {
            String [] Query =
                    {
                            "FONT_id",
                            "FONT_IMAGE_LINK",
                            "FONT_LINK",
                            "FONT_DATE",
                    };

            cursor =  database.query("STORE_FONT" , Query,
                    null, // The columns for the WHERE clause.
                    null, // The values for the WHERE clause.
                    null,
                    null,
                    null);  // The sort order
        }
        else if (table.equals(context.getResources().getString(R.string.retrive_widget_table)))
        {
            String [] Query =
                    {
                            "WIDGET_id",
                            "WIDGET_NAME",
                            "WIDGET_FONT_COLOR",
                            "WIDGET_THUMB_LINK",
                            "WIDGET_BACK_LINK",
                            "WIDGET_FONT_LINK",
                            "WIDGET_TYPE",
                            "WIDGET_DATE",
                    };

            cursor =  database.query("STORE_WIDGET" , Query,
                    null, // The columns for the WHERE clause.
                    null, // The values for the WHERE clause.
                    null,
                    null,
                    null);  // The sort order
        }
        else if (table.equals(context.getResources().getString(R.string.retrive_offline_widget_table)))
        {
            String [] Query =
                    {
                            "WIDGET_id_OFFLINE",
                            "WIDGET_NAME",
                            "WIDGET_FONT_COLOR_OFFLINE",
                            "WIDGET_THUMB_LINK_OFFLINE",
                            "WIDGET_BACK_LINK_OFFLINE",
                            "WIDGET_FONT_LINK_OFFLINE",
                    };

            cursor =    database.query("STORE_WIDGET_OFFLINE" , Query,
                    null, // The columns for the WHERE clause.
                    null, // The values for the WHERE clause.
                    null,
                    null,
                    null);  // The sort order
        }
        else if (table.equals(context.getResources().getString(R.string.retrive_offline_font_table)))
        {
            // The double underscores match the STORE_FONT__OFFLINE schema exactly, and any other
            // spelling would make the query fail with an unknown-column error.
            String [] Query =
                    {
                            "FONT_id__OFFLINE",
                            "FONT_IMAGE_LINK__OFFLINE",
                            "FONT_LINK__OFFLINE",
                    };

            cursor =  database.query("STORE_FONT__OFFLINE" , Query,
                    null, // The columns for the WHERE clause.
                    null, // The values for the WHERE clause.
                    null,
                    null,
                    null);  // The sort order
        }

        // Moving to the first row lets callers read it at once. On an empty table, moveToFirst
        // returns false and there is no row to read, so callers must check getCount first and must
        // close the cursor when done.
        if (cursor != null) { cursor.moveToFirst();}
        return cursor;
    }


    /**
     * Opens the database file through WidgetDbHelper, which creates or upgrades it on first use.
     * Returning this lets a caller chain the call, as in new WidgetDao(context).open().
     */
    public WidgetDao open(){
        dbHelper = new WidgetDbHelper(context);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Removes the WidgetData row with this id; nothing happens if none matches.
     */
    public void  deleteWidget(int id){
        database.delete("WidgetData", "id = " + id, null);
    }

    /**
     * columnData[0] names the target table, and the later entries fill its columns in the order
     * put below. STORE_WIDGET needs eight entries and STORE_FONT__OFFLINE needs three, and a
     * shorter array throws ArrayIndexOutOfBoundsException. An unknown table name inserts nothing.
     * The id argument, not the array, fills the table's id column.
     */
    public void insertStoreRow(int id, String[] columnData) {
        ContentValues values = new ContentValues();

        if(columnData[0].equals("STORE_DP")) {
            values.put("DP_id", id);
            values.put("DP_IMAGE_LINK", columnData[1]);
            values.put("DP_TYPE", columnData[2]);
            values.put("DP_DATE", columnData[3]);

            // STORE_DP, STORE_FONT and STORE_WIDGET have no primary key, so inserting the same id
            // twice stores two rows.
            database.insert("STORE_DP", null, values);

        }else if(columnData[0].equals("STORE_FONT")) {
            values.put("FONT_id", id);
            values.put("FONT_IMAGE_LINK", columnData[1]);
            values.put("FONT_LINK", columnData[2]);
            values.put("FONT_DATE", columnData[3]);

            database.insert("STORE_FONT", null, values);
        }else if(columnData[0].equals("STORE_WIDGET")) {
            values.put("WIDGET_id", id);
            values.put("WIDGET_NAME", columnData[1]);
            values.put("WIDGET_FONT_COLOR", columnData[2]);
            values.put("WIDGET_THUMB_LINK", columnData[3]);
            values.put("WIDGET_BACK_LINK", columnData[4]);
            values.put("WIDGET_FONT_LINK", columnData[5]);
            values.put("WIDGET_TYPE", columnData[6]);
            values.put("WIDGET_DATE", columnData[7]);

            database.insert("STORE_WIDGET", null, values);
        }else if(columnData[0].equals("STORE_WIDGET_OFFLINE")) {
            // In the two offline tables the id is the primary key, so an id already present makes
            // the insert fail. SQLiteDatabase.insert then returns -1 instead of throwing, and
            // since that result is ignored here, the old row stays as it was.
            values.put("WIDGET_id_OFFLINE", id);
            values.put("WIDGET_NAME", columnData[1]);
            values.put("WIDGET_FONT_COLOR_OFFLINE", columnData[2]);
            values.put("WIDGET_THUMB_LINK_OFFLINE", columnData[3]);
            values.put("WIDGET_BACK_LINK_OFFLINE", columnData[4]);
            values.put("WIDGET_FONT_LINK_OFFLINE", columnData[5]);

            database.insert("STORE_WIDGET_OFFLINE", null, values);
        }else if(columnData[0].equals("STORE_FONT__OFFLINE")) {
            values.put("FONT_id__OFFLINE", id);
            values.put("FONT_IMAGE_LINK__OFFLINE", columnData[1]);
            values.put("FONT_LINK__OFFLINE", columnData[2]);

            database.insert("STORE_FONT__OFFLINE", null, values);
        }
    }

    /**
     * Adds one event row and leaves id out so that AUTOINCREMENT assigns it; the new id is not
     * returned. The array needs at least ten entries: name, date and time at 0 to 2, the dp, img
     * and font paths and the font colour at 3 to 6, then alert duration, description and alert at
     * 7 to 9. The three ints fill widget_id, widget_small and widget_medium.
     */
    public void  insertWidget( String[] widget_Name_Date_Dp_Img_Font, int widgetId, int widgetSmall, int widgetMedium) {
        ContentValues values = new ContentValues();
        values.put("widget_name", widget_Name_Date_Dp_Img_Font[0]);
        values.put("widget_date", widget_Name_Date_Dp_Img_Font[1]);
        values.put("widget_time", widget_Name_Date_Dp_Img_Font[2]);
        values.put("widget_id", widgetId);
        values.put("widget_small", widgetSmall);
        values.put("widget_medium", widgetMedium);
        values.put("widget_dp_path",widget_Name_Date_Dp_Img_Font[3]);
        values.put("widget_img_path",widget_Name_Date_Dp_Img_Font[4]);
        values.put("widget_font_path",widget_Name_Date_Dp_Img_Font[5]);
        values.put("widget_font_color",widget_Name_Date_Dp_Img_Font[6]);
        values.put("widget_alert_duration",widget_Name_Date_Dp_Img_Font[7]);
        values.put("widget_description",widget_Name_Date_Dp_Img_Font[8]);
        values.put("widget_alert",widget_Name_Date_Dp_Img_Font[9]);
        database.insert("WidgetData", null, values);
    }

    /**
     * Each of these five setters changes one column of the offline row whose id matches, and
     * returns the number of rows changed. Because the id is the primary key, that number is 1 or
     * 0. A null column_data stores NULL, which is the same as the column default.
     */
    public int setWidgetThumbLinkOffline(int id, String column_data) {
        ContentValues values = new ContentValues();
        values.put("WIDGET_THUMB_LINK_OFFLINE", column_data);
        return database.update("STORE_WIDGET_OFFLINE",values,"WIDGET_id_OFFLINE = "+id,null);
    }
    public int setWidgetBackLinkOffline(int id, String column_data) {
        ContentValues values = new ContentValues();
        values.put("WIDGET_BACK_LINK_OFFLINE", column_data);
        return database.update("STORE_WIDGET_OFFLINE",values,"WIDGET_id_OFFLINE = "+id,null);
    }
    public int setWidgetFontLinkOffline(int id, String column_data) {
        ContentValues values = new ContentValues();
        values.put("WIDGET_FONT_LINK_OFFLINE", column_data);
        return database.update("STORE_WIDGET_OFFLINE",values,"WIDGET_id_OFFLINE = "+id,null);
    }
    public int setFontImageLinkOffline(int id, String column_data) {
        ContentValues values = new ContentValues();
        values.put("FONT_IMAGE_LINK__OFFLINE", column_data);
        return database.update("STORE_FONT__OFFLINE",values,"FONT_id__OFFLINE = "+id,null);
    }
    public int setFontLinkOffline(int id, String column_data) {
        ContentValues values = new ContentValues();
        values.put("FONT_LINK__OFFLINE", column_data);
        return database.update("STORE_FONT__OFFLINE",values,"FONT_id__OFFLINE = "+id,null);
    }




    /**
     * Rewrites the ten text columns of one event, using the same array layout as insertWidget. It
     * leaves widget_id, widget_small and widget_medium unchanged, since those change only through
     * updateWidgetColumn. Returns 1 if the row exists and 0 if it does not.
     */
    public int  updateWidget(int id, String[] widget_Name_Date_Dp_Img_Font){
        ContentValues values = new ContentValues();
        values.put("widget_name", widget_Name_Date_Dp_Img_Font[0]);
        values.put("widget_date", widget_Name_Date_Dp_Img_Font[1]);
        values.put("widget_time", widget_Name_Date_Dp_Img_Font[2]);
        values.put("widget_dp_path",widget_Name_Date_Dp_Img_Font[3]);
        values.put("widget_img_path",widget_Name_Date_Dp_Img_Font[4]);
        values.put("widget_font_path",widget_Name_Date_Dp_Img_Font[5]);
        values.put("widget_font_color",widget_Name_Date_Dp_Img_Font[6]);
        values.put("widget_alert_duration",widget_Name_Date_Dp_Img_Font[7]);
        values.put("widget_description",widget_Name_Date_Dp_Img_Font[8]);
        values.put("widget_alert",widget_Name_Date_Dp_Img_Font[9]);
        return database.update("WidgetData",values,"id = "+id,null);
    }


    /**
     * The database field keeps its now-closed reference, so any later call needs open first.
     * Calling close before open throws, because dbHelper is still null.
     */
    public void close(){
        dbHelper.close();
    }
}
