/*
 * Shows one client follow-up or action record and launches the activities that start, cancel or
 * postpone it. onCreateView reads the fragment arguments to choose the lookup key, and fillData
 * loads the row from SqlDao into the views. The floating buttons are wired only when that load
 * succeeds. Start opens ClientsInfo_Action_Start, after a type is picked when IsFollowup is set.
 * Cancel and Postpone collect a remark in a dialog and open ClientsInfo_Action_AddFollowup, and
 * onActivityResult then either closes the host activity or reloads the record.
 */
package com.solvelix.bizzypulse.clientfollowup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alertdialogpro.AlertDialogPro;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvelix.bizzypulse.R;
import com.solvelix.bizzypulse.adapters.ListwithIconAdapter;
import com.solvelix.bizzypulse.ordermanagement.OrderListActivity;
import com.solvelix.bizzypulse.processmanagement.FormListActivity;
import com.solvelix.bizzypulse.processmanagement.ProcessListActivity;
import com.solvelix.bizzypulse.utils.AppSetting;
import com.solvelix.bizzypulse.utils.CommonUtilities;
import com.solvelix.bizzypulse.utils.Session;
import com.solvelix.bizzypulse.utils.SqlDao;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ClientInfo_Action extends Fragment {

    /**
     * Request code for the cancel and postpone screens; only a RESULT_OK return with this code
     * makes onActivityResult reload the record.
     */
    private static int ACT_START = 123;
    /**
     * Request code for the start screen; onActivityResult finishes the host activity on any return
     * with this code, whatever its result.
     */
    private static int ACT_START_FINISH = 111;
    TextView txtTitle, txtType, txtDate, txtDesc;
    View remarkView;
    AlertDialog remarkDialog;
    ImageView typeImg;
    private Context thisContext = null;

    FloatingActionButton StartBtn = null, CancelBtn=null, PostponeBtn=null;
    FloatingActionMenu options = null;
    /**
     * Defaults only; onCreateView replaces IsFollowup and Referrer from the arguments before any
     * handler reads them.
     */
    Boolean IsFollowup = true;
    /**
     * Id is the key given to SqlDao.fetchClientAction; it comes from "ClientId" for the Client
     * referrer and from "_id" for any other.
     */
    String Referrer="Client", Id="", ClientName;
    View rootView = null;
    Bundle extras = null;
    String FollowupId = null;
    /**
     * RemarkClickListener compares WHICH_POPUP with POPUP_POSTPONE, and any other value, including
     * the starting 0, takes its cancel branch.
     */
    private int WHICH_POPUP = 0;
    private int POPUP_POSTPONE = 1;
    /**
     * Row loaded by fillData and read by every button, dialog and menu handler; it stays null
     * until fetchClientAction returns.
     */
    HashMap<String, String> sqlRecord = null;
    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Order and survey menus exist only for the Client referrer: both access rights inflate
        // the combined menu, one right inflates its own menu, and neither inflates nothing.
        if(Referrer.equals("Client")){
            if(AppSetting.HasAccess("IsOrder") && AppSetting.HasAccess("IsSurvey")){
                inflater.inflate(R.menu.clientaction_all, menu);
            }else if(AppSetting.HasAccess("IsOrder")){
                inflater.inflate(R.menu.clientaction_order, menu);
            }else if(AppSetting.HasAccess("IsSurvey")){
                inflater.inflate(R.menu.clientaction_survey, menu);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.client_info_action, container, false);
        txtTitle = (TextView) rootView.findViewById(R.id.txtActionTitle);
        txtType = (TextView) rootView.findViewById(R.id.txtActionType);
        txtDate = (TextView) rootView.findViewById(R.id.txtActionDate);
        txtDesc = (TextView) rootView.findViewById(R.id.txtActionDescription);
        StartBtn = (FloatingActionButton) rootView.findViewById(R.id.Startbutton);
        typeImg = (ImageView)rootView.findViewById(R.id.typeImg);
        options = (FloatingActionMenu) rootView.findViewById(R.id.options);
        CancelBtn = (FloatingActionButton) rootView.findViewById(R.id.cancelbutton);
        PostponeBtn = (FloatingActionButton) rootView.findViewById(R.id.postponebutton);


        extras = getArguments();
        // The context comes from the container, so this fragment must be attached with a non-null
        // parent view.
        thisContext = container.getContext();

        AppSetting.LoadSettings(thisContext);
        // getBoolean gives false when the key is absent, which sends the start button down its
        // non-follow-up branch.
        IsFollowup = extras.getBoolean("IsFollowup");
        // Referrer must be supplied, since a missing value is null and the equals call on the next
        // line would throw.
        Referrer = extras.getString("Referrer");

        // Other referrers look the record up by its own "_id", and the action menu is hidden
        // because it applies only to a client.
        if(!Referrer.equals("Client")){
            Id = extras.getString("_id");
            options.setVisibility(View.INVISIBLE);
            getActivity().invalidateOptionsMenu(); // To Remove Option Menu
        }else{
            Id = extras.getString("ClientId");
            options.setVisibility(View.VISIBLE);
        }

        // On a failed load no listener is attached; the user sees a toast and the host activity is
        // closed.
        if(fillData()) {


            StartBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In follow-up mode the user first picks a follow-up type; otherwise the type
                    // stored on the loaded record is passed on unchanged.
                    if (IsFollowup) {

                        // Declared final so the dialog's click handler can index it; the adapter
                        // shows the rows in this same order.
                        final ArrayList<HashMap<String, String>> record = SqlDao.GetFollowupTypeList(thisContext);
                        ListwithIconAdapter adapter = new ListwithIconAdapter(getActivity(), record);
                        AlertDialog.Builder builder = new AlertDialog.Builder(thisContext);
                        TextView title = new TextView(thisContext);
                        title.setText("Select Action");
                        title.setGravity(Gravity.CENTER);
                        title.setTextSize(24);
                        title.setPadding(0, 10, 0, 10);
                        title.setBackgroundColor(getResources().getColor(R.color.appColorStatus));
                        title.setTextColor(getResources().getColor(R.color.white));
                        builder.setCustomTitle(title);
                        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                Intent i = new Intent(thisContext, ClientsInfo_Action_Start.class);


                                // item is the tapped position in the adapter, so it selects the
                                // matching row of record.
                                HashMap<String, String> row = record.get(item);
                                i.putExtra("FollowupTypeName", row.get("FollowupTypeName"));
                                i.putExtra("FollowupTypeId", row.get("FollowupTypeId"));
                                i.putExtra("ClientName", sqlRecord.get("ClientName"));
                                i.putExtra("FollowupId", sqlRecord.get("FollowupId"));
                                // Both branches read ClientId from the arguments, so the arguments
                                // must carry it even when the record was found by "_id".
                                i.putExtra("ClientId", extras.get("ClientId").toString());
                                i.putExtra("IsFollowup", extras.getBoolean("IsFollowup"));

                                // Check-in time is taken now, in the device's local time,
                                // formatted as year-month-day then a 24-hour time of day.
                                String fDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                                        .format(new Date());
                                i.putExtra("checkin_time", fDate);
                                // A fresh check-in id is built from the current session's
                                // workforce id on each start.
                                i.putExtra("checkin_Id", CommonUtilities.GetEmpShortRecordId(Session.getWorkforceId()));

                                // ACT_START_FINISH makes the return from the start screen close
                                // this screen's host activity.
                                startActivityForResult(i, ACT_START_FINISH);
                            }
                        });
                        builder.create().show();
                    } else {
                        // This branch sends no IsFollowup extra, so the start screen gets whatever
                        // it uses when the key is missing.
                        Intent i = new Intent(thisContext, ClientsInfo_Action_Start.class);
                        i.putExtra("FollowupTypeName", sqlRecord.get("FollowupTypeName"));
                        i.putExtra("FollowupTypeId", sqlRecord.get("FollowupTypeId"));
                        i.putExtra("ClientName", sqlRecord.get("ClientName"));
                        i.putExtra("FollowupId", sqlRecord.get("FollowupId"));
                        i.putExtra("ClientId", extras.get("ClientId").toString());

                        String fDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                                .format(new Date());
                        i.putExtra("checkin_time", fDate);
                        i.putExtra("checkin_Id", CommonUtilities.GetEmpShortRecordId(Session.getWorkforceId()));

                        startActivityForResult(i, ACT_START_FINISH);
                    }
                }
            });
            CancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The floating menu is closed with animation before the dialog opens, so it
                    // does not stay expanded behind the dialog.
                    options.close(true);
                    AlertDialogPro.Builder materialDialog = new AlertDialogPro.Builder(thisContext);
                    LayoutInflater inflater = LayoutInflater.from(thisContext);
                    // remarkView is a field overwritten by each dialog, and the Confirm handler reads
                    // it when clicked, so it always sees the most recently inflated remark view.
                    remarkView = inflater.inflate(R.layout.cancel_action_dialog, null);
                    materialDialog.setView(remarkView);
                    materialDialog.setTitle("Cancel Alert");
                    materialDialog.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            EditText txtRemarks = (EditText) remarkView.findViewById(R.id.txtremarks);
                            // An empty remark starts nothing: the dialog closes with the message.
                            if (txtRemarks.getText().length() == 0) CommonUtilities.showToast(thisContext, "Please enter remark", Toast.LENGTH_SHORT);
                            else {
                                Intent i = new Intent(thisContext, ClientsInfo_Action_AddFollowup.class);
                                i.putExtra("Title", "Cancel Alert");
                                i.putExtra("ActType", "Cancel");
                                i.putExtra("ClientId", extras.get("ClientId").toString());
                                i.putExtra("ClientName", sqlRecord.get("ClientName"));
                                i.putExtra("FollowupId", sqlRecord.get("FollowupId"));
                                // The remark is passed as the EditText's Editable, a CharSequence,
                                // not as a String.
                                i.putExtra("Reason", txtRemarks.getText());
                                i.putExtra("IsFollowup", IsFollowup);

                                // ACT_START means the record is reloaded only when the cancel
                                // screen returns RESULT_OK.
                                startActivityForResult(i, ACT_START);
                            }
                        }
                    });
                    materialDialog.setNegativeButton("Back", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    materialDialog.show();
                }
            });
            // Postpone mirrors Cancel; only the title, the button label and the ActType extra
            // differ.
            PostponeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    options.close(true);
                    AlertDialogPro.Builder materialDialog = new AlertDialogPro.Builder(thisContext);

                    LayoutInflater inflater = LayoutInflater.from(thisContext);
                    // This overwrites the same remarkView field that the Cancel dialog uses, so
                    // each dialog reads its own freshly inflated remark view.
                    remarkView = inflater.inflate(R.layout.cancel_action_dialog, null);

                    materialDialog.setView(remarkView);

                    materialDialog.setTitle("Postpone Alert");

                    materialDialog.setPositiveButton("Postpone", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            EditText txtRemarks = (EditText) remarkView.findViewById(R.id.txtremarks);
                            if (txtRemarks.getText().length() == 0) CommonUtilities.showToast(thisContext, "Please enter remark", Toast.LENGTH_SHORT);
                            else {
                                Intent i = new Intent(thisContext, ClientsInfo_Action_AddFollowup.class);
                                i.putExtra("Title", "Postpone Alert");
                                i.putExtra("ActType", "Postpone");
                                i.putExtra("ClientId", extras.get("ClientId").toString());
                                i.putExtra("ClientName", sqlRecord.get("ClientName"));
                                i.putExtra("FollowupId", sqlRecord.get("FollowupId"));
                                i.putExtra("Reason", txtRemarks.getText());
                                i.putExtra("IsFollowup", IsFollowup);

                                startActivityForResult(i, ACT_START);
                            }
                        }
                    });

                    materialDialog.setNegativeButton("Back", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    materialDialog.show();
                }

            });
        }
        else{
            // The cast requires the host activity to be a ClientsInfoActivity.
            Toast.makeText(thisContext, "Sorry! Client Followup Does not exists.", Toast.LENGTH_SHORT).show();
            ((ClientsInfoActivity)getActivity()).finish();

        }
        return rootView;
    }

    /**
     * Returns false when any step throws. For example, a null row fails at the FollowupId read,
     * and a row without FollowupTypeName fails at toLowerCase after the text views are already
     * filled. The same call reloads the views after a cancel or postpone.
     */
    private boolean fillData(){
        Boolean ret = true;
        try{


            sqlRecord = SqlDao.fetchClientAction(thisContext, Referrer, Id);
            FollowupId = sqlRecord.get("FollowupId");
            txtTitle.setText(sqlRecord.get("Title"));
            txtType.setText(sqlRecord.get("FollowupTypeName"));
            txtDate.setText(CommonUtilities.DateConvert(sqlRecord.get("FollowupDate")));
            txtDesc.setText(sqlRecord.get("FollowupDesc"));
            ClientName = sqlRecord.get("ClientName");
            // The icon is chosen by the lower-cased type name, so a type named "Call" is resolved
            // as "call" among the R.drawable fields.
            typeImg.setImageResource(CommonUtilities.getId(sqlRecord.get("FollowupTypeName").toLowerCase(), R.drawable.class));
        }
        catch (Exception e){
            ret = false;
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
        // Set here, after onCreateView has read Referrer, so onCreateOptionsMenu chooses the menu
        // from the real referrer rather than the default.
        setHasOptionsMenu(true);


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, matched or not, is reported as handled by returning true.
        switch (item.getItemId()) {
            case R.id.action_order:{
                // launch activity order
                        Intent i = new Intent(thisContext, OrderListActivity.class );
                        i.putExtra("ClientId", extras.get("ClientId").toString());
                        i.putExtra("ClientName", ClientName);
                        i.putExtra("TrgType", "Client");

                        startActivity(i);
            }
                return true;
            case R.id.action_survey:{
                // The number of processes decides the route: exactly one goes straight to its form
                // list, and any other count, zero included, opens the process list.
                JsonArray processes = SqlDao.GetProcessList(thisContext);


                switch (processes.size()) {
                    case 1:
                        // The body returns on the first element, so with exactly one process it
                        // runs once.
                        for (JsonElement el : processes) {
                            JsonObject process = el.getAsJsonObject();
                            Intent i = new Intent(thisContext, FormListActivity.class);
                            HashMap<String,String> processActivity = SqlDao.IsProcessActivityExists(thisContext,process.get("ProcessMasterId").getAsString(), extras.getString("ClientId"));
                            // A non-empty ProcessId means an activity already exists for this
                            // process and client, and it is reopened with IsNew false. An empty
                            // one gets a new id built from the workforce id, with IsNew true.
                            if(!processActivity.get("ProcessId").equals("")){
                                // The keys are written into the fragment's own arguments bundle,
                                // so they stay there afterwards, and every other argument travels
                                // in the intent too.
                                extras.putString("ProcessId",processActivity.get("ProcessId"));
                                extras.putBoolean("IsNew",false);
                            }
                            else{
                                extras.putString("ProcessId",CommonUtilities.GetEmpShortRecordId(Session.getWorkforceId()));
                                extras.putBoolean("IsNew",true);
                            }
                            extras.putString("ProcessMasterId",process.get("ProcessMasterId").getAsString());
                            extras.putString("Name", process.get("Name").getAsString());
                            extras.putString("TrgType", "Client");
                            i.putExtras(extras);

                            startActivity(i);
                            return true;
                        }
                    default:
                        Intent processListIntent = new Intent(thisContext, ProcessListActivity.class );
                        processListIntent.putExtra("ClientId", extras.get("ClientId").toString());
                        processListIntent.putExtra("ClientName", ClientName);
                        processListIntent.putExtra("TrgType", "Client");
                        startActivity(processListIntent);
                }

            }
                return true;
            default:
                break;
        }

        return true;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any return from the start screen, RESULT_CANCELED included, closes the host activity.
        if (requestCode == ACT_START_FINISH ) {
            getActivity().finish();
        }
        // Other result codes leave the displayed record unchanged.
        if (requestCode == ACT_START && resultCode == Activity.RESULT_OK) {
            fillData();
        }
    }
    /**
     * View click listener for a remark dialog: it reads remarkView, sends a postpone or cancel
     * request to ClientsInfo_Action_AddFollowup, and dismisses remarkDialog. remarkView,
     * remarkDialog and sqlRecord must all be set before a click arrives.
     */
    class RemarkClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v) {

            EditText txtRemarks = (EditText) remarkView.findViewById(R.id.txtremarks);
            // Only a non-empty remark proceeds; an empty one shows a toast and leaves remarkDialog
            // open.
            if (txtRemarks.getText().length() != 0) {
                if(WHICH_POPUP == POPUP_POSTPONE){
                    // Postpone followup


                    Intent i = new Intent(thisContext, ClientsInfo_Action_AddFollowup.class);
                    i.putExtra("Title", "Postpone Followup");
                    i.putExtra("ActType", "Postpone");
                    i.putExtra("ClientName", sqlRecord.get("ClientName"));
                    i.putExtra("FollowupId", sqlRecord.get("FollowupId"));
                    i.putExtra("Reason", txtRemarks.getText());
                    i.putExtra("ClientId", extras.get("ClientId").toString());

                    startActivityForResult(i, ACT_START);
                    // The dialog is dismissed only after the request has started, so an invalid
                    // remark keeps it on screen for correction.
                    remarkDialog.dismiss();

                }
                else{
                    // cancel followup
                    Intent i = new Intent(thisContext, ClientsInfo_Action_AddFollowup.class);
                    i.putExtra("Title", "Cancel Followup");
                    i.putExtra("ActType", "Cancel");
                    i.putExtra("ClientName", sqlRecord.get("ClientName"));
                    i.putExtra("FollowupId", sqlRecord.get("FollowupId"));
                    i.putExtra("Reason", txtRemarks.getText());
                    // Unlike the button dialogs, this listener sends no IsFollowup extra for
                    // either action.
                    i.putExtra("ClientId", extras.get("ClientId").toString());

                    startActivityForResult(i, ACT_START);
                    remarkDialog.dismiss();

                }
            }
            else{
                CommonUtilities.showToast(thisContext,"Please enter remark", Toast.LENGTH_SHORT);

            }
        }
    }
}
