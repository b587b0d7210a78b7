/*
 * Finishes checkout by saving the current cart as a new order when this page's first view is
 * created. It builds an order header row from three sources: the cart held by PrimaryCartHelper,
 * the host CheckOutActivity's delivery info, and the session. It hands that row and the cart JSON
 * to SqlDao.CreateOrder. A successful insert posts an upsync event on the default EventBus; a
 * failed one shows a toast and finishes the host as not completed. The orderSaved flag is kept
 * across saved state under the key "order_saved", so the save runs once per page.
 */
package com.solvelix.bizzypulse.ordermanagement;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.solvelix.bizzypulse.Dao.SyncEvent;
import com.solvelix.bizzypulse.PTevents.ApplicationEvents;
import com.solvelix.bizzypulse.R;
import com.solvelix.bizzypulse.commonhelper.MoneyHelper;
import com.solvelix.bizzypulse.ordermanagement.helpers.PrimaryCartHelper;
import com.solvelix.bizzypulse.reporting.BizzyApplication;
import com.solvelix.bizzypulse.utils.CommonUtilities;
import com.solvelix.bizzypulse.utils.Session;
import com.solvelix.bizzypulse.utils.SqlDao;

import de.greenrobot.event.EventBus;

/**
 * Last checkout step. Creating its first view saves the current cart as a new order and posts an
 * upsync. The host activity must be a CheckOutActivity.
 */
public class OrderConfirmedFragment extends Fragment implements View.OnClickListener {
	private BizzyApplication globalApplication;
	/**
	 * Fetched while the fragment is being constructed; SaveCartToOrderAndshowSummaryInfo reads
	 * both the cart JSON and the order total from this instance.
	 */
	PrimaryCartHelper primarycartHelper = PrimaryCartHelper
			.getInstance(globalApplication);
	private OnFragmentInteractionListener mListener;
	private Button back_to_app_btn;
	private CheckOutActivity parentActivity;
	/** Set once this page has saved its order, so a view made again does not save another. */
	private boolean orderSaved;

	public static OrderConfirmedFragment newInstance(String param1, String param2) {
		OrderConfirmedFragment fragment = new OrderConfirmedFragment();
		Bundle args = new Bundle();

		fragment.setArguments(args);
		return fragment;
	}

	public OrderConfirmedFragment() {
		// Required empty public constructor
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement the nested listener; any other activity fails here
			// at attach time with a message naming it.
			mListener = (OnFragmentInteractionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onClick(View btnView) {
		if (btnView.getId() == R.id.back_to_app_btn) {
			// Leaving from this button reports checkout as completed; the failed-insert path in
			// SaveCartToOrderAndshowSummaryInfo passes false instead.
			parentActivity.finishWithCompleted(true);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads the flag under the same key onSaveInstanceState writes, so a recreated page does
		// not insert a second order.
		if (savedInstanceState != null)
			orderSaved = savedInstanceState.getBoolean("order_saved");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("order_saved", orderSaved);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.checkout_order_confirmation,
				container, false);
		// Both fields must be set before the save below, which calls methods on the host and
		// passes the application to the cart helper; the cast fails if the host is not a
		// CheckOutActivity.
		parentActivity = (CheckOutActivity) getActivity();
		globalApplication = (BizzyApplication) getActivity().getApplicationContext();
		back_to_app_btn = (Button) view.findViewById(R.id.back_to_app_btn);
		back_to_app_btn.setOnClickListener(this);
		// Only the page's first view saves the order: a view made again, or a page restored from
		// its saved state, has saved it already.
		if (!orderSaved) {
			// Set before saving, so an insert that fails is not tried again by a later view
			// either; that path ends checkout instead.
			orderSaved = true;
			SaveCartToOrderAndshowSummaryInfo();
		}
		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	void SaveCartToOrderAndshowSummaryInfo() {
		JsonObject jsonCartObj = primarycartHelper
				.getAppCartAsJsonObject(globalApplication);
		// The delivery info must carry "pUnit_id" and "order_remark": Gson's get returns null for
		// a missing member, and the getAsString calls below would then throw NullPointerException.
		JsonObject delInfoJson = parentActivity.getDeliveryInfoJson();
		Float TotalAmt = primarycartHelper.getTotal();
		String EmpId = Session.getWorkforceId();
		String cDate = CommonUtilities.getCurrentDateTimeSave();
		
		ContentValues initialValues = new ContentValues();
		initialValues.put("Id",CommonUtilities.GetEmpShortRecordId(EmpId));
		initialValues.put("OrderNo", CommonUtilities.GetEmpShortRecordId(EmpId));
		initialValues.put("ClientId", Session.GetClientId());
		initialValues.put("ClientName", Session.GetClientName());
		initialValues.put("EmpId",EmpId);
		initialValues.put("PUnitId", delInfoJson.get("pUnit_id").getAsString());
		initialValues.put("OrderDate", cDate);
		// The float total is stored in the form MoneyHelper.toMoney gives, the same formatting
		// OrderDetailsFragment uses when it shows an order total.
		initialValues.put("OrderAmount", MoneyHelper.toMoney( TotalAmt.floatValue()));
		initialValues.put("OrderStatus", "New");
		initialValues.put("OrderStatusDate", cDate);
		initialValues.put("StatusRemark", "");
		initialValues.put("OrderRemark", delInfoJson.get("order_remark")
				.getAsString());
		initialValues.put("IsDeleted", "0");
		initialValues.put("CreatedDate", cDate);
		initialValues.put("CreatedBy",EmpId);
		initialValues.put("ModifyDate", "");
		initialValues.put("ModifyBy", EmpId);
		// isSynced "0" and RetryAt set to the current time are the same pending-upload markers
		// that setCancel_order in OrderDetailsFragment writes.
		initialValues.put("isSynced", "0");
		initialValues.put("RetryAt", System.currentTimeMillis());
		// Insert into DB
		boolean addedOrder = SqlDao.CreateOrder(parentActivity,initialValues,jsonCartObj);
		// Close progress bar
		parentActivity.hideProgressDialog();
		// The upsync is posted only when the insert succeeds. Otherwise checkout ends as cancelled,
		// keeping the cart.
		if (addedOrder) {
			//UpSync NewOrder
			SyncEvent syncEvent = new SyncEvent("upsync", "", false);
			// The event names no order; it wraps a SyncEvent of type "upsync" for whichever
			// subscriber on the default bus handles AddSyncEvent.
			EventBus.getDefault().post(new ApplicationEvents.AddSyncEvent(syncEvent));
		} else {
			Toast.makeText(parentActivity, R.string.order_not_saved, Toast.LENGTH_LONG).show();
			parentActivity.finishWithCompleted(false);
		}
		
		
	}

	/**
	 * The contract onAttach requires of the host activity.
	 */
	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(Uri uri);
	}

}
