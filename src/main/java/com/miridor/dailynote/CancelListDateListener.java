package com.miridor.dailynote;

import android.content.DialogInterface;

class CancelListDateListener implements DialogInterface.OnClickListener {
    final FlagListActivity mActivity;

    CancelListDateListener(FlagListActivity flaglistactivity) {
        mActivity = flaglistactivity;
    }

    public void onClick(DialogInterface dialoginterface, int i) {
        // Cancel only dismisses the dialog; the current day and list stay unchanged.
        dialoginterface.cancel();
    }
}
