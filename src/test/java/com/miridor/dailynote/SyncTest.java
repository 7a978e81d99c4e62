/*
 * Drives the settings screen, API id retrieval and note sync end to end against a SyncServer on a
 * free loopback port, checking toasts, saved preferences and the notes store. Before each test
 * AppHost.newProcess runs and a new server with the single account alice:secret is started, and
 * stopServer shuts it afterwards. configure points the preferences at that server and askApiId
 * drives the password dialog. waitForSync polls NoteSynchro until its background sync ends, then
 * drains the main looper so assertions see the final toasts and stored state.
 */
package com.miridor.dailynote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.miridor.dailynote.business.DailyNotes;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import syncserver.SyncServer;

/** Settings, the API id and sync, against the notes-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /**
     * Created before each test on port 0, so a free port is picked; tests read it back with
     * getPort.
     */
    SyncServer server;
    Context context;
    /**
     * The default shared preferences, where the settings screen and configure store serverurl,
     * username and apiid.
     */
    SharedPreferences prefs;

    @Before
    public void newProcess() throws Exception {
        AppHost.newProcess();
        server = new SyncServer(0, "alice:secret");
        context = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void settingsShowTheDefaultServerAndChangesReachPref() {
        // Opens settings from the launcher screen's menu and follows the started intent to the
        // Preferences activity.
        FlagTodayActivity today = AppHost.start(FlagTodayActivity.class);
        AppHost.clickMenu(today, R.id.menu_settings);
        Preferences settings = AppHost.follow(today, Preferences.class);

        // With nothing stored, the server URL shows its built-in default and reminder_time starts
        // disabled.
        assertEquals("https://notes-sync.example/flag/api/sync/", ((EditTextPreference) settings.findPreference("serverurl")).getText());
        assertFalse(settings.findPreference("reminder_time").isEnabled());
        ((ListPreference) settings.findPreference("nbitemsshw")).setValue("20");
        ((EditTextPreference) settings.findPreference("username")).setText("alice");

        // Reading back through Pref shows that values set on the preference widgets reach where
        // the app reads them: the list value "20" arrives as the int 20.
        Pref pref = new Pref();
        pref.readPreferences(context);
        assertEquals(20, pref._nbitems);
        assertEquals("alice", pref._username);
        assertEquals("https://notes-sync.example/flag/api/sync/", pref._serverurl);
    }

    @Test
    public void theApiIdComesWithThePasswordAndAWrongOneIsTold() throws Exception {
        // An empty apiid, so the test can see the id filled in from the server's answer.
        configure("");
        Preferences settings = AppHost.start(Preferences.class);

        // A wrong password shows the server's error text after the app's prefix and leaves the
        // screen open.
        askApiId(settings, "wrong");
        assertEquals("Error, Api ID not retrieved: wrong password", ShadowToast.getTextOfLatestToast());
        assertFalse(settings.isFinishing());

        // The right password stores the account's apiid and finishes the settings screen.
        askApiId(settings, "secret");
        assertEquals(server.apiidOf("alice"), prefs.getString("apiid", ""));
        assertEquals("OK Api ID retrieved!", ShadowToast.getTextOfLatestToast());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void syncSendsTheNotesAndSavesTheSyncDates() throws Exception {
        configure(server.apiidOf("alice"));
        DailyNotes notes = DailyNotes.getInstance(context);
        notes.addNote(AppHost.day(-1), "from this device");
        FlagTodayActivity today = AppHost.start(FlagTodayActivity.class);

        shadowOf(today).clickMenuItem(R.id.menu_sync);
        // Capped at 100 tasks, so a missing start toast fails the assertion below instead of
        // looping on.
        for (int i = 0; i < 100 && !ShadowToast.showedToast(context.getString(R.string.sync_start)); i++) {
            ShadowLooper.shadowMainLooper().runOneTask();   // up to the start notice, before the end's
        }
        assertTrue(ShadowToast.showedToast(context.getString(R.string.sync_start)));
        // While the sync runs, the sync menu item carries an action view; it is gone once the sync
        // ends.
        assertNotNull(today.mSyncMenu.getActionView());
        waitForSync(today);
        assertEquals(context.getString(R.string.sync_ended), ShadowToast.getTextOfLatestToast());
        assertNull(today.mSyncMenu.getActionView());

        // After a good sync nothing is left to send, and the last download date has moved off the
        // 1900 value.
        assertEquals(0, notes.getNotesToSync().size());
        String downloaded = notes.getLastDownloadDate();
        assertNotEquals("1900-01-01 00:00:00.0000", downloaded);

        AppHost.newProcess();   // both dates come back from list_dailynotes
        DailyNotes saved = DailyNotes.getInstance(context);
        assertEquals(downloaded, saved.getLastDownloadDate());
        assertEquals(0, saved.getNotesToSync().size());

        // A second sync is started straight through NoteSynchro with the application context, and
        // the new note must still be sent.
        saved.addNote(AppHost.day(0), "sent with no screen to tell");
        NoteSynchro.getInstance(context).sync();   // no screen registered to be told
        // waitForSync takes any Context because it only looks up the NoteSynchro instance.
        waitForSync(context);
        assertEquals(0, saved.getNotesToSync().size());
    }

    @Test
    public void aNoteWrittenOnOneDeviceReachesAnotherThroughTheServer() throws Exception {
        configure(server.apiidOf("alice"));
        DailyNotes.getInstance(context).addNote(AppHost.day(-1), "written on the phone");
        FlagTodayActivity phone = AppHost.start(FlagTodayActivity.class);
        AppHost.clickMenu(phone, R.id.menu_sync);
        waitForSync(phone);

        context.deleteDatabase("notes.db");   // the tablet: same settings, no notes yet
        // Deleting list_dailynotes as well as the database leaves the second device nothing from
        // the first but the settings.
        context.deleteFile("list_dailynotes");
        AppHost.newProcess();
        FlagListActivity tablet = AppHost.start(FlagListActivity.class);
        // Before syncing, the list screen shows no dates.
        assertEquals(List.of(), ListTest.dates(tablet));
        AppHost.clickMenu(tablet, R.id.menu_sync);
        waitForSync(tablet);

        // The note came back from the server with its date and content.
        assertEquals(List.of(AppHost.day(-1)), ListTest.dates(tablet));
        assertEquals("written on the phone", DailyNotes.getInstance(context).getNote(AppHost.day(-1)).content);
    }

    @Test
    public void aWrongApiIdIsRefusedAndTheNoteStaysToSend() throws Exception {
        // The server finds no open session matching this id and answers invalid api id; the app
        // shows that text, keeps the note queued and leaves the download date at 1900.
        configure("not-the-api-id");
        DailyNotes.getInstance(context).addNote(AppHost.day(0), "kept");
        FlagTodayActivity today = AppHost.start(FlagTodayActivity.class);

        AppHost.clickMenu(today, R.id.menu_sync);
        waitForSync(today);

        assertTrue(ShadowToast.showedToast("invalid api id"));
        assertEquals(1, DailyNotes.getInstance(context).getNotesToSync().size());
        assertEquals("1900-01-01 00:00:00.0000", DailyNotes.getInstance(context).getLastDownloadDate());
    }

    @Test
    public void anAnswerWithoutSessionIsToldAndANoteWithNullDateIsNotStored() throws Exception {
        FlagTodayActivity today = AppHost.start(FlagTodayActivity.class);
        // Two canned answers in turn: an empty object with no sessionid, then a session carrying
        // one note whose date parts are all null.
        for (String answer : new String[] {"{}", "{\"sessionid\": \"s\", \"dailynotes\": [{\"date\": {\"year\": null, \"month\": null, \"day\": null}, \"content\": \"x\", \"last_update\": \"2024-01-01 00:00:00.000\"}]}"}) {
            HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            other.createContext("/", exchange -> {   // the same answer to every request
                // The string length serves as the byte count only because both answers are ASCII.
                exchange.sendResponseHeaders(200, answer.length());
                exchange.getResponseBody().write(answer.getBytes());
                exchange.close();
            });
            other.start();
            prefs.edit().putString("serverurl", "http://127.0.0.1:" + other.getAddress().getPort() + "/").putString("username", "alice").commit();
            AppHost.clickMenu(today, R.id.menu_sync);
            waitForSync(today);
            other.stop(0);
        }
        assertTrue(ShadowToast.showedToast("Could not open session ! Server down ?"));
        // A note whose date parts are null must not be stored, so getNote for the key built from
        // null parts gives empty content.
        assertEquals("", DailyNotes.getInstance(context).getNote("null-null-null").content);
    }

    @Test
    public void aBadUrlOrNoUserNameIsToldWithoutSyncing() {
        FlagTodayActivity today = AppHost.start(FlagTodayActivity.class);
        // A one-letter URL is refused before any request, so no sync starts.
        prefs.edit().putString("serverurl", "h").putString("username", "alice").commit();
        AppHost.clickMenu(today, R.id.menu_sync);
        assertTrue(ShadowToast.showedToast("Invalid api url, check settings"));
        assertFalse(NoteSynchro.getInstance(today).isSyncing());

        // A usable server URL with an empty username is refused the same way.
        prefs.edit().putString("serverurl", "http://127.0.0.1:" + server.getPort() + "/").putString("username", "").commit();
        AppHost.clickMenu(today, R.id.menu_sync);
        assertTrue(ShadowToast.showedToast("Invalid username, check settings"));
        assertFalse(NoteSynchro.getInstance(today).isSyncing());
    }

    /**
     * Points the app at the running server's sync path for alice; commit writes synchronously, so
     * the app sees the values at once.
     */
    void configure(String apiid) {
        prefs.edit().putString("serverurl", "http://127.0.0.1:" + server.getPort() + "/flag/api/sync/")
                .putString("username", "alice").putString("apiid", apiid).commit();
    }

    /**
     * Fires the apiid_magic preference's click listener and finds the dialog shown under the
     * fragment tag "password". It types the password and presses the positive button. It then
     * joins settings.mThread for up to 10 seconds and drains the main looper so the toast and any
     * finish have run.
     */
    static void askApiId(Preferences settings, String password) throws InterruptedException {
        Preference magic = settings.findPreference("apiid_magic");
        magic.getOnPreferenceClickListener().onPreferenceClick(magic);
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) settings.getFragmentManager().findFragmentByTag("password")).getDialog();
        ((TextView) dialog.findViewById(R.id.password)).setText(password);
        AppHost.click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        ((Thread) settings.mThread).join(10000);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Polls isSyncing every 50 ms up to 200 times, about 10 seconds, then idles the main looper so
     * callbacks posted by the sync run. On timeout it returns without failing and leaves the later
     * assertions to catch it.
     */
    static void waitForSync(Context context) throws InterruptedException {
        for (int i = 0; i < 200 && NoteSynchro.getInstance(context).isSyncing(); i++) {
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }
}
