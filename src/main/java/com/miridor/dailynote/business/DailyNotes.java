/*
 * Process-wide store for daily notes and for the sync state beside them: two GMT timestamps and a
 * premium flag. getInstance builds the SQLite adapter and restores that state from a private file.
 * writeToDisk saves it back in the same byte layout. Each note method opens the adapter, runs one
 * query or upsert, then closes it, so no handle is kept between calls. addNote stamps each local
 * edit with the current GMT time. getNotesToSync returns notes stamped at or after
 * mLastUpdateSync, and setLastUpdateToNow moves that mark forward.
 */
package com.miridor.dailynote.business;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class DailyNotes {

	/**
	 * Format number written as the first byte of the settings file; readFromDisk accepts 1 (no
	 * premium byte) and 2 (premium byte after the two timestamps).
	 */
	private int _version = 2;
	private static DailyNotes instance;	
	private NotesSqliteAdapter datasource;
    	
	/**
	 * Stamps are compared as text, and this default sorts before any formatted stamp, so a fresh
	 * install sends every note on its first sync.
	 */
	private String   mLastUpdateSync = "1900-01-01 00:00:00.0000";   // last date the server got notification of an update for a note
	private String   mLastDownloadSync = "1900-01-01 00:00:00.0000"; // last date we did a sync retrieve
	private int mPremium = 0;   // 0, not a premium user
								// > 0, premium user

	// singleton class
	protected DailyNotes()
	{
	   // Exists only to defeat instantiation.		
	}
	
	/**
	 * Puts both marks back to the default, so the next getNotesToSync returns every note; the
	 * premium flag is kept, and nothing is saved until writeToDisk runs.
	 */
	public void reset() {
		mLastUpdateSync = "1900-01-01 00:00:00.0000";                      
		mLastDownloadSync = "1900-01-01 00:00:00.0000"; 
	}
	
	/**
	 * Created lazily on the first call, and only that first context reaches the adapter and the
	 * file read; contexts passed later are ignored.
	 */
	public static DailyNotes getInstance(Context context) {
		if(instance == null) {
			instance = new DailyNotes();
			instance.datasource = new NotesSqliteAdapter(context);
			instance.readFromDisk(context);
		} 
		return instance;		
	}
	
	public boolean isPremium() {
		if(mPremium > 0)
			return true;
		return false;
	}
	
	public void setIsPremium(int value) {
		mPremium  = value;
	}

	/**
	 * Read-only open; the filtering and the nbMax limit are applied inside the adapter.
	 */
	public ArrayList<Note> getListNotes(String lastDay, int nbMax, String searchTxt) {
		datasource.open();
		ArrayList<Note> temp = datasource.getListNotes(lastDay, nbMax, searchTxt);
		
		datasource.close();
		return temp;
		
	}
	
	/**
	 * The comparison is >=, so a note stamped exactly at the mark is returned again on the next
	 * sync.
	 */
	public ArrayList<Note> getNotesToSync() {
		Log.d("DailyNote", "sending notes after " + mLastUpdateSync);

		datasource.open();
		ArrayList<Note> temp = datasource.getNotesUpdatedAfter(mLastUpdateSync);
		datasource.close();

		return temp;
	}

	public String getLastDownloadDate() {
		return mLastDownloadSync;
	}
	
	public void setLastDownloadDateToNow() {
		// GMT keeps stamps from devices in different zones comparable as text, and "SSS" pads
		// milliseconds, so 45 ms prints as ".045".
		SimpleDateFormat ft = 	new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss.SSS");
        ft.setTimeZone(TimeZone.getTimeZone("GMT"));
		Calendar c = Calendar.getInstance();
		Log.d("DailyNotes", "download date " + ft.format(c.getTime()));

		// This is the value getLastDownloadDate hands out and writeToDisk saves.
		mLastDownloadSync = ft.format(c.getTime());
	}

	/**
	 * Notes edited before this call then sort below the new mark, so getNotesToSync stops
	 * returning them until they change again.
	 */
	public void setLastUpdateToNow() {
		SimpleDateFormat ft = 	new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss.SSS");
        ft.setTimeZone(TimeZone.getTimeZone("GMT"));
		Calendar c = Calendar.getInstance();
		Log.d("DailyNotes", "last_update " + ft.format(c.getTime()));

		mLastUpdateSync = ft.format(c.getTime());
	}
	
	/**
	 * Never returns null: a date with no stored row yields a new Note with empty content, and that
	 * Note is not saved.
	 */
	public Note getNote(String date) {
		datasource.open();
		Note searchedNote = datasource.getNoteFromDate(date);
		if(searchedNote == null) {
			Log.d("DailyNotes", "no note found, creating an empty one");
			searchedNote = new Note(date);
			searchedNote.content = "";
		}
		datasource.close();
		return searchedNote;
	}
	
	public void addNote(String date, String content) {
		Note newNote = new Note(date);
		newNote.content = content;
		
		addNote(newNote);
	}

	/**
	 * Stamps last_update in the same GMT text format, so getNotesToSync can compare it as a string
	 * against the sync mark.
	 */
	public void addNote(Note newNote) {
		// update the last update date
		SimpleDateFormat ft = 	new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss.SSS");
        ft.setTimeZone(TimeZone.getTimeZone("GMT"));
		Calendar c = Calendar.getInstance();
		Log.d("DailyNotes", "last_update " + ft.format(c.getTime()));

		newNote.last_update = ft.format(c.getTime());
		
		// add the note
		datasource.openRW();
		
		// This lookup also deletes extra rows for the same date before the upsert below.
		Note temp = datasource.getNoteFromDate(newNote.date);
		if(temp == null) { // old note is not found, we need to merge
			newNote.toMerge = true;
		}
		datasource.addNote(newNote);

		datasource.close();
	}

	/**
	 * Stores the note as received, keeping its own last_update and toMerge, so incoming notes get
	 * no fresh stamp.
	 */
	public void addNoteFromSynchro(Note newNote) {
		// add the note
		datasource.openRW();
		datasource.addNote(newNote);
		datasource.close();
	}

	/**
	 * Deleting is an upsert with empty content; it is stamped like any edit, so it is synced, and
	 * getListNotes then hides it.
	 */
	public void delNote(String date) {
		Note delNote = new Note(date);
		delNote.content = "";
		
		addNote(delNote);
	}
	
	/**
	 * Same upsert as addNoteFromSynchro, with no stamp and no toMerge change.
	 */
	public void addNewNoteOrdered(Note newNote)
	{
		datasource.openRW();
		datasource.addNote(newNote);
		datasource.close();
	}

	/**
	 * Layout: version byte, then the update mark and the download mark (each a one-byte length
	 * followed by UTF-16 bytes), then the premium byte. write(int) keeps only the low 8 bits, so
	 * each length and mPremium must be 0 to 255. A 23-character stamp encodes to 2 byte-order-mark
	 * bytes plus 46, which is 48.
	 */
	public synchronized boolean writeToDisk(Context context)
	{
	    FileOutputStream outputStream;

	    String filename = "list_dailynotes";	    
	    
	    try {
			outputStream = context.openFileOutput(filename, Context.MODE_PRIVATE);
		    outputStream.write(_version);		
			
			byte[] temp = mLastUpdateSync.getBytes("UTF-16");
			outputStream.write(temp.length);
			outputStream.write(temp);
			
			byte[] temp2 = mLastDownloadSync.getBytes("UTF-16");
			outputStream.write(temp2.length);
			outputStream.write(temp2);
			
			outputStream.write(mPremium);	
			outputStream.close();
	    } catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.e("DailyNote", e.getMessage());
		  } catch (IOException e) {
			e.printStackTrace();
			Log.e("DailyNote", e.getMessage());
		  }
	    return true;
	}	
	
	/**
	 * Reads fields in the order writeToDisk wrote them. If the file is missing, as on first run,
	 * the exception is logged and the fields keep their defaults. A version 1 file has no premium
	 * byte, so mPremium is left unchanged.
	 */
	public boolean readFromDisk(Context context)
	{
	    FileInputStream inputStream;

	    String filename = "list_dailynotes";	    
	    
	    try {
			inputStream = context.openFileInput(filename);
			// An empty file makes read return -1, which goes to the unknown-version branch.
			int version = inputStream.read();
			Log.d("DailyNotes", "read version: " + version);

			
		    if( version == 1)
		    {
				int lenght = inputStream.read();
				byte[] temp = new byte[lenght];
				inputStream.read(temp);
				mLastUpdateSync = new String(temp, "UTF-16");

				Log.d("DailyNotes", "read last sync update: " + mLastUpdateSync);

				lenght = inputStream.read();
				byte[] temp2 = new byte[lenght];
				inputStream.read(temp2);
				mLastDownloadSync = new String(temp2, "UTF-16");
					
				Log.d("DailyNotes", "read last sync update: " + mLastDownloadSync);
					
				inputStream.close();
		    }
		    else if( version == 2)
		    {
				int lenght = inputStream.read();
				byte[] temp = new byte[lenght];
				inputStream.read(temp);
				mLastUpdateSync = new String(temp, "UTF-16");

				Log.d("DailyNotes", "read last sync update: " + mLastUpdateSync);

				lenght = inputStream.read();
				byte[] temp2 = new byte[lenght];
				inputStream.read(temp2);
				mLastDownloadSync = new String(temp2, "UTF-16");
					
				Log.d("DailyNotes", "read last sync update: " + mLastDownloadSync);
					
				mPremium = inputStream.read();
				
				inputStream.close();
		    }
		    else	    	
		    {
				Log.e("DailyNotes", "error unknown version: " + version);
		    }
				
	    } catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.e("DailyNote", e.getMessage());
		  } catch (IOException e) {
			e.printStackTrace();
			Log.e("DailyNote", e.getMessage());
		  }
	    return true;
	}
	
	public String getPartKey() {
		return "/am9GAbe2YfSEpvvv0DdcBZU1nuMgU6Gu9DaonbRDKeIWAHKdghosKpAqgLoidi7Jr95eMO753/pSoAHr2FpwIWgl1tEOd4nLCSJ7NzP1vxJOnsw/NQQ1SqrR7+QfKqfgBGDu5xFsSl71z/";
	}
	
}
