/*
 * Hosts two swipeable tabs for one client: the process list and the process activity list.
 * onCreate reads the client's extras, unwrapping a nested bundle when resuming, and stores
 * ClientId and ClientName in Session. It keeps that bundle in the extras field, which both
 * fragments read and ProcessListFragment writes into. The ViewPager and MaterialTabHost keep each
 * other in step in both directions. onPause records this activity and its extras as the one to
 * resume, unless the user left through Up or Back.
 */
package com.solvelix.bizzypulse.processmanagement;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.google.android.gms.maps.model.LatLng;
import com.solvelix.bizzypulse.R;
import com.solvelix.bizzypulse.utils.LastActSession;
import com.solvelix.bizzypulse.utils.Session;

import it.neokree.materialtabs.MaterialTab;
import it.neokree.materialtabs.MaterialTabHost;
import it.neokree.materialtabs.MaterialTabListener;

import java.util.ArrayList;

public class ProcessListActivity extends AppCompatActivity implements MaterialTabListener {

    /**
     * Both fragments are created once with the activity, and the pager adapter hands back these
     * same instances.
     */
    Fragment fragmentTab1 = new ProcessListFragment(),
                fragmentTab2 = new ProcessActivityFragment();
    ViewPager pager;
    ViewPagerAdapter adapter;
    MaterialTabHost tabHost;
    /**
     * Shared with the fragments: ProcessListFragment holds this same Bundle object and adds
     * process keys to it, which onPause then saves.
     */
    Bundle extras = null;
    ArrayList<LatLng> PolygonPoints;
    /**
     * Stays true unless the user leaves by Up or Back; onPause uses it to decide whether to
     * remember this screen.
     */
    private boolean SaveLastActivity = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frag_client_tab_main);
        //Force the device to the Portrait orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        /* Setup the toolbar */
        ActionBar actionBar = getSupportActionBar();
        actionBar.setElevation(0);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        /* Setup the Toolbar Title */
        extras = getIntent().getExtras();
        if(extras != null){
            // A resume launch wraps the real extras in "jsonBundle", so {IsResuming:true,
            // jsonBundle:{ClientId, ClientName}} leaves extras holding {ClientId, ClientName}.
            if(extras.getBoolean("IsResuming"))
                extras = extras.getBundle("jsonBundle");

            Session.SetClientId(extras.getString("ClientId"));
            Session.SetClientName(extras.getString("ClientName"));

            actionBar.setTitle(extras.getString("ClientName"));
            // PolygonPoints is only set when the list exists and stays null otherwise;
            // ProcessListFragment forwards it with each process it opens.
            if(extras.<LatLng>getParcelableArrayList("polygon") != null){
                PolygonPoints = extras.getParcelableArrayList("polygon");
            }

        }

        /* Initializing the TabHost */
        tabHost = (MaterialTabHost) this.findViewById(R.id.fragment_container);
        tabHost.setPrimaryColor(getResources().getColor(R.color.appColorStatus));
        tabHost.setAccentColor(getResources().getColor(R.color.white));
        pager = (ViewPager) this.findViewById(R.id.pager);

        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);

        // When swiping between pagerSlide tabs, select the
        // corresponding tab.
        pager
                .addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                    // Swiping selects the matching tab, and onTabSelected moves the pager, so
                    // either control moves the other.
                    @Override
                    public void onPageSelected(int position) {
                        // when user do a swipe the selected tab change
                        tabHost.setSelectedNavigationItem(position);

                    }
                });

        // Add all the Tabs to the TabHost
        tabHost.addTab(tabHost.newTab()
                .setText(getResources().getString(R.string.process))
                .setTabListener(this));

        // Tab order must match getItem: position 0 is processes and position 1 is activities.
        tabHost.addTab(tabHost.newTab()
                .setText(getResources().getString(R.string.activities))
                .setTabListener(this));

       pager.setCurrentItem(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /* Called when the user taps a tab */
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

    private class ViewPagerAdapter extends FragmentStatePagerAdapter {
        public ViewPagerAdapter(FragmentManager fm){
            super(fm);
        }

        @Override
        public Fragment getItem(int num) {
            // Positions other than 0 and 1 fall back to the process list; getCount limits the
            // pager to two pages.
            Fragment f = fragmentTab1;
            switch (num) {
                case 0:
                    f = fragmentTab1;
                    break;
                case 1:
                    f = fragmentTab2;
                    break;
            }
            return f;
        }

        @Override
        public int getCount() {
            return 2;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean thisItemWasSelected = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The flag is cleared before finish, so onPause forgets this screen instead of
                // saving it.
                SaveLastActivity = false;
                finish();
                break;

            default:
                thisItemWasSelected = super.onOptionsItemSelected(item);
                break;
        }
        return thisItemWasSelected;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes the activity, but onPause runs afterwards, so the flag is
        // already false when it is checked.
        SaveLastActivity = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the class name and extras so this client screen can be reopened later; otherwise
        // the saved activity is cleared.
        if(SaveLastActivity){
            Session.SaveLastActivity(getClass().getName());
            LastActSession.putObject(getClass().getName(), extras);
        }
        else{
            Session.SaveLastActivity(null);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
