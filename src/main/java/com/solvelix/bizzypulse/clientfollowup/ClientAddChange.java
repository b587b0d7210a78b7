/*
 * Screen for creating a new lead or editing a stored client, with fields for name, address,
 * coordinates, validity date and contact details. onCreate picks the mode from the "ClientId"
 * extra: edit mode loads the record and snapshots it into OldEntry, while new mode generates an id
 * and takes the session coordinates. Later coordinates arrive through EventBus LocationFoundEvent
 * and are applied only while the geotag flag is set. The action bar items lead to SaveClient,
 * which updates the client master, queues an old/new revision and triggers an upsync, or, for a
 * new lead, asks for a follow-up type and hands every field to ClientsInfo_Action_Start as intent
 * extras.
 */
package com.solvelix.bizzypulse.clientfollowup;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.telephony.PhoneNumberUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.solvelix.bizzypulse.Dao.SyncEvent;
import com.solvelix.bizzypulse.PTevents.ApplicationEvents;
import com.solvelix.bizzypulse.PTevents.MainActivityEvents;
import com.solvelix.bizzypulse.R;
import com.solvelix.bizzypulse.adapters.ListwithIconAdapter;
import com.solvelix.bizzypulse.utils.AppSetting;
import com.solvelix.bizzypulse.utils.CommonUtilities;
import com.solvelix.bizzypulse.utils.Session;
import com.solvelix.bizzypulse.utils.SqlDao;

import de.greenrobot.event.EventBus;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for adding a new lead or editing an existing client.
 */
public class ClientAddChange extends ActionBarActivity {
	ActionBar actionBar;
	TextView txtLocation, txtAddress, txtCity, txtState, txtPinCode,txtContMobile, txtContEmail, txtValidity;
	ImageButton btnGeoTag,btnPickContact;
	Bundle extras = null;
	/**
	 * Key of the record being edited; in new mode onCreate generates it, so SaveClient never sees
	 * the empty initial value.
	 */
	String ClientId = "";
	/**
	 * Read only in edit mode; "2" sends saves straight to the client master, any other value
	 * stores a revision instead.
	 */
	String ClientTypeId = "";
	/**
	 * A zero in either coordinate counts as "no location yet" in SaveClient, which blocks saving
	 * unless location is not required.
	 */
	double lat = 0, lng = 0;
	/**
	 * Gate for useCurrentLocation: while true the next coordinates are applied and the flag drops
	 * back to false, so later location events leave the values alone until the geotag button sets
	 * it again.
	 */
	private Boolean geotag = false;
	private Boolean editmode = false;
	ImageButton changeDate;
	/**
	 * Validity date in the form CommonUtilities.getDate produces, or as loaded from "Validupto" in
	 * edit mode; this, not the displayed text, is what gets saved.
	 */
	private String gDate = "";
	/**
	 * Month is zero-based as in Calendar; these values seed the date picker.
	 */
	private int year, month, day;
	static final int DATE_DIALOG_ID = 999;
	AutoCompleteTextView txtClientName;
	EditText txtContName;
	private ProgressDialog pDialog;
	HashMap<String, String> clientRecord;
	/**
	 * OldEntry is the JSON snapshot of the loaded fields; NewEntry is never assigned here.
	 */
	String OldEntry, NewEntry;
	/**
	 * Names of all stored clients; feeds the autocomplete and the duplicate-name check in
	 * SaveClient.
	 */
	List<String> ClientList;
	private static final int REQUEST_SELECT_CONTACT = 1001;
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.client_change);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Registration must come before any LocationFoundEvent can be delivered; it is paired with
		// unregister in onDestroy.
		EventBus.getDefault().register(this);
		//Check Gps Info
		if (!AppSetting.IsNoLocationNeeded()) {
			// One-shot fix stored in preferences; this activity itself reads coordinates from
			// Session and from LocationFoundEvent.
			SmartLocation.with(this).location().oneFix().start(new OnLocationUpdatedListener() {
				@Override
				public void onLocationUpdated(Location location) {
					CommonUtilities.saveLocationInPref(ClientAddChange.this,location);
				}
			});
		}
		txtContName = (EditText) findViewById(R.id.txtContactname);
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		extras = getIntent().getExtras();
		// getExtras is used without a null check, so callers must always pass a Bundle carrying
		// "Title".
		actionBar.setTitle(extras.getString("Title"));
		//Initialize Text Output
		txtLocation = (TextView) findViewById(R.id.txtLocation);
		txtAddress = (TextView) findViewById(R.id.txtAddress);
		txtCity = (TextView) findViewById(R.id.txtCity);
		txtState = (TextView) findViewById(R.id.txtState);
		txtPinCode = (TextView) findViewById(R.id.txtPin);
		txtContMobile = (TextView) findViewById(R.id.txtContactMobile);
		txtContEmail = (TextView) findViewById(R.id.txtContactEmail);
		txtValidity = (TextView) findViewById(R.id.txtValidity);
		txtClientName = (AutoCompleteTextView) findViewById(R.id.txtClientName);
