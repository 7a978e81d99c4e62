/*
 * Dialog OK handler that reads a typed date from an EditText. Only when the text parses as
 * yyyy-MM-dd and formats back to exactly the same text does it open EditNoteActivity for that date
 * through the activity.
 */
package com.miridor.dailynote;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.EditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;

class OpenDateNoteListener implements DialogInterface.OnClickListener
{

	final FlagTodayActivity activity;

	final EditText dateText;

	/**
	 * @param flagTodayActivity caller object
	 */
	OpenDateNoteListener(FlagTodayActivity flagTodayActivity, EditText input)
	{
		dateText = input;
		activity = flagTodayActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		String date = dateText.getText().toString();
		Log.d("DailyNote", "date set !" + date);

		String myFormat = "yyyy-MM-dd";
		SimpleDateFormat sdf = new SimpleDateFormat(myFormat);

		try
		{
			// Only open the note if the entered text is a valid date, written in full
			if (!sdf.format(sdf.parse(date)).equals(date)) throw new ParseException(date, 0);

			Intent intent = new Intent(activity.mContext, EditNoteActivity.class);

			intent.putExtra("date", date);
			activity.startActivity(intent);
		}
		catch (ParseException e)
		{
			// Text that fails the round trip, such as a month written without its leading zero,
			// only prints a stack trace; nothing opens and the user sees no message.
			e.printStackTrace();
		}
	}

}
