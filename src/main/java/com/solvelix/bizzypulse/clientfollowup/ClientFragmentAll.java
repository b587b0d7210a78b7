/*
 * Shows the clients of one type from the local database in a list, with a loading spinner, an
 * empty-state text and a search box in the options menu. onCreateView reads the "ClientType"
 * argument and wires up the views. onResume, and each NewDownSyncCompleted event received between
 * onStart and onStop, call fillData. fillData loads the rows through SqlDao, fills the adapter,
 * then fades the list in or shows the empty view. The search watcher filters the full record list
 * into newRecord, and row clicks index newRecord, so newRecord must match the adapter's order.
 */
package com.solvelix.bizzypulse.clientfollowup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvelix.bizzypulse.PTevents.ApplicationEvents;
import com.solvelix.bizzypulse.R;
import com.solvelix.bizzypulse.adapters.ClientListAdapter;
import com.solvelix.bizzypulse.utils.Session;
import com.solvelix.bizzypulse.utils.SqlDao;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

public class ClientFragmentAll extends Fragment {
	
	ListView mContentView;
	private ProgressBar mLoadingView;
	HashMap<String, String> rowValues;
	/**
	 * Every row fetched for the current client type; searching filters from it and never changes
	 * it.
	 */
	ArrayList<HashMap<String, String>> record = new ArrayList<HashMap<String, String>>();
	/**
	 * Rows currently in the adapter; stays null until the first fill after the first sync, and
	 * until then the search does nothing.
	 */
	ArrayList<HashMap<String, String>> newRecord;
	ClientListAdapter adapter;
	/**
	 * Passed to SqlDao.fetchAllClient when the arguments carry no ClientType.
	 */
	String ClientTypeId = "0";
	private Context thisContext = null;
	private int mShortAnimationDuration = 500;
	TextView noItemTextView, loadingTextView;
	/**
	 * The layout's own loading text, kept so later fills show it again after "First Time
	 * Initializing..." has replaced it.
	 */
	String DefaultLoadingText;
	
	@Override
	public void onStart() {
		super.onStart();
		// Pairs with unregister in onStop, so sync events arrive only while the fragment is
		// started.
		EventBus.getDefault().register(this);
	}
	
