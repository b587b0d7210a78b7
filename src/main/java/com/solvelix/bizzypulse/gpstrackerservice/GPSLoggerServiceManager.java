package com.solvelix.bizzypulse.gpstrackerservice;

import android.content.Context;
import android.os.IBinder;

import com.solvelix.bizzypulse.utils.LoggerServiceManager;

/**
 * Binds GPSLoggerService and passes logging commands to it.
 */
public class GPSLoggerServiceManager extends LoggerServiceManager {
    private GPSLoggerService.LoggerBinder mService;

    public GPSLoggerServiceManager(Context ctx) {
        super(ctx, GPSLoggerService.class);
    }

    @Override
    protected void onBound(IBinder binder) {
        mService = (GPSLoggerService.LoggerBinder) binder;
    }

    @Override
    protected boolean isConnected() {
        return mService != null;
    }

    public void startGPSLogging() {
        synchronized (mLock) {
            startService();
            if (mService != null) {
                mService.getService().startLogging();
            }
        }
    }

    public void stopGPSLogging() {
        synchronized (mLock) {
            if (mService != null) {
                mService.getService().stopLogging();
            }
            stopService();
        }
    }
}
