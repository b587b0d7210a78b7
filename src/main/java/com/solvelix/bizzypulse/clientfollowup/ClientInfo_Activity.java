package com.solvelix.bizzypulse.clientfollowup;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solvelix.bizzypulse.R;
import com.solvelix.bizzypulse.adapters.ClientActivityListAdapter;
import com.solvelix.bizzypulse.utils.SqlDao;

/**
 * The client screen's Activity tab: the client's follow-up and schedule activity log
 * (SqlDao.FetchActivityLog), refreshed each time it shows.
 */
public class ClientInfo_Activity extends Fragment {
    private ClientActivityListAdapter adapter;
    private ListView list;
    private TextView noItemText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.list_withloader, container, false);
        list = (ListView) rootView.findViewById(R.id.list);
        noItemText = (TextView) rootView.findViewById(R.id.no_item_text);
        rootView.findViewById(R.id.loading_spinner).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.loading_item_text).setVisibility(View.INVISIBLE);
        adapter = new ClientActivityListAdapter(container.getContext());
        list.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter.clear();
        adapter.addAll(SqlDao.FetchActivityLog(getActivity(), getArguments().getString("ClientId")));
        boolean empty = adapter.getCount() == 0;
        list.setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
        noItemText.setVisibility(empty ? View.VISIBLE : View.INVISIBLE);
    }
}
