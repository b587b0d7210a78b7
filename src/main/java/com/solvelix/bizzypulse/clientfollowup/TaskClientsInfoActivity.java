package com.solvelix.bizzypulse.clientfollowup;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.solvelix.bizzypulse.R;
import com.solvelix.bizzypulse.TabbedActivity;
import com.solvelix.bizzypulse.utils.Session;

/**
 * A task's screen in three tabs: the client (TaskClientInfo_Info), the task and its action
 * (TaskClientInfo_Action, shown first) and the task's timeline (TaskClientInfo_Activity). The
 * fragments read the intent's extras (ClientId, ClientName, TaskId, taskjson, DefJson).
 */
public class TaskClientsInfoActivity extends TabbedActivity {
    Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frag_client_tab_main);
        extras = getIntent().getExtras();
        Session.SetClientId(extras.getString("ClientId"));
        Session.SetClientName(extras.getString("ClientName"));
        setUpActionBar(extras.getString("ClientName"));
        setUpTabs(new String[]{"Client", "Task", "Timeline"}, 1);
    }

    @Override
    protected Fragment pageAt(int position) {
        Fragment fragment = position == 0 ? new TaskClientInfo_Info()
                : position == 1 ? new TaskClientInfo_Action() : new TaskClientInfo_Activity();
        fragment.setArguments(extras);
        return fragment;
    }
}
