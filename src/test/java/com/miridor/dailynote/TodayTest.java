/*
 * Checks the launcher screen FlagTodayActivity. A stored note for today must fill the editor, and
 * the cookies dialog must appear once, with its neutral button remembered in localPreferences. An
 * empty note must bring a tip toast and a request for the notification permission.
 */
package com.miridor.dailynote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.TextView;

import com.miridor.dailynote.business.DailyNotes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Today's note on the launcher screen. */
@RunWith(RobolectricTestRunner.class)
public class TodayTest {

    @Before
    public void newProcess() throws Exception {
        AppHost.newProcess();
    }

    @Test
    public void launchShowsTodaysNoteAndRemembersTheCookiesOk() {
        DailyNotes.getInstance(RuntimeEnvironment.getApplication()).addNote(AppHost.day(0), "Dear diary");
        FlagTodayActivity activity = AppHost.start(FlagTodayActivity.class);

        assertEquals("Dear diary", ((TextView) activity.findViewById(R.id.editText1)).getText().toString());
        AlertDialog cookies = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Cookies", shadowOf(cookies).getTitle());
        AppHost.click(cookies.getButton(AlertDialog.BUTTON_NEUTRAL));
        assertFalse(activity.getSharedPreferences("localPreferences", Context.MODE_PRIVATE).getBoolean("isFirstRun", true));

        // Clears recorded dialogs so the null check below sees only the second start; with
        // isFirstRun now false no dialog is shown.
        ShadowAlertDialog.reset();
        AppHost.start(FlagTodayActivity.class);
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void emptyNoteShowsTheTipAndNotificationsAreAskedFor() {
        FlagTodayActivity activity = AppHost.start(FlagTodayActivity.class);

        assertEquals(activity.getString(R.string.tip_home), ShadowToast.getTextOfLatestToast());
        // Only the first permission of the last request is checked.
        assertTrue(shadowOf(activity).getLastRequestedPermission().requestedPermissions[0].equals(Manifest.permission.POST_NOTIFICATIONS));
    }
}
