/*
 * Drives the notes list through real activities: FlagTodayActivity's list menu, and
 * FlagListActivity's rows, date picker and search dialog. The setup stores five notes around today
 * so each test can see which of them get listed. Tomorrow's note and yesterday's empty one never
 * appear in an expected list. The helpers build each row view from the ListView's adapter, so the
 * assertions read what the adapter renders.
 */
package com.miridor.dailynote;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.miridor.dailynote.business.DailyNotes;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The notes list, the list from a date, search. */
@RunWith(RobolectricTestRunner.class)
public class ListTest {

    DailyNotes notes;

    @Before
    public void newProcess() throws Exception {
        AppHost.newProcess();
        notes = DailyNotes.getInstance(RuntimeEnvironment.getApplication());
        // Dates relative to today keep the tests valid whatever day they run, and today's two-line
        // content lets the summary tests see how a line break is shown.
        notes.addNote(AppHost.day(1), "tomorrow is not listed");
        notes.addNote(AppHost.day(0), "today\nsecond line");
        notes.addNote(AppHost.day(-1), "");
        notes.addNote(AppHost.day(-2), "two days ago");
        notes.addNote("2020-05-04", "long ago");
    }

    @Test
    public void theListShowsTheNewestNotesWithTheirSummaryAndOpensThem() {
        // commit writes the settings before the activity reads them. With nbitemsshw "2", only
        // today and two days ago are listed; with sizeSumup "100", the summary keeps today's line
        // break.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("nbitemsshw", "2").putString("sizeSumup", "100").commit();
        FlagTodayActivity today = AppHost.start(FlagTodayActivity.class);
        AppHost.clickMenu(today, R.id.menu_list);
        FlagListActivity list = AppHost.follow(today, FlagListActivity.class);

        assertEquals(List.of(AppHost.day(0), AppHost.day(-2)), dates(list));
        View row = rows(list).get(0);
        assertEquals("today\nsecond line", text(row, R.id.text_line_sumup));

        // The first click swaps the row from its summary to its full content; the second click
        // brings up the long-click tip as a toast.
        AppHost.click(row);
        assertEquals(View.GONE, row.findViewById(R.id.text_line_sumup).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.text_line_content).getVisibility());
        AppHost.click(row);
        assertEquals(list.getString(R.string.tip_long_click), ShadowToast.getTextOfLatestToast());

        // A long click starts EditNoteActivity for the row's date, which that activity shows as
        // its title.
        row.performLongClick();
        assertEquals(AppHost.day(0), AppHost.follow(list, EditNoteActivity.class).getTitle());
    }

    @Test
    public void aLimitedSummaryFoldsLines() {
        // With default settings, the summary's line break becomes a space and the view is capped
        // at 3 lines.
        FlagListActivity list = AppHost.start(FlagListActivity.class);
        TextView sumup = rows(list).get(0).findViewById(R.id.text_line_sumup);
        assertEquals("today second line", sumup.getText().toString());
        assertEquals(3, sumup.getMaxLines());
    }

    @Test
    public void theDateMenuListsFromThePickedDayAndSearchRestartsFromToday() {
        // The controller is kept so that the activity can be recreated later with the picker still
        // open.
        ActivityController<FlagListActivity> controller = AppHost.setup(FlagListActivity.class, null);
        FlagListActivity list = controller.get();

        AppHost.clickMenu(list, R.id.menu_date);
        // Months count from 0, so 4 is May. The list then starts at 2020-05-04, and that note is
        // the only one listed, so the picked day itself is included.
        NotesTest.pickDate(list, 2020, 4, 4);
        assertEquals(List.of("2020-05-04"), dates(list));

        AppHost.clickMenu(list, R.id.menu_date);
        list = AppHost.recreate(controller);   // the screen turns with the picker open
        // The recreated activity must still find the picker under its tag, and must still list
        // from the day that is picked.
        NotesTest.pickDate(list, 2020, 4, 4);
        assertEquals(List.of("2020-05-04"), dates(list));

        AppHost.clickMenu(list, R.id.menu_search);
        // "Search Text" is the tag of the search dialog fragment; its searchbox text goes to
        // SearchNotesListener when OK is pressed.
        AlertDialog search = (AlertDialog) ((DialogFragment) list.getFragmentManager().findFragmentByTag("Search Text")).getDialog();
        ((TextView) search.findViewById(R.id.searchbox)).setText("day");
        AppHost.click(search.getButton(AlertDialog.BUTTON_POSITIVE));
        // Search starts again from today even though 2020-05-04 was picked, so "day" matches
        // "today…" and "two days ago".
        assertEquals(List.of(AppHost.day(0), AppHost.day(-2)), dates(list));
    }

    static List<View> rows(FlagListActivity list) {
        ListView view = list.findViewById(R.id.listview_notes);
        List<View> rows = new ArrayList<View>();
        // A null convertView makes the adapter build a fresh row for each position, and the same
        // view objects are then clicked and checked.
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            rows.add(view.getAdapter().getView(i, null, view));
        }
        return rows;
    }

    static List<String> dates(FlagListActivity list) {
        List<String> dates = new ArrayList<String>();
        for (View row : rows(list)) {
            dates.add(text(row, R.id.text_line_date));
        }
        return dates;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
