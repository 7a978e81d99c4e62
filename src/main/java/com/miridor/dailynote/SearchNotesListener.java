/*
 * Dialog button listener that lists notes matching the typed search text, starting again from
 * today.
 */
package com.miridor.dailynote;

import android.content.DialogInterface;
import android.widget.EditText;

class SearchNotesListener implements DialogInterface.OnClickListener {
    final FlagListActivity mActivity;
    final EditText mSearchBox;

    SearchNotesListener(FlagListActivity activity, EditText searchBox) {
        mActivity = activity;
        mSearchBox = searchBox;
    }

    public void onClick(DialogInterface dialog, int which) {
        String searchStr = mSearchBox.getText().toString();
        // Resetting the day first makes the search ignore any date picked earlier.
        mActivity.setDayToNow();
        mActivity.prepareListNotes(searchStr);
    }
}
