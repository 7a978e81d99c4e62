package com.miridor.dailynote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.impl.WorkManagerImpl;

import com.miridor.dailynote.business.DailyNotes;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host's part in tests, as Android does it for a new process: DailyNotes, NoteSynchro, WorkManager
 * and App Startup keep static instances for the whole JVM, while Robolectric gives each test a new
 * application and data folder.
 */
final class AppHost {

    // Kept for the whole JVM: the activities' finalize() calls NoteSynchro.getInstance, which in a
    // later test would bind NoteSynchro and DailyNotes to an old context.
    private static final List<Activity> started = new ArrayList<Activity>();

    static void newProcess() throws Exception {
        clear(DailyNotes.class, "instance");
        clear(NoteSynchro.class, "instance");
        clear(WorkManagerImpl.class, "sDelegatedInstance");
        clear(WorkManagerImpl.class, "sDefaultInstance");
        clear(AppInitializer.class, "sInstance");
        Robolectric.setupContentProvider(InitializationProvider.class);
    }

    static <T extends Activity> ActivityController<T> setup(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        started.add(controller.get());
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** Turns the screen: the activity is destroyed and made anew from its saved state. */
    static <T extends Activity> T recreate(ActivityController<T> controller) {
        started.add(controller.recreate().get());
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        return setup(activityClass, intent).get();
    }

    static <T extends Activity> T start(Class<T> activityClass) {
        return start(activityClass, null);
    }

    /** Starts the activity that the given one asked for, as Android would. */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + next);
        }
        return start(expected, next);
    }

    /** Clicks a view or dialog button and lets the main thread handle it. */
    static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    static void clickMenu(Activity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        ShadowLooper.idleMainLooper();
    }

    static String day(int offset) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
    }

    private static void clear(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
