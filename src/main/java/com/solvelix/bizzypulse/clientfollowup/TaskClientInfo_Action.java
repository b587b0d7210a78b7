/*
 * Shows one task's details from the local database and, when Start is tapped, opens the screen the
 * task definition points to: a JSON form or a process's form list. The "taskjson", "DefJson" and
 * "TaskId" arguments are parsed in onCreateView and kept in fields that the click handler and
 * onActivityResult read later. OpenNewForm must run before the form result arrives, because it
 * sets FormMasterId, FormActivityId and ProcessActivityId, which the save path writes. When the
 * form returns OK, the result is stored as a form activity with its steps, a process activity,
 * media rows, a task stage change and a task transaction. The view is then refreshed and a media
 * sync event is posted.
 */
package com.solvelix.bizzypulse.clientfollowup;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solvelix.bizzypulse.Dao.SyncEvent;
import com.solvelix.bizzypulse.PTevents.ApplicationEvents;
import com.solvelix.bizzypulse.R;
import com.solvelix.bizzypulse.commonhelper.JsonHelper;
import com.solvelix.bizzypulse.processmanagement.FormListActivity;
import com.solvelix.bizzypulse.reporting.BizzyApplication;
import com.solvelix.bizzypulse.utils.AppSetting;
import com.solvelix.bizzypulse.utils.CommonUtilities;
import com.solvelix.bizzypulse.utils.Session;
import com.solvelix.bizzypulse.utils.SqlDao;
import com.solrivan.jsonwizard.activities.JsonFormActivity;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskClientInfo_Action extends Fragment {
    String FormMasterId;
    String ProcessActivityId;
    String   ProcessMasterId;
    AlertDialog remarkDialog;
    /**
     * Request codes tell onActivityResult which launched screen returned: 6767 is the JSON form
     * and 67 is the process form list.
     */
    private static int REQUEST_CODE_JSON_NEW = 6767;
    private static int ACT_START = 123;
    private static  int REQUEST_CODE_REFRESH = 67;
    private Context thisContext = null;
    FloatingActionButton StartBtn=null;
    FloatingActionButton CancelBtn=null;
    FloatingActionButton PostponeBtn=null;
    FloatingActionMenu options=null;
    View rootView=null;
    Bundle extras = null;
    String FollowupId = null;
    JsonObject taskJson,DefJson=null;
    private int WHICH_POPUP=0;
    private int POPUP_POSTPONE=1;
    private int  POPUP_CANCEL=2;
    HashMap<String,String>sqlRecord=null;


    TextView txtClientName;
    TextView txtTitle ;
    TextView txtType ;
    TextView txtStage;
    TextView txtDesc;
    TextView txtDueDate;
    ImageView imageView;
    View remarkView;
    String ClientName;
    /**
     * Starts empty; onActivityResult refuses to save while it is still empty, and RefreshId fills
     * it when a form is opened.
     */
    String FormActivityId="";

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tasks_list_item, container, false);

        txtClientName = (TextView)rootView.findViewById(R.id.ClientName);
        txtTitle = (TextView)rootView.findViewById(R.id.Title);
        txtType = (TextView)rootView.findViewById(R.id.Type);
        txtStage = (TextView)rootView.findViewById(R.id.Stage);
        txtDesc = (TextView)rootView.findViewById(R.id.Desc);
        txtDueDate = (TextView)rootView.findViewById(R.id.DueDate);
        imageView = (ImageView)rootView.findViewById(R.id.Icon);

        StartBtn=(FloatingActionButton)rootView.findViewById(R.id.Startbutton);
        options=(FloatingActionMenu)rootView.findViewById(R.id.options);
        CancelBtn=(FloatingActionButton)rootView.findViewById(R.id.cancelbutton);
        PostponeBtn=(FloatingActionButton)rootView.findViewById(R.id.postponebutton);

        extras=getArguments();

        // The context comes from the parent container, so the fragment has to be inflated into
        // one.
        thisContext = container.getContext();
        AppSetting.LoadSettings(thisContext);

     options.setVisibility(View.VISIBLE);


        // Both arguments must hold JSON object text; the parse throws otherwise, before any
        // listener is attached.
        taskJson= new JsonParser().parse(extras.getString("taskjson")).getAsJsonObject();
        DefJson= new JsonParser().parse(extras.getString("DefJson")).getAsJsonObject();

        // Listeners are attached only when the task row was found and shown; otherwise a toast
        // appears and the buttons do nothing.
        Boolean taskFound = fillData(extras.getString("TaskId"));

        if(taskFound) {

            StartBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OnStartClick();
                }
            });

            CancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            PostponeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

        }else {
            Toast.makeText(thisContext,"Sorry! Details Are Missing.",Toast.LENGTH_SHORT).show();
        }

        return rootView;
    }


    /**
     * Dispatches on DefJson "Refers". For "Process", RefId and RefType must both be non-empty.
     * RefType "Form" looks up the form to get its ProcessMasterId and then calls OpenNewForm.
     * RefType "Process" opens FormListActivity for that process. "Followup" and "Order" only show
     * a toast, and any other value does nothing.
     */
    private void OnStartClick(){
        switch (DefJson.get("Refers").getAsString()){
            case "Process":

                String  RefId = DefJson.get("RefId").getAsString();
                if(RefId.isEmpty()){
                    Toast.makeText(thisContext,"Configuration Error! Ref Id is not valid",Toast.LENGTH_SHORT).show();
                    // break leaves the whole switch, so no lookup runs with a blank reference.
                    break;
                }

                String RefType = DefJson.get("RefType").getAsString();
                if(RefType.isEmpty()){
                    Toast.makeText(thisContext,"Configuration Error! Ref Type is not valid",Toast.LENGTH_SHORT).show();
                    break;
                }

                if(RefType.equals("Form")) {
                    JsonArray jsonArray = SqlDao.GetForm(thisContext,RefId);
                    if(jsonArray.size()>0) {
                        // Kept in a field because onActivityResult writes it into the process
                        // activity row after the form returns.
                        ProcessMasterId = jsonArray.get(0).getAsJsonObject().get("ProcessMasterId").getAsString();
                        OpenNewForm(RefId);
                    }else{
                        Toast.makeText(thisContext,"Configuration Error! Form Id is not valid",Toast.LENGTH_SHORT).show();
                    }
                }else if(RefType.equals("Process")){
                    JsonArray jsonArray = SqlDao.GetProcess(thisContext,RefId);
                    if(jsonArray.size()>0){
                        JsonObject process = jsonArray.get(0).getAsJsonObject();
                        Intent i = new Intent(thisContext,FormListActivity.class);

                        // Looks for an existing process activity of this process for this task,
                        // with the task id in the client slot. An empty "ProcessId" means none
                        // exists, so a fresh id is generated and IsNew is true; otherwise the
                        // existing id is reused with IsNew false.
                        HashMap<String,String> processActivity = SqlDao.IsProcessActivityExists(thisContext,process.get("ProcessMasterId").getAsString(),taskJson.get("TaskId").getAsString());
                        if(!processActivity.get("ProcessId").equals("")) {
                            i.putExtra("ProcessId", processActivity.get("ProcessId"));
                            i.putExtra("IsNew", false);
                        }else{
                            i.putExtra("ProcessId", CommonUtilities.GetEmpShortRecordId(Session.getWorkforceId()));
                            i.putExtra("IsNew", true);
                        }

                        i.putExtra("ProcessMasterId", process.get("ProcessMasterId").getAsString());
                        i.putExtra("Name", process.get("Name").getAsString());
                        i.putExtra("ClientId", taskJson.get("TaskId").getAsString());
                        i.putExtra("ClientName", taskJson.get("Title").getAsString());
                        i.putExtra("taskjson", taskJson.toString());
                        i.putExtra("DefJson", DefJson.toString());
                        i.putExtra("TrgType", "Task");
                        i.putExtra("Action_Task_ID", taskJson.get("TaskId").getAsString());
                        // Whatever result code this screen returns, onActivityResult reloads the
                        // task details.
                        startActivityForResult(i, REQUEST_CODE_REFRESH);
                    }else{
                        Toast.makeText(thisContext,"Configuration Error! Process Id is not valid",Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case "Followup":

                String clientId = taskJson.get("ClientId").getAsString();

                Toast.makeText(thisContext,"Client Followup will open",Toast.LENGTH_SHORT).show();

                break;
            case "Order":
                Toast.makeText(thisContext,"Order Screen will be opened",Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }

    }

    /**
     * Generates a new record id from the current workforce id.
     */
    private void RefreshId(){
        FormActivityId = CommonUtilities.GetEmpShortRecordId(Session.getWorkforceId());
    }




    /**
     * Prepares and launches the JSON form for form id RefId. It generates fresh form and process
     * activity ids and builds the form JSON from the stored step definitions. It sets read-only
     * mode when the task already sits at the definition's expected stage, then starts
     * JsonFormActivity.
     */
    private void OpenNewForm(String RefId) {

        try{
            FormMasterId = RefId;
            RefreshId();
            // A second id from the same generator; it links the form activity, its summary fields
            // and the process activity row saved later.
            ProcessActivityId = CommonUtilities.GetEmpShortRecordId(Session.getWorkforceId());

            // Element 0 holds the step count and element 1 the step definitions text; empty
            // definitions mean the form has no steps, so only a toast is shown.
            String[] stepJson = SqlDao.GetFormsSteps(thisContext,FormMasterId);
            if(stepJson[1].length()>0) {
                // merge the step count and the step definitions into one JSON object
                JSONObject jo = new JSONObject();
                jo.put("count", String.valueOf(stepJson[0]));
                // Splices the count object and the step text into one object: the count object
                // loses its closing brace, then the step text's last character is dropped and
                // replaced by "}". With count 2 and step text "step1":{..}, the result is
                // {"count":"2","step1":{..}}.
                String jsonCombined = jo.toString().substring(0, jo.toString().length() -1 ) +","+ stepJson[1];
                jsonCombined = jsonCombined.substring(0, jsonCombined.length() -1 ) +"}";

                // Summary fields for this process activity and form are passed to the form as
                // "mapJson".
                JSONObject jMapObjects = SqlDao.GetSummaryFields(thisContext,ProcessActivityId,FormMasterId);

                Intent intent = new Intent(thisContext,JsonFormActivity.class);

                intent.putExtra("FormMasterId", RefId);
                intent.putExtra("json", jsonCombined);
                intent.putExtra("mapJson", jMapObjects.toString());
                intent.putExtra("IsEdit", false);
                // When the task's current stage already equals the stage that submitting would
                // set, the form opens read-only.
                if(DefJson.get("Exp_StageId").getAsString().equals(taskJson.get("StageId").getAsString())){
                    intent.putExtra("IsReadOnly", true);
                }else {
                    intent.putExtra("IsReadOnly", false);
                }
                intent.putExtra("CompCode", Session.getCompCode());
                intent.putExtra("FormActivityId", FormActivityId);
                intent.putExtra("IsSynced", false);
                intent.putExtra("ProcessActivityId", ProcessActivityId);
                intent.putExtra("app_dir", BizzyApplication.PACKAGE_DIR);
                startActivityForResult(intent, REQUEST_CODE_JSON_NEW);
            }else{
                Toast.makeText(thisContext,"Sorry! Not Implemented yet",Toast.LENGTH_SHORT).show();
            }
        }catch (JSONException e){
            Log.d("BizzyPulse",e.getMessage());
        }
    }


    /**
     * Fetches the task by id and fills the text views, with the due date converted for display.
     * ClientName and Desc are set only when non-empty, so earlier text stays otherwise. Returns
     * true only when a row was found and no exception occurred. It is called again after each
     * returned screen to show the updated stage.
     */
    private boolean fillData(String TaskId){
        Boolean ret = false;
        try {
            JsonArray jsonArray = SqlDao.fetchTask(thisContext,TaskId);
            if (jsonArray.size()>0 ){

                JsonObject jsonObject = jsonArray.get(0).getAsJsonObject();
                txtTitle.setText(JsonHelper.getValueOrNone(jsonObject,"Title"));

                // This local variable shadows the ClientName field, which this method leaves
                // untouched.
                String ClientName=  JsonHelper.getValueOrNone(jsonObject,"ClientName");
                if (!ClientName.isEmpty()) txtClientName.setText(ClientName);
                String Desc= JsonHelper.getValueOrNone(jsonObject,"Desc");
                if (!Desc.isEmpty())  txtDesc.setText(Desc);
                txtType.setText(JsonHelper.getValueOrNone(jsonObject,"TaskTypeName"));
                txtStage.setText(JsonHelper.getValueOrNone(jsonObject,"Stage"));
                String DateString = JsonHelper.getValueOrNone(jsonObject,"TaskDueDate");
                DateString = CommonUtilities.DateConvert(DateString);
                txtDueDate.setText(DateString);
                ret=true;

            }
        }catch (Exception e) {   Log.d("BizzyPulse",String.valueOf(e.getMessage()));
            ret=false;
        }
        return ret;
    }




    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }


    /**
     * Handles two results. Any return from the process form list reloads the task. An OK return
     * from the JSON form saves its answers and media, moves the task stage and records a
     * transaction.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Runs for any result code, including a cancelled screen.
        if(requestCode == REQUEST_CODE_REFRESH) {
            fillData(extras.getString("TaskId"));

        }

        // Requires the "json" and "MediaJson" extras; if either is missing or malformed, the
        // exception is logged by the catch below and nothing is saved.
        if (requestCode == REQUEST_CODE_JSON_NEW && resultCode == Activity.RESULT_OK) {
            try {
                JSONObject jsonObject = new JSONObject(data.getStringExtra("json"));
                JSONObject jsonMediaObject =new JSONObject(data.getStringExtra("MediaJson"));
                // The location may be absent, in which case the session's stored latitude and
                // longitude are written instead.
                Location location = (Location) data.getParcelableExtra("Location");

                if (!FormActivityId.equals("")) {

                    String fDate = CommonUtilities.getCurrentDateTimeSave();

                    ContentValues iniValues = new ContentValues();
                    iniValues.put("FormActivityId", FormActivityId);
                    iniValues.put("FormMasterId", FormMasterId);
                    iniValues.put("ProcessId", ProcessActivityId);
                    iniValues.put("CreatedDate",fDate);

                    iniValues.put("IsActive", "1");
                    iniValues.put("IsVerify", "0");
                    iniValues.put("ParentFormActivityId", "0");
                    iniValues.put("Remark", "");
                    iniValues.put("StageId", "1");
                    iniValues.put("SignatureImg","");
                    iniValues.put("VerifyDate", "");

                    iniValues.put("LastModifyDate",fDate);
                    iniValues.put("UpdateFlag","Save");
                    iniValues.put("isSynced", "0");
                    // Without Play services the form returns no location; the stored one is used.
                    iniValues.put("Lat", String.valueOf(location != null ? location.getLatitude() : Session.GetCurrLat()));
                    iniValues.put("Long", String.valueOf(location != null ? location.getLongitude() : Session.GetCurrLong()));


                    // SaveFormActivity returns -1 on failure. Then the step rows and the process
                    // activity are skipped, but the media rows, task update and transaction below
                    // are still written.
                    if (SqlDao.SaveFormActivity(thisContext,iniValues) != -1) {
                        Iterator keys = jsonObject.keys();
                        int i = 0;
                        while (keys.hasNext()) {
                            String key = (String)keys.next();
                            // Only object-valued entries are treated as steps; any other value is
                            // skipped and does not advance the row counter.
                            if(jsonObject.get(key) instanceof JSONObject){
                                // The step number is the text after the first four characters, so
                                // "step3" gives 3. A key without digits there throws, the outer
                                // catch logs it, and the remaining saves are skipped while rows
                                // already written stay.
                                int stepId = Integer.valueOf(key.substring(4, key.length()));
                                JSONObject stepObject = new JSONObject();
                                stepObject.put(key,jsonObject.get(key));

                                String json= stepObject.toString();
                                // Strips the outer braces, so {"step3":{..}} is stored as
                                // "step3":{..}.
                                json = json.substring(1, json.length() - 1);

                                ContentValues stepValues = new ContentValues();

                                // The index is appended as text to a freshly generated id, so the
                                // steps get that id followed by 1, 2, 3 and so on.
                                stepValues.put("Id", CommonUtilities.GetEmpShortRecordId(Session.getWorkforceId()) + (i + 1));
                                stepValues.put("StepId", stepId);
                                stepValues.put("FormActivityId", FormActivityId);
                                stepValues.put("IsActive", "1");
                                stepValues.put("StepJson",json );
                                stepValues.put("CreatedDate",fDate);

                                stepValues.put("LastModifyDate",fDate);
                                stepValues.put("UpdateFlag","Save");
                                stepValues.put("isSynced", "0");

                                SqlDao.SaveFormActivitySteps(thisContext, stepValues);


                                i++;
                            }
                        }

                        // store in process activity for the task
                        ContentValues processValues = new ContentValues();
                        processValues.put("ProcessId", ProcessActivityId);
                        // The task id goes in ClientId with TrgType "Task", the same pairing
                        // OnStartClick uses to find an existing process activity for this task.
                        processValues.put("ClientId",taskJson.get("TaskId").getAsString());
                        processValues.put("EmpId",Session.getWorkforceId());
                        processValues.put("CreatedDate",fDate);
                        processValues.put("ProcessMasterId",ProcessMasterId);
                        processValues.put("IsActive","1");
                        processValues.put("StageId","1");
                        processValues.put("Remarks","");
                        processValues.put("TrgType","Task");
                        processValues.put("LastModifyDate",fDate);
                        processValues.put("UpdateFlag","Save");
                        processValues.put("isSynced", "0");
                        SqlDao.SaveProcessActivity(thisContext, processValues);





                    }

                    // Media names are prefixed with the form activity id taken from the media
                    // JSON, giving the form activity id, an underscore and the entry's key.
                    String RefId = jsonMediaObject.get("FormActivityId").toString();
                    String RefWith = jsonMediaObject.get("RefWith").toString();
                    JSONArray mediaFiles = jsonMediaObject.getJSONArray("MediaFiles");
                    for(int i=0;i<mediaFiles.length();i++) {
                        JSONObject innerObject = mediaFiles.getJSONObject(i);
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("Name", RefId+"_"+innerObject.getString("key"));
                        contentValues.put("Value", innerObject.getString("value") );
                        contentValues.put("Type", innerObject.getString("type") );
                        contentValues.put("RefWith", RefWith );
                        contentValues.put("RefId", RefId);
                        // Media rows get isSynced "-1", while every other row saved here gets "0".
                        contentValues.put("isSynced", "-1");
                        SqlDao.SaveSurveyMediaFiles(thisContext, contentValues);
                    }




                    // move the task to its expected stage
                    ContentValues cValTask   = new ContentValues();
                    cValTask.put("TaskId", taskJson.get("TaskId").getAsString());
                    cValTask.put("StageId", DefJson.get("Exp_StageId").getAsString());
                    cValTask.put("ClosingDate", fDate);
                    cValTask.put("CheckoutActivityId", "");
                    cValTask.put("Remarks", "");
                    cValTask.put("UpdateFlag", "Update");
                    cValTask.put("LastModifyDate", fDate);
                    cValTask.put("isSynced", "0");
                    SqlDao.UpdateRecordWithIsSynced(thisContext, "TblTask", cValTask, "TaskId=?",new String[]{taskJson.get("TaskId").getAsString()});


                    // Looks up the Stage and Status names for the new stage id; they are copied
                    // into the transaction row.
                    HashMap<String, String> map = SqlDao.GetTaskStatus(thisContext, DefJson.get("Exp_StageId").getAsString());

                    String transactionId = CommonUtilities.GetEmpShortRecordId(Session.getWorkforceId());

                    ContentValues contentValues = new ContentValues();
                    contentValues.put("TaskTransaction_ID", transactionId);
                    contentValues.put("Action_Task_ID", taskJson.get("TaskId").getAsString());
                    // The action type is the task type name followed by ": Form Filled".
                    contentValues.put("ActionType", taskJson.get("TaskTypeName").getAsString() + ": Form Filled");
                    contentValues.put("EmpId", Session.getWorkforceId());
                    contentValues.put("ClientId", taskJson.get("ClientId").getAsString());
                    contentValues.put("Transaction_ID", FormActivityId);
                    contentValues.put("Stage", map.get("Stage"));
                    contentValues.put("Status", map.get("Status"));
                    contentValues.put("Remarks", "Task Submitted");
                    contentValues.put("CreatedDate", fDate);
                    contentValues.put("isSynced", "0");
                    SqlDao.SaveTaskTransaction(thisContext, contentValues);
                    // Reloads the task view so the new stage is shown.
                    fillData(extras.getString("TaskId"));

                    SyncEvent syncEvent = new SyncEvent("mediasync", "", true);
                    // Posts an AddSyncEvent carrying a "mediasync" SyncEvent on the default
                    // EventBus for whichever subscriber handles syncing.
                    EventBus.getDefault().post(new ApplicationEvents.AddSyncEvent(syncEvent));

                } else {
                    CommonUtilities.showToast(thisContext, "FormActivity id Generation Error", Toast.LENGTH_SHORT);
                }
            } catch (Exception e) {
                Log.e("BizzyPulse",String.valueOf(e.getMessage()));
            }
        }
    }


}
