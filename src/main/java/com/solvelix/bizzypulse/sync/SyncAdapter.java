/*
 * Runs the app's data sync when the platform sync framework calls onPerformSync on its worker
 * thread. A "SyncType" extra picks one of several paths: upload, download of removed records,
 * table download, media upload, a forced master-table download, or a full sync that chains four of
 * these. Without the extra, an automatic full sync runs unless "fullsync" is already listed. Each
 * step clears its own tag from the shared BizzyApplication.lstSyncEvent list after starting its
 * worker. Nothing runs until Session reports it is initialized.
 */
package com.solvelix.bizzypulse.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

import com.solvelix.bizzypulse.reporting.BizzyApplication;
import com.solvelix.bizzypulse.utils.Session;

public class SyncAdapter extends AbstractThreadedSyncAdapter {
    private static final String TAG = "SyncAdapter";
    private Context mContext;
    ContentResolver mContentResolver;

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        mContentResolver = context.getContentResolver();
        mContext = context;
    }


    private void doSyncingDownward(){
         Log.d(TAG,"doSyncingDownward()");
        // SyncAllJson starts its download AsyncTask in its constructor and execute returns at
        // once, so the "downsync" tag is removed while that download may still be running.
        new SyncAllJson(mContext);
        RemoveSyncEvent("downsync");
    }

    private void doSyncingDownward(String table){
        Log.d(TAG,"doSyncingDownward()");
        new SyncAllJson(mContext,table);
        RemoveSyncEvent("downsync");
    }

    private void doSyncingUpward(){
        Log.d(TAG,"doSyncingUpward()");

        new SyncAllTransactions(mContext);
        RemoveSyncEvent("upsync");
    }

    private void doFDownMaster(String table,Runnable onFinish){
        Log.d(TAG,"doFDownMaster()");
        SyncAllMasterJson sync= new SyncAllMasterJson(mContext,table,onFinish);
        sync.doWork();
        RemoveSyncEvent("force_update");
    }

    private void doSyncingDownwardNew() {
        Log.d(TAG,"doSyncingDownwardNew()");
        SyncRemovedJson syncRemovedJson = new SyncRemovedJson(mContext);
        syncRemovedJson.DoWork();
        RemoveSyncEvent("downsync");
    }

    private void doSyncingFull(){
        Log.d(TAG,"doSyncingFull()");
        // The order is upload, then removed-record download, then every-table download, then
        // media. Each step clears its own tag, so a full sync removes upsync, downsync and
        // mediasync as well as fullsync.
        doSyncingUpward();
        doSyncingDownwardNew();
        doSyncingDownward();
        doSyncingMediaUp();
        RemoveSyncEvent("fullsync");
    }

    private void doSyncingMediaUp(){
        new SyncMediaFiles(mContext,null);
        RemoveSyncEvent("mediasync");
    }

    private void RemoveSyncEvent(String SyncEvent){
        // The list's remove drops one matching entry; a tag that is absent is ignored without
        // logging.
        if(BizzyApplication.lstSyncEvent.remove(SyncEvent))
            Log.d(TAG,"SyncEvent Removed:" + SyncEvent);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult)
    {
        Log.d(TAG,"onPerformSync");
        if(Session.IsInitialized()) {
            if (extras.containsKey("SyncType")) {
                Log.d(TAG, extras.getString("SyncType"));
                switch (extras.getString("SyncType")) {
                    case "fullsync":
                        doSyncingFull();
                        break;
                    case "downsync":
                        doSyncingDownwardNew();
                        // SyncEventParam names the single table to fetch; an empty string makes
                        // the download task fetch every table.
                        doSyncingDownward(extras.getString("SyncEventParam"));
                        break;
                    case "upsync":
                        doSyncingUpward();
                        break;
                    case "mediasync":
                        doSyncingMediaUp();
                        break;
                    case "force_update":
                        doFDownMaster(extras.getString("SyncEventParam"), null);
                        break;
                    default:
                        doSyncingFull();
                        break;
                }
            } else {
                Log.d(TAG, "onPerformSync:Auto call");

                // Adding "fullsync" before running lets a second automatic call skip while this
                // one is in progress; doSyncingFull removes it at the end.
                if (!BizzyApplication.lstSyncEvent.contains("fullsync")) {
                    Log.d("BizzyPulse", "Auto SyncEvent Added:fullsync");
                    BizzyApplication.lstSyncEvent.add("fullsync");
                    doSyncingFull();
                }
            }
        }
    }
}
