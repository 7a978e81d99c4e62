/*
 * Dialog button handler that cancels the dialog whose button was clicked, whatever button index it
 * reports, and keeps the activity it was built with.
 */
package com.miridor.dailynote;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener
{

	final FlagTodayActivity activity;

	/**
	 * @param flagTodayActivity caller object
	 */
	CancelDialogListener(FlagTodayActivity flagTodayActivity)
	{
		activity = flagTodayActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();

	}
}
