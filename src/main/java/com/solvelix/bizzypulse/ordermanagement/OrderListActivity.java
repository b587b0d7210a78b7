/*
 * Hosts the order list for one client and the order details opened from it. Fragments are swapped
 * in R.id.container, and their tags are mirrored on the activity's own stack, whose top decides
 * what back does. On creation it reads the client from the intent extras, unwrapping a nested
 * "jsonBundle" when resuming, and stores the client's PUnitId and PUnitName on the application. On
 * pause it records itself and those extras for later resumption, unless the user left through back
 * or home.
 */
package com.solvelix.bizzypulse.ordermanagement;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ListView;

import com.solvelix.bizzypulse.R;
import com.solvelix.bizzypulse.reporting.BizzyApplication;
import com.solvelix.bizzypulse.utils.LastActSession;
import com.solvelix.bizzypulse.utils.Session;
import com.solvelix.bizzypulse.utils.SqlDao;

import java.util.HashMap;
import java.util.Stack;

/**
 * Activity hosting the order list of a client and the details of its orders.
 */
public class OrderListActivity extends ActionBarActivity implements
		OrdersFragment.OnFragmentInteractionListener,
		OrderDetailsFragment.OnFragmentInteractionListener {

	ListView list;
	Bundle extras;
	ActionBar actionBar;
	BizzyApplication globalApplication;
	/**
	 * Holds the tags pushed by setFragment and replaceFragment; no transaction here is added to
	 * the fragment manager's back stack.
	 */
	private Stack<String> fragmentStack = new Stack<String>();
	/**
	 * Cleared when the user leaves through back or home, so onPause clears the saved last activity
	 * instead of recording this one.
	 */
	private boolean SaveLastActivity = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		actionBar = getSupportActionBar();
		actionBar.setElevation(0);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		globalApplication = (BizzyApplication) getApplicationContext();
		list = (ListView) findViewById(R.id.list);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Runs before the first fragment is added, so the title and PUnit values are set first.
		initialize();
		setFragment(new OrdersFragment(), "OrderList");

	}

	@Override
	public void onBackPressed() {
		String tag_name = null;
		if (!fragmentStack.isEmpty()) {
			tag_name = fragmentStack.peek();
		}
		if (tag_name == null) {
			// An empty stack falls back to the default back behaviour.
			Log.e("OrderList_Activity", "NULL tag!");
			super.onBackPressed();
		} else if (tag_name.equals("Order_Details_Fragment")) {
			// From details, the list returns as a new OrdersFragment; clearing first means
			// replaceFragment's push leaves only OrderList, so [OrderList, Order_Details_Fragment]
			// becomes [OrderList].
			fragmentStack.clear();
			replaceFragment(new OrdersFragment(), "OrderList");
		} else {
			fragmentStack.pop();
			// Leaving from the list clears SaveLastActivity so that onPause does not store this
			// screen for resumption.
			SaveLastActivity = false;
			super.onBackPressed();
		}
	}

	private void initialize() {
		extras = getIntent().getExtras();
		if (extras != null) {
			boolean toResumeLastSession = extras.getBoolean("IsResuming");
			if (toResumeLastSession) {
				// When resuming, the client data sits in the nested bundle; reassigning extras
				// also makes onPause save that inner bundle.
				extras = extras.getBundle("jsonBundle");
			}
			// Getting punitId and punitName
			HashMap<String, String> pUnitData = SqlDao.GetPUnitForClient(this,
					extras.get("ClientId").toString());
			// ClientId and ClientName must be present in the extras, or their toString calls
			// throw; the PUnit values are set only when a row is found.
			if (!pUnitData.isEmpty()) {
				globalApplication.setPUnitId(pUnitData.get("PUnitId"));
				globalApplication.setPUnitName(pUnitData.get("PUnitName"));
			}
			actionBar.setTitle(extras.get("ClientName").toString());
			actionBar.setSubtitle("Order List");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void replaceFragment(Fragment fragment, String tag_name) {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.slide_in_right,
				R.anim.slide_out_left, R.anim.slide_in_left,
				R.anim.slide_out_right);
		fragmentTransaction.replace(R.id.container, fragment, tag_name);
		fragmentTransaction.commit();
		fragmentStack.push(tag_name);
	}

	/**
	 * Used to set the initial fragment.
	 */
	public void setFragment(Fragment fragment, String tag_name) {

		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment frag = fragmentManager.findFragmentById(R.id.container);
		// Adds only into an empty container; after recreation the fragment manager has already
		// restored one, so nothing is added or pushed.
		if (frag == null) {
			FragmentTransaction ft = fragmentManager.beginTransaction();
			// add() used because it is supposed to added only once
			ft.add(R.id.container, fragment, tag_name);
			ft.commit();
			fragmentStack.push(tag_name);
		}
	}

	@Override
	public void onFragmentInteraction(Uri uri) {

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home finishes the activity without recording this screen as the last activity.
			SaveLastActivity = false;
			finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (SaveLastActivity) {
			Session.SaveLastActivity(getClass().getName());
			// The extras saved here are the possibly unwrapped bundle from initialize, keyed by
			// this class's name.
			LastActSession.putObject(getClass().getName(), extras);
		} else {
			Session.SaveLastActivity(null);
		}
	}

}
