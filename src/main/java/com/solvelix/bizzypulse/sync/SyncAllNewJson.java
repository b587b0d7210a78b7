/*
 * Downloads server rows for a configured list of tables and reconciles them with the local
 * database by primary key. DoWork starts FetchAllNew in the background. For each table, or for one
 * named table, it reads the sync parameters, fetches rows over SOAP, loads the matching local rows
 * and calls SyncRecords. SyncRecords first runs push, which deletes synced local rows that are
 * missing on the server, then pull, which inserts server rows that are missing locally; rows found
 * on both sides go through syncItem. SyncParam, pKey, localData and remoteData are fields set for
 * each table just before SyncRecords runs, and all of those methods read them.
 */
package com.solvelix.bizzypulse.sync;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.solvelix.bizzypulse.PTevents.ApplicationEvents;
import com.solvelix.bizzypulse.utils.CommonUtilities;
import com.solvelix.bizzypulse.utils.DbConstants;
import com.solvelix.bizzypulse.utils.DebugLog;
import com.solvelix.bizzypulse.utils.Session;
import com.solvelix.bizzypulse.utils.SqlDao;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

import org.acra.ACRA;
import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SyncAllNewJson {

    Context myCtx = null;
    String Which = "";
    String TAG="SyncAllNewJson";
    /**
     * Sync settings for the current table; the code reads "PrimaryKey", "Source" and
     * "ActionIfExists".
     */
    HashMap<String, String> SyncParam;
    /**
     * Local rows of the current table, read once before reconciling; rows inserted or deleted
     * during the sync are not reflected here.
     */
    ArrayList<HashMap<String, String>> localData;
    ArrayList<HashMap<String, String>> remoteData;
    String pKey;

    /**
     * Which stays empty, so every table in DbConstants.FetchAllNewTables is processed.
     */
    SyncAllNewJson(Context myCtx) {
        DebugLog.d("SyncAllNewJson()");
        this.myCtx = myCtx;
        this.Which = "";
    }

    SyncAllNewJson(Context myCtx, String table) {
        DebugLog.d("SyncAllNewJson()");
        this.myCtx = myCtx;
        this.Which = table;
    }

    public void DoWork() {
        DebugLog.d("SyncAllNewJson().DoWork()");
        // Unlike the master sync, nothing is reported when offline; the call just does nothing.
        if (Session.getWorkforceId() != null && CommonUtilities.isInternetAvailable(myCtx)) {
            new FetchAllNew().execute(Which);
        }
    }

    /**
     * Linear scan that returns the first local row whose key equals the remote row's key, or null.
     * Local rows with a null key never match; e.g. remote key "7" finds the local row with key
     * "7".
     */
    private static HashMap<String, String> findRemoteItemInLocalData(HashMap<String, String> remoteItem, ArrayList<HashMap<String, String>> localData, String pKey) {
        HashMap<String, String> result = null;

        for (HashMap<String, String> localItem : localData) {
            String localItemRemoteId = localItem.get(pKey);
            if (localItemRemoteId != null && localItemRemoteId.equals(remoteItem.get(pKey))) {
                result = localItem;
                break;
            }
        }

        return result;
    }

    /**
     * Mirror of the search above: returns the first remote row whose key equals the local row's
     * key, or null; remote rows with a null key never match.
     */
    private HashMap<String, String> findLocalItemInRemoteData(HashMap<String, String> localItem, ArrayList<HashMap<String, String>> remoteData, String pKey) {
        HashMap<String, String> result = null;

        for (HashMap<String, String> remoteItem : remoteData) {
            String remoteItemRemoteId = remoteItem.get(pKey);
            if (remoteItemRemoteId != null && remoteItemRemoteId.equals(localItem.get(pKey))) {
                result = remoteItem;
                break;
            }
        }

        return result;
    }

    /**
     * Remote rows with no local match are inserted with every fetched field; rows that match go to
     * syncItem.
     */
    private void pull(String table) {
        //iterate over remote data, compare it to the local data
        for (HashMap<String, String> remoteItem : remoteData) {
            HashMap<String, String> localItem = findRemoteItemInLocalData(remoteItem, localData, pKey);

            if (localItem == null) {

                //Item has been found on the remote database, but we don't have him locally, insert item
                SqlDao.InsertLocalRecord(myCtx, table, CommonUtilities.toContentValues(remoteItem));

            } else {

                //Item has been found on the remote database, and we also have it locally, synchronize item
                syncItem(localItem, remoteItem, table);
            }
        }
    }

    /**
     * Local rows with no remote match are deleted only when their isSynced value is "1"; rows
     * marked "0" are kept. Rows that match go to syncItem, so a matched row is synced again in
     * pull.
     */
    private void push(String table) {
        //iterate over local data
        for (HashMap<String, String> localItem : localData) {
            HashMap<String, String> remoteItem = findLocalItemInRemoteData(localItem, remoteData, pKey);

            if (remoteItem == null) {
                //Item has not been found on remote database, delete it locally if it was synced
                if (localItem.get("isSynced").equals("1")) {
                    // Deletes by primary key, removing every local row of the table with that key
                    // value.
                    SqlDao.DeleteLocalRecord(myCtx, table, pKey+"=?", new String[]{localItem.get(pKey)});
                } else if (localItem.get("isSynced").equals("0")) {
                    //Unsynced local item is kept
                }
            } else {
                //Item has been found on the remote database, and we also have it locally, synchronize item
                syncItem(localItem, remoteItem, table);
            }
        }
    }

    private void syncItem(HashMap<String, String> localItem, HashMap<String, String> remoteItem, String table) {

        // Tables without an isSynced column take the server values outright. For
        // tblAutoSyncSetting the key and TimeStamp are dropped, so the local TimeStamp that
        // SyncRecords writes is not overwritten by the server's value.
        if (!localItem.containsKey("isSynced") ){
            ContentValues initialValues = CommonUtilities.toContentValues(remoteItem);
            if (table.equals("tblAutoSyncSetting")){
                initialValues.remove(pKey);
                initialValues.remove("TimeStamp");
            }
            else if (SyncParam.get("ActionIfExists").equals("Replace")
                    || SyncParam.get("ActionIfExists").equals("Merge")) {
                initialValues.remove(pKey);
            }
            SqlDao.UpdateRecord(myCtx, table, initialValues, pKey+"=?", new String[]{localItem.get(pKey)});
        }
        else {
            // For synced rows, Merge also drops isSynced, so the local flag keeps its value while
            // the other columns take the server values.
            if (localItem.get("isSynced").equals("1")) {
                //Local item is synced, update it locally from the remote item
                ContentValues initialValues = CommonUtilities.toContentValues(remoteItem);
                if (SyncParam.get("ActionIfExists").equals("Replace")){
                    initialValues.remove(pKey);
                }
                else if (SyncParam.get("ActionIfExists").equals("Merge")){
                    initialValues.remove(pKey);
                    initialValues.remove("isSynced");
                }
                SqlDao.UpdateRecord(myCtx, table, initialValues, pKey+"=?" , new String[]{localItem.get(pKey)});

            } else if (localItem.get("isSynced").equals("0")) {
                //Local item is not synced yet, keep the local version
            }
        }
    }

    /**
     * tblAutoSyncSetting is pull-only and gets no timestamp row for itself. Every other table runs
     * push and then pull, and its tblAutoSyncSetting row (TableName = table) then gets the
     * server's SyncedAt.
     */
    public void SyncRecords(String SyncedAt, String table) {

        if (!table.equals("tblAutoSyncSetting")) {
            push(table);
        }
        pull(table);
        if (!table.equals("tblAutoSyncSetting")) {
            ContentValues cValue = new ContentValues();
            cValue.put("TimeStamp", SyncedAt);
            SqlDao.UpdateRecord(myCtx, "tblAutoSyncSetting", cValue, "TableName=?", new String[]{table});
        }
    }

    class FetchAllNew extends AsyncTask<String, String, String> {

        protected String doInBackground(String... params) {
            DebugLog.d("FetchAllNew().doInBackground()");
            String mWhich = params[0];
            String EmpId = Session.getWorkforceId();
            String UUID = CommonUtilities.getUniquePseudoID(myCtx);
            String CompCode = Session.getCompCode();
            if (CommonUtilities.IsUserActive(myCtx, EmpId, UUID, CompCode)) {
                String ServerUrl = "https://api.fieldsync.example/STServices.asmx";
                for (int i = 0; i < DbConstants.FetchAllNewTables.length; i++) {
                    if (mWhich.equals("") || mWhich.compareToIgnoreCase(DbConstants.FetchAllNewTables[i]) == 0) {
                        DebugLog.d("Table: " + DbConstants.FetchAllNewTables[i]);
                        // Missing sync settings are reported without crashing and the table is
                        // skipped.
                        SyncParam = SqlDao.GetParametersToSync(myCtx,DbConstants.FetchAllNewTables[i]);
                        if (SyncParam.isEmpty()){
                            DebugLog.d("SyncParam is empty for " + DbConstants.FetchAllNewTables[i]);
                            ACRA.getErrorReporter().handleSilentException(new Exception("SyncParam is empty for " + DbConstants.FetchAllNewTables[i]));
                        }
                        else {
                            // The key column is used both to match rows and in every update and
                            // delete WHERE clause.
                            pKey = SyncParam.get("PrimaryKey").toString();
                        // Only tables whose Source is Server or Both are fetched.
                        if (SyncParam.get("Source").equals("Server") || SyncParam.get("Source").equals("Both")) {
                            SoapObject request = new SoapObject("http://fieldsync.example/api/", "FetchMasterData2");
                            request.addProperty("table", DbConstants.FetchAllNewMethods[i]);
                            request.addProperty("compcode", CompCode);
                            request.addProperty("empid", EmpId);
                            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                            // pass the version of the target dot net webservice
                            envelope.dotNet = true;
                            envelope.setOutputSoapObject(request);
                            HttpTransportSE androidHttpTransport = new HttpTransportSE(ServerUrl);

                            try {
                                androidHttpTransport.call("http://fieldsync.example/api/FetchMasterData2", envelope);
                                String response = "";

                                if (envelope.getResponse() != null) {
                                    response = envelope.getResponse().toString();
                                }

                                if (response.length() > 0 && response.compareToIgnoreCase("anyType{}") != 0) {
                                    String SyncedAt = new JSONArray(new JSONObject(response).getString("Table1")).getJSONObject(0).getString("SyncedAt");
                                    JSONArray resArray = new JSONArray(new JSONObject(response).getString("Table"));

                                    ArrayList<HashMap<String, String>> remoteRecords = new ArrayList<HashMap<String, String>>();

                                    for (int j = 0; j < resArray.length(); j++) {
                                        JSONObject jObj = resArray.getJSONObject(j);
                                        HashMap<String, String> initialValues = new HashMap<String, String>();
                                        for (int v = 0; v < DbConstants.FetchAllNewFields[i].length; v++) {
                                            // anyType{} field values are stored as empty strings,
                                            // e.g. a column the server sends as anyType{} is saved
                                            // as "".
                                            if (jObj.getString(DbConstants.FetchAllNewFields[i][v]).compareToIgnoreCase("anyType{}")==0){
                                                initialValues.put(DbConstants.FetchAllNewFields[i][v], "");
                                            }
                                            else {
                                                initialValues.put(DbConstants.FetchAllNewFields[i][v], jObj.getString(DbConstants.FetchAllNewFields[i][v]));
                                            }
                                        }
                                        remoteRecords.add(initialValues);
                                    }
                                    // remoteData and localData must both be set before
                                    // SyncRecords, which reads them through push, pull and
                                    // syncItem.
                                    remoteData = remoteRecords;
                                    String table = DbConstants.FetchAllNewTables[i];
                                    localData = SqlDao.GetRecordsToCompare(myCtx,table, DbConstants.FetchAllNewFields[i]);
                                    SyncRecords(SyncedAt, table);
                                    // remoteRecords is the same list object as remoteData, so this
                                    // also empties remoteData after the table is done.
                                    remoteRecords.clear();
                                }
                            } catch (Exception e1) {
                                Log.e(TAG, "" + e1.getMessage());
                            }
                        }
                    }
                }
                }
            } else {
                DebugLog.d("Called handleUserBlocking");
                // An inactive user is handled through handleUserBlocking, and no table is synced.
                CommonUtilities.handleUserBlocking(myCtx);
            }
            // The result is always null; onPostExecute does not read it.
            return null;
        }

        protected void onPostExecute(final String message) {
            DebugLog.d("FetchAllNew().onPostExecute()");
            // The flag is set and the completion event is posted on every run, even when tables
            // failed or the user was blocked.
            Session.putBoolean("FirstSyncDone", true);
            EventBus.getDefault().post(new ApplicationEvents.NewDownSyncCompleted());
        }
    }


}
