package com.miridor.dailynote;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;

class ListFromDateListener implements DialogInterface.OnClickListener {
    final FlagListActivity mActivity;
    final EditText mDateBox;

    ListFromDateListener(FlagListActivity flaglistactivity, EditText edittext) {
        mActivity = flaglistactivity;
        mDateBox = edittext;
    }

    public void onClick(DialogInterface dialoginterface, int i) {
        String s = mDateBox.getText().toString();
        Log.d("DailyNote", (new StringBuilder("date set !")).append(s).toString());
        SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // Only text that SimpleDateFormat accepts replaces mCurrentDay. Otherwise the previous
            // day is kept, and the list is refreshed either way.
            simpledateformat.parse(s);
            mActivity.mCurrentDay = s;
        }
        catch (ParseException e) {
            e.printStackTrace();
        }
        mActivity.prepareListNotes("");
    }
}
