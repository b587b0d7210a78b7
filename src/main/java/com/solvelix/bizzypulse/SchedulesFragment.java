package com.solvelix.bizzypulse;

import android.content.Context;
import android.content.Intent;
import android.widget.ArrayAdapter;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvelix.bizzypulse.adapters.ScheduleListAdapter;
import com.solvelix.bizzypulse.clientfollowup.ClientsInfoActivity;
import com.solvelix.bizzypulse.clientfollowup.RegionActivity;
import com.solvelix.bizzypulse.commonhelper.JsonHelper;
import com.solvelix.bizzypulse.utils.SqlDao;

import java.util.ArrayList;
import java.util.List;

/**
 * The Schedules tab: the open schedules (SqlDao.fetchSchedulesAlert). A schedule opens on the
 * client's screen as a schedule ("Schedule" referrer, not a follow-up), to be started and closed;
 * a "Region" schedule opens its region's screen (RegionActivity).
 */
public class SchedulesFragment extends ListTabFragment<JsonObject> {

    @Override
    protected ArrayAdapter<JsonObject> newAdapter(Context context) {
        return new ScheduleListAdapter(context);
    }

    @Override
    protected List<JsonObject> rows() {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonElement element : SqlDao.fetchSchedulesAlert(getActivity())) {
            rows.add(element.getAsJsonObject());
        }
        return rows;
    }

    @Override
    protected void onRowClick(JsonObject json) {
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
}
