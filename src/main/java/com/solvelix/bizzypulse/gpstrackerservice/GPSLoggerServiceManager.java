package com.solvelix.bizzypulse.gpstrackerservice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds GPSLoggerService and passes logging commands to it. startup's callback runs once the
 * service is bound; the service is also started so that it outlives the binding.
 */
public class GPSLoggerServiceManager {
    private final Context mCtx;
    private final Object mLock = new Object();
    private GPSLoggerService.LoggerBinder mService;
    private Runnable mOnServiceConnected;
    private boolean mBound;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Runnable onConnected;
            synchronized (mLock) {
                mService = (GPSLoggerService.LoggerBinder) binder;
                onConnected = mOnServiceConnected;
                mOnServiceConnected = null;
            }
            if (onConnected != null) {
                onConnected.run();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (mLock) {
                mService = null;
                mBound = false;
            }
        }
    };

    public GPSLoggerServiceManager(Context ctx) {
        mCtx = ctx.getApplicationContext();
    }

    public void startup(Context ctx, Runnable onServiceConnected) {
        synchronized (mLock) {
            if (mBound && mService != null) {
                onServiceConnected.run();
                return;
            }
            mOnServiceConnected = onServiceConnected;
            if (!mBound) {
                mBound = ctx.getApplicationContext().bindService(new Intent(mCtx, GPSLoggerService.class),
                        mConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    public void shutdown(Context ctx) {
        synchronized (mLock) {
            if (mBound) {
                ctx.getApplicationContext().unbindService(mConnection);
                mBound = false;
                mService = null;
            }
        }
    }

    public void startGPSLogging() {
        synchronized (mLock) {
            mCtx.startService(new Intent(mCtx, GPSLoggerService.class));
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
            mCtx.stopService(new Intent(mCtx, GPSLoggerService.class));
        }
    }
}
