package com.solvelix.bizzypulse.fusedtrackerservice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.solvelix.bizzypulse.utils.DebugLog;

/**
 * Binds FUSEDLoggerService and passes logging commands to it. startup's callback runs once the
 * service is bound; the service is also started so that it outlives the binding.
 */
public class FUSEDLoggerServiceManager {
    private final Context mCtx;
    private final Object mLock = new Object();
    private IFUSEDLoggerServiceRemote mService;
    private Runnable mOnServiceConnected;
    private boolean mBound;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Runnable onConnected;
            synchronized (mLock) {
                mService = IFUSEDLoggerServiceRemote.Stub.asInterface(binder);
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

    public FUSEDLoggerServiceManager(Context ctx) {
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
                mBound = ctx.getApplicationContext().bindService(new Intent(mCtx, FUSEDLoggerService.class),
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

    public long startFUSEDLogging() {
        synchronized (mLock) {
            mCtx.startService(new Intent(mCtx, FUSEDLoggerService.class));
            try {
                return mService == null ? -1 : mService.startFUSEDLogging();
            } catch (RemoteException e) {
                DebugLog.e("Could not start the fused logger: " + e.getMessage());
                return -1;
            }
        }
    }

    public void stopFUSEDLogging() {
        synchronized (mLock) {
            try {
                if (mService != null) {
                    mService.stopFUSEDLogging();
                }
            } catch (RemoteException e) {
                DebugLog.e("Could not stop the fused logger: " + e.getMessage());
            }
            mCtx.stopService(new Intent(mCtx, FUSEDLoggerService.class));
        }
    }
}
