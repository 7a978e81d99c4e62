/*
 * Dialog button listener that only cancels the dialog, so no search runs and the list stays.
 */
package com.miridor.dailynote;

import android.content.DialogInterface;

class CancelSearchListener implements DialogInterface.OnClickListener {
    final FlagListActivity mActivity;

    CancelSearchListener(FlagListActivity activity) {
        mActivity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
