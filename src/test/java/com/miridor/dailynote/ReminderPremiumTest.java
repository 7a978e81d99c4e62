/*
 * Covers the daily reminder, which is scheduled as WorkManager work tagged ReminderBuilder, the
 * premium upgrade through BillingClient, and the privacy menu. Each test calls AppHost.newProcess,
 * which clears the WorkManager and DailyNotes instances, so each test gets its own work database
 * and notes. The reminder tests read the enqueued work back by tag, and read its initial delay
 * from the work database. The purchase tests drive the Upgrade dialog through upgrade() and read
 * the alert that follows. Premium is checked again after a second newProcess, so it must come from
 * what was saved.
 */
package com.miridor.dailynote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.miridor.dailynote.business.DailyNotes;
import com.miridor.dailynote.reminder.NotificationHandler;
import com.miridor.dailynote.reminder.ReminderBuilder;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.List;
import java.util.concurrent.Executors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The daily reminder, the premium upgrade, the privacy page. */
@RunWith(RobolectricTestRunner.class)
public class ReminderPremiumTest {

    Context context;
    SharedPreferences prefs;

    @Before
    public void newProcess() throws Exception {
        AppHost.newProcess();
        context = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Test
    public void theReminderIsScheduledFollowsItsSettingAndItsNotificationOpensToday() throws Exception {
        AppHost.start(FlagTodayActivity.class);
        // Starting FlagTodayActivity alone enqueues the reminder.
        WorkInfo reminder = reminders(WorkInfo.State.ENQUEUED).get(0);

        WorkManagerImpl.getInstance(context).startWork(reminder.getId().toString());   // its time has come
        // Polls at most 100 × 50 ms for the work to reach SUCCEEDED.
        for (int i = 0; i < 100 && WorkManager.getInstance(context).getWorkInfoById(reminder.getId()).get().getState() != WorkInfo.State.SUCCEEDED; i++) {
            ShadowLooper.idleMainLooper();   // WorkManager starts workers from the main thread
            Thread.sleep(50);
        }
        List<Notification> posted = shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals("Daily Note", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        // Sending the notification's content intent must start FlagTodayActivity.
        posted.get(0).contentIntent.send();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FlagTodayActivity.class.getName(), opened.getComponent().getClassName());

        Preferences settings = AppHost.start(Preferences.class);
        ((CheckBoxPreference) settings.findPreference("reminder_set")).setChecked(false);
        assertTrue(reminders(WorkInfo.State.ENQUEUED).isEmpty());
        ((CheckBoxPreference) settings.findPreference("reminder_set")).setChecked(true);
        assertEquals(1, reminders(WorkInfo.State.ENQUEUED).size());
        prefs.edit().putString("reminder_time", "9:30").commit();   // a new time replaces the pending reminder
        assertEquals(1, reminders(WorkInfo.State.ENQUEUED).size());
    }

    @Test
    public void theNextReminderIsTodayWhenStillAheadElseTomorrowInAmAndPm() throws Exception {
        // An hour ahead and an hour back, plus 00:30 and 12:30, so that both halves of the day are
        // covered. The preference string has no padding, for example "0:30".
        LocalDateTime now = LocalDateTime.now();
        for (LocalDateTime time : new LocalDateTime[] {now.plusHours(1), now.minusHours(1), now.withHour(0).withMinute(30),
                now.withHour(12).withMinute(30)}) {
            // Earlier reminders are cancelled so that the only enqueued one is the reminder set
            // below.
            WorkManager.getInstance(context).cancelAllWorkByTag("ReminderBuilder");
            prefs.edit().putString("reminder_time", time.getHour() + ":" + time.getMinute()).commit();
            new ReminderBuilder(context).setReminder();

            LocalDateTime expected = time.withSecond(0).withNano(0);
            // A time already past today moves to tomorrow; an hour ago gives a delay of about 23
            // hours.
            if (expected.isBefore(LocalDateTime.now())) {
                expected = expected.plusDays(1);
            }
            String id = reminders(WorkInfo.State.ENQUEUED).get(0).getId().toString();
            // The work spec is read on its own thread, off the test's main thread, and get() waits
            // for the result.
            long delay = Executors.newSingleThreadExecutor().submit(() ->
                    WorkManagerImpl.getInstance(context).getWorkDatabase().workSpecDao().getWorkSpec(id).initialDelay).get();
            // initialDelay is in milliseconds; a 5-second tolerance allows for the time spent
            // between setReminder and this check.
            assertEquals(time.toString(), Duration.between(LocalDateTime.now(), expected).getSeconds(), delay / 1000, 5);
        }
    }

    @Test
    public void aNotificationIsNeededOnlyForAnEmptyNoteUnlessAlwaysAsked() {
        DailyNotes notes = DailyNotes.getInstance(context);
        notes.addNote(AppHost.day(0), "x");
        // With content "x" the reminder is still needed, while "ok" makes it unneeded.
        assertTrue(NotificationHandler.isNotificationNeeded(context));
        notes.addNote(AppHost.day(0), "ok");
        assertFalse(NotificationHandler.isNotificationNeeded(context));
        // With reminder_empty set to false, a notification is needed even when today's note is
        // filled in.
        prefs.edit().putBoolean("reminder_empty", false).commit();
        assertTrue(NotificationHandler.isNotificationNeeded(context));
    }

    @Test
    public void upgradeAsksForAUserNameAndOnlyACompletedPurchaseMakesItPremium() throws Exception {
        FlagTodayActivity today = AppHost.start(FlagTodayActivity.class);
        // Without a username, the upgrade stops with the configure_first error.
        assertEquals("Error: " + context.getString(R.string.configure_first), upgrade(today));

        prefs.edit().putString("username", "alice").commit();
        upgrade(today);   // the stand-in answers unpaid
        assertFalse(DailyNotes.getInstance(context).isPremium());

        // The next purchase flow returns this purchase: SKU_PREMIUM in the PURCHASED state.
        BillingClient.setNextPurchaseForTest(new Purchase(FlagTodayActivity.SKU_PREMIUM, Purchase.PurchaseState.PURCHASED, "token"));
        assertEquals("Thank you for upgrading to premium!", upgrade(today));
        ViewGroup content = today.findViewById(android.R.id.content);
        // After the upgrade, the background of the activity's root view becomes the White color.
        assertEquals(context.getColor(R.color.White), ((ColorDrawable) content.getChildAt(0).getBackground()).getColor());

        // After a new process, premium must be read back from what was saved, and it enables the
        // reminder_time preference.
        AppHost.newProcess();
        assertTrue(DailyNotes.getInstance(context).isPremium());
        assertTrue(AppHost.start(Preferences.class).findPreference("reminder_time").isEnabled());
    }

    @Test
    public void aPendingPurchaseOrAnotherProductMakesNoOnePremium() {
        prefs.edit().putString("username", "alice").commit();
        FlagTodayActivity today = AppHost.start(FlagTodayActivity.class);
        // A state other than PURCHASED, or another product id, must both leave premium off.
        for (Purchase purchase : new Purchase[] {new Purchase(FlagTodayActivity.SKU_PREMIUM, Purchase.PurchaseState.PURCHASED + 1, "token"),
                new Purchase("another_product", Purchase.PurchaseState.PURCHASED, "token")}) {
            BillingClient.setNextPurchaseForTest(purchase);
            upgrade(today);
            assertFalse(DailyNotes.getInstance(context).isPremium());
        }
    }

    @Test
    public void privacyOpensThePolicyPageFromTodayAndTheList() {
        FlagTodayActivity today = AppHost.start(FlagTodayActivity.class);
        AppHost.clickMenu(today, R.id.menu_privacy);
        assertPolicyPage(shadowOf(today).getNextStartedActivity());

        FlagListActivity list = AppHost.start(FlagListActivity.class);
        AppHost.clickMenu(list, R.id.menu_privacy);
        assertPolicyPage(shadowOf(list).getNextStartedActivity());
    }

    /** Menu Upgrade, then OK on its dialog; answers the message of the alert that follows, if any. */
    static String upgrade(FlagTodayActivity today) {
        // Reset, so that the latest dialog after the menu click is the Upgrade dialog.
        ShadowAlertDialog.reset();
        AppHost.clickMenu(today, R.id.menu_upgrade);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(today.getString(R.string.upgrade_details), shadowOf(dialog).getMessage());
        // The neutral button is the one that starts the purchase.
        AppHost.click(dialog.getButton(AlertDialog.BUTTON_NEUTRAL));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // If no new alert followed, the latest dialog is still the Upgrade one, and null is
        // returned.
        return alert == dialog ? null : shadowOf(alert).getMessage().toString();
    }

    static void assertPolicyPage(Intent intent) {
        // The privacy menu must send a VIEW intent whose path contains "privacy".
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("notes-app.example", intent.getData().getHost());
        assertTrue(intent.getData().getPath().contains("privacy"));
    }

    List<WorkInfo> reminders(WorkInfo.State state) throws Exception {
        List<WorkInfo> all = WorkManager.getInstance(context).getWorkInfosByTag("ReminderBuilder").get();
        // getWorkInfosByTag returns work in every state, cancelled included, so only the asked
        // state is kept.
        all.removeIf(info -> info.getState() != state);
        return all;
    }
}
