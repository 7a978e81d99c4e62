/*
 * Dialog button listener that reads a typed date, makes it the activity's current day if it parses
 * as yyyy-MM-dd, then rebuilds the list without a search filter.
 */
package com.miridor.dailynote;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;

class ListFromDateListener implements DialogInterface.OnClickListener {
    final FlagListActivity mActivity;
    final EditText mDateBox;

    ListFromDateListener(FlagListActivity activity, EditText dateBox) {
        mActivity = activity;
        mDateBox = dateBox;
    }

    public void onClick(DialogInterface dialog, int which) {
        String date = mDateBox.getText().toString();
        Log.d("DailyNote", "date set !" + date);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // The parse result is discarded and only checks the text; the raw typed string is what
            // gets stored.
            dateFormat.parse(date);
            mActivity.mCurrentDay = date;
        }
        catch (ParseException e) {
            e.printStackTrace();
        }
        // On a parse failure the previous day is kept, but the list is still rebuilt.
        mActivity.prepareListNotes("");
    }
}