	/**
	 * The list fades from transparent to opaque while the spinner fades out over 500 ms; only when
	 * the spinner's fade ends are the spinner and both texts hidden.
	 */
	private void crossFade() {
		mContentView.setAlpha(0f);
		mContentView.setVisibility(View.VISIBLE);
		
		mContentView.animate().alpha(1f).setDuration(mShortAnimationDuration)
				.setListener(null);
		mLoadingView.animate().alpha(0f).setDuration(mShortAnimationDuration)
		.setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				mLoadingView.setVisibility(View.INVISIBLE);
				noItemTextView.setVisibility(View.INVISIBLE);
				loadingTextView.setVisibility(View.INVISIBLE);
			}
		});
	}
	
	private void showLoadingSpinner(String loadingText) {
		mLoadingView.setVisibility(View.VISIBLE);
		noItemTextView.setVisibility(View.INVISIBLE);
		// An empty string keeps whatever text the view already shows.
		if (!loadingText.isEmpty())
			loadingTextView.setText(loadingText);
		loadingTextView.setVisibility(View.VISIBLE);
		mContentView.setVisibility(View.INVISIBLE);
	}
	
	private void showEmptyView() {
		noItemTextView.setVisibility(View.VISIBLE);
		mContentView.setVisibility(View.INVISIBLE);
		loadingTextView.setVisibility(View.INVISIBLE);
		mLoadingView.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.list_withloader, container, false);
		mContentView = (ListView) rootView.findViewById(R.id.list);
		Bundle extras = getArguments();
		// The fragment must be created with an arguments bundle; only a non-null ClientType
		// replaces the default.
		if (extras.getString("ClientType") != null) {
			ClientTypeId = extras.getString("ClientType");
		}
		thisContext = container.getContext();
		adapter = new ClientListAdapter(thisContext);
		// Progress bar shown while the list loads
		mLoadingView = (ProgressBar) rootView.findViewById(R.id.loading_spinner);
		noItemTextView = (TextView)rootView.findViewById(R.id.no_item_text);
		loadingTextView = (TextView)rootView.findViewById(R.id.loading_item_text);
		DefaultLoadingText = loadingTextView.getText().toString();
		// The list stays hidden until fillData reveals it or shows the empty view.
		mContentView.setVisibility(View.INVISIBLE);
		return rootView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.clientfrag_list, menu);
		MenuItem searchItem = menu.findItem(R.id.action_search);
		
		// The search layout becomes the menu item's action view, and its EditText feeds the text
		// watcher.
		MenuItemCompat.setActionView(searchItem, R.layout.layout_search);
		View view = MenuItemCompat.getActionView(searchItem);
		EditText searchView = (EditText) view.findViewById(R.id.txtSearch);
		searchView.addTextChangedListener(textWatcher);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without this, onCreateOptionsMenu is never called and there is no search box.
		setHasOptionsMenu(true);
	}
	
	private void fillData() {
		boolean firstSyncDone = Session.getBoolean("FirstSyncDone", false);
		// Before the first sync nothing is loaded and the spinner stays up; a later sync event
		// calls fillData again.
		if (!firstSyncDone) {
			showLoadingSpinner("First Time Initializing...");
			return;
		}
		
		showLoadingSpinner(DefaultLoadingText);
		Log.i("BizzyPulse", "ClientType is " + ClientTypeId);
		adapter.clear();
		record = SqlDao.fetchAllClient(thisContext, ClientTypeId);
		// A separate copy, so filtering can clear it without losing the full record list.
		newRecord = new ArrayList<HashMap<String, String>>(record);
		adapter.addAll(newRecord);
        adapter.notifyDataSetChanged();
        mContentView.setAdapter(adapter);
		mContentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes newRecord, which is what the adapter holds after any
				// filtering.
				rowValues = newRecord.get(position);
				Intent i = new Intent(thisContext, ClientsInfoActivity.class);
				i.putExtra("ClientId", rowValues.get("ClientId"));
				i.putExtra("IsFollowup", true);
				i.putExtra("ClientName", rowValues.get("ClientName"));
				i.putExtra("Referrer", "Client");
				startActivity(i);
			}
		});
		if (newRecord.size() > 0) {
			crossFade();
		} else {
			showEmptyView();
		}
		
	}
	
	@Override
	public void onResume() {
		// Reloads from the database each time the fragment resumes.
		fillData();
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}
	
	/**
	 * The onEventMainThread name makes EventBus deliver this on the UI thread, so fillData can
	 * touch the views.
	 */
	public void onEventMainThread(ApplicationEvents.NewDownSyncCompleted event) {
		fillData();
	}
	
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (adapter == null)
				return;
			// Every change of the loaded list's search refilters; an empty text matches every
			// row, so clearing the search shows the whole list again.
			if (newRecord != null) {
				
				String searchString = s.toString();
				int textLength = searchString.length();
				newRecord.clear();
				for (int i = 0; i < record.size(); i++) {
					// Each row must carry ClientName, Address and FollowupTypeName, since each
					// value is dereferenced.
					String Name = record.get(i).get("ClientName").toString();
					String Address = record.get(i).get("Address").toString();
					String FollowupType = record.get(i).get("FollowupTypeName").toString();
					
					// Prefix match on name, address or follow-up type
					if (textLength <= Name.length() || textLength <= Address.length() || textLength <= FollowupType.length()) {
						// Prefix match, ignoring case. For search "ab", name "Abbott" gives "Ab"
						// and matches, while name "A" gives only "A" and does not match. Rows
						// where all three fields are shorter than the search text are skipped by
						// the outer check.
						if (searchString.equalsIgnoreCase(Name.substring(0, textLength <= Name.length() ? textLength : Name.length()))
						|| searchString.equalsIgnoreCase(Address.substring(0,
							textLength <= Address.length() ? textLength : Address.length()))
						|| searchString.equalsIgnoreCase(FollowupType.substring(0,
							textLength <= FollowupType.length() ? textLength : FollowupType.length()))) {
							newRecord.add(record.get(i));
						}
					}
				}
				// The adapter is rebuilt from the filtered list so that its positions line up with
				// newRecord.
				adapter.clear();
				adapter.addAll(newRecord);
		        adapter.notifyDataSetChanged();
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
		int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}

	};	
}
