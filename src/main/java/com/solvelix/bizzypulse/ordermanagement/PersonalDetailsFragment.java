/*
 * Shows the client's delivery details as the final checkout step and submits the order after the
 * user confirms. onCreateView binds the views and caches the application and CheckOutActivity. It
 * then fills name, address, phone and email from SqlDao for the session's client, and the depot
 * name from the application. The confirm button opens a Yes/No dialog. Yes stores a delivery JSON
 * on the activity, hides the keyboard, posts SubmitOrderToServer and shows the activity's progress
 * dialog. The host activity must implement OnFragmentInteractionListener.
 */
package com.solvelix.bizzypulse.ordermanagement;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alertdialogpro.AlertDialogPro;
import com.google.gson.JsonObject;
import com.solvelix.bizzypulse.PTevents.CheckoutEvents;
import com.solvelix.bizzypulse.R;
import com.solvelix.bizzypulse.reporting.BizzyApplication;
import com.solvelix.bizzypulse.utils.Session;
import com.solvelix.bizzypulse.utils.SqlDao;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * A simple {@link android.app.Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link PersonalDetailsFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 *
 */
public class PersonalDetailsFragment extends Fragment implements View.OnClickListener {

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
        public void replaceFragment(Fragment fragment, String fragid);
    }

    private OnFragmentInteractionListener mListener;
    private BizzyApplication globalApplication;
    private CheckOutActivity parentActivity;
    private EditText OrderRemarks;
    private Button ConfirmBtn;
    private TextView ClientName;
    private TextView DepotName;
    private TextView addressText;
    private TextView client_mobile;
    private TextView client_email;
    private Button chooseSlotBtn;

    /**
     * Treats null and the empty string as blank; whitespace-only text counts as not blank.
     */
    private boolean isStringBlank(String text){
        return text == null || text.equals("");
    }

    /**
     * Null yields false; otherwise the whole sequence must match Android's EMAIL_ADDRESS pattern,
     * not just part of it.
     */
    private static boolean isValidEmail(CharSequence target) {
        return target == null ? false : Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    private boolean profileSave(){
        return true;
    }

    public PersonalDetailsFragment() {
        // Required constructor
    }

    /**
     * Reads four keys from the client delivery map; a missing key gives null, which TextView shows
     * as empty text. The depot name comes from the application instead of the database.
     * parentActivity and globalApplication must already be set, which onCreateView does before
     * calling this.
     */
    public void FillClientDetails() {
        String ClientId = Session.GetClientId();
        HashMap<String,String> MapData = SqlDao.getClientDelInfo(parentActivity,ClientId);

        ClientName.setText(MapData.get("ClientName"));
        addressText.setText(MapData.get("Address"));
        client_mobile.setText(MapData.get("ContactNo"));
        client_email.setText(MapData.get("EmailId"));
        DepotName.setText(globalApplication.getPUnitName());

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // An activity without the interface fails here, with its name in the exception message.
        try {
            mListener = (OnFragmentInteractionListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The null check covers the time after onDetach, which clears mListener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.checkout_order_details, container, false);
            // These are assigned here rather than in onCreate, and they must be set before
            // FillClientDetails, which uses both.
            globalApplication = (BizzyApplication) getActivity().getApplicationContext();

            parentActivity = (CheckOutActivity) getActivity();
            ClientName = (TextView) view.findViewById(R.id.client_name);
            addressText = (TextView) view.findViewById(R.id.client_address);
            client_mobile = (TextView) view.findViewById(R.id.client_mobile);
            client_email = (TextView) view.findViewById(R.id.client_email);
            OrderRemarks = (EditText) view.findViewById(R.id.delivery_remarks);

            DepotName = (TextView) view.findViewById(R.id.DepotName);

            ConfirmBtn = (Button) view.findViewById(R.id.confirm_btn);
            ConfirmBtn.setOnClickListener(this);
            FillClientDetails();


        return view;
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.confirm_btn) {
            // Submission happens only from the positive button; choosing No or dismissing the
            // dialog leaves everything unchanged.
            new AlertDialogPro.Builder(parentActivity)
                    .setTitle("Confirm Order")
                    .setMessage("Are you sure you want to create order?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                                // The delivery JSON holds the typed remark and the current depot
                                // id from the application.
                                JsonObject delInfo = new JsonObject();
                                delInfo.addProperty("order_remark",OrderRemarks.getText().toString());
                                delInfo.addProperty("pUnit_id", globalApplication.getPUnitId());
                                // The activity holds the delivery info before SubmitOrderToServer
                                // is posted.
                                parentActivity.setDeliveryInfoJson(delInfo);
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                                // Hides the soft keyboard through the confirm button's window
                                // token, since the remarks field may still have focus.
                                imm.hideSoftInputFromWindow(ConfirmBtn.getApplicationWindowToken(), 0);

                                EventBus.getDefault().post(new CheckoutEvents.SubmitOrderToServer());
                                parentActivity.showProgressDialog();

                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing
                        }
                    })
                    .show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that onButtonPressed stops calling into a detached activity.
        mListener = null;
    }
}
