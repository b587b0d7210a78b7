/*
 * Drives FUSEDLoggerService from outside: each command first makes sure the service is started,
 * then calls it through the binder interface that onBound stores in mService. Commands and binding
 * share mLock from the base class. Until the bind has completed, mService is null, so start
 * returns -1 and stop only stops the service.
 */
package com.solvelix.bizzypulse.fusedtrackerservice;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.solvelix.bizzypulse.utils.DebugLog;
import com.solvelix.bizzypulse.utils.LoggerServiceManager;

/**
 * Binds FUSEDLoggerService and passes logging commands to it through its remote interface.
 */
public class FUSEDLoggerServiceManager extends LoggerServiceManager {
    private IFUSEDLoggerServiceRemote mService;

    public FUSEDLoggerServiceManager(Context ctx) {
        super(ctx, FUSEDLoggerService.class);
    }

    @Override
    protected void onBound(IBinder binder) {
        mService = IFUSEDLoggerServiceRemote.Stub.asInterface(binder);
    }

    @Override
    protected boolean isConnected() {
        return mService != null;
    }

    public long startFUSEDLogging() {
        synchronized (mLock) {
            startService();
            try {
                // -1 also stands for a failed remote call; otherwise the service's own value is
                // returned.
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
            stopService();
        }
    }
}
