/*
 * Shows today's alerts from local storage in a list and switches the screen between a loading
 * spinner, an empty-list message and the list itself. fillData rebuilds the list on every resume
 * and whenever EventBus delivers a NewDownSyncCompleted event. The subscription is registered in
 * onStart and removed in onStop. Until the session records a finished first sync, only the spinner
 * with an initializing message is shown. Tapping a row opens ClientsInfoActivity for that row's
 * client and follow-up.
 */
package com.solvelix.bizzypulse;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvelix.bizzypulse.PTevents.ApplicationEvents;
import com.solvelix.bizzypulse.adapters.AlertsListAdapter;
import com.solvelix.bizzypulse.adapters.NavDrawerItem;
import com.solvelix.bizzypulse.clientfollowup.ClientsInfoActivity;
import com.solvelix.bizzypulse.utils.Session;
import com.solvelix.bizzypulse.utils.SqlDao;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;

public class AlertsFragment extends Fragment {

  private ArrayList<NavDrawerItem> navDrawerItems;
    private Context _Context=null;
    private AlertsListAdapter adapter;
    private int mShortAnimationDuration=500;
    String DefaultLoadingText;
    ListView mContentView;



    /**
     * Fades the list in over mShortAnimationDuration (500 ms) while the spinner fades out, then
     * hides the spinner and both status texts once the fade ends.
     */
    private void crossFade(){
            mContentView.setAlpha(0f);
            mContentView.setVisibility(View.VISIBLE);
            mContentView.animate()
                .alpha(1f)
                .setDuration(mShortAnimationDuration)
                .setListener(null);
            mLoadingView.animate()
                .alpha(0f)
                .setDuration(mShortAnimationDuration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mLoadingView.setVisibility(View.INVISIBLE);
                        noItemTextView.setVisibility(View.INVISIBLE);
                        loadingTextView.setVisibility(View.INVISIBLE);
                    }
                });
    }

  /**
   * An empty LoadingText leaves the label's current text in place instead of overwriting it.
   */
  private void showLoadingSpinner(String LoadingText){
      mLoadingView.setVisibility(View.VISIBLE);
      noItemTextView.setVisibility(View.INVISIBLE);
      if(!LoadingText.isEmpty()) {
          loadingTextView.setText(LoadingText);
      }
      loadingTextView.setVisibility(View.VISIBLE);
      mContentView.setVisibility(View.INVISIBLE);
  }
  private void showEmptyView(){
      noItemTextView.setVisibility(View.VISIBLE);
      mContentView.setVisibility(View.INVISIBLE);
      loadingTextView.setVisibility(View.INVISIBLE);
      mLoadingView.setVisibility(View.INVISIBLE);
  }
    TextView noItemTextView;
    TextView loadingTextView;
    private ProgressBar mLoadingView;
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }


  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
      View rootView = inflater.inflate(R.layout.list_withloader, container, false);
      mContentView = (ListView) rootView.findViewById(R.id.list);
      mLoadingView = (ProgressBar) rootView.findViewById(R.id.loading_spinner);
      noItemTextView= (TextView) rootView.findViewById(R.id.no_item_text);
      loadingTextView=(TextView) rootView.findViewById(R.id.loading_item_text);
      // Keeps the layout's own loading text so later refreshes can restore it after the first-sync
      // message has replaced it.
      DefaultLoadingText=loadingTextView.getText().toString();
      mContentView.setVisibility(View.INVISIBLE);
      this._Context=container.getContext();
      // A new adapter is made with each view, so rows from an earlier view are not carried over.
      adapter=new AlertsListAdapter(_Context);
      return rootView;
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
      super.setUserVisibleHint(isVisibleToUser);
  }

  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  private void fillData() {
      // Until the "FirstSyncDone" flag is set, the spinner stays up and no data is read; a later
      // resume or sync event fills the list.
      if(!Session.getBoolean("FirstSyncDone",false)){
          showLoadingSpinner("First Time Initializing...");
      }
      else{
          showLoadingSpinner(DefaultLoadingText);
          adapter.clear();
          try{
              // If fetching or converting throws, the trace is printed and the spinner stays
              // visible, because neither crossFade nor showEmptyView is reached.
              JsonArray items= SqlDao.fetchTodayAlert(_Context);
              adapter.clear();
              if(items.size()>0) {
                  // Each element is read as a JsonObject; an element that is not an object throws
                  // and lands in the catch below.
                  ArrayList<JsonObject> itemsArray=new ArrayList<JsonObject>();
                  Iterator<JsonElement> iterator = items.iterator();
                  while(iterator.hasNext()) {
                      itemsArray.add(iterator.next().getAsJsonObject());
                  }
                  adapter.addAll(itemsArray);
                  // The adapter is attached to the list only when there is at least one item.
                  mContentView.setAdapter(adapter);
                  adapter.notifyDataSetChanged();
                  crossFade();
              }

              else{
                  showEmptyView();
              }
          }
          catch (Exception ex){
              ex.printStackTrace();
          }
          // Set on every refresh, replacing the previous listener, so a click always maps to the
          // current adapter contents.
          mContentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
              @Override
              public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                  displayView(position);

              }
          });
      }
  }

  public void onResume(){
      fillData();
      super.onResume();
  }

  public void onStop(){
      EventBus.getDefault().unregister(this);
      super.onStop();
  }

    private void displayView(final int position) {
        // The clicked position indexes the adapter directly; the item must carry ClientId,
        // ClientName and FollowupId as string values.
        JsonObject json=adapter.getItem(position);

        if(!json.isJsonNull()) {
            Intent i=new Intent(_Context,ClientsInfoActivity.class);
            i.putExtra("ClientId",json.get("ClientId").getAsString());
            i.putExtra("IsFollowup",true);
            i.putExtra("ClientName",json.get("ClientName").getAsString());
            i.putExtra("_id",json.get("FollowupId").getAsString());
            // Tells the opened activity that it was reached from the alerts list.
            i.putExtra("Referrer","Alert");
            startActivity(i);
        }
    }

    /**
     * Called by EventBus when a down-sync finishes, but only while the fragment is between onStart
     * and onStop.
     */
    public void onEvent(ApplicationEvents.NewDownSyncCompleted ev) {
        fillData();
    }

}
