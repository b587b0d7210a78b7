package com.solvelix.bizzypulse.service;

import android.app.IntentService;
import android.content.Intent;

import com.solvelix.bizzypulse.utils.CommonUtilities;
import com.solvelix.bizzypulse.utils.Session;

/**
 * After a boot that finds the started day expired: the day is ended and the user logged out (the
 * app opens on its login screen next time).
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
        }
        CommonUtilities.ClearData(this);
    }
}
