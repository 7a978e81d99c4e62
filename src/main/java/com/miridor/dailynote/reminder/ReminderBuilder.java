/*
 * Schedules or cancels the daily-note reminder from stored preferences. setReminder first loads
 * them through buildTimeDetails, which splits the stored 0–23 hour into a 12-hour value plus a PM
 * flag. getNextAlarmTime turns these back into the next matching moment, and
 * getSecondsBeforeNextAlarm converts that moment into the delay of a one-shot WorkManager request
 * that runs RemindWorker. setAlarm and cancelAlarm are an AlarmManager variant built on the same
 * time computation.
 */
package com.miridor.dailynote.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.miridor.dailynote.Pref;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class ReminderBuilder {

    private static final String TAG = "ReminderBuilder";
    public int _reminderHour;
    public int _reminderMinute;
    public boolean _reminderPM;
    private boolean _isReminderSet;
    private Context context;

    /**
     * The defaults are 8:00 PM with the reminder not set, and they hold until buildTimeDetails
     * runs.
     */
    public ReminderBuilder(Context pcontext) {
        context = pcontext;
        _isReminderSet = false;
        _reminderHour = 8;
        _reminderMinute = 00;
        _reminderPM = true;
    }

    public void buildTimeDetails() {
        Pref pref = new Pref();
        pref.readPreferences(context);

        _isReminderSet = pref._isReminderSet;
        _reminderHour = pref._reminderHour;
        // A stored 20 gives hour 8 PM, and 9 stays 9 AM. A stored 12 becomes 0 PM, which Calendar
        // reads as noon.
        if (_reminderHour < 12) {
            _reminderPM = false;
        } else {
            _reminderPM = true;
            _reminderHour -= 12;
        }
        _reminderMinute = pref._reminderMinute;
    }

    public void setReminder() {
        // Preferences must load first: with the constructor defaults, _isReminderSet is false and
        // the reminder would always be cancelled.
        buildTimeDetails();
        if (_isReminderSet)
            setWorkerReminder();
        else
            cancelWorkerReminder();
    }

    /**
     * Each call enqueues a new one-shot request, which replaces a pending earlier one.
     */
    private void setWorkerReminder() {
        // tagged so that cancelWorkerReminder can find it
        OneTimeWorkRequest notificationRequest = new OneTimeWorkRequest.Builder(RemindWorker.class)
                .setInitialDelay(getSecondsBeforeNextAlarm(),TimeUnit.SECONDS)
                .addTag(TAG)
                .build();

        // The unique name and the tag are both TAG, so REPLACE and cancelAllWorkByTag act on the
        // same request. The request runs once and RemindWorker enqueues nothing further, so a
        // later reminder needs another setReminder call.
        WorkManager.getInstance().enqueueUniqueWork(TAG, ExistingWorkPolicy.REPLACE, notificationRequest);
        Log.d(TAG,"a worker as been enqueued");
    }

    private void cancelWorkerReminder() {
        WorkManager.getInstance().cancelAllWorkByTag(TAG);
        Log.d(TAG,"canceled reminder");
    }

    private void setAlarm() {
        NotificationHandler.createNotificationChannel(context);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, Alarm.class);
        // cancelAlarm builds an equal PendingIntent, with the same request code 0 and target
        // class, which is how AlarmManager.cancel matches this alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

        Calendar calendar = getNextAlarmTime();

        // RTC does not wake the device. The alarm repeats roughly daily from the first trigger.
        alarmManager.setInexactRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);

        Log.d(TAG, "Alarm defined: " + calendar);
    }

    private void cancelAlarm() {
        Intent intent = new Intent(context, Alarm.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);

        Log.d(TAG, "Alarm canceled: ");
    }

    private Calendar getNextAlarmTime() {
        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, _reminderMinute);
        // HOUR is the 12-hour field (0–11) and gives the intended time only together with AM_PM
        // below.
        calendar.set(Calendar.HOUR, _reminderHour);

        if (_reminderPM)
            calendar.set(Calendar.AM_PM, Calendar.PM);
        else
            calendar.set(Calendar.AM_PM, Calendar.AM);

        // If today's slot has passed, the time rolls forward one day. At 21:00 with a reminder at
        // 8 PM, the result is 20:00 tomorrow.
        if (calendar.before(Calendar.getInstance())) {
            Log.d(TAG, "Time passed, setting it for tomorrow ...");
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        Log.d(TAG, "next calendar time   : " + calendar.getTimeInMillis() / 1000 + "s");
        return calendar;
    }

    private long getSecondsBeforeNextAlarm() {
        Calendar calendar = getNextAlarmTime();
        long nextDate = calendar.getTimeInMillis();

        Calendar c = Calendar.getInstance();
        long currentDate = c.getTimeInMillis();

        Log.d(TAG, "current calendar time: " + currentDate / 1000 + "s");
        // Integer division truncates to whole seconds, so 29,500 ms becomes 29.
        long delta = (nextDate - currentDate) / 1000;
        Log.d(TAG, "delta before next calendar time: " + delta + "s");

        return delta;
    }
}
