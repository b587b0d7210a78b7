/*
 * Runs as a sticky Android service that collects fused-provider location fixes while its state is
 * logging, filters them, and stores accepted fixes with a running distance and travel time in
 * Session. Commands arrive either as an int extra on a start intent or through the bound remote
 * stub. Both routes call the same synchronized start, pause, resume and stop methods, and each of
 * these saves the state so that onCreate can restore it after a kill. Updates are requested from a
 * private looper thread: connecting the GoogleApiClient fires onConnected, which posts a message
 * that makes that thread request updates and schedule a watchdog task. A second timer task
 * broadcasts the service state on an interval, while a foreground notification and a partial wake
 * lock follow the logging state.
 */
package com.solvelix.bizzypulse.fusedtrackerservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.solvelix.bizzypulse.MainDispActivity;
import com.solvelix.bizzypulse.PTevents.ApplicationEvents;
import com.solvelix.bizzypulse.R;
import com.solvelix.bizzypulse.utils.AppSetting;
import com.solvelix.bizzypulse.utils.CommonUtilities;
import com.solvelix.bizzypulse.utils.Constants;
import com.solvelix.bizzypulse.utils.Session;

import de.greenrobot.event.EventBus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;

public class FUSEDLoggerService extends Service implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {
    public static final int EXTRA_COMMAND_START = 0;
    public static final int EXTRA_COMMAND_PAUSE = 1;
    public static final int EXTRA_COMMAND_RESUME = 2;
    public static final int EXTRA_COMMAND_STOP = 3;
    /**
     * Intent extra key read by handleCommand; its int value should be one of the four
     * EXTRA_COMMAND_ values, and any other value is ignored.
     */
    public static final String COMMAND = "com.solvelix.bizzypulse.fusedtrackerservice.extra.COMMAND";
    private static final String TAG = "FUSEDLoggerService";
    /**
     * Speed limit in metres per second, applied both to the speed computed between consecutive
     * fixes and to a fix's own reported speed.
     */
    private static final int MAX_REASONABLE_SPEED = 140;
    /**
     * Largest allowed gap in metres between a new altitude and the average of the last three
     * altitudes, the new one included.
     */
    private static final int MAX_REASONABLE_ALTITUDE_CHANGE = 200;
    private static final int START_LOGGING = 9;
    private static final int STOP_LOOPER = 7;
    /**
     * Not final: onCreate replaces the 20000 ms default with the "Fused Interval" setting, and
     * startListening derives the watchdog period from it.
     */
    private static long FUSED_UPDATE_INTERVAL = 20000;
    private static final long FUSED_FASTEST_INTERVAL = 8000;
    private static final long FUSED_MIN_DISPLACEMENT = 25;
    /**
     * Built in onCreate from the interval constants and reused for each requestLocationUpdates
     * call.
     */
    private static LocationRequest REQUEST;
    private Context ctx;
    /**
     * Created on FUSEDLoggerServiceThread, so messages sent to it run _handleMessage on that
     * thread rather than on the main thread.
     */
    private Handler mHandler;
    // 1 = logging, 2 = paused, 3 = stopped
    private int mLoggingState = Constants.FUSED_STOPPED;
    /**
     * Fixes reporting an accuracy above this many metres are rejected by locationFilter; Heartbeat
     * accepts a last known location only within twice this distance.
     */
    private float mMaxAcceptableAccuracy = 50;
    private Timer mHeartbeatTimer;
    /**
     * Watchdog period in ms, four times the update interval; e.g. the default 20000 gives 80000.
     */
    private long mCheckPeriod;
    /**
     * Holds at most the three latest altitudes passed to addSaneAltitude.
     */
    private Queue<Double> mAltitudes;
    private GoogleApiClient mLocationClient;
    private boolean mSpeedSanityCheck;

    /**
     * Last accepted fix; distance, bearing, travel time and the filter comparisons are all
     * measured from it, and pausing clears it.
     */
    private Location mPreviousLocation;
    private NotificationManager mNotificationManager;
    private PowerManager.WakeLock mWakeLock;
    private Notification mNotification;

