/*
 * Defines the schema of notes.db and the column-name constants the adapter builds its queries
 * from. onCreate runs a CREATE TABLE IF NOT EXISTS statement. onUpgrade runs the same statement,
 * so an existing table and its rows are left as they are.
 */
package com.miridor.dailynote.business;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NotesSqliteHelper extends SQLiteOpenHelper {

	  public static final String TABLE_NOTES = "notes";
	  public static final String COLUMN_ID = "_id";
	  public static final String COLUMN_DATE = "date";
	  public static final String COLUMN_CONTENT = "content";
	  public static final String COLUMN_TOMERGE = "tomerge";
	  public static final String COLUMN_LAST_UPDATE = "lastupdate";

	  private static final String DATABASE_NAME = "notes.db";
	  /**
	   * The framework compares this number with the stored one and calls onUpgrade when it is
	   * higher.
	   */
	  private static final int DATABASE_VERSION = 1;

	  // Database creation sql statement
	  private static final String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS "
	      + TABLE_NOTES + "(" 
	      + COLUMN_ID + " integer primary key autoincrement, "
	      + COLUMN_DATE + " text not null, "
	      + COLUMN_CONTENT + " text not null, "
	      + COLUMN_TOMERGE + " integer not null, "
	      + COLUMN_LAST_UPDATE + " text not null "
	      + ");";

	  public NotesSqliteHelper(Context context) {
	    super(context, DATABASE_NAME, null, DATABASE_VERSION);
	  }	  
	  
	  @Override
	  public void onCreate(SQLiteDatabase database) {
	    database.execSQL(DATABASE_CREATE);
	  }

	  @Override
	  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// IF NOT EXISTS makes this a no-op when the table is already present, so existing columns
		// are not changed.
		onCreate(db);
	  }	
}
