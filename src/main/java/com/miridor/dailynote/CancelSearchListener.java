package com.miridor.dailynote;

import android.content.DialogInterface;

class CancelSearchListener implements DialogInterface.OnClickListener {
    final FlagListActivity mActivity;

    CancelSearchListener(FlagListActivity flaglistactivity) {
        mActivity = flaglistactivity;
    }

    public void onClick(DialogInterface dialoginterface, int i) {
        // Cancel only dismisses the dialog; the list and current day stay unchanged.
        dialoginterface.cancel();
    }
}
