/*
 * Shows one client's details from the local database for the "ClientId" argument. onCreateView
 * inflates the info layout only for a non-empty id, hides the change-type and geo-tag buttons, and
 * fills the views through fillData. With an empty id it returns no view, so the fragment shows
 * nothing. fillData also keeps the client's type id, coordinates and a renew flag in fields.
 */
package com.solvelix.bizzypulse.clientfollowup;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solvelix.bizzypulse.R;
import com.solvelix.bizzypulse.utils.CommonUtilities;
import com.solvelix.bizzypulse.utils.SqlDao;

import java.util.HashMap;

public class TaskClientInfo_Info extends Fragment {
    private String  clientId;
    String TypeId;
    private ProgressDialog pDialog;
    TextView txtClientName;
    TextView txtClientType ;
    TextView txtClientValidity;
    TextView txtClientLocation;
    TextView txtContactName;
    TextView txtContactNo;
    TextView txtContactEmail;
     ImageButton btnChangeType = null;
    ImageButton btnGeoTag = null;
    String lat,lng;

     Bundle extras = null;
    private Context thisContext = null;
    MenuItem renewItem = null;
    HashMap<String,String> data = null;
    Boolean showRenew = false;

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
        thisContext = container.getContext();

        extras = getArguments();
        View view;
        // toString lets the argument be stored under any type; a missing "ClientId" key would
        // throw here.
        clientId = extras.get("ClientId").toString();

        if(clientId.length()>0) {
            view = inflater.inflate(R.layout.client_info_info, container, false);
            txtClientType = (TextView) view.findViewById(R.id.txtClientType);
            txtClientName = (TextView) view.findViewById(R.id.txtClientName);
            txtClientValidity = (TextView) view.findViewById(R.id.txtClientValidity);
            txtClientLocation = (TextView) view.findViewById(R.id.txtClientLocation);
            txtContactName = (TextView) view.findViewById(R.id.txtClientContactName);
            txtContactNo = (TextView) view.findViewById(R.id.txtClientContactMobile);
            txtContactEmail = (TextView) view.findViewById(R.id.txtClientContactEmail);
            btnChangeType = (ImageButton) view.findViewById(R.id.btnChangeType);
            btnChangeType.setVisibility(View.INVISIBLE);
            btnGeoTag = (ImageButton) view.findViewById(R.id.geotag);
            btnGeoTag.setVisibility(View.INVISIBLE);
            fillData(clientId);
        }else{
            view = null;
        }
        return view;
    }

    /**
     * Reads the client record into the shared map and copies its values into the text views, with
     * the validity date converted for display. Latitude and longitude are shortened for display
     * when long. showRenew is set only when "IsRenew" is "1" and is never reset to false here.
     */
    private void fillData(String ClientId){
        data = SqlDao.fetchClientInfo(thisContext,ClientId);// Details About the Client

        txtClientName.setText(data.get("ClientName"));
        TypeId =  data.get("ClientTypeId");
        txtClientType.setText(data.get("ClientTypeName"));
        txtClientValidity.setText( CommonUtilities.DateConvert(data.get("Validupto")));
        lat=data.get("Lat");
        lng=data.get("Long");
        // Both coordinates must be longer than six characters to be shortened, and each is then
        // cut to its first five: "12.971599" shows as "12.97". Otherwise both are shown in full.
        if(lat.length()>6 && lng.length()>6 ){
            txtClientLocation.setText(lat.substring(0,5) +","+  lng.substring(0,5));
        }else{
            txtClientLocation.setText(lat +","+  lng);
        }
        txtContactName.setText(data.get("ContactPerson"));
        txtContactNo.setText(data.get("ContactNo"));
        txtContactEmail.setText(data.get("EmailId"));

        if(data.get("IsRenew").compareToIgnoreCase("1")==0){
            showRenew=true;
        }
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
