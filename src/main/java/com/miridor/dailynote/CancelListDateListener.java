/*
 * Dialog button listener whose click only cancels the dialog, leaving the list date unchanged.
 */
package com.miridor.dailynote;

import android.content.DialogInterface;

class CancelListDateListener implements DialogInterface.OnClickListener {
    final FlagListActivity mActivity;

    CancelListDateListener(FlagListActivity activity) {
        mActivity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        // The pressed button in which is ignored.
        dialog.cancel();
    }
}
