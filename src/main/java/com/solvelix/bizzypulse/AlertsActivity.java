package com.solvelix.bizzypulse;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.solvelix.bizzypulse.utils.AppSetting;

/**
 * The day's work in three tabs: Alerts (follow-ups due today or overdue), Schedules and Tasks.
 * The "tab" extra (0, 1, 2) chooses the one shown first.
 */
public class AlertsActivity extends TabbedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frag_client_tab_main);
        AppSetting.LoadSettings(this);
        setUpActionBar("Alerts");
        setUpTabs(new String[]{"Alerts", "Schedules", "Tasks"}, getIntent().getIntExtra("tab", 0));
    }

    @Override
    protected Fragment pageAt(int position) {
        switch (position) {
            case 1:
                return new SchedulesFragment();
            case 2:
                return new TasksFragment();
            default:
                return new AlertsFragment();
        }
    }
}
