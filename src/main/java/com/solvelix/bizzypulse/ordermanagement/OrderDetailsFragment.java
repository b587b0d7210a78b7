/*
 * Shows one saved order and lets the user cancel it. A summary JsonObject passed through
 * setOrderSummaryObj supplies the date, number, total and status, and its "Id" selects the item
 * rows SqlDao.GetOrderDetail returns for the list adapter. setOrderSummaryObj must be called
 * before the view is created, because onCreateView reads the summary's "Id" at once. The
 * requestCode set by newInstance decides whether the host is cast to OrderListActivity (0) or
 * CheckOutActivity (1). Cancelling runs from the button through a confirmation dialog to
 * setCancel_order, which writes the new status to TblOrderHeader, posts an upsync and redraws
 * through populateView.
 */
package com.solvelix.bizzypulse.ordermanagement;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alertdialogpro.AlertDialogPro;
import com.anton46.stepsview.StepsView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.solvelix.bizzypulse.Dao.SyncEvent;
import com.solvelix.bizzypulse.PTevents.ApplicationEvents;
import com.solvelix.bizzypulse.R;
import com.solvelix.bizzypulse.commonhelper.JsonHelper;
import com.solvelix.bizzypulse.commonhelper.MoneyHelper;
import com.solvelix.bizzypulse.ordermanagement.adapters.OrderDetailsListAdapter;
import com.solvelix.bizzypulse.reporting.BizzyApplication;
import com.solvelix.bizzypulse.utils.CommonUtilities;
import com.solvelix.bizzypulse.utils.Session;
import com.solvelix.bizzypulse.utils.SqlDao;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class OrderDetailsFragment extends Fragment implements View.OnClickListener {
	private ListView entries;
	/**
	 * Its value 1 is the requestCode for which onCreateView treats the host as a CheckOutActivity.
	 */
	public static final int CHECKOUT_ACTIVITY_REQUEST = 1;
	private OrderDetailsListAdapter listAdapter;
	private Context context;
	private TextView orderDate;
	private TextView orderId;
	private TextView orderTotal;
	TextView amountStatus;
	LinearLayout amountLayout;
	private JsonObject orderSummaryObj;
	private Button cancel_order;
	private StepsView stepsView;
	/**
	 * setStatus passes the index of the reached label as the completed position: for example
	 * "Dispatch" gives 2, and "Cancel" reuses the last index, 5.
	 */
	private final String[] steps = { "New", "Invoice", "Dispatch", "Delivered",
			"Payment", "Close" };

	private OnFragmentInteractionListener mListener;
	ProgressDialog progressDialog;
	/**
	 * Stays -1 until newInstance sets it; with any value other than 0 or 1, neither parent
	 * activity field is assigned.
	 */
	int requestCode = -1;
	Resources appResources;
	BizzyApplication globalApplication;
	TextView orderAmount;
	/**
	 * Resolved once in onCreateView from colour resources, then used by setStatus for the
	 * stepper's bar, progress and labels.
	 */
	int GreenC, RedC, GreyC;
	OrderListActivity parentOrderListActivity;
	CheckOutActivity parentCheckoutActivity;
	LinearLayout cancelButtonContainer;
	TextView cancelRegretInfoText;

	private void loadOrderDetail(String sessionId, String orderId) {
		// populateView draws everything from orderSummaryObj and the item rows it queries.
		populateView();
	}

	private ArrayList<JsonObject> fetchOrderItemList(String Order_id) {
		ArrayList<JsonObject> orderlist = new ArrayList<JsonObject>();
		JsonArray orders = null;
		try {
			orders = SqlDao.GetOrderDetail(getActivity(), Order_id);
			JsonObject jsObj = null;
			// Each element is taken as a JsonObject. A non-object element, or any exception from
			// the query including a null result, is caught below, and the rows added before it are
			// still returned.
			for (int n = 0; n < orders.size(); n++) {
				jsObj = orders.get(n).getAsJsonObject();
				orderlist.add(jsObj);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return orderlist;
	}

	private ArrayList<JsonObject> filterValid(ArrayList<JsonObject> orderlist) {
		ArrayList<JsonObject> filteredList = new ArrayList<JsonObject>();
		for (int i = 0; i < orderlist.size(); i++) {
			JsonObject order = orderlist.get(i);
			// Keeps a row only when both flags are false; for example, not_found false with
			// is_return true drops it. A row lacking either member makes get return null, and the
			// getAsBoolean call then throws.
			boolean notFound = order.get("not_found").getAsBoolean();
			boolean isReturn = order.get("is_return").getAsBoolean();
			if (!notFound && !isReturn) {
				filteredList.add(order);
			}
		}
		return filteredList;

	}

	/**
	 * Use this factory method to create a new instance of this fragment using
	 * the provided parameters.
	 * 
	 * @return A new instance of fragment OrderDetailsFragment.
	 */
	public static OrderDetailsFragment newInstance(int requestCode) {
		OrderDetailsFragment fragment = new OrderDetailsFragment();
		// onCreateView reads this value to decide which activity class the host is cast to.
		fragment.requestCode = requestCode;
		return fragment;
	}

	public OrderDetailsFragment() {
		// Required empty public constructor
	}

	private void populateView() {
		String orderDatetime = JsonHelper.getValueOrNone(orderSummaryObj,
				"OrderDate");

		orderDate.setText(CommonUtilities.DateTimeConvert(orderDatetime));
		orderId.setText(JsonHelper.getValueOrNone(orderSummaryObj, "OrderNo"));
		// The summary's "Id" keys the item query, while the total is read from "OrderAmount"
		// directly; that member must be present, since get returns null otherwise.
		ArrayList<JsonObject> orderList = fetchOrderItemList(JsonHelper.getValueOrNone(orderSummaryObj,"Id"));
		float total = orderSummaryObj.get("OrderAmount").getAsFloat();
		// Clearing first lets populateView run again after a cancellation without duplicating rows
		// in the list.
		listAdapter.clear();
		listAdapter.addAll(orderList);
		listAdapter.notifyDataSetChanged();
		orderTotal.setText(MoneyHelper.toMoney(total));
		setStatus();
		// Closes the dialog shown by onCreateView or setCancel_order, so each redraw ends with it
		// hidden.
		hideProgressDialog();
	}

	public void hideProgressDialog() {
		// The dialog is created in onCreateView, so both this method and showProgressDialog may
		// only be called after that.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement the nested listener; any other activity fails here
			// at attach time.
			mListener = (OnFragmentInteractionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onClick(View btnView) {
		if (btnView.getId() == R.id.orderDetail_cancelBtn) {
			// Confirm the order cancellation decision
			AlertDialogPro.Builder materialDialog = new AlertDialogPro.Builder(
					getActivity());
			materialDialog.setMessage("Do you really want to cancel this order?")
					.setTitle("Order Cancellation");
			materialDialog
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {
							// Cancellation goes ahead unless the summary's "status" value is
							// "OFD"; choosing Yes for such an order closes the dialog with nothing
							// changed.
							if (!(JsonHelper.getValueOrNone(orderSummaryObj,
									"status").equals("OFD"))) {
								// proceed with order cancellation
								setCancel_order(true);
							}
						}
					})
					.setNegativeButton("No", null).show();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs the fragment to be attached already, since getActivity supplies the application
		// context.
		globalApplication = (BizzyApplication) getActivity().getApplicationContext();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.orders_details, container, false);
		context = getActivity();
		// A value of 0 means an OrderListActivity host and 1 a CheckOutActivity host; the casts
		// fail if the host does not match.
		if (requestCode == 0)
			parentOrderListActivity = (OrderListActivity) getActivity();
		if (requestCode == 1)
			parentCheckoutActivity = (CheckOutActivity) getActivity();
		appResources = context.getResources();
		GreenC = appResources.getColor(R.color.previousOrder_trackingActiveStatus);
		RedC = appResources.getColor(R.color.previousOrder_cancelIndicator);
		GreyC = appResources.getColor(R.color.previousOrder_trackingStatus);

		progressDialog = new ProgressDialog(context);
		entries = (ListView) view.findViewById(R.id.list);
		orderDate = (TextView) view.findViewById(R.id.order_date);
		orderId = (TextView) view.findViewById(R.id.order_id);
		orderTotal = (TextView) view.findViewById(R.id.order_total_price);
		amountStatus = (TextView) view.findViewById(R.id.amountStatus);
		amountLayout = (LinearLayout) view.findViewById(R.id.amountLayout);
		stepsView = (StepsView) view.findViewById(R.id.stepsView0);
		// This finds the same view as orderTotal, so the strike-through that setStatus applies
		// falls on the total shown to the user.
		orderAmount = (TextView) view.findViewById(R.id.order_total_price);
		cancel_order = (Button) view.findViewById(R.id.orderDetail_cancelBtn);
		cancelButtonContainer = (LinearLayout) view
				.findViewById(R.id.orderDetail_cancelWrapper);
		cancelRegretInfoText = (TextView) view
				.findViewById(R.id.order_not_cancelable);

		cancel_order.setOnClickListener(this);
		listAdapter = new OrderDetailsListAdapter(context);
		entries.setAdapter(listAdapter);
		// Shown before loading; populateView, reached through loadOrderDetail, hides it again.
		showProgressDialog();
		// orderSummaryObj must already be set and hold an "Id", or this call throws.
		loadOrderDetail(globalApplication.getSessionId(),
				orderSummaryObj.get("Id").getAsString());
		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	// For Cancel Order
	public void setCancel_order(boolean isCancel) {
		// The local order is marked "Cancel" and queued for upsync like the app's other edits,
		// then the view is drawn again from it. The flag only controls whether the progress
		// dialog appears; populateView hides it.
		if (isCancel)
			showProgressDialog();
		String cDate = CommonUtilities.getCurrentDateTimeSave();
		ContentValues values = new ContentValues();
		values.put("OrderStatus", "Cancel");
		values.put("OrderStatusDate", cDate);
		values.put("ModifyDate", cDate);
		values.put("ModifyBy", Session.getWorkforceId());
		values.put("isSynced", "0");
		values.put("RetryAt", System.currentTimeMillis());
		// Only the header row whose Id matches the summary's "Id" is changed; the order's item
		// rows are left as they are.
		SqlDao.UpdateRecord(context, "TblOrderHeader", values, "Id=?",
				new String[] { orderSummaryObj.get("Id").getAsString() });
		// The in-memory summary is updated too, because populateView and setStatus read the status
		// from it rather than from the database.
		orderSummaryObj.addProperty("OrderStatus", "Cancel");
		// This is the same upsync event OrderConfirmedFragment posts after saving a new order.
		EventBus.getDefault().post(new ApplicationEvents.AddSyncEvent(new SyncEvent("upsync", "", false)));
		populateView();
	}

	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(Uri uri);
	}

	public void setOrderSummaryObj(JsonObject orderJsObj) {
		this.orderSummaryObj = orderJsObj;
	}

	public void setStatus() {
		String status = JsonHelper
				.getValueOrNone(orderSummaryObj, "OrderStatus");
		Log.d("OrdersAdapter", "setStatus to " + status);
		// The default branch covers "New" and any status not listed below, drawing it at position
		// 0; placing it first does not change which case matches.
		switch (status) {
		default:
			stepsView.setCompletedPosition(0).setLabels(steps)
					.setBarColorIndicator(GreyC)
					.setProgressColorIndicator(GreenC)
					.setLabelColorIndicator(GreenC).drawView();
			amountStatus.setText("New");
			// Clearing the strike-through bit undoes what the Cancel branch sets, in case this
			// view showed a cancelled status earlier.
			orderAmount.setPaintFlags(orderAmount.getPaintFlags()
					& (~Paint.STRIKE_THRU_TEXT_FLAG));
			// setBackground exists from API 16 (Jelly Bean); older releases use
			// setBackgroundDrawable for the same effect.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				amountLayout.setBackground(appResources
						.getDrawable(R.color.previousOrder_payableIndicator));
			} else {
				amountLayout.setBackgroundDrawable(appResources
						.getDrawable(R.color.previousOrder_payableIndicator));

			}
			break;
		case "Invoice":
			stepsView.setCompletedPosition(1).setLabels(steps)
					.setBarColorIndicator(GreyC)
					.setProgressColorIndicator(GreenC)
					.setLabelColorIndicator(GreenC).drawView();
			amountStatus.setText("Invoice");
			orderAmount.setPaintFlags(orderAmount.getPaintFlags()
					& (~Paint.STRIKE_THRU_TEXT_FLAG));
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				amountLayout.setBackground(appResources
						.getDrawable(R.color.previousOrder_payableIndicator));
			} else {
				amountLayout.setBackgroundDrawable(appResources
						.getDrawable(R.color.previousOrder_payableIndicator));

			}
			break;
		case "Dispatch":
			stepsView.setCompletedPosition(2).setLabels(steps)
					.setBarColorIndicator(GreyC)
					.setProgressColorIndicator(GreenC)
					.setLabelColorIndicator(GreenC).drawView();
			amountStatus.setText("Dispatch");
			orderAmount.setPaintFlags(orderAmount.getPaintFlags()
					& (~Paint.STRIKE_THRU_TEXT_FLAG));
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				amountLayout.setBackground(appResources
						.getDrawable(R.color.previousOrder_payableIndicator));
			} else {
				amountLayout.setBackgroundDrawable(appResources
						.getDrawable(R.color.previousOrder_payableIndicator));

			}
			break;
		case "Delivered":
			stepsView.setCompletedPosition(3).setLabels(steps)
					.setBarColorIndicator(GreyC)
					.setProgressColorIndicator(GreenC)
					.setLabelColorIndicator(GreenC).drawView();
			amountStatus.setText("Delivered");
			orderAmount.setPaintFlags(orderAmount.getPaintFlags()
					& (~Paint.STRIKE_THRU_TEXT_FLAG));
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				amountLayout.setBackground(appResources
						.getDrawable(R.color.previousOrder_payableIndicator));
			} else {
				amountLayout.setBackgroundDrawable(appResources
						.getDrawable(R.color.previousOrder_payableIndicator));

			}
			break;
		case "Payment":
			stepsView.setCompletedPosition(4).setLabels(steps)
					.setBarColorIndicator(GreyC)
					.setProgressColorIndicator(GreenC)
					.setLabelColorIndicator(GreenC).drawView();
			amountStatus.setText("Payment");
			orderAmount.setPaintFlags(orderAmount.getPaintFlags()
					& (~Paint.STRIKE_THRU_TEXT_FLAG));
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				// Payment and Close switch the amount background to the paid indicator, while the
				// earlier states use the payable one.
				amountLayout.setBackground(appResources
						.getDrawable(R.color.previousOrder_paidIndicator));
			} else {
				amountLayout.setBackgroundDrawable(appResources
						.getDrawable(R.color.previousOrder_paidIndicator));

			}
			break;
		case "Close":
			stepsView.setCompletedPosition(5).setLabels(steps)
					.setBarColorIndicator(GreyC)
					.setProgressColorIndicator(GreenC)
					.setLabelColorIndicator(GreenC).drawView();
			amountStatus.setText("Closed");
			orderAmount.setPaintFlags(orderAmount.getPaintFlags()
					& (~Paint.STRIKE_THRU_TEXT_FLAG));
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				amountLayout.setBackground(appResources
						.getDrawable(R.color.previousOrder_paidIndicator));
			} else {
				amountLayout.setBackgroundDrawable(appResources
						.getDrawable(R.color.previousOrder_paidIndicator));

			}
			break;
		case "Cancel":
			// A cancelled order is drawn at the last position, 5, with bar, progress and labels
			// all in RedC.
			stepsView.setCompletedPosition(5).setLabels(steps)
					.setBarColorIndicator(RedC).setProgressColorIndicator(RedC)
					.setLabelColorIndicator(RedC).drawView();
			amountStatus.setText("Cancelled");
			orderAmount.setPaintFlags(orderAmount.getPaintFlags()
					| Paint.STRIKE_THRU_TEXT_FLAG);
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				amountLayout.setBackground(appResources
						.getDrawable(R.color.previousOrder_cancelIndicator));
			} else {
				amountLayout.setBackgroundDrawable(appResources
						.getDrawable(R.color.previousOrder_cancelIndicator));

			}
			break;

		}

	}

	public void showProgressDialog() {
		// The guard makes a second show while the dialog is already visible do nothing.
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}
}
