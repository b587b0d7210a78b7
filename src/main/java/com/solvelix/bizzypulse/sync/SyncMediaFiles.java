/*
 * Compresses and queues media files referenced by pending rows for upload through UploadService,
 * then runs an optional completion callback. The constructor starts the work at once. DoWork
 * launches the UploadMedia task only when a workforce id exists and the internet is reachable;
 * otherwise it runs the callback immediately. In the background, each table in UploadMediaTables
 * is read through SqlDao.GetMediaToSync, and each row's file is compressed and then handed to
 * upload. The callback runs on completion unless the context is an Activity that is finishing.
 */
package com.solvelix.bizzypulse.sync;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.solvelix.bizzypulse.MainActivity;
import com.solvelix.bizzypulse.R;
import com.solvelix.bizzypulse.uploadService.UploadRequest;
import com.solvelix.bizzypulse.uploadService.UploadService;
import com.solvelix.bizzypulse.utils.CommonUtilities;
import com.solvelix.bizzypulse.utils.DbConstants;
import com.solvelix.bizzypulse.utils.Session;
import com.solvelix.bizzypulse.utils.SqlDao;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncMediaFiles {
    Context myctx = null;
    UploadMedia task;
    private Runnable mOnFinish;

    public SyncMediaFiles(Context ctx, Runnable OnFinish) {
        if (task == null || task.getStatus() == AsyncTask.Status.FINISHED || task.isCancelled()) {
            myctx = ctx;
            mOnFinish = OnFinish;
            DoWork();
        }
    }

    private void DoWork() {
        // The callback is still run when the preconditions fail, so callers are not left waiting
        // for a task that never started.
        if (Session.getWorkforceId() != null && CommonUtilities.isInternetAvailable(myctx)) {
            task = new UploadMedia();
            task.execute();
        } else if (mOnFinish != null) {
            mOnFinish.run();
        }
    }

    class UploadMedia extends AsyncTask<String, String, String> {

        public UploadMedia() {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... arg0) {
            String CompCode = Session.getCompCode();
            String EmpId = Session.getWorkforceId();
            String UUID = CommonUtilities.getUniquePseudoID(myctx);
            // An inactive user gets no uploads, and unlike the transaction sync no blocking
            // handler is called here.
            if (CommonUtilities.IsUserActive(myctx, EmpId, UUID, CompCode)) {

                for (int i = 0; i < DbConstants.UploadMediaTables.length; i++) {
                    ArrayList<HashMap<String, String>> Result = SqlDao.GetMediaToSync(myctx, i);

                    for (int u = 0; u < Result.size(); u++) {
                        // Compression works on the file path held in the row's "Value" column, and
                        // that same path is the file uploaded next.
                        CommonUtilities.compressImage(Result.get(u).get("Value"));
                        upload(myctx, Result.get(u), CompCode, EmpId, DbConstants.UploadMediaTables[i]);
                    }

                }

            }


            return "Success";
        }

        /**
         * Packs the table name and the row's _id, Stage and RetryCount into a JSON string given to
         * UploadRequest with the endpoint URL. It then attaches the file as part "upload" under
         * the row's Name. A JSONException is swallowed, so that row is skipped without any log
         * entry. Errors from startUpload are logged and the loop goes on.
         */
        public void upload(Context context, HashMap<String, String> MediaFile, String CompCode, String EmpId, String TableName) {
            try {
                JSONObject mJSONObject = new JSONObject();
                mJSONObject.put("TableName", TableName);
                mJSONObject.put("_id", MediaFile.get("_id"));
                mJSONObject.put("Stage", MediaFile.get("Stage"));
                mJSONObject.put("RetryCount", MediaFile.get("RetryCount"));
                UploadRequest request = new UploadRequest(context, mJSONObject.toString(), "https://api.fieldsync.example/STServices.asmx/SyncMediaFile");
                request.addFileToUpload(MediaFile.get("Value"), "upload", MediaFile.get("Name"), "application/octet-stream");

                request.addParameter("AuthToken", Session.getString("AuthToken", "{}"));

                request.setNotificationConfig(R.drawable.ic_notification_icon,
                        context.getString(R.string.app_name),
                        context.getString(R.string.uploading),
                        context.getString(R.string.upload_success),
                        context.getString(R.string.upload_error),
                        true);

                request.setCustomUserAgent("UploadService/1.0");
                request.setNotificationClickIntent(new Intent(context, MainActivity.class));
                // Limits this request to two retries.
                request.setMaxRetries(2);
                try {
                    UploadService.startUpload(request);
                } catch (Exception exc) {
                    Log.e("AndroidUploadService", exc.getLocalizedMessage(), exc);
                }

            } catch (JSONException ex) {

            }
        }

        @Override
        protected void onPostExecute(String result) {
            // This avoids running the callback against an Activity that is closing. Any other
            // context, such as a service, always gets the callback.
            if (mOnFinish != null) {
                if (myctx instanceof Activity) {
                    if (!((Activity) myctx).isFinishing()) {
                        mOnFinish.run();
                    }
                } else {
                    mOnFinish.run();
                }
            }
        }
    }
}
