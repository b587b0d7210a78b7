/*
 * Gathers the app's static helpers used across activities, services, receivers and the sync code.
 * Most state is kept outside the class, in Session, AppSetting and the tables behind SqlDao; the
 * only state of its own is the two logger manager fields and the record id counter. The day's rows
 * are written by SaveActivity, TriggerDeviceStatusChanged and SaveLocationHistory, each with
 * isSynced set so later sync or geocoding picks them up. Alarms are made through alarmIntent with
 * a fixed receiver and id each, which is what lets CancelAllAlarm and InitializeBackLocationToRun
 * cancel exactly what the Init methods set. Logout runs through ClearData, which withdraws the
 * push token before the session it reads from is cleared.
 */
package com.solvelix.bizzypulse.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.DetectedActivity;
import com.solvelix.bizzypulse.BootCompleted;
import com.solvelix.bizzypulse.MainActivity;
import com.solvelix.bizzypulse.fusedtrackerservice.FUSEDLoggerService;
import com.solvelix.bizzypulse.fusedtrackerservice.FUSEDLoggerServiceManager;
import com.solvelix.bizzypulse.gpstrackerservice.GPSLoggerService;
import com.solvelix.bizzypulse.gpstrackerservice.GPSLoggerServiceManager;
import com.solvelix.bizzypulse.receiver.AutoEndDayReceiver;
import com.solvelix.bizzypulse.receiver.AutoStartDayReceiver;
import com.solvelix.bizzypulse.receiver.BackLocationAlarmReceiver;
import com.solvelix.bizzypulse.receiver.DeviceActivityAlarmReceiver;
import com.solvelix.bizzypulse.receiver.GeoCodingAlarmReceiver;
import com.solvelix.bizzypulse.receiver.StartDayAlarmReceiver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's shared helpers: messages, ids, dates, the SOAP call, the user gate, logout, the day's
 * activity rows, device status and location history rows, and the alarms.
 */
public class CommonUtilities {

    /**
     * stopLoggers stops and shuts down whichever manager is non-null; the services themselves are
     * stopped either way.
     */
    public static GPSLoggerServiceManager mLoggerServiceManager;
    public static FUSEDLoggerServiceManager mFusedLoggerServiceManager;

    private static final String SERVICE_URL = "https://api.service.example/STServices.asmx";
    private static final String SERVICE_NAMESPACE = "http://service.example/api/";
    private static final String DB_DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    /**
     * Atomic, since ids may be made on several threads at once.
     */
    private static final AtomicInteger RECORD_SEQUENCE = new AtomicInteger();

    // region Messages

