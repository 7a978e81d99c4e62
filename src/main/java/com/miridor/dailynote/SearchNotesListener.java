package com.miridor.dailynote;

import android.content.DialogInterface;
import android.widget.EditText;

class SearchNotesListener implements DialogInterface.OnClickListener {
    final FlagListActivity mActivity;
    final EditText mSearchBox;

    SearchNotesListener(FlagListActivity flaglistactivity, EditText edittext) {
        mActivity = flaglistactivity;
        mSearchBox = edittext;
    }

    public void onClick(DialogInterface dialoginterface, int i) {
        String s = mSearchBox.getText().toString();
        // The search restarts from today, the same as onDialogPositiveClick, so results are not
        // limited by an earlier picked date.
        mActivity.setDayToNow();
        mActivity.prepareListNotes(s);
    }
}
