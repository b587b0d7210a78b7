/*
 * Boots the app process: it sets up crash reporting, the preference sessions, the sync account
 * with periodic sync, the DAO database session and activity recognition, then prepares the GPS and
 * fused location loggers. onCreate fixes the order of these steps. On a first run it polls until
 * the session is initialized before creating the loggers, while later launches restart them at
 * once when the user is logged in and started. Two 90-second heartbeat timers restart a logger
 * service whenever a running service's state events stop rescheduling them. EventBus handlers on
 * this singleton clear carts, reload settings and queue sync requests.
 */
package com.solvelix.bizzypulse.reporting;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.google.android.gms.location.DetectedActivity;
import com.solvelix.bizzypulse.Dao.CartRepository;
import com.solvelix.bizzypulse.Dao.DaoMaster;
import com.solvelix.bizzypulse.Dao.DaoSession;
import com.solvelix.bizzypulse.Dao.SyncEvent;
import com.solvelix.bizzypulse.PTevents.ApplicationEvents;
import com.solvelix.bizzypulse.R;
import com.solvelix.bizzypulse.fusedtrackerservice.FUSEDLoggerServiceManager;
import com.solvelix.bizzypulse.gpstrackerservice.GPSLoggerServiceManager;
import com.solvelix.bizzypulse.ordermanagement.helpers.PrimaryCartHelper;
import com.solvelix.bizzypulse.sync.SyncUtils;
import com.solvelix.bizzypulse.uploadService.UploadService;
import com.solvelix.bizzypulse.utils.AppSetting;
import com.solvelix.bizzypulse.utils.CommonUtilities;
import com.solvelix.bizzypulse.utils.LastActSession;
import com.solvelix.bizzypulse.utils.Session;

import de.greenrobot.event.EventBus;

import io.nlopez.smartlocation.OnActivityUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

/**
 * On a crash ACRA shows a toast with the crash_toast_text resource, while the report itself goes
 * to the sender installed in onCreate.
 */
@ReportsCrashes(mode = ReportingInteractionMode.TOAST, forceCloseDialogAfterToast = false, resToastText = R.string.crash_toast_text, formKey = "")
public class BizzyApplication extends Application implements OnActivityUpdatedListener {
    private static final String SESSION_ID_KEY = "session_id";

    /**
     * Names of sync events already requested in this process; onCreate empties it and the
     * AddSyncEvent handler uses it to skip duplicates.
     */
    public static ArrayList<String> lstSyncEvent = new ArrayList<String>();

    /**
     * Assigned in onCreate before setUpApp, so getInstance returns null only until that point.
     */
    private static BizzyApplication instance;
    public static String PACKAGE_NAME, PACKAGE_DIR;

    public DaoSession daoSession;
    private String sessionId = null;
    /**
     * Defaults that stand until a caller sets them; this class only stores and returns them.
     */
    private String PUnitId = "1", PUnitName = "NA";
    private long currentCartType;

    /**
     * The timers are kept and reused across refreshes, while their tasks are replaced on every
     * refresh.
     */
    private Timer mHeartbeatFusedTimer = null;
    private Timer mHeartbeatGPSTimer = null;
    private TimerTask mHeartbeatGps = null;
    private TimerTask mHeartbeatFused = null;

    /**
     * Set true by the first GPS or fused state event and never cleared in this class; while a flag
     * is false, its heartbeat shuts the manager down before starting it again.
     */
    private boolean gBrdRcvd = false;
    private boolean fBrdRcvd = false;
    /**
     * Both heartbeats take this lock, so a GPS restart and a fused restart never overlap; it is
     * public so code outside this class can take the same lock.
     */
    public final Object mStartLock = new Object();


    @Override
    public void onTerminate() {
        // Activity recognition is stopped before the framework teardown runs.
        stopDetection();
        super.onTerminate();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // ACRA is initialized first so that failures in the rest of startup are reported.
        ACRA.init(this);
        PACKAGE_NAME = this.getPackageName();
        // Session and LastActSession must be initialized before any of their getters run below.
        Session.init(getApplicationContext(), "wtf_pref");
        LastActSession.init(getApplicationContext(), "LastActivityPref");
        lstSyncEvent.clear();
        UploadService.NAMESPACE = PACKAGE_NAME;
        // verify if already created account
        if (!Session.getBoolean("IsAccAdded", false)) {
            SyncUtils.createSyncAccount(this, "BizzyAccount");
            Session.putBoolean("IsAccAdded", true);
            SyncUtils.startPeriodicSync(this);
        } else {
            SyncUtils.startPeriodicSync(this);
        }

        // Must come before setUpApp and LoadSettings, which pass or read the instance.
        instance = this;
        Session.putString("AuthToken", Session.getAuthToken());
        sessionId = Session.GetSessionId();
        Session.SetCrashed(true);
        // From here on, the onEvent methods receive posted events.
        EventBus.getDefault().register(this);

        setUpApp();

        // crash reports carry the session values (its secrets left out) and app settings
        HashMap<String, String> comMap = new HashMap<String, String>();
        comMap.putAll(Session.getAllValues());
        comMap.putAll(AppSetting.getAll(this));
        // The map is filled here, so reports carry the session and setting values as they were at
        // startup, not at crash time.
        ACRA.getErrorReporter().setReportSender(new CrashReportMailer(comMap));

        AppSetting.LoadSettings(instance);

        // When the session is not initialized and FirstRun is unset, polling starts with zero
        // delay; NotFirstRun runs in both branches.
        if (!Session.IsInitialized()) {
            if (!Session.getBoolean("FirstRun", false)) {
                timerHandler.postDelayed(firstRunner, 0);
            }
            NotFirstRun();
        } else {
            NotFirstRun();
        }
        // Started last, because activity updates write to Session, which is ready by now.
        startDetection();

    }

