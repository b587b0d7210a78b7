/*
 * Reconciles local master-data tables with the record ids the server still holds. Local rows
 * missing on the server are deleted, and a new-record fetch is started when the server has ids
 * missing locally. DoWork starts FetchRemoved only with a workforce id and network. For each
 * FetchAllNewTables entry whose sync source is Server or Both, it calls FetchMasterDataIds and
 * parses the reply into remoteData. It then loads localData and runs SyncRecords. The fields
 * localData, remoteData, pKey and SyncParam are per-table working state, overwritten each
 * iteration. SyncRecords reads them, so they must be set for the same table first.
 */
package com.solvelix.bizzypulse.sync;

import android.content.Context;
import android.os.AsyncTask;

import com.solvelix.bizzypulse.utils.CommonUtilities;
import com.solvelix.bizzypulse.utils.DbConstants;
import com.solvelix.bizzypulse.utils.DebugLog;
import com.solvelix.bizzypulse.utils.Session;
import com.solvelix.bizzypulse.utils.SqlDao;

import java.util.ArrayList;
import java.util.HashMap;

import org.acra.ACRA;
import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SyncRemovedJson {
    Context myCtx = null;

    ArrayList<HashMap<String, String>> localData;
    ArrayList<HashMap<String, String>> remoteData;
    String pKey;
    HashMap<String, String> SyncParam;


    SyncRemovedJson(Context myCtx) {
        DebugLog.d("SyncRemovedJson()");
        this.myCtx = myCtx;

    }

    public void DoWork() {
        DebugLog.d("SyncRemovedJson().DoWork()");
        if (Session.getWorkforceId() != null && CommonUtilities.isInternetAvailable(myCtx)) {
            FetchRemoved task = new FetchRemoved();
            task.execute();
        }
    }

    /**
     * A linear scan that returns the first local row whose primary-key text equals the remote
     * row's, or null. Local rows with no key value are skipped. For example, with pKey "Id",
     * remote Id "7" matches a local Id of "7", but not "07".
     */
    private static HashMap<String, String> findRemoteItemInLocalData(HashMap<String, String> remoteItem, ArrayList<HashMap<String, String>> localData, String pKey) {
        HashMap<String, String> result = null;
        for (HashMap<String, String> localItem : localData) {
            try {
                String localItemRemoteId = localItem.get(pKey);
                if (localItemRemoteId == null) {
                    continue;
                }
                if (localItemRemoteId.equals(remoteItem.get(pKey))) {
                    result = localItem;
                    break;
                }
            } catch (Exception e) {
                DebugLog.e(e.getMessage());
            }
        }
        return result;
    }

    /**
     * Mirror of the search above, scanning remote rows for the local row's key. Calling it once
     * per local row makes a reconcile cost local count times remote count comparisons.
     */
    private HashMap<String, String> findLocalItemInRemoteData(HashMap<String, String> localItem, ArrayList<HashMap<String, String>> remoteData, String pKey) {
        HashMap<String, String> result = null;
        for (HashMap<String, String> remoteItem : remoteData) {
            try {
                String remoteItemRemoteId = remoteItem.get(pKey);
                if (remoteItemRemoteId == null) {
                    continue;
                }
                if (remoteItemRemoteId.equals(localItem.get(pKey))) {
                    result = remoteItem;
                    break;
                }
            } catch (Exception e) {
                DebugLog.e(e.getMessage());
            }
        }
        return result;
    }

    /**
     * Only a flag is kept. Remote ids 1, 2, 3 against local ids 1, 2 start one SyncAllNewJson for
     * the whole table, not one fetch per missing id.
     */
    private void InsertNew(String table) {
        boolean haveInsert = false;
        for (HashMap<String, String> remoteItem : remoteData) {
            HashMap<String, String> localItem = findRemoteItemInLocalData(remoteItem, localData, pKey);
            if (localItem == null) {
                haveInsert = true;
            }
        }

        // Remote records missing locally trigger a fetch of new records for this table
        if (haveInsert) {
            SyncAllNewJson sync = new SyncAllNewJson(myCtx, table);
            sync.DoWork();
        }
    }

    /**
     * A local row missing on the server is deleted only when the table is tblAutoSyncSetting or
     * the row has isSynced "1". Rows not yet uploaded are kept. A row without an isSynced value
     * throws and is logged and kept, except in tblAutoSyncSetting, where the table check
     * short-circuits.
     */
    private void CheckAndDelete(String table) {
        for (HashMap<String, String> localItem : localData) {

            try {
                HashMap<String, String> remoteItem = findLocalItemInRemoteData(localItem, remoteData, pKey);
                if (remoteItem == null) {
                    if (table.equals("tblAutoSyncSetting") || localItem.get("isSynced").equals("1")) {
                        // Deletes by the key value, so every local row sharing that key is
                        // removed.
                        SqlDao.DeleteLocalRecord(myCtx, table, pKey + "=?", new String[]{localItem.get(pKey)});
                    } else if (!localItem.get("isSynced").equals("0")) {

                    }
                }
            } catch (Exception e) {
                DebugLog.e(e.getMessage());
            }

        }
    }


    /**
     * Deleting first does not change what InsertNew finds. The deleted rows are exactly those with
     * no remote match, and those never match a remote row.
     */
    public void SyncRecords(String table) {
        CheckAndDelete(table);
        InsertNew(table);
    }

    class FetchRemoved extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... arg0) {
            DebugLog.d("FetchRemoved().doInBackground()");
            String EmpId = Session.getWorkforceId();
            String UUID = CommonUtilities.getUniquePseudoID(myCtx);
            String CompCode = Session.getCompCode();
            if (CommonUtilities.IsUserActive(myCtx, EmpId, UUID, CompCode)) {

                String ServerUrl = "https://api.fieldsync.example/STServices.asmx";

                String SoapMethod = "FetchMasterDataIds";
                for (int i = 0; i < DbConstants.FetchAllNewTables.length; i++) {
                    DebugLog.d("Table: " + DbConstants.FetchAllNewTables[i]);
                    // The table name drives the SqlDao lookup, while the SOAP call below sends the
                    // matching FetchAllNewMethods entry. Both arrays must stay aligned by index.
                    SyncParam = SqlDao.GetParametersToSync(myCtx, DbConstants.FetchAllNewTables[i]);
                    if (!SyncParam.isEmpty()) {
                        pKey = SyncParam.get("PrimaryKey").toString();

                        // Tables whose source is anything else, for example local only, are
                        // neither pruned nor refreshed.
                        if (SyncParam.get("Source").equals("Server") || SyncParam.get("Source").equals("Both")) {
                            SoapObject request = new SoapObject("http://fieldsync.example/api/", SoapMethod);
                            request.addProperty("table", DbConstants.FetchAllNewMethods[i]);

                            request.addProperty("AuthToken", Session.getString("AuthToken", "{}"));
                            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                            envelope.dotNet = true;
                            envelope.setOutputSoapObject(request);
                            HttpTransportSE androidHttpTransport = new HttpTransportSE(ServerUrl);
                            try {

                                androidHttpTransport.call("http://fieldsync.example/api/" + SoapMethod, envelope);
                                String response = "";

                                if (envelope.getResponse() != null)
                                    response = envelope.getResponse().toString();
                                // An empty reply or "anyType{}" skips the table entirely, so an
                                // empty server answer never deletes local rows.
                                if (response.length() > 0 && response.compareToIgnoreCase("anyType{}") != 0) {
                                    JSONObject mJsonObject = null;
                                    JSONArray resArray = null;

                                    mJsonObject = new JSONObject(response);
                                    // The reply must be a JSON object whose "Table" value is the
                                    // text of a JSON array of records.
                                    resArray = new JSONArray(mJsonObject.getString("Table"));
                                    ArrayList<HashMap<String, String>> remoteRecords = new ArrayList<HashMap<String, String>>();

                                    for (int j = 0; j < resArray.length(); j++) {
                                        JSONObject mjObj = resArray.getJSONObject(j);
                                        HashMap<String, String> initialValues = CommonUtilities.Json2HashMap(mjObj);
                                        remoteRecords.add(initialValues);
                                    }
                                    remoteData = remoteRecords;
                                    final String table = DbConstants.FetchAllNewTables[i];

                                    localData = SqlDao.GetRecordsToCompare(myCtx, table, DbConstants.FetchAllNewFields[i]);
                                    SyncRecords(table);

                                    // remoteData refers to this same list, so clearing it also
                                    // empties remoteData until the next table sets it.
                                    remoteRecords.clear();
                                }
                            } catch (Exception e) {
                                // A failure on one table is logged and the loop continues with the
                                // next table.
                                DebugLog.e("" + e.getMessage());
                            }
                        }
                    } else {
                        DebugLog.d("SyncParam is empty for " + DbConstants.FetchAllNewTables[i]);
                        // A table with no sync parameters is reported silently and skipped.
                        ACRA.getErrorReporter().handleSilentException(new Exception("SyncParam is empty for " + DbConstants.FetchAllNewTables[i]));
                    }
                }
            } else {
                DebugLog.d("Called handleUserBlocking");
                CommonUtilities.handleUserBlocking(myCtx);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            DebugLog.d("FetchRemoved().onPostExecute()");
        }
    }
}
