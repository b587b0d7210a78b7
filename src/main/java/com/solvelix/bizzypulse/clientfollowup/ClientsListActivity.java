/*
 * Builds one tab per client type returned by SqlDao, in that list's order, and keeps the list so
 * pageAt can give each page its type's name. The requested type decides which tab shows first, and
 * the New Lead menu item appears only when the client-creation setting allows it.
 */
package com.solvelix.bizzypulse.clientfollowup;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.solvelix.bizzypulse.R;
import com.solvelix.bizzypulse.TabbedActivity;
import com.solvelix.bizzypulse.utils.AppSetting;
import com.solvelix.bizzypulse.utils.SqlDao;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The clients with open follow-ups, one tab per client type (ClientFragmentAll with that type's
 * name). The "tab" extra is the ClientTypeId shown first (1 clients, 2 leads). When client
 * creation is allowed, the menu's New Lead opens ClientAddChange for a new lead.
 */
public class ClientsListActivity extends TabbedActivity {
    ArrayList<HashMap<String, String>> types;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frag_client_tab_main);
        // Settings must be loaded here because onCreateOptionsMenu, which runs after onCreate,
        // checks client-creation access against them.
        AppSetting.LoadSettings(this);
        setUpActionBar("Customers");

        types = SqlDao.GetClientTypeList(this);
        String[] titles = new String[types.size()];
        int first = 0;
        // The extra defaults to 1 and is compared as text with each ClientTypeId. If no type
        // matches, index 0 is shown; for example, tab 2 with type ids [1, 2] starts on index 1.
        String wanted = String.valueOf(getIntent().getIntExtra("tab", 1));
        for (int i = 0; i < types.size(); i++) {
            titles[i] = types.get(i).get("ClientTypeName");
            if (wanted.equals(types.get(i).get("ClientTypeId"))) {
                first = i;
            }
        }
        setUpTabs(titles, first);
    }

    @Override
    protected Fragment pageAt(int position) {
        Bundle args = new Bundle();
        // Positions follow the titles built in onCreate, so each page gets the name of the type on
        // its own tab.
        args.putString("ClientType", types.get(position).get("ClientTypeName"));
        Fragment fragment = new ClientFragmentAll();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (AppSetting.HasAccess(AppSetting.Sett_IsClientCreation)) {
            menu.add(Menu.NONE, R.id.action_client, Menu.NONE, "New Lead");
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_client) {
            startActivity(new Intent(this, ClientAddChange.class).putExtra("Title", "New Lead"));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
