/*
 * Logging runs from startLogging to stopLogging. Start registers this service as the GPS listener,
 * reloads the last remembered fix, saves LOGGING to the session and starts a self-repeating state
 * report, and stop undoes each step. Between them, onLocationChanged filters each fix and records
 * it against mPreviousLocation. Both calls are synchronized and guarded by mLoggingState, so a
 * repeated call does nothing.
 */
package com.solvelix.bizzypulse.gpstrackerservice;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.solvelix.bizzypulse.PTevents.ApplicationEvents;
import com.solvelix.bizzypulse.utils.CommonUtilities;
import com.solvelix.bizzypulse.utils.Constants;
import com.solvelix.bizzypulse.utils.DebugLog;
import com.solvelix.bizzypulse.utils.Session;

import de.greenrobot.event.EventBus;

/**
 * Logs the day's route from the platform's GPS provider: each usable fix (known position, accuracy
 * within Constants.LOC_UPDATE_ACCURACY) becomes a LocationHistory row with the distance and
 * heading from the previous one, and the current location. While logging during a started day it
 * reports its state every minute (local broadcast and EventBus) for the watchdog in
 * BizzyApplication. The state is kept in the session (GPS_STATE) to be restored after a kill.
 */
public class GPSLoggerService extends Service implements LocationListener {
    private static final long STATE_PERIOD = Constants.INTERVAL_ONE_MINUTES;

    private final LoggerBinder mBinder = new LoggerBinder();
    private int mLoggingState = Constants.STOPPED;
    /**
     * Last accepted fix, the base for distance and heading. It is null until one exists, so the
     * first fix then counts 0 m.
     */
    private Location mPreviousLocation;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mStateReport = new Runnable() {
        @Override
        public void run() {
            broadcastState();
            // Reposts itself, so the report repeats until stopLogging removes it.
            mHandler.postDelayed(this, STATE_PERIOD);
        }
    };

    public class LoggerBinder extends Binder {
        /**
         * Hands out the service object itself; GPSLoggerServiceManager casts the binder to this
         * class, which works only within the same process.
         */
        GPSLoggerService getService() {
            return GPSLoggerService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Both must hold: a saved LOGGING state alone does not resume logging once the day has
        // ended.
        if (Session.getInt(Constants.GPS_SERVICE_STATE, Constants.STOPPED) == Constants.LOGGING && Session.isStarted()) {
            DebugLog.i("Restoring GPS logging after a restart");
            startLogging();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Sticky, so the system recreates a killed service and onCreate can resume logging.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @SuppressLint("MissingPermission")
    public synchronized void startLogging() {
        if (mLoggingState == Constants.LOGGING) {
            return;
        }
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, Constants.LOC_UPDATE_BACKOFF,
                    Constants.LOC_UPDATE_DISTANCE, this, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            DebugLog.e("GPS updates refused: " + e.getMessage());
            // On refusal nothing changes: the state stays STOPPED and no report starts.
            return;
        }
        mPreviousLocation = CommonUtilities.GetRememberLocation(Constants.GPS_LOCATION_KEY);
        mLoggingState = Constants.LOGGING;
        Session.putInt(Constants.GPS_SERVICE_STATE, mLoggingState);
        // post, not postDelayed, so the first report goes out at once.
        mHandler.post(mStateReport);
    }

    public synchronized void stopLogging() {
        if (mLoggingState == Constants.STOPPED) {
            return;
        }
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        mHandler.removeCallbacks(mStateReport);
        mLoggingState = Constants.STOPPED;
        Session.putInt(Constants.GPS_SERVICE_STATE, mLoggingState);
    }

    private void broadcastState() {
        // Outside a started day nothing is sent, though the runnable keeps repeating.
        if (Session.isStarted()) {
            LocalBroadcastManager.getInstance(getApplicationContext())
                    .sendBroadcast(new Intent(Constants.BROADCAST_GPS_SERVICE_STATE_ACTION));
            EventBus.getDefault().post(new ApplicationEvents.GPSServiceStateEvent());
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Drops fixes at exactly 0 latitude or longitude and fixes whose reported accuracy exceeds
        // the limit; a fix with no accuracy passes.
        if (location.getLatitude() == 0.0 || location.getLongitude() == 0.0
                || (location.hasAccuracy() && location.getAccuracy() > Constants.LOC_UPDATE_ACCURACY)) {
            return;
        }
        float distance = 0f;
        float heading = location.getBearing();
        if (mPreviousLocation != null) {
            distance = mPreviousLocation.distanceTo(location);
            heading = mPreviousLocation.bearingTo(location);
            // Running total in metres: 1200 saved plus a fix 35 m on gives 1235.
            Session.putFloat(Constants.GPS_DISTANCE, Session.getFloat(Constants.GPS_DISTANCE, 0) + distance);
        }
        CommonUtilities.SaveLocationHistory(this, location, distance, heading);
        Session.SaveLocation(location);
        CommonUtilities.RememberLocation(location, Constants.GPS_LOCATION_KEY);
        // Updated last, after the fix is stored, so the next fix measures from this one.
        mPreviousLocation = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onDestroy() {
        // This saves STOPPED to the session, so onCreate resumes logging only after a kill that
        // skipped onDestroy.
        stopLogging();
        super.onDestroy();
    }
}
