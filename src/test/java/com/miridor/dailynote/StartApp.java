/*
 * Launches the app in Robolectric the way the Android launcher would and prints the first screen's
 * texts, action bar items, latest toast and any showing alert dialog to standard output. start()
 * finds the launcher activity from the package's launch intent, builds it through its lifecycle
 * and drains the main looper. It then passes the window's view tree to printTexts, which walks it
 * depth-first.
 */
package com.miridor.dailynote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ActionMenuView;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts DailyNote as Android would, with Robolectric as the host, and prints today's screen:
 * mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Android starts the manifest's content providers at process start.
        Robolectric.setupContentProvider(InitializationProvider.class);
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Turns the launch intent's component into the activity class, so the run follows whatever
        // the manifest marks as launcher rather than naming a screen. The launch intent is null
        // when no launcher activity is declared.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, postCreate, resume and visible, giving the screen as a user
        // would first see it.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs tasks posted to the main looper during startup, such as dialogs or toasts shown
        // after resume, before anything is printed.
        ShadowLooper.idleMainLooper();

        System.out.println("== " + launcher.getSimpleName() + ": " + activity.getTitle());
        printTexts(activity.getWindow().getDecorView());
        // Only the most recent toast is printed; earlier startup toasts are not.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The latest recorded dialog may already be dismissed, hence the isShowing check.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + shadowOf(dialog).getTitle());
            printTexts(dialog.getWindow().getDecorView());
        }
    }

    private static void printTexts(View view) {
        // The action bar menu is printed by item title, and returning here skips walking the menu
        // view's own children.
        if (view instanceof ActionMenuView) {
            Menu menu = ((ActionMenuView) view).getMenu();
            for (int i = 0; i < menu.size(); i++) {
                System.out.println("action bar item: " + menu.getItem(i).getTitle());
            }
            return;
        }
        // A text view is printed only when shown and when it has a resource id or non-empty text,
        // so anonymous empty labels are skipped.
        if (view instanceof TextView && view.isShown() && (view.getId() > 0 || ((TextView) view).length() > 0)) {
            // Views without an id are labelled text; a view with id editText1 holding Dear diary
            // prints as editText1: "Dear diary".
            String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "text";
            System.out.println(name + ": \"" + ((TextView) view).getText() + "\"");
        }
        // Children are visited depth-first in child order, so the output follows the layout's
        // order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
