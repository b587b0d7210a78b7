/*
 * Uploads pending local transaction records to a SOAP service, one call per record, working
 * through the tables named in DbConstants by index. getInstance keeps a single shared task in a
 * static field and hands out a fresh one only when no run is in progress. doInBackground first
 * checks that the user is active. It then builds each request from the record's configured fields
 * plus CompCode, EmpId and AuthToken, and reads the integer reply. A record is either marked
 * synced or passed to handleException, which records the failed attempt through SqlDao.
 * onPostExecute always posts UpSyncCompleted on the EventBus.
 */
package com.solvelix.bizzypulse.sync;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.solvelix.bizzypulse.PTevents.ApplicationEvents;
import com.solvelix.bizzypulse.utils.CommonUtilities;
import com.solvelix.bizzypulse.utils.DbConstants;
import com.solvelix.bizzypulse.utils.DebugLog;
import com.solvelix.bizzypulse.utils.Session;
import com.solvelix.bizzypulse.utils.SqlDao;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.acra.ACRA;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

class SyncAllTransactions_Task extends AsyncTask<String, String, String> {
    Context mContext = null;
    /**
     * Shared by every getInstance call; it holds the task most recently handed out, whatever state
     * it is in.
     */
    static AsyncTask<String, String, String> myAsyncTaskInstance = null;

    private SyncAllTransactions_Task(Context iContext) {
        mContext = iContext;
    }

    public static AsyncTask<String, String, String> getInstance(Context iContext) {
        // A running, uncancelled task means an upload is under way, so null tells the caller not
        // to start another. A cancelled one is replaced, and the replacement is PENDING, so the
        // check below returns it.
        if (myAsyncTaskInstance != null  && myAsyncTaskInstance.getStatus() == AsyncTask.Status.RUNNING) {
            if(!myAsyncTaskInstance.isCancelled())
                return null;
            else
                myAsyncTaskInstance = new SyncAllTransactions_Task(iContext);
        }

        // An AsyncTask can be executed only once, so a task that was created but not yet started
        // is handed out again rather than duplicated.
        if(myAsyncTaskInstance != null  &&  myAsyncTaskInstance.getStatus() == AsyncTask.Status.PENDING) {
            return myAsyncTaskInstance;
        }
        // Executing a FINISHED task throws IllegalStateException, so a new instance is made for
        // the next run.
        if(myAsyncTaskInstance != null  &&  myAsyncTaskInstance.getStatus() == AsyncTask.Status.FINISHED) {
            myAsyncTaskInstance = new SyncAllTransactions_Task(iContext);
        }

        if(myAsyncTaskInstance == null) {
            myAsyncTaskInstance = new SyncAllTransactions_Task(iContext);
        }

        return myAsyncTaskInstance;
    }


