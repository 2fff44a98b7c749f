/*
 * Defines the schema of WidgetInfo.db and how it is built. SQLiteOpenHelper calls onCreate when
 * the file does not yet exist, creating all eight tables, and calls onUpgrade when the stored
 * version is below VERSION. Both callbacks run when WidgetDao.open asks this helper for its
 * writable database. An upgrade does not migrate any rows; it drops every table and rebuilds the
 * schema.
 */
package com.quamevik.countdown.Classes.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WidgetDbHelper extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "WidgetInfo.db";
	/**
	 * Raising this number makes the next open on an existing install run onUpgrade, which deletes
	 * all saved events and store rows.
	 */
	public static final int VERSION = 2;

	public WidgetDbHelper(Context context) {
		super(context, DATABASE_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		 // AUTOINCREMENT makes SQLite hand out ids that are never reused, even after the highest
		 // row is deleted. An id kept elsewhere therefore cannot come to point at a later event.
		 String CREATE_TABLE_STATEMENT = "CREATE TABLE WidgetData("
		 + "id INTEGER PRIMARY KEY AUTOINCREMENT ,"
		 + "widget_name TEXT,"
		 + "widget_date TEXT, "
		 + "widget_time TEXT,"

		 + "widget_id INTEGER,"
		 + "widget_small INTEGER,"
		 + "widget_medium INTEGER,"
		 + "widget_dp_path TEXT,"
		 + "widget_img_path TEXT,"
		 + "widget_font_path TEXT,"
		 + "widget_font_color TEXT,"
		 + "widget_alert_duration TEXT,"
		 + "widget_description TEXT,"
		 + "widget_alert TEXT)";
		db.execSQL(CREATE_TABLE_STATEMENT);


		String CREATE_RESPONCE_STATEMENT = "CREATE TABLE STORE_RESPONCE("
				+ "RESPONCE_id INTEGER  PRIMARY KEY , "
				+ "RESPONCE TEXT )";
		db.execSQL(CREATE_RESPONCE_STATEMENT);


		// DP_id here, like FONT_id and WIDGET_id in the next two tables, is a plain column with no
		// key or uniqueness, so the same id can appear in several rows.
		String CREATE_DP_STATEMENT = "CREATE TABLE STORE_DP("
				+ "DP_id INTEGER  , "
				+ "DP_IMAGE_LINK TEXT, "
				+ "DP_TYPE TEXT, "
				+ "DP_DATE TEXT )";
		db.execSQL(CREATE_DP_STATEMENT);


		String CREATE_FONT_STATEMENT = "CREATE TABLE STORE_FONT("
				+ "FONT_id INTEGER  , "
				+ "FONT_IMAGE_LINK TEXT, "
				+ "FONT_LINK TEXT, "
				+ "FONT_DATE TEXT )";
		db.execSQL(CREATE_FONT_STATEMENT);



		String CREATE_WIDGET_STATEMENT = "CREATE TABLE STORE_WIDGET("
				+ "WIDGET_id INTEGER  , "
				+ "WIDGET_NAME TEXT, "
				+ "WIDGET_FONT_COLOR TEXT, "
				+ "WIDGET_THUMB_LINK TEXT, "
				+ "WIDGET_BACK_LINK TEXT, "
				+ "WIDGET_FONT_LINK TEXT, "
				+ "WIDGET_TYPE TEXT, "
				+ "WIDGET_DATE TEXT )";
		db.execSQL(CREATE_WIDGET_STATEMENT);



		// Here the id is INTEGER PRIMARY KEY, an alias for the rowid, so each id appears at most
		// once. The link columns stay NULL until the WidgetDao setters fill them.
		String CREATE_WIDGET_OFFLINE_STATEMENT = "CREATE TABLE STORE_WIDGET_OFFLINE("
				+ "WIDGET_id_OFFLINE INTEGER PRIMARY KEY  , "
				+ "WIDGET_NAME TEXT, "
				+ "WIDGET_FONT_COLOR_OFFLINE TEXT , "
				+ "WIDGET_THUMB_LINK_OFFLINE TEXT DEFAULT NULL, "
				+ "WIDGET_BACK_LINK_OFFLINE TEXT DEFAULT NULL, "
				+ "WIDGET_FONT_LINK_OFFLINE TEXT DEFAULT NULL)";
		db.execSQL(CREATE_WIDGET_OFFLINE_STATEMENT);


		String CREATE_FONT_OFFLINE_STATEMENT = "CREATE TABLE STORE_FONT__OFFLINE("
				+ "FONT_id__OFFLINE INTEGER PRIMARY KEY  , "
				+ "FONT_IMAGE_LINK__OFFLINE TEXT DEFAULT NULL, "
				+ "FONT_LINK__OFFLINE TEXT DEFAULT NULL)";
		db.execSQL(CREATE_FONT_OFFLINE_STATEMENT);



		String CREATE_TABLE_RESPONCE_STATEMENT_NEW = "CREATE TABLE STORE_RESPONCE_new("
				+ "RESPONCE_id_new INTEGER PRIMARY KEY , "
				+ "RESPONCE_DP TEXT, "
				+ "RESPONCE_FONT TEXT , "
				+ "RESPONCE_WIDGET TEXT )";
		db.execSQL(CREATE_TABLE_RESPONCE_STATEMENT_NEW);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every upgrade takes this same path whatever oldVersion and newVersion are. IF EXISTS
		// keeps a drop from failing when a table was never created.
		db.execSQL("DROP TABLE IF EXISTS WidgetData");
		db.execSQL("DROP TABLE IF EXISTS STORE_RESPONCE");
		db.execSQL("DROP TABLE IF EXISTS STORE_DP");
		db.execSQL("DROP TABLE IF EXISTS STORE_FONT");
		db.execSQL("DROP TABLE IF EXISTS STORE_WIDGET");
		db.execSQL("DROP TABLE IF EXISTS STORE_WIDGET_OFFLINE");
		db.execSQL("DROP TABLE IF EXISTS STORE_FONT__OFFLINE");

		db.execSQL("DROP TABLE IF EXISTS STORE_RESPONCE_new");


		// Rebuilding through onCreate makes the upgraded schema identical to that of a fresh
		// install, with every table empty.
		onCreate(db);
	}

}
