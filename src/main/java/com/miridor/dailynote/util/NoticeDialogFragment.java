package com.miridor.dailynote.util;

import android.app.Activity;
import android.app.DialogFragment;

/**
 * Dialog whose buttons are reported to the hosting activity, which implements NoticeDialogListener.
 */
public class NoticeDialogFragment extends DialogFragment
{
    public interface NoticeDialogListener
    {
        void onDialogPositiveClick(DialogFragment dialog);
        void onDialogNegativeClick(DialogFragment dialog);
    }

    // The activity that hosts the dialog, set when the dialog attaches.
    protected static NoticeDialogListener mListener;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        mListener = (NoticeDialogListener) activity;
    }
}
