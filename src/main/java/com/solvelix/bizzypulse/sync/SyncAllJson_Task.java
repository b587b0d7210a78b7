/*
 * Downloads server rows into the local database table by table, in pages of 40, through the
 * FetchSyncDataPaging SOAP call. getInstance keeps the current task in a static field and
 * withholds a new one while an uncancelled task is running, so overlapping download requests do
 * not run side by side. The worker first checks that the user is still active. It then walks
 * DbConstants.FetchAllTables in order, using the matching DbConstants.FetchAllFields entry as the
 * column list for each table. Each page goes to SqlDao.UpdateAllJsonCreateEntry together with the
 * sync parameters and the server's SyncedAt value.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.acra.ACRA;
import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/* For sync need to create only one instance
* */

class SyncAllJson_Task extends AsyncTask<String, String, String> {

    /**
     * Shared by all callers; holds the most recently created task, whatever its status.
     */
    static AsyncTask<String, String, String> myAsyncTaskInstance = null;
    Context mContext = null;

    private SyncAllJson_Task(Context iContext){
        mContext = iContext;
    }

    /**
     * A null or FINISHED task is replaced by a new one, because an AsyncTask can execute only
     * once. A PENDING task is returned as is, since it has not started. A RUNNING task yields
     * null, unless it was cancelled, in which case a new task replaces it.
     */
    public static AsyncTask<String, String, String> getInstance(Context iContext) {
        if(myAsyncTaskInstance != null &&
                myAsyncTaskInstance.getStatus() == Status.RUNNING) {
            if(!myAsyncTaskInstance.isCancelled())
                return null;
            else
                myAsyncTaskInstance = new SyncAllJson_Task(iContext);
        }

        if(myAsyncTaskInstance != null &&
                myAsyncTaskInstance.getStatus() == Status.PENDING){
            return myAsyncTaskInstance;
        }
        else if(myAsyncTaskInstance != null &&
                myAsyncTaskInstance.getStatus() == Status.FINISHED){
            myAsyncTaskInstance = new SyncAllJson_Task(iContext);
        }

        if(myAsyncTaskInstance ==  null) {
            myAsyncTaskInstance = new SyncAllJson_Task(iContext);
        }

        return myAsyncTaskInstance;
    }

    protected void onPreExecute() {
        DebugLog.d("FetchAll().onPreExecute()");
        super.onPreExecute();
    }

