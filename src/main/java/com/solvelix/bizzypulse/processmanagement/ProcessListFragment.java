/*
 * Lists the processes available from SqlDao and opens FormListActivity for the one the user taps.
 * The fragment shares the hosting ProcessListActivity's extras Bundle. On each tap it writes into
 * it the process id, whether that id is new, the polygon, the process master id, TrgType and the
 * name, then passes it on. The process id comes from an existing process activity for this client
 * when SqlDao finds one; otherwise a new id is generated. Loading shows a spinner, then either
 * cross-fades the list in or shows the empty-state text.
 */
package com.solvelix.bizzypulse.processmanagement;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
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
import com.solvelix.bizzypulse.R;
import com.solvelix.bizzypulse.processmanagement.adapter.ProcessListAdapter;
import com.solvelix.bizzypulse.reporting.BizzyApplication;
import com.solvelix.bizzypulse.utils.CommonUtilities;
import com.solvelix.bizzypulse.utils.Session;
import com.solvelix.bizzypulse.utils.SqlDao;

import java.util.ArrayList;
import java.util.HashMap;

public class ProcessListFragment extends Fragment {

    private ListView mContentView;
    ProcessListAdapter adapter;
    ArrayList<HashMap<String, String>> record = new ArrayList<>();
    private ProgressBar mLoadingView;
    TextView noItemTextView;
    private int mShortAnimationDuration;
    ProcessListActivity parentActivity;
    BizzyApplication globalApplication;
    /**
     * Same Bundle object as parentActivity.extras, so keys written on a tap stay visible to the
     * activity, including its onPause save.
     */
    Bundle extras;

    /**
     * Unlike the activity list's fade, this one also hides the empty-state text when the spinner's
     * fade ends.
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
                        noItemTextView.setVisibility(View.INVISIBLE);
                    }
                });
    }

    /**
     * Hides both the list and the empty text, so only the spinner shows while loading.
     */
    private void showLoadingSpinner(){
        mLoadingView.setVisibility(View.VISIBLE);
        noItemTextView.setVisibility(View.INVISIBLE);
        mContentView.setVisibility(View.INVISIBLE);
    }

    private void showEmptyView() {
        noItemTextView.setVisibility(View.VISIBLE);
        mContentView.setVisibility(View.INVISIBLE);
        mLoadingView.setVisibility(View.INVISIBLE);
    }

    private void fillData(){
        //Empty ArrayList
        record.clear();

        //Show Loading Spinner
        showLoadingSpinner();

        try{
                // The query takes no client filter; if it throws, adapter.clear has not run and
                // the spinner stays visible, since only crossFade and showEmptyView hide it.
                JsonArray jsonArray = SqlDao.GetProcessList(parentActivity);
                adapter.clear();

                if(jsonArray.size() > 0){
                    ArrayList<JsonObject> jsonObjectArray = new ArrayList<>();

                    // Each element must be a JSON object, or getAsJsonObject throws into the
                    // catch.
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
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new ProcessListAdapter(getActivity());
        globalApplication = ((BizzyApplication) getActivity().getApplicationContext());

        // The host must be ProcessListActivity, or the cast fails; the extras reference below is
        // taken from it.
        parentActivity = (ProcessListActivity) getActivity();
        extras = parentActivity.extras;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Replaces the adapter made in onCreate, so each created view starts with an empty adapter
        // that fillData fills.
        adapter = new ProcessListAdapter(parentActivity);

        View view = inflater.inflate(R.layout.list_withloader, container, false);

        mContentView = (ListView) view.findViewById(R.id.list);
        mContentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, final int position,
                                    long id) {
                JsonObject json;
                // Each row is a JsonObject loaded by fillData and must carry ProcessMasterId and
                // Name.
                json = adapter.getItem(position);
                Intent i = new Intent(parentActivity, FormListActivity.class);
                // Looks for an existing process activity for this process and client; the returned
                // map must hold a "ProcessId" key, where an empty string means none.
                HashMap<String, String> PAct_map = SqlDao.IsProcessActivityExists(parentActivity,
                                                                 json.get("ProcessMasterId").getAsString(),
                                                                 extras.getString("ClientId"));
                // An existing id is reused with IsNew false; otherwise a fresh short record id
                // built from the workforce id is used with IsNew true.
                if(!PAct_map.get("ProcessId").equals("")){
                    extras.putString("ProcessId", PAct_map.get("ProcessId"));
                    extras.putBoolean("IsNew", false);
                }
                else{
                    extras.putString("ProcessId",
                            CommonUtilities.GetEmpShortRecordId(Session.getWorkforceId()));
                    extras.putBoolean("IsNew", true);
                }

                extras.putParcelableArrayList("polygon", parentActivity.PolygonPoints);
                extras.putString("ProcessMasterId", json.get("ProcessMasterId").getAsString());
                // Requires TrgType to be in the extras already; it is rewritten in its string
                // form.
                extras.putString("TrgType", extras.get("TrgType").toString());
                extras.putString("Name", json.get("Name").getAsString());
                // Keys left by an earlier tap are overwritten above, so each launch carries the
                // tapped process's values.
                i.putExtras(extras);

                startActivity(i);
            }
        });

        mLoadingView = (ProgressBar) view.findViewById(R.id.loading_spinner);
        noItemTextView = (TextView) view.findViewById(R.id.no_item_text);
        mContentView.setVisibility(View.INVISIBLE);
        // Fade length in milliseconds for crossFade, set before the first fillData call.
        mShortAnimationDuration = 500;

        //Fill Data
        fillData();

        return view;
    }
}
