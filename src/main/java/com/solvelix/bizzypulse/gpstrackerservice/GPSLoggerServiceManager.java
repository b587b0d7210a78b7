/*
 * Starts GPSLoggerService and calls it directly through the LoggerBinder that onBound stores.
 * Commands share mLock with the base class.
 */
package com.solvelix.bizzypulse.gpstrackerservice;

import android.content.Context;
import android.os.IBinder;

import com.solvelix.bizzypulse.utils.LoggerServiceManager;

/**
 * Binds GPSLoggerService and passes logging commands to it.
 */
public class GPSLoggerServiceManager extends LoggerServiceManager {
    private GPSLoggerService.LoggerBinder mBinder;

    public GPSLoggerServiceManager(Context ctx) {
        super(ctx, GPSLoggerService.class);
    }

    @Override
    protected void onBound(IBinder binder) {
        mBinder = (GPSLoggerService.LoggerBinder) binder;
    }

    @Override
    protected boolean isConnected() {
        return mBinder != null;
    }

    public void startGPSLogging() {
        synchronized (mLock) {
            startService();
            // Before the bind completes, mBinder is null, so only the service is started and this
            // call does not start logging.
            if (mBinder != null) {
                mBinder.getService().startLogging();
            }
        }
    }

    public void stopGPSLogging() {
        synchronized (mLock) {
            if (mBinder != null) {
                mBinder.getService().stopLogging();
            }
            stopService();
        }
    }
}
