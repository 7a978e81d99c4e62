package com.miridor.dailynote;

import android.content.DialogInterface;

class FlagListActivity$5 implements DialogInterface.OnClickListener {
    final FlagListActivity mActivity;

    FlagListActivity$5(FlagListActivity flaglistactivity) {
        mActivity = flaglistactivity;
    }

    public void onClick(DialogInterface dialoginterface, int i) {
        // Cancel only dismisses the dialog; the current day and list stay unchanged.
        dialoginterface.cancel();
    }
}
