/*
 * Preference dialog in which the user picks a time with a TimePicker, persisted as an "H:M"
 * string. onSetInitialValue parses the persisted or default string into the hour and minute
 * fields. onBindDialogView loads these into the picker made by onCreateDialogView, and
 * onDialogClosed reads the picker back and stores the new string when the user confirms.
 * getSummary renders the fields with the minute zero-padded.
 */
package com.miridor.dailynote.reminder;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

public class TimePreference extends DialogPreference {
    private int reminderHour = 20;
    private int reminderMinute = 00;
    private TimePicker picker = null;

    public TimePreference(Context ctxt, AttributeSet attrs) {
        super(ctxt, attrs);

        setPositiveButtonText("Set");
        setNegativeButtonText("Cancel");
    }


    /**
     * Expects "H:M". Text without a colon makes getMinute throw on the missing second piece, and a
     * non-numeric piece throws NumberFormatException.
     */
    public static int getHour(String time) {
        String[] pieces=time.split(":");

        return(Integer.parseInt(pieces[0]));
    }

    public static int getMinute(String time) {
        String[] pieces=time.split(":");

        return(Integer.parseInt(pieces[1]));
    }

    @Override
    protected View onCreateDialogView() {
        picker = new TimePicker(getContext());

        return(picker);
    }

    @Override
    protected void onBindDialogView(View v) {
        super.onBindDialogView(v);
        picker.setCurrentHour(reminderHour);
        picker.setCurrentMinute(reminderMinute);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        if (positiveResult)
        {
            reminderHour = picker.getCurrentHour();
            reminderMinute = picker.getCurrentMinute();
            // The time is saved without padding, so 8:05 becomes "8:5". getHour and getMinute
            // still parse it back.
            String time = String.valueOf(this.reminderHour) + ":" + String.valueOf(this.reminderMinute);

            // A listener returning false blocks persisting, but notifyChanged still runs, and the
            // summary shows the new fields.
            if (callChangeListener(time)) {
                persistString(time);
            }
            notifyChanged();
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index)
    {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue)
    {
        String time;

        if (restoreValue)
        {
            if (defaultValue == null)
            {
                // When no default is given, falls back to "00:00" if nothing is persisted.
                time = getPersistedString("00:00");
            }
            else
            {
                time = getPersistedString(defaultValue.toString());
            }
        }
        else
        {
            time = defaultValue.toString();
        }

        this.reminderHour = getHour(time);
        this.reminderMinute = getMinute(time);

        setSummary(getSummary());
    }


    @Override
    public CharSequence getSummary()
    {
        String minute = String.valueOf(this.reminderMinute);
        if (minute.length() < 2)
        {
            minute = "0" + minute;
        }
        return String.valueOf(this.reminderHour) + ":" + minute;
    }
}
