/*
 * Checks DailyNotes against its SQLite table and its saved file, under Robolectric. Each test
 * starts from AppHost.newProcess, so the DailyNotes singleton is rebuilt on that test's fresh
 * application context and finds a new data folder. Rows and files are written directly, through
 * NotesSqliteHelper, Note.writeToFile or a byte layout built by writeFile, and then read back
 * through DailyNotes. This pins down the date lookup, the merge flag, list filtering and how each
 * file version is read.
 */
package com.miridor.dailynote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.miridor.dailynote.business.DailyNotes;
import com.miridor.dailynote.business.Note;
import com.miridor.dailynote.business.NotesSqliteHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of the notes database, and the saved state of DailyNotes and Note. */
@RunWith(RobolectricTestRunner.class)
public class DailyNotesTest {

    Context context;
    DailyNotes notes;

    @Before
    public void newProcess() throws Exception {
        // The singletons must be cleared before getInstance runs, or notes would stay bound to the
        // previous test's context and database.
        AppHost.newProcess();
        context = RuntimeEnvironment.getApplication();
        notes = DailyNotes.getInstance(context);
    }

    @Test
    public void aLookupKeepsOneRowPerDate() {
        // Rows go in through the helper's raw database instead of addNote, so two rows can share
        // one date, which addNote would not produce.
        SQLiteDatabase db = new NotesSqliteHelper(context).getWritableDatabase();
        for (String content : new String[] {"first", "second"}) {
            ContentValues row = new ContentValues();
            row.put("date", "2024-01-01");
            row.put("content", content);
            row.put("tomerge", 0);
            row.put("lastupdate", "2024-01-01 10:00:00.0");
            db.insert("notes", null, row);
        }

        // getNote on the doubled date returns the first row, and the count below shows that after
        // the lookup a single row is left for that date.
        assertEquals("first", notes.getNote("2024-01-01").content);
        assertEquals(1, db.rawQuery("SELECT _id FROM notes WHERE date = ?", new String[] {"2024-01-01"}).getCount());
    }

    @Test
    public void onlyANewDateIsFlaggedToMerge() {
        // A date with no row yet is flagged toMerge; the second addNote on the same date updates
        // the row and clears the flag. get(0) relies on this one note being the only one to sync.
        notes.addNote("2024-01-01", "new");
        assertTrue(notes.getNotesToSync().get(0).toMerge);
        notes.addNote("2024-01-01", "changed");
        assertFalse(notes.getNotesToSync().get(0).toMerge);
    }

    @Test
    public void theListSkipsEmptyLaterAndDeletedNotesAndHonoursTheCount() {
        notes.addNote("2024-01-05", "later");
        notes.addNote("2024-01-04", "");
        notes.addNote("2024-01-03", "deleted");
        notes.delNote("2024-01-03");
        notes.addNote("2024-01-02", "kept");
        notes.addNote("2024-01-01", "beyond the count");

        // From 2024-01-04 with count 1: 01-05 is after the start, 01-04 is empty and 01-03 is
        // deleted, so 01-02 is the only note. Count 5 adds 01-01, newest first. The search text
        // "count" matches only the content of 01-01.
        assertEquals(List.of("2024-01-02"), dates(notes.getListNotes("2024-01-04", 1, "")));
        assertEquals(List.of("2024-01-02", "2024-01-01"), dates(notes.getListNotes("2024-01-04", 5, "")));
        assertEquals(List.of("2024-01-01"), dates(notes.getListNotes("2024-01-04", 5, "count")));
    }

    @Test
    public void syncDatesAndPremiumAreSavedAndReadBackInVersions1And2() throws IOException {
        notes.setLastUpdateToNow();
        notes.setLastDownloadDateToNow();
        notes.setIsPremium(1);
        notes.writeToDisk(context);
        String download = notes.getLastDownloadDate();

        // A separate instance, not the singleton, so the values it reports can only come from
        // readFromDisk and not from the state set above.
        DailyNotes read = new DailyNotes() {};
        read.readFromDisk(context);
        assertEquals(download, read.getLastDownloadDate());
        assertTrue(read.isPremium());

        // A hand-written version 1 file holds only the two stamps; its download stamp replaces the
        // one read before.
        writeFile(1, "2023-05-06 07:08:09.1", "2023-05-06 07:08:09.2");
        read.readFromDisk(context);
        assertEquals("2023-05-06 07:08:09.2", read.getLastDownloadDate());
        assertTrue(read.isPremium());   // version 1 has no premium byte

        // A file marked version 3 is not applied: the download date stays the one read from the
        // version 1 file.
        writeFile(3, "2000-01-01 00:00:00.0", "2000-01-01 00:00:00.0");
        read.readFromDisk(context);
        assertEquals("2023-05-06 07:08:09.2", read.getLastDownloadDate());
    }

    @Test
    public void aNoteReadsBackItsOwnBinaryLayout() throws IOException {
        Note note = new Note("2024-02-29");
        // 300 characters take more than 255 bytes in UTF-16, so the layout needs a length wider
        // than one byte to round-trip this content.
        note.content = "x".repeat(300);
        note.last_update = "2024-02-29 23:59:59.9";
        note.toMerge = true;
        File file = new File(context.getFilesDir(), "note");
        try (FileOutputStream out = new FileOutputStream(file)) {
            note.writeToFile(out);
        }

        Note read = new Note();
        try (FileInputStream in = new FileInputStream(file)) {
            // readFromFileV1 reports success as true; toString equality then covers the printed
            // fields, and toMerge is checked on its own.
            assertTrue(read.readFromFileV1(in, "UTF-16"));
        }
        assertEquals(note.toString(), read.toString());
        assertTrue(read.toMerge);
    }

    /**
     * Writes list_dailynotes by hand: one version byte, then, for each stamp, a one-byte length
     * and its UTF-16 bytes. out.write(int) keeps only the low 8 bits, so a stamp must stay under
     * 256 bytes. A 21-character stamp gives 44 bytes: a 2-byte byte-order mark plus 2 bytes per
     * character.
     */
    void writeFile(int version, String lastUpdate, String lastDownload) throws IOException {
        try (FileOutputStream out = context.openFileOutput("list_dailynotes", Context.MODE_PRIVATE)) {
            out.write(version);
            for (String stamp : new String[] {lastUpdate, lastDownload}) {
                byte[] bytes = stamp.getBytes("UTF-16");
                out.write(bytes.length);
                out.write(bytes);
            }
        }
    }

    /**
     * Reduces notes to their dates in list order, so a single equality checks both which notes are
     * listed and their order.
     */
    static List<String> dates(List<Note> list) {
        List<String> dates = new ArrayList<String>();
        for (Note note : list) {
            dates.add(note.date);
        }
        return dates;
    }
}
