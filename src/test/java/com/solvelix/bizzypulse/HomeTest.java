/*
 * Robolectric tests of the home screen MainActivity after login. They cover the drawer, start and
 * end of day, leave, the sync button, the image slider, the GPS icon, the statistics table, the
 * update notification and the database manager screen. Most tests go through AppFixture.login.
 * Some seed StandInServer rows first and then start and log in step by step. Results are checked
 * in three places: views and toasts, the local database through local, and the server's tables
 * through server after AppFixture.sync. giveFix feeds a location to both platform providers, and
 * startDay uses it before pressing Start Day.
 */
package com.solvelix.bizzypulse;

import android.accounts.Account;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.mikepenz.materialdrawer.model.BaseDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.solvelix.bizzypulse.service.DashBoardService;
import com.solvelix.bizzypulse.utils.MyDBManager;
import com.solvelix.bizzypulse.utils.Session;
import com.solvelix.bizzypulse.utils.SqlDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandInServer.row;

/** The drawer; home: start and end of day, leave, sync, slider, GPS icon; statistics on the home screen; the update notice. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void drawerShowsWhatTheSettingsAllowAndNeedsAStartedDay() throws Exception {
        AppFixture.server();
        // With IsTask seeded as 0 before login, the drawer's named items must be exactly the six
        // listed below.
        StandInServer.put("SettingsNew", row("SettingName", "IsTask", "SettingValue", "0"));
        MainActivity main = AppFixture.start();
        AppFixture.typeLogin(AppFixture.COMPANY, AppFixture.MOBILE, AppFixture.PASSWORD);
        List<String> names = new ArrayList<String>();
        for (IDrawerItem item : main.drawer.getDrawerItems()) {
            // Items that are not BaseDrawerItem have no name read and are left out of the list.
            if (item instanceof BaseDrawerItem) {
                names.add(((BaseDrawerItem) item).getName().getText());
            }
        }
        assertEquals("[Customers, Alerts, Schedules, Settings, Sync, Documents]", names.toString());

        clickDrawer(main, "Alerts");
        // No day has been started, so the Alerts item must answer with the toast and start no
        // activity.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Day is not started yet"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void startDayWritesItsActivityRunsTheTimerAndUploads() {
        MainActivity main = AppFixture.login();
        startDay(main);
        assertTrue(Session.isStarted());
        String id = Session.GetStartDayId();
        // local joins each row's columns with "|". One row of type Start Day, with message Start
        // and the fix's latitude 12.9716, therefore reads as this single string.
        assertEquals("[Start Day|Start|12.9716]", local("select ActivityType, Message, Lat from ActivityLog where ActivityId=?", id));
        assertFalse(text(main, R.id.txtStartTime).isEmpty());
        // Right after the start the timer must read zero hours and minutes, with any two-digit
        // seconds.
        assertTrue(text(main, R.id.txtTimer).matches("00:00:\\d\\d"));
        assertFalse(main.findViewById(R.id.btnStartDay).isEnabled());

        clickDrawer(main, "Alerts");
        assertEquals(AlertsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // upsync must carry the local start-day row to the server under the same ActivityId.
        AppFixture.sync("upsync");
        assertEquals("Start Day", server("ActivityLog", "ActivityId", id).get("ActivityType"));
    }

    @Test
    public void endDayAfterConfirmStopsTheDay() {
        MainActivity main = AppFixture.login();
        startDay(main);
        String startId = Session.GetStartDayId();
        main.findViewById(R.id.btnEndDay).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the dialog ends the day. The End Day row's ParentId must be the start day's
        // id.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppFixture.idle(1);
        assertFalse(Session.isStarted());
        assertEquals("[End Day]", local("select ActivityType from ActivityLog where Message='End' and ParentId=?", startId));
        assertFalse(text(main, R.id.txtEndTime).isEmpty());
        assertTrue(main.findViewById(R.id.btnStartDay).isEnabled());
    }

    @Test
    public void homeViewShownAgainFromTheBackStackKeepsWorking() {
        MainActivity main = AppFixture.login();
        android.app.Fragment home = main.getFragmentManager().findFragmentById(R.id.mainContent);
        // Detaching and reattaching the home fragment rebuilds its view, and Start Day must still
        // work on the new one.
        main.getFragmentManager().beginTransaction().detach(home).commitNow();
        main.getFragmentManager().beginTransaction().attach(home).commitNow();
        startDay(main);
        assertTrue(Session.isStarted());
    }

    @Test
    public void closedHomeScreenStopsItsTimer() {
        MainActivity main = AppFixture.login();
        startDay(main);
        TextView timer = (TextView) main.findViewById(R.id.txtTimer);
        // The controller drives the activity through to destroy. Three seconds of idling after
        // that must leave the timer text unchanged.
        AppFixture.main.pause().stop().destroy();
        String shown = timer.getText().toString();
        AppFixture.idle(3);
        assertEquals(shown, timer.getText().toString());
    }

    @Test
    public void homeOpenedByTheAutoEndDayClosesItsScreenEvenWhenLeftEarly() {
        AppFixture.login();
        // With the service-start flag set, a fresh launch opens home. It is destroyed at once, and
        // after 11 seconds of idling it must still report that it is finishing.
        Session.SetServiceStart(true);
        AppFixture.start();
        AppFixture.main.pause().stop().destroy();
        AppFixture.idle(11);
        assertTrue(AppFixture.main.get().isFinishing());
    }

    @Test
    public void applyLeaveWritesTheLeavesRowThatIsUploadedAndEndsARunningDay() {
        MainActivity main = AppFixture.login();
        startDay(main);
        applyLeave(main);
        assertEquals("Leave Application Submitted", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.txtOnLeave).getVisibility());
        // The leave row stays local with isSynced 0 until upsync. It holds EmpId 101 and type
        // Leave. Applying leave while the day runs must also write an End Day row and stop the
        // day.
        assertEquals("[101|Leave]", local("select EmpId, LeaveType from Leaves where isSynced='0'"));
        assertFalse(Session.isStarted());
        assertEquals("[End Day]", local("select ActivityType from ActivityLog where Message='End'"));

        AppFixture.sync("upsync");
        assertEquals("Leave", server("Leaves", "EmpId", "101").get("LeaveType"));
        // A second application on the same day must be refused with its own toast.
        applyLeave(main);
        assertEquals("Leave already applied for the day", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void syncButtonRequestsAFullSync() {
        MainActivity main = AppFixture.login();
        AppFixture.sync("fullsync");
        Account account = new Account("BizzyAccount", "com.solvelix.bizzypulse");
        String authority = "com.solvelix.bizzypulse.sync.mycontentprovider";
        // The count before the click is the baseline, so the fab3 button must add exactly one
        // request, and that request's SyncType must be fullsync.
        int before = ShadowContentResolver.getStatus(account, authority).syncRequests;
        main.findViewById(R.id.fab3).performClick();
        AppFixture.idle(1);
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, authority);
        assertEquals(before + 1, status.syncRequests);
        assertEquals("fullsync", status.syncExtras.getString("SyncType"));
        assertEquals("Sync requested.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sliderShowsTheServersImages() throws Exception {
        MainActivity main = AppFixture.login();
        SliderLayout slider = (SliderLayout) main.findViewById(R.id.slider);
        List<String> urls = new ArrayList<String>();
        // Two moves collect the URL of each slide; containsAll accepts them in either order.
        for (int i = 0; i < 2; i++) {
            urls.add(slider.getCurrentSlider().getUrl());
            slider.moveNextPosition(false);
        }
        assertTrue(urls.containsAll(Arrays.asList("http://api.worktrack.example/files/slide1.png",
                "http://api.worktrack.example/files/slide2.png")));
        ViewGroup pages = (ViewGroup) slider.findViewById(com.daimajia.slider.library.R.id.daimajia_slider_viewpager);
        for (int i = 0; i < pages.getChildCount(); i++) {
            ImageView image = (ImageView) pages.getChildAt(i).findViewById(com.daimajia.slider.library.R.id.daimajia_slider_image);
            // Up to 100 rounds of a 50 ms sleep plus a looper idle, about 5 seconds in all, wait
            // for a bitmap to be set. Its width must then be 320 pixels.
            for (int wait = 0; wait < 100 && !(image.getDrawable() instanceof BitmapDrawable); wait++) {
                Thread.sleep(50);
                AppFixture.idle(0);
            }
            assertEquals(320, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        }
    }

    @Test
    public void gpsIconLightsOnceTheLocationIsKnown() throws Exception {
        AppFixture.server();
        // With the user's Lat and Long seeded as 0.0, the icon after login must be gps_off.
        // Clicking it must start nothing, and Start Day must refuse with the first-location toast.
        StandInServer.put("Users", row("UserName", AppFixture.MOBILE, "Lat", "0.0", "Long", "0.0"));
        MainActivity main = AppFixture.start();
        AppFixture.typeLogin(AppFixture.COMPANY, AppFixture.MOBILE, AppFixture.PASSWORD);
        ImageView icon = (ImageView) main.findViewById(R.id.gpsicon);
        assertEquals(R.drawable.gps_off, shadowOf(icon.getDrawable()).getCreatedFromResId());
        icon.performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        main.findViewById(R.id.btnStartDay).performClick();
        AppFixture.idle(1);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Unable to Save. May be the first location is not found yet"));
        assertFalse(Session.isStarted());

        // After a fix, a new MainActivity from the launcher route must show the lit icon.
        giveFix(12.9716, 77.5946);
        icon = (ImageView) AppFixture.start().findViewById(R.id.gpsicon);
        assertEquals(R.drawable.gpsimg32, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void updateNoticeOnlyWhenTheStoreListsANewerVersion() throws Exception {
        AppFixture.login();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

        // Right after the seed login, no notification had been posted. Once the server's Store row
        // lists version 1.1, a relaunch must post the Update available notice.
        StandInServer.put("Store", row("Package", "com.solvelix.bizzypulse", "Version", "1.1"));
        AppFixture.start();
        Notification notice = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Update available", shadowOf(notice).getContentTitle().toString());
    }

    @Test
    public void homeScreenShowsTheServersFiguresAgainWhenShownAgain() throws Exception {
        MainActivity main = AppFixture.login();
        List<String> before = statistics(main);
        assertEquals(3, before.size());
        // Adds a Check In row for employee 101, stamped now. After pause and resume, the first
        // statistics row keeps its label, and each of its two figures grows by one.
        StandInServer.put("ActivityLog", row("ActivityId", "X1", "ActivityType", "Check In", "EmpId", "101",
                "TimeStamp", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date())));
        AppFixture.main.pause().resume();
        // Each row string is label|figure|figure, so "A|3|5" before the new row must read "A|4|6"
        // after it.
        String[] activities = before.get(0).split("\\|");
        assertEquals(activities[0] + "|" + (Integer.parseInt(activities[1]) + 1) + "|" + (Integer.parseInt(activities[2]) + 1),
                statistics(main).get(0));
    }

    @Test
    public void databaseManagerShowsTheTablesAndRunsQueries() {
        AppFixture.login();
        // The database manager's screen is read by child index: 0 is the query box, 1 the run
        // button, and 2 a container whose first child shows the output.
        ViewGroup screen = (ViewGroup) ((ViewGroup) Robolectric.buildActivity(AndroidDatabaseManager.class).setup().get()
                .findViewById(android.R.id.content)).getChildAt(0);
        TextView result = (TextView) ((ViewGroup) screen.getChildAt(2)).getChildAt(0);
        // The table listing shown on open must name LocationHistory on a line of its own.
        assertTrue(result.getText().toString().contains("\nLocationHistory\n"));
        ((TextView) screen.getChildAt(0)).setText("select EmpId from Leaves");
        screen.getChildAt(1).performClick();
        // After a plain login Leaves has no rows, so running the query must show No rows.
        assertEquals("No rows", result.getText().toString());
    }

    private static void applyLeave(MainActivity main) {
        main.findViewById(R.id.fab2).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppFixture.idle(1);
    }

    /** The system runs the statistics service the home screen started; the figures table, a row each. */
    private static List<String> statistics(MainActivity main) {
        Application app = RuntimeEnvironment.getApplication();
        Intent started;
        do {
            // Started services are taken off the application's queue until DashBoardService's
            // intent turns up. Services started before it are consumed and dropped.
            started = shadowOf(app).getNextStartedService();
        } while (!DashBoardService.class.getName().equals(started.getComponent().getClassName()));
        // The service is built and given one start command, as the system would do, and three
        // seconds of idling let its figures reach the table.
        Robolectric.buildService(DashBoardService.class, started).create().startCommand(0, 1);
        AppFixture.idle(3);
        TableLayout table = (TableLayout) main.findViewById(R.id.tblStatistics);
        List<String> rows = new ArrayList<String>();
        // Row 0 is the header, so reading starts at index 1. Each row becomes its three cells
        // joined by "|".
        for (int i = 1; i < table.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) table.getChildAt(i);
            rows.add(((TextView) row.getChildAt(0)).getText() + "|" + ((TextView) row.getChildAt(1)).getText()
                    + "|" + ((TextView) row.getChildAt(2)).getText());
        }
        return rows;
    }

    /** The phone's location fix, as the platform's providers give it. */
    static void giveFix(double lat, double lng) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Both the GPS and the network provider get the same fix: accuracy 10 m, stamped with the
        // current wall clock and elapsed-realtime clock. Listeners on either provider therefore
        // receive it.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location fix = new Location(provider);
            fix.setLatitude(lat);
            fix.setLongitude(lng);
            fix.setAccuracy(10);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(fix);
        }
        AppFixture.idle(1);
    }

    /** The home screen's first fix, then Start Day. */
    static void startDay(MainActivity main) {
        // This latitude, 12.9716, is the Lat that startDayWritesItsActivityRunsTheTimerAndUploads
        // expects in the start-day row.
        giveFix(12.9716, 77.5946);
        main.findViewById(R.id.btnStartDay).performClick();
        AppFixture.idle(1);
    }

    static void clickDrawer(MainActivity main, String name) {
        RecyclerView list = main.drawer.getRecyclerView();
        // Only children the RecyclerView has laid out are searched. A child without a name view is
        // skipped, and the label's CharSequence is compared with contentEquals.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = (TextView) list.getChildAt(i).findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_name);
            if (label != null && name.contentEquals(label.getText())) {
                list.getChildAt(i).performClick();
                AppFixture.idle(1);
                return;
            }
        }
        throw new AssertionError("no drawer item " + name);
    }

    /** The local database's rows for that query, each as its values joined by '|'. */
    static String local(String sql, String... args) {
        List<String> rows = new ArrayList<String>();
        MyDBManager db = new MyDBManager(RuntimeEnvironment.getApplication());
        // A MyDBManager is opened for each query; the cursor is closed first, then the manager.
        Cursor c = db.open().rawQuery(sql, args);
        while (c.moveToNext()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < c.getColumnCount(); i++) {
                sb.append(i > 0 ? "|" : "").append(c.getString(i));
            }
            rows.add(sb.toString());
        }
        c.close();
        db.close();
        // The List form gives "[row1, row2]", or "[]" when the query finds nothing.
        return rows.toString();
    }

    static Map<String, String> server(String table, String key, String value) {
        for (Map<String, String> r : StandInServer.rows(table)) {
            // Returns the first row whose key column equals value. A row without that key gives
            // null, which value.equals treats as no match.
            if (value.equals(r.get(key))) {
                return r;
            }
        }
        throw new AssertionError("no " + table + " row with " + key + "=" + value + " on the server");
    }

    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
