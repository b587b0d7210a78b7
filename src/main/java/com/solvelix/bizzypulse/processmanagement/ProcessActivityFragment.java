/*
 * Shows the process activities recorded for the current client as a list, loaded from SqlDao with
 * the ClientId taken from the hosting ProcessListActivity's extras. fillData runs when the view is
 * created, and again whenever EventBus delivers a refresh or up-sync-completed event, so the
 * fragment stays registered from onCreate to onDestroy. Each load shows the spinner and replaces
 * the adapter's contents. It then either cross-fades the list in or reveals the empty-state text.
 */
package com.solvelix.bizzypulse.processmanagement;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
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
import com.solvelix.bizzypulse.PTevents.ProcessEvents;
import com.solvelix.bizzypulse.R;
import com.solvelix.bizzypulse.processmanagement.adapter.ProcessActivityAdapter;
import com.solvelix.bizzypulse.reporting.BizzyApplication;
import com.solvelix.bizzypulse.utils.SqlDao;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

public class ProcessActivityFragment extends Fragment {

    private ListView mContentView;
    ProcessActivityAdapter adapter;
    ArrayList<HashMap<String, String>> record = new ArrayList<>();
    private ProgressBar mLoadingView;
    TextView noItemTextView;
    /**
     * Fade length in milliseconds, set to 500 in onCreateView before the first fillData.
     */
    private int mShortAnimationDuration;
    private static final String TAG = "ProcessActivityFragment";
    ProcessListActivity parentActivity;
    BizzyApplication globalApplication;

    /**
     * The list fades from transparent to opaque while the spinner fades out; the spinner becomes
     * INVISIBLE only when its fade ends, and the list's listener is cleared so no earlier listener
     * fires.
     */
    private void crossFade() {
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
                    }
                });
    }

    private void fillData() {
        //Empty ArrayList
        record.clear();

        //Show Loading Spinner
        showLoadingSpinner();

        try {
            // Requires a ClientId extra on the parent activity; if the query throws, adapter.clear
            // has not run yet, so the previous rows stay.
            JsonArray jsonArray = SqlDao.GetProcessActivityList(parentActivity, parentActivity.extras.get("ClientId").toString());
            adapter.clear();

            if(jsonArray.size() > 0){
                ArrayList<JsonObject> jsonObjectArray = new ArrayList<>();

                // Each array element must be a JSON object, or getAsJsonObject throws and the fill
                // ends in the catch.
                for(JsonElement e: jsonArray){
                    jsonObjectArray.add(e.getAsJsonObject());
                }

                adapter.addAll(jsonObjectArray);
                mContentView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                crossFade();
            }
            else{
                showEmptyView();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        //Hide Loading Spinner
        hideLoadingSpinner();
    }

    /**
     * Runs at the end of every fillData, including after an exception, so the spinner is hidden at
     * once rather than when crossFade's fade finishes.
     */
    private void hideLoadingSpinner() {
        mLoadingView.setVisibility(View.INVISIBLE);
    }

    private void showLoadingSpinner() {
        mLoadingView.setVisibility(View.VISIBLE);
        noItemTextView.setVisibility(View.INVISIBLE);
    }

    private void showEmptyView() {
        noItemTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreateView replaces this adapter with a new one, so each created view starts with an
        // empty adapter.
        adapter = new ProcessActivityAdapter(getActivity());
        globalApplication = ((BizzyApplication) getActivity().getApplicationContext());

        // The host must be ProcessListActivity, or the cast fails; fillData reads its extras.
        parentActivity = (ProcessListActivity) getActivity();
        // Registration here pairs with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        adapter = new ProcessActivityAdapter(parentActivity);
        View view = inflater.inflate(R.layout.list_withloader, container, false);

        mContentView = (ListView) view.findViewById(R.id.list);
        mContentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                    long id) {
            }
        });

        mLoadingView = (ProgressBar) view.findViewById(R.id.loading_spinner);
        noItemTextView = (TextView) view.findViewById(R.id.no_item_text);
        mContentView.setVisibility(View.INVISIBLE);
        mShortAnimationDuration = 500;

        //Fill Data
        fillData();

        return view;
    }

    /**
     * Under EventBus's naming convention onEvent runs on the posting thread, while
     * onEventMainThread below is delivered on the main thread.
     */
    public void onEvent(ProcessEvents.RefreshProcessActivityEvent event){
        fillData();
    }

    public void onEventMainThread(ApplicationEvents.UpSyncCompleted event) {
        fillData();
    }
}
