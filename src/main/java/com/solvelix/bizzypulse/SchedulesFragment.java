package com.solvelix.bizzypulse;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvelix.bizzypulse.adapters.ScheduleListAdapter;
import com.solvelix.bizzypulse.clientfollowup.ClientsInfoActivity;
import com.solvelix.bizzypulse.clientfollowup.RegionActivity;
import com.solvelix.bizzypulse.commonhelper.JsonHelper;
import com.solvelix.bizzypulse.utils.SqlDao;

/**
 * The Schedules tab: the open schedules (SqlDao.fetchSchedulesAlert). A schedule opens on the
 * client's screen as a schedule ("Schedule" referrer, not a follow-up), to be started and closed;
 * a "Region" schedule opens its region's screen (RegionActivity).
 */
public class SchedulesFragment extends Fragment {
    private ScheduleListAdapter adapter;
    private ListView list;
    private TextView noItemText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.list_withloader, container, false);
        list = (ListView) rootView.findViewById(R.id.list);
        noItemText = (TextView) rootView.findViewById(R.id.no_item_text);
        rootView.findViewById(R.id.loading_spinner).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.loading_item_text).setVisibility(View.INVISIBLE);
        adapter = new ScheduleListAdapter(container.getContext());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JsonObject json = adapter.getItem(position);
                // A region's schedule (ClientId is a Tbl_Region Id) opens that region's screen.
                boolean region = "Region".equals(JsonHelper.getValueOrNone(json, "Type"));
                Intent i = new Intent(getActivity(), region ? RegionActivity.class : ClientsInfoActivity.class);
                i.putExtra("ClientId", json.get("ClientId").getAsString());
                i.putExtra("IsFollowup", false);
                i.putExtra("ClientName", json.get("ClientName").getAsString());
                i.putExtra("_id", json.get("FollowupId").getAsString());
                i.putExtra("Referrer", "Schedule");
                startActivity(i);
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter.clear();
        for (JsonElement element : SqlDao.fetchSchedulesAlert(getActivity())) {
            adapter.add(element.getAsJsonObject());
        }
        boolean empty = adapter.getCount() == 0;
        list.setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
        noItemText.setVisibility(empty ? View.VISIBLE : View.INVISIBLE);
    }
}