    protected String doInBackground(String... args) {
        DebugLog.d("FetchAll().doInBackground()");

        String EmpId = Session.getWorkforceId();
        String UUID = CommonUtilities.getUniquePseudoID(mContext);
        String CompCode = Session.getCompCode();

        // A user reported as inactive triggers the blocking handler and skips every table;
        // onPostExecute still runs afterwards.
        if(!CommonUtilities.IsUserActive(mContext,EmpId,UUID,CompCode)){
            CommonUtilities.handleUserBlocking(mContext);
            return null;
        }
        String NAMESPACE = "http://service.example/api/";
        String URL = "https://api.service.example/STServices.asmx";
        String SOAP_ACTION = "http://service.example/api/FetchSyncDataPaging";

        String METHOD_NAME = "FetchSyncDataPaging";
        String mWhich = args[0];

        int DisplaySize=40;

        for (int i = 0; i < DbConstants.FetchAllTables.length; i++) {
            int DisplayStart=0;
            // This fires as the loop reaches TblTask, whether or not the filter selects it, so the
            // UI hears of it once the tables listed ahead of TblTask have been handled.
            if(DbConstants.FetchAllTables[i].equals("TblTask"))
            {
                // Tell the activity that we have done the first sync
                Session.putBoolean("FirstSyncDone", true);
                EventBus.getDefault().post(new ApplicationEvents.NewDownSyncCompleted());
            }
            DebugLog.d("Table: " + DbConstants.FetchAllTables[i]);
            // An empty filter matches every table; otherwise the name must match ignoring case, so
            // "tbltask" selects TblTask.
            if (mWhich.equals("") || mWhich.compareToIgnoreCase(DbConstants.FetchAllTables[i]) == 0) {
                boolean GetNext=true;
                Boolean IsTableEmpty = SqlDao.IsTableEmpty(mContext, DbConstants.FetchAllTables[i]);
                Boolean SyncSubTable=false;
                // An empty tblAutoSyncSetting is fetched even when it has no sync parameters.
                // Because the table is then empty, the timestamp sent is "0" and the missing
                // TimeStamp is never read.
                if (DbConstants.FetchAllTables[i].equals("tblAutoSyncSetting") && IsTableEmpty) {
                    SyncSubTable = true;
                }
                HashMap<String, String> SyncParam = SqlDao.GetParametersToSync(mContext, DbConstants.FetchAllTables[i]);

                // Missing parameters are reported silently to ACRA and the table is skipped; the
                // loop moves on to the next table.
                if (SyncParam.isEmpty() && !SyncSubTable) {
                    ACRA.getErrorReporter().handleSilentException(new Exception("SyncParam is empty for " + DbConstants.FetchAllTables[i]));
                } else {
                    // Tables whose Source is neither Server nor Both are not downloaded.
                    // SyncSubTable is tested first, so an empty SyncParam is never asked for
                    // Source.
                    if (SyncSubTable || SyncParam.get("Source").equals("Server") || SyncParam.get("Source").equals("Both")) {
                        do {
                            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                            request.addProperty("table", DbConstants.FetchAllTables[i]);
                            request.addProperty("compcode", CompCode);
                            request.addProperty("empid", EmpId);
                            // A table with no local rows sends "0" instead of a stored TimeStamp,
                            // so its download does not depend on earlier sync parameters.
                            if (IsTableEmpty) {
                                request.addProperty("timestamp", "0");
                            } else {
                                request.addProperty("timestamp", SyncParam.get("TimeStamp"));
                            }
                            request.addProperty("PageSize", DisplaySize);
                            // PageStart advances by 40 after each full saved page. For example, 95
                            // server rows are fetched as pages starting at 0, 40 and 80, holding
                            // 40, 40 and 15 rows, and the short third page stops the loop.
                            request.addProperty("PageStart", DisplayStart);

                            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

                            envelope.dotNet = true;
                            envelope.setOutputSoapObject(request);

                            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
                            String response;
                            try {
                                androidHttpTransport.call(SOAP_ACTION, envelope);

                                response = "";
                                if(envelope.getResponse() != null) {
                                    response = envelope.getResponse().toString();
                                }
                                // A null response, an empty string or the literal anyType{} ends
                                // this table's paging without saving anything.
                                if (response.length() > 0 && response.compareToIgnoreCase("anyType{}") != 0) {
                                    JSONObject jObj;
                                    // The response is a JSON object whose "Table1" array holds
                                    // SyncedAt in its first row and whose "Table" array holds the
                                    // data rows.
                                    JSONArray syncedAtRows = new JSONArray(new JSONObject(response).getString("Table1"));
                                    String SyncedAt = syncedAtRows.getJSONObject(0).getString("SyncedAt");
                                    JSONArray resArray = new JSONArray(new JSONObject(response).getString("Table"));
                                    ContentValues initialValues;

                                    List<ContentValues> ArrayRecords = new ArrayList<>();
                                    for (int j = 0; j < resArray.length(); j++) {
                                        jObj = resArray.getJSONObject(j);
                                        initialValues = new ContentValues();
                                        for (int v = 0; v < DbConstants.FetchAllFields[i].length; v++) {
                                            // A field whose value is the literal anyType{} is
                                            // stored as an empty string; a field missing from the
                                            // row throws and ends this table's paging.
                                            if (jObj.getString(DbConstants.FetchAllFields[i][v]).compareToIgnoreCase("anyType{}") == 0) {
                                                initialValues.put(DbConstants.FetchAllFields[i][v], "");
                                            } else {
                                                initialValues.put(DbConstants.FetchAllFields[i][v], jObj.getString(DbConstants.FetchAllFields[i][v]));
                                            }

                                        }
                                        ArrayRecords.add(initialValues);
                                    }
                                    // The two boolean arguments say whether this page was full and
                                    // whether the table was forced in through SyncSubTable.
                                    boolean saved = SqlDao.UpdateAllJsonCreateEntry(mContext, DbConstants.FetchAllTables[i], ArrayRecords, SyncParam, SyncedAt, ArrayRecords.size() == DisplaySize, SyncSubTable);
                                    // A full page means more records may follow; a page not saved
                                    // ends this table's download, so its TimeStamp stays put
                                    if (saved && ArrayRecords.size() == DisplaySize) {
                                        GetNext = true;
                                        DisplayStart += DisplaySize;
                                    } else {
                                        GetNext = false;
                                    }
                                    ArrayRecords.clear();
                                } else {
                                    GetNext = false;
                                }
                            } catch (Exception e1) {
                                // Any failure, whether network or parsing, stops only this table;
                                // the outer loop continues with the next one.
                                DebugLog.d(e1.getMessage() + "");
                                GetNext = false;
                            }
                        }
                        while (GetNext == true);
                    }
                }
            }
        }

        return null;
    }
    protected void onPostExecute(String message) {
        DebugLog.d("FetchAll().onPostExecute()");
        // Runs on the UI thread after every run, even one stopped by the inactive-user check. When
        // TblTask was reached, listeners therefore receive NewDownSyncCompleted a second time.
        Session.putBoolean("FirstSyncDone", true);
        EventBus.getDefault().post(new ApplicationEvents.NewDownSyncCompleted());
    }
}