/*
Expand automatcially
 */
		ClientList = SqlDao.getAllClients(this);
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, ClientList);
		txtClientName.setAdapter(arrayAdapter);

		//Buttons Info
		btnGeoTag = (ImageButton) findViewById(R.id.geotag);
		btnPickContact = (ImageButton) findViewById(R.id.pickcontact);
/*
If a ClientId is passed, load the existing client for editing
 */
		if (extras.getString("ClientId") != null) {
			// fillData runs before editmode is set and before setDate(false), so the picker is
			// seeded with today while the shown validity stays the stored date.
			ClientId = extras.getString("ClientId");
			ClientTypeId = extras.getString("ClientTypeId");
			fillData(ClientId);
			editmode = true;
			setDate(false);
		} else {
			setDate(true);
			geotag = true;
			// geotag was set true just above so the useCurrentLocation call below copies the
			// session coordinates; in edit mode it stays false, that call does nothing and the
			// stored coordinates are kept.
			ClientId = CommonUtilities.GetEmpShortRecordId(Session.getWorkforceId());
			actionBar.setTitle("New Lead");
		}
		//Geotag
		useCurrentLocation(Session.GetCurrLat(), Session.GetCurrLong());
		//Date Picker
		changeDate = (ImageButton) findViewById(R.id.btnchangeDate);
		changeDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(DATE_DIALOG_ID);
			}
		});
		//Geotag Value
		btnGeoTag.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog stays up until the next location event reaches useCurrentLocation,
				// which dismisses it.
				pDialog = new ProgressDialog(ClientAddChange.this);
				pDialog.setMessage("Please wait..");
				pDialog.show();
				geotag = true;
			}

		});

		//Pick Contact Button
		btnPickContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 openContact();
				}
		});
}
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case DATE_DIALOG_ID:
				// showDialog creates this dialog once per activity and reuses it. year/month/day
				// only seed the first opening.
				return new DatePickerDialog(this, datePickerListener, year, month,
						day);
		}
		return null;
	}

	private void openContact() {
		// The picker starts only if some app can handle it, otherwise the tap does nothing; its
		// result comes back in onActivityResult under REQUEST_SELECT_CONTACT.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivityForResult(intent, REQUEST_SELECT_CONTACT);
		}
	}
	//Initial Date Info
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		// when dialog box is closed, below method will be called.
		public void onDateSet(DatePicker view, int selectedYear,
							  int selectedMonth, int selectedDay) {
			// The chosen values are kept in the fields; for display the month is shifted by one,
			// e.g. day 5 and month index 2 show as "05-03-" followed by the year.
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;
			// Show selected date
			txtValidity.setText(String.format("%02d-%02d-%d", selectedDay,
					selectedMonth + 1, selectedYear));
			gDate = CommonUtilities.getDate(selectedYear,selectedMonth,selectedDay);
		}
	};
	//Fill Client Data
	private void fillData(String ClientId) {
		// SqlDao returns a map of column strings; Lat and Long must parse as doubles for the lines
		// below.
		clientRecord = SqlDao.fetchClientInfo(this, ClientId);
		actionBar.setTitle("Edit Client");
		actionBar.setSubtitle(clientRecord.get("ClientName"));
		txtClientName.setText(clientRecord.get("ClientName"));
		txtAddress.setText(clientRecord.get("Address"));
		// Coordinates longer than six characters are cut to five, e.g. "12.97161" shows as
		// "12.97"; shorter ones such as "0.0" show in full. This is display only, as lat and lng
		// keep full precision.
		if (clientRecord.get("Lat").length() > 6 && clientRecord.get("Long").length() > 6)
			txtLocation.setText(clientRecord.get("Lat").substring(0, 5) + "," + clientRecord.get("Long").substring(0, 5));
		else
			txtLocation.setText(clientRecord.get("Lat") + "," + clientRecord.get("Long"));
		lat = Double.valueOf(clientRecord.get("Lat"));
		lng = Double.valueOf(clientRecord.get("Long"));
		txtCity.setText(clientRecord.get("City"));
		txtState.setText(clientRecord.get("State"));
		txtPinCode.setText(clientRecord.get("Pincode"));
		txtValidity.setText(CommonUtilities.DateConvert(clientRecord.get("Validupto")));
		gDate = clientRecord.get("Validupto");

		txtContName.setText(clientRecord.get("ContactPerson"));
		txtContMobile.setText(clientRecord.get("ContactNo"));
		txtContEmail.setText(clientRecord.get("EmailId"));
		//Store Old Values.
		JSONObject jObjOld = new JSONObject();
		// Holds the same eight fields that SaveClient later puts into the new JSON, so the
		// revision compares like with like; a JSONException only logs and leaves a partial
		// snapshot.
		try{
			jObjOld.put("ClientName", clientRecord.get("ClientName"));
			jObjOld.put("Address", clientRecord.get("Address"));
			jObjOld.put("City", clientRecord.get("City"));
			jObjOld.put("State", clientRecord.get("State"));
			jObjOld.put("Pincode", clientRecord.get("Pincode"));
			jObjOld.put("ContactPerson", clientRecord.get("ContactPerson"));
			jObjOld.put("ContactNo",clientRecord.get("ContactNo"));
			jObjOld.put("EmailId",clientRecord.get("EmailId"));
		}catch (JSONException e){
			e.printStackTrace();
		}
		OldEntry=jObjOld.toString();
	}

	/**
	 * Always resets year, month and day to today for the picker; only with set true does it also
	 * fill the displayed date and gDate.
	 */
	private  void setDate(Boolean set)
	{
		// Get current date
		Calendar cal = Calendar.getInstance();
		year = cal.get(Calendar.YEAR);
		month = cal.get(Calendar.MONTH);
		day = cal.get(Calendar.DAY_OF_MONTH);
		if (set) {
			txtValidity.setText(String.format("%02d-%02d-%d",
					day, month+1, year));
			gDate = CommonUtilities.getDate(year, month, day);
		}
	}

	/**
	 * editmode is already settled in onCreate when the menu is built, so edit mode gets
	 * clientaction_action and new mode gets next_action.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		if (editmode)
			getMenuInflater().inflate(R.menu.clientaction_action, menu);
		else
			getMenuInflater().inflate(R.menu.next_action, menu);
		return true;
	}


		@Override
		protected void onActivityResult(int requestCode, int resultCode,
										Intent data) {

			// Check which request we're responding to
			if (requestCode == REQUEST_SELECT_CONTACT) {
				// Make sure the request was successful
				if (resultCode == RESULT_OK && data != null) {
					// Get the URI and query the content provider for the contact
					Uri contactUri = data.getData();
					// One row per picked contact; its contact id keys the phone and email lookups
					// below.
					Cursor cursor = getContentResolver().query(contactUri, null, null, null, null);
					while (cursor.moveToNext()) {
						String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
						int nameIdx =
								cursor.getColumnIndexOrThrow(
										ContactsContract.Data.DISPLAY_NAME);
						String displayName = cursor.getString(nameIdx);
						txtContName.setText(displayName);
						Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
						// Each number overwrites the field, so the last phone row returned wins;
						// the email loop below works the same way but skips null addresses.
						while (phones.moveToNext()) {
							String phoneNumber=phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							CharSequence formattedPhone = PhoneNumberUtils.formatNumber(phoneNumber);
							txtContMobile.setText(formattedPhone);
						}
						phones.close();
						// Get Email
						Cursor emailCur = getContentResolver().query(
								ContactsContract.CommonDataKinds.Email.CONTENT_URI,
								null,
								ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
								new String[]{contactId}, null);
						while (emailCur.moveToNext()) {
							String email = emailCur.getString(
									emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
							if (email != null) {
								txtContEmail.setText(email);
							}
						}
						emailCur.close();
					}
					cursor.close();
				}
			}

			// Other request codes just fall through to the superclass.
			super.onActivityResult(requestCode, resultCode, data);
		}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case R.id.action_done:
				// action_done passes hasNext false, which for a type "2" client also posts an
				// upsync and closes; action_next passes true, which turns on the duplicate-name
				// check.
				SaveClient(false);
				break;
			case R.id.action_next:
				SaveClient(true);
				break;
		}
		return true;
	}

	//Check Value and Save Lead
	public void SaveClient(Boolean hasNext) {
		// Checks run in order: empty name, then a name already in ClientList when hasNext is true,
		// then missing coordinates; the first failing one shows a toast and stops the save.
		if (txtClientName.getText().length() == 0) {
			CommonUtilities.showToast(ClientAddChange.this, "Please Enter Client Name", Toast.LENGTH_SHORT);
			txtClientName.requestFocus();
		}else if(ClientList.contains(txtClientName.getText().toString()) && hasNext){
			CommonUtilities.showToast(ClientAddChange.this,"Client Name Already Exists.", Toast.LENGTH_SHORT);
			txtClientName.requestFocus();
		}
		else {
			// The location check is skipped when AppSetting says no location is needed or when
			// characters 7 to 10 of the fixed service address equal "demo".
			if((lat == 0 || lng == 0) && !AppSetting.IsNoLocationNeeded() && !"http://api.service.example/STServices.asmx".substring(7, 11).equals("demo")) {
				CommonUtilities.showToast(ClientAddChange.this, "Gps Location is not found. Wait till lat long fills.", Toast.LENGTH_SHORT);
			}else {
				// After either branch MainActivityEvents.InvalidateMain is posted, in new mode
				// already before the follow-up type dialog is answered.
				if (editmode) {
					ContentValues initialValues = new ContentValues();
					initialValues.put("ClientId", ClientId);
					initialValues.put("ClientName", txtClientName.getText().toString());
					initialValues.put("Validupto", gDate);
					initialValues.put("Address", txtAddress.getText().toString());
					// Lat and Long are stored as doubles, not the truncated text shown on screen.
					initialValues.put("Lat", lat);
					initialValues.put("Long", lng);
					initialValues.put("City", txtCity.getText().toString());
					initialValues.put("State", txtState.getText().toString());
					initialValues.put("Pincode", txtPinCode.getText().toString());
					initialValues.put("ContactPerson", txtContName.getText().toString());
					initialValues.put("ContactNo", txtContMobile.getText().toString());
					initialValues.put("EmailId", txtContEmail.getText().toString());
					initialValues.put("Status", "1");
					initialValues.put("IsRenew", "0");
					Date dt = new Date();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String fDate = sdf.format(dt);
					initialValues.put("isSynced", "0");
					initialValues.put("ModifyBy", Session.getWorkforceId());
					initialValues.put("ModifyDate", fDate);
					//Check for Client
					if (ClientTypeId.equals("2")) {
						// Type "2" updates the client master row in place, flagged "Update".
						initialValues.put("UpdateFlag", "Update");
						int rec = SqlDao.SaveClientMaster(ClientAddChange.this, initialValues, ClientId);
						// A return of 0 is treated as no row written.
						if (rec == 0)
							CommonUtilities.showAlert(ClientAddChange.this, "Unable to update record", "Update Client");
						else {
							CommonUtilities.showToast(ClientAddChange.this, "Client information updated", Toast.LENGTH_SHORT);
							// With hasNext true the screen stays open and no upsync is posted
							// here.
							if (!hasNext) {
								SyncEvent syncEvent = new SyncEvent("upsync", "", false);
								EventBus.getDefault().post(new ApplicationEvents.AddSyncEvent(syncEvent));
								finish();
							}
						}
					} else {
						//Store a revision with the old and new values
						JSONObject jObjNew = new JSONObject();
						// Other client types are not updated in place: a revision pairing OldEntry
						// with the current field values is queued, SaveClientRevision posts the
						// upsync, and the activity stays open.
						try{
							jObjNew.put("ClientName", txtClientName.getText().toString());
							jObjNew.put("Address", txtAddress.getText().toString());
							jObjNew.put("City", txtCity.getText().toString());
							jObjNew.put("State", txtState.getText().toString());
							jObjNew.put("Pincode", txtPinCode.getText().toString());
							jObjNew.put("ContactPerson", txtContName.getText().toString());
							jObjNew.put("ContactNo", txtContMobile.getText().toString());
							jObjNew.put("EmailId", txtContEmail.getText().toString());
						}catch (JSONException e){
							e.printStackTrace();
						}
						if (SaveClientRevision("Edit", OldEntry, jObjNew.toString())){
							CommonUtilities.showToast(ClientAddChange.this, "Client Updated Successfully.", Toast.LENGTH_SHORT);
						}
					}
				} else {
					// New lead: nothing is written here; the fields travel as extras to
					// ClientsInfo_Action_Start once a follow-up type is chosen.
					final ArrayList<HashMap<String, String>> record = SqlDao.GetFollowupTypeList(this);
					final ListwithIconAdapter adapter = new ListwithIconAdapter(ClientAddChange.this, record);
					AlertDialog.Builder builder=new AlertDialog.Builder(ClientAddChange.this);
					TextView title = new TextView(this);
					title.setText("Select Action");
					title.setGravity(Gravity.CENTER);
					title.setTextSize(24);
					title.setTextColor(getResources().getColor(R.color.blackColor));
					builder.setCustomTitle(title);
					builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
						public void onClick( DialogInterface dialog, int item ) {
 							// Do something with the selection
							Intent i = new Intent(ClientAddChange.this, ClientsInfo_Action_Start.class);
							// Add Extra Parameter
							final HashMap<String,String> row = record.get(item);
							i.putExtra("FollowupTypeName",row.get("FollowupTypeName"));
							i.putExtra("FollowupTypeId", row.get("FollowupTypeId"));
							i.putExtra("IsFollowup", true);
							Date dt = new Date();
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							String fDate= sdf.format(dt);
							i.putExtra("checkin_time", fDate);
							i.putExtra("checkin_Id",CommonUtilities.GetEmpShortRecordId(Session.getWorkforceId()));
							ContentValues initialValues = new ContentValues();
							initialValues.put("ClientId", ClientId);
							initialValues.put("ClientName", txtClientName.getText().toString());
							initialValues.put("Validupto", gDate);
							initialValues.put("Address", txtAddress.getText().toString());
							initialValues.put("Lat", lat);
							initialValues.put("Long", lng);
							initialValues.put("City", txtCity.getText().toString());
							initialValues.put("State", txtState.getText().toString());
							initialValues.put("Pincode", txtPinCode.getText().toString());
							initialValues.put("ContactPerson", txtContName.getText().toString());
							initialValues.put("ContactNo", txtContMobile.getText().toString());
							initialValues.put("EmailId", txtContEmail.getText().toString());
							initialValues.put("Status", "1");
							initialValues.put("IsRenew", "0");
							initialValues.put("isSynced", "0");
							initialValues.put("ClientTypeId", "2");
							initialValues.put("CreatedBy", Session.getWorkforceId());
							initialValues.put("CreatedDate", fDate);
							initialValues.put("UpdateFlag", "Save");
							// Every value, including the double coordinates, becomes a string
							// extra under its column name, so the next screen reads all of them as
							// strings.
							Iterator itr = initialValues.valueSet().iterator();
							while(itr.hasNext())
							{
								Map.Entry entry = (Map.Entry)itr.next();
								i.putExtra(entry.getKey().toString(),entry.getValue().toString());
							}
							i.putExtra("Title","Add Followup");
							i.putExtra("ActType", "New");
							startActivity(i);
							// Finishing here means back navigation from the follow-up screen skips
							// this form.
							finish();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
				//Post Message for Update
				EventBus.getDefault().post(new MainActivityEvents.InvalidateMain());
			}
		}
	}
	//Called geotag Location
	private void useCurrentLocation(double latitude,double longitude) {
		// When geotag is false the call is ignored entirely, including the progress dialog.
		if (geotag) {
			lat = latitude;
			lng = longitude;
			// Same display rule as fillData: e.g. 12.971612 shows as "12.97".
			if (String.valueOf(latitude).length() > 6 && String.valueOf(longitude).length() > 6)
				txtLocation.setText(String.valueOf(latitude).substring(0, 5) + "," + String.valueOf(longitude).substring(0, 5));
			else
				txtLocation.setText(String.valueOf(latitude) + "," + String.valueOf(longitude));
			geotag = false;
			if (pDialog != null)
				pDialog.dismiss();
		}
	}
	//Save Revision Data
	private Boolean SaveClientRevision(String Type, String OldValue, String NewValue) {
		// Type is the revision kind, "Edit" from SaveClient; OldValue and NewValue are JSON
		// strings.
		Boolean success = false;
		ContentValues initialValues = new ContentValues();
		initialValues.put("ClientId", ClientId);
		initialValues.put("RevisionType", Type);
		initialValues.put("OldValue",OldValue);
		initialValues.put("NewValue", NewValue);
		Date dt = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String fDate= sdf.format(dt);
		initialValues.put("Timestamp",fDate);
		initialValues.put("isSynced","0");
		// RetryAt is set to the current time in milliseconds alongside the formatted Timestamp.
		initialValues.put("RetryAt", System.currentTimeMillis());
		success=SqlDao.SaveClientRevision(this, initialValues);
		//Start Auto Update
		SyncEvent syncEvent = new SyncEvent("upsync", "", false);
		// The upsync is posted whether or not the insert succeeded; the return value only decides
		// the toast in SaveClient.
		EventBus.getDefault().post(new ApplicationEvents.AddSyncEvent(syncEvent));
		return success;
	}


	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops LocationFoundEvent delivery to a destroyed activity.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Delivered by EventBus through the registration made in onCreate; null locations are ignored,
	 * and useCurrentLocation then applies the fix only if geotag is set.
	 */
	public void onEvent(ApplicationEvents.LocationFoundEvent locationFoundEvent) {
		Location loc=locationFoundEvent.getLocEvent();
		if(loc!=null){
			useCurrentLocation(loc.getLatitude(),loc.getLongitude());
		}
	}
}
