/*
 * Holds the tab strip and pager shared by tabbed screens and keeps them in step both ways: swiping
 * to a page selects its tab, and tapping a tab moves the pager. A subclass first sets a layout
 * that has both views, then calls setUpTabs once, and supplies each page through pageAt.
 */
package com.solvelix.bizzypulse;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import it.neokree.materialtabs.MaterialTab;
import it.neokree.materialtabs.MaterialTabHost;
import it.neokree.materialtabs.MaterialTabListener;

/**
 * A screen of tabs over a view pager (the fragment_container tab strip and the pager of its
 * layout), the tab and the page kept in step, with Up closing it.
 */
public abstract class TabbedActivity extends AppCompatActivity implements MaterialTabListener {
    protected MaterialTabHost tabHost;
    protected ViewPager pager;

    /** The page of that tab. */
    protected abstract Fragment pageAt(int position);

    protected ActionBar setUpActionBar(String title) {
        // Needs a theme that provides an action bar; otherwise getSupportActionBar returns null
        // and the next line throws.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setElevation(0);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(title);
        return actionBar;
    }

    /** One tab per title, showing the one at first. */
    protected void setUpTabs(final String[] titles, int first) {
        tabHost = (MaterialTabHost) findViewById(R.id.fragment_container);
        tabHost.setPrimaryColor(getResources().getColor(R.color.appColorStatus));
        tabHost.setAccentColor(getResources().getColor(R.color.white));
        pager = (ViewPager) findViewById(R.id.pager);
        // The adapter asks pageAt only for positions 0 to titles.length - 1, and only when the
        // fragment manager does not already hold a page for that position.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pageAt(position);
            }

            @Override
            public int getCount() {
                return titles.length;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabHost.setSelectedNavigationItem(position);
            }
        });
        for (String title : titles) {
            tabHost.addTab(tabHost.newTab().setText(title).setTabListener(this));
        }
        pager.setCurrentItem(first);
        // Selecting the tab explicitly covers first = 0: the pager is already at 0, so it fires no
        // page change that would move the tab.
        tabHost.setSelectedNavigationItem(first);
    }

    @Override
    public void onTabSelected(MaterialTab tab) {
        // A tab's position matches its page index because tabs are added in the same order as the
        // titles.
        pager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabReselected(MaterialTab tab) {
    }

    @Override
    public void onTabUnselected(MaterialTab tab) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
