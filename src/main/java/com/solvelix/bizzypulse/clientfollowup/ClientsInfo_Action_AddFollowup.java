/*
 * Collects a follow-up title, type and date from the user, then writes the follow-up records to
 * the local database and triggers an upload sync. The extra "ActType" decides the branch: "New"
 * saves a new client together with a closed first follow-up, the check-in and check-out activities
 * and the next open follow-up. Any other value closes or cancels the current follow-up and opens
 * the next one; only "Add" also stores check-in and check-out activities. The state that the save
 * step reads is filled earlier: the two follow-up ids and the client id in onCreate, the
 * coordinates by a one-shot location request, and the follow-up date by the date picker. On
 * success the client id goes back to the caller as RESULT_OK.
 */
package com.solvelix.bizzypulse.clientfollowup;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.materialdesign.views.ButtonRectangle;
import com.solvelix.bizzypulse.Dao.SyncEvent;
import com.solvelix.bizzypulse.PTevents.ApplicationEvents;
import com.solvelix.bizzypulse.PTevents.MainActivityEvents;
import com.solvelix.bizzypulse.R;
import com.solvelix.bizzypulse.utils.AppSetting;
import com.solvelix.bizzypulse.utils.CommonUtilities;
import com.solvelix.bizzypulse.utils.FlpType;
import com.solvelix.bizzypulse.utils.Session;
import com.solvelix.bizzypulse.utils.SqlDao;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import de.greenrobot.event.EventBus;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The activity registers itself as the listener for the type spinner and for the date picker
 * dialog, so selection changes rewrite the title and a picked date sets both the shown date and
 * fDate.
 */
public class ClientsInfo_Action_AddFollowup extends Activity implements AdapterView.OnItemSelectedListener, DatePickerDialog.OnDateSetListener {

    /**
     * Holds FlpType items from SqlDao; the selected item's id is written as FollowupTypeId into
     * every follow-up and check-out record.
     */
    Spinner spnType = null;

    /**
     * The date string stored as FollowupDate; setDate seeds it with today and onDateSet replaces
     * it with the picked date.
     */
    private String fDate = null;

    EditText txtFollowTitle;
    TextView txtFollowDate;
    ImageButton btnImageDateChange;

    ButtonRectangle btnDone, btnCancel;

    /**
     * Zero means no position yet: useCurrentLocation never stores a zero, and createEntryNew
     * refuses to save while either value is zero unless the app setting waives location.
     */
    double lat = 0;
    double lng = 0;

    /**
     * Read in onCreate and again in createEntryNew, so the launching intent must carry extras and
     * an "ActType" value, or the toString calls throw.
     */
    Bundle extras = null;

    /**
     * Id of the record the new follow-up continues from: the check-in id for "New", otherwise the
     * follow-up being closed.
     */
    String prevFollowId = "";
    /**
     * Generated once per screen, so pressing Done again after a failed save reuses the same id
     * rather than minting another.
     */
    String nextFollowId = "";

    String ClientId = "";

