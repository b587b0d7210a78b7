package com.solvelix.bizzypulse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solvelix.bizzypulse.utils.MyDBManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/** What the client, alert and task tests share: moving between screens and reading the database. */
public final class Screens {
    private Screens() {
    }

    /** Opens a screen with an intent as its caller builds it. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
        AppFixture.idle(1);
        return activity;
    }

    /** Opens the screen that this one started last. */
    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent started = shadowOf(from).getNextStartedActivity();
        if (started == null || !screen.getName().equals(started.getComponent().getClassName())) {
            throw new AssertionError("expected " + screen.getSimpleName() + ", started " + started);
        }
        return open(screen, started);
    }

    /** Hands a finished screen's result back to the screen that started it for a result. */
    public static void returnTo(Activity caller, Activity finished) {
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        shadowOf(caller).receiveResult(request.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        AppFixture.idle(1);
    }

    /** The view of the host's fragment of that class. */
    public static View tab(FragmentActivity host, Class<? extends Fragment> type) {
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Clicks a view and lets the main looper run what the click posted. */
    public static void click(View view) {
        view.performClick();
        AppFixture.idle(1);
    }

    /** Clicks a list's row as the user taps it. */
    public static void clickRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        AppFixture.idle(1);
    }

    /** The device reports a location fix, as its GPS would. */
    public static void fix(double lat, double lng) {
        Context app = RuntimeEnvironment.getApplication();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        AppFixture.idle(1);
    }

    /** The texts a list shows in each row's view of that id. */
    public static List<String> texts(ListView list, int textId) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
        }
        return out;
    }

    /** The stand-in server's row of a table whose column holds that value. */
    public static Map<String, String> server(String table, String column, String value) {
        for (Map<String, String> row : StandInServer.rows(table)) {
            if (value.equals(row.get(column))) {
                return row;
            }
        }
        throw new AssertionError(table + " has no " + column + "=" + value);
    }

    /** Rows of the app's database for a query. */
    public static List<Map<String, String>> rows(String sql, String... args) {
        MyDBManager db = new MyDBManager(RuntimeEnvironment.getApplication());
        Cursor c = db.open().rawQuery(sql, args);
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        while (c.moveToNext()) {
            Map<String, String> row = new HashMap<String, String>();
            for (int i = 0; i < c.getColumnCount(); i++) {
                row.put(c.getColumnName(i), c.getString(i));
            }
            out.add(row);
        }
        c.close();
        db.close();
        return out;
    }
}
