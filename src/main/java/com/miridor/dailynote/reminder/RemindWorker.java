/*
 * WorkManager job that, when its delay expires, asks NotificationHandler whether a reminder is due
 * and, if so, posts one with full sound, vibration and lights.
 */
package com.miridor.dailynote.reminder;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class RemindWorker extends Worker {

    private static final String TAG = "RemindWorker";
    private Context mContext;

    public RemindWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);

        Log.d(TAG, "new worker instance");
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        Log.d(TAG, "worker wakes up to run a notification");
        mContext = getApplicationContext();

        // Any exception is logged and reported as failure. The job still reports success when no
        // reminder is needed.
        try
        {
            if (NotificationHandler.isNotificationNeeded(mContext))
                NotificationHandler.launchNotification(mContext,false);

            return ListenableWorker.Result.success();
        }
        catch (Exception e)
        {
            Log.e(TAG, e.toString());
            return ListenableWorker.Result.failure();
        }
    }
}
