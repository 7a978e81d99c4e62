/*
 * One day's note: a date key, its text, a GMT last_update stamp, a toMerge flag and the row id set
 * by the adapter. writeToFile serialises the fields in order: version byte, one-byte length and
 * UTF-16 date, four-byte big-endian length and content, one-byte length and last_update, then a
 * flag byte. readFromFileV1 must consume them in that same order. before compares dates as text,
 * which matches time order only for zero-padded year-first dates.
 */
package com.miridor.dailynote.business;

import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class Note {

	/**
	 * Written first by writeToFile and overwritten with the byte that readFromFileV1 reads.
	 */
	private int _version = 1;
	
	private long id = 0;
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String date;
	// - A date 
	
	public String content;
	// - The content of the note
	
	public String last_update;
	// - Last date of modification
	
	public Boolean toMerge;
	
	@Override
	public String toString() {
		return "Note: " + date + " - " + content + " - " + last_update;
	}
	
	/**
	 * Leaves every field null or zero; cursorToNote fills all of them from the row.
	 */
	public Note () {	
	}

	/**
	 * Sets content to "" and toMerge to false, so the note can be written to the not-null columns
	 * without further setup.
	 */
	public Note(String rDate) {
		date = rDate;
		toMerge = false;
		content = "";
	}

	public boolean before(Note p) {
		if(date.compareTo(p.date) < 0) 
			return true;
		return false;
	}
	
	public synchronized void writeToFile (FileOutputStream outputStream) throws IOException {
		outputStream.write(_version);		
		
		byte[] temp = date.getBytes("UTF-16");
		outputStream.write(temp.length);
		outputStream.write(temp);
		
		byte[] temp2 = content.getBytes("UTF-16");
		// The content length gets four bytes, most significant first, because content can exceed
		// 255 bytes; 300 is written as 0, 0, 1, 44.
		int tampon1 = (temp2.length >> 24) & 0xFF;
		int tampon2 = (temp2.length >> 16) & 0xFF;
		int tampon3 = (temp2.length >>  8) & 0xFF;
		int tampon4 = (temp2.length >>  0) & 0xFF;

		outputStream.write(tampon1);
		outputStream.write(tampon2);
		outputStream.write(tampon3);
		outputStream.write(tampon4);
		outputStream.write(temp2);
		
		
		byte[] temp3 = last_update.getBytes("UTF-16");
		outputStream.write(temp3.length);
		outputStream.write(temp3);
		
		if( toMerge)
		{
			outputStream.write(1);
		}
		else
		{
			outputStream.write(0);
		}
		
	}

	
	/**
	 * encoding must match the writer's "UTF-16". Returns true only when a non-empty date was read.
	 */
	public synchronized boolean readFromFileV1 (FileInputStream inputStream, String encoding) throws IOException
	{
		_version = inputStream.read();
		Log.d("DailyNotes", "read version: " + _version);
		
		boolean ret = false;
	
		// -- Read the date
		{
			int lenght = inputStream.read();
	
			if(lenght > 0)
			{
				byte[] temp = new byte[lenght];
				inputStream.read(temp);
				Log.d("DailyNotes", "read date: " + temp);
	
				date = new String(temp, encoding);
				ret = true;
			}
			else
			{
				date = "";
				Log.e("DailyNotes", "error, empty date of 0 size");
			}
		}
		// -- Read the content
		{
			// Rebuilds the big-endian length: 0, 0, 1, 44 gives 256 + 44 = 300. Bytes of -1 at end
			// of stream make the sum negative, so the else branch runs.
			int lenght = inputStream.read() * 256 * 256 * 256 + inputStream.read() * 256 * 256 + inputStream.read() * 256 + inputStream.read();
	
			if(lenght > 0)
			{
				byte[] temp2 = new byte[lenght];
				inputStream.read(temp2);
				content = new String(temp2, encoding);
			}
			else
			{
				content = "";
				Log.e("DailyNotes", "error, empty content of 0 size");			
			}
		}
		// -- Read the last update
		{
			int lenght = inputStream.read();
	
			if(lenght > 0)
			{
				byte[] temp3 = new byte[lenght];
				inputStream.read(temp3);
				last_update = new String(temp3, encoding);
			}
			else
			{
				last_update = "";
				Log.e("DailyNotes", "error, empty last_update of 0 size");			
			}
		}
		
		// Any byte other than 1, including -1 at end of stream, reads as false.
		int tempInt = inputStream.read();
		if(tempInt == 1)
		{
			toMerge = true;
		}
		else
		{
			toMerge = false;
		}
		
		
		return ret;
	}
}
