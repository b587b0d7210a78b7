package com.solvelix.bizzypulse.service;

import android.app.IntentService;
import android.content.Intent;

import com.solvelix.bizzypulse.Dao.SyncEvent;
import com.solvelix.bizzypulse.MainActivity;
import com.solvelix.bizzypulse.PTevents.ApplicationEvents;
import com.solvelix.bizzypulse.reporting.BizzyApplication;
import com.solvelix.bizzypulse.utils.CommonUtilities;
import com.solvelix.bizzypulse.utils.Constants;
import com.solvelix.bizzypulse.utils.DbConstants;
import com.solvelix.bizzypulse.utils.DebugLog;
import com.solvelix.bizzypulse.utils.Session;

import de.greenrobot.event.EventBus;

/**
 * Starts the day at the auto start time for a logged-in user whose day is not running: the
 * "Auto Start Day" activity row, the running timer, the device status row and the loggers, a full
 * sync, then the home screen (flagged as opened by the service).
 */
public class AutoStartDayService extends IntentService {

    public AutoStartDayService() {
        super("AutoStartDayService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (!Session.isLoggedIn() || !Session.IsInitialized() || Session.isStarted()) {
            return;
        }
        if (!CommonUtilities.SaveActivity(this, DbConstants.DAC_TRG_AUTO_START, Constants.Day_START)) {
            DebugLog.i("Auto start day: no location yet");
            return;
        }
        Session.SetIsStarted(true);
        Session.SetEndTime("");
        Session.SaveTimerState(CommonUtilities.getCurrentTimeDisplay(), String.valueOf(System.currentTimeMillis()));
        CommonUtilities.TriggerDeviceStatusChanged(this, DbConstants.DAC_TRG_AUTO_START);
        BizzyApplication.InitializeLoggerServices(true);
        EventBus.getDefault().post(new ApplicationEvents.AddSyncEvent(new SyncEvent(Constants.SyncFull, "", true)));
        Session.SetServiceStart(true);
        startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
