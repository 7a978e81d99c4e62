/*
 * Exercises writing today's note in FlagTodayActivity and moving between dated notes in
 * EditNoteActivity, checking what DailyNotes stores after each action. Each test starts with
 * AppHost.newProcess, so notes is the same singleton that the activities use. Navigation is
 * checked by following the started intent to a new EditNoteActivity and reading its title, which
 * holds the date. pickDate and swipe are shared with ListTest; they drive the date picker fragment
 * and the scroll view's swipe handling.
 */
package com.miridor.dailynote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.miridor.dailynote.business.DailyNotes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Writing today's note, yesterday, a note by date, editing a dated note. */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    DailyNotes notes;

    @Before
    public void newProcess() throws Exception {
        AppHost.newProcess();
        notes = DailyNotes.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void todaysNoteIsSavedByTheTimerTheSaveMenuAndLeaving() throws Exception {
        ActivityController<FlagTodayActivity> controller = AppHost.setup(FlagTodayActivity.class, null);
        FlagTodayActivity activity = controller.get();
        TextView edit = activity.findViewById(R.id.editText1);

        edit.setText("typed");
        // Typing marks the note unsaved, so the save icon shows until the autosave runs.
        assertIcon(R.drawable.ic_action_save, activity.mSaveMenu);
        // Waits at most 50 × 100 ms, which is 5 seconds, idling the main looper on each pass so
        // that work queued on it runs.
        for (int i = 0; i < 50 && !"typed".equals(notes.getNote(AppHost.day(0)).content); i++) {
            Thread.sleep(100);   // the autosave timer fires a second after typing
            ShadowLooper.idleMainLooper();
        }
        assertEquals("typed", notes.getNote(AppHost.day(0)).content);
        // Once saved, the menu icon switches to the saved drawable.
        assertIcon(R.drawable.ic_action_saved, activity.mSaveMenu);

        edit.setText("saved from the menu");
        // The save menu writes at once, with no wait for the timer.
        AppHost.clickMenu(activity, R.id.menu_save);
        assertEquals("saved from the menu", notes.getNote(AppHost.day(0)).content);

        edit.setText("left behind");
        // Pausing alone saves the text, before any stop or destroy.
        controller.pause();
        assertEquals("left behind", notes.getNote(AppHost.day(0)).content);
    }

    @Test
    public void yesterdayOpensFromTheButtonAndARightSwipe() {
        FlagTodayActivity activity = AppHost.start(FlagTodayActivity.class);

        // imageButton1 on today's screen starts EditNoteActivity on yesterday's date.
        AppHost.click(activity.findViewById(R.id.imageButton1));
        assertEquals(AppHost.day(-1), AppHost.follow(activity, EditNoteActivity.class).getTitle());

        // A right swipe of 300 px also opens yesterday; the intent is followed again, so each open
        // yields its own activity.
        swipe(activity.findViewById(R.id.myScrollView), 300);
        assertEquals(AppHost.day(-1), AppHost.follow(activity, EditNoteActivity.class).getTitle());
    }

    @Test
    public void theDateMenuOpensThePickedDay() {
        ActivityController<FlagTodayActivity> controller = AppHost.setup(FlagTodayActivity.class, null);
        FlagTodayActivity activity = controller.get();

        AppHost.clickMenu(activity, R.id.menu_date);
        // Month 1 is February, and 2024-02-29 is a real leap day, so the picked date reaches the
        // title unchanged.
        pickDate(activity, 2024, 1, 29);
        assertEquals("2024-02-29", AppHost.follow(activity, EditNoteActivity.class).getTitle());

        AppHost.clickMenu(activity, R.id.menu_date);
        activity = AppHost.recreate(controller);   // the screen turns with the picker open
        // After recreation the picker must still be findable and must still open the picked day.
        pickDate(activity, 2024, 1, 28);
        assertEquals("2024-02-28", AppHost.follow(activity, EditNoteActivity.class).getTitle());
    }

    @Test
    public void aDatedNoteLoadsAndButtonsAndSwipesSaveAndMove() {
        // The note is stored before the activity starts, so the editor has to load it from
        // DailyNotes.
        notes.addNote("2024-12-31", "new year's eve");
        EditNoteActivity activity = AppHost.start(EditNoteActivity.class, dated("2024-12-31"));
        TextView edit = activity.findViewById(R.id.editText2);
        assertEquals("2024-12-31", activity.getTitle());
        assertEquals("new year's eve", edit.getText().toString());

        edit.setText("party");
        // imageButton3 moves one day forward across the year end, from 2024-12-31 to 2025-01-01,
        // and saves the text under the day being left.
        AppHost.click(activity.findViewById(R.id.imageButton3));
        assertEquals("2025-01-01", activity.getTitle());
        assertEquals("party", notes.getNote("2024-12-31").content);

        edit.setText("resolutions");
        // A right swipe goes back one day: the text typed on 2025-01-01 is saved there, and
        // 2024-12-31 shows its stored text.
        swipe(activity.findViewById(R.id.myScrollView), 300);
        assertEquals("2024-12-31", activity.getTitle());
        assertEquals("party", edit.getText().toString());
        assertEquals("resolutions", notes.getNote("2025-01-01").content);

        // A left swipe goes forward one day, imageButton1 goes back one day, and imageButton2
        // jumps to today.
        swipe(activity.findViewById(R.id.myScrollView), -300);
        assertEquals("2025-01-01", activity.getTitle());
        AppHost.click(activity.findViewById(R.id.imageButton1));
        assertEquals("2024-12-31", activity.getTitle());
        AppHost.click(activity.findViewById(R.id.imageButton2));
        assertEquals(AppHost.day(0), activity.getTitle());

        activity = AppHost.start(EditNoteActivity.class, dated(""));   // no date: nothing to save or move from
        // The buttons must not fail on an empty date, and the today button still lands on today.
        AppHost.click(activity.findViewById(R.id.imageButton1));
        AppHost.click(activity.findViewById(R.id.imageButton3));
        AppHost.click(activity.findViewById(R.id.imageButton2));
        assertEquals(AppHost.day(0), activity.getTitle());
    }

    @Test
    public void editMenusSaveDeleteAndGoBack() {
        EditNoteActivity activity = AppHost.start(EditNoteActivity.class, dated("2024-03-01"));
        ((TextView) activity.findViewById(R.id.editText2)).setText("spring");
        // Save stores the note and finishes the activity.
        AppHost.clickMenu(activity, R.id.menu_save);
        assertEquals("spring", notes.getNote("2024-03-01").content);
        assertTrue(activity.isFinishing());

        activity = AppHost.start(EditNoteActivity.class, dated("2024-03-01"));
        // Delete leaves the date with empty content and also finishes the activity.
        AppHost.clickMenu(activity, R.id.menu_delete);
        assertEquals("", notes.getNote("2024-03-01").content);
        assertTrue(activity.isFinishing());

        activity = AppHost.start(EditNoteActivity.class, dated("2024-03-01"));
        AppHost.clickMenu(activity, android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    static Intent dated(String date) {
        // The date extra is all EditNoteActivity reads here; an empty string is passed on as it
        // is.
        return new Intent(RuntimeEnvironment.getApplication(), EditNoteActivity.class).putExtra("date", date);
    }

    /** Picks a day (month from 0) in the date picker that the activity shows. */
    static void pickDate(android.app.Activity activity, int year, int month, int day) {
        // The picker fragment exists only after the date menu was clicked, and it is found by its
        // "datePicker" tag.
        DatePickerDialog dialog = (DatePickerDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag("datePicker")).getDialog();
        dialog.updateDate(year, month, day);
        // The positive button hands the updated date to the picker's listener, and the click
        // helper idles the looper so the resulting navigation runs.
        AppHost.click(dialog.getButton(DatePickerDialog.BUTTON_POSITIVE));
    }

    /** A horizontal fling of dx pixels in 100 ms: positive is a right swipe. */
    static void swipe(View view, float dx) {
        long t = SystemClock.uptimeMillis();
        // The start point keeps the pointer at or to the right of x = 50: dx 300 goes from 50 to
        // 350, and dx -300 goes from 350 to 50.
        float x = dx > 0 ? 50 : 50 - dx;
        // All three events share the down time t; the move at half the distance, 50 ms in, lets
        // the view see motion before the up event.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx / 2, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, 100, 0));
        ShadowLooper.idleMainLooper();
    }

    static void assertIcon(int drawable, MenuItem item) {
        // A MenuItem holds a drawable, not its resource id, so the resource it was created from is
        // compared instead.
        assertEquals(drawable, shadowOf(item.getIcon()).getCreatedFromResId());
    }
}