    /**
     * Bound clients drive the same synchronized methods as start intents; the start and resume
     * calls return 1 whatever state the logger was in.
     */
    private IBinder mBinder = new IFUSEDLoggerServiceRemote.Stub() {
        @Override
        public int FUSEDloggingState() throws RemoteException {
            return mLoggingState;
        }

        @Override
        public long startFUSEDLogging() throws RemoteException {
            startLogging();
            return 1;
        }

        @Override
        public void pauseFUSEDLogging() throws RemoteException {
            pauseLogging();
        }

        @Override
        public long resumeFUSEDLogging() throws RemoteException {
            resumeLogging();
            return 1;
        }

        @Override
        public void stopFUSEDLogging() throws RemoteException {
            stopLogging();
        }
    };

    private TimerTask mHeartbeat = null;
    /**
     * Daemon timer for HeartbeatFused, kept apart from mHeartbeatTimer, which runs the watchdog
     * Heartbeat.
     */
    private Timer mHeartbeatFusedTimer = new Timer("heartbeatfused", true);
    private TimerTask mHeartbeatFused = null;

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d("FusedLocationService", "Error connecting to Fused Location Provider");
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d("FusedLocationService", "Fused Location Provider got connected successfully");
        // Updates are requested only while logging; in other states the connection is made without
        // a request, and startLogging or resumeLogging reconnect later.
        if (mLoggingState == Constants.FUSED_LOGGING)
            sendRequestLocationUpdatesMessage();
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    /**
     * Runs a Looper so that location requests and the STOP_LOOPER quit are handled on one
     * background thread; its semaphore starts with no permits until run has created mHandler.
     */
    private class FUSEDLoggerServiceThread extends Thread {
        // This is the thread that the looper will run on.
        public Semaphore ready = new Semaphore(0);

        FUSEDLoggerServiceThread() {
            super();
            setName("FUSEDLoggerServiceThread");
        }

