/*
 * Wraps the single notes table. Callers call open or openRW first, then close afterwards; database
 * holds whichever handle was opened last. One row per date is the intended state: getNoteFromDate
 * keeps the first match and deletes the rest. addNote uses that lookup to choose between an update
 * and an insert, so saving an existing date replaces its row in place.
 */
package com.miridor.dailynote.business;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public class NotesSqliteAdapter {

	  // Database fields
	  private SQLiteDatabase database;
	  private NotesSqliteHelper dbHelper;
	  /**
	   * The order of this array fixes the indices cursorToNote reads: 0 id, 1 date, 2 content, 3
	   * tomerge, 4 last update.
	   */
	  private String[] allColumns = { NotesSqliteHelper.COLUMN_ID,
	      NotesSqliteHelper.COLUMN_DATE,
	      NotesSqliteHelper.COLUMN_CONTENT,
	      NotesSqliteHelper.COLUMN_TOMERGE,
	      NotesSqliteHelper.COLUMN_LAST_UPDATE};

	  public NotesSqliteAdapter(Context context) {
	    dbHelper = new NotesSqliteHelper(context);
	  }

	  public void open() throws SQLException {
	    database = dbHelper.getReadableDatabase();	    
	  }
	  
	  public void openRW() throws SQLException {
		database = dbHelper.getWritableDatabase();
	  }

	  public void close() {
	    dbHelper.close();
	  }
	  
	  private Note cursorToNote(Cursor cursor) {
		    Note note = new Note();
		    note.setId(cursor.getLong(0));
		    note.date = cursor.getString(1);
		    note.content = cursor.getString(2);
		    // The flag is stored as an integer; any non-zero value reads as true.
		    note.toMerge = (cursor.getInt(3) != 0);
		    note.last_update = cursor.getString(4);
		    return note;
		  }

	  /**
	   * Up to nbMax notes dated on or before lastDay with non-empty content, newest first. nbMax
	   * of 0 or less yields an empty list.
	   */
	  public ArrayList<Note> getListNotes(String lastDay, int nbMax, String search) {
		  ArrayList<Note> temp = new ArrayList<Note>();

		  // The empty-content check hides notes erased through delNote.
		  String selection = "date <= ? AND content != '' ";
		  String[] args = { String.valueOf(lastDay) };
		  
		  if(search != "")
		  {
			  selection += " AND content like ?";
			  // Wildcards on both sides match the text anywhere in content; the arguments line up
			  // with the two placeholders in order.
			  args = new String[] { String.valueOf(lastDay), "%" + search + "%" };
		  }
		  
		  Cursor cursor = database.query(NotesSqliteHelper.TABLE_NOTES,
			        allColumns, selection, args, null, null, "date DESC");

			    cursor.moveToFirst();
			    // The limit is counted in this loop rather than in the query, so the cursor may
			    // hold more rows than are copied.
			    while (!cursor.isAfterLast() && nbMax > 0) {
			      Note note = cursorToNote(cursor);
			      temp.add(note);
			      cursor.moveToNext();
			      nbMax--;
			    }
			    // make sure to close the cursor
			    cursor.close();

		  
		  return temp;
	  }

	  /**
	   * The comparison is inclusive, and rows come back in date order, not in stamp order.
	   */
	  public ArrayList<Note> getNotesUpdatedAfter(String after) {
		  ArrayList<Note> temp = new ArrayList<Note>();
		  
		  Cursor cursor = database.query(NotesSqliteHelper.TABLE_NOTES,
			        allColumns, NotesSqliteHelper.COLUMN_LAST_UPDATE + " >= ?", new String[] { String.valueOf(after) }, null, null, "date DESC");

			    cursor.moveToFirst();
			    while (!cursor.isAfterLast()) {
			      Note note = cursorToNote(cursor);
			      temp.add(note);
			      cursor.moveToNext();
			    }
			    // make sure to close the cursor
			    cursor.close();

		  
		  return temp;
	  }
	  
	  public Note getNoteFromDate(String date) {
		    Log.d("DailyNotes", "Searching in DB for " + date);
		    
		  // No ORDER BY is given, so when duplicates exist, which row is kept depends on the order
		  // SQLite returns them in.
		  Cursor cursor = database.query(NotesSqliteHelper.TABLE_NOTES,
			        allColumns, NotesSqliteHelper.COLUMN_DATE + " = ?", new String[] { String.valueOf(date) }, null, null, null);
		  
		  Note note = null;
		  cursor.moveToFirst();
		    if(!cursor.isAfterLast()) {
		    	note = cursorToNote(cursor);
		    	// delete all other entries for the same date
		    	cursor.moveToNext();
		    	while(!cursor.isAfterLast())
		    	{
		    		// Each extra row is removed by its id, leaving only the first match for this
		    		// date.
		    		database.delete(NotesSqliteHelper.TABLE_NOTES, NotesSqliteHelper.COLUMN_ID
		    	            + " = " + cursor.getLong(0), null);		    		
		    		cursor.moveToNext();
		    	}
		    	
		    }
		    cursor.close();

		    return note;	
	  }
	  
	  /**
	   * Upsert keyed on date. toMerge is a Boolean and is unboxed here, so it must be non-null.
	   * content, date and last_update go into not-null columns and must be set as well.
	   */
	  public void addNote(Note note) {
		  ContentValues values = new ContentValues();
		    values.put(NotesSqliteHelper.COLUMN_CONTENT, note.content);
		    values.put(NotesSqliteHelper.COLUMN_DATE, note.date);
		    if(note.toMerge) {
		      values.put(NotesSqliteHelper.COLUMN_TOMERGE, 1);			      
		    }
		    else {
		      values.put(NotesSqliteHelper.COLUMN_TOMERGE, 0);		    	
		    }
		    values.put(NotesSqliteHelper.COLUMN_LAST_UPDATE, note.last_update);
		    
		    Note temp = getNoteFromDate(note.date);
		    if(temp != null) {
			    database.update(NotesSqliteHelper.TABLE_NOTES, values, NotesSqliteHelper.COLUMN_ID
			            + "=" + temp.getId(), null);	    	
		    }
		    else {
			    database.insert(NotesSqliteHelper.TABLE_NOTES, null, values);		    	
		    }
	  }

}
