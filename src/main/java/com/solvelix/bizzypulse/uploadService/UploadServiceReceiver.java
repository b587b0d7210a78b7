/*
 * Listens for upload-service broadcasts and turns each one into a sync-state change for a locally
 * stored record. onReceive reads the numeric status extra and hands off to onProgress, onCompleted
 * or onError. The last two parse the upload ID as a JSON object naming the table, record id, stage
 * and retry count, then call SqlDao either to record the server's reply or to run failed-sync
 * handling. The Context from the latest broadcast is kept in a field because those handlers need
 * it, so they depend on onReceive having run first. register and unregister are meant to be paired
 * on the same Context.
 */
package com.solvelix.bizzypulse.uploadService;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.solvelix.bizzypulse.Dao.SyncEvent;
import com.solvelix.bizzypulse.PTevents.ApplicationEvents;
import com.solvelix.bizzypulse.utils.DebugLog;
import com.solvelix.bizzypulse.utils.SqlDao;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class UploadServiceReceiver extends BroadcastReceiver {

    /**
     * Set from each received broadcast; onCompleted and onError pass it to SqlDao, so calling them
     * directly before any broadcast has arrived leaves it null.
     */
    Context ctx;
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            ctx =  context;
            // Receiver for the broadcast messages sent by the service
            if (UploadService.getActionBroadcast().equals(intent.getAction())) {

                // Obtain the status code
                int status = intent.getIntExtra("status", 0);

                // Obtain the upload ID
                String uploadId;

                // Depending on the status code...
                switch (status) {

                    // Status 1 is progress, 2 is completion and 3 is error; a missing status extra
                    // reads as 0, matches no case, and the broadcast is dropped.
                    case 1:
                        uploadId = intent.getStringExtra("id");
                        int progress = intent.getIntExtra("progress", 0);
                        onProgress(uploadId, progress);
                        break;

                    case 2:
                        uploadId = intent.getStringExtra("id");
                        int responseCode = intent.getIntExtra(
                                "serverResponseCode", 0);
                        String responseMsg = intent.getStringExtra(
                                "serverResponseMessage");
                        onCompleted(uploadId, responseCode, responseMsg);
                        break;

                    case 3:
                        uploadId = intent.getStringExtra("id");
                        // The exception arrives as a Serializable extra and is cast back so
                        // onError can log it and its localized message.
                        Exception exception = (Exception) intent.getSerializableExtra(
                                "errorException");
                        onError(uploadId, exception);
                        break;
                }
            }
        }
    }

    /**
     * Registers for the upload service's broadcast action only; unregister must later be called on
     * the same Context, and Android's unregisterReceiver throws IllegalArgumentException if this
     * receiver was never registered there.
     */
    public void register(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UploadService.getActionBroadcast());
        context.registerReceiver(this, intentFilter);
    }

    public void unregister(Context context) {
        context.unregisterReceiver(this);
    }

    /**
     * Save this action as an event in the Android logger.
     * Relevant data about the completed upload operation will be shown.
     *
     * @param uploadId                 ID of the upload
     * @param serverResponseCode       Status code received from the server
     * @param serverResponseMessage    Response message received from the server
     */
    public void onCompleted(final String uploadId, final int serverResponseCode, final String serverResponseMessage) {
        final String msg = "Upload with ID " + uploadId + " is completed: "
                + serverResponseCode + ", " + serverResponseMessage;
        Log.i("BizzyPulse", msg);
        // Response codes other than 200 and 500 go to failed-sync handling; 200 and 500 both take
        // the branch below that stores the server's reply on the record.
        if ((serverResponseCode != 200) && (serverResponseCode != 500)) {
            try {
                // The upload ID is a JSON object string whose Stage and RetryCount are stored as
                // text and must parse as integers, e.g.
                // {"TableName":"T","_id":"5","Stage":"2","RetryCount":"1"} gives record 5 at stage
                // 2 with retry count 1.
                JSONObject  jsonObject = new JSONObject(uploadId);
                String tableName = jsonObject.getString("TableName");
                String recordId = jsonObject.getString("_id");
                int Stage = Integer.parseInt(jsonObject.getString("Stage"));
                int RetryCount = Integer.parseInt(jsonObject.getString("RetryCount"));
                SqlDao.HandleFailedSync(ctx,tableName,recordId,Stage,RetryCount,"Stage");
            }
            catch (JSONException ex){
                DebugLog.e("Not a valid Json "+ex.getMessage());
            }
        } else{
            try {

                String serverResponse = serverResponseMessage;
                // An XML-wrapped reply is converted with org.json's XML.toJSONObject and the
                // content value under its string element becomes the remote name; a plain reply is
                // used as is. The rethrown JSONException ends up in the outer catch and is only
                // logged.
                if(serverResponse.startsWith("<?xml"))
                {
                    JSONObject jsonObj = null;
                    try {
                        jsonObj = XML.toJSONObject(serverResponse);
                    } catch (JSONException e) {
                        Log.e("JSON exception", e.getMessage());
                        e.printStackTrace();
                        throw e;
                    }
                    Log.d("XML", serverResponse);
                    Log.d("JSON", jsonObj.toString());
                    serverResponse = jsonObj.getJSONObject("string").getString("content");
                }
                // isSynced and RemoteName are written as strings to the row located by TableName
                // and _id from the upload ID.
                ContentValues initialValues = new ContentValues();
                initialValues.put("isSynced","0");
                initialValues.put("RemoteName",serverResponse);
                JSONObject  jsonObject = new JSONObject(uploadId);
                SqlDao.UpdateSyncStatus(ctx,initialValues,jsonObject.getString("TableName"),jsonObject.getString("_id"));
                // The upsync event is posted on the default EventBus only after the row update;
                // any JSON failure above skips both.
                SyncEvent syncEvent = new SyncEvent("upsync", "", false );
                EventBus.getDefault().post(new ApplicationEvents.AddSyncEvent(syncEvent));

            }
            catch (JSONException ex){
                DebugLog.e("Not a valid Json "+ex.getMessage());
            }


        }

    }

    /**
     * Save this action as an error in the Android logger
     *
     * @param uploadId  ID of the upload
     * @param exception Exception occurred
     */
    public void onError(final String uploadId, final Exception exception) {
        final String msg = "Error in upload with ID: " + uploadId + ". "
                + exception.getLocalizedMessage();
        Log.e("BizzyPulse", msg, exception);
        // Every transport error runs the same failed-sync handling as a non-200/500 response,
        // using the stage and retry count carried in the upload ID.
        try {
            JSONObject  jsonObject = new JSONObject(uploadId);
            String tableName = jsonObject.getString("TableName");
            String recordId = jsonObject.getString("_id");
            int Stage = Integer.parseInt(jsonObject.getString("Stage"));
            int RetryCount = Integer.parseInt(jsonObject.getString("RetryCount"));
            SqlDao.HandleFailedSync(ctx,tableName,recordId,Stage,RetryCount,"Stage");
        }
        catch (JSONException ex){
            DebugLog.e("Not a valid Json"+ex.getMessage());
        }
    }

    /**
     * Save this action as an event in the Android logger
     *
     * @param uploadId       ID of the upload
     * @param progress       Progress, from 0 to 100
     */
    public void onProgress(final String uploadId, final int progress) {
        // Progress is only logged; no stored state changes.
        String str = "The progress of the upload with ID " + uploadId + " is: "
                + progress;
        DebugLog.i(str);
    }
}
