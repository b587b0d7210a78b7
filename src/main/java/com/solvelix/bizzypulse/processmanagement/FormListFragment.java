/*
 * Shows the forms of one process as a list the user can drill into, opens the chosen entry in a
 * form screen, a browser or a PDF signing screen, and stores what comes back. Item taps in
 * onCreateView branch on FormType. "List" entries push a new level on stack and reload through
 * fillData, and the back key handler from onResume pops it. The form and PDF types fix
 * FormMasterId and FormActivityId before startActivityForResult. onActivityResult reads those two
 * fields to write form, step, process, media and task rows through SqlDao, posts sync and refresh
 * events on EventBus, and reloads the current level. The host must be a FormListActivity whose
 * extras carry ProcessId, ProcessMasterId and the other keys read here.
 */
package com.solvelix.bizzypulse.processmanagement;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alertdialogpro.AlertDialogPro;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.maps.android.PolyUtil;
import com.solvelix.bizzypulse.Dao.SyncEvent;
import com.solvelix.bizzypulse.PTevents.ApplicationEvents;
import com.solvelix.bizzypulse.PTevents.ProcessEvents;
import com.solvelix.bizzypulse.R;
import com.solvelix.bizzypulse.processmanagement.adapter.FormListAdapter;
import com.solvelix.bizzypulse.reporting.BizzyApplication;
import com.solvelix.bizzypulse.utils.AppSetting;
import com.solvelix.bizzypulse.utils.CommonUtilities;
import com.solvelix.bizzypulse.utils.Session;
import com.solvelix.bizzypulse.utils.SqlDao;
import com.solrivan.jsonwizard.activities.JsonFormActivity;

import de.greenrobot.event.EventBus;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;

