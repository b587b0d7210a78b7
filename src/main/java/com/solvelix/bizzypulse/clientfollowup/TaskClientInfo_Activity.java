/*
 * Turns the task's logged activity into rows for the timeline list: rows() maps each TimeLineModel
 * to a string map, and the TaskActivityListAdapter made in newAdapter draws them. The Message
 * entry packs the row's title, a fixed type, remarks and stage into one JSON string, and the other
 * entries are plain values.
 */
package com.solvelix.bizzypulse.clientfollowup;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.solvelix.bizzypulse.ListTabFragment;
import com.solvelix.bizzypulse.TimeLineModel;
import com.solvelix.bizzypulse.adapters.TaskActivityListAdapter;
import com.solvelix.bizzypulse.utils.SqlDao;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The task screen's timeline tab: the task's transaction log (SqlDao.FetchTaskActivityLog), newest
 * first, each entry shown as an activity row (its action as title, remarks as description, stage,
 * status and date).
 */
public class TaskClientInfo_Activity extends ListTabFragment<HashMap<String, String>> {

    @Override
    protected ArrayAdapter<HashMap<String, String>> newAdapter(Context context) {
        return new TaskActivityListAdapter(context);
    }

    @Override
    protected List<HashMap<String, String>> rows() {
        List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
        // TaskId comes from the fragment's arguments, which the hosting activity fills from its
        // intent extras. Rows keep the order the log query returns.
        for (TimeLineModel model : SqlDao.FetchTaskActivityLog(getActivity(), getArguments().getString("TaskId"))) {
            HashMap<String, String> row = new HashMap<String, String>();
            try {
                JSONObject message = new JSONObject();
                message.put("Title", model.getType());
                message.put("Type", "task");
                // Null remarks or stage become "", since JSONObject.put drops the key for a null
                // value.
                message.put("Desc", model.getRemarks() == null ? "" : model.getRemarks());
                message.put("Priority", model.getStage() == null ? "" : model.getStage());
                row.put("Message", message.toString());
            } catch (JSONException e) {
                // If building the JSON fails, the row's Message is null but it still gets its
                // date, status and type.
                row.put("Message", null);
            }
            row.put("TimeStamp", model.getDate());
            row.put("Remark", model.getStatus());
            row.put("ActivityType", "TblTask_ActivityTransaction_Log");
            rows.add(row);
        }
        return rows;
    }
}
