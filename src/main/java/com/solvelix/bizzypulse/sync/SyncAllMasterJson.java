/*
 * Downloads master tables from a SOAP service and stores each table's rows through SqlDao, with an
 * optional progress dialog and toasts. doWork checks for a workforce id and connectivity, then
 * runs FetchAllMasters: onPreExecute shows the dialog, doInBackground fetches tables in the order
 * of DbConstants.FetchMasterTables and records a result per table in Status, and onPostExecute
 * sets the initialized flag and runs the finish callback. Tables, TablesMethods and TablesFields
 * are read as parallel arrays with one shared index, so their order and lengths must match.
 */
package com.solvelix.bizzypulse.sync;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.solvelix.bizzypulse.utils.CommonUtilities;
import com.solvelix.bizzypulse.utils.DbConstants;
import com.solvelix.bizzypulse.utils.DebugLog;
import com.solvelix.bizzypulse.utils.Session;
import com.solvelix.bizzypulse.utils.SqlDao;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SyncAllMasterJson {

    String TAG = "SyncAllMasterJson";
    Context myCtx = null;
    /**
     * Name of a single table to fetch; empty means every master table.
     */
    String Which = "";
    private ProgressDialog pDialog;
    /**
     * Gates both the progress dialog and the toasts.
     */
    private boolean showUI = true;
    /**
     * Rows of the table currently being fetched, rebuilt for each table and cleared once stored.
     */
    ArrayList<HashMap<String, String>> ArrayRecords;
    String[] Tables;
    String[] TablesMethods;
    String[][] TablesFields;
    private boolean IsInitialization = false;
    /**
     * One entry per table index: "Success", "Error", or null when that table was never attempted.
     */
    private String[] Status;
    private Runnable mOnFinish;

    /**
     * Full-sync constructor: Which stays empty, so every master table is fetched, and the UI stays
     * on. The Boolean is unboxed into the field, so a null argument throws NullPointerException.
     */
    public SyncAllMasterJson(Context ctx, Runnable onFinish, Boolean IsInitialization) {
        DebugLog.d("SyncAllMasterJson()");
        myCtx = ctx;
        this.mOnFinish = onFinish;
        this.IsInitialization = IsInitialization;
        Tables = DbConstants.FetchMasterTables;
        TablesMethods = DbConstants.FetchMasterSoapMethods;
        TablesFields = DbConstants.FetchMasterFields;
        Status = new String[Tables.length];
    }

    /**
     * Single-table constructor with no dialog or toasts; IsInitialization stays false, so this run
     * never changes Session's initialized flag.
     */
    public SyncAllMasterJson(Context ctx, String which, Runnable OnFinish) {
        DebugLog.d("SyncAllMasterJson()");
        myCtx = ctx;
        Which = which;
        setShowUI(false);
        Tables = DbConstants.FetchMasterTables;
        TablesMethods = DbConstants.FetchMasterSoapMethods;
        TablesFields = DbConstants.FetchMasterFields;
        this.mOnFinish = OnFinish;
        Status = new String[Tables.length];
    }

    /**
     * When there is no workforce id or no connection, a failed initialization is recorded and the
     * callback still runs, so the caller always gets a completion signal either way.
     */
    public void doWork() {
        DebugLog.d("SyncAllMasterJson().Dowork()");
        if (Session.getWorkforceId() != null && CommonUtilities.isInternetAvailable(myCtx)) {
            new FetchAllMasters().execute(Which);
        } else {
            showToast("It seems your internet is not working currently! Try in a moment.");
            if (IsInitialization) {
                Session.setInitialized(false);
            }
            if (mOnFinish != null) {
                mOnFinish.run();
            }
        }
    }

    class FetchAllMasters extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            DebugLog.d("SyncAllMasterJson().onPreExecute()");
            super.onPreExecute();
            if (isShowUI()) {
                pDialog = new ProgressDialog(myCtx);
                pDialog.setMessage("First Time Initialization. Please wait...");
                pDialog.setIndeterminate(false);
                // Initialization runs get a dialog the user cannot cancel; other runs can be
                // dismissed.
                if (IsInitialization) {
                    pDialog.setCancelable(false);
                } else {
                    pDialog.setCancelable(true);
                }
                pDialog.show();
            }
        }

        protected String doInBackground(String... args) {
            DebugLog.d("SyncAllMasterJson().doInBackground()");
            // InitIndex is a progress marker: reset here, then advanced after each table that is
            // handled.
            Session.putInt("InitIndex", 0);
            String EmpId = Session.getWorkforceId();
            String CompCode = Session.getCompCode();
            String UUID = CommonUtilities.getUniquePseudoID(myCtx);
            // The server must confirm the user and device are active before any table is fetched.
            if (CommonUtilities.IsUserActive(myCtx, EmpId, UUID, CompCode)) {
                String serverUrl = "https://api.fieldsync.example/STServices.asmx";
                String mWhich = args[0];
                for (int i = 0; i < TablesMethods.length; i++) {
                    DebugLog.d("Table: " + Tables[i]);
                    // Empty filter matches every table; otherwise only the table whose name equals
                    // the filter, ignoring case.
                    if (mWhich.equals("") || mWhich.compareToIgnoreCase(Tables[i]) == 0) {
                        SoapObject request = new SoapObject("http://fieldsync.example/api/", "FetchMasterData2");
                        request.addProperty("table",TablesMethods[i]);
                        request.addProperty("compcode",CompCode);
                        request.addProperty("empid",EmpId);
                        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                        // pass the version of the target dot net webservice
                        envelope.dotNet = true;
                        envelope.setOutputSoapObject(request);
                        // 60 * 1000 gives a 60000 ms (60 second) timeout per table call.
                        HttpTransportSE androidHttpTransport = new HttpTransportSE(serverUrl, 60 * 1000);
                        try {
                            androidHttpTransport.call("http://fieldsync.example/api/FetchMasterData2", envelope);
                            String response = "";
                            if (envelope.getResponse() != null) {
                                response = envelope.getResponse().toString();
                            }
                            // An empty body or the literal anyType{} means the table has no data,
                            // which still counts as Success.
                            if (response.length() > 0 && response.compareToIgnoreCase("anyType{}") != 0) {
                                // Each of "Table1" and "Table" holds a JSON array as a string, so
                                // the string is parsed again; SyncedAt is read from the first
                                // element of Table1.
                                String SyncedAt = new JSONArray(new JSONObject(response).getString("Table1")).getJSONObject(0).getString("SyncedAt");
                                JSONArray resArray = new JSONArray(new JSONObject(response).getString("Table"));

                                ArrayRecords = new ArrayList<HashMap<String, String>>();
                                for (int j = 0; j < resArray.length(); j++) {
                                    JSONObject jObj = resArray.getJSONObject(j);
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    for (int v = 0; v < TablesFields[i].length; v++) {
                                        // getString throws if a row lacks a listed field, which
                                        // lands in the catch and marks the table as Error.
                                        map.put(TablesFields[i][v], jObj.getString(TablesFields[i][v]));
                                    }
                                    ArrayRecords.add(map);
                                }
                                // Writes the table's rows together with the server's SyncedAt
                                // value.
                                SqlDao.UpdateAllMasterJsonCreateEntry(myCtx, ArrayRecords, Tables[i], TablesFields[i], SyncedAt);
                                Status[i] = "Success";
                                ArrayRecords.clear();
                            } else {
                                Status[i] = "Success";
                            }
                            // Stores the position after this table, e.g. finishing the table at
                            // index 3 stores 4, even when a filter skipped the earlier ones.
                            Session.putInt("InitIndex", i + 1);

                            androidHttpTransport.getConnection().disconnect();

                        } catch (Exception e1) {
                            Log.e(TAG, "" + e1.getMessage());
                            Status[i] = "Error";
                            // Stops at the first failure, so later tables stay null in Status.
                            break;
                        }
                    }
                }
                // Null entries are skipped: {"Success","Error",null} gives "Error", while an array
                // that is all null because the filter matched nothing gives "Success".
                for (String status : Status) {
                    if (status != null) {
                        if (!status.equals("Success")) {
                            return "Error";
                        }
                    }
                }
            } else {
                // Blocking is handled only for a device that is already initialized; in both cases
                // the result is Error.
                if (Session.IsInitialized()) {
                    CommonUtilities.handleUserBlocking(myCtx);
                }
                return "Error";
            }
            return "Success";
        }

        protected void onPostExecute(final String message) {
            DebugLog.d("SyncAllMasterJson().onPostExecute()");
            Session.putBoolean("IsFetchMasterRunning", true);
            if (isShowUI()) {
                pDialog.dismiss();
            }
            // Only initialization runs write the outcome to Session's initialized flag.
            if (!message.equals("Success")) {
                if (IsInitialization) {
                    Session.setInitialized(false);
                }
            } else {
                if (IsInitialization) {
                    Session.setInitialized(true);
                }
            }
            if (mOnFinish != null) {
                // The callback is skipped when the Activity is finishing, so it does not touch a
                // closing screen.
                if (myCtx instanceof Activity) {
                    if (!((Activity) myCtx).isFinishing()) {
                        mOnFinish.run();
                    }
                } else {
                    mOnFinish.run();
                }
            }
        }
    }

    public boolean isShowUI() {
        return showUI;
    }

    public void setShowUI(boolean showUI) {
        this.showUI = showUI;
    }

    /**
     * Toasts are suppressed whenever showUI is off, as in the single-table constructor.
     */
    private void showToast(String message) {
        if (isShowUI()) {
            Toast.makeText(myCtx, message, Toast.LENGTH_SHORT).show();
        }
    }
}