import org.acra.ACRA;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormListFragment extends Fragment{
    /**
     * Set from getActivity() in onCreate; its extras, PolygonPoints, taskJson and DefJson are read
     * throughout, so the fragment only works inside a FormListActivity.
     */
    FormListActivity parentActivity;
    /**
     * Empty string means no form activity is chosen. It is set either from an existing row or by
     * RefreshId for a new one. Every result branch in onActivityResult refuses to save while it is
     * still empty.
     */
    String FormActivityId = "";
    /**
     * Built once in onCreate and again in onCreateView; fillData and the click listener both use
     * whichever instance the field holds, which is the one from onCreateView once the view exists.
     */
    FormListAdapter adapter;
    BizzyApplication globalApplication;
	/**
	 * The four request codes are distinct so onActivityResult can tell new from edited JSON forms
	 * and new from edited signed PDFs; each launch site pairs its code with the matching save
	 * logic.
	 */
	private static int REQUEST_CODE_JSON_NEW = 6767;
	private static int REQUEST_CODE_JSON_UPDATE =7767;
    private static int REQUEST_CODE_PDF_NEW = 6769;
    private static int REQUEST_CODE_PDF_UPDATE = 6770;

    /**
     * The three views below are looked up in onCreateView, so fillData and the visibility helpers
     * must not run before the view exists.
     */
    TextView noItemTextView;
    private ListView mContentView;
    private ProgressBar mLoadingView;
    /**
     * Fade length in milliseconds for crossFade, set to 500 in onCreateView.
     */
    private int mShortAnimationDuration;
    /**
     * Form master of the entry being opened, kept across recreation so the result handlers still
     * know which form they are saving.
     */
    String FormMasterId;
    /**
     * Level currently shown; "0" is the top level, and the back handler only steps back while it
     * differs from "0".
     */
    private String ParentId ="0";

    // Fades the list in and the loading spinner out
    private void crossFade()
    {
        // Starting from alpha 0 before making the list visible makes it fade in, not pop in at
        // full opacity.
        mContentView.setAlpha(0f);
        mContentView.setVisibility(View.VISIBLE);
        mContentView.animate()
                .alpha(1f)
                .setDuration(mShortAnimationDuration)
                .setListener(null);
        // The spinner is only hidden once its fade ends. Hiding the empty-text view there too
        // leaves the list as the single visible view.
        mLoadingView.animate()
                .alpha(0f)
                .setDuration(mShortAnimationDuration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mLoadingView.setVisibility(View.INVISIBLE);
                        noItemTextView.setVisibility(View.INVISIBLE);
                    }
                });
    }

    /**
     * Shows only the spinner; fillData calls it first, and an exception inside fillData's try
     * leaves this state on screen.
     */
    private void showLoadingSpinner()
    {
        mLoadingView.setVisibility(View.VISIBLE);
        noItemTextView.setVisibility(View.INVISIBLE);
        mContentView.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows only the "no item" text, used when the query for the current level returns no rows.
     */
    private void showEmptyView()
    {
        noItemTextView.setVisibility(View.VISIBLE);
        mContentView.setVisibility(View.INVISIBLE);
        mLoadingView.setVisibility(View.INVISIBLE);
    }

    private void RefreshId()
    {
        // The FormActivityId for a new record is generated here, before the form or signer opens,
        // and read back in onActivityResult. The field must keep that value until the result
        // arrives, so a recreated fragment takes it back from its saved state.
        FormActivityId = CommonUtilities.GetEmpShortRecordId(Session.getWorkforceId());
    }

    /**
     * Loads the entries under ParentId for the process master synchronously on the calling thread
     * and rebinds the list. Because the adapter is cleared first, repeated calls for the same or
     * another level replace rather than append rows.
     */
    private void fillData(String ParentId,String ProcessMasterId)
	{
        showLoadingSpinner();
            try
            {
                JsonArray jsonArray = SqlDao.GetFormList(parentActivity,ParentId,ProcessMasterId);
                adapter.clear();
                // An empty result falls through to showEmptyView, so the list stays hidden rather
                // than showing zero rows.
                if(jsonArray.size() > 0)
                {
                    // Each element is turned into a JsonObject for the adapter; an element that is
                    // not an object throws and ends in the catch below.
                    ArrayList<JsonObject> jsonObjectArray = new ArrayList<JsonObject>();
                    Iterator<JsonElement> i = jsonArray.iterator();
                    while (i.hasNext()) {
                        jsonObjectArray.add(i.next().getAsJsonObject());
                    }
                    adapter.addAll(jsonObjectArray);
                    mContentView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    crossFade();
                }
                else
                    showEmptyView();
            }catch (Exception e) { e.printStackTrace();}

    }



	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Restores the two ids a pending form or signer result depends on, roots the navigation
		// stack and, unless the app setting turns location off, asks for one location fix.
		super.onCreate(savedInstanceState);
        adapter=new FormListAdapter(getActivity());
		globalApplication = (BizzyApplication) getActivity().getApplicationContext();
        // The cast makes a host that is not a FormListActivity fail here with a
        // ClassCastException.
        parentActivity=(FormListActivity) getActivity();
        if (savedInstanceState != null) {
            FormActivityId = savedInstanceState.getString("FormActivityId", "");
            FormMasterId = savedInstanceState.getString("FormMasterId");
        }
        // Resetting to "0" and pushing it makes "0" the bottom of the stack, which the back
        // handler relies on when it reads lastElement after a pop.
        ParentId = "0";
        stack.push(ParentId);
        // Request a single location fix
        if(!AppSetting.IsNoLocationNeeded())
        {SmartLocation.with(parentActivity).location().oneFix().start(new OnLocationUpdatedListener() {
            @Override
            public void onLocationUpdated(Location location) {
                // Keeps the fix in the field that OpenNewForm tests against the region polygon,
                // and also stores it in preferences for later use.
                loc =location;
                CommonUtilities.saveLocationInPref(parentActivity, location);
            }
        });}

	}


    /**
     * Holds the ids of the levels visited, with "0" at the bottom. A "List" tap pushes the new
     * level and the back key pops the current one.
     */
    Stack<String> stack = new Stack<String>();

    /**
     * Persists the ids that onActivityResult needs, since the form or signer screen may outlive
     * this fragment instance.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("FormActivityId", FormActivityId);
        outState.putString("FormMasterId", FormMasterId);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
        adapter=new FormListAdapter(parentActivity);
	    View v = inflater.inflate(R.layout.list_withloader, container, false);
		mContentView=(ListView) v.findViewById(R.id.list);
		// Clicks are routed by the entry's FormType. A type not handled below does nothing.
		mContentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) 
			{
                JsonObject json =  adapter.getItem(position);
                String FormType = json.get("FormType").getAsString();
                String ActivatorId = json.get("ActivatorId").getAsString();
                // An entry with ActivatorId other than "0" needs a form activity for that
                // activator in this process first. For example, ActivatorId "12" with no row found
                // shows the toast and nothing opens; ActivatorId "0" skips this check.
                HashMap<String,String> FormActivityRow = SqlDao.IsFormActivityExists(parentActivity,parentActivity.extras.getString("ProcessId"),ActivatorId);
                if (FormActivityRow.get("FormActivityId").equals("") && !ActivatorId.equals("0"))
                {
                    Toast.makeText(parentActivity,"Either the Process is verified or Required Form is not filled yet.",Toast.LENGTH_LONG).show();
                    return;
                }
                switch (FormType)
                {
                    case "Form":
                {
                    // A form with an existing activity opens that activity for editing. If the
                    // entry allows several fills ("IsMultipleAllow" is "1"), the user is asked
                    // instead whether to start another one. With no activity yet, a new one is
                    // started.
                    FormMasterId = json.get("FormMasterId").getAsString();
                     HashMap<String, String> FACT_map = SqlDao.IsFormActivityExists(parentActivity, parentActivity.extras.getString("ProcessId"), FormMasterId);
                    if (!FACT_map.get("FormActivityId").equals("")) {
                        if (json.get("IsMultipleAllow").getAsString().equals("1")) {
                            AlertDialogPro.Builder materialDialog = new AlertDialogPro.Builder(parentActivity);
                            materialDialog.setMessage("Are you sure you want to open a new form?")
                                    .setTitle("Form Action");
                            materialDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    OpenNewForm();
                                }
                            });
                            // Choosing "No" closes the dialog and opens nothing.
                            materialDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            materialDialog.show();
                        } else {
                            OpenExistingForm(FACT_map);
                        }
                    } else {
                        OpenNewForm();
                    }
                }
                        break;
                    case "List":
                {
                    // Drilling into a list entry makes its FormMasterId the new parent level.
                    // Pushing it lets the back key return to the level shown before.
                    ParentId = json.get("FormMasterId").getAsString();
                    stack.push(ParentId);
                    fillData(ParentId,parentActivity.extras.getString("ProcessMasterId"));
                }
                        break;
                    case "Web":
                {
                    FormMasterId = json.get("FormMasterId").getAsString();
                     // Index 1 of the returned pair holds the address. Its final character is
                     // dropped before use, so a stored value of 20 characters yields a
                     // 19-character address.
                     String[] webUrl = SqlDao.GetFormsSteps(parentActivity,FormMasterId);
                    String mUrl = webUrl[1];
                    if(mUrl.length() > 0)
                        mUrl = mUrl.substring(0, mUrl.length() - 1);
                    // Checked again because dropping one character from a one-character value
                    // leaves nothing to open.
                    if(mUrl.length() > 0)
                    {
                        if (!mUrl.startsWith("http://") && !mUrl.startsWith("https://"))
                            mUrl = "http://" + mUrl;
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
                        startActivity(browserIntent);
                    }
                }
                        break;
                    case "PdfSigner":
                {
                    // A signed PDF reuses the existing activity id and is launched for update.
                    // With no activity yet, RefreshId first makes a new id and the launch uses the
                    // "new" request code, so the result handler knows whether to insert or update.
                    FormMasterId = json.get("FormMasterId").getAsString();

                    HashMap<String, String> FACT_map = SqlDao.IsFormActivityExists(parentActivity, parentActivity.extras.getString("ProcessId"), FormMasterId);
                    if (!FACT_map.get("FormActivityId").equals("")) {
                        FormActivityId = FACT_map.get("FormActivityId");
                        SqlDao.GetFormList(parentActivity,json.get("FormMasterId").getAsString(),parentActivity.extras.getString("ProcessMasterId"));
                        // The signer receives the form master as "ParentId", the display name and
                        // the app directory; its result carries the signed file path in
                        // "signedPdf".
                        Intent intent = new Intent(parentActivity,PdfSigner.class);
                        intent.putExtra("ParentId",FormMasterId);
                        intent.putExtra("FormName",json.get("FormName").getAsString());
                        intent.putExtra("APP_DIR",BizzyApplication.PACKAGE_DIR);
                        startActivityForResult(intent, REQUEST_CODE_PDF_UPDATE);
                    }
                    else
                    {
                        RefreshId();
                        SqlDao.GetFormList(parentActivity,json.get("FormMasterId").getAsString(),parentActivity.extras.getString("ProcessMasterId"));
                        Intent intent = new Intent(parentActivity,PdfSigner.class);
                        intent.putExtra("ParentId",FormMasterId);
                        intent.putExtra("FormName",json.get("FormName").getAsString());
                        intent.putExtra("APP_DIR",BizzyApplication.PACKAGE_DIR);
                        startActivityForResult(intent, REQUEST_CODE_PDF_NEW);
                    }
                }
                        break;
                    default:
                        break;

                }
        }
		});



		mLoadingView=(ProgressBar) v.findViewById(R.id.loading_spinner);
		noItemTextView=(TextView) v.findViewById(R.id.no_item_text);
        mContentView.setVisibility(View.INVISIBLE);
        // Duration used by crossFade for both the list fade-in and the spinner fade-out.
        mShortAnimationDuration =  500;
        // The first load shows the level in ParentId, which is "0" right after onCreate.
        fillData(ParentId,parentActivity.extras.getString("ProcessMasterId"));
		return v;
	}

    /**
     * Opens an existing form activity in JsonFormActivity for editing. The result comes back as
     * REQUEST_CODE_JSON_UPDATE and is stored by the update branch of onActivityResult.
     */
    private void OpenExistingForm(HashMap<String, String> FACT_map)
    {
        try
        {
            FormActivityId = FACT_map.get("FormActivityId");
            boolean IsVerified = false;
            // Read-only only when the activity is marked for verification and its Status is no
            // longer "Open". For example, IsVerify "1" with Status "Closed" locks the form, while
            // IsVerify "0" leaves it editable whatever the status.
            if(FACT_map.get("IsVerify").equals("1"))
            {
                if (!FACT_map.get("Status").equals("Open")) {
                    IsVerified = true;
                }
            }
            // Returns a pair: index 0 is the step count and index 1 is the stored step JSON, which
            // is empty when nothing can be shown.
            String[] json = SqlDao.GetFormsActivitySteps(parentActivity,FormActivityId);
            if(json[1].length() > 0)
            {
                // Splices the count into the step JSON as text. The output of jo.toString(),
                // {"count":"3"}, loses its closing brace and gains a comma. The step text is
                // appended, its last character is dropped and "}" closes the object. So
                // "\"step1\":{\"a\":1}," becomes {"count":"3","step1":{"a":1}}.
                JSONObject jo = new JSONObject();
                jo.put("count", json[0]);
                String str = jo.toString();
                str = str.substring(0, str.length() - 1) + ",";
                str = str + json[1];
                str = str.substring(0, str.length() - 1)+"}";
                JSONObject jMapObjects = SqlDao.GetSummaryFields(parentActivity,parentActivity.extras.getString("ProcessId"),FormMasterId);
                Intent jsonFormIntent = new Intent(parentActivity, JsonFormActivity.class);
                jsonFormIntent.putExtra("FormMasterId", FormMasterId);
                jsonFormIntent.putExtra("json", str);
                jsonFormIntent.putExtra("mapJson", jMapObjects.toString());
                jsonFormIntent.putExtra("IsEdit", true);
                jsonFormIntent.putExtra("IsReadOnly",IsVerified);
                jsonFormIntent.putExtra("CompCode", Session.getCompCode());
                // json[0] must be numeric here; otherwise Integer.valueOf throws a
                // NumberFormatException, which the JSONException catch below does not handle.
                jsonFormIntent.putExtra("mCount", Integer.valueOf(json[0]));
                jsonFormIntent.putExtra("FormActivityId", FormActivityId);
                // An existing activity is always passed as synced, unlike LaunchNewForm, which
                // looks up the process sync state.
                jsonFormIntent.putExtra("IsSynced",true);
                jsonFormIntent.putExtra("ProcessActivityId", parentActivity.extras.getString("ProcessId"));
                jsonFormIntent.putExtra("app_dir", BizzyApplication.PACKAGE_DIR);
                startActivityForResult(jsonFormIntent, REQUEST_CODE_JSON_UPDATE);
            }
            else
            {
                // Reached when the activity has no stored steps; no screen is opened.
                Toast.makeText(globalApplication, "Sorry! unable to process.try again later", Toast.LENGTH_SHORT).show();
            }

        }catch (JSONException e){Log.d("BizzyPulse",e.getMessage());}
    }

    /**
     * Last fix from the one-shot request in onCreate. It stays null until that fix arrives, and
     * also when location is turned off in settings.
     */
    Location loc;
    /**
     * Result of the last region check: "Inside" or "Outside", and "Unknown" before any check has
     * run.
     */
    String status="Unknown";
    /**
     * Asks for confirmation before a new form is opened outside the process region. Every path
     * that goes ahead ends in LaunchNewForm.
     */
    private void OpenNewForm()
    {
        // The region check runs only when both a fix and the host's polygon exist; without either,
        // the form opens with no warning.
        if (loc != null && parentActivity.PolygonPoints != null) {
            LatLng currentLoc = new LatLng(loc.getLatitude(),loc.getLongitude());
            // With geodesic set to false, PolyUtil joins the polygon's vertices with rhumb lines,
            // not great-circle arcs, when testing whether the point lies inside.
            boolean result = PolyUtil.containsLocation(currentLoc, parentActivity.PolygonPoints, false);
            if(result)
                status = "Inside";
            else
                status = "Outside";
            if(status.equals("Outside"))
            {
                AlertDialogPro.Builder materialDialog = new AlertDialogPro.Builder(parentActivity);
                materialDialog.setMessage("You are outside the region. Are you sure you want to open a new form?")
                        .setTitle("Outside of Region");
                materialDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        LaunchNewForm();
                    }
                });
                // Declining leaves everything unchanged; no id is generated because RefreshId runs
                // only inside LaunchNewForm.
                materialDialog.setNegativeButton("No", null);
                materialDialog.show();
            }
            else
            {
                LaunchNewForm();
            }
        }
        else
        {
            LaunchNewForm();
        }
    }
    /**
     * Starts a blank JsonFormActivity for FormMasterId under a fresh FormActivityId. The result
     * returns as REQUEST_CODE_JSON_NEW, and the new branch of onActivityResult saves it under that
     * same id.
     */
    private void LaunchNewForm()
    {
        try
        {
            // The id must be generated before the intent is built, since it is both sent to the
            // form and read back when the result arrives.
            RefreshId();
            String[] json = SqlDao.GetFormsSteps(parentActivity,FormMasterId);
            // Tells the form whether the process itself is already synced; the existing-form path
            // always sends true.
            boolean IsProcessSynced = SqlDao.IsProcessSynced(parentActivity,parentActivity.extras.getString("ProcessId"));


            if(json[1].length() > 0)
            {
                // Same count-and-steps splice as in OpenExistingForm, producing {"count":"N",
                // followed by the stored steps minus their last character, and then }.
                JSONObject jo = new JSONObject();
                jo.put("count", String.valueOf(json[0]));
                String str = jo.toString();
                str = str.substring(0, str.length() - 1) + ",";
                str = str + json[1];
                str = str.substring(0, str.length() - 1)+"}";
                JSONObject jMapObjects = SqlDao.GetSummaryFields(parentActivity,parentActivity.extras.getString("ProcessId"),FormMasterId);
                Intent jsonFormIntent = new Intent(parentActivity, JsonFormActivity.class);
                jsonFormIntent.putExtra("FormMasterId", FormMasterId);
                jsonFormIntent.putExtra("json", str);
                jsonFormIntent.putExtra("mapJson", jMapObjects.toString());
                // A new form is editable and has no mCount extra; only the existing-form path
                // sends one.
                jsonFormIntent.putExtra("IsEdit", false);
                jsonFormIntent.putExtra("IsReadOnly",false);
                jsonFormIntent.putExtra("CompCode", Session.getCompCode());
                jsonFormIntent.putExtra("FormActivityId", FormActivityId);
                jsonFormIntent.putExtra("IsSynced",IsProcessSynced);
                jsonFormIntent.putExtra("ProcessActivityId", parentActivity.extras.getString("ProcessId"));
                jsonFormIntent.putExtra("app_dir", BizzyApplication.PACKAGE_DIR);
                startActivityForResult(jsonFormIntent, REQUEST_CODE_JSON_NEW);
            }
            else
            {
                // Shown when the form master has no stored steps, so there is nothing to fill.
                Toast.makeText(globalApplication, "Sorry! Not Implemented yet", Toast.LENGTH_SHORT).show();
            }

        }catch (JSONException e){Log.d("BizzyPulse",e.getMessage());}

    }

	/**
	 * Saves what a form or signer screen returned. A null intent or a result other than RESULT_OK
	 * saves nothing. Every branch depends on FormActivityId and FormMasterId still holding the
	 * values set before the launch.
	 */
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) 
    {
        if(intent!=null){
        	// New JSON form: insert the form activity and one row per step, create or touch the
        	// process, record media, update a linked task, then request a sync.
        	if(requestCode == REQUEST_CODE_JSON_NEW && resultCode == parentActivity.RESULT_OK)
        	{
    	     try
    	     {
    	    	 JSONObject jResults = new JSONObject(intent.getStringExtra("json"));
                 JSONObject jMediaResult = new JSONObject(intent.getStringExtra("MediaJson"));
                 // This local shadows the field of the same name; the location the form sends back
                 // is preferred for the saved coordinates.
                 Location loc = intent.getParcelableExtra("Location");
    	    	   
             	// Without an id nothing is written and an error toast appears, but the list is
             	// still reloaded below.
             	if(!FormActivityId.equals("")){
                    String fDate = CommonUtilities.getCurrentDateTimeSave();
                    ContentValues FormActivity_cv = new ContentValues();
                    FormActivity_cv.put("FormActivityId",FormActivityId);
                    FormActivity_cv.put("FormMasterId",FormMasterId);
                    FormActivity_cv.put("ProcessId",parentActivity.extras.getString("ProcessId"));
                    FormActivity_cv.put("CreatedDate",fDate);
                    FormActivity_cv.put("IsActive","1");
                    FormActivity_cv.put("IsVerify","0");
                    FormActivity_cv.put("ParentFormActivityId","0");
                    FormActivity_cv.put("Remark","");
                    FormActivity_cv.put("StageId","1");
                    FormActivity_cv.put("SignatureImg","");
                    FormActivity_cv.put("VerifyDate","");
                    FormActivity_cv.put("LastModifyDate",fDate);
                    FormActivity_cv.put("UpdateFlag","Save");
                    FormActivity_cv.put("isSynced", "0");
                    // Coordinates are chosen in order: the form's returned location, then the
                    // session's last stored position while it is not too old, then "-1" for both.
                    if(loc!=null)
                    {
                        FormActivity_cv.put("Lat", String.valueOf(loc.getLatitude()));
                        FormActivity_cv.put("Long", String.valueOf(loc.getLongitude()));
                    }
                    else if(!CommonUtilities.isLocationTooOld(parentActivity))
                    {
                        FormActivity_cv.put("Lat",Session.getString("curr_lat","-1"));
                        FormActivity_cv.put("Long", Session.getString("curr_long", "-1"));
                    }
                    else
                    {
                        FormActivity_cv.put("Lat", "-1");
                        FormActivity_cv.put("Long","-1");
                    }

                    // A return of -1 means the insert failed. Step and process writes are then
                    // skipped, but the media, verification, task and sync steps below still run.
                    long entry_id = SqlDao.SaveFormActivity(parentActivity, FormActivity_cv);
                    if(entry_id != -1)
                    {
                        // Only object-valued keys become steps. The text after the first four
                        // characters of the key is the StepId, so a key like "step12" gives 12; a
                        // non-numeric suffix throws into the catch.
                        Iterator<?> keys = jResults.keys();
                        int counter=0;
                        while( keys.hasNext() )
                        {
                            String key = (String)keys.next();
                            if(   jResults.get(key) instanceof JSONObject )
                            {
                                int id = Integer.valueOf(key.substring(4,key.length()));
                                // Wrapping the step in a one-key object and stripping the outer
                                // braces stores it as "step12":{…}. This is the fragment shape
                                // that OpenExistingForm later splices back into a full object.
                                JSONObject ne = new JSONObject();
                                ne.put(key, jResults.get(key));
                                String strJson = ne.toString();
                                strJson = strJson.substring(1, strJson.length() - 1);
                                ContentValues FormActivitySteps_cv = new ContentValues();
                                // counter moves only for saved steps, so the n-th saved step uses
                                // n here alongside a freshly generated record id.
                                FormActivitySteps_cv.put("Id",CommonUtilities.GetEmpShortRecordId(Session.getWorkforceId())+(counter+1));
                                FormActivitySteps_cv.put("StepId",id);
                                FormActivitySteps_cv.put("FormActivityId",FormActivityId);
                                FormActivitySteps_cv.put("IsActive","1");
                                FormActivitySteps_cv.put("StepJson",strJson);
                                FormActivitySteps_cv.put("CreatedDate",fDate);
                                FormActivitySteps_cv.put("LastModifyDate",fDate);
                                FormActivitySteps_cv.put("UpdateFlag","Save");
                                FormActivitySteps_cv.put("isSynced", "0");
                                SqlDao.SaveFormActivitySteps(parentActivity,FormActivitySteps_cv);
                                ++counter;
                            }
                        }

                        // The first form saved for a new process also inserts the process row.
                        // IsNew is then cleared in the shared extras, so any later save in this
                        // screen updates the row instead.
                        if(parentActivity.extras.getBoolean("IsNew")){
                            ContentValues cValProcess = new ContentValues();
                            cValProcess.put("ProcessId",parentActivity.extras.getString("ProcessId"));
                            cValProcess.put("ClientId",Session.GetClientId());
                            cValProcess.put("EmpId",Session.getWorkforceId());
                            cValProcess.put("CreatedDate", fDate);
                            cValProcess.put("ProcessMasterId", parentActivity.extras.get("ProcessMasterId").toString());
                            cValProcess.put("IsActive", "1");
                            cValProcess.put("StageId","1");
                            cValProcess.put("Remarks","");
                            cValProcess.put("TrgType",parentActivity.extras.get("TrgType").toString());
                            cValProcess.put("LastModifyDate", fDate);
                            cValProcess.put("UpdateFlag", "Save");
                            cValProcess.put("isSynced", "0");
                            SqlDao.SaveProcessActivity(parentActivity,cValProcess);
                            parentActivity.extras.putBoolean("IsNew", false);
                        }
                        else{
                            ContentValues ProcessCV = new ContentValues();
                            ProcessCV.put("EmpId", Session.getWorkforceId());
                            ProcessCV.put("LastModifyDate", fDate);
                            ProcessCV.put("UpdateFlag", "Update");
                            ProcessCV.put("isSynced", "0");

                            SqlDao.UpdateRecordWithIsSynced(parentActivity, "TblProcess_ProcessActivity", ProcessCV, "ProcessId=?",
                                    new String[]{parentActivity.extras.getString("ProcessId")});

                        }
                    }

                    // Each returned media file is stored under the name RefId_key with isSynced
                    // "-1", keyed by the form activity and reference type the form reported.
                    String RefId = jMediaResult.get("FormActivityId").toString();
                    String RefWith =   jMediaResult.get("RefWith").toString();

                    JSONArray jMediaArray =  jMediaResult.getJSONArray("MediaFiles");

                    for (int i = 0; i < jMediaArray.length(); i++) {
                        JSONObject innerObject = jMediaArray.getJSONObject(i);

                        ContentValues CV = new ContentValues();
                        CV.put("Name",RefId+"_"+innerObject.getString("key"));
                        CV.put("Value",  innerObject.getString("value"));
                        CV.put("Type", innerObject.getString("type"));
                        CV.put("RefWith",RefWith);
                        CV.put("RefId",RefId);
                        CV.put("isSynced", "-1");
                        SqlDao.SaveSurveyMediaFiles(parentActivity,CV);

                    }

                    SqlDao.SetVerifiedIsVerificationForm(parentActivity,FormMasterId, parentActivity.extras.getString("ProcessId"));

                    // For a process started from a task, the task moves to the stage named by
                    // DefJson's Exp_StageId with a closing date. A task transaction is logged with
                    // that stage's Stage and Status.
                    if(parentActivity.extras.get("TrgType").toString().equals("Task")){
                        ContentValues cValTask = new ContentValues();
                        cValTask.put("TaskId",parentActivity.taskJson.get("TaskId").getAsString());
                        cValTask.put("StageId",parentActivity.DefJson.get("Exp_StageId").getAsString());
                        cValTask.put("ClosingDate",fDate);
                        cValTask.put("CheckoutActivityId","");
                        cValTask.put("Remarks","");
                        cValTask.put("UpdateFlag","Update");
                        cValTask.put("LastModifyDate",fDate);
                        cValTask.put("isSynced","0");
                        SqlDao.UpdateRecordWithIsSynced(parentActivity,"TblTask",cValTask,"TaskId=?",new String[]{parentActivity.taskJson.get("TaskId").getAsString()});
                        HashMap<String,String> tstatehash = SqlDao.GetTaskStatus(parentActivity,parentActivity.DefJson.get("Exp_StageId").getAsString());

                        ContentValues contentValues = new ContentValues();
                        contentValues.put("TaskTransaction_ID", CommonUtilities.GetEmpShortRecordId(Session.getWorkforceId()));
                        contentValues.put("Action_Task_ID", parentActivity.taskJson.get("TaskId").getAsString());
                        contentValues.put("ActionType", parentActivity.taskJson.get("TaskTypeName").getAsString()+": Form Filled");
                        contentValues.put("EmpId", Session.getWorkforceId());
                        contentValues.put("ClientId",parentActivity.extras.getString("ClientId"));
                        contentValues.put("Transaction_ID",parentActivity.extras.getString("ProcessId"));
                        contentValues.put("Stage",tstatehash.get("Stage"));
                        contentValues.put("Status", tstatehash.get("Status"));
                        contentValues.put("Remarks", "Task Submitted");
                        contentValues.put("CreatedDate",fDate);
                        contentValues.put("isSynced","0");
                        SqlDao.SaveTaskTransaction(parentActivity,contentValues);
                    }

                    // New saves post a media sync event with the flag true; the update branches
                    // post false.
                    SyncEvent syncEvent = new SyncEvent("mediasync", "", true);
                    EventBus.getDefault().post(new ApplicationEvents.AddSyncEvent(syncEvent));
                    CommonUtilities.showToast(parentActivity, "Form Saved Successfully", Toast.LENGTH_SHORT);

        		}
        		else
        		{
                    CommonUtilities.showToast(parentActivity, "FormActivity id Generation Error",Toast.LENGTH_SHORT);
                }
                // Reloading the current level and posting the refresh event happen after both the
                // saved and the missing-id outcomes; an exception skips them.
                fillData(ParentId, parentActivity.extras.getString("ProcessMasterId"));
                EventBus.getDefault().post(new ProcessEvents.RefreshFormActivityEvent());

             }catch(Exception e1){CommonUtilities.showToast(parentActivity, "Error while saving the form",Toast.LENGTH_SHORT); Log.e("BizzyPulse",e1.getMessage()); ACRA.getErrorReporter().handleSilentException(e1);}
        	} 
        	else if(requestCode == REQUEST_CODE_JSON_UPDATE && resultCode == parentActivity.RESULT_OK)
            {
            try
            {
                // Edited JSON form: update the activity row, each returned step matched on
                // FormActivityId and StepId, and the process row, then upsert media and request a
                // sync.
                JSONObject jResults = new JSONObject(intent.getStringExtra("json"));
                JSONObject jMediaResult = new JSONObject(intent.getStringExtra("MediaJson"));
                if (!FormActivityId.equals("")) {
                    String fDate = CommonUtilities.getCurrentDateTimeSave();
                    ContentValues FormActivity_cv = new ContentValues();
                    FormActivity_cv.put("Remark","");
                    FormActivity_cv.put("SignatureImg","");
                    FormActivity_cv.put("VerifyDate","");
                    FormActivity_cv.put("LastModifyDate", fDate);
                    FormActivity_cv.put("UpdateFlag", "Update");
                    FormActivity_cv.put("isSynced", "0");


                    SqlDao.UpdateRecordWithIsSynced(parentActivity, "TblProcess_FormActivity", FormActivity_cv, "FormActivityId=?",
                            new String[]{FormActivityId});

                    Iterator<?> keys = jResults.keys();
                    while (keys.hasNext()) {
                        String key = (String) keys.next();
                        if (jResults.get(key) instanceof JSONObject) {
                            int id = Integer.valueOf(key.substring(4, key.length()));
                            JSONObject ne = new JSONObject();
                            ne.put(key, jResults.get(key));
                            String strJson = ne.toString();
                            strJson = strJson.substring(1, strJson.length() - 1);
                            ContentValues FormActivitySteps_cv = new ContentValues();
                            FormActivitySteps_cv.put("StepJson", strJson);
                            FormActivitySteps_cv.put("LastModifyDate", fDate);
                            FormActivitySteps_cv.put("UpdateFlag", "Update");
                            FormActivitySteps_cv.put("isSynced", "0");
                            SqlDao.UpdateRecordWithIsSynced(parentActivity, "TblProcess_FormActivitySteps", FormActivitySteps_cv,
                                    "FormActivityId=? and StepId=?", new String[]{FormActivityId, id + ""});
                        }
                    }


                        // The process row is always updated here; the edit path never creates one,
                        // unlike the new-form branch.
                        ContentValues ProcessCV = new ContentValues();
                        ProcessCV.put("EmpId", Session.getWorkforceId());
                        ProcessCV.put("LastModifyDate", fDate);
                        ProcessCV.put("UpdateFlag", "Update");
                        ProcessCV.put("isSynced", "0");
                        SqlDao.UpdateRecordWithIsSynced(parentActivity, "TblProcess_ProcessActivity", ProcessCV,
                                "ProcessId=?"
                                , new String[]{parentActivity.extras.getString("ProcessId")});



                            String RefId = jMediaResult.get("FormActivityId").toString();
                            String RefWith =   jMediaResult.get("RefWith").toString();

                            JSONArray jMediaArray =  jMediaResult.getJSONArray("MediaFiles");

                            for (int i = 0; i < jMediaArray.length(); i++) {
                                JSONObject innerObject = jMediaArray.getJSONObject(i);
                                // Media rows are matched by the name RefId_key. An existing name
                                // is updated in place and a new name is inserted, so re-saving a
                                // form does not duplicate its files.
                                String Cond = RefId+"_"+innerObject.getString("key");
                                if(SqlDao.IsMediaFileEntryExists(parentActivity,Cond))
                                {
                                    ContentValues CV = new ContentValues();
                                    CV.put("Value",  innerObject.getString("value"));
                                    CV.put("Type", innerObject.getString("type"));
                                    CV.put("RefWith",RefWith);
                                    CV.put("RefId",RefId);
                                    CV.put("isSynced", "-1");
                                    SqlDao.UpdateRecordWithIsSynced(parentActivity,"TblMediaFiles",CV,"Name=?",new String[]{Cond});

                                }
                                else
                                {
                                    ContentValues CV = new ContentValues();
                                    CV.put("Name",RefId+"_"+innerObject.getString("key"));
                                    CV.put("Value",  innerObject.getString("value"));
                                    CV.put("Type", innerObject.getString("type"));
                                    CV.put("RefWith",RefWith);
                                    CV.put("RefId",RefId);
                                    CV.put("isSynced", "-1");
                                    SqlDao.SaveSurveyMediaFiles(parentActivity,CV);
                                }
                            }
                    SqlDao.SetVerifiedIsVerificationForm(parentActivity,FormMasterId, parentActivity.extras.getString("ProcessId"));

                    SyncEvent syncEvent = new SyncEvent("mediasync", "", false);
                    EventBus.getDefault().post(new ApplicationEvents.AddSyncEvent(syncEvent));
                    CommonUtilities.showToast(parentActivity, "Form Saved Successfully", Toast.LENGTH_SHORT);

                }
                else {
                    CommonUtilities.showToast(parentActivity, "FormActivity id Generation Error",Toast.LENGTH_SHORT);
                }

                fillData(ParentId,parentActivity.extras.getString("ProcessMasterId"));
                EventBus.getDefault().post(new ProcessEvents.RefreshFormActivityEvent());
            }catch(Exception e1){CommonUtilities.showToast(parentActivity,"Error while saving the form",Toast.LENGTH_SHORT); Log.d("BizzyPulse",e1.getMessage());ACRA.getErrorReporter().handleSilentException(e1);}
        	super.onActivityResult(requestCode, resultCode, intent);
            }
            else if(requestCode == REQUEST_CODE_PDF_NEW && resultCode == parentActivity.RESULT_OK)
            {
                // New signed PDF: insert the activity with a single step holding the file path,
                // create or touch the process, and store the PDF as a media file.
                try
                {
                    if(!FormActivityId.equals("")){
                        String SignedPdfPath =  intent.getStringExtra("signedPdf");
                        // The literal "path" means no signed file came back; then nothing is
                        // written, but the list refresh, event and toast below still run.
                        if(!SignedPdfPath.equals("path"))
                        {
                            String fDate = CommonUtilities.getCurrentDateTimeSave();
                            ContentValues FormActivity_cv = new ContentValues();
                            FormActivity_cv.put("FormActivityId",FormActivityId);
                            FormActivity_cv.put("FormMasterId",FormMasterId);
                            FormActivity_cv.put("ProcessId",parentActivity.extras.getString("ProcessId"));
                            FormActivity_cv.put("CreatedDate",fDate);
                            FormActivity_cv.put("IsActive","1");
                            FormActivity_cv.put("IsVerify","0");
                            FormActivity_cv.put("ParentFormActivityId","0");
                            FormActivity_cv.put("Remark","");
                            FormActivity_cv.put("StageId","1");
                            FormActivity_cv.put("SignatureImg","");
                            FormActivity_cv.put("VerifyDate","");
                            FormActivity_cv.put("LastModifyDate",fDate);
                            FormActivity_cv.put("UpdateFlag","Save");
                            FormActivity_cv.put("isSynced", "0");

                            long entry_id = SqlDao.SaveFormActivity(parentActivity, FormActivity_cv);

                            if(entry_id != -1)
                            {
                                    ContentValues FormActivitySteps_cv = new ContentValues();
                                    FormActivitySteps_cv.put("Id",CommonUtilities.GetEmpShortRecordId(Session.getWorkforceId()));
                                    // The signed file is always step 1, which is what the PDF
                                    // update branch matches on; StepJson holds the file path
                                    // rather than JSON.
                                    FormActivitySteps_cv.put("StepId",1);
                                    FormActivitySteps_cv.put("FormActivityId",FormActivityId);
                                    FormActivitySteps_cv.put("IsActive","1");
                                    FormActivitySteps_cv.put("StepJson",SignedPdfPath);
                                    FormActivitySteps_cv.put("CreatedDate",fDate);
                                    FormActivitySteps_cv.put("LastModifyDate",fDate);
                                    FormActivitySteps_cv.put("UpdateFlag","Save");
                                    FormActivitySteps_cv.put("isSynced", "0");
                                    SqlDao.SaveFormActivitySteps(parentActivity,FormActivitySteps_cv);

                            }
                            if(parentActivity.extras.getBoolean("IsNew")) {
                                ContentValues cValProcess = new ContentValues();
                                cValProcess.put("ProcessId",parentActivity.extras.getString("ProcessId"));
                                cValProcess.put("ClientId",Session.GetClientId());
                                cValProcess.put("EmpId",Session.getWorkforceId());
                                cValProcess.put("CreatedDate", fDate);
                                cValProcess.put("ProcessMasterId", parentActivity.extras.get("ProcessMasterId").toString());
                                cValProcess.put("IsActive", "1");
                                cValProcess.put("StageId","1");
                                cValProcess.put("Remarks","");
                                cValProcess.put("TrgType",parentActivity.extras.get("TrgType").toString());
                                cValProcess.put("LastModifyDate", fDate);
                                cValProcess.put("UpdateFlag", "Save");
                                cValProcess.put("isSynced", "0");
                                SqlDao.SaveProcessActivity(parentActivity,cValProcess);
                                parentActivity.extras.putBoolean("IsNew", false);
                            }
                            else{
                                ContentValues ProcessCV = new ContentValues();
                                ProcessCV.put("EmpId", Session.getWorkforceId());
                                ProcessCV.put("LastModifyDate", fDate);
                                ProcessCV.put("UpdateFlag", "Update");
                                ProcessCV.put("isSynced", "0");

                                SqlDao.UpdateRecordWithIsSynced(parentActivity, "TblProcess_ProcessActivity", ProcessCV, "ProcessId=?",
                                        new String[]{parentActivity.extras.getString("ProcessId")});

                            }
                            ContentValues CV = new ContentValues();
                            // The media name FormActivityId_SignedPdf.pdf is the key the update
                            // branch later looks up to decide between update and insert.
                            CV.put("Name",FormActivityId+"_SignedPdf.pdf");
                            CV.put("Value", SignedPdfPath);
                            CV.put("Type", "pdf");
                            CV.put("RefWith","Survey");
                            CV.put("RefId",FormActivityId);
                            CV.put("isSynced", "-1");
                            SqlDao.SaveSurveyMediaFiles(parentActivity,CV);

                            SyncEvent syncEvent = new SyncEvent("mediasync", "", true);
                            EventBus.getDefault().post(new ApplicationEvents.AddSyncEvent(syncEvent));
                         }
                        fillData(ParentId, parentActivity.extras.getString("ProcessMasterId"));
                        EventBus.getDefault().post(new ProcessEvents.RefreshFormActivityEvent());
                        CommonUtilities.showToast(parentActivity, "Form Saved Successfully", Toast.LENGTH_SHORT);

                    }
                    else
                    {
                        CommonUtilities.showToast(parentActivity, "FormActivity id Generation Error",Toast.LENGTH_SHORT);
                    }

                }catch(Exception e1){CommonUtilities.showToast(parentActivity, "Error while saving the form",Toast.LENGTH_SHORT); Log.e("BizzyPulse",e1.getMessage());ACRA.getErrorReporter().handleSilentException(e1);}
            }
            else if(requestCode == REQUEST_CODE_PDF_UPDATE && resultCode == parentActivity.RESULT_OK)
            {
                // Edited signed PDF: update the activity row, step 1, the process row and the PDF
                // media entry, inserting the media entry if none exists yet.
                try
                {
                    if (!FormActivityId.equals("")) {
                        String SignedPdfPath =  intent.getStringExtra("signedPdf");
                        if(!SignedPdfPath.equals("path"))
                        {

                            String fDate = CommonUtilities.getCurrentDateTimeSave();
                            ContentValues FormActivity_cv = new ContentValues();
                            FormActivity_cv.put("Remark","");
                            FormActivity_cv.put("SignatureImg","");
                            FormActivity_cv.put("VerifyDate","");
                            FormActivity_cv.put("LastModifyDate", fDate);
                            FormActivity_cv.put("UpdateFlag", "Update");
                            FormActivity_cv.put("isSynced", "0");


                            SqlDao.UpdateRecordWithIsSynced(parentActivity, "TblProcess_FormActivity", FormActivity_cv, "FormActivityId=?",
                                    new String[]{FormActivityId});

                            ContentValues FormActivitySteps_cv = new ContentValues();
                            FormActivitySteps_cv.put("StepJson",SignedPdfPath);
                            FormActivitySteps_cv.put("LastModifyDate", fDate);
                            FormActivitySteps_cv.put("UpdateFlag", "Update");
                            FormActivitySteps_cv.put("isSynced", "0");
                            SqlDao.UpdateRecordWithIsSynced(parentActivity, "TblProcess_FormActivitySteps", FormActivitySteps_cv,
                                    "FormActivityId=? and StepId=?",new String[]{FormActivityId,"1"});


                            ContentValues ProcessCV = new ContentValues();
                            ProcessCV.put("EmpId", Session.getWorkforceId());
                            ProcessCV.put("LastModifyDate", fDate);
                            ProcessCV.put("UpdateFlag", "Update");
                            ProcessCV.put("isSynced", "0");
                            SqlDao.UpdateRecordWithIsSynced(parentActivity, "TblProcess_ProcessActivity", ProcessCV,
                                    "ProcessId=?"
                                    , new String[]{parentActivity.extras.getString("ProcessId")});

                            String Cond = FormActivityId+"_SignedPdf.pdf";
                            if(SqlDao.IsMediaFileEntryExists(parentActivity,Cond))
                            {
                                ContentValues CV = new ContentValues();
                                CV.put("Value", SignedPdfPath);
                                CV.put("Type", "pdf");
                                CV.put("RefWith","Survey");
                                CV.put("RefId",FormActivityId);
                                CV.put("isSynced", "-1");
                                SqlDao.UpdateRecordWithIsSynced(parentActivity,"TblMediaFiles",CV,"Name=?",new String[]{Cond});

                            }
                            else
                            {
                                ContentValues CV = new ContentValues();
                                CV.put("Name",FormActivityId+"_SignedPdf.pdf");
                                CV.put("Value", SignedPdfPath);
                                CV.put("Type", "pdf");
                                CV.put("RefWith","Survey");
                                CV.put("RefId",FormActivityId);
                                CV.put("isSynced", "-1");
                                SqlDao.SaveSurveyMediaFiles(parentActivity,CV);
                            }


                            SyncEvent syncEvent = new SyncEvent("mediasync", "", false);
                            EventBus.getDefault().post(new ApplicationEvents.AddSyncEvent(syncEvent));

                            CommonUtilities.showToast(parentActivity, "Form Saved Successfully", Toast.LENGTH_SHORT);

                        }

                    }
                    else {
                        CommonUtilities.showToast(parentActivity, "FormActivity id Generation Error",Toast.LENGTH_SHORT);
                    }
                    // Unlike the other branches, this reads ProcessMasterId with get().toString(),
                    // so a missing extra throws here and lands in the catch.
                    fillData(ParentId,parentActivity.extras.get("ProcessMasterId").toString());
                    EventBus.getDefault().post(new ProcessEvents.RefreshFormActivityEvent());
                }catch(Exception e1){CommonUtilities.showToast(parentActivity,"Error while saving the form",Toast.LENGTH_SHORT);Log.d("BizzyPulse",e1.getMessage()); ACRA.getErrorReporter().handleSilentException(e1);}
            }
        }
    }

	/**
	 * Installs the back-key handler each time the fragment resumes; the view must be focusable and
	 * focused for its key listener to receive the key.
	 */
	@Override
	public void onResume() {
		super.onResume();
		  getView().setFocusableInTouchMode(true);
		  getView().requestFocus();
		  getView().setOnKeyListener(new View.OnKeyListener() {          
			    @Override
			    public boolean onKey(View v, int keyCode, KeyEvent event) {
			         
			        // Only the key-down event is handled, so one press of back steps up one level
			        // rather than reacting to both down and up.
			        if(event.getAction() == KeyEvent.ACTION_DOWN){
			            switch( keyCode ){
			                case KeyEvent.KEYCODE_BACK:
			                {
				                // Inside a nested level, back pops the current id and shows the
				                // level now on top. For example, the stack ["0","15","22"] becomes
				                // ["0","15"] and level 15 is loaded. At level "0" the key is not
				                // consumed, so the activity handles back.
				                if(!ParentId.equals("0") && stack.empty() == false){
				                	stack.pop();
				                      ParentId = stack.lastElement();
                                    fillData(ParentId,parentActivity.extras.getString("ProcessMasterId"));
				                      return true;
				                	}
			                }
			                 
			            }
			 
			        }
			        // Keys other than back, and back at the top level, are left to the default
			        // handling.
			        return false;
			    }
			});
	}

}
