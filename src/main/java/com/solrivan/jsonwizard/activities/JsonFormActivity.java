/*
 * Runs a multi-step JSON form. On a fresh launch it reads the form, mapping and media JSON from
 * the intent extras, and after recreation it reads them from the saved state. It then builds one
 * pager page, one numbered tab and one drawer entry per step, named "step1" to "stepN". Fragments
 * read and write field values through the JsonApi methods, which lock on the shared form object,
 * and onSaveInstanceState writes all of it back out as strings. Swipes, tab taps and drawer clicks
 * all pass through ValidateTab, which lets the user leave a step only when that step's fragment
 * validates. A Google API client, connected in onStart and disconnected in onStop, supplies the
 * last known location to fragments.
 */
package com.solrivan.jsonwizard.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Color;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.util.RecyclerViewCacheUtil;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.solrivan.jsonwizard.R;
import com.solrivan.jsonwizard.constants.JsonFormConstants;
import com.solrivan.jsonwizard.fragments.JsonFormFragment;
import com.solrivan.jsonwizard.interfaces.JsonApi;

import it.neokree.materialtabs.MaterialTab;
import it.neokree.materialtabs.MaterialTabHost;
import it.neokree.materialtabs.MaterialTabListener;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonFormActivity extends AppCompatActivity
		implements JsonApi, MaterialTabListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
	/**
	 * Step titles indexed from 0, so entry i holds the "title" of "step(i+1)". initTitles fills
	 * it, and PostInit uses it to name the drawer items.
	 */
	String[] titles;
	private JSONObject mJSONObject;
	/**
	 * Holds FormActivityId, RefWith and a MediaFiles array that AddMedia grows. It survives
	 * recreation through the "jsonMediaState" key.
	 */
	private JSONObject mMediaJSONObject;
	private Toolbar mToolbar;
	private JSONObject mMappingJSONObject;
	private String mFormActivityId;
	private static final String TAG = "JsonFormActivity";
	ViewPagerAdapter adapter;
	MaterialTabHost tabHost;
	ViewPager pager;
	MaterialTabHost mMainView;
	ProgressBar mLoadingView;
	Boolean IsEdit = false;
	Bundle savedInstanceState;
	Bundle extras;
	Drawer drawer;

	protected GoogleApiClient mGoogleApiClient;
	protected Location mLastLocation;
	private LocationRequest locationRequest;
	private int mShortAnimationDuration = 500;
	/**
	 * Number of steps. It sizes the titles array, the tab row, the pager's page count and the
	 * drawer item list, so all four stay in step with each other.
	 */
	int mCount = 0;
	/**
	 * Index of the step most recently accepted by ValidateTab. It starts at 0, the page the pager
	 * shows first.
	 */
	int currentPosition = 0;

	/**
	 * Precondition: the form must hold an object for every name from "step1" to "step" + mCount.
	 * getStep returns null for a missing step, and optString would then be called on null.
	 */
	public void initTitles(Bundle savedInstanceState) {
		titles = new String[mCount];
		for (int i = 0; i < mCount; i++) {
			JSONObject jStep = getStep("step" + (i + 1));
			titles[i] = jStep.optString("title");
		}
		// PostInit runs only after titles is filled, because the drawer items take their names
		// from it.
		PostInit(savedInstanceState);
	}

	/**
	 * A parse failure is only logged. When the form string itself is invalid, the mapping, count
	 * and FormActivityId lines are skipped and those fields keep their earlier values.
	 */
	public void init(String json, String mapJson, String FormActivityId) {
		try {
			mJSONObject = new JSONObject(json);
			mMappingJSONObject = new JSONObject(mapJson);
			// count may be held as a number or a numeric string. It replaces the mCount taken from
			// the extras or the saved state, which stays in force when the form has no count.
			mCount = mJSONObject.optInt("count", mCount);
			mFormActivityId = FormActivityId;
		} catch (JSONException e) {
			Log.d(TAG, "Initialization error. Json passed is invalid : " + e.getMessage());
		}
	}

	/**
	 * Restores the media record from the string saved by onSaveInstanceState. An invalid string is
	 * logged and leaves mMediaJSONObject unchanged.
	 */
	private void InitMediaJson(String mediaJson) {
		try {
			mMediaJSONObject = new JSONObject(mediaJson);
		} catch (JSONException e) {
			Log.d(TAG, "Initialization error. MediaJson passed is invalid : " + e.getMessage());
		}
	}

	/**
	 * Builds an empty media record for a fresh launch. It reads mFormActivityId, so onCreate must
	 * call init first.
	 */
	private void InitMediaJson() {
		try {
			mMediaJSONObject = new JSONObject();
			mMediaJSONObject.put("FormActivityId", mFormActivityId);
			mMediaJSONObject.put("RefWith", "Survey");
			mMediaJSONObject.put("MediaFiles", new JSONArray());
		} catch (JSONException ex) {
			Log.d(TAG, "Initialization error. Unable to Create Media Json : " + ex.getMessage());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.savedInstanceState = savedInstanceState;
		setContentView(R.layout.activity_json_form);
		// A null bundle means a fresh launch, so settings come from the extras. Otherwise they
		// come from the "State" keys written in onSaveInstanceState. The static JsonFormConstants
		// fields are reset in both branches.
		if (savedInstanceState == null) {
			extras = getIntent().getExtras();
			JsonFormConstants.APP_DIR = extras.getString("app_dir");
			IsEdit = extras.getBoolean("IsEdit", false);
			JsonFormConstants.ProcessActivityId = extras.getString("ProcessActivityId");
			JsonFormConstants.CompCode = extras.getString("CompCode");
			JsonFormConstants.IsSynced = extras.getBoolean("IsSynced", true);
			JsonFormConstants.IsReadOnly = extras.getBoolean("IsReadOnly", false);
			// getInt yields 0 when the extra is absent; init can still replace the value with the
			// form's "count".
			mCount = extras.getInt("mCount");
			init(extras.getString("json"), extras.getString("mapJson"),
					extras.getString("FormActivityId"));
			InitMediaJson();
		} else {
			JsonFormConstants.APP_DIR = savedInstanceState.getString("app_dirState");
			IsEdit = savedInstanceState.getBoolean("IsEditState", false);
			JsonFormConstants.ProcessActivityId = savedInstanceState.getString("ProcessActivityIdState");
			JsonFormConstants.CompCode = savedInstanceState.getString("CompCodeState");
			JsonFormConstants.IsSynced = savedInstanceState.getBoolean("IsSyncedState", true);
			JsonFormConstants.IsReadOnly = savedInstanceState.getBoolean("IsReadOnlyState", false);
			mCount = savedInstanceState.getInt("mCountState");
			init(savedInstanceState.getString("jsonState"),
					savedInstanceState.getString("mapJsonState"),
					savedInstanceState.getString("FormActivityIdState"));
			InitMediaJson(savedInstanceState.getString("jsonMediaState"));
		}
		// The client is only built here. onStart, which runs after onCreate, is what connects it.
		buildGoogleApiClient();
		SetupFragments(savedInstanceState);
	}

	@Override
	public void hideLoadingSpinner() {
		mLoadingView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void showLoadingSpinner() {
		mLoadingView.setVisibility(View.VISIBLE);
	}

	/**
	 * Called at the end of PostInit, so the tab host fades in over 500 ms only once the tabs and
	 * drawer exist, while the spinner fades out.
	 */
	private void crossFade() {
		// Set the content view to 0% opacity but visible, so that it is visible
		// (but fully transparent) during the animation.
		mMainView.setAlpha(0f);
		mMainView.setVisibility(View.VISIBLE);

		// Animate the content view to 100% opacity, and clear any animation
		// listener set on the view.
		mMainView.animate().alpha(1f).setDuration(mShortAnimationDuration).setListener(null);

		// Animate the loading view to 0% opacity. After the animation ends,
		// set its visibility to INVISIBLE.
		mLoadingView.animate().alpha(0f).setDuration(mShortAnimationDuration).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				mLoadingView.setVisibility(View.INVISIBLE);
			}
		});
	}

	/**
	 * mMainView and tabHost look up the same view id, so the cross-fade acts on the tab host. Tabs
	 * are labelled "1" to "N" and report to this activity through onTabSelected.
	 */
	private void SetupFragments(Bundle savedInstanceState) {
		mToolbar = (Toolbar) findViewById(R.id.tb_top);
		mMainView = (MaterialTabHost) findViewById(R.id.fragment_container);
		mLoadingView = (ProgressBar) findViewById(R.id.pLoading_spinner);
		setSupportActionBar(mToolbar);
		tabHost = (MaterialTabHost) findViewById(R.id.fragment_container);
		tabHost.setPrimaryColor(getResources().getColor(R.color.appColorStatus));
		tabHost.setAccentColor(getResources().getColor(R.color.white));
		pager = (ViewPager) findViewById(R.id.pager);
		adapter = new ViewPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		// Swipes are checked too: each page change goes through the same step validation as taps
		// and drawer clicks.
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(final int position) {
				ValidateTab(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				super.onPageScrollStateChanged(state);
			}
		});

		for (int i = 0; i < mCount; i++) {
			tabHost.addTab(tabHost.newTab().setText("" + (i + 1)).setTabListener(this));
		}
		initTitles(savedInstanceState);
	}

	/**
	 * Used for swipes and drawer clicks, which have no tab to pass.
	 */
	private void ValidateTab(final int position) {
		ValidateTab(position, null);
	}

	/**
	 * The move goes ahead only when the page being left (currentPosition; after a swipe the pager
	 * already shows the new one) passes its own validation; otherwise the tab host and pager are
	 * both set back to currentPosition. The pager reports an accepted move again through
	 * onPageSelected; that report finds position == currentPosition and changes nothing.
	 */
	private void ValidateTab(final int position, final MaterialTab tab) {
		if (position == currentPosition) return;
		// Returns the fragment the adapter already holds for currentPosition, or creates it.
		// Example: on step 1 (index 0) the user taps tab 3. Step 1's fragment is checked, and if
		// it passes, currentPosition becomes 2.
		JsonFormFragment frag = (JsonFormFragment) adapter.instantiateItem(pager, currentPosition);
		if (frag != null) {
			if (frag.GetValidationStatus()) {
				currentPosition = position;
				tabHost.setSelectedNavigationItem(position);
				pager.setCurrentItem(position);
			} else {
				tabHost.setSelectedNavigationItem(currentPosition);
				pager.setCurrentItem(currentPosition);
			}
		}
	}

	/**
	 * Drawer items are added in step order, so the clicked drawer position is passed straight to
	 * ValidateTab as a page index. Returning false lets the drawer run its default click handling.
	 */
	private void PostInit(Bundle savedInstanceState) {
		drawer = new DrawerBuilder().withActivity(this)
				.withTranslucentStatusBar(false)
				.withActionBarDrawerToggle(false)
				.withSavedInstance(savedInstanceState)
				.withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
					@Override
					public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
						ValidateTab(position);
						return false;
					}
				})
				.withTranslucentStatusBar(false)
				.withShowDrawerOnFirstLaunch(true).build();

		RecyclerViewCacheUtil.getInstance().withCacheSize(2).init(drawer);

		for (int i = 0; i < mCount; i++) {
			// Each drawer icon is a round badge showing the step number, matching the tab labels.
			TextDrawable drawable = TextDrawable.builder().buildRound("" + (i + 1), Color.RED);
			drawer.addItem(new PrimaryDrawerItem().withIcon(drawable).withName(titles[i]));
		}
		crossFade();
	}

	public Toolbar getToolbar() {
		return mToolbar;
	}

	/**
	 * Returns null when the name is absent or not an object, after printing the stack trace.
	 */
	@Override
	public synchronized JSONObject getStep(String name) {
		synchronized (mJSONObject) {
			JSONObject jsonObject;
			try {
				jsonObject = mJSONObject.getJSONObject(name);
			} catch (JSONException e) {
				e.printStackTrace();
				jsonObject = null;
			}
			return jsonObject;
		}
	}

	@Override
	public synchronized JSONObject getMappingJson() {
		synchronized (mMappingJSONObject) {
			return mMappingJSONObject;
		}
	}

	/**
	 * Sets "value" on the first field in the step's "fields" array whose "key" matches. If nothing
	 * matches, nothing changes. A missing step or fields array throws JSONException.
	 */
	@Override
	public void writeValue(String stepName, String key, String value) throws JSONException {
		synchronized (mJSONObject) {
			JSONArray fields = mJSONObject.getJSONObject(stepName).getJSONArray("fields");
			for (int i = 0; i < fields.length(); i++) {
				JSONObject item = fields.getJSONObject(i);
				String keyAtIndex = item.getString("key");
				if (key.equals(keyAtIndex)) {
					item.put("value", value);
					break;
				}
			}
		}
	}

	/**
	 * Same search as the String overload, but stores a nested JSON object as the value.
	 */
	@Override
	public void writeValue(String stepName, String key, JSONObject value) throws JSONException {
		synchronized (mJSONObject) {
			JSONArray fields = mJSONObject.getJSONObject(stepName).getJSONArray("fields");
			for (int i = 0; i < fields.length(); i++) {
				JSONObject item = fields.getJSONObject(i);
				String keyAtIndex = item.getString("key");
				if (key.equals(keyAtIndex)) {
					item.put("value", value);
					break;
				}
			}
		}
	}

	/**
	 * Returns "" when no field matches. The loop does not stop at a match, so if several fields
	 * share the key, the last one's value wins. A matched field without "value" throws.
	 */
	@Override
	public String getValue(String stepName, String key) throws JSONException {
		String ret = "";
		synchronized (mJSONObject) {
			JSONArray fields = mJSONObject.getJSONObject(stepName).getJSONArray("fields");
			for (int i = 0; i < fields.length(); i++) {
				JSONObject item = fields.getJSONObject(i);
				String keyAtIndex = item.getString("key");
				if (key.equals(keyAtIndex)) {
					ret = item.getString("value");
				}
			}
		}
		return ret;
	}

	/**
	 * Looks inside a parent field's array named childObjectKey and sets "value" on the child whose
	 * "key" matches, returning at the first such child. If a parent matches but none of its
	 * children do, the search moves on to later fields.
	 */
	@Override
	public void writeValue(String stepName, String parentKey, String childObjectKey, String childKey, String value)
			throws JSONException {
		synchronized (mJSONObject) {
			JSONArray fields = mJSONObject.getJSONObject(stepName).getJSONArray("fields");
			for (int i = 0; i < fields.length(); i++) {
				JSONObject item = fields.getJSONObject(i);
				String keyAtIndex = item.getString("key");
				if (parentKey.equals(keyAtIndex)) {
					JSONArray jsonArray = item.getJSONArray(childObjectKey);
					for (int j = 0; j < jsonArray.length(); j++) {
						JSONObject innerItem = jsonArray.getJSONObject(j);
						String anotherKeyAtIndex = innerItem.getString("key");
						if (childKey.equals(anotherKeyAtIndex)) {
							innerItem.put("value", value);
							return;
						}
					}
				}
			}
		}
	}

	/**
	 * Stored keys get ".jpg" appended, so the key "photo1" is kept as "photo1.jpg". If that entry
	 * already exists, KeyMediaExists updates its value in place and no duplicate is added.
	 */
	@Override
	public void AddMedia(String key, String value, String type) {
		try {
			JSONArray mediaFiles = mMediaJSONObject.getJSONArray("MediaFiles");
			Boolean ret = KeyMediaExists(mediaFiles, key, value);
			if (!ret) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("key", key + ".jpg");
				jsonObject.put("value", value);
				jsonObject.put("type", type);
				mediaFiles.put(jsonObject);
			}
		} catch (JSONException ex) {

		}
	}

	/**
	 * Compares against key + ".jpg" because stored keys carry that suffix. As a side effect, it
	 * overwrites the value of the entry it finds.
	 */
	private Boolean KeyMediaExists(JSONArray mediaFiles, String key, String value) throws JSONException {
		Boolean ret = false;
		for (int i = 0; i < mediaFiles.length(); i++) {
			JSONObject item = mediaFiles.getJSONObject(i);
			String keyAtIndex = item.getString("key");
			if ((key + ".jpg").equals(keyAtIndex)) {
				item.put("value", value);
				ret = true;
				break;
			}
		}
		return ret;
	}

	@Override
	public String currentJsonState() {
		synchronized (mJSONObject) {
			return mJSONObject.toString();
		}
	}

	@Override
	public String currentMediaJson() {
		synchronized (mMediaJSONObject) {
			return mMediaJSONObject.toString();
		}
	}

	@Override
	public String getCount() {
		return "" + mCount;
	}

	/**
	 * These key names must match the ones read in the restore branch of onCreate. A key renamed on
	 * one side only is lost on recreation.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("app_dirState", JsonFormConstants.APP_DIR);
		outState.putBoolean("IsEditState", IsEdit);
		outState.putString("ProcessActivityIdState", JsonFormConstants.ProcessActivityId);
		outState.putString("CompCodeState", JsonFormConstants.CompCode);
		outState.putBoolean("IsSyncedState", JsonFormConstants.IsSynced);
		outState.putBoolean("IsReadOnlyState", JsonFormConstants.IsReadOnly);
		outState.putInt("mCountState", mCount);
		outState.putString("jsonState", mJSONObject.toString());
		outState.putString("mapJsonState", mMappingJSONObject.toString());
		outState.putString("jsonMediaState", mMediaJSONObject.toString());
		outState.putString("FormActivityIdState", mFormActivityId);
	}

	@Override
	public void onTabSelected(MaterialTab tab) {
		// Tab taps go through the same validation, which can send the tab host back to the current
		// step.
		ValidateTab(tab.getPosition(), tab);
	}

	@Override
	public void onTabReselected(MaterialTab tab) {

	}

	@Override
	public void onTabUnselected(MaterialTab tab) {
	}

	/**
	 * Page num shows the fragment for "step(num+1)". FragmentStatePagerAdapter may destroy
	 * off-screen fragments and recreate them from getItem.
	 */
	private class ViewPagerAdapter extends FragmentStatePagerAdapter {
		public ViewPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public Fragment getItem(int num) {
			return JsonFormFragment.getFormFragment("step" + (num + 1));
		}

		@Override
		public int getCount() {
			return mCount;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "" + (position + 1);
		}
	}

	/**
	 * The last known location may be null. Updates are then requested with balanced-power
	 * accuracy, every 10 s and at most every 5 s. The geocoder toast appears only when a location
	 * exists but no geocoder is present.
	 */
	@Override
	public void onConnected(Bundle bundle) {
		mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
		locationRequest = LocationRequest.create();
		locationRequest.setInterval(10000L);
		locationRequest.setFastestInterval(5000L);
		locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
		LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, this);
		if (mLastLocation != null && !Geocoder.isPresent()) {
			Toast.makeText(JsonFormActivity.this, R.string.no_geocoder_available, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onConnectionSuspended(int i) {
		Log.i(TAG, "Connection suspended");
		// Reconnects at once after a suspension. Once connected again, onConnected requests
		// updates afresh.
		mGoogleApiClient.connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
	}

	/**
	 * The first fix with a non-zero latitude becomes mLastLocation and ends updates. Fixes with a
	 * latitude of 0.0 are only logged, and updates continue.
	 */
	@Override
	public void onLocationChanged(Location location) {
		if (location != null) {
			Log.e(TAG, "position: " + location.getLatitude() + ", " + location.getLongitude() + " accuracy: " + location.getAccuracy());

			if (location.getLatitude() != 0.0 && location.getLatitude() != 0.0) {
				mLastLocation = location;
				stopLocationUpdates();
			}
		}
	}

	/**
	 * removeLocationUpdates is called only on a connected client, so it is skipped after onStop
	 * has disconnected it.
	 */
	private void stopLocationUpdates() {
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
	}

	/**
	 * A read-only form closes at once. Otherwise a dialog asks whether to save. YES hands off to
	 * the visible fragment's BackKeyDown, and NO finishes without saving. Returning true consumes
	 * the key either way.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (JsonFormConstants.IsReadOnly) {
				finish();
				return true;
			}

			Dialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
				@Override
				public void onPositiveActionClicked(DialogFragment fragment) {
					getVisibleFragment().BackKeyDown();
					super.onPositiveActionClicked(fragment);
				}

				@Override
				public void onNegativeActionClicked(DialogFragment fragment) {
					super.onNegativeActionClicked(fragment);
					finish();
				}
			};
			builder.title("Do you want to Save Changes?").positiveAction("YES").negativeAction("NO");
			DialogFragment fragment = DialogFragment.newInstance(builder);
			fragment.show(getSupportFragmentManager(), null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Finds the current step by its user-visible hint, which the pager adapter sets on the page it
	 * shows. Returns null if no JsonFormFragment has that hint.
	 */
	public JsonFormFragment getVisibleFragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		List<Fragment> fragments = fragmentManager.getFragments();
		for (Fragment f : fragments) {
			if (f != null && f.getUserVisibleHint() && f instanceof JsonFormFragment) return (JsonFormFragment) f;
		}
		return null;
	}

	/**
	 * Registers this activity for connection and failure callbacks and adds only the location API.
	 */
	protected synchronized void buildGoogleApiClient() {
		mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this).
				addApi(LocationServices.API).build();
	}

	@Override
	protected void onStart() {
		super.onStart();
		mGoogleApiClient.connect();
	}

	/**
	 * Disconnects only a connected client. onStart connects again when the activity returns.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();
		}
	}

	protected void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	@Override
	public Boolean IsApiConnected() {
		return mGoogleApiClient.isConnected();
	}

	/**
	 * Null until either onConnected finds a last known location or onLocationChanged accepts a
	 * fix.
	 */
	@Override
	public Location GetLocation() {
		return mLastLocation;
	}

}