    @Override
    protected void onPreExecute() {
        DebugLog.d("SyncAllTransactions_Task().onPreExecute()");
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... arg0) {
        DebugLog.d("SyncAllTransactions_Task().doInBackground()");
        String EmpId = Session.getWorkforceId();

        String CompCode = Session.getCompCode();

        String UUID = CommonUtilities.getUniquePseudoID(mContext);

        // When the check fails, nothing is uploaded, but "Success" is still returned and
        // onPostExecute still posts the completion event.
        if (CommonUtilities.IsUserActive(mContext, EmpId, UUID, CompCode)) {
            String ServerUrl = "https://api.fieldsync.example/STServices.asmx";

            //Transaction Upload
            for (int i = 0; i < DbConstants.UploadTransactionSoapMethods.length; i++) {
                DebugLog.d("Table: " + DbConstants.UploadTransactionTables[i]);
                // This request is replaced for every record below. Only the envelope is reused
                // across the records of table i, and its output object is reset on each pass.
                SoapObject request = new SoapObject("http://fieldsync.example/api/", DbConstants.UploadTransactionSoapMethods[i]);
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;

                // Index i ties together UploadTransactionSoapMethods, UploadTransactionTables and
                // UploadTransactionFields. The loop bound is the methods array, so the other two
                // must be at least as long and kept in the same order.
                ArrayList<HashMap<String, String>> Result = SqlDao.GetRecordsToSync(mContext, i);

                for (int u = 0; u < Result.size(); u++) {

                    request = new SoapObject("http://fieldsync.example/api/", DbConstants.UploadTransactionSoapMethods[i]);
                    for (int v = 0; v < DbConstants.UploadTransactionFields[i].length; v++) {
                        PropertyInfo pi = new PropertyInfo();
                        pi.setName(DbConstants.UploadTransactionFields[i][v]);
                        // The value is looked up in the record by field name; a column missing
                        // from the record gives a null value.
                        pi.setValue(Result.get(u).get(DbConstants.UploadTransactionFields[i][v]));
                        pi.setType(String.class);
                        request.addProperty(pi);
                    }

                    request.addProperty("CompCode", CompCode);
                    // A field list that already contains EmpId keeps the record's own value
                    // instead of the session's.
                    if (!request.hasProperty("EmpId"))
                        request.addProperty("EmpId", EmpId);

                    // Falls back to "{}" when no token is stored in the session.
                    request.addProperty("AuthToken", Session.getString("AuthToken", "{}"));
                    envelope.setOutputSoapObject(request);
                    envelope.setAddAdornments(false);
                    envelope.implicitTypes = true;
                    HttpTransportSE androidHttpTransport = new HttpTransportSE(ServerUrl);
                    try {
                        androidHttpTransport.call("http://fieldsync.example/api/" + DbConstants.UploadTransactionSoapMethods[i], envelope);

                        // A reply that is not integer text, or a null response, throws here and
                        // lands in the generic catch below as a failed attempt.
                        Integer ServerResponse = Integer.valueOf(envelope.getResponse().toString());
                        // For example, a reply of 42 or -1 sets isSynced to 1 for the record's
                        // _id. A reply of -2 reports a blocked user, and a reply such as 0 or -3
                        // goes to handleException.
                        if (ServerResponse > 0 || ServerResponse == -1) {
                            ContentValues initialValues = new ContentValues();
                            initialValues.put("isSynced", "1");
                            String id = Result.get(u).get("_id");
                            SqlDao.UpdateSyncStatus(mContext, initialValues, DbConstants.UploadTransactionTables[i], id);
                        } else if (ServerResponse == -2) {
                            // the request carries the auth token, so only its method name is reported
                            DebugLog.d("Server Response is -2: User is Blocked..." + ServerResponse + "" + request.getName());
                            // The record's sync status and retry data are left unchanged, so it is
                            // selected again on the next run.
                            ACRA.getErrorReporter().handleSilentException(new Exception("Server Response is -2: User is Blocked..." + ServerResponse + "" + request.getName()));
                        } else {
                            handleException(Result.get(u), i);
                        }
                    } catch (IOException e) {
                        // Network, XML and parse errors all count as one failed attempt for this
                        // record, and the loop moves on to the next record.
                        DebugLog.d("" + e.getMessage());
                        handleException(Result.get(u), i);
                    } catch (XmlPullParserException e) {
                        DebugLog.d("" + e.getMessage());
                        handleException(Result.get(u), i);
                    } catch (Exception e) {
                        DebugLog.d("" + e.getMessage());
                        handleException(Result.get(u), i);
                    }
                }
            }
        } else {
            DebugLog.d("Handle User Blocking..");
            CommonUtilities.handleUserBlocking(mContext);
        }

        return "Success";
    }

    /**
     * Picks the stage column by table name, compared case-insensitively. The four listed tables
     * use "_Stage" and every other table uses "Stage". Both the stage column and RetryCount must
     * hold integer text. Both are passed to SqlDao.HandleFailedSync together with the chosen
     * column name.
     */
    protected void handleException(HashMap<String, String> Result, int i) {
        String colStage = "Stage";
        if (DbConstants.UploadTransactionTables[i].compareToIgnoreCase("SchFollowUpLog") == 0 ||
                DbConstants.UploadTransactionTables[i].compareToIgnoreCase("FollowUpLog") == 0 ||
                DbConstants.UploadTransactionTables[i].compareToIgnoreCase("TblTask") == 0 ||
                DbConstants.UploadTransactionTables[i].compareToIgnoreCase("TblTask_ActivityTransaction_Log") == 0)
            colStage = "_Stage";
        String id = Result.get("_id");

        int stage = Integer.valueOf(Result.get(colStage));
        int RetryCount = Integer.valueOf(Result.get("RetryCount"));
        SqlDao.HandleFailedSync(mContext, DbConstants.UploadTransactionTables[i], id, stage, RetryCount, colStage);
    }

    @Override
    protected void onPostExecute(String result) {
        DebugLog.d("SyncAllTransactions_Task().onPostExecute()");
        // Posted after every run, including one where the user check failed, so listeners cannot
        // tell success from failure by this event alone.
        EventBus.getDefault().post(new ApplicationEvents.UpSyncCompleted());
    }
}
