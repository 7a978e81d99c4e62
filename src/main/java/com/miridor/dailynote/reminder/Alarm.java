package com.miridor.dailynote.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receiver of the daily alarm: posts the reminder when it is needed, as RemindWorker does.
 */
public class Alarm extends BroadcastReceiver {

    private static final String TAG = "Alarm";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "alarm received");
        if (NotificationHandler.isNotificationNeeded(context))
            NotificationHandler.launchNotification(context, false);
    }
}
