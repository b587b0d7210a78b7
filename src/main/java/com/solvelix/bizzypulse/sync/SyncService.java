package com.solvelix.bizzypulse.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The bound service through which the framework's sync manager reaches SyncAdapter: it binds here
 * (action android.content.SyncAdapter, res/xml/syncadapter.xml) to run each requested sync.
 */
public class SyncService extends Service {
    private SyncAdapter syncAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        syncAdapter = new SyncAdapter(getApplicationContext(), true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }
}
