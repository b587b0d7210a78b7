package com.solvelix.bizzypulse.clientfollowup;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solvelix.bizzypulse.R;
import com.solvelix.bizzypulse.TimeLineModel;
import com.solvelix.bizzypulse.adapters.TaskActivityListAdapter;
import com.solvelix.bizzypulse.utils.SqlDao;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * The task screen's timeline tab: the task's transaction log (SqlDao.FetchTaskActivityLog), newest
 * first, each entry shown as an activity row (its action as title, remarks as description, stage,
 * status and date).
 */
public class TaskClientInfo_Activity extends Fragment {
    private TaskActivityListAdapter adapter;
    private ListView list;
    private TextView noItemText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.list_withloader, container, false);
        list = (ListView) rootView.findViewById(R.id.list);
        noItemText = (TextView) rootView.findViewById(R.id.no_item_text);
        rootView.findViewById(R.id.loading_spinner).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.loading_item_text).setVisibility(View.INVISIBLE);
        adapter = new TaskActivityListAdapter(container.getContext());
        list.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter.clear();
        for (TimeLineModel model : SqlDao.FetchTaskActivityLog(getActivity(), getArguments().getString("TaskId"))) {
            HashMap<String, String> row = new HashMap<String, String>();
            try {
                JSONObject message = new JSONObject();
                message.put("Title", model.getType());
                message.put("Type", "task");
                message.put("Desc", model.getRemarks() == null ? "" : model.getRemarks());
                message.put("Priority", model.getStage() == null ? "" : model.getStage());
                row.put("Message", message.toString());
            } catch (JSONException e) {
                row.put("Message", null);
            }
            row.put("TimeStamp", model.getDate());
            row.put("Remark", model.getStatus());
            row.put("ActivityType", "TblTask_ActivityTransaction_Log");
            adapter.add(row);
        }
        boolean empty = adapter.getCount() == 0;
        list.setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
        noItemText.setVisibility(empty ? View.VISIBLE : View.INVISIBLE);
    }
}
