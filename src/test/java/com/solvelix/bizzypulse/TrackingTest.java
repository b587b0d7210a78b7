/*
 * Robolectric tests of location tracking and its scheduling: the GPS and fused loggers, the
 * application's watchdog tasks, the alarms with their receivers, device status rows and boot
 * handling. The helpers at the end act for the system. bindLogger creates a logger service and
 * registers its binder for any later bind. move feeds a GPS fix through the shadow location
 * manager. fire finds a scheduled alarm by its receiver class, fires it and runs the
 * IntentServices that started. next and day compute the expected times and dates. Logging in,
 * starting the day and local table queries go through AppFixture and HomeTest, and server rows
 * through StandInServer.
 */
package com.solvelix.bizzypulse;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import com.solvelix.bizzypulse.fusedtrackerservice.FUSEDLoggerService;
import com.solvelix.bizzypulse.fusedtrackerservice.IFUSEDLoggerServiceRemote;
import com.solvelix.bizzypulse.gpstrackerservice.GPSLoggerService;
import com.solvelix.bizzypulse.reporting.BizzyApplication;
import com.solvelix.bizzypulse.receiver.AutoEndDayReceiver;
import com.solvelix.bizzypulse.receiver.AutoStartDayReceiver;
import com.solvelix.bizzypulse.receiver.BackLocationAlarmReceiver;
import com.solvelix.bizzypulse.receiver.DeviceActivityAlarmReceiver;
import com.solvelix.bizzypulse.receiver.GeoCodingAlarmReceiver;
import com.solvelix.bizzypulse.receiver.StartDayAlarmReceiver;
import com.solvelix.bizzypulse.utils.Constants;
import com.solvelix.bizzypulse.utils.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimerTask;

import standin.StandInServer;

import static com.solvelix.bizzypulse.HomeTest.local;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandInServer.row;