        @Override
        public void run() {
            Looper.prepare();
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    _handleMessage(msg);
                }
            };
            ready.release(); // Signal to whoever started the thread that
            // it/we is/are up and running.
            Looper.loop();
        }
    }

    /**
     * {@inheritDoc}. This is where we initialize. We do this here and not in
     * the constructor because the service must be created to be able to use
     * getSystemService.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        AppSetting.LoadSettings(this);
        if (!AppSetting.hashMap.isEmpty()) {
            if (AppSetting.hashMap.containsKey("Fused Interval")) {
                // The setting is read as whole seconds, e.g. "30" gives 30000 ms; a value that is
                // not a number makes Long.valueOf throw out of onCreate.
                FUSED_UPDATE_INTERVAL = Long.valueOf(AppSetting.hashMap.get("Fused Interval")) * 1000;
            }
        }
        // Balanced-power updates come no more often than every 8000 ms and only after at least 25
        // m of movement, with the interval taken from the setting or the default.
        REQUEST = LocationRequest.create()
                .setInterval(FUSED_UPDATE_INTERVAL)
                .setFastestInterval(FUSED_FASTEST_INTERVAL)
                .setSmallestDisplacement(FUSED_MIN_DISPLACEMENT)
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        if (Constants.DEBUG)
            Log.d(TAG, "onCreate()");

        FUSEDLoggerServiceThread looper = new FUSEDLoggerServiceThread();
        looper.start();
        try {
            // Blocks until the looper thread has created mHandler; sending a message before that
            // would hit a null handler.
            looper.ready.acquire();
        } catch (InterruptedException e) {
            Log.e(TAG, "Interrupted during wait for the FUSEDLoggerServiceThread to start, prepare for trouble!", e);
        }
        mHeartbeatTimer = new Timer("heartbeat", true);
        mAltitudes = new LinkedList<Double>();
        mLoggingState = Constants.FUSED_STOPPED;
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mSpeedSanityCheck = Session.getBoolean("fusedspeedsanitycheck", true);
        // Runs last because it may call resumeLogging or pauseLogging, which use the notification
        // manager, the timers and the handler set up above.
        crashRestoreState();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onStart(Intent intent, int startId) {
        handleCommand(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY the system may restart the service with a null intent; handleCommand
        // then does nothing and the state comes from crashRestoreState in onCreate.
        handleCommand(intent);
        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        ctx = this;
        // Connects the client even when no command arrived, so a restored logging state gets its
        // updates once onConnected fires.
        InitializeLocationClient();
        return START_STICKY;
    }

    private void InitializeLocationClient() {
        // The first call builds and connects the client; later calls reconnect only when it is
        // neither connected nor connecting, so repeated calls do not start parallel connections.
        if (mLocationClient == null) {
            mLocationClient = new GoogleApiClient.Builder(getApplicationContext())
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).build();
            mLocationClient.connect();

        } else {
            if (!mLocationClient.isConnected() && !mLocationClient.isConnecting()) {
                mLocationClient.connect();
            }
        }
    }

    /**
     * Handle a command send to the service through an intent.
     *
     * @param intent Intent The intent to handle.
     */
    private void handleCommand(Intent intent) {
        if (Constants.DEBUG)
            Log.d(TAG, "handleCommand(Intent " + intent + ")");

        if (intent != null && intent.hasExtra(COMMAND)) {
            // The default -1 matches no case, so a missing or unknown value is ignored.
            switch (intent.getIntExtra(COMMAND, -1)) {
                case EXTRA_COMMAND_START:
                    startLogging();
                    break;
                case EXTRA_COMMAND_PAUSE:
                    pauseLogging();
                    break;
                case EXTRA_COMMAND_RESUME:
                    resumeLogging();
                    break;
                case EXTRA_COMMAND_STOP:
                    stopLogging();
                    break;
            }
        }
    }

    /**
     * Clean up and go down.
     */
    @Override
    public void onDestroy() {
        if (Constants.DEBUG)
            Log.d(TAG, "onDestroy()");
        super.onDestroy();
        if (isLogging()) {
            Log.w(TAG, "Destroying an actively logging service");
        }
        // Cancelling stops all later runs of both heartbeat tasks, and a cancelled Timer cannot
        // schedule again; purge drops the cancelled tasks from the queues.
        mHeartbeatTimer.cancel();
        mHeartbeatTimer.purge();
        mHeartbeatFusedTimer.cancel();
        mHeartbeatFusedTimer.purge();
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }

        stopListening();

        // The looper thread runs stopListening again and then quits its Looper, which ends
        // FUSEDLoggerServiceThread.
        Message msg = Message.obtain();
        msg.what = STOP_LOOPER;
        mHandler.sendMessage(msg);
    }

    /**
     * Persist the logging state so it can be restored after a crash or kill.
     */
    private void crashProtectState() {
        // Stored under "FUSED_STATE", which crashRestoreState reads on the next onCreate.
        Session.putInt("FUSED_STATE", mLoggingState);
        if (Constants.DEBUG)
            Log.d(TAG, "crashProtectState()");

    }

    /**
     * The saved state is honoured only while a Session is started. Setting the opposite state
     * first lets the guarded resumeLogging or pauseLogging go through; e.g. a saved logging state
     * becomes paused, then resumeLogging turns it back to logging, reconnects, takes the wake lock
     * and restarts the broadcast timer.
     */
    private synchronized void crashRestoreState() {
        long previousState = Session.getInt("FUSED_STATE", Constants.FUSED_STOPPED);
        // If we left the logger logging or paused it means we crashed...
        if ((previousState == Constants.FUSED_LOGGING || previousState == Constants.FUSED_PAUSED) && Session.isStarted()) {
            Log.w(TAG, "Recovering from a crash or kill and restoring state.");
            startNotification();
            if (previousState == Constants.FUSED_LOGGING) {
                // Approximate appropriate state with a resume that sets to prev state.
                mLoggingState = Constants.FUSED_PAUSED;
                resumeLogging();
            } else if (previousState == Constants.FUSED_PAUSED) {
                // Approximate appropriate state with a pause that sets to prev
                // state.
                mLoggingState = Constants.FUSED_LOGGING;
                pauseLogging();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Do not need to remember the intent this service was started with.
        return mBinder;
    }

    /**
     * Is the service logging?
     *
     * @return true if we are currently logging
     */
    protected boolean isLogging() {
        // A logging state outside a started Session counts as not logging, which affects
        // getLastWayPoint, getTrackedDistance, storeLocation and Heartbeat.
        return (mLoggingState == Constants.FUSED_LOGGING && Session.isStarted());
    }

    /**
     * Start us up.
     */
    public synchronized void startLogging() {
        if (Constants.DEBUG)
            Log.d(TAG, "startLogging()");
        // In any other state this does nothing; a paused logger has to be resumed instead.
        if (mLoggingState == Constants.FUSED_STOPPED) {
            clearValues();
            // Set before startNotification, which builds the notification text from this state,
            // and before updateWakeLock, which takes a lock only in this state.
            mLoggingState = Constants.FUSED_LOGGING;
            startNotification();
            InitializeLocationClient();
            updateWakeLock();
            crashProtectState();
            StartBroadcastFusedTimer();
        }
    }

    private void clearValues() {
    }

    /**
     * Pause the logging.
     */
    public synchronized void pauseLogging() {
        if (Constants.DEBUG)
            Log.d(TAG, "pauseLogging()");
        if (mLoggingState == Constants.FUSED_LOGGING) {
            // Removes updates and disconnects the client, so resuming has to reconnect.
            stopListening();
            mLoggingState = Constants.FUSED_PAUSED;
            // Once cleared, the next fix makes onLocationChanged reload its origin from the
            // location remembered under "fusedLoc".
            mPreviousLocation = null;
            updateWakeLock();
            updateNotification();
            crashProtectState();
            StopBroadcastFusedTimer();
        }
    }

    /**
     * Resume the logging.
     */
    public synchronized void resumeLogging() {
        if (Constants.DEBUG)
            Log.d(TAG, "resumeLogging()");

        // pauseLogging disconnected the client, so InitializeLocationClient reconnects it and
        // onConnected then posts START_LOGGING to request updates.
        if (mLoggingState == Constants.FUSED_PAUSED) {
            mLoggingState = Constants.FUSED_LOGGING;
            InitializeLocationClient();
            updateWakeLock();
            updateNotification();
            crashProtectState();
            StartBroadcastFusedTimer();
        }
    }

    /**
     * Stop logging
     */
    public synchronized void stopLogging() {
        if (Constants.DEBUG)
            Log.d(TAG, "stopLogging()");
        // Unlike the other transitions this runs from any state, and the stopped state is saved
        // first so a later onCreate does not restore logging.
        mLoggingState = Constants.FUSED_STOPPED;
        crashProtectState();
        updateWakeLock();
        stopListening();
        stopNotification();
        StopBroadcastFusedTimer();
    }

    /**
     * Start listening to location updates.
     */
    private void startListening() {
        // With no client, InitializeLocationClient connects it and onConnected posts START_LOGGING
        // again, which reaches the branch below; no heartbeat is scheduled in this case.
        if (mLocationClient == null)
            InitializeLocationClient();
        else {
            // While still connecting, no request is made here; the pending connection's
            // onConnected posts another START_LOGGING, and that run makes the request.
            if (!mLocationClient.isConnected() && !mLocationClient.isConnecting()) {
                mLocationClient.connect();
            } else
                LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, REQUEST, this);
            mCheckPeriod = FUSED_UPDATE_INTERVAL * 4;

            // Restart the systemHeartbeat right now or else it might run and
            // trigger a restart immediately.
            if (mHeartbeat != null) {
                mHeartbeat.cancel();
                mHeartbeat = null;
            }
            mHeartbeat = new Heartbeat();

            // First check after one full period, then at a fixed rate; e.g. every 80000 ms with
            // the default interval.
            mHeartbeatTimer.scheduleAtFixedRate(mHeartbeat, mCheckPeriod, mCheckPeriod);
        }
    }

    /**
     * Stop listening to location updates.
     */
    private void stopListening() {
        if (mHeartbeat != null) {
            mHeartbeat.cancel();
            mHeartbeat = null;
        }

        // Updates are removed and the client disconnected only when it is connected; a client
        // still connecting is left as it is.
        if (mLocationClient != null) {
            if (mLocationClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mLocationClient, this);
                mLocationClient.disconnect();
            }
        }
    }

    protected Location getLastWayPoint() {
        Location myLastWayPoint = null;

        // Returns null unless isLogging holds.
        if (isLogging()) {
            myLastWayPoint = mPreviousLocation;
        }
        return myLastWayPoint;
    }

    public float getTrackedDistance() {
        float distance = 0;
        // Returns the Session total only while logging, and 0 otherwise.
        if (isLogging()) {
            distance = Session.getFloat("mFusedDistance", 0);
        }
        return distance;
    }

    /**
     * Send request location updates message.
     */
    private void sendRequestLocationUpdatesMessage() {
        Message msg = Message.obtain();
        msg.what = START_LOGGING;
        // Handled on the looper thread, where startListening runs.
        mHandler.sendMessage(msg);
    }

    /**
     * Handle the message posted to us.
     *
     * @param msg Message The message to handle.
     */
    private void _handleMessage(Message msg) {
        if (Constants.DEBUG) {
            Log.d(TAG, "_handleMessage( Message " + msg + " )");
        }

        switch (msg.what) {
            case START_LOGGING: {
                startListening();
                break;
            }
            case STOP_LOOPER: {
                stopListening();
                // Quits the Looper of the current thread, which is FUSEDLoggerServiceThread
                // because only its handler receives this message.
                Looper.myLooper().quit();
                break;
            }
        }
    }

    /**
     * Hold a partial wake lock while logging and release it otherwise.
     */
    private void updateWakeLock() {
        // Any held lock is released before a new one is acquired, so repeated transitions into
        // logging hold at most one lock.
        if (mLoggingState == Constants.FUSED_LOGGING) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (mWakeLock != null) {
                mWakeLock.release();
                mWakeLock = null;
            }
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
            mWakeLock.acquire();
        } else if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    @Override
    public void onLocationChanged(Location proposedLocation) {
        Log.v(TAG, "onLocationChanged( Location " + proposedLocation + " )");

        Boolean logLoc = true;

        if (mPreviousLocation == null) {
            // After a restart or a pause the origin comes from the fix remembered under "fusedLoc"
            // rather than being absent.
            mPreviousLocation = CommonUtilities.GetRememberLocation("fusedLoc");
            if (mPreviousLocation != null) {
            }
        }

        // A null result means the fix was rejected, and nothing is stored or counted.
        Location filteredLocation = locationFilter(proposedLocation);

        if (filteredLocation != null) {
            // Bearing to next point relative to current heading.
            float ArrowAngle = 0f;

            // Distance between locations.
            float distance = 0f;

            // Totals are read from Session here and written back below only when the fix is
            // stored.
            float distanceTrav = Session.getFloat("mFusedDistance", 0);
            Long fusedTravelTime = Session.getLong("mFusedTravelTime", 0);

            if (mPreviousLocation != null) {
                distance = mPreviousLocation.distanceTo(filteredLocation);
                // A fix at zero distance from the previous one is not stored and does not replace
                // mPreviousLocation.
                if (distance != 0) {
                    distanceTrav += distance;
                    // Travel time is added only when both fixes report a speed or the session
                    // activity counts as moving; e.g. fixes at 100000 ms and 120000 ms add 20000
                    // ms.
                    if ((mPreviousLocation.hasSpeed() && filteredLocation.hasSpeed()) || (CommonUtilities.isMoving(Session.GetActivityType()) && distance > 0))
                        fusedTravelTime += filteredLocation.getTime() - mPreviousLocation.getTime();
                    float bearing = mPreviousLocation.bearingTo(filteredLocation);
                    float heading = filteredLocation.getBearing();
                    // Brings the bearing into 0..360 and subtracts the fix's heading; e.g. a
                    // bearing of -90 and a heading of 45 give (360 + 270 - 45) % 360 = 225.
                    ArrowAngle = (360 + (360 + bearing) % 360 - heading) % 360;
                } else
                    logLoc = false;

            }

            // The first accepted fix with no previous one is stored with angle 0 and distance 0
            // and becomes the origin.
            if (logLoc) {
                storeLocation(filteredLocation, ArrowAngle, distance);
                mPreviousLocation = filteredLocation;
                CommonUtilities.RememberLocation(filteredLocation, "fusedLoc");
                // The distance total is written only when it is not smaller than the value Session
                // holds now, so this fix never lowers the stored total.
                if (distanceTrav >= Session.getFloat("mFusedDistance", 0))
                    Session.putFloat("mFusedDistance",
                            distanceTrav);
                if (fusedTravelTime >= Session.getFloat("mFusedTravelTime", 0))
                    Session.putLong("mFusedTravelTime",
                            fusedTravelTime);

            }
        }
    }

    private void StartBroadcastFusedTimer() {
        if (mHeartbeatFused != null) {
            mHeartbeatFused.cancel();
            mHeartbeatFused = null;
        }
        mHeartbeatFused = new HeartbeatFused();
        // First broadcast after the Constants.INTERVAL_THIRTY_SECONDS delay, then every
        // Constants.INTERVAL_ONE_MINUTES; schedule uses a fixed delay, so a late run pushes back
        // the later ones.
        mHeartbeatFusedTimer.schedule(mHeartbeatFused, Constants.INTERVAL_THIRTY_SECONDS, Constants.INTERVAL_ONE_MINUTES);
    }

    private void StopBroadcastFusedTimer() {
        if (mHeartbeatFused != null) {
            mHeartbeatFused.cancel();
            mHeartbeatFused = null;
        }
    }

    /**
     * The checks run in order, and each sets the fix to null on failure, so later checks skip a
     * rejected fix. The last two only strip the speed or altitude and keep the fix. A null input
     * returns null.
     */
    public Location locationFilter(Location proposedLocation) {
        // Throw away any wrong locations.
        if (proposedLocation != null && (proposedLocation.getLatitude() == 0.0 || proposedLocation.getLongitude() == 0.0)) {
            // A latitude or a longitude of exactly 0.0 on its own is enough for rejection.
            Log.w(TAG, "A wrong location was received, 0.0 latitude and 0.0 longitude... ");
            proposedLocation = null;
        }
        // Throw away points that are too inaccurate
        if (proposedLocation != null && proposedLocation.getAccuracy() > mMaxAcceptableAccuracy) {
            Log.w(TAG, String.format(
                    "A weak location was received, lots of inaccuracy... (%f is more then max %f)",
                    proposedLocation.getAccuracy(), mMaxAcceptableAccuracy));
            // E.g. an accuracy of 60 m against the 50 m limit rejects the fix.
            proposedLocation = null;
        }
        // Throw away points that are less accurate than the distance since the
        // previous point, that is, we have moved but are standing still within
        // our margin of error.
        if (proposedLocation != null && mPreviousLocation != null
                && proposedLocation.getAccuracy() > mPreviousLocation.distanceTo(proposedLocation)) {
            // E.g. an accuracy of 30 m is rejected after 20 m of movement since the previous fix,
            // but passes after 40 m.
            Log.w(TAG,
                    String.format(
                            "A weak location was received, not quite clear from the previous waypoint... (%f more then max %f)",
                            proposedLocation.getAccuracy(), mPreviousLocation.distanceTo(proposedLocation)));
            proposedLocation = null;
        }
        // One more test based on wild speed suggestion, remove speed.
        if (mSpeedSanityCheck && proposedLocation != null && mPreviousLocation != null) {
            float meters = proposedLocation.distanceTo(mPreviousLocation);
            // Integer division truncates to whole seconds, e.g. 2500 ms gives 2 s; at 0 s the
            // float division gives infinity for any movement, which exceeds the limit, or NaN for
            // none, which does not.
            long seconds = (proposedLocation.getTime() - mPreviousLocation.getTime()) / 1000;
            float speed = meters / (float) seconds;
            // E.g. 2000 m in 10 s is 200 m/s, above 140, so the fix is dropped.
            if (speed > MAX_REASONABLE_SPEED) {
                Log.w(TAG, "A strange location was received, a really high speed of " + speed + " m/s, prob wrong...");
                proposedLocation = null;
                // stopListening disconnects the client, so startListening reconnects it and
                // reschedules the heartbeat; updates return when onConnected posts START_LOGGING.
                stopListening();
                startListening();
            }
        }
        // One more test based on wild speed suggestion between last two location points, remove speed.
        if (mSpeedSanityCheck && proposedLocation != null && proposedLocation.getSpeed() > MAX_REASONABLE_SPEED) {
            Log.w(TAG, "A strange speed, a really high speed, prob wrong...");
            // The reported speed is stripped but the fix itself is kept.
            proposedLocation.removeSpeed();
        }
        // One more test based on wild altitude suggestion difference between last two location points, remove altitude
        if (mSpeedSanityCheck && proposedLocation != null && proposedLocation.hasAltitude() && !addSaneAltitude(proposedLocation.getAltitude())) {
            Log.w(TAG, "A strange altitude, a really big difference, prob wrong...");
            // The altitude is stripped from the fix, though addSaneAltitude has already queued
            // that value.
            proposedLocation.removeAltitude();
        }

        return proposedLocation;
    }

    /**
     * The new altitude joins the queue before the average is taken, so it counts toward its own
     * average; e.g. 100, 110 and then 500 average 236.7, and 500 lies 263.3 away, over the 200 m
     * limit, so it is not sane.
     */
    private boolean addSaneAltitude(double altitude) {
        double avg = 0;
        int elements = 0;
        boolean sane;
        mAltitudes.add(altitude);
        // Limit the list to three elements
        if (mAltitudes.size() > 3)
            mAltitudes.poll();
        for (Double alt : mAltitudes) {
            avg += alt;
            elements++;
        }
        avg = avg / (double) elements;
        if (Math.abs(altitude - avg) < MAX_REASONABLE_ALTITUDE_CHANGE) {
            sane = true;
        } else {
            sane = false;
        }
        return sane;
    }

    /**
     * Acts only while a Session is started; in that case a fix that arrives without the logging
     * state forces the state to logging and reconnects the client, leaving the wake lock and the
     * notification unchanged.
     */
    public void storeLocation(Location location, float arrowAngle, float currDistance) {
        if (Session.isStarted()) {
            // Normal operation
            if (!isLogging()) {
                // After a crash or when otherwise confused, force resuming.
                Log.e(TAG, String.format("Not logging but storing location %s, prepare to fail", location.toString()));
                mLoggingState = Constants.FUSED_LOGGING;
                // Wake up and do it.
                InitializeLocationClient();
            }

            // Fixes at 0.0 latitude or longitude are not saved; on the onLocationChanged path,
            // locationFilter has already dropped them.
            if (location.getLatitude() != 0.0 && location.getLongitude() != 0.0) {
                CommonUtilities.SaveLocationHistory(this, location, currDistance, arrowAngle);
                Session.SaveLocation(location);
            }
        }
    }

    /**
     * Stop the notification.
     */
    private void stopNotification() {
        // On API level 5 and above the foreground state is left through reflection, with the
        // notification removed; lower levels only cancel a notification by id.
        if (Build.VERSION.SDK_INT >= 5) {
            stopForegroundReflected(true);
        } else {
            mNotificationManager.cancel(R.layout.notification_row);
        }
    }

    /**
     * Start the icon in the notification area. Post a permanent icon to the
     * notification area to improve the chances that we are not killed. This is
     * a reflecting wrapper for the new API available in Android 2.0 and up.
     */
    private void startNotification() {
        // Clears any notification left under R.layout.activity_main, the id used for posting below
        // and in updateNotification.
        mNotificationManager.cancel(R.layout.activity_main);
        int icon = R.drawable.ic_notification_icon;
        CharSequence tickerText = getResources().getString(R.string.serviceFused_start);
        long when = System.currentTimeMillis();
        mNotification = new Notification(icon, tickerText, when);
        mNotification.flags |= Notification.FLAG_FOREGROUND_SERVICE;

        // updateNotification replaces mNotification with a builder-made one that carries the state
        // text, and that one is the notification passed below.
        updateNotification();

        if (Build.VERSION.SDK_INT >= 5) {
            startForegroundReflected(R.layout.activity_main, mNotification);
        } else {
            mNotificationManager.notify(R.layout.activity_main, mNotification);
        }
    }

    /**
     * Display/update a notification in the notification bar based on the
     * variable mLoggingState.
     */
    private void updateNotification() {
        if (mNotification != null) {
            CharSequence contentTitle = getResources().getString(R.string.app_name);
            // The array index is the state minus one, so state_choices has to list the states in
            // the order of their values, starting at 1.
            String state = getResources().getStringArray(R.array.state_choices)[mLoggingState - 1];
            long when = System.currentTimeMillis();
            CharSequence contentText = getResources().getString(R.string.service_fusedstatus, state);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            // What happens when the notification item is clicked
            Intent notificationIntent = new Intent(this, MainDispActivity.class);
            // Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent across updates.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 1, notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            mNotification = builder.setContentIntent(contentIntent)
                    .setSmallIcon(R.drawable.ic_notification_icon)
                    .setTicker(contentText)
                    .setWhen(when)
                    .setAutoCancel(true)
                    .setContentTitle(contentTitle)
                    .setContentText(contentText).build();

            mNotificationManager.notify(R.layout.activity_main, mNotification);
        }
    }

    /**
     * This is a wrapper for the new startForeground method, using the older
     * APIs if it is not available.
     */
    private void startForegroundReflected(int id, Notification notification) {
        // Get references to new startForeground and its signature.
        Class<?>[] signature = new Class[]{
                int.class, Notification.class};
        Object[] args = new Object[2];

        try {
            // getMethod finds the public startForeground(int, Notification) on the runtime class,
            // inherited ones included; any failure is only logged, and the service is not moved to
            // the foreground.
            Method method = getClass().getMethod("startForeground", signature);
            args[0] = Integer.valueOf(id);
            args[1] = notification;
            method.invoke(this, args);
        } catch (NoSuchMethodException e) {
            // Running on an older platform.
            Log.e(TAG, "Failed starting foreground notification using reflection", e);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Failed starting foreground notification using reflection", e);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "Failed starting foreground notification using reflection", e);
        } catch (InvocationTargetException e) {
            Log.e(TAG, "Failed starting foreground notification using reflection", e);
        }
    }

    /**
     * This is a wrapper for the new stopForeground method, using the older
     * APIs if it is not available.
     */
    private void stopForegroundReflected(boolean removeNotification) {
        // Get references to new stopForeground and its signature.
        Class<?>[] signature = new Class[]{
                boolean.class};
        Object[] args = new Object[1];

        args[0] = Boolean.TRUE;

        try {
            // Looks up the public stopForeground(boolean) and calls it reflectively; any failure
            // is only logged.
            Method method = getClass().getMethod("stopForeground", signature);
            method.invoke(this, args);
        } catch (NoSuchMethodException e) {
            // Running on an older platform.
            Log.e(TAG, "Failed stopping foreground notification using reflection", e);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Failed stopping foreground notification using reflection", e);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "Failed stopping foreground notification using reflection", e);
        } catch (InvocationTargetException e) {
            Log.e(TAG, "Failed stopping foreground notification using reflection", e);
        }
    }

    /**
     * Runs on mHeartbeatFusedTimer and, only while a Session is started, sends the state both as a
     * local broadcast and as an EventBus event.
     */
    class HeartbeatFused extends TimerTask {
        // Broadcasts the service state while a session is started.
        public void run() {
            if (Session.isStarted()) {
                Intent StateBroadcast = new Intent("com.solvelix.bizzypulse.fusedServiceState");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(StateBroadcast);
                EventBus.getDefault().post(new ApplicationEvents.FusedServiceStateEvent());

            }
        }
    }

    class Heartbeat extends TimerTask {
        public void run() {
            if (isLogging()) {
                Location checkLocation = mPreviousLocation;

                // Get the location manager
                Location managerLocation = LocationServices.FusedLocationApi.getLastLocation(mLocationClient);
                // If the previous fix from the gps is not old, but within an
                // accuracy of 2 times mMaxAcceptableAccuracy
                // it is better than mPreviousLocation and close to it, then use it
                if (managerLocation != null && checkLocation != null) {
                    if (checkLocation.distanceTo(managerLocation) < 2 * mMaxAcceptableAccuracy
                            && managerLocation.getTime() > checkLocation.getTime())
                        checkLocation = managerLocation;
                }

                // E.g. with an 80000 ms period, a last fix older than 80 s, or no fix at all,
                // counts as a failure.
                if (checkLocation == null || checkLocation.getTime() + mCheckPeriod < new Date().getTime()) {
                    Log.w(TAG, "FUSED system failed to produce a location during logging: " + checkLocation);
                    // Set to paused so that the guarded resumeLogging runs, reconnecting the
                    // client, taking the wake lock and restarting the broadcast timer.
                    mLoggingState = Constants.FUSED_PAUSED;
                    resumeLogging();
                }
                // Sent on each check while logging, whether or not a restart took place.
                Intent StateBroadcast = new Intent("com.solvelix.bizzypulse.fusedServiceState");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(StateBroadcast);
            } else {
                if (Session.isStarted()) {
                    // A session is running but we are not logging, so start logging again.
                    mLoggingState = Constants.FUSED_LOGGING;
                    InitializeLocationClient();
                }
            }
        }
    } // class HeartBeat
}
