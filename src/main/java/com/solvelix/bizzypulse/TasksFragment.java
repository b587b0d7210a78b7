/*
 * Shows the task alerts stored in the local database as a list, with a loading spinner that
 * cross-fades into the list or gives way to a "no items" text. fillData reloads the list on every
 * onResume, on each NewDownSyncCompleted event (received only between onStart and onStop), and
 * when the client screen returns. Tapping a row stores that task in taskJson and DefJson and opens
 * the client screen. When a form screen returns a result, onActivityResult reads those two fields
 * together with FormActivityId, FormMasterId and ProcessActivityId, which OpenNewForm fills before
 * it starts that screen. It then writes the form activity, its steps, a process row, media rows, a
 * task update and a task transaction, posts a media sync event and reloads.
 */
package com.solvelix.bizzypulse;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solvelix.bizzypulse.Dao.SyncEvent;
import com.solvelix.bizzypulse.PTevents.ApplicationEvents;
import com.solvelix.bizzypulse.adapters.TasksListAdapter;
import com.solvelix.bizzypulse.clientfollowup.TaskClientsInfoActivity;
import com.solvelix.bizzypulse.reporting.BizzyApplication;
import com.solvelix.bizzypulse.utils.CommonUtilities;
import com.solvelix.bizzypulse.utils.Session;
import com.solvelix.bizzypulse.utils.SqlDao;
import com.solrivan.jsonwizard.activities.JsonFormActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TasksFragment extends Fragment {
    private Context _Context = null;
    private TasksListAdapter adapter;
    ListView mContentView;
    private ProgressBar mLoadingView;
    TextView noItemTextView, loadingTextView;
    /**
     * Length in milliseconds of each half of the cross-fade; the list fade-in and the spinner
     * fade-out run for the same time.
     */
    private int mShortAnimationDuration = 500;
    /**
     * onActivityResult uses these codes to tell which launched screen has returned: the client
     * screen triggers a reload, the form screen triggers the save path.
     */
    private static int REQUEST_CODE_JSON_NEW = 6767, REQUEST_CODE_CLIENT_NEW = 6868;
    /**
     * FormActivityId must be non-empty before a form result can be saved; DefaultLoadingText holds
     * the layout's own loading message so it can be restored after the first-sync message.
     */
    String FormActivityId, FormMasterId, ProcessActivityId, ProcessMasterId, DefaultLoadingText;
    /**
     * taskJson is the row last tapped, and DefJson is parsed from that row's "DefJson" string;
     * onActivityResult reads both, so a saved form relies on a tap having happened earlier in this
     * fragment instance.
     */
    JsonObject taskJson, DefJson;

    public TasksFragment() {
        // Starting empty keeps the equals("") check in onActivityResult from failing on null and
        // sends it to the "id Generation Error" toast if no id was ever generated.
        FormActivityId = "";
    }

    /**
     * Cross-fades from the loading spinner to the list.
     */
    private void crossFade() {
        // Set the content view to 0% opacity but visible, so that it is visible
        // (but fully transparent) during the animation.
        mContentView.setAlpha(0f);
        mContentView.setVisibility(View.VISIBLE);

        // Animate the content view to 100% opacity, and clear any animation
        // listener set on the view.
        mContentView.animate()
            .alpha(1f)
            .setDuration(mShortAnimationDuration)
            .setListener(null);

        // Animate the loading view to 0% opacity. After the animation ends,
        // hide it together with the status texts.
        mLoadingView.animate()
            .alpha(0f)
            .setDuration(mShortAnimationDuration)
            .setListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    mLoadingView.setVisibility(View.INVISIBLE);
                    noItemTextView.setVisibility(View.INVISIBLE);
                    loadingTextView.setVisibility(View.INVISIBLE);
                }
            });
    }

    /**
     * Shows the loading spinner with the given text (if not empty) and hides the list.
     */
    private void showLoadingSpinner(String loadingText) {
        mLoadingView.setVisibility(View.VISIBLE);
        noItemTextView.setVisibility(View.INVISIBLE);
        // An empty argument keeps the text already shown; fillData passes DefaultLoadingText so
        // the "First Time Initializing..." message is replaced once the first sync is done.
        if (!loadingText.isEmpty())
            loadingTextView.setText(loadingText);
        loadingTextView.setVisibility(View.VISIBLE);
        mContentView.setVisibility(View.INVISIBLE);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so onEvent reloads the list only while the
        // fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.list_withloader, container, false);
        mContentView = (ListView) rootView.findViewById(R.id.list);
        mLoadingView = (ProgressBar) rootView.findViewById(R.id.loading_spinner);
        noItemTextView = (TextView) rootView.findViewById(R.id.no_item_text);
        loadingTextView = (TextView) rootView.findViewById(R.id.loading_item_text);
        // Read before any showLoadingSpinner call changes the text; otherwise the layout's default
        // message would be lost.
        DefaultLoadingText = loadingTextView.getText().toString();
        // The list stays hidden until crossFade fades it in; showEmptyView and showLoadingSpinner
        // keep it hidden.
        mContentView.setVisibility(View.INVISIBLE);
        // The container's context is used for the adapter, every SqlDao call and all intents built
        // in this fragment.
        _Context = container.getContext();
        // A fresh, empty adapter is made for each new view; fillData attaches it to the list only
        // when rows exist.
        adapter = new TasksListAdapter(_Context);
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Until the session flag FirstSyncDone is true, only the initializing spinner is shown and no
     * query runs; a later resume or down-sync event runs this again and loads the rows.
     */
    private void fillData() {
        if (!Session.getBoolean("FirstSyncDone", false)) {
            showLoadingSpinner("First Time Initializing...");
        } else {
            showLoadingSpinner(DefaultLoadingText);
            adapter.clear();
            try {
                JsonArray jsonArray = SqlDao.fetchTasksAlerts(_Context);
                adapter.clear();

                // Each element is converted with getAsJsonObject, which throws for a non-object
                // element; that exception lands in the catch below. An empty result shows the
                // no-items text instead.
                if (jsonArray.size() > 0) {
                    ArrayList<JsonObject> jsonObjectArray = new ArrayList<>();

                    Iterator<JsonElement> iterator = jsonArray.iterator();
                    while (iterator.hasNext()) {
                        jsonObjectArray.add(iterator.next().getAsJsonObject());
                    }

                    adapter.addAll(jsonObjectArray);
                    mContentView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    crossFade();
                } else showEmptyView();
            } catch (Exception e) {
                // After any exception neither crossFade nor showEmptyView runs, so the spinner
                // stays on screen.
                e.printStackTrace();
            }

            // The listener is set again on each load and replaces the previous one; before the
            // first sync no listener is set, so rows cannot be tapped.
            mContentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    ClickHandler(position);
                }
            });
        }
    }

    /**
     * Reads ClientId, ClientName and TaskId from the row as strings; a missing key makes get
     * return null and the call throws here, uncaught. Whichever branch runs, the client screen
     * opens with the task, its parsed DefJson and IsFollowup set to true.
     */
    private void ClickHandler(int position) {
        taskJson = adapter.getItem(position);
        DefJson = new JsonParser().parse(taskJson.get("DefJson").getAsString()).getAsJsonObject();
        if (!taskJson.get("ClientId").getAsString().isEmpty()) {
            Intent i = new Intent(_Context, TaskClientsInfoActivity.class);
            i.putExtra("ClientId", taskJson.get("ClientId").getAsString());
            i.putExtra("IsFollowup", true);
            i.putExtra("ClientName", taskJson.get("ClientName").getAsString());
            i.putExtra("TaskId", taskJson.get("TaskId").getAsString());
            i.putExtra("taskjson", taskJson.toString());
            i.putExtra("DefJson", DefJson.toString());

            // The result comes back as REQUEST_CODE_CLIENT_NEW, and onActivityResult reloads the
            // list for any result code.
            startActivityForResult(i, REQUEST_CODE_CLIENT_NEW);
        } else {

            Intent i = new Intent(_Context, TaskClientsInfoActivity.class);
            i.putExtra("ClientId", taskJson.get("ClientId").getAsString());
            i.putExtra("IsFollowup", true);
            i.putExtra("ClientName", taskJson.get("ClientName").getAsString());
            i.putExtra("TaskId", taskJson.get("TaskId").getAsString());
            i.putExtra("taskjson", taskJson.toString());
            i.putExtra("DefJson", DefJson.toString());

            startActivityForResult(i, REQUEST_CODE_CLIENT_NEW);
        }
    }

    /**
     * Makes a new record id from the workforce id; onActivityResult uses the value as the key for
     * the form activity and its steps.
     */
    private void RefreshId() {
        FormActivityId = CommonUtilities.GetEmpShortRecordId(Session.getWorkforceId());
    }

    /**
     * RefId is the form master id. Two separate calls create the form activity id and the process
     * activity id, so the two values are generated independently.
     */
    private void OpenNewForm(String RefId) {
        try {
            FormMasterId = RefId;
            RefreshId();
            ProcessActivityId = CommonUtilities.GetEmpShortRecordId(Session.getWorkforceId());

            // Element 0 is used as the step count and element 1 as the step JSON text; empty step
            // text shows the "Not Implemented" toast instead of opening the form.
            String[] stepJson = SqlDao.GetFormsSteps(_Context, FormMasterId);

            if (stepJson[1].length() > 0) {

                JSONObject jo = new JSONObject();
                jo.put("count", String.valueOf(stepJson[0]));
                // Splices the step text into the count object by dropping its closing brace. For
                // example, {"count":"2"} with step text "step1":{"a":1}, becomes
                // {"count":"2","step1":{"a":1}, and the next line turns the trailing comma into
                // "}".
                String jsonCombined = jo.toString().substring(0, jo.toString().length() - 1) + "," + stepJson[1];
                jsonCombined = jsonCombined.substring(0, jsonCombined.length() - 1) + "}";

                // Summary field mapping for this process and form, passed to the form screen as
                // mapJson.
                JSONObject jMapObjects = SqlDao.GetSummaryFields(_Context, ProcessActivityId, FormMasterId);
                Intent intent = new Intent(_Context, JsonFormActivity.class);
                intent.putExtra("FormMasterId", RefId);
                intent.putExtra("json", jsonCombined);
                intent.putExtra("mapJson", jMapObjects.toString());
                intent.putExtra("IsEdit", false);
                intent.putExtra("IsReadOnly", false);
                intent.putExtra("CompCode", Session.getCompCode());
                intent.putExtra("FormActivityId", FormActivityId);
                intent.putExtra("IsSynced", false);
                intent.putExtra("ProcessActivityId", ProcessActivityId);
                intent.putExtra("app_dir", BizzyApplication.PACKAGE_DIR);
                // The result comes back as REQUEST_CODE_JSON_NEW with RESULT_OK and carries the
                // filled json, MediaJson and Location extras.
                startActivityForResult(intent, REQUEST_CODE_JSON_NEW);
            } else {
                Toast.makeText(_Context, "Sorry! Not Implemented yet", Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            Log.d("BizzyPulse", e.getMessage());
        }
    }

    @Override
    public void onResume() {
        // Reloading here also covers returning from the launched screens, since the fragment
        // resumes after them.
        fillData();
        super.onResume();
    }

    /**
     * Shown when the query returns no rows: only the no-items text stays visible.
     */
    private void showEmptyView() {
        noItemTextView.setVisibility(View.VISIBLE);
        mContentView.setVisibility(View.INVISIBLE);
        loadingTextView.setVisibility(View.INVISIBLE);
        mLoadingView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * greenrobot EventBus delivers events to this method by its onEvent name and parameter type,
     * on the thread that posted the event.
     */
    public void onEvent(ApplicationEvents.NewDownSyncCompleted event) {
        fillData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQUEST_CODE_CLIENT_NEW) {
            fillData();
        }
        // The save path runs only for a successful form result with data; a cancelled form or a
        // null intent saves nothing.
        if (intent != null && requestCode == REQUEST_CODE_JSON_NEW
                && resultCode == Activity.RESULT_OK) {
            try {
                // A missing json or MediaJson extra, or a missing Location, throws; the outer
                // catch only logs it and nothing is written.
                JSONObject jsonObject = new JSONObject(intent.getStringExtra("json"));
                JSONObject jsonMediaObject = new JSONObject(intent.getStringExtra("MediaJson"));
                Location location = intent.getParcelableExtra("Location");
                if (!FormActivityId.equals("")) {
                    int i = 0;
                    // One timestamp is used for the created and modified dates of every row
                    // written by this result.
                    String fDate = CommonUtilities.getCurrentDateTimeSave();
                    ContentValues iniValues = new ContentValues();
                    iniValues.put("FormActivityId", FormActivityId);
                    iniValues.put("FormMasterId", FormMasterId);
                    iniValues.put("ProcessId", ProcessActivityId);
                    iniValues.put("CreatedDate", fDate);
                    iniValues.put("IsActive", "1");
                    iniValues.put("IsVerify", "0");
                    iniValues.put("ParentFormActivityId", "0");
                    iniValues.put("Remark", "");
                    iniValues.put("StageId", "1");
                    iniValues.put("SignatureImg", "");
                    iniValues.put("VerifyDate", "");
                    iniValues.put("LastModifyDate", fDate);
                    iniValues.put("UpdateFlag", "Save");
                    iniValues.put("isSynced", "0");
                    iniValues.put("Lat", String.valueOf(location.getLatitude()));
                    iniValues.put("Long", String.valueOf(location.getLongitude()));

                    // Steps and the process row are written only if inserting the form activity
                    // did not return -1. The media rows, the task update and the transaction below
                    // are written either way.
                    if (SqlDao.SaveFormActivity(_Context, iniValues) != -1) {
                        Iterator<?> keys = jsonObject.keys();
                        while (keys.hasNext()) {
                            String key = (String) keys.next();
                            // Only object values count as steps; plain values such as the "count"
                            // string added in OpenNewForm are skipped.
                            if (jsonObject.get(key) instanceof JSONObject) {
                                // Step keys have the form "stepN"
                                int stepId = Integer.valueOf(key.substring(4, key.length()));
                                // The number after "step" becomes StepId, so "step3" gives 3; a
                                // key of another shape throws NumberFormatException, which the
                                // outer catch logs.
                                JSONObject stepObject = new JSONObject();
                                stepObject.put(key, jsonObject.get(key));
                                String json = stepObject.toString();
                                // Removing the outer braces stores a fragment such as
                                // "step3":{...}, the same shape OpenNewForm splices together from
                                // the stored step text.
                                json = json.substring(1, json.length() - 1);
                                ContentValues stepValues = new ContentValues();
                                // The counter is appended as text to a freshly generated id: the
                                // first step gets suffix 1, the next 2, counting only
                                // object-valued keys.
                                stepValues.put("Id", CommonUtilities.GetEmpShortRecordId(Session.getWorkforceId()) + (i + 1));
                                stepValues.put("StepId", stepId);
                                stepValues.put("FormActivityId", FormActivityId);
                                stepValues.put("IsActive", "1");
                                stepValues.put("StepJson", json);
                                stepValues.put("CreatedDate", fDate);
                                stepValues.put("LastModifyDate", fDate);
                                stepValues.put("UpdateFlag", "Save");
                                stepValues.put("isSynced", "0");
                                SqlDao.SaveFormActivitySteps(_Context, stepValues);
                                i++;
                            }
                        }

                        ContentValues processValues = new ContentValues();
                        processValues.put("ProcessId", ProcessActivityId);
                        // The process row's ClientId column receives the task's TaskId, and
                        // TrgType marks it as coming from a task.
                        processValues.put("ClientId", taskJson.get("TaskId").getAsString());
                        processValues.put("EmpId", Session.getWorkforceId());
                        processValues.put("CreatedDate", fDate);
                        processValues.put("ProcessMasterId", ProcessMasterId);
                        processValues.put("IsActive", "1");
                        processValues.put("StageId", "1");
                        processValues.put("Remarks", "");
                        processValues.put("TrgType", "Task");
                        processValues.put("LastModifyDate", fDate);
                        processValues.put("UpdateFlag", "Save");
                        processValues.put("isSynced", "0");
                        SqlDao.SaveProcessActivity(_Context, processValues);
                    }

                    // RefId is read from the form screen's media result; each media row's Name is
                    // RefId, "_" and the file key, for example a key of photo1 gives RefId_photo1.
                    String RefId = jsonMediaObject.get("FormActivityId").toString();
                    String RefWith = jsonMediaObject.get("RefWith").toString();
                    JSONArray mediaFiles = jsonMediaObject.getJSONArray("MediaFiles");

                    for (int k = 0; k < mediaFiles.length(); k++) {
                        JSONObject innerObject = mediaFiles.getJSONObject(k);
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("Name", RefId + "_" + (innerObject.getString("key")));
                        contentValues.put("Value", innerObject.getString("value"));
                        contentValues.put("Type", innerObject.getString("type"));
                        contentValues.put("RefWith", RefWith);
                        contentValues.put("RefId", RefId);
                        contentValues.put("isSynced", "-1");
                        SqlDao.SaveSurveyMediaFiles(_Context, contentValues);
                    }

                    SqlDao.SetVerifiedIsVerificationForm(_Context, FormMasterId, ProcessActivityId);
                    ContentValues cValTask = new ContentValues();
                    cValTask.put("TaskId", taskJson.get("TaskId").getAsString());
                    // The task moves to the stage named by Exp_StageId in the tapped task's
                    // DefJson, and the closing date is set to this save.
                    cValTask.put("StageId", DefJson.get("Exp_StageId").getAsString());
                    cValTask.put("ClosingDate", fDate);
                    cValTask.put("CheckoutActivityId", "");
                    cValTask.put("Remarks", "");
                    cValTask.put("UpdateFlag", "Update");
                    cValTask.put("LastModifyDate", fDate);
                    cValTask.put("isSynced", "0");
                    SqlDao.UpdateRecordWithIsSynced(_Context, "TblTask", cValTask, "TaskId=?", new String[]{taskJson.get("TaskId").getAsString()});

                    // Stage and Status text for that stage id are copied into the transaction; a
                    // key absent from the map stores null.
                    HashMap<String, String> map = SqlDao.GetTaskStatus(_Context, DefJson.get("Exp_StageId").getAsString());
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("TaskTransaction_ID", CommonUtilities.GetEmpShortRecordId(Session.getWorkforceId()));
                    // The action text combines the task type name with ": Form Filled", and
                    // Transaction_ID links this entry to the saved form activity.
                    contentValues.put("ActionType", taskJson.get("TaskTypeName").getAsString() + ": Form Filled");
                    contentValues.put("Action_Task_ID", taskJson.get("TaskId").getAsString());
                    contentValues.put("EmpId", Session.getWorkforceId());
                    contentValues.put("ClientId", taskJson.get("ClientId").getAsString());
                    contentValues.put("Transaction_ID", FormActivityId);
                    contentValues.put("Stage", map.get("Stage"));
                    contentValues.put("Status", map.get("Status"));
                    contentValues.put("Remarks", "Task Submitted");
                    contentValues.put("CreatedDate", fDate);
                    contentValues.put("isSynced", "0");
                    SqlDao.SaveTaskTransaction(_Context, contentValues);
                    // Asks the sync side to run a media sync for the rows just written, then
                    // reloads the list so the updated task shows its new stage.
                    SyncEvent syncEvent = new SyncEvent("mediasync", "", true);
                    EventBus.getDefault().post(new ApplicationEvents.AddSyncEvent(syncEvent));
                    fillData();
                } else CommonUtilities.showToast(_Context, "FormActivity id Generation Error", Toast.LENGTH_SHORT);
            } catch (Exception e) {
                // Earlier SqlDao writes are not rolled back here, so a failure part way through
                // keeps whatever was already saved.
                Log.e("BizzyPulse", String.valueOf(e.getMessage()));
            }
        }
    }
}
