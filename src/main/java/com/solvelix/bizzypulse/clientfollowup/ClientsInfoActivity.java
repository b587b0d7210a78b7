/*
 * Hosts three client tabs, info, action and activity, in a ViewPager kept in step with a
 * MaterialTabHost, for the client named in the intent extras. onCreate unwraps the extras, using
 * the nested jsonBundle when resuming, stores the client id and name in Session and sets the
 * title. The same extras bundle is then given as arguments to each tab fragment. onPause stores
 * this activity and its extras as the last activity so it can be resumed later, unless the user
 * left through Up or Back, in which case the stored last activity is cleared.
 */
package com.solvelix.bizzypulse.clientfollowup;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.solvelix.bizzypulse.R;
import com.solvelix.bizzypulse.utils.LastActSession;
import com.solvelix.bizzypulse.utils.Session;

import it.neokree.materialtabs.MaterialTab;
import it.neokree.materialtabs.MaterialTabHost;
import it.neokree.materialtabs.MaterialTabListener;

public class ClientsInfoActivity extends AppCompatActivity implements MaterialTabListener {

    MaterialTabHost tabHost;
    ViewPager pager;
    ViewPagerAdapter adapter;

    /* Fragment tabs */
    Fragment infoTab = new ClientInfo_Info();
    /**
     * The three tab fragments are created once with the activity, and getItem hands back these
     * same instances each time it is asked.
     */
    Fragment actionTab = new ClientInfo_Action();
    Fragment activityTab = new ClientInfo_Activity();

    Bundle extras = null;
    /**
     * Stays true until the user leaves through Up or Back; onPause reads it to decide whether to
     * store or clear the last activity.
     */
    private boolean SaveLastActivity=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.frag_client_tab_main);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        final ActionBar actionBar = getSupportActionBar();
        // Assumes the theme supplies an action bar; otherwise getSupportActionBar returns null and
        // this line throws.
        actionBar.setElevation(0);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        extras = getIntent().getExtras();
        if (extras != null) {

            //If resumed from the saved last activity, use the stored bundle
            if(extras.getBoolean("IsResuming"))
            {
                // When resuming, the real arguments sit under jsonBundle, and they replace the
                // outer bundle for everything below, including the tab arguments and what onPause
                // stores.
                extras=extras.getBundle("jsonBundle");
            }

            Session.SetClientId(extras.getString("ClientId"));
            Session.SetClientName(extras.getString("ClientName"));
            actionBar.setTitle(extras.getString("ClientName"));
        }

        tabHost = (MaterialTabHost) findViewById(R.id.fragment_container);
        tabHost.setPrimaryColor(getResources().getColor(R.color.appColorStatus));
        tabHost.setAccentColor(getResources().getColor(R.color.white));

        // init view pager
        pager = (ViewPager) findViewById(R.id.pager);
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        // Keeps the tabs following swipes; onTabSelected handles the other direction, from tab
        // clicks to the pager.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // when user do a swipe the selected tab change
                tabHost.setSelectedNavigationItem(position);

            }
        });

        // insert all tabs
        tabHost.addTab(
                tabHost.newTab()
                        .setText(getResources().getString(R.string.client_info_frag_info))
                        .setTabListener(this)

        );

        tabHost.addTab(
                tabHost.newTab()
                        .setText(getResources().getString(R.string.client_info_frag_action))
                        .setTabListener(this)

        );

        tabHost.addTab(
                tabHost.newTab()
                        .setText(getResources().getString(R.string.client_info_frag_activity))
                        .setTabListener(this)
        );

        // Tabs are added in the order info, action, activity, matching getItem, so position 1
        // opens on the action tab.
        pager.setCurrentItem(1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onTabSelected(MaterialTab materialTab) {
        pager.setCurrentItem(materialTab.getPosition());
    }

    @Override
    public void onTabReselected(MaterialTab materialTab) {

    }

    @Override
    public void onTabUnselected(MaterialTab materialTab) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Cleared before finish, so the onPause that follows clears the stored last
                // activity instead of saving this one.
                this.SaveLastActivity=false;
                finish();
                ret = true;
                break;
        }

        if (!ret)
            ret = super.onOptionsItemSelected(item);
        return ret;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super.onBackPressed has started finishing; onPause runs later, so it still
        // sees false.
        this.SaveLastActivity=false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (SaveLastActivity) {
            //store current activity & bundle (intent)
            Session.SaveLastActivity(this.getClass().getName());
            LastActSession.putObject(this.getClass().getName(), extras);
        } else {
            Session.SaveLastActivity(null);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    // Define ViewPagerAdapter
    private class ViewPagerAdapter extends FragmentStatePagerAdapter{
        public ViewPagerAdapter(FragmentManager fm){
            super(fm);
        }
        @Override
        public Fragment getItem(int num){
            // getCount is 3, so only positions 0 to 2 are asked for, and this default is always
            // replaced.
            Fragment fragment= infoTab;
            switch (num){
                case 0: {fragment =  infoTab;break;}
                case 1:{fragment =  actionTab;break;}
                case 2:{fragment =  activityTab;break;}
            }
            // Each tab gets the same Bundle object, so a value one tab puts into its arguments,
            // such as ClientTypeId, is also seen by the others and by onPause.
            fragment.setArguments(extras);
            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }


}
