package com.solvelix.bizzypulse;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import com.koushikdutta.ion.Ion;
import com.solvelix.bizzypulse.reporting.BizzyApplication;
import com.solvelix.bizzypulse.sync.SyncAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the stand-in server with its seed data, the app's background tasks run
 * in turn with the main looper, the user logging in on the login dialog, and the system's part of
 * a sync (calling the sync adapter with the requested extras).
 */
public final class AppFixture {
    public static final String COMPANY = "DEMO1";
    public static final String MOBILE = "9876500001";
    public static final String PASSWORD = "demo123";

    private AppFixture() {
    }

    /** The stand-in server on fresh seed data; AsyncTasks run where they are started. */
    public static void server() {
        try {
            StandInServer.start();
            StandInServer.reset();
            // Ion's default instance would keep an earlier test's application and cache folder
            Field instances = Ion.class.getDeclaredField("instances");
            instances.setAccessible(true);
            ((Map<?, ?>) instances.get(null)).clear();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
    }

    /** Runs what the main looper holds, including delayed messages up to that long ahead. */
    public static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }

    /** The MainActivity that start opened, to leave and come back to. */
    public static ActivityController<MainActivity> main;

    /** The launcher route for a new user: the splash, then MainActivity with its login dialog. */
    public static MainActivity start() {
        Activity splash = Robolectric.buildActivity(MainDispActivity.class).setup().get();
        idle(2);
        Intent next = shadowOf(splash).getNextStartedActivity();
        main = Robolectric.buildActivity(MainActivity.class, next).setup();
        return main.get();
    }

    /** Types into the login dialog and presses Login; returns the dialog. */
    public static AlertDialog typeLogin(String company, String mobile, String password) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txtCompCode)).setText(company);
        ((EditText) dialog.findViewById(R.id.txtUser)).setText(mobile);
        ((EditText) dialog.findViewById(R.id.txtPassword)).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(3);
        return dialog;
    }

    /** A new user logged in with the seed login: initialized, on the home screen. */
    public static MainActivity login() {
        server();
        MainActivity main = start();
        typeLogin(COMPANY, MOBILE, PASSWORD);
        return main;
    }

    /** The system's part of a requested sync: the adapter runs with the request's extras. */
    public static void sync(String type) {
        Bundle extras = new Bundle();
        extras.putString("SyncType", type);
        extras.putString("SyncEventParam", "");
        BizzyApplication app = (BizzyApplication) RuntimeEnvironment.getApplication();
        new SyncAdapter(app, true).onPerformSync(new Account("BizzyAccount", "com.solvelix.bizzypulse"),
                extras, "com.solvelix.bizzypulse.sync.mycontentprovider", null, new SyncResult());
        idle(3);
    }
}