    private Handler timerHandler = new Handler();
    // polls every second until the session is initialized, then runs the first-run setup once
    Runnable firstRunner = new Runnable() {

        @SuppressLint("NewApi")
        @Override
        public void run() {
            // The repeat is posted first; once the session is initialized, removeCallbacks cancels
            // that repeat, so FirstRun runs exactly once.
            timerHandler.postDelayed(this, 1000);
            if (Session.IsInitialized()) {
                timerHandler.removeCallbacks(firstRunner);
                // Setting the flag makes later launches skip the polling.
                Session.putBoolean("FirstRun", true);
                FirstRun();

            }
        }
    };

    /**
     * Creates the managers and arms the heartbeats, but passes false, so the logger services are
     * not started here; the heartbeats start them later once the session is started.
     */
    private void FirstRun() {

        if (AppSetting.IsGpsTracking()) {
            CommonUtilities.mLoggerServiceManager = new GPSLoggerServiceManager(instance);
            RefreshGpsTimer();
        }
        if (AppSetting.IsFusedTracking()) {
            CommonUtilities.mFusedLoggerServiceManager = new FUSEDLoggerServiceManager(instance);
            RefreshFusedTimer();
        }

        InitializeLoggerServices(false);

    }

    /**
     * Logger services are restarted only when the session is initialized, logged in and started,
     * after SetServicesInitialState has run.
     */
    private void NotFirstRun() {
        if (AppSetting.IsGpsTracking()) {
            CommonUtilities.mLoggerServiceManager = new GPSLoggerServiceManager(instance);
            RefreshGpsTimer();
        }
        if (AppSetting.IsFusedTracking()) {
            CommonUtilities.mFusedLoggerServiceManager = new FUSEDLoggerServiceManager(instance);
            RefreshFusedTimer();
        }
        if (Session.IsInitialized() && Session.isLoggedIn()) {
            if (Session.isStarted()) {
                Session.SetServicesInitialState();
                InitializeLoggerServices(true);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext so classes in secondary dex files can be loaded before
        // onCreate.
        MultiDex.install(this);
    }

    // Getter for the BizzyApplication instance
    public static BizzyApplication getInstance() {
        return instance;
    }

    /**
     * Deletes everything in the application's data directory except "lib"
     */
    public void clearApplicationData() {
        // The parent of the cache directory is the app's data directory.
        File cache = getCacheDir();
        File appDir = new File(cache.getParent());
        if (appDir.exists()) {
            String[] children = appDir.list();
            for (String s : children) {
                if (!s.equals("lib")) {
                    deleteDir(new File(appDir, s));
                    Log.i("TAG", "**************** File /data/data/APP_PACKAGE/" + s + " DELETED *******************");
                }
            }
        }
    }

    public void clearApplicationDataInit() {
        File cache = getCacheDir();
        File appDir = new File(cache.getParent());
        if (appDir.exists()) {
            String[] children = appDir.list();
            for (String s : children) {
                // Also keeps shared_prefs, so the Session and LastActSession preferences survive
                // this wipe.
                if (!(s.equals("lib") || s.equals("shared_prefs"))) {
                    deleteDir(new File(appDir, s));
                    Log.i("TAG", "**************** File /data/data/APP_PACKAGE/" + s + " DELETED *******************");
                }
            }
        }
    }

    /**
     * Deletes depth-first; it returns false at the first child that fails and leaves the remaining
     * children in place, and a plain file or an empty directory is deleted directly.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public void clearAndUpdateDao() {
        // Does nothing before the first setupDatabase; otherwise it drops the cached entities and
        // opens a fresh session on the same database file.
        if (daoSession != null) {
            daoSession.clear();
            setupDatabase();
        }
    }

    public void clearLocalData() {
        // Clears only the in-memory id; the value stored through Session is left as it is.
        sessionId = null;
    }

    private void setupDatabase() {
        // Opens or creates the bizzy-cart-db file and keeps one writable session for getDaoSession
        // callers.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(
                this, "bizzy-cart-db", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
    }

    private void updateDatabase() {
    }

    // tells us what is the current cart type we are working on
    public void setCurrentCartType(long currentCartType) {
        Log.d("BizzyPulse Application", "CartType changed from " + this.currentCartType + " to " + currentCartType);
        this.currentCartType = currentCartType;
    }

    public long getCurrentCartType() {
        return this.currentCartType;
    }

    /**
     * Order matters: the directory path and database are ready before initialize sets up the
     * alarms.
     */
    public void setUpApp() {
        PACKAGE_DIR = CommonUtilities.GetDirectoryPath(this, null);
        setupDatabase();
        updateDatabase();
        initialize();
    }

    // Get current session ID
    public String getSessionId() {
        return sessionId;
    }

    // Set new session ID and store it in the session
    public void setSessionId(String newSessionId) {
        // Updates both the in-memory copy and the persisted copy.
        sessionId = newSessionId;
        Session.SetSessionId(newSessionId);
    }

    // Get current PUnit ID
    public String getPUnitId() {
        return PUnitId;
    }

    // Set new PUnit ID
    public void setPUnitId(String PUnitId) {
        this.PUnitId = PUnitId;
    }

    // Get current PUnit Name
    public String getPUnitName() {
        return PUnitName;
    }

    // Set new PUnit Name
    public void setPUnitName(String PUnitName) {
        this.PUnitName = PUnitName;
    }

    public void initialize() {
        // Alarms are set up only when the session is initialized and the user is logged in.
        if (Session.IsInitialized() && Session.isLoggedIn())
            CommonUtilities.InitAllAlarm(this, false);
    }

    // EventBus handlers
    public void onEvent(ApplicationEvents.ClearCart clearCart) {
        long cart = clearCart.getCartToClear();

        // Cart 0 clears every cart and empties the primary cart helper; cart 1 clears that cart
        // and also empties the helper; any other id, for example 3, clears only cart 3.
        if (cart == 0L) {
            CartRepository.clearCarts(getApplicationContext());
            PrimaryCartHelper.emptyCart();
        } else {
            CartRepository.clearCart(getApplicationContext(), cart);

            if (cart == 1L) {
                PrimaryCartHelper.emptyCart();
            }
        }
    }


    public void onEvent(ApplicationEvents.LoadSetting loadSetting) {
        AppSetting.LoadSettings(instance);
    }


    public void onEvent(ApplicationEvents.AddSyncEvent addSyncEvent) {
        SyncEvent syncEvent = addSyncEvent.getSyncEvent();
        // A name already in the list is ignored, so each sync event name is requested once per
        // process.
        if (!lstSyncEvent.contains(syncEvent.getSyncEventName())) {
            Log.d("BizzyPulse", "SyncEvent Added:" + syncEvent.getSyncEventName());
            lstSyncEvent.add(syncEvent.getSyncEventName());
            SyncUtils.AddSyncRequest(getInstance(), syncEvent);
        }
    }

    public void onEvent(final ApplicationEvents.FusedServiceStateEvent event) {
        fBrdRcvd = true;
        // If the service is not running, the flag is still set but the existing heartbeat keeps
        // its schedule.
        if (CommonUtilities.IsFusedServiceRunning(instance)) {
            RefreshFusedTimer();
        }
    }

    public void onEvent(final ApplicationEvents.GPSServiceStateEvent event) {
        gBrdRcvd = true;
        if (CommonUtilities.IsGPSServiceRunning(instance)) {
            RefreshGpsTimer();
        }
    }

    @Override
    public void onActivityUpdated(DetectedActivity detectedActivity) {
        if (detectedActivity != null) {
            Log.d("BizzyPulse", String.format("Activity %s with %d%% confidence", CommonUtilities.getNameFromType(detectedActivity), detectedActivity.getConfidence()));
            int confidence, type;
            confidence = detectedActivity.getConfidence();
            type = detectedActivity.getType();
            // The first update is stored whatever its confidence.
            if (!Session.IsExists("prevact_type"))
                Session.SetActivityType(type);
            else if (activityChanged(type) && confidence >= 50) {
                Session.SetActivityType(type);
            }
        }
    }

    private boolean activityChanged(int currentType) {
        boolean ret = false;
        int previousType = Session.GetActivityType();
        if (previousType != currentType) {
            ret = true;
        }
        return ret;
    }

    private void startDetection() {
        Log.d("BizzyPulse", "Activity Recognition started!");
        // Updates are delivered to onActivityUpdated on this instance.
        SmartLocation smartLocation = new SmartLocation.Builder(this).logging(true).build();
        smartLocation.activity().start(this);
    }

    private void stopDetection() {
        SmartLocation.with(this).activity().stop();
        Log.d("BizzyPulse", "Activity Recognition stopped!");
    }


    private void RefreshGpsTimer() {
        // 90,000 ms, or 90 seconds.
        long mCheckPeriod = 1000 * 90;

        // Cancelling the old task keeps one heartbeat task per timer.
        if (mHeartbeatGps != null) {
            mHeartbeatGps.cancel();
            mHeartbeatGps = null;
        }

        mHeartbeatGps = new HeartbeatGps();

        if (mHeartbeatGPSTimer == null) {
            // A daemon timer thread named heartbeatgps, created once and reused.
            mHeartbeatGPSTimer = new Timer("heartbeatgps", true);
        }

        // The first beat comes 90 s after each refresh, so every refresh restarts the countdown.
        mHeartbeatGPSTimer.scheduleAtFixedRate(mHeartbeatGps, mCheckPeriod, mCheckPeriod);
    }

    private void RefreshFusedTimer() {
        long mCheckPeriod = 1000 * 90;

        if (mHeartbeatFused != null) {
            mHeartbeatFused.cancel();
            mHeartbeatFused = null;
        }
        mHeartbeatFused = new HeartbeatFused();

        if (mHeartbeatFusedTimer == null) {
            mHeartbeatFusedTimer = new Timer("heartbeatfused", true);
        }
        mHeartbeatFusedTimer.scheduleAtFixedRate(mHeartbeatFused, mCheckPeriod, mCheckPeriod);
    }

    /**
     * Runs on the timer thread and restarts the GPS logger while the session is started and GPS
     * tracking is enabled.
     */
    class HeartbeatGps extends TimerTask {
        public void run() {
            synchronized (mStartLock) {
                if (Session.isStarted() && AppSetting.IsGpsTracking()) {
                    // The manager is shut down before startup only while no GPS state event has
                    // arrived.
                    if (!gBrdRcvd) {
                        CommonUtilities.mLoggerServiceManager.stopGPSLogging();
                        CommonUtilities.mLoggerServiceManager.shutdown(BizzyApplication.getInstance());
                    }
                    // The logging start is given to startup as a Runnable, rather than being
                    // called right after it.
                    CommonUtilities.mLoggerServiceManager.startup(BizzyApplication.getInstance(), new Runnable() {
                        @Override
                        public void run() {
                            CommonUtilities.mLoggerServiceManager.startGPSLogging();
                        }
                    });
                }
            }
        }
    }

    /**
     * Same as HeartbeatGps, but for the fused logger and its fBrdRcvd flag.
     */
    class HeartbeatFused extends TimerTask {
        public void run() {
            synchronized (mStartLock) {
                if (Session.isStarted() && AppSetting.IsFusedTracking()) {
                    if (!fBrdRcvd) {
                        CommonUtilities.mFusedLoggerServiceManager.stopFUSEDLogging();
                        CommonUtilities.mFusedLoggerServiceManager.shutdown(instance);
                    }
                    CommonUtilities.mFusedLoggerServiceManager.startup(instance, new Runnable() {
                        @Override
                        public void run() {
                            CommonUtilities.mFusedLoggerServiceManager.startFUSEDLogging();
                        }
                    });
                }
            }
        }
    }

    /**
     * Static so other code can call it; with start false it only reloads settings and makes sure
     * the needed managers exist.
     */
    public static void InitializeLoggerServices(boolean start) {
        // Reloaded so that the tracking flags checked below are current.
        AppSetting.LoadSettings(BizzyApplication.getInstance());
        if (AppSetting.IsGpsTracking()) {
            // An existing manager is kept, so repeated calls do not replace it.
            if (CommonUtilities.mLoggerServiceManager == null) {
                CommonUtilities.mLoggerServiceManager = new GPSLoggerServiceManager(BizzyApplication.getInstance());
            }
            if (start) {
                CommonUtilities.mLoggerServiceManager.startup(BizzyApplication.getInstance(), new Runnable() {
                    @Override
                    public void run() {
                        CommonUtilities.mLoggerServiceManager.startGPSLogging();
                    }
                });
            }
        }

        if (AppSetting.IsFusedTracking()) {
            if (CommonUtilities.mFusedLoggerServiceManager == null) {
                CommonUtilities.mFusedLoggerServiceManager = new FUSEDLoggerServiceManager(BizzyApplication.getInstance());
            }

            if (start) {
                CommonUtilities.mFusedLoggerServiceManager.startup(BizzyApplication.getInstance(), new Runnable() {
                    @Override
                    public void run() {
                        CommonUtilities.mFusedLoggerServiceManager.startFUSEDLogging();
                    }
                });
            }
        }
    }
}
