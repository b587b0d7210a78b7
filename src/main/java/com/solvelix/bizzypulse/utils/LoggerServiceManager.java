/*
 * Keeps one binding to a logger service class and runs a caller's callback once the service can be
 * reached. startup binds with BIND_AUTO_CREATE unless a binding is already held, and parks the
 * callback in mOnServiceConnected. The connection's onServiceConnected gives the binder to the
 * subclass through onBound, then takes, clears and runs that callback. shutdown unbinds and hands
 * onBound a null binder. Subclasses supply onBound and isConnected and may call startService and
 * stopService. mBound and the pending callback are read and written only under mLock.
 */
package com.solvelix.bizzypulse.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds a location logger service and hands logging commands to it: startup's callback runs once
 * the service is bound. Starting logging also starts the service, so that it outlives the binding;
 * stopping logging stops it.
 */
public abstract class LoggerServiceManager {
    protected final Context mCtx;
    protected final Object mLock = new Object();
    private final Class<?> mServiceClass;
    private Runnable mOnServiceConnected;
    private boolean mBound;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Runnable onConnected;
            synchronized (mLock) {
                onBound(binder);
                onConnected = mOnServiceConnected;
                mOnServiceConnected = null;
            }
            // The callback is taken and cleared under mLock but run only after the lock is
            // released, so its own work does not hold mLock. Clearing it means a parked callback
            // runs at most once.
            if (onConnected != null) {
                onConnected.run();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (mLock) {
                // Clearing mBound here makes the next startup call bindService again rather than
                // wait on this connection.
                onBound(null);
                mBound = false;
            }
        }
    };

    protected LoggerServiceManager(Context ctx, Class<?> serviceClass) {
        mCtx = ctx.getApplicationContext();
        mServiceClass = serviceClass;
    }

    /** The service's binder, or null once it is gone. */
    protected abstract void onBound(IBinder binder);

    protected abstract boolean isConnected();

    public void startup(Context ctx, Runnable onServiceConnected) {
        synchronized (mLock) {
            // When already bound and connected, the callback runs at once on the caller's thread,
            // still inside mLock. Otherwise it replaces any callback still waiting, so only the
            // latest one runs on connect.
            if (mBound && isConnected()) {
                onServiceConnected.run();
                return;
            }
            mOnServiceConnected = onServiceConnected;
            if (!mBound) {
                // mBound takes bindService's own result, so a bind that fails leaves it false and
                // the next startup tries again.
                mBound = ctx.getApplicationContext().bindService(new Intent(mCtx, mServiceClass),
                        mConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    public void shutdown(Context ctx) {
        synchronized (mLock) {
            if (mBound) {
                ctx.getApplicationContext().unbindService(mConnection);
                mBound = false;
                onBound(null);
            }
        }
    }

    protected void startService() {
        mCtx.startService(new Intent(mCtx, mServiceClass));
    }

    protected void stopService() {
        mCtx.stopService(new Intent(mCtx, mServiceClass));
    }
}