    /**
     * year, month and day mirror the current date choice; month follows the zero-based
     * Calendar.MONTH convention, as does the picker's monthOfYear.
     */
    private int year;
    private int month;
    private int day;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, otherwise the platform throws;
        // the left icon is then set on the window after the layout exists.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.client_action_addfollowup);
        getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_action_social_notifications);

        extras = getIntent().getExtras();

        // Get id of followup to be closed here
        if(extras.get("ActType").toString().compareToIgnoreCase("New") == 0) {
            // For a new client there is no earlier follow-up, so the check-in activity id serves
            // as the parent id for the closed first follow-up and the check-in record.
            prevFollowId = extras.getString("checkin_Id");
        } else {
            prevFollowId = extras.getString("FollowupId");
        }

        // Create the id of the new Followup here
        nextFollowId = CommonUtilities.GetEmpShortRecordId(Session.getWorkforceId());

        // Get client id
        ClientId = extras.getString("ClientId");

        // Views are looked up before fillTypeSpinner runs, because that method writes into
        // txtFollowTitle.
        spnType = (Spinner) findViewById(R.id.spnFollowType);

        txtFollowTitle = (EditText) findViewById(R.id.txtFollowTitle);
        txtFollowDate = (TextView) findViewById(R.id.txtFollowDate);

        btnImageDateChange = (ImageButton) findViewById(R.id.imgChangeDate);

        btnDone = (ButtonRectangle) findViewById(R.id.btnDone);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createEntryNew();
            }
        });
        btnCancel = (ButtonRectangle)findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CancelMe();
            }
        });

        // The picker opens on today's date each time, not on the last picked date, and reports
        // back through onDateSet.
        btnImageDateChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar now = Calendar.getInstance();
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        ClientsInfo_Action_AddFollowup.this,
                        now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH)
                );
                dpd.setThemeDark(true);
                dpd.show(getFragmentManager(), "Datepickerdialog");
            }
        });

        // The adapter has to be set before the listener is attached, and fillTypeSpinner also
        // seeds the title with the first type's name.
        fillTypeSpinner();

        spnType.setOnItemSelectedListener(this);

        // Get user location here
        SmartLocation.with(this).location().oneFix().start(new OnLocationUpdatedListener() {
            @Override
            public void onLocationUpdated(Location location)
            {
                // Runs when the single fix arrives, after the session fallback below has already
                // set the coordinates; a non-zero fix overwrites them.
                useCurrentLocation(location.getLatitude(), location.getLongitude());

                // The fix is also saved to preferences, which lets the freshness test
                // CommonUtilities.isLocationTooOld see it when LocationFlag is chosen.
                CommonUtilities.saveLocationInPref(ClientsInfo_Action_AddFollowup.this, location);
            }
        });

        // Use the last known location until the GPS fix arrives
        useCurrentLocation(Session.GetCurrLat(), Session.GetCurrLong());

        // Only fDate is seeded with today; txtFollowDate stays empty, so createEntryNew rejects
        // the form until a date is picked.
        setDate();

    }

    /**
     * Fills the year, month and day fields from the device clock and builds the default fDate from
     * them with the two-argument-free getDate overload.
     */
    private void setDate(){
        final Calendar cal = Calendar.getInstance();
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH);
        day = cal.get(Calendar.DAY_OF_MONTH);

        fDate = CommonUtilities.getDate(year, month, day);
    }

    /**
     * Expects GetFlpTypeList to return at least one type; with an empty list getSelectedItem is
     * null and the cast and getName call throw.
     */
    private void fillTypeSpinner() {
        // Fill the spinner with the followup types
        List<FlpType> flpTypes = SqlDao.GetFlpTypeList(this);
        ArrayAdapter<FlpType> locationAdapter = new ArrayAdapter<FlpType>(this, android.R.layout.simple_spinner_item, flpTypes);
        spnType.setAdapter(locationAdapter);

        // After setAdapter the spinner selects position 0, so the title starts as the first type's
        // name with the cursor placed at its end.
        txtFollowTitle.setText(((FlpType ) spnType.getSelectedItem()).getName());
        int pos = txtFollowTitle.getText().length();
        txtFollowTitle.setSelection(pos);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Validates the form in order (title, date, type, location) and stops at the first failure
     * with a toast; then it builds ContentValues for one of two save paths and hands them to a
     * single SqlDao call.
     */
    public void createEntryNew()
    {
        // Check the folowup title
        if(txtFollowTitle.getText().length() == 0)
        {
            CommonUtilities.showToast(ClientsInfo_Action_AddFollowup.this, "Please enter followup title ", Toast.LENGTH_SHORT);
            txtFollowTitle.requestFocus();

            return;
        }

        // Check the followup date
        if(txtFollowDate.getText().length() == 0)
        {
            // The shown date text is empty until onDateSet runs, so this check forces the user to
            // pick a date even though fDate already holds today.
            CommonUtilities.showToast(ClientsInfo_Action_AddFollowup.this, "Please enter followup date", Toast.LENGTH_SHORT);
            txtFollowDate.requestFocus();

            return;
        }

        // Check an appropriate type
        if(spnType.getSelectedItemPosition() == -1)
        {
            // Position -1 only occurs when the spinner has no items, which fillTypeSpinner already
            // expects not to happen.
            CommonUtilities.showToast(ClientsInfo_Action_AddFollowup.this, "Please select followup type.", Toast.LENGTH_SHORT);
            spnType.requestFocus();

            return;
        }

        // Check the GPS
        String endPoint = "http://api.fieldsync.example/STServices.asmx";
        // With this literal the four characters after the scheme are "api." and never equal
        // "bizz", so saving is blocked only when a coordinate is zero and the setting does not
        // waive location.
        if ((lat == 0 || lng == 0) && !AppSetting.IsNoLocationNeeded() && !endPoint.substring(7, 11).equals("bizz")) {
            CommonUtilities.showToast(ClientsInfo_Action_AddFollowup.this, "Gps Location is not found yet. Retry in a moment.", Toast.LENGTH_SHORT);
            return;
        }


        // All checks have been done by now, go ahead with the creation of the entry
        if(extras.get("ActType").toString().compareToIgnoreCase("New") == 0)
        {
            // Followup record for new customer with its checkin, checkout and openfollowup records (for new client)
            try {

                // The new client's columns are copied from the intent extras as strings, including
                // its own Lat and Long, instead of this screen's coordinates.
                ContentValues initialValues_new_client = new ContentValues();
                initialValues_new_client.put("ClientId", extras.getString("ClientId"));
                initialValues_new_client.put("ClientName", extras.getString("ClientName"));
                initialValues_new_client.put("Validupto", extras.getString("Validupto"));
                initialValues_new_client.put("Address", extras.getString("Address"));
                initialValues_new_client.put("Lat", extras.getString("Lat"));
                initialValues_new_client.put("Long", extras.getString("Long"));
                initialValues_new_client.put("City", extras.getString("City"));
                initialValues_new_client.put("State", extras.getString("State"));
                initialValues_new_client.put("Pincode", extras.getString("Pincode"));
                initialValues_new_client.put("ContactPerson", extras.getString("ContactPerson"));
                initialValues_new_client.put("ContactNo", extras.getString("ContactNo"));
                initialValues_new_client.put("EmailId", extras.getString("EmailId"));
                initialValues_new_client.put("Status", extras.getString("Status"));
                initialValues_new_client.put("IsRenew", extras.getString("IsRenew"));
                initialValues_new_client.put("isSynced", extras.getString("isSynced"));
                initialValues_new_client.put("ClientTypeId", extras.getString("ClientTypeId"));
                initialValues_new_client.put("CreatedBy", extras.getString("CreatedBy"));
                initialValues_new_client.put("CreatedDate", extras.getString("CreatedDate"));
                initialValues_new_client.put("UpdateFlag", extras.getString("UpdateFlag"));
                // RetryAt is set to the current epoch millis on each record, stamped separately,
                // so the values may differ by a few milliseconds.
                initialValues_new_client.put("RetryAt", System.currentTimeMillis());


                // The first follow-up for a new client is written already closed, pointing forward
                // to nextFollowId, so the chain begins with the visit that has just taken place.
                ContentValues initialValues_checkin_fu = new ContentValues();
                initialValues_checkin_fu.put("FollowupId", prevFollowId);
                initialValues_checkin_fu.put("ClientId", ClientId);
                initialValues_checkin_fu.put("Status", "Close");
                initialValues_checkin_fu.put("Title", "First Followup");
                initialValues_checkin_fu.put("FollowupDesc", "");
                // It takes the type chosen on this screen, the same as the new open follow-up.
                initialValues_checkin_fu.put("FollowupTypeId", ((FlpType ) spnType.getSelectedItem()).getId());
                initialValues_checkin_fu.put("FollowupDate", fDate);
                initialValues_checkin_fu.put("ParentFollowupId", "");
                initialValues_checkin_fu.put("Stage", "New");

                // One timestamp in the pattern year-month-day hours:minutes:seconds is shared by
                // closing, creation and modification of the first follow-up, so those three
                // columns match.
                String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                initialValues_checkin_fu.put("NextFollowupId", nextFollowId);
                initialValues_checkin_fu.put("ClosingDate", timestamp);
                initialValues_checkin_fu.put("CreatedDate", timestamp);
                initialValues_checkin_fu.put("CreatedBy", Session.getWorkforceId());
                initialValues_checkin_fu.put("ModifyDate", timestamp);
                initialValues_checkin_fu.put("ModifyBy", Session.getWorkforceId());
                initialValues_checkin_fu.put("isSynced", "0");
                initialValues_checkin_fu.put("UpdateFlag", "Save");
                initialValues_checkin_fu.put("RetryAt", System.currentTimeMillis());


                // Checkin activity record
                ContentValues initialValues_checkin = new ContentValues();
                // The check-in and check-out ids and times come from the caller; only the
                // coordinates and LocationFlag are taken at save time.
                initialValues_checkin.put("ActivityId", extras.getString("checkin_Id"));
                initialValues_checkin.put("ActivityType", getString(R.string.act_checkin));
                initialValues_checkin.put("TimeStamp", extras.getString("checkin_time"));
                initialValues_checkin.put("EmpId", Session.getWorkforceId());
                initialValues_checkin.put("Lat", lat);
                initialValues_checkin.put("Long", lng);
                initialValues_checkin.put("ClientId", extras.getString("ClientId"));
                initialValues_checkin.put("ParentId", prevFollowId);
                // LocationFlag is "1" for a fresh location and "0" when
                // CommonUtilities.isLocationTooOld says it is stale; each record asks again rather
                // than reusing one answer.
                if(CommonUtilities.isLocationTooOld(this)) {
                    initialValues_checkin.put("LocationFlag", "0");
                } else {
                    initialValues_checkin.put("LocationFlag", "1");
                }
                initialValues_checkin.put("isSynced", "0");
                initialValues_checkin.put("RetryAt", System.currentTimeMillis());


                // Checkout activity record
                ContentValues initialValues_checkout = new ContentValues();
                initialValues_checkout.put("ActivityId", extras.getString("checkout_Id"));
                initialValues_checkout.put("ActivityType", getString(R.string.act_checkout));
                initialValues_checkout.put("TimeStamp", extras.getString("checkout_time"));
                initialValues_checkout.put("EmpId", Session.getWorkforceId());
                initialValues_checkout.put("Message", extras.getString("Message"));
                initialValues_checkout.put("Lat", lat);
                initialValues_checkout.put("Long", lng);
                initialValues_checkout.put("ClientId", extras.getString("ClientId"));
                initialValues_checkout.put("FormTemplateId", "");
                // The check-out points to its check-in through ParentId and to the newly opened
                // follow-up through FollowupId, which links the visit to what comes next.
                initialValues_checkout.put("ParentId", extras.getString("checkin_Id"));
                initialValues_checkout.put("FollowupId", nextFollowId);
                initialValues_checkout.put("FollowupTypeId", ((FlpType ) spnType.getSelectedItem()).getId());

                if(CommonUtilities.isLocationTooOld(this)) {
                    initialValues_checkout.put("LocationFlag", "0");
                } else {
                    initialValues_checkout.put("LocationFlag", "1");
                }

                initialValues_checkout.put("isSynced", "0");
                initialValues_checkout.put("RetryAt", System.currentTimeMillis());


                // The followup to be created
                ContentValues initialValues_fu = new ContentValues();
                // The open follow-up has an empty ParentFollowupId on this path, whereas the
                // existing-client path sets it to prevFollowId.
                initialValues_fu.put("FollowupId", nextFollowId);
                initialValues_fu.put("ClientId", ClientId);
                initialValues_fu.put("Status", "Open");
                initialValues_fu.put("Title", txtFollowTitle.getText().toString());
                initialValues_fu.put("FollowupDesc", "");
                initialValues_fu.put("FollowupTypeId", ((FlpType ) spnType.getSelectedItem()).getId());
                initialValues_fu.put("FollowupDate", fDate);
                initialValues_fu.put("ParentFollowupId", "");
                initialValues_fu.put("Stage", "New");

                initialValues_fu.put("CreatedDate", timestamp);
                initialValues_fu.put("CreatedBy", Session.getWorkforceId());
                initialValues_fu.put("isSynced", "0");
                initialValues_fu.put("UpdateFlag", "Save");
                initialValues_fu.put("RetryAt", System.currentTimeMillis());


                // Save all this
                if(SqlDao.AddFollowup_CreateEntryForNewCustomer(ClientsInfo_Action_AddFollowup.this, initialValues_new_client, initialValues_checkin_fu, initialValues_checkin, initialValues_checkout, initialValues_fu)) {
                    // Try to sync for now
                    SyncEvent mySyncEvent = new SyncEvent("upsync", "", false);
                    // The sync request is posted on the default EventBus; its subscriber is
                    // expected to run the "upsync", and this screen closes without waiting for it.
                    EventBus.getDefault().post(new ApplicationEvents.AddSyncEvent(mySyncEvent));

                    finishMe();
                } else {
                    // Both a false return and any exception raised while the values are built or
                    // saved lead to the same alert, and the screen stays open for another try.
                    CommonUtilities.showAlert(ClientsInfo_Action_AddFollowup.this, "Unable to save record", "Add Followup");
                }
            } catch(Exception e) {
                CommonUtilities.showAlert(ClientsInfo_Action_AddFollowup.this, "Unable to save record", "Add Followup");
            }
        } else {
            // Followup record for existing customer with/without its checkin and checkout records
            ContentValues initialValues_fu_status = new ContentValues();
            // Only the columns set here are meant to change on the follow-up being closed;
            // UpdateFlag "Update" marks it as an edit and not a new row.
            initialValues_fu_status.put("FollowupId", prevFollowId);

            String closingTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            initialValues_fu_status.put("NextFollowupId", nextFollowId);
            // The old followup closes now, as in the new-client branch; the picked date is the
            // next followup's date.
            initialValues_fu_status.put("ClosingDate", closingTime);

            // For 'Add' update the Followup with the checkout activity id
            if(extras.get("ActType").toString().compareToIgnoreCase("Add") == 0) {
                // Only "Add" comes with a completed visit, so only then does the closed follow-up
                // record its check-out activity id.
                initialValues_fu_status.put("CheckoutActivityId", extras.getString("checkout_Id"));
            }
            if(extras.get("ActType").toString().compareToIgnoreCase("Postpone") == 0) {
                // Postponed follow-ups keep Status "Close" from the else below and are told apart
                // only by Stage.
                initialValues_fu_status.put("Stage", "Postpone");
            }

            if(extras.get("ActType").toString().compareToIgnoreCase("Cancel") == 0) {
                // Every ActType other than "Cancel", "Postpone" and "Add" included, closes the old
                // follow-up with Status "Close".
                initialValues_fu_status.put("Status", "Cancelled");
            } else {
                initialValues_fu_status.put("Status", "Close");
            }
            // Cancel and Postpone pass the user's remark, an Editable, as "Reason".
            if (extras.containsKey("Reason")) {
                // getCharSequence is used because the caller stores the raw editable text;
                // toString turns it into a plain string before it is stored.
                initialValues_fu_status.put("Reason", extras.getCharSequence("Reason").toString());
            }

            initialValues_fu_status.put("ModifyDate", closingTime);
            initialValues_fu_status.put("ModifyBy", Session.getWorkforceId());
            initialValues_fu_status.put("isSynced", "0");
            initialValues_fu_status.put("UpdateFlag", "Update");
            initialValues_fu_status.put("RetryAt", System.currentTimeMillis());


            // The followup to be created

            ContentValues initialValues_nextfollowup = new ContentValues();

            // The next follow-up is a new row: Status "Open", Stage "New", UpdateFlag "Save", and
            // its ParentFollowupId refers back to the follow-up just closed.
            initialValues_nextfollowup.put("FollowupId", nextFollowId);
            initialValues_nextfollowup.put("ClientId", ClientId);
            initialValues_nextfollowup.put("Status", "Open");
            initialValues_nextfollowup.put("Title", txtFollowTitle.getText().toString());
            initialValues_nextfollowup.put("FollowupDesc", "");
            initialValues_nextfollowup.put("FollowupTypeId", ((FlpType ) spnType.getSelectedItem()).getId());
            initialValues_nextfollowup.put("FollowupDate", fDate);
            initialValues_nextfollowup.put("ParentFollowupId", prevFollowId);
            initialValues_nextfollowup.put("Stage", "New");


            // A second timestamp is taken here, so CreatedDate may differ by a second from the
            // closing time recorded above.
            String createdTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            initialValues_nextfollowup.put("CreatedDate", createdTime);
            initialValues_nextfollowup.put("CreatedBy", Session.getWorkforceId());
            initialValues_nextfollowup.put("isSynced", "0");
            initialValues_nextfollowup.put("UpdateFlag", "Save");
            initialValues_nextfollowup.put("RetryAt", System.currentTimeMillis());


            // Only 'Add' carries checkin and checkout records
            boolean isCheckin = false;
            if(extras.get("ActType").toString().compareToIgnoreCase("Add") == 0) {
                isCheckin = true;
            }

            // Both objects are created even when unused, so the DAO gets non-null arguments and
            // decides through isCheckin whether to write them.
            ContentValues initialValues_checkin = new ContentValues();
            ContentValues initialValues_checkout = new ContentValues();

            if(isCheckin) {
                // Checkin activity record
                initialValues_checkin.put("ActivityId", extras.getString("checkin_Id"));
                initialValues_checkin.put("ActivityType", getString(R.string.act_checkin));
                initialValues_checkin.put("TimeStamp", extras.getString("checkin_time"));
                initialValues_checkin.put("EmpId", Session.getWorkforceId());
                initialValues_checkin.put("Lat", lat);
                initialValues_checkin.put("Long", lng);
                initialValues_checkin.put("ClientId", extras.getString("ClientId"));
                initialValues_checkin.put("ParentId", prevFollowId);

                if(CommonUtilities.isLocationTooOld(this)) {
                    initialValues_checkin.put("LocationFlag", "0");
                } else {
                    initialValues_checkin.put("LocationFlag", "1");
                }

                initialValues_checkin.put("isSynced", "0");
                initialValues_checkin.put("RetryAt", System.currentTimeMillis());

                // Checkout activity record
                initialValues_checkout.put("ActivityId", extras.getString("checkout_Id"));
                initialValues_checkout.put("ActivityType", getString(R.string.act_checkout));
                initialValues_checkout.put("TimeStamp", extras.getString("checkout_time"));
                initialValues_checkout.put("EmpId", Session.getWorkforceId());
                initialValues_checkout.put("Message", extras.getString("Message"));
                initialValues_checkout.put("Lat", lat);
                initialValues_checkout.put("Long", lng);
                initialValues_checkout.put("ClientId", extras.getString("ClientId"));
                initialValues_checkout.put("FormTemplateId", "");
                initialValues_checkout.put("ParentId", extras.getString("checkin_Id"));
                initialValues_checkout.put("FollowupId", nextFollowId);
                initialValues_checkout.put("FollowupTypeId", ((FlpType ) spnType.getSelectedItem()).getId());

                if(CommonUtilities.isLocationTooOld(this)) {
                    initialValues_checkout.put("LocationFlag", "0");
                } else {
                    initialValues_checkout.put("LocationFlag", "1");
                }

                initialValues_checkout.put("isSynced", "0");
                initialValues_checkout.put("RetryAt", System.currentTimeMillis());

            }


            // Save all this, create a new followup
            if(SqlDao.AddFollowup_CreateEntryForExistingCustomer(ClientsInfo_Action_AddFollowup.this, initialValues_fu_status, initialValues_nextfollowup, isCheckin, initialValues_checkin, initialValues_checkout)) {
                // Try to sync for now
                SyncEvent mySyncEvent = new SyncEvent("upsync", "", false);
                // Unlike the new-client path, this path also posts InvalidateMain, asking the main
                // screen to refresh after an existing follow-up changes.
                EventBus.getDefault().post(new ApplicationEvents.AddSyncEvent(mySyncEvent));

                EventBus.getDefault().post(new MainActivityEvents.InvalidateMain());

                // When the save returns false nothing is shown and the screen stays open; no
                // exception is caught on this path.
                finishMe();
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Checks the source view's id because the activity is the listener for this one spinner;
        // other sources are ignored.
        switch (parent.getId()) {
            case R.id.spnFollowType:
                FlpType flp = (FlpType) spnType.getSelectedItem();
                // The spinner also reports its first selection after layout, so a title typed
                // before that, or before any type change, is replaced with the type name.
                if(flp != null){
                    txtFollowTitle.setText(flp.getName());

                    int pos = txtFollowTitle.getText().length();
                    txtFollowTitle.setSelection(pos);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Accepts a pair only when both values are non-zero, so a failed or empty reading cannot
     * overwrite a good position; a coordinate of exactly zero is treated as missing.
     */
    private void useCurrentLocation(double latitude, double longitude)
    {
        if (latitude != 0 && longitude != 0)
        {
            lat = latitude;
            lng = longitude;
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Returns the client id to the calling activity so it can refresh that client's view.
     */
    private void finishMe()
    {
        Intent output = new Intent();
        output.putExtra("ClientId", ClientId);
        setResult(RESULT_OK, output);

        finish();
    }

    private void CancelMe()
    {
        // The original intent is returned unchanged as the result data, alongside RESULT_CANCELED.
        setResult(RESULT_CANCELED, getIntent());
        finish();
    }

    /**
     * The picker's month is zero-based, so December arrives as 11 and is stored as such, in the
     * same way as setDate.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        this.year = year;
        month = monthOfYear;
        day = dayOfMonth;

        // The shown text uses the day-month-year pattern with a short month name, while fDate
        // takes the default format from the other getDate overload, so the stored date and the
        // displayed date can differ in form.
        txtFollowDate.setText(CommonUtilities.getDate(year, monthOfYear, dayOfMonth, "dd-MMM-yyyy"));
        fDate = CommonUtilities.getDate(year, monthOfYear, dayOfMonth);
    }
}
