/*
 * Requests a table download on the shared SyncAllJson_Task, limited to one table name or, with an
 * empty name, covering all tables. Each constructor runs DoWork at once, so creating the object is
 * itself the request.
 */
package com.solvelix.bizzypulse.sync;

import android.content.Context;
import android.os.AsyncTask;

import com.solvelix.bizzypulse.utils.CommonUtilities;
import com.solvelix.bizzypulse.utils.DebugLog;
import com.solvelix.bizzypulse.utils.Session;

/*
This class is responsible for handling Sync request.
 */
public class SyncAllJson {

    AsyncTask<String, String, String> myAsyncTaskInstance;
    Context myCtx = null;
    String Which = "";

    public SyncAllJson(Context ctx){
        DebugLog.d("SyncAllJson()");
        myCtx = ctx;
        Which = "";
        DoWork();
    }

    public SyncAllJson(Context ctx,String which){
        DebugLog.d("SyncAllJson()");
        myCtx = ctx;
        Which = which;
        DoWork();
    }

    /*
    To start doing work
     */
    private void DoWork(){
        DebugLog.d("SyncAllJson().DoWork()");

        // Without a workforce id or network the request is dropped silently. getInstance also
        // returns null while an uncancelled task is running, which drops the request too.
        if(Session.getWorkforceId() != null &&  CommonUtilities.isInternetAvailable(myCtx)) {
            myAsyncTaskInstance = SyncAllJson_Task.getInstance(myCtx);
            if (myAsyncTaskInstance != null) {
                myAsyncTaskInstance.execute(Which);
            }
        }
    }
}
