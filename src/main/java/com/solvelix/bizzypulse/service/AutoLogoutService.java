package com.solvelix.bizzypulse.service;

import android.app.IntentService;
import android.content.Intent;

import com.solvelix.bizzypulse.sync.SyncAllTransactions;
import com.solvelix.bizzypulse.utils.CommonUtilities;
import com.solvelix.bizzypulse.utils.Session;

/**
 * After a boot that finds the started day expired: the day is ended, its rows uploaded and the
 * user logged out (the app opens on its login screen next time).
 */
public class AutoLogoutService extends IntentService {

    public AutoLogoutService() {
        super("AutoLogoutService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (!Session.isLoggedIn()) {
            return;
        }
        if (Session.isStarted()) {
            AutoEndDayService.endDay(this);
            Session.SetIsStarted(false);
            // The day's last rows go up while the session they are sent with still exists.
            new SyncAllTransactions(this).waitForUpload();
        }
        CommonUtilities.ClearData(this);
    }
}