/** The loggers, their watchdog, the alarms and their receivers, device status rows, boot. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    @Test
    public void gpsLoggerLogsFixesFromStartToEndOfDay() {
        // The logger has to be registered before login so that the app's bind when the day starts
        // receives this instance's binder.
        ServiceController<GPSLoggerService> logger = bindLogger(GPSLoggerService.class);
        // A one-element array lets the anonymous receiver increment a count that the test reads
        // afterwards.
        final int[] reports = {0};
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reports[0]++;
            }
        }, new IntentFilter(Constants.BROADCAST_GPS_SERVICE_STATE_ACTION));
        MainActivity main = AppFixture.login();
        HomeTest.startDay(main);
        move(12.9800, 77.6000);
        move(12.9900, 77.6100);
        // Each fix becomes one LocationHistory row with isSynced -1; the geocoding test shows such
        // rows are not uploaded until an address is filled in.
        assertEquals("[12.98|-1, 12.99|-1]", local("select Lat, isSynced from LocationHistory"));
        AppFixture.idle(60);
        assertEquals(2, reports[0]);

        // End Day asks for confirmation first; clicking the positive button of the latest dialog
        // confirms it.
        main.findViewById(R.id.btnEndDay).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppFixture.idle(60);
        // After the day ends, the GPS listener is removed, so the later fix adds no row and no
        // further state broadcast arrives.
        assertTrue(shadowOf(locationManager()).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        move(13.0000, 77.6200);
        assertEquals("[12.98, 12.99]", local("select Lat from LocationHistory"));
        assertEquals(2, reports[0]);
        logger.destroy();
    }

    @Test
    @Config(shadows = PhoneGeocoder.class)
    public void geocodingAlarmGivesFixesTheirAddressBeforeTheyUpload() {
        bindLogger(GPSLoggerService.class);
        HomeTest.startDay(AppFixture.login());
        move(12.9800, 77.6000);
        AppFixture.sync("upsync");
        // The new fix has no address yet, so the upsync sends no LocationHistory row.
        assertTrue(StandInServer.rows("LocationHistory").isEmpty());

        // Firing the geocoding alarm fills Address with the geocoder's line followed by a space
        // and sets isSynced to 0, which lets the next upsync send the row.
        fire(GeoCodingAlarmReceiver.class);
        assertEquals("[MG Road, Bengaluru |0]", local("select Address, isSynced from LocationHistory"));
        AppFixture.sync("upsync");
        assertEquals("12.98", HomeTest.server("LocationHistory", "Address", "MG Road, Bengaluru ").get("Lat"));
        // The receiver sets its alarm again after firing, so one is still scheduled.
        assertNotNull(alarm(GeoCodingAlarmReceiver.class));
    }

    @Test
    public void watchdogRestartsALoggerThatStoppedReporting() throws Exception {
        ServiceController<GPSLoggerService> logger = bindLogger(GPSLoggerService.class);
        HomeTest.startDay(AppFixture.login());
        // the logger's process dies: the system drops it and its binding
        logger.destroy();
        for (android.content.ServiceConnection c : shadowOf(app()).getBoundServiceConnections()) {
            c.onServiceDisconnected(new ComponentName(app(), GPSLoggerService.class));
        }
        // The second bindLogger registers a fresh binder, which is what the watchdog's rebind
        // receives.
        ServiceController<GPSLoggerService> restarted = bindLogger(GPSLoggerService.class);
        move(12.9800, 77.6000);
        // Until the watchdog rebinds, nothing logs with the new instance, so this fix adds no row.
        assertEquals("[]", local("select Lat from LocationHistory"));

        // The task is read by reflection from the application and run directly instead of waiting
        // on its timer.
        watchdog("mHeartbeatGps").run();   // its 90 s check
        // One second of looper time lets the rebind and the logger's start reach the main thread
        // before the next fix.
        AppFixture.idle(1);
        move(12.9900, 77.6100);
        assertEquals("[12.99]", local("select Lat from LocationHistory"));
        restarted.destroy();
    }

    @Test
    public void fusedLoggerRunsUntilItsClientWouldConnect() throws Exception {
        AppFixture.server();
        // These settings switch logging from GPS to fused; they are put on the server before login
        // so that login brings them to the device.
        StandInServer.put("SettingsNew", row("SettingName", "Gps", "SettingValue", "0"));
        StandInServer.put("SettingsNew", row("SettingName", "Fused", "SettingValue", "1"));
        ServiceController<FUSEDLoggerService> logger = bindLogger(FUSEDLoggerService.class);
        MainActivity main = AppFixture.start();
        AppFixture.typeLogin(AppFixture.COMPANY, AppFixture.MOBILE, AppFixture.PASSWORD);
        // The AIDL stub is wrapped around the binder from onBind so that the test can query the
        // logger's state directly.
        IFUSEDLoggerServiceRemote remote = IFUSEDLoggerServiceRemote.Stub.asInterface(logger.get().onBind(null));
        HomeTest.startDay(main);
        assertEquals(Constants.FUSED_LOGGING, remote.FUSEDloggingState());
        assertEquals(Constants.FUSED_LOGGING, Session.getInt("FUSED_STATE", 0));
        // A foreground notification shows the fused logger runs as a foreground service while
        // logging.
        assertNotNull(shadowOf(logger.get()).getLastForegroundNotification());

        main.findViewById(R.id.btnEndDay).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppFixture.idle(1);
        assertEquals(Constants.FUSED_STOPPED, remote.FUSEDloggingState());
        logger.destroy();
    }

    @Test
    public void alarmsAreSetForTheTimesInTheSettings() throws Exception {
        AppFixture.server();
        StandInServer.put("SettingsNew", row("SettingName", "StartTime", "SettingValue", "08:15"));
        StandInServer.put("SettingsNew", row("SettingName", "EndTime", "SettingValue", "17:45"));
        AppFixture.start();
        AppFixture.typeLogin(AppFixture.COMPANY, AppFixture.MOBILE, AppFixture.PASSWORD);
        // The start-day reminder and the auto start are both set for StartTime, and the auto end
        // for EndTime; for example, at 09:00 now, next(8, 15) is tomorrow at 08:15.
        assertEquals(next(8, 15), alarm(StartDayAlarmReceiver.class).getTriggerAtMs());
        assertEquals(next(8, 15), alarm(AutoStartDayReceiver.class).getTriggerAtMs());
        assertEquals(next(17, 45), alarm(AutoEndDayReceiver.class).getTriggerAtMs());
    }

    @Test
    public void syncsLeaveTheStatusAndGeocodingAlarmsWhereTheirReceiversSetThem() throws Exception {
        AppFixture.login();
        // Firing each receiver makes it set its own next alarm.
        fire(DeviceActivityAlarmReceiver.class);
        fire(GeoCodingAlarmReceiver.class);
        long status = alarm(DeviceActivityAlarmReceiver.class).getTriggerAtMs();
        long geocoding = alarm(GeoCodingAlarmReceiver.class).getTriggerAtMs();
        // Each next alarm is the trigger time stored in Session plus INTERVAL_FIFTEEN_MINUTES,
        // that is 900 000 ms later.
        assertEquals(Session.getLong(Constants.LastDACTrigger, 0) + AlarmManager.INTERVAL_FIFTEEN_MINUTES, status);
        assertEquals(Session.getLong(Constants.PRE_GEO_MILLIS, 0) + AlarmManager.INTERVAL_FIFTEEN_MINUTES, geocoding);

        // A minute later, a downsync changes StartTime; the start-day alarm must move, while the
        // status and geocoding alarms must keep the times their receivers gave them.
        AppFixture.idle(60);
        StandInServer.put("SettingsNew", row("SettingName", "StartTime", "SettingValue", "08:15"));
        AppFixture.sync("downsync");
        assertEquals(next(8, 15), alarm(StartDayAlarmReceiver.class).getTriggerAtMs());
        assertEquals(status, alarm(DeviceActivityAlarmReceiver.class).getTriggerAtMs());
        assertEquals(geocoding, alarm(GeoCodingAlarmReceiver.class).getTriggerAtMs());
    }

    @Test
    public void autoStartAndEndAlarmsStartAndEndTheDay() throws Exception {
        AppFixture.server();
        // IsAutoStart set to 1 turns on the automatic start of day.
        StandInServer.put("SettingsNew", row("SettingName", "IsAutoStart", "SettingValue", "1"));
        bindLogger(GPSLoggerService.class);
        AppFixture.start();
        AppFixture.typeLogin(AppFixture.COMPANY, AppFixture.MOBILE, AppFixture.PASSWORD);
        // Services started during login are cleared so that fire runs only those started by the
        // alarm.
        shadowOf(app()).clearStartedServices();
        fire(AutoStartDayReceiver.class);
        assertTrue(Session.isStarted());
        assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        move(12.9800, 77.6000);
        assertEquals("[12.98]", local("select Lat from LocationHistory"));

        fire(AutoEndDayReceiver.class);
        assertFalse(Session.isStarted());
        // Each automatic action writes one unsynced ActivityLog row and one DeviceActivity row, in
        // the order the actions happened.
        assertEquals("[Auto Start Day|Start, Auto End Day|End]", local("select ActivityType, Message from ActivityLog where isSynced='0'"));
        assertEquals("[Auto Start Day, Auto End Day]", local("select ActivityType from DeviceActivity"));
    }

    @Test
    public void startDayReminderOpensItsScreenOnAWorkingDayNotStartedYet() {
        MainActivity main = AppFixture.login();
        // A last activity day of yesterday (in the stored form with a trailing space) means
        // today's day has not been started.
        Session.SetLastActivityDay(day(-1) + " ");
        fire(StartDayAlarmReceiver.class);
        // The reminder opens StartDayAlarmActivity, named by string, and sets its alarm again for
        // the next 09:00.
        assertEquals("com.solvelix.bizzypulse.StartDayAlarmActivity", shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(next(9, 0), alarm(StartDayAlarmReceiver.class).getTriggerAtMs());

        HomeTest.startDay(main);
        // The empty loop drains every started activity, so the null check below sees only what the
        // second firing starts.
        while (shadowOf(app()).getNextStartedActivity() != null) {
        }
        fire(StartDayAlarmReceiver.class);
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void backgroundLocationAlarmRearmsWhileRunsRemain() {
        HomeTest.startDay(AppFixture.login());
        // Booting with a started day sets the background location alarm.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppFixture.idle(1);
        int firings = 0;
        // The loop fires the alarm for as long as one is scheduled. Each trigger must fall 15
        // minutes from now, within 60 s. Exactly five firings happen before the receiver stops
        // setting the alarm again.
        for (ShadowAlarmManager.ScheduledAlarm a; (a = alarm(BackLocationAlarmReceiver.class)) != null; firings++) {
            assertEquals(15 * 60000, a.getTriggerAtMs() - System.currentTimeMillis(), 60000);
            fire(BackLocationAlarmReceiver.class);
        }
        assertEquals(5, firings);
    }

    @Test
    public void deviceChangesWriteDeviceActivityRows() {
        AppFixture.login();
        // The sticky battery intent (level 80 of scale 100, plugged on AC) is what every
        // DeviceActivity row reads its charging status and percentage from.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        // Idling after each broadcast lets its row be written before the next trigger, which fixes
        // the row order.
        for (String action : new String[]{Intent.ACTION_POWER_CONNECTED, ConnectivityManager.CONNECTIVITY_ACTION, Intent.ACTION_SHUTDOWN}) {
            app().sendBroadcast(new Intent(action));
            AppFixture.idle(1);
        }
        fire(DeviceActivityAlarmReceiver.class);
        // The rows follow the trigger order: power connected, connectivity change, shutdown, then
        // the scheduled alarm.
        assertEquals("[Charging Trigger|Charging|80, Data Trigger|Charging|80, Power Off|Charging|80, Scheduled|Charging|80]",
                local("select ActivityType, ChargingStatus, BatteryPer from DeviceActivity"));
        AppFixture.sync("upsync");
        assertEquals(4, StandInServer.rows("DeviceActivity").size());
    }

    @Test
    public void bootReopensARunningDayAndLogsOutOfAnExpiredOne() {
        HomeTest.startDay(AppFixture.login());
        // The activities started while logging in and starting the day are drained, so that only
        // the boot's start is read below.
        while (shadowOf(app()).getNextStartedActivity() != null) {
        }
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppFixture.idle(1);
        assertEquals(MainDispActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        // Booting into a running day reopens the splash and adds a Power On row after the Start
        // Day row.
        assertEquals("[Start Day, Power On]", local("select ActivityType from DeviceActivity"));

        // An expiry of yesterday at 23:59:00 puts the running day in the past at boot. runServices
        // runs the services the boot starts, after which the user must be logged out and an Auto
        // End Day logged and uploaded.
        Session.SetDayExpiresAt(day(-1) + " 23:59:00");
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppFixture.idle(1);
        runServices();
        assertFalse(Session.isLoggedIn());
        assertEquals("[Auto End Day]", local("select ActivityType from ActivityLog where Message='End'"));
        assertEquals("End", HomeTest.server("ActivityLog", "ActivityType", "Auto End Day").get("Message"));
    }

    // --- the system's part, and small helpers ---

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The phone's geocoder (Robolectric's answers only on the instance a test holds): every fix is on MG Road. */
    @Implements(Geocoder.class)
    public static class PhoneGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            // The coordinates and max are ignored; each call returns one address with a single
            // line.
            Address address = new Address(Locale.US);
            address.setAddressLine(0, "MG Road, Bengaluru");
            return Collections.singletonList(address);
        }
    }

    /** The system's part of binding a logger: it is created and its binder handed to who binds it. */
    private <T extends android.app.Service> ServiceController<T> bindLogger(Class<T> logger) {
        // create runs the service's onCreate; its onBind binder is registered for that component,
        // so any bindService to it receives this instance.
        ServiceController<T> controller = Robolectric.buildService(logger).create();
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), logger), controller.get().onBind(null));
        return controller;
    }

    /** The watchdog task the application has set on its timer. */
    private TimerTask watchdog(String name) throws Exception {
        // getDeclaredField looks only at fields declared on BizzyApplication itself, and
        // setAccessible lets the read succeed whatever the field's access.
        Field task = BizzyApplication.class.getDeclaredField(name);
        task.setAccessible(true);
        return (TimerTask) task.get(app());
    }

    /** The alarm set for that receiver, or null. */
    private ShadowAlarmManager.ScheduledAlarm alarm(Class<?> receiver) {
        // Alarms are matched by the receiver class in the intent saved in each PendingIntent, and
        // the first match is returned.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (receiver.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) {
                return a;
            }
        }
        return null;
    }

    /** The alarm goes off: its receiver gets it, and the services it starts run. */
    private void fire(Class<?> receiver) {
        // One second of idling delivers the broadcast, then runServices runs the services its
        // receiver started.
        shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm(receiver));
        AppFixture.idle(1);
        runServices();
    }

    @SuppressWarnings("unchecked")
    private void runServices() {
        // The started-service queue is drained. IntentService subclasses are built with their
        // intent, handle it once and are destroyed, while other services are removed from the
        // queue without running. A class that cannot be loaded fails the test.
        for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null; ) {
            try {
                Class<?> service = Class.forName(intent.getComponent().getClassName());
                if (IntentService.class.isAssignableFrom(service)) {
                    Robolectric.buildIntentService((Class<IntentService>) service, intent).create().handleIntent().destroy();
                }
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        AppFixture.idle(1);
    }

    private LocationManager locationManager() {
        return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
    }

    /** A GPS fix some seconds after the last one. */
    private void move(double lat, double lng) {
        // Six seconds pass before each fix so consecutive fixes are spaced in time; each fix
        // carries 10 m accuracy and both the wall clock and the elapsed-time clock.
        AppFixture.idle(6);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager()).simulateLocation(fix);
        AppFixture.idle(1);
    }

    /** The next time of day at hour:minute. */
    private static long next(int hour, int minute) {
        // Example: at 10:00 now, next(9, 0) sets today 09:00, finds it is not later than now and
        // moves it to tomorrow 09:00.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (c.getTimeInMillis() <= System.currentTimeMillis()) {
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return c.getTimeInMillis();
    }

    private static String day(int offset) {
        // The offset is multiplied by a long number of milliseconds per day, so it cannot overflow
        // int; day(-1) is yesterday in yyyy-MM-dd.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() + offset * 86400000L));
    }
}
