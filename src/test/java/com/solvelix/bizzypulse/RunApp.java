/*
 * Runs the app headless through JUnit. main runs the single test, prints each failure's trace and
 * exits with 0 only on success. The test starts the launcher activity, then repeatedly idles the
 * main looper and builds whatever activity the current one started, stopping when none was
 * started. It then prints the visible texts of the landing screen and of any showing dialog.
 */
package com.solvelix.bizzypulse;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): Robolectric hosts the app as Android would, creating the
 * application (BizzyApplication) and the launcher activity (MainDispActivity); the main looper
 * runs so the splash routes on, and the screen it lands on is printed with its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(RunApp.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() {
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        Activity activity = Robolectric.buildActivity(MainDispActivity.class).setup().get();
        Intent next;
        // follow the screens each one starts, as the system would
        while (true) {
            // Two seconds of looper time let delayed handlers, such as the splash's, fire before
            // checking for a started activity.
            shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
            next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                break;
            }
            System.out.println("-> " + next.getComponent().getClassName());
            // Each screen is built from the intent its caller started, so it receives the extras
            // that caller passed.
            activity = Robolectric.buildActivity(classOf(next), next).setup().get();
        }
        System.out.println("Activity: " + activity.getClass().getName() + " title=" + activity.getTitle());
        print(activity.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            print(dialog.getWindow().getDecorView(), "  ");
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // A class name that cannot be loaded aborts the run instead of returning null.
            throw new IllegalStateException(e);
        }
    }

    private static void print(View v, String indent) {
        // A hidden view is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // Hints are shown only for EditText, in brackets, so an empty input still appears with
            // its prompt.
            String hint = v instanceof EditText && t.getHint() != null ? " [" + t.getHint() + "]" : "";
            if (t.getText().length() > 0 || hint.length() > 0) {
                System.out.println(indent + v.getClass().getSimpleName() + ": " + t.getText() + hint);
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                // Children keep the same indent, so the output is a flat list in tree order.
                print(g.getChildAt(i), indent);
            }
        }
    }
}
