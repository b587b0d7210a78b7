package com.solvelix.bizzypulse.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.solvelix.bizzypulse.Dao.SyncEvent;
import com.solvelix.bizzypulse.MainActivity;
import com.solvelix.bizzypulse.PTevents.ApplicationEvents;
import com.solvelix.bizzypulse.utils.CommonUtilities;
import com.solvelix.bizzypulse.utils.Constants;
import com.solvelix.bizzypulse.utils.DbConstants;
import com.solvelix.bizzypulse.utils.DebugLog;
import com.solvelix.bizzypulse.utils.Session;

import de.greenrobot.event.EventBus;

/**
 * Ends a running day at the auto end time: the "Auto End Day" activity row, the loggers stopped,
 * the end time and device status row, an upload, then the home screen (flagged as opened by the
 * service, so it closes itself).
 */
public class AutoEndDayService extends IntentService {

    public AutoEndDayService() {
        super("AutoEndDayService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (Session.isLoggedIn() && Session.isStarted() && endDay(this)) {
            Session.SetServiceStart(true);
            startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /** Ends the running day; false when its activity row could not be saved (no location yet). */
    static boolean endDay(Context ctx) {
        if (!CommonUtilities.SaveActivity(ctx, DbConstants.DAC_TRG_AUTO_END, Constants.Day_END)) {
            DebugLog.i("Auto end day: no location yet");
            return false;
        }
        try {
            if (CommonUtilities.mLoggerServiceManager != null) {
                CommonUtilities.mLoggerServiceManager.stopGPSLogging();
                CommonUtilities.mLoggerServiceManager.shutdown(ctx);
            }
            if (CommonUtilities.mFusedLoggerServiceManager != null) {
                CommonUtilities.mFusedLoggerServiceManager.stopFUSEDLogging();
                CommonUtilities.mFusedLoggerServiceManager.shutdown(ctx);
            }
        } catch (Exception e) {
            DebugLog.e("Unable to stop the loggers: " + e.getMessage());
        }
        Session.SetIsStarted(false);
        Session.SetEndTime(CommonUtilities.getCurrentTimeDisplay());
        CommonUtilities.TriggerDeviceStatusChanged(ctx, DbConstants.DAC_TRG_AUTO_END);
        EventBus.getDefault().post(new ApplicationEvents.AddSyncEvent(new SyncEvent(Constants.SyncUp, "", false)));
        return true;
    }
}
