package com.solvelix.bizzypulse.clientfollowup;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.solvelix.bizzypulse.ListTabFragment;
import com.solvelix.bizzypulse.adapters.ClientActivityListAdapter;
import com.solvelix.bizzypulse.utils.SqlDao;

import java.util.HashMap;
import java.util.List;

/**
 * The client screen's Activity tab: the client's follow-up and schedule activity log
 * (SqlDao.FetchActivityLog), refreshed each time it shows.
 */
public class ClientInfo_Activity extends ListTabFragment<HashMap<String, String>> {

    @Override
    protected ArrayAdapter<HashMap<String, String>> newAdapter(Context context) {
        return new ClientActivityListAdapter(context);
    }

    @Override
    protected List<HashMap<String, String>> rows() {
        return SqlDao.FetchActivityLog(getActivity(), getArguments().getString("ClientId"));
    }
}
