/*
 * Records an action on a client followup: onCreate reads the intent extras, fills default title,
 * date, time and priority, and starts a one-shot location fix that updates lat and lng. IsFollowup
 * decides both the menu label and what saving does. When true, the entered fields go as JSON into
 * the received extras bundle, which is forwarded to ClientsInfo_Action_AddFollowup. When false,
 * the followup is marked closed and an action row is written through SqlDao; on success, upsync
 * and main-screen refresh events are posted on EventBus. Location updates started in onCreate are
 * stopped in onDestroy.
 */
package com.solvelix.bizzypulse.clientfollowup;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.solvelix.bizzypulse.Dao.SyncEvent;
import com.solvelix.bizzypulse.PTevents.ApplicationEvents;
import com.solvelix.bizzypulse.PTevents.MainActivityEvents;
import com.solvelix.bizzypulse.R;
import com.solvelix.bizzypulse.utils.CommonUtilities;
import com.solvelix.bizzypulse.utils.Session;
import com.solvelix.bizzypulse.utils.SqlDao;
import com.rengwuxian.materialedittext.MaterialEditText;

import de.greenrobot.event.EventBus;

import fr.ganfra.materialspinner.MaterialSpinner;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientsInfo_Action_Start extends ActionBarActivity {
    /**
     * Bundle from the launching intent, set in onCreate before fillData and the menu handler read
     * it; the followup path adds keys to this same bundle and forwards it whole.
     */
    Bundle extras = null;
    /**
     * Chooses between forwarding to the add-followup screen (true) and closing the followup in
     * place (false); onCreate always overwrites this default.
     */
    Boolean IsFollowup = true;
    MaterialEditText txtTitle, TxtDesc;
    TextView txtDate, txtTime;
    MaterialSpinner spnPriority;
    String StrFlpType;
    /**
     * Stay at 0.00 until useCurrentLocation gets a non-zero pair; on the close path they are
     * stored as the action's Lat and Long.
     */
    double lat = 0.00, lng = 0.00;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.client_action_action);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setElevation(0);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        extras = getIntent().getExtras();
        // getBoolean yields false when the key is absent, so a missing flag selects the close
        // path.
        IsFollowup = extras.getBoolean("IsFollowup");
        StrFlpType = extras.getString("FollowupTypeName");
        actionBar.setTitle(StrFlpType);
        actionBar.setSubtitle(extras.getString("ClientName"));

        txtTitle = (MaterialEditText) findViewById(R.id.txtFollowupTitle);
        TxtDesc = (MaterialEditText) findViewById(R.id.txtFollowDesc);
        spnPriority = (MaterialSpinner) findViewById(R.id.spnPriority);
        txtDate = (TextView) findViewById(R.id.txtFolllowupDate);
        txtTime = (TextView) findViewById(R.id.txtFollowupTime);
        // Runs after the views are looked up because it writes into them.
        fillData();
        // A single fix: the listener runs once, replacing lat and lng and saving the location to
        // preferences.
        SmartLocation.with(this).location().oneFix().start(new OnLocationUpdatedListener() {
            @Override
            public void onLocationUpdated(Location location) {
                useCurrentLocation(location.getLatitude(), location.getLongitude());
                CommonUtilities.saveLocationInPref(ClientsInfo_Action_Start.this, location);
            }
        });
        // Applies the stored session coordinates at once so lat and lng have a value before the
        // fix arrives; a later fix overwrites them.
        useCurrentLocation(Session.GetCurrLat(), Session.GetCurrLong());
    }

    private void fillData() {
        // Default title is the followup type name, a space and today's display date, so a type
        // "Visit" gives "Visit " followed by the date.
        txtTitle.setText(extras.getString("FollowupTypeName") + " " + CommonUtilities.getCurrentDateDisplay());
        TxtDesc.requestFocus();
        txtDate.setText(CommonUtilities.getCurrentDateDisplay());
        txtTime.setText(CommonUtilities.getCurrentTimeDisplay());
        // The chosen text is copied unchanged into the JSON Priority field when saving.
        String[] ITEMS = {"Normal", "Medium", "High"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, ITEMS);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnPriority.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.next_action, menu);
        MenuItem nextItem = menu.findItem(R.id.action_next);
        // The label names the step that onOptionsItemSelected will take for the same flag.
        if (IsFollowup) {
            nextItem.setTitle("Next Alert");
        } else {
            nextItem.setTitle("Done");
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_next:
                // Title and then description must both be non-empty; the first empty one shows a
                // toast and the screen stays open without saving.
                if (txtTitle.getText().length() == 0) {
                    CommonUtilities.showToast(ClientsInfo_Action_Start.this, "Please fill in title.", Toast.LENGTH_SHORT);
                    return true;
                } else if (TxtDesc.getText().length() == 0) {
                    CommonUtilities.showToast(ClientsInfo_Action_Start.this, "Please fill in description.", Toast.LENGTH_SHORT);
                    return true;
                } else {
                    if (IsFollowup) {
                        // Status is always "Open" here; the followup is created on the next
                        // screen.
                        JSONObject jsonObj = new JSONObject();
                        try {
                            jsonObj.put("Type", StrFlpType);
                            jsonObj.put("Title", txtTitle.getText());
                            jsonObj.put("Desc", TxtDesc.getText());
                            jsonObj.put("Status", "Open");
                            jsonObj.put("Priority", spnPriority.getSelectedItem().toString());
                            jsonObj.put("Date", txtDate.getText());
                            jsonObj.put("Time", txtTime.getText());
                            Intent i = new Intent(this, ClientsInfo_Action_AddFollowup.class);
                            // Keys are added to the bundle received from the intent, so every
                            // original extra travels to the next screen with the new ones.
                            extras.putString("Message", jsonObj.toString());
                            extras.putString("Title", "Add Followup");
                            // An existing ActType is passed on unchanged; without one the next
                            // screen gets "Add".
                            if (extras.containsKey("ActType"))
                                extras.putString("ActType", extras.getString("ActType"));
                            else
                                extras.putString("ActType", "Add");
                            // Local time in yyyy-MM-dd HH:mm:ss form.
                            String fDate = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date());
                            extras.putString("checkout_time", fDate);
                            extras.putString("checkout_Id", CommonUtilities.GetEmpShortRecordId(Session.getWorkforceId()));
                            i.putExtras(extras);
                            startActivity(i);
                            // Closes this screen so going back from the add-followup screen skips
                            // it.
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Update of the existing followup: closed, with isSynced "0" and
                        // UpdateFlag "Update" for the next upload, and RetryAt set to now in
                        // milliseconds.
                        ContentValues initialValues = new ContentValues();
                        initialValues.put("FollowupId", extras.getString("FollowupId"));
                        initialValues.put("Status", "Close");
                        initialValues.put("CheckoutActivityId", CommonUtilities.GetEmpShortRecordId(Session.getWorkforceId()));
                        // One string is used for both ClosingDate and ModifyDate so they match
                        // exactly.
                        String fDate = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date());
                        initialValues.put("ClosingDate", fDate);
                        initialValues.put("ModifyDate", fDate);
                        initialValues.put("ModifyBy", Session.getWorkforceId());
                        initialValues.put("isSynced", "0");
                        initialValues.put("UpdateFlag", "Update");
                        initialValues.put("RetryAt", System.currentTimeMillis());

                        // Same fields as the followup path; if a put throws, whatever was added so
                        // far is still stored as the message.
                        JSONObject jsonObj = new JSONObject();
                        try {
                            jsonObj.put("Type", StrFlpType);
                            jsonObj.put("Title", txtTitle.getText());
                            jsonObj.put("Desc", TxtDesc.getText());
                            jsonObj.put("Status", "Open");
                            jsonObj.put("Priority", spnPriority.getSelectedItem().toString());
                            jsonObj.put("Date", txtDate.getText());
                            jsonObj.put("Time", txtTime.getText());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // New action row tied to the check-in id and time from extras, with the
                        // closed followup as ParentId and the current lat and lng, which are 0
                        // when no non-zero location was ever received.
                        ContentValues actionValues = new ContentValues();
                        actionValues.put("ActivityId", extras.getString("checkin_Id"));//Activity Id
                        actionValues.put("ActivityType", getString(R.string.act_schFollowup));
                        actionValues.put("TimeStamp", extras.getString("checkin_time"));
                        actionValues.put("EmpId", Session.getWorkforceId()); //EmpId
                        actionValues.put("Message", jsonObj.toString());
                        actionValues.put("Lat", lat);
                        actionValues.put("Long", lng);
                        actionValues.put("ClientId", extras.getString("ClientId"));
                        actionValues.put("FormTemplateId", "");
                        actionValues.put("ParentId", extras.getString("FollowupId"));
                        actionValues.put("FollowupId", "");
                        actionValues.put("FollowupTypeId", extras.getString("FollowupTypeId"));
                        actionValues.put("isSynced", "0");
                        actionValues.put("RetryAt", System.currentTimeMillis());

                        // Events are posted and the screen closes only when the DAO reports
                        // success; otherwise it stays open with no message.
                        if (SqlDao.ScheduleFollowupAction(ClientsInfo_Action_Start.this, initialValues, actionValues)) {
                            SyncEvent syncEvent = new SyncEvent("upsync", "", false);
                            EventBus.getDefault().post(new ApplicationEvents.AddSyncEvent(syncEvent));
                            EventBus.getDefault().post(new MainActivityEvents.InvalidateMain());
                            finish();
                        }
                    }
                }
                break;
        }
        return true;
    }


    /**
     * A pair with either coordinate exactly 0 counts as no location and is ignored, so (12.9, 0)
     * leaves the previous lat and lng in place.
     */
    private void useCurrentLocation(double latitude, double longitude) {

        if (latitude != 0 && longitude != 0) {
            lat = latitude;
            lng = longitude;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops the location request started in onCreate before the activity goes away.
        SmartLocation.with(this).location().stop();
        super.onDestroy();
    }


}
