/*
 * Shows one client's stored details in a tab fragment and lets the user change the client type or
 * geo-tag the client from the current location. onCreateView reads the ClientId argument, loads
 * the record through fillData and wires the two buttons. Both edits go through SaveClientRevision,
 * which stores the old and new values as JSON, marks the row unsynced and posts an upload sync
 * event on the EventBus. The edit menu item opens ClientAddChange with the same arguments, and
 * returning from it reloads the record. The fields lat, lng and TypeId hold the current values, so
 * each revision can record what it replaced.
 */
package com.solvelix.bizzypulse.clientfollowup;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.solvelix.bizzypulse.Dao.SyncEvent;
import com.solvelix.bizzypulse.PTevents.ApplicationEvents;
import com.solvelix.bizzypulse.R;
import com.solvelix.bizzypulse.adapters.ListwithIconAdapter;
import com.solvelix.bizzypulse.utils.CommonUtilities;
import com.solvelix.bizzypulse.utils.SqlDao;

import de.greenrobot.event.EventBus;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientInfo_Info extends Fragment {
    TextView txtClientType, txtClientName, txtClientValidity, txtClientLocation, txtContactName, txtContactNo, txtContactEmail;
    Bundle extras = null;
    private Context thisContext = null;
    ImageButton btnChangeType = null, btnGeoTag = null;
    MenuItem renewItem = null;
    /**
     * Hold the values last loaded or set here; each revision takes them as its old value, and they
     * are overwritten once the change is saved.
     */
    String lat, lng, TypeId;

    HashMap<String, String> data = null;
    Boolean showRenew = false;
    private String clientId;
    private ProgressDialog pDialog;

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
        inflater.inflate(R.menu.clientinfo, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.client_info_info, container, false);

        // Taken from the container, so the view must be inflated into a parent; the context is
        // reused by every database call and dialog below.
        thisContext = container.getContext();
        extras = getArguments();

        txtClientType = (TextView) rootView.findViewById(R.id.txtClientType);
        txtClientName = (TextView) rootView.findViewById(R.id.txtClientName);
        txtClientValidity = (TextView) rootView.findViewById(R.id.txtClientValidity);
        txtClientLocation = (TextView) rootView.findViewById(R.id.txtClientLocation);
        txtContactName = (TextView) rootView.findViewById(R.id.txtClientContactName);
        txtContactNo = (TextView) rootView.findViewById(R.id.txtClientContactMobile);
        txtContactEmail = (TextView) rootView.findViewById(R.id.txtClientContactEmail);
        btnChangeType = (ImageButton) rootView.findViewById(R.id.btnChangeType);
        btnGeoTag = (ImageButton) rootView.findViewById(R.id.geotag);
        // The arguments must contain ClientId, since calling toString() on a missing value throws
        // before any view is filled.
        clientId = extras.get("ClientId").toString();
        fillData(clientId);

        btnChangeType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type list is read again on every click, so a dialog position indexes
                // straight into this list.
                final ArrayList<HashMap<String, String>> record = SqlDao.GetClientTypeList(thisContext);
                // custom ListwithIconAdapter Class
                ListwithIconAdapter adapter = new ListwithIconAdapter(getActivity(), record);


                AlertDialog.Builder builder = new AlertDialog.Builder(thisContext);
                builder.setIcon(R.drawable.logo_new_title_dark);
                builder.setTitle("Change Type");
                //set adapter to dialog
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        HashMap<String, String> row = record.get(item);
                        //Save old value
                        JSONObject jObjOld = new JSONObject();
                        try {
                            // Captured before TypeId is overwritten below, so the revision records
                            // the type being replaced.
                            jObjOld.put("ClientTypeId", TypeId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        //Save new value
                        TypeId = row.get("ClientTypeId").toString();
                        JSONObject jObjNew = new JSONObject();
                        try {
                            jObjNew.put("ClientTypeId", TypeId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The toast depends on the database save only; SaveClientRevision posts
                        // the sync event either way.
                        if (SaveClientRevision("ClientType", jObjOld.toString(), jObjNew.toString())) {
                            CommonUtilities.showToast(thisContext, "Client Type Changed Successfully.", Toast.LENGTH_SHORT);
                        }


                    }

                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
        btnGeoTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Dismissed only in useCurrentLocation, and only after a non-zero fix has been
                // handled.
                pDialog = new ProgressDialog(thisContext);
                pDialog.setTitle("Please wait..");

                pDialog.show();
                // oneFix asks for a single location update; the callback then saves it both as the
                // client's geo-tag and as the stored current location.
                SmartLocation.with(thisContext).location()
                        .oneFix()
                        .start(new OnLocationUpdatedListener() {
                            @Override
                            public void onLocationUpdated(Location location) {
                                useCurrentLocation(location.getLatitude(), location.getLongitude());
                                //Save current Location
                                CommonUtilities.saveLocationInPref(thisContext, location);

                            }
                        });

            }
        });
        return rootView;
    }

    /**
     * Called from onCreateView and again when the edit screen returns, so every view is refilled
     * from the database row.
     */
    private void fillData(String ClientId) {
        data = SqlDao.fetchClientInfo(thisContext, ClientId);
        txtClientName.setText(data.get("ClientName"));

        TypeId = data.get("ClientTypeId");
        txtClientType.setText(data.get("ClientTypeName"));

        txtClientValidity.setText(CommonUtilities.DateConvert(data.get("Validupto")));
        lat = data.get("Lat");
        lng = data.get("Long");
        // Both coordinates must be longer than 6 characters to be cut; with "12.5" and "77.5946"
        // the label shows "12.5,77.5946" unchanged.
        if (lat.length() > 6 && lng.length() > 6)
            txtClientLocation.setText(lat.substring(0, 5) + "," + lng.substring(0, 5));
        else
            txtClientLocation.setText(lat + "," + lng);

        txtContactName.setText(data.get("ContactPerson"));
        txtContactNo.setText(data.get("ContactNo"));
        txtContactEmail.setText(data.get("EmailId"));
        // IsRenew must be present in the row; only "1" turns the flag on, and nothing here turns
        // it off.
        if (data.get("IsRenew").compareToIgnoreCase("1") == 0)
            showRenew = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call onCreateOptionsMenu is not called, so the clientinfo menu and its edit
        // item would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_edit: {
                Intent i = new Intent(thisContext, ClientAddChange.class);
                // Writes into the arguments bundle itself before it is copied to the intent, so
                // the edit screen gets the type as changed here.
                extras.putString("ClientTypeId", TypeId);
                i.putExtras(extras);
                startActivityForResult(i, 0);
                break;
            }
        }

        // Returns true for every item, marking each one as handled.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Matches the request code 0 used for the edit screen; the record is reloaded whatever the
        // result code is.
        if (requestCode == 0) {
            fillData(clientId);
        }
    }

    private void useCurrentLocation(double latitude, double longitude) {
        // A fix with either coordinate exactly 0.0 is ignored entirely: nothing is saved, the
        // label stays the same and the progress dialog stays open.
        if (latitude != 0.0 && longitude != 0.0) {

            //Save old value
            JSONObject jObjOld = new JSONObject();
            try {
                // Concatenating with "" keeps a missing old value as the text "null" rather than
                // leaving the key out.
                jObjOld.put("Lat", ""+lat);
                jObjOld.put("Long", ""+lng);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            //Save new value
            JSONObject jObjNew = new JSONObject();
            try {
                jObjNew.put("Lat", ""+latitude);
                jObjNew.put("Long", ""+longitude);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (SaveClientRevision("GeoTag", jObjOld.toString(), jObjNew.toString())) {
                CommonUtilities.showToast(thisContext, "Client Geo-Tagged Successfully.", Toast.LENGTH_SHORT);
            }
            // Updated after saving, so the next geo-tag records this fix as its old value.
            lat = String.valueOf(latitude);
            lng = String.valueOf(longitude);
            // As in fillData, long coordinates are cut to 5 characters, e.g. 12.9715987 shows as
            // "12.97"; shorter ones are shown whole.
            if (lat.length() > 6 && lng.length() > 6)
                txtClientLocation.setText(lat.substring(0, 5) + "," + lng.substring(0, 5));
            else
                txtClientLocation.setText(lat + "," + lng);

            if (pDialog != null)
                pDialog.dismiss();
        }

    }

    /**
     * Builds a revision row with isSynced "0" and RetryAt set to the current time in milliseconds,
     * so it waits to be uploaded; returns whatever SqlDao.SaveClientRevision reports.
     */
    private Boolean SaveClientRevision(String Type, String OldValue, String NewValue) {
        Boolean ret = false;
        ContentValues initialValues = new ContentValues();
        initialValues.put("ClientId", clientId);
        initialValues.put("RevisionType", Type);
        initialValues.put("OldValue", OldValue);
        initialValues.put("NewValue", NewValue);
        // Uses the device's local time and default locale.
        String fDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        initialValues.put("Timestamp", fDate);
        initialValues.put("isSynced", "0");
        initialValues.put("RetryAt", System.currentTimeMillis());
        ret = SqlDao.SaveClientRevision(thisContext, initialValues);
        //Request an upload sync
        SyncEvent syncEvent = new SyncEvent("upsync", "", false);
        EventBus.getDefault().post(new ApplicationEvents.AddSyncEvent(syncEvent));
        return ret;
    }

}
