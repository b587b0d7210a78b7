/*
 * Lists the saved form activities for the process whose id is in the parent activity's "ProcessId"
 * extra, and reopens a chosen form in JsonFormActivity for editing. fillData reads the rows
 * through SqlDao and switches between spinner, list and empty views; it runs when the view is
 * created, after an edited form returns, and on refresh or sync-completed events from EventBus.
 * Clicking a "Form" row stores its FormMasterId and FormActivityId, builds the step JSON and
 * starts the form for a result. onActivityResult then writes the returned steps and media back to
 * local tables, marks them unsynced and posts a media sync event. The fragment is registered on
 * EventBus from onCreate to onDestroy.
 */
package com.solvelix.bizzypulse.processmanagement;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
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
import com.solvelix.bizzypulse.Dao.SyncEvent;
import com.solvelix.bizzypulse.PTevents.ApplicationEvents;
import com.solvelix.bizzypulse.PTevents.ProcessEvents;
import com.solvelix.bizzypulse.R;
import com.solvelix.bizzypulse.processmanagement.adapter.FormActivityAdapter;
import com.solvelix.bizzypulse.reporting.BizzyApplication;
import com.solvelix.bizzypulse.utils.CommonUtilities;
import com.solvelix.bizzypulse.utils.Session;
import com.solvelix.bizzypulse.utils.SqlDao;
import com.solrivan.jsonwizard.activities.JsonFormActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.acra.ACRA;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormActivityFragment extends Fragment{

    /**
     * Built in both onCreate and onCreateView; the list is bound to the one made in onCreateView,
     * which fillData and the click handler use.
     */
    FormActivityAdapter adapter;
    BizzyApplication globalApplication;
    ArrayList<HashMap<String, String>> record = new ArrayList<HashMap<String, String>>();
    /**
     * Request code sent with startActivityForResult and checked in onActivityResult; results with
     * other codes are ignored.
     */
    private static int REQUEST_CODE_JSON_UPDATE = 7767;

    private ListView mContentView;
    private ProgressBar mLoadingView;
    private int mShortAnimationDuration;
    TextView noItemTextView;
    /**
     * FormActivityId starts as "" so onActivityResult can tell that no row has been opened yet.
     * Both ids are set on click, kept in the saved state, and read when the form returns.
     */
    String FormActivityId="",FormMasterId;
    /**
     * Cast from getActivity in onCreate, so this fragment must live inside FormListActivity; its
     * extras Bundle supplies the ProcessId used for every query and update here.
     */
    FormListActivity parentActivity;

    /**
     * The list goes from transparent to opaque while the spinner fades out over
     * mShortAnimationDuration (500 ms). The spinner and the empty text are hidden only when the
     * spinner's fade ends.
     */
    private void crossFade() {

        mContentView.setAlpha(0f);
        mContentView.setVisibility(View.VISIBLE);

        // Animate the content view to 100% opacity, and clear any animation
        // listener set on the view.
        mContentView.animate().alpha(1f).setDuration(mShortAnimationDuration).setListener(null);

        // Animate the loading view to 0% opacity. After the animation ends,
        // hide the loading view and the empty text.
        mLoadingView.animate().alpha(0f).setDuration(mShortAnimationDuration).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mLoadingView.setVisibility(View.INVISIBLE);
                noItemTextView.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Each view state makes one of spinner, empty text and list visible and hides the other two;
     * crossFade is the animated way into the list state.
     */
    private void showLoadingSpinner()
    {
        mLoadingView.setVisibility(View.VISIBLE);
        noItemTextView.setVisibility(View.INVISIBLE);
        mContentView.setVisibility(View.INVISIBLE);
    }

    private void showEmptyView()
    {
        noItemTextView.setVisibility(View.VISIBLE);
        mContentView.setVisibility(View.INVISIBLE);
        mLoadingView.setVisibility(View.INVISIBLE);
    }

    /**
     * Reloads rows for the current ProcessId. A non-empty result replaces the adapter contents,
     * fades the list in and asks the parent to show page 1. An empty result shows the empty text.
     * Any exception is only printed, which leaves the spinner showing.
     */
    private void fillData() {
        record.clear();
        showLoadingSpinner();
        try {
            // A missing "ProcessId" extra makes toString throw, and the catch below handles it.
            JsonArray jsonArray =SqlDao.GetFormActivityList(parentActivity,parentActivity.extras.get("ProcessId").toString());
            adapter.clear();
            if(jsonArray.size()>0) {
                ArrayList<JsonObject> jsonObjectArray=new ArrayList<JsonObject>();
                for (JsonElement element : jsonArray) {
                        jsonObjectArray.add(element.getAsJsonObject());
                }
                adapter.addAll(jsonObjectArray);
                mContentView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                crossFade();
                // Runs on every non-empty reload, including reloads from events, so the pager
                // jumps to the activities tab each time.
                parentActivity.ActivateFrag(1);
            }else{
                showEmptyView();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Restores both ids so a form result that arrives after the fragment was recreated can still
     * find its row. Registering on EventBus lets onEvent and onEventMainThread receive posts.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new FormActivityAdapter(getActivity());
        globalApplication = (BizzyApplication) getActivity().getApplicationContext();
        parentActivity = (FormListActivity) getActivity();
        if (savedInstanceState != null) {
            FormActivityId = savedInstanceState.getString("FormActivityId", "");
            FormMasterId = savedInstanceState.getString("FormMasterId");
        }
        EventBus.getDefault().register(this);
    }
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving these ids is what lets onActivityResult match the returned form to a row after
        // recreation.
        outState.putString("FormActivityId", FormActivityId);
        outState.putString("FormMasterId", FormMasterId);
    }

    @Override
    public void onDestroy() {
        // Unregistering before super stops event deliveries that would call fillData on a
        // destroyed fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    /**
     * Inflates the list-with-loader layout, wires the row click, hides the list until data
     * arrives, and calls fillData. The list is therefore reloaded every time the view is rebuilt,
     * for example when the pager recreates this page.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        adapter = new FormActivityAdapter(parentActivity);
        final View localView = inflater.inflate(R.layout.list_withloader, container, false);

        mContentView = (ListView) localView.findViewById(R.id.list);
        mContentView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                JsonObject json=adapter.getItem(position);
                String FormType = json.get("FormType").getAsString();
                // Only rows whose FormType is "Form" open anything; other types fall through and
                // nothing happens.
                switch (FormType) {
                    case "Form":
                        try {

                            FormMasterId=json.get("FormMasterId").getAsString();
                            FormActivityId=json.get("FormActivityId").getAsString();
                            // The form opens read-only only when IsVerify is "1" and Status is
                            // anything other than "Open".
                            boolean IsVerified=false;
                            if(json.get("IsVerify").getAsString().equals("1") && !json.get("Status").getAsString().equals("Open"))
                                IsVerified=true;
                            // Element 0 holds the step count and element 1 holds the step JSON
                            // text. An empty element 1 shows a toast instead of opening the form.
                            String[] stepJson = SqlDao.GetFormsActivitySteps(parentActivity, FormActivityId);
                            if (stepJson[1].length() > 0) {
                                JSONObject jo = new JSONObject();
                                jo.put("count", stepJson[0]);
                                // The JSON is joined as text. For stepJson[0] = "3", jo.toString()
                                // is {"count":"3"}. Dropping its closing brace and adding a comma
                                // and stepJson[1] continues the same object. The next line then
                                // replaces the last character of that string with the closing
                                // brace.
                                String jsonCombined = jo.toString().substring(0, jo.toString().length() - 1) + "," + stepJson[1];
                                jsonCombined = jsonCombined.substring(0, jsonCombined.length() - 1) + "}";
                                JSONObject jMapObjects=SqlDao.GetSummaryFields(parentActivity,parentActivity.extras.getString("ProcessId"),FormMasterId);

                                Intent intent = new Intent(parentActivity, JsonFormActivity.class);
                                intent.putExtra("FormMasterId", FormMasterId);
                                intent.putExtra("json", jsonCombined);
                                intent.putExtra("mapJson", jMapObjects.toString());
                                intent.putExtra("IsEdit", true);
                                intent.putExtra("IsReadOnly", IsVerified);
                                intent.putExtra("CompCode", Session.getCompCode());
                                intent.putExtra("mCount", Integer.valueOf(stepJson[0]));
                                intent.putExtra("FormActivityId", FormActivityId);
                                intent.putExtra("IsSynced", true);
                                intent.putExtra("ProcessActivityId",parentActivity.extras.getString("ProcessId"));
                                intent.putExtra("app_dir", BizzyApplication.PACKAGE_DIR);
                                // Started through the fragment, so the result comes back to this
                                // fragment's onActivityResult rather than only to the activity.
                                startActivityForResult(intent, REQUEST_CODE_JSON_UPDATE);
                            } else {
                                Toast.makeText(globalApplication, "Sorry! unable to process.try again later", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException ex) {
                            Log.d("BizzyPulse", ex.getMessage());
                            ACRA.getErrorReporter().handleSilentException(ex);
                        }
                        break;
                }
            }
        });

        mLoadingView = (ProgressBar) localView.findViewById(R.id.loading_spinner);
        noItemTextView =(TextView)localView.findViewById(R.id.no_item_text);
        mContentView.setVisibility(View.INVISIBLE);

        // Milliseconds used by both fades in crossFade.
        mShortAnimationDuration = 500;

        fillData();
        return localView;
    }


    /**
     * Acts only on this request code with RESULT_OK. It reads the "json" and "MediaJson" extras,
     * then updates the form activity row, each step row, the process row and the media rows. Any
     * exception shows an error toast, is reported silently through ACRA, and skips the reload at
     * the end.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQUEST_CODE_JSON_UPDATE) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    JSONObject jsonObject = new JSONObject(intent.getStringExtra("json"));
                    JSONObject jsonMediaObject=new JSONObject(intent.getStringExtra("MediaJson"));
                    // An empty id means no row was clicked before the form returned. In that case
                    // nothing is written and an error toast is shown.
                    if (!FormActivityId.equals("")) {
                        String fDate = CommonUtilities.getCurrentDateTimeSave();
                        ContentValues iniValues = new ContentValues();
                        iniValues.put("Remark", "");
                        iniValues.put("SignatureImg","");
                        iniValues.put("VerifyDate", "");
                        iniValues.put("LastModifyDate", fDate);
                        iniValues.put("UpdateFlag", "Update");
                        // isSynced "0" marks the row as changed locally. The same value is applied
                        // to the step and process rows below.
                        iniValues.put("isSynced", "0");
                        SqlDao.UpdateRecordWithIsSynced(parentActivity, "TblProcess_FormActivity", iniValues, "FormActivityId=?", new String[]{FormActivityId});
                        Iterator<?> keys = jsonObject.keys();
                        while (keys.hasNext()) {
                            String key = (String) keys.next();
                            // Only values that are JSON objects are treated as steps; plain
                            // members of the returned object are skipped.
                            if (jsonObject.get(key) instanceof JSONObject) {
                                // Drops the first four characters of the key and parses the rest.
                                // A key whose text from the fifth character on is "12" updates
                                // StepId 12; a non-numeric tail throws and lands in the catch.
                                int stepId = Integer.valueOf(key.substring(4, key.length()));
                                JSONObject ne = new JSONObject();
                                ne.put(key, jsonObject.get(key));
                                String json = ne.toString();
                                // Wrapping the step in its own object and then stripping the outer
                                // braces stores the bare "key":{...} member text. This is the same
                                // kind of text the click handler appends after count.
                                json = json.substring(1, json.length() - 1);
                                ContentValues stepValues = new ContentValues();
                                stepValues.put("StepJson", json);
                                stepValues.put("LastModifyDate", fDate);
                                stepValues.put("UpdateFlag", "Update");
                                stepValues.put("isSynced", "0");
                                SqlDao.UpdateRecordWithIsSynced(parentActivity, "TblProcess_FormActivitySteps", stepValues, "FormActivityId=? and StepId=?", new String[]{FormActivityId, stepId +""});
                            }
                        }

                        ContentValues processValues = new ContentValues();
                        processValues.put("EmpId", Session.getWorkforceId());
                        processValues.put("LastModifyDate", fDate);
                        processValues.put("UpdateFlag", "Update");
                        processValues.put("isSynced", "0");
                        // The process row is matched by ProcessId and stamped with the current
                        // workforce id.
                        SqlDao.UpdateRecordWithIsSynced(parentActivity, "TblProcess_ProcessActivity", processValues, "ProcessId=?", new String[]{parentActivity.extras.getString("ProcessId")});

                        // Save Media Files
                        String RefId = jsonMediaObject.get("FormActivityId").toString();
                        String RefWith = jsonMediaObject.get("RefWith").toString();
                        JSONArray mediaFiles = jsonMediaObject.getJSONArray("MediaFiles");
                        // Each media entry is named RefId_key. An existing name is updated and a
                        // new name is inserted, so saving the same form twice leaves one row per
                        // key. These rows get isSynced "-1" rather than "0".
                        for (int i = 0; i < mediaFiles.length(); i++) {
                            JSONObject innerObject = mediaFiles.getJSONObject(i);
                            //Update If Exists
                            String keyId =(RefId + "_" + innerObject.getString("key"));
                            if (SqlDao.IsMediaFileEntryExists(parentActivity, keyId)) {
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("Value", innerObject.getString("value"));
                                contentValues.put("Type", innerObject.getString("type"));
                                contentValues.put("RefWith", RefWith);
                                contentValues.put("RefId", RefId);
                                contentValues.put("isSynced", "-1");
                                SqlDao.UpdateRecordWithIsSynced(parentActivity, "TblMediaFiles", contentValues, "Name=?", new String[]{keyId});
                            } else {
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("Name", (RefId + "_" + innerObject.getString("key")));
                                contentValues.put("Value", innerObject.getString("value"));
                                contentValues.put("Type", innerObject.getString("type"));
                                contentValues.put("RefWith", RefWith);
                                contentValues.put("RefId", RefId);
                                contentValues.put("isSynced", "-1");
                                SqlDao.SaveSurveyMediaFiles(parentActivity, contentValues);
                            }
                        }

                        SqlDao.SetVerifiedIsVerificationForm(parentActivity, FormMasterId,parentActivity.extras.getString("ProcessId"));
                        // Asks for a media upload now that new media rows are stored.
                        SyncEvent syncEvent = new SyncEvent("mediasync", "", false);
                        EventBus.getDefault().post(new ApplicationEvents.AddSyncEvent(syncEvent));
                        CommonUtilities.showToast(parentActivity, "Form Updated Successfully", Toast.LENGTH_SHORT);
                    } else {
                        CommonUtilities.showToast(parentActivity, "FormActivity id Generation Error", Toast.LENGTH_SHORT);
                    }
                    fillData();
                    // This fragment is registered, so it receives this event too and its onEvent
                    // runs fillData again.
                    EventBus.getDefault().post(new ProcessEvents.RefreshFormActivityEvent());
                } catch (Exception ex) {
                    CommonUtilities.showToast(parentActivity, "Error while updating the form", Toast.LENGTH_SHORT);
                    Log.d("BizzyPulse", ex.getMessage());
                    ACRA.getErrorReporter().handleSilentException(ex);
                }
                // super is only reached for this request code with RESULT_OK.
                super.onActivityResult(requestCode, resultCode, intent);
            }
        }
    }
    /**
     * greenrobot EventBus delivers onEvent on the posting thread, so the reload runs on whatever
     * thread posted the event.
     */
    public void onEvent(ProcessEvents.RefreshFormActivityEvent event) {
        fillData();
    }
    /**
     * Delivered on the main thread, which fillData needs because it changes views.
     */
    public void onEventMainThread(ApplicationEvents.UpSyncCompleted event){
        fillData();
    }
}
