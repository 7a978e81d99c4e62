/*
 * Posts the daily reminder notification and decides whether one is due. launchNotification
 * registers the channel, builds a notification on channel "CHANNEL1" that opens FlagTodayActivity
 * when tapped, posts it, then stores an "isNotified" flag in the "localPreferences" store.
 * isNotificationNeeded reads the user preferences and today's note from DailyNotes to decide
 * whether a reminder should be shown.
 */
package com.miridor.dailynote.reminder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.miridor.dailynote.FlagTodayActivity;
import com.miridor.dailynote.Pref;
import com.miridor.dailynote.R;
import com.miridor.dailynote.business.DailyNotes;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class NotificationHandler {

    private static final String TAG = "NotificationHandler";

    public static void launchNotification(Context context, boolean lightsOnly)
    {
        Log.d(TAG, "launchNotification");

        // Runs before posting because on API 26+ a notification on a channel that was never
        // registered is not shown. Registering an existing id again is harmless.
        createNotificationChannel(context);

        Log.d(TAG, "launchNotification: prepare intent");
        Intent notificationIntent = new Intent(context, FlagTodayActivity.class);
        // NEW_TASK is required to start an activity from a non-activity context such as a worker,
        // and CLEAR_TASK drops any existing task so the activity opens fresh.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // FLAG_IMMUTABLE keeps the receiver of the PendingIntent from altering the wrapped intent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                PendingIntent.FLAG_IMMUTABLE);

        Log.d(TAG, "notification intent prepared");

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "CHANNEL1")
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("Daily Note")
                .setContentText("Would you like to write a note for today?")
                .setContentInfo("more info")
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);

        Log.d(TAG, "notification being prepared");

        if (lightsOnly)
            notificationBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
        else
            notificationBuilder.setDefaults(Notification.DEFAULT_ALL);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Because the id is fixed at 0, a new reminder replaces one that is still showing instead
        // of stacking.
        notificationManager.notify(0, notificationBuilder.build());

        Log.d(TAG, "notification built");

        SharedPreferences psharedprefs = context.getSharedPreferences("localPreferences", Context.MODE_PRIVATE);
        // commit writes synchronously, so the flag is stored before the method returns.
        psharedprefs.edit().putBoolean("isNotified", true).commit();

        Log.d(TAG, "notification started");
    }

    public static boolean isNotificationNeeded(Context context)
    {
        Pref pref = new Pref();
        pref.readPreferences(context);

        // Returns true at once whenever _isReminderEmpty is false. Today's note decides only when
        // it is true.
        if (pref._isReminderEmpty == false) {
            Log.d(TAG, "notification needed");
            return true;
        }

        Calendar c = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String formattedDate = dateFormat.format(c.getTime());

        // Content shorter than 2 characters, whether empty or a single character, counts as no
        // note. If getNote gives null here, it throws, and RemindWorker catches that.
        if (DailyNotes.getInstance(context).getNote(formattedDate).content.length() < 2) {
            Log.d(TAG, "notification needed as today note is empty");
            return true;
        }

        return false;
    }

    public static void createNotificationChannel(Context context) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        Log.d(TAG, "create channel");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = "DailyNote";
            String description = "Reminder of missing note";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel("CHANNEL1", name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
            Log.d(TAG, "channel created");
        }
    }
}
