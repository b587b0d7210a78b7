/*
 * Lists the regions or sub-regions of a client inside RegionActivity and shows them on its map.
 * The index argument picks which list SqlDao loads; the list is filled, a route polyline is drawn
 * when region tracking is on, and the camera is fitted. Tapping a row parses its stored polygon,
 * draws it in place of the previous one, tests the user's location against it and writes Inside,
 * Outside or Unknown back into that row before refreshing the list with the row highlighted. Menu
 * items open the survey or order screens for the tapped region, passing its polygon points.
 * latLngs, line and the selection fields are shared between these steps and the parent's map and
 * polygon.
 */
package com.solvelix.bizzypulse.clientfollowup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.maps.android.PolyUtil;
import com.solvelix.bizzypulse.R;
import com.solvelix.bizzypulse.adapters.RegionAdapter;
import com.solvelix.bizzypulse.ordermanagement.OrderListActivity;
import com.solvelix.bizzypulse.processmanagement.FormListActivity;
import com.solvelix.bizzypulse.processmanagement.ProcessListActivity;
import com.solvelix.bizzypulse.utils.AppSetting;
import com.solvelix.bizzypulse.utils.CommonUtilities;
import com.solvelix.bizzypulse.utils.DebugLog;
import com.solvelix.bizzypulse.utils.Session;
import com.solvelix.bizzypulse.utils.SqlDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class RegionFragment extends Fragment {
    /**
     * Set in onCreate by casting getActivity(), so the host must be a RegionActivity.
     */
    RegionActivity parentActivity;
    ListView mContentView;
    TextView noItemTextView, loadingTextView;
    RegionAdapter adapter;
    private Context thisContext = null;
    /**
     * Rows loaded in FillData; FillList rebuilds the adapter from it and the click handler adds
     * UserStatus to its entries.
     */
    JsonArray jsonArray = null;
    Bundle extras;
    PolygonOptions polygonOptions;
    /**
     * Points of the last tapped region's polygon; used for the camera fit and passed to the survey
     * and order screens, and empty until a row is tapped.
     */
    ArrayList<LatLng> latLngs = new ArrayList<LatLng>();
    /**
     * Route points, replaced only by RouteBind; stays empty when the route is not drawn.
     */
    ArrayList<LatLng> line = new ArrayList<LatLng>();
    LatLngBounds.Builder builder;
    private ProgressBar mLoadingView;
    private int mShortAnimationDuration = 500;
    String DefaultLoadingText;
    String SelectedRegionId, SelectedRegionName;
    /**
     * -1 means no row is highlighted.
     */
    int SelectedIndex = -1;

    /**
     * Fades the list in and the spinner out over mShortAnimationDuration (500 ms), hiding both
     * text labels once the spinner's fade ends.
     */
    private void crossFade() {
        mContentView.setAlpha(0f);
        mContentView.setVisibility(View.VISIBLE);
        // Animate the content view to 100% opacity, and clear any animation
        // listener set on the view.
        mContentView.animate().alpha(1f).setDuration(mShortAnimationDuration).setListener(null);
        // Animate the loading view to 0% opacity. After the animation ends, set its visibility to INVISIBLE.
        mLoadingView.animate().alpha(0f).setDuration(mShortAnimationDuration).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mLoadingView.setVisibility(View.INVISIBLE);
                noItemTextView.setVisibility(View.INVISIBLE);
                loadingTextView.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * An empty loadingText keeps the label's current text rather than blanking it.
     */
    private void showLoadingSpinner(String loadingText) {
        mLoadingView.setVisibility(View.VISIBLE);
        noItemTextView.setVisibility(View.INVISIBLE);
        if (!loadingText.isEmpty()) {
            loadingTextView.setText(loadingText);
        }
        loadingTextView.setVisibility(View.VISIBLE);
        mContentView.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows only the no-items text, hiding the list, spinner and loading label.
     */
    private void showEmptyView() {
        noItemTextView.setVisibility(View.VISIBLE);
        mContentView.setVisibility(View.INVISIBLE);
        loadingTextView.setVisibility(View.INVISIBLE);
        mLoadingView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.list_withloader, container, false);
        this.mContentView = (ListView) rootView.findViewById(R.id.list);
        extras = getArguments();
        // Uses the container's context, so container must not be null when this runs.
        thisContext = container.getContext();
        adapter = new RegionAdapter(thisContext);
        mLoadingView = (ProgressBar) rootView.findViewById(R.id.loading_spinner);
        noItemTextView = (TextView) rootView.findViewById(R.id.no_item_text);
        loadingTextView = (TextView) rootView.findViewById(R.id.loading_item_text);
        // Keeps the layout's own loading label text.
        DefaultLoadingText = loadingTextView.getText().toString();
        // The list stays hidden until FillList either fades it in or shows the empty view.
        mContentView.setVisibility(View.INVISIBLE);
        FillData();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parentActivity = (RegionActivity) getActivity();
    }

    @Override
    public void onCreateOptionsMenu(
            Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Menu depends on access flags: both order and survey, only order, or only survey each
        // inflate their own menu; with neither, nothing is added.
        if (AppSetting.HasAccess("IsOrder") && AppSetting.HasAccess("IsSurvey"))
            inflater.inflate(R.menu.clientaction_all_region, menu);
        else if (AppSetting.HasAccess("IsOrder"))
            inflater.inflate(R.menu.clientaction_order_region, menu);
        else if (AppSetting.HasAccess("IsSurvey"))
            inflater.inflate(R.menu.clientaction_survey_region, menu);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Add this line in order for this fragment
        // to handle menu events.
        setHasOptionsMenu(true);
    }

    private void FillData() {
        try {
            // index 0, which getInt also returns when the key is absent, loads regions; any other
            // value loads sub-regions.
            if (extras.getInt("index") == 0) {
                // The client id comes from the parent activity's extras, not from this fragment's
                // arguments.
                jsonArray = SqlDao.GetRegion(parentActivity, parentActivity.extras.getString("ClientId").toString()); //client Id as param
            } else {
                jsonArray = SqlDao.GetSubRegion(parentActivity, parentActivity.extras.getString("ClientId").toString()); //client Id as param
            }
            FillList();
            // The route is drawn only with region tracking on and a map. Otherwise line stays
            // empty and the camera fits the polygon alone.
            if (AppSetting.IsRegionTracking() && parentActivity.getMap() != null) {
                RouteBind();
            }
            // Before any tap latLngs is empty, so this first fit covers only the route, and does
            // nothing without one.
            OptimizeView();
            // A tap selects the row, shows its polygon, stores the inside/outside result on the
            // row, then rebuilds the list and refits the camera.
            mContentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    JsonObject jsonObject = adapter.getItem(position);
                    SelectedRegionId = jsonObject.get("Id").getAsString();
                    SelectedRegionName = jsonObject.get("RegionName").getAsString();
                    parentActivity.actionBar.setTitle(jsonObject.get("RegionName").getAsString());
                    // JsonData is a string holding JSON whose polygon.points array lists objects
                    // with lat and lng.
                    JsonObject jPolyJson = new JsonParser().parse(jsonObject.get("JsonData").getAsString()).getAsJsonObject();
                    String UserStatus = ShowPolygon(jPolyJson);
                    // The status is written into the backing array, not the adapter, so the
                    // FillList call below keeps it.
                    jsonArray.get(position).getAsJsonObject().addProperty("UserStatus", UserStatus);
                    SelectedIndex = position;
                    // Rebuilding the list applies the new SelectedIndex highlight.
                    FillList();
                    OptimizeView();
                }
            });
        } catch (Exception e) {
            // Any failure while loading, such as a missing ClientId, is only logged, and the list
            // is left as it was.
            Log.d("BizzyPulse", String.valueOf(e.getMessage()));
        }
    }

    private void RouteBind() {
        // Replaces line with the stored route and adds it to the map as a new polyline.
        line = SqlDao.getRoutePoly(parentActivity);
        parentActivity.getMap().addPolyline(new PolylineOptions()
                .addAll(line)
                .color(getResources().getColor(R.color.fa_header))
        );
    }

    /**
     * Clears the adapter and refills it with every row as a JsonObject; an empty array shows the
     * empty view instead.
     */
    private void FillList() {
        adapter.clear();
        if (jsonArray.size() > 0) {
            ArrayList<JsonObject> jsonObjectArray = new ArrayList<JsonObject>();
            Iterator<JsonElement> iterator = jsonArray.iterator();
            while (iterator.hasNext()) {
                jsonObjectArray.add(iterator.next().getAsJsonObject());
            }
            adapter.addAll(jsonObjectArray);
            // The highlight index is set before the adapter is attached so the rows render with
            // it.
            adapter.setSelectedItem(SelectedIndex);
            mContentView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            crossFade();
        } else {
            showEmptyView();
        }
    }

    /**
     * Returns "Unknown" unless the points array is non-empty and a location is available. latLngs
     * and the parent's old polygon are cleared first, so an empty points array leaves no outline
     * on the map and nothing for the camera fit.
     */
    private String ShowPolygon(JsonObject jPolyJson) {
        String status = "Unknown";
        try {
            latLngs.clear();
            JsonArray polygonArray = jPolyJson.getAsJsonObject("polygon").getAsJsonArray("points");
            if (parentActivity.polygon != null) {
                parentActivity.polygon.remove();
                parentActivity.polygon = null;
            }

            if (polygonArray.size() > 0) {
                polygonOptions = new PolygonOptions();
                for (JsonElement jElement : polygonArray) {
                    JsonObject jsonObject = jElement.getAsJsonObject();
                    LatLng latLng = new LatLng(jsonObject.get("lat").getAsDouble(), jsonObject.get("lng").getAsDouble());
                    polygonOptions.add(latLng);
                    latLngs.add(latLng);
                }
                polygonOptions.strokeColor(Color.BLUE);
                polygonOptions.strokeWidth(4);
                // Without a map no outline is drawn, but the containment test below still uses the
                // polygon options.
                if (parentActivity.getMap() != null) parentActivity.polygon = parentActivity.getMap().addPolygon(polygonOptions);
                // The map's location, else the stored one; with neither, loc is null and the
                // exception caught below leaves the status "Unknown".
                Location loc = parentActivity.getMyLocation();
                LatLng latLng = new LatLng(loc.getLatitude(), loc.getLongitude());
                // With geodesic false, PolyUtil treats the polygon edges as rhumb lines when
                // deciding whether the point is inside.
                if (PolyUtil.containsLocation(latLng, polygonOptions.getPoints(), false)) {
                    status = "Inside";
                } else {
                    status = "Outside";
                }
            }
        } catch (Exception ex) {
            DebugLog.e(ex.getMessage());
        }
        return status;
    }

    /**
     * Fits the camera around the region outline plus the route. Nothing moves when both are empty
     * or there is no map.
     */
    private void OptimizeView() {
        // Bounds cover both the polygon points and the route points together.
        if ((latLngs.size() > 0 || line.size() > 0) && parentActivity.getMap() != null) {
            builder = new LatLngBounds.Builder();

            for (LatLng latlng : latLngs) {
                builder.include(latlng);
            }

            for (LatLng latlng : line) {
                builder.include(latlng);
            }

            // The bounds are fitted into a 200 by 200 pixel area with 10 pixels of padding.
            CameraUpdate cameraUpdate =
                    CameraUpdateFactory.newLatLngBounds(builder.build(), 200, 200, 10);
            parentActivity.getMap().animateCamera(cameraUpdate);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                parentActivity.finish();
                break;
            case R.id.action_survey:
                // This is the parent's own bundle, so the ClientId and ClientName written below
                // stay replaced by the region's values afterwards.
                Bundle extrasInner = parentActivity.extras;
                // Survey and order both require a row to have been tapped first.
                if (SelectedRegionId == null) {
                    Toast.makeText(parentActivity, "Please Select a Region/ Sub Region", Toast.LENGTH_SHORT).show();
                } else {
                    JsonArray processes = SqlDao.GetProcessList(thisContext);
                    // Exactly one process opens its forms directly; zero or several go to the
                    // process list.
                    switch (processes.size()) {
                        case 1:
                            extrasInner.putString("ClientId", SelectedRegionId);
                            extrasInner.putString("ClientName", SelectedRegionName);
                            JsonObject process = processes.get(0).getAsJsonObject();
                            Intent i = new Intent(parentActivity, FormListActivity.class);
                            // An empty ProcessId means this process has no activity yet for the
                            // region, so a new id is generated and IsNew is true; otherwise the
                            // existing id is reused with IsNew false.
                            HashMap<String, String> processActivity = SqlDao.IsProcessActivityExists(parentActivity, process.get("ProcessMasterId").getAsString(), extrasInner.getString("ClientId"));
                            if (!processActivity.get("ProcessId").equals("")) {
                                extrasInner.putString("ProcessId", processActivity.get("ProcessId"));
                                extrasInner.putBoolean("IsNew", false);
                            } else {
                                extrasInner.putString("ProcessId", CommonUtilities.GetEmpShortRecordId(Session.getWorkforceId()));
                                extrasInner.putBoolean("IsNew", true);
                            }
                            extrasInner.putString("ProcessMasterId", process.get("ProcessMasterId").getAsString());
                            extrasInner.putString("Name", process.get("Name").getAsString());
                            extrasInner.putString("TrgType", "Region");//respective target type surveyor want, client, region, subregion/
                            // Sends the points of the last tapped region's polygon.
                            extrasInner.putParcelableArrayList("polygon", latLngs);
                            i.putExtras(extrasInner);
                            startActivity(i);
                            return true;
                        default:
                            // Passes only the region, target type and polygon; the chosen process
                            // is picked on the next screen.
                            Intent processListIntent = new Intent(thisContext, ProcessListActivity.class);
                            processListIntent.putExtra("ClientId", SelectedRegionId);
                            processListIntent.putExtra("ClientName", SelectedRegionName);
                            processListIntent.putExtra("TrgType", "Region");//respective target type surveyor want, client, region, subregion/
                            processListIntent.putExtra("polygon", latLngs);
                            startActivity(processListIntent);
                            return true;
                    }
                }
                break;
            case R.id.action_order:
                // Orders also need a selected region and send the same region, target type and
                // polygon.
                if (SelectedRegionId == null) {
                    Toast.makeText(parentActivity, "Please Select a Region/ Sub Region", Toast.LENGTH_SHORT).show();
                } else {
                    Intent i = new Intent(thisContext, OrderListActivity.class);
                    i.putExtra("ClientId", SelectedRegionId);
                    i.putExtra("ClientName", SelectedRegionName);
                    i.putExtra("TrgType", "Region");//respective target type surveyor want, client, region, subregion
                    i.putExtra("polygon", latLngs);
                    startActivity(i);
                }
                break;
        }
        return true;
    }
}