    /** Shows a toast from any thread. */
    public static void showToast(final Context ctx, final String message, final int duration) {
        // Posting to the main looper lets background threads such as the sync show a toast, which
        // needs a thread with a looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ctx, message, duration).show();
            }
        });
    }

    public static void showAlert(Context ctx, String message, String title) {
        // ctx must be able to host a window, in practice a running Activity.
        new AlertDialog.Builder(ctx)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    /** Offers the store page of the PDF signing app that PdfSigner needs. */
    public static AlertDialog showDownloadDialog(final Activity activity) {
        return new AlertDialog.Builder(activity)
                .setTitle(Constants.SIGN_TITLE)
                .setMessage(Constants.SIGN_MESSAGE)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The market: scheme opens the store app at the signing app's page; with
                        // no store app the start fails and is only logged.
                        Uri uri = Uri.parse("market://details?id=" + Constants.SIGN_PACKAGE);
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        } catch (Exception e) {
                            DebugLog.e("No store app: " + e.getMessage());
                        }
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    // endregion

    // region Ids

    /**
     * A record id unique to this employee: the employee id, then the time in base 36 and a
     * sequence number, so ids made in the same millisecond still differ.
     */
    public static String GetEmpShortRecordId(String empId) {
        // A null employee id gives the bare time-and-sequence id.
        return (empId == null ? "" : empId) + GetShortRecordId();
    }

    public static String GetShortRecordId() {
        // Modulo 1296 (36 squared) keeps the sequence to two base-36 digits, padded: 5 gives "05"
        // and 1295 gives "ZZ", so the suffix has a fixed length; the count wraps after 1296 ids.
        int seq = RECORD_SEQUENCE.incrementAndGet() % 1296;
        // Locale.US keeps the upper-casing the same on every device locale.
        String suffix = Integer.toString(seq, 36).toUpperCase(Locale.US);
        return Long.toString(System.currentTimeMillis(), 36).toUpperCase(Locale.US)
                + (suffix.length() < 2 ? "0" + suffix : suffix);
    }

    /**
     * A device id made from the build's fields and the Android id: stable for a device, the same
     * after a reinstall, never empty.
     */
    public static String getUniquePseudoID(Context ctx) {
        // "35" followed by six digits, each the last digit of a build field's length: lengths 7,
        // 6, 5, 7, 8, 6 give "35765786".
        String devShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10)
                + (Build.DEVICE.length() % 10) + (Build.MANUFACTURER.length() % 10)
                + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10);
        String androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Without an Android id the build fingerprint stands in, so the id still depends on the
        // device.
        if (androidId == null) {
            androidId = Build.FINGERPRINT;
        }
        // Each half of the UUID is an int hashCode widened to long, so each half carries only 32
        // bits of the inputs.
        return new UUID(devShort.hashCode(), androidId.hashCode()).toString();
    }

    // endregion

    // region Network and server

    public static boolean isInternetAvailable(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service or no active network counts as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Calls the SOAP method in the envelope; its result as text, or "" when the call fails. */
    public static String makeWebServiceCall(String url, String soapAction, SoapSerializationEnvelope envelope) {
        try {
            // Blocking network call, so callers must be off the main thread.
            new HttpTransportSE(url).call(soapAction, envelope);
            Object response = envelope.getResponse();
            return response == null ? "" : response.toString();
        } catch (Exception e) {
            // Every failure ends as "", which callers cannot tell apart from an empty result.
            DebugLog.e(soapAction + " failed: " + e.getMessage());
            return "";
        }
    }

    private static SoapSerializationEnvelope envelope(SoapObject request) {
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // dotNet makes ksoap2 write the request the way ASP.NET .asmx services read it; the
        // envelope is SOAP 1.1.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        return envelope;
    }

    /**
     * Asks the server whether this user may still use the app on this device. Only the server's
     * "false" blocks: a failed call cannot tell, so it lets the sync go on.
     */
    public static boolean IsUserActive(Context ctx, String empId, String uuid, String compCode) {
        SoapObject request = new SoapObject(SERVICE_NAMESPACE, Constants.SOAP_METHOD_IsUserActive);
        request.addProperty("empid", empId);
        request.addProperty("uuid", uuid);
        request.addProperty("compcode", compCode);
        String response = makeWebServiceCall(SERVICE_URL, SERVICE_NAMESPACE + Constants.SOAP_METHOD_IsUserActive, envelope(request));
        // Trimmed and case-insensitive: " False " blocks, while "" from a failed call lets the
        // user through.
        return !"false".equalsIgnoreCase(response.trim());
    }

    /** The server no longer accepts this user: tell them and log them out. */
    public static void handleUserBlocking(Context ctx) {
        DebugLog.i("User is blocked");
        // The application context keeps the toast working if ctx is an activity about to finish.
        showToast(ctx.getApplicationContext(), "Your account is blocked. Please contact admin.", Toast.LENGTH_LONG);
        ClearData(ctx, true);
    }

    /** Withdraws this device's push token from the server (in the background). */
    private static void unRegisterPushToken(final String empId, final String compCode, final String regId) {
        // Nothing is sent without an employee id or a token; a null company code is still sent.
        if (empId == null || regId == null) {
            return;
        }
        // Runs on its own thread because the SOAP call blocks and the callers may be on the main
        // thread; nothing waits for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SoapObject request = new SoapObject(SERVICE_NAMESPACE, Constants.SOAP_METHOD_UserUnReg);
                request.addProperty("empid", empId);
                request.addProperty("compcode", compCode);
                request.addProperty("regid", regId);
                makeWebServiceCall(SERVICE_URL, SERVICE_NAMESPACE + Constants.SOAP_METHOD_UserUnReg, envelope(request));
            }
        }).start();
    }

    // endregion

    // region Logout

    /** Ends the session: loggers and alarms stop, the session and the screen to resume are cleared. */
    public static void ClearData(Context ctx) {
        // Loggers stop before the session is cleared, and every alarm set by InitAllAlarm,
        // background location included, is cancelled.
        stopLoggers(ctx);
        CancelAllAlarm(ctx);
        Session.logoutUser();
        LastActSession.clear();
    }

    /**
     * ClearData, after withdrawing the push token; with restart, the app starts again on the
     * login screen.
     */
    public static void ClearData(Context ctx, boolean restart) {
        // The id, company code and token are read now, before ClearData clears the session they
        // come from.
        unRegisterPushToken(Session.getWorkforceId(), Session.getCompCode(), Session.getString(Constants.PROPERTY_REG_ID, null));
        ClearData(ctx);
        if (restart) {
            Intent intent = new Intent(ctx.getApplicationContext(), MainActivity.class);
            // NEW_TASK is needed to start from the application context; CLEAR_TASK drops the
            // activities left behind so Back cannot return to them.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            ctx.getApplicationContext().startActivity(intent);
            if (ctx instanceof Activity) {
                ((Activity) ctx).finish();
            }
        }
    }

    private static void stopLoggers(Context ctx) {
        try {
            // A failure in the managers is only logged, so the stopService calls below still run.
            if (mLoggerServiceManager != null) {
                mLoggerServiceManager.stopGPSLogging();
                mLoggerServiceManager.shutdown(ctx.getApplicationContext());
            }
            if (mFusedLoggerServiceManager != null) {
                mFusedLoggerServiceManager.stopFUSEDLogging();
                mFusedLoggerServiceManager.shutdown(ctx.getApplicationContext());
            }
        } catch (Exception e) {
            DebugLog.e("Unable to stop loggers: " + e.getMessage());
        }
        ctx.stopService(new Intent(ctx, GPSLoggerService.class));
        ctx.stopService(new Intent(ctx, FUSEDLoggerService.class));
    }

    // endregion

    // region The day's activity, device status and location rows

    /**
     * Writes the ActivityLog row of a day's start or end ("Start" / "End") at the stored
     * location. Refused (false) while no location is known, unless the settings need none.
     */
    public static boolean SaveActivity(Context ctx, String activityType, String dayStatus) {
        double lat = Session.GetCurrLat();
        double lng = Session.GetCurrLong();
        // A coordinate of exactly 0.0 means no stored location; saveLocationInPref never stores
        // such a fix.
        if (!AppSetting.IsNoLocationNeeded() && (lat == 0.0 || lng == 0.0)) {
            return false;
        }
        String now = getCurrentDateTimeSave();
        // The same id becomes the day's start id below when this row starts the day.
        String activityId = GetEmpShortRecordId(Session.getWorkforceId());
        ContentValues values = new ContentValues();
        values.put("ActivityId", activityId);
        values.put("ActivityType", activityType);
        values.put("TimeStamp", now);
        values.put("EmpId", Session.getWorkforceId());
        values.put("Message", dayStatus);
        values.put("Lat", String.valueOf(lat));
        values.put("Long", String.valueOf(lng));
        // "0" flags a row whose stored fix was more than fifteen minutes old when written.
        values.put("LocationFlag", isLocationTooOld(ctx) ? "0" : "1");
        values.put("isSynced", "0");
        // An end row points at the row that started the day.
        if (Constants.Day_END.equals(dayStatus)) {
            values.put("ParentId", Session.GetStartDayId());
        }
        // A result of -1 from SqlDao counts as failure, and the session is then left as it was.
        if (SqlDao.SaveActivity(ctx, values) == -1) {
            return false;
        }
        Session.putString(Constants.DAY_STATUS, dayStatus);
        if (Constants.Day_START.equals(dayStatus)) {
            Session.SetStartDayId(activityId);
            // The first 11 characters of "yyyy-MM-dd HH:mm:ss" are the date and the space after
            // it.
            Session.SetLastActivityDay(now.substring(0, 11));
            // The end time in hours.minutes becomes HH:mm: 18.3 formats as "18.30" and gives
            // "18:30", 9.05 gives "09:05"; the expiry then reads date + "18:30:00".
            String endTime = String.format(Locale.US, "%05.2f", Session.GetExtremeEndDayTime()).replace('.', ':');
            Session.SetDayExpiresAt(now.substring(0, 11) + endTime + ":00");
        }
        return true;
    }

    /** Writes a DeviceActivity row: what changed, and the GPS, network and battery state now. */
    public static void TriggerDeviceStatusChanged(Context ctx, String trigger) {
        LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = lm != null && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // Both providers give high accuracy, GPS alone sensors only, network alone battery saving,
        // neither off.
        String mode = gps && network ? DbConstants.LOCATION_MODE_HIGH_ACCURACY
                : gps ? DbConstants.LOCATION_MODE_SENSORS_ONLY
                : network ? DbConstants.LOCATION_MODE_BATTERY_SAVING : DbConstants.LOCATION_MODE_OFF;
        // The session's GPS, data and battery values are updated even when logged out; only the
        // row below needs a login.
        Session.SaveGPSStatusAndMode(gps ? "ON" : "OFF", mode);

        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // "OFF" without a connected network, "WIFI" for Wi-Fi, "MOBILE" for any other connected
        // type.
        String data = info == null || !info.isConnected() ? "OFF" : info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
        Session.SetIsInternetConnected(data);

        // Registering a null receiver for the sticky battery broadcast returns its last Intent
        // without registering anything.
        Intent battery = ctx.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        String batteryPer = "0";
        String charging = "Unknown";
        if (battery != null) {
            int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            int plugged = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            if (level >= 0 && scale > 0) {
                // Level scaled to a percentage: level 45 on a scale of 50 gives 90; a missing
                // level leaves "0".
                batteryPer = String.valueOf(level * 100 / scale);
            }
            // Any nonzero plug type (AC, USB, wireless) counts as charging.
            charging = plugged != 0 ? "Charging" : "Not Charging";
        }
        Session.SaveBatteryAndChgStatus(charging, batteryPer);

        if (!Session.isLoggedIn()) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("EmpId", Session.getWorkforceId());
        values.put("ActivityType", trigger);
        values.put("TimeStamp", getCurrentDateTimeSave());
        values.put("GPSStatus", gps ? "ON" : "OFF");
        values.put("DataStatus", data);
        values.put("GPSMode", mode);
        values.put("BatteryPer", batteryPer);
        values.put("ChargingStatus", charging);
        values.put("OtherInfo", "DayStarted:" + Session.isStarted() + ";Version:" + getAppFullVersion(ctx));
        values.put("isSynced", "0");
        SqlDao.SaveDeviceStatusChanged(ctx, values);
    }

    /** Writes a tracked fix as a LocationHistory row, to be geocoded (isSynced -1) then uploaded. */
    public static void SaveLocationHistory(Context ctx, Location location, float distance, float heading) {
        ContentValues values = new ContentValues();
        // Timestamped with the fix's own time, not the time of writing.
        values.put("TimeStamp", new SimpleDateFormat(DB_DATE_TIME, Locale.US).format(new Date(location.getTime())));
        values.put("Lat", String.valueOf(location.getLatitude()));
        values.put("Long", String.valueOf(location.getLongitude()));
        values.put("EmpId", Session.getWorkforceId());
        values.put("Provider", location.getProvider());
        values.put("Speed", String.valueOf(location.getSpeed()));
        values.put("Accuracy", String.valueOf(location.getAccuracy()));
        values.put("Distance", String.valueOf(distance));
        values.put("Heading", String.valueOf(heading));
        values.put("Activity", String.valueOf(Session.GetActivityType()));
        values.put("isSynced", "-1");
        SqlDao.SaveLocationHistoryEvent(ctx, values);
    }

    /** Keeps a usable fix as the current location. */
    public static void saveLocationInPref(Context ctx, Location location) {
        // Fixes at exactly 0.0 latitude or longitude are dropped, keeping zero free to mean
        // unknown.
        if (location != null && location.getLatitude() != 0.0 && location.getLongitude() != 0.0) {
            Session.SaveLocation(location);
        }
    }

    /** Remembers a fix under a key, for a logger to continue from after a restart. */
    public static void RememberLocation(Location location, String key) {
        try {
            // Only these fields are kept; altitude and extras are lost on the way back.
            JSONObject json = new JSONObject();
            json.put("provider", location.getProvider());
            json.put("lat", location.getLatitude());
            json.put("long", location.getLongitude());
            json.put("time", location.getTime());
            json.put("acc", location.getAccuracy());
            json.put("speed", location.getSpeed());
            json.put("bearing", location.getBearing());
            Session.putString(key, json.toString());
        } catch (JSONException e) {
            DebugLog.e(e.getMessage());
        }
    }

    public static Location GetRememberLocation(String key) {
        // Nothing stored, a missing key or unreadable JSON all give null.
        String stored = Session.getString(key, null);
        if (stored == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(stored);
            Location location = new Location(json.getString("provider"));
            location.setLatitude(json.getDouble("lat"));
            location.setLongitude(json.getDouble("long"));
            location.setTime(json.getLong("time"));
            location.setAccuracy((float) json.getDouble("acc"));
            location.setSpeed((float) json.getDouble("speed"));
            location.setBearing((float) json.getDouble("bearing"));
            return location;
        } catch (JSONException e) {
            return null;
        }
    }

    /** True when the stored location is more than fifteen minutes old. */
    public static boolean isLocationTooOld(Context ctx) {
        return System.currentTimeMillis() - Session.GetCurrLocMillis() > Constants.INTERVAL_FIFTEEN_MINUTES;
    }

    /**
     * Looks the address of a stored fix up on the web geocoder when the device's Geocoder failed,
     * and stores it on its LocationHistory row.
     */
    public static void GetAddress(Context ctx, HashMap<String, String> loc) {
        try {
            // Uses the row's "Lat" and "Long" text as stored; "id" identifies the row to update.
            String url = "http://maps.googleapis.com/maps/api/geocode/json?latlng="
                    + loc.get("Lat") + "," + loc.get("Long") + "&sensor=true";
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(Constants.SYNC_TIMEOUT);
            connection.setReadTimeout(Constants.SYNC_TIMEOUT);
            JSONObject json = new JSONObject(readAll(connection.getInputStream()));
            JSONArray results = json.getJSONArray("results");
            if (results.length() > 0) {
                // Only the first result is used, with apostrophes removed before storing; no
                // results leaves the row unchanged.
                String address = results.getJSONObject(0).getString("formatted_address").replace("'", "");
                SqlDao.UpdateLocAddress(ctx, address, loc.get("id"));
            }
        } catch (Exception e) {
            // Any failure, network or JSON, is only logged and the row keeps no address.
            DebugLog.e("Web geocoding failed: " + e.getMessage());
        }
    }

    // endregion

    // region Alarms

    private static PendingIntent alarmIntent(Context ctx, Class<?> receiver, int id) {
        // No action or extras: the receiver class and the id alone identify the PendingIntent, so
        // cancel finds what set made.
        Intent intent = new Intent(ctx, receiver);
        // FLAG_UPDATE_CURRENT reuses a matching PendingIntent, so setting an alarm again replaces
        // the earlier one.
        return PendingIntent.getBroadcast(ctx, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static AlarmManager alarmManager(Context ctx) {
        return (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
    }

    /** The next time of day given as hours.minutes (9.30 = 09:30), tomorrow when it has passed today. */
    private static Calendar nextTimeOfDay(double hoursDotMinutes, boolean fromTomorrow) {
        Calendar calendar = Calendar.getInstance();
        int hours = (int) hoursDotMinutes;
        // Rounding absorbs floating error: 9.30 - 9 is about 0.2999..., times 100 rounds to 30
        // minutes.
        int minutes = (int) Math.round((hoursDotMinutes - hours) * 100);
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // A time equal to now is also pushed to tomorrow, so an alarm never fires at once.
        if (fromTomorrow || calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            // Adding to DAY_OF_MONTH rolls over month and year ends.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return calendar;
    }

    /**
     * Sets the app's alarms for the times in the settings: the start-day reminder, automatic
     * start and end of the day, device status reports and geocoding of stored fixes. After a boot
     * (which drops all alarms) they are cancelled and set afresh.
     */
    public static void InitAllAlarm(Context ctx, boolean afterBoot) {
        InitAllAlarm(ctx, afterBoot, false);
    }

    /** With resumeBackLocation, a started day's background location sampling is set again too. */
    public static void InitAllAlarm(Context ctx, boolean afterBoot, boolean resumeBackLocation) {
        if (afterBoot) {
            CancelAllAlarm(ctx);
        }
        // Logged out, nothing is set; without afterBoot, alarms already set stay as they are.
        if (!Session.isLoggedIn()) {
            return;
        }
        // Settings are loaded before any time is read from them.
        AppSetting.LoadSettings(ctx);
        AlarmManager am = alarmManager(ctx);
        initStartDayAlarm(ctx, false);
        // Each alarm here fires once; nothing in this method repeats it.
        am.set(AlarmManager.RTC_WAKEUP, nextTimeOfDay(AppSetting.GetAutoDayStartTime(ctx), false).getTimeInMillis(),
                alarmIntent(ctx, AutoStartDayReceiver.class, Constants.AUTO_START_DAY_ALARM_ID));
        am.set(AlarmManager.RTC_WAKEUP, nextTimeOfDay(AppSetting.GetAutoDayEndTime(ctx), false).getTimeInMillis(),
                alarmIntent(ctx, AutoEndDayReceiver.class, Constants.AUTO_END_DAY_ALARM_ID));
        InitDeviceActivityAlarm(ctx);
        InitGeoCodingEventAlarm(ctx, false);
        if (resumeBackLocation && Session.isStarted()) {
            InitializeBackLocationToRun(ctx, true);
        }
    }

    /**
     * Each cancel uses the same receiver and id its alarm was set with, background location
     * included even when it was never set.
     */
    private static void CancelAllAlarm(Context ctx) {
        AlarmManager am = alarmManager(ctx);
        am.cancel(alarmIntent(ctx, StartDayAlarmReceiver.class, Constants.START_DAY_ALARM_ID));
        am.cancel(alarmIntent(ctx, AutoStartDayReceiver.class, Constants.AUTO_START_DAY_ALARM_ID));
        am.cancel(alarmIntent(ctx, AutoEndDayReceiver.class, Constants.AUTO_END_DAY_ALARM_ID));
        am.cancel(alarmIntent(ctx, DeviceActivityAlarmReceiver.class, Constants.DAC_EVENT_ALARM_ID));
        am.cancel(alarmIntent(ctx, GeoCodingAlarmReceiver.class, Constants.GEO_EVENT_ALARM_ID));
        am.cancel(alarmIntent(ctx, BackLocationAlarmReceiver.class, Constants.BACK_GPS_ALARM_ID));
    }

    /** The start-day reminder at the day's start time; with fromTomorrow, today is skipped. */
    public static void initStartDayAlarm(Context ctx, boolean fromTomorrow) {
        alarmManager(ctx).set(AlarmManager.RTC_WAKEUP,
                nextTimeOfDay(AppSetting.GetAutoDayStartTime(ctx), fromTomorrow).getTimeInMillis(),
                alarmIntent(ctx, StartDayAlarmReceiver.class, Constants.START_DAY_ALARM_ID));
    }

    /** One background location fix at that time; the interval (minutes) is remembered. */
    public static void InitBackLocationAlarm(Context ctx, Calendar calendar, int intervalMinutes) {
        Session.putInt(Constants.BACK_LOC_INTERVAL, intervalMinutes);
        alarmManager(ctx).set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                alarmIntent(ctx, BackLocationAlarmReceiver.class, Constants.BACK_GPS_ALARM_ID));
    }

    /**
     * Starts (four fixes, every fifteen minutes from now) or stops the background location
     * sampling.
     */
    public static void InitializeBackLocationToRun(Context ctx, boolean run) {
        if (run) {
            // Count and alarm are set or cleared together, so a stopped run leaves no fixes
            // pending.
            Session.putInt(Constants.BACK_LOC_COUNT, 4);
            Calendar calendar = Calendar.getInstance();
            // The first fix is due fifteen minutes from now, not immediately.
            calendar.setTimeInMillis(System.currentTimeMillis() + Constants.INTERVAL_FIFTEEN_MINUTES);
            InitBackLocationAlarm(ctx, calendar, 15);
        } else {
            Session.putInt(Constants.BACK_LOC_COUNT, 0);
            alarmManager(ctx).cancel(alarmIntent(ctx, BackLocationAlarmReceiver.class, Constants.BACK_GPS_ALARM_ID));
        }
    }

    /**
     * The next device status report, fifteen minutes after the receiver's last run (it records
     * LastDACTrigger before it calls this), or now when that time has passed.
     */
    public static void InitDeviceActivityAlarm(Context ctx) {
        // Last run at T: called at T+5 min it fires at T+15 min, called at T+20 min it fires now;
        // never run (0) fires now.
        long next = Math.max(Session.getLong(Constants.LastDACTrigger, 0) + Constants.INTERVAL_FIFTEEN_MINUTES,
                System.currentTimeMillis());
        alarmManager(ctx).set(AlarmManager.RTC_WAKEUP, next,
                alarmIntent(ctx, DeviceActivityAlarmReceiver.class, Constants.DAC_EVENT_ALARM_ID));
    }

    /**
     * The next geocoding run, after the "GoecodeInterval" setting (minutes, fifteen when unset)
     * from the last run, or now when that time has passed; rearm is the receiver's run setting
     * the following one.
     */
    public static void InitGeoCodingEventAlarm(Context ctx, boolean rearm) {
        long interval = Constants.INTERVAL_FIFTEEN_MINUTES;
        try {
            if (AppSetting.hashMap != null && AppSetting.hashMap.containsKey(AppSetting.Sett_GoeCodeInterval)) {
                // The setting is in minutes: "30" gives 1,800,000 ms; a non-number is logged and
                // fifteen minutes kept.
                interval = Long.parseLong(AppSetting.hashMap.get(AppSetting.Sett_GoeCodeInterval)) * 60 * 1000;
            }
        } catch (NumberFormatException e) {
            DebugLog.e("Bad geocoding interval: " + e.getMessage());
        }
        if (rearm) {
            // Recording now as the last run makes the next one fire a full interval from now.
            Session.putLong(Constants.PRE_GEO_MILLIS, System.currentTimeMillis());
        }
        // Never run (0) or overdue fires now.
        long next = Math.max(Session.getLong(Constants.PRE_GEO_MILLIS, 0) + interval, System.currentTimeMillis());
        alarmManager(ctx).set(AlarmManager.RTC_WAKEUP, next,
                alarmIntent(ctx, GeoCodingAlarmReceiver.class, Constants.GEO_EVENT_ALARM_ID));
    }

    /**
     * Today is a weekly off by the settings: "Sunday", "Saturday", "Odd Saturday" (1st, 3rd, 5th
     * of the month) or "Even Saturday" (2nd, 4th) set to 1.
     */
    public static boolean IsWeeklyOff(Context ctx) {
        AppSetting.LoadSettings(ctx);
        Calendar today = Calendar.getInstance();
        int day = today.get(Calendar.DAY_OF_WEEK);
        if (day == Calendar.SUNDAY) {
            return AppSetting.HasAccess(AppSetting.Sett_OffSunday);
        }
        if (day == Calendar.SATURDAY) {
            // Which Saturday of the month: days 1 to 7 give 1, 8 to 14 give 2, and day 15 gives 3,
            // which is odd.
            int nth = (today.get(Calendar.DAY_OF_MONTH) + 6) / 7;
            // The plain Saturday setting makes every Saturday off, whatever the odd and even ones
            // say.
            return AppSetting.HasAccess(AppSetting.Sett_OffSaturday)
                    || (nth % 2 == 1 && AppSetting.HasAccess(AppSetting.Sett_OffOddSaturday))
                    || (nth % 2 == 0 && AppSetting.HasAccess(AppSetting.Sett_OffEvenSaturday));
        }
        return false;
    }

    /** The started day has run past the time it expires at. */
    public static boolean isDayExpired(Context ctx) {
        try {
            // Parsed with the pattern SaveActivity writes the expiry in; text that does not parse
            // counts as not expired.
            Date expires = new SimpleDateFormat(DB_DATE_TIME, Locale.US).parse(Session.GetDayExpiresAt());
            return new Date().after(expires);
        } catch (ParseException e) {
            return false;
        }
    }

    // endregion

    // region Device

    public static boolean IsGPSServiceRunning(Context ctx) {
        return isServiceRunning(ctx, GPSLoggerService.class);
    }

    public static boolean IsFusedServiceRunning(Context ctx) {
        return isServiceRunning(ctx, FUSEDLoggerService.class);
    }

    @SuppressWarnings("deprecation")
    private static boolean isServiceRunning(Context ctx, Class<?> service) {
        ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // Matched by full class name among running services.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("deprecation")
    public static void ChangeWifiState(Context ctx, boolean enabled) {
        WifiManager wifi = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The call is made only when the state differs from the one asked for.
        if (wifi != null && wifi.isWifiEnabled() != enabled) {
            wifi.setWifiEnabled(enabled);
        }
    }

    /** Google Play services are usable; when the user can fix them, Google's dialog says how. */
    public static boolean checkPlayServicesNew(Activity activity) {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int result = availability.isGooglePlayServicesAvailable(activity);
        if (result != ConnectionResult.SUCCESS) {
            // Only resolvable errors show a dialog; every error returns false.
            if (availability.isUserResolvableError(result)) {
                availability.getErrorDialog(activity, result, Constants.PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }
        return true;
    }

    public static String getAppFullVersion(Context ctx) {
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            // Version name and code, as in "name (code)".
            return info.versionName + " (" + info.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isPackageInstalled(Context ctx, String packageName) {
        try {
            ctx.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The app's own folder (a sub folder of it when named), made when missing. */
    public static String GetDirectoryPath(Context ctx, String subFolder) {
        File base = ctx.getExternalFilesDir(null);
        // External files storage can be unavailable; internal files storage is used then.
        if (base == null) {
            base = ctx.getFilesDir();
        }
        File dir = subFolder == null ? base : new File(base, subFolder);
        // A failed mkdirs is only logged; the path is returned anyway.
        if (!dir.exists() && !dir.mkdirs()) {
            DebugLog.e("Unable to make " + dir);
        }
        return dir.getAbsolutePath();
    }

    /** Shrinks a photo to at most 1024 px a side, as JPEG, in place; other files are left. */
    public static void compressImage(String path) {
        if (path == null || !path.toLowerCase(Locale.US).matches(".*\\.(jpg|jpeg|png)$")) {
            return;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // With inJustDecodeBounds only the size is read, no pixels are loaded.
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles the sample size while halving again still leaves the long side at 1024 px or
        // more: 4000 px gives 2 (4000/4 = 1000 stops it), decoded at about 2000 px; 1500 px keeps
        // 1.
        while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= 1024) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return;
        }
        try {
            // Overwrites the original file at JPEG quality 80.
            FileOutputStream out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
        } catch (Exception e) {
            DebugLog.e("Unable to compress " + path + ": " + e.getMessage());
        } finally {
            // The bitmap is recycled whether or not the write worked.
            bitmap.recycle();
        }
    }

    public static String loadJSONFromAsset(Context ctx, String fileName) {
        try {
            // Any failure, a missing asset included, gives null.
            return readAll(ctx.getAssets().open(fileName));
        } catch (Exception e) {
            DebugLog.e("Unable to read asset " + fileName + ": " + e.getMessage());
            return null;
        }
    }

    /** A stream's whole text (UTF-8); the stream is closed. */
    public static String readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        in.close();
        // Decoded only once all bytes are in, so a multibyte character split between reads stays
        // whole.
        return bytes.toString("UTF-8");
    }

    // endregion

    // region Conversions

    public static ContentValues toContentValues(HashMap<String, String> map) {
        ContentValues values = new ContentValues();
        // Each value is stored as text under its key; null values are kept as nulls.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            values.put(entry.getKey(), entry.getValue());
        }
        return values;
    }

    public static HashMap<String, String> Json2HashMap(JSONObject json) throws JSONException {
        HashMap<String, String> map = new HashMap<String, String>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // getString turns non-string values into text: a number 5 becomes "5".
            map.put(key, json.getString(key));
        }
        return map;
    }

    /** The form fields of a list as key to value. */
    public static JSONObject getKeyValue(JSONArray fields) throws JSONException {
        JSONObject values = new JSONObject();
        for (int i = 0; i < fields.length(); i++) {
            JSONObject field = fields.getJSONObject(i);
            // A field without "value" gives null, which org.json's put treats as removing the key,
            // so it is left out; a missing "key" throws.
            values.put(field.getString("key"), field.opt("value"));
        }
        return values;
    }

    /** The id of the resource of that name in an R class (R.drawable.class), or 0. */
    public static int getId(String resourceName, Class<?> c) {
        try {
            Field field = c.getDeclaredField(resourceName);
            // The field is static, so the object passed to getInt is ignored; an unknown name
            // gives 0.
            return field.getInt(field);
        } catch (Exception e) {
            return 0;
        }
    }

    public static String toDisplayCase(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        boolean capNext = true;
        for (char c : s.toLowerCase(Locale.getDefault()).toCharArray()) {
            sb.append(capNext ? Character.toUpperCase(c) : c);
            // Lower-cases everything, then capitalises the first letter and any after a space,
            // apostrophe, hyphen or slash: "ANNUAL sales-report" gives "Annual Sales-Report".
            capNext = " '-/".indexOf(c) >= 0;
        }
        return sb.toString();
    }

    /** Activity recognition types that mean travelling. */
    public static boolean isMoving(int activityType) {
        // Still, tilting and unknown count as not moving.
        return activityType == DetectedActivity.IN_VEHICLE || activityType == DetectedActivity.ON_BICYCLE
                || activityType == DetectedActivity.ON_FOOT || activityType == DetectedActivity.WALKING
                || activityType == DetectedActivity.RUNNING;
    }

    public static String getNameFromType(DetectedActivity activity) {
        switch (activity.getType()) {
            case DetectedActivity.IN_VEHICLE:
                return "In Vehicle";
            case DetectedActivity.ON_BICYCLE:
                return "On Bicycle";
            case DetectedActivity.ON_FOOT:
                return "On Foot";
            case DetectedActivity.WALKING:
                return "Walking";
            case DetectedActivity.RUNNING:
                return "Running";
            case DetectedActivity.STILL:
                return "Still";
            case DetectedActivity.TILTING:
                return "Tilting";
            default:
                return "Unknown";
        }
    }

    // endregion

    // region Dates

    /** A picked date (month from 0) as stored: yyyy-MM-dd. */
    public static String getDate(int year, int month, int day) {
        return getDate(year, month, day, "yyyy-MM-dd");
    }

    public static String getDate(int year, int month, int day, String format) {
        Calendar calendar = Calendar.getInstance();
        // Month counts from 0 (0 is January); the time is set to midnight.
        calendar.set(year, month, day, 0, 0, 0);
        return new SimpleDateFormat(format, Locale.US).format(calendar.getTime());
    }

    /** A stored date or date-time shown as dd-MMM-yyyy (the text itself when it does not parse). */
    public static String DateConvert(String stored) {
        return reformat(stored, "dd-MMM-yyyy");
    }

    public static String DateTimeConvert(String stored) {
        return reformat(stored, "dd-MMM-yyyy hh:mm a");
    }

    public static String TimeConvert(String stored) {
        return reformat(stored, "hh:mm a");
    }

    private static String reformat(String stored, String format) {
        if (stored == null) {
            return "";
        }
        // The longest pattern is tried first: a date-only pattern would also parse a date-time's
        // leading date and drop the time; date-only text fails the first two and matches the
        // third.
        for (String pattern : new String[]{DB_DATE_TIME, "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            try {
                SimpleDateFormat in = new SimpleDateFormat(pattern, Locale.US);
                in.setLenient(false);
                Date date = in.parse(stored.trim());
                return new SimpleDateFormat(format, Locale.US).format(date);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        // Text matching no pattern comes back unchanged.
        return stored;
    }

    public static String getCurrentDateDisplay() {
        return new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US).format(new Date());
    }

    public static String getCurrentTimeDisplay() {
        return new SimpleDateFormat("hh:mm a", Locale.US).format(new Date());
    }

    public static String getCurrentDateTimeSave() {
        // The format stored in rows and parsed back by isDayExpired and reformat; Locale.US keeps
        // the digits ASCII on every device locale.
        return new SimpleDateFormat(DB_DATE_TIME, Locale.US).format(new Date());
    }

    // endregion
}
