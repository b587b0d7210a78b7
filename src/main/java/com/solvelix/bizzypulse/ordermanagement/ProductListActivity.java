/*
 * Hosts order creation for the client held in Session: a drawer lists product categories read from
 * the local store, the main container shows a ProductListFragment for the chosen category, and a
 * sliding-up panel holds the cart header and body fragments. onCreate fills the drawer and
 * registers with EventBus. On a fresh start it also adds the cart fragments and the first
 * category's list. onResume refreshes the data access and the cart helper, then posts
 * ShowCartFragment, whose handler here refreshes the cart fragments. Fragments call back in
 * through OnHomePressed and setPanelIndicator, and onPause records this class as the last activity
 * unless the user left with a double back press.
 */
package com.solvelix.bizzypulse.ordermanagement;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.solvelix.bizzypulse.PTevents.CartEvents;
import com.solvelix.bizzypulse.PTevents.CheckoutEvents;
import com.solvelix.bizzypulse.R;
import com.solvelix.bizzypulse.commonhelper.JsonHelper;
import com.solvelix.bizzypulse.ordermanagement.adapters.CatDrawerItem;
import com.solvelix.bizzypulse.ordermanagement.adapters.CatDrawerListAdapter;
import com.solvelix.bizzypulse.ordermanagement.helpers.BaseCartHelper;
import com.solvelix.bizzypulse.ordermanagement.helpers.PrimaryCartHelper;
import com.solvelix.bizzypulse.reporting.BizzyApplication;
import com.solvelix.bizzypulse.utils.Constants;
import com.solvelix.bizzypulse.utils.Session;
import com.solvelix.bizzypulse.utils.SqlDao;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Stack;

public class ProductListActivity extends ActionBarActivity {

    private static final String TAG = "DemoActivity";
    private static final String PRODUCT_FRAGMENT_TAG = "PF";
    private static final String CART_HEADER_FRAGMENT = "CHF";
    private static final String CART_BODY_FRAGMENT = "CBF";

    private DrawerLayout mDrawerLayout;
    private RelativeLayout mDrawerPane;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private ArrayList<CatDrawerItem> catDrawerItems;
    private CatDrawerListAdapter adapter;
    private Stack<String> fragmentStack = new Stack<String>();

    // for double back press to exit
    private boolean doubleBackToExitPressedOnce = false;


    private BaseCartHelper helper;
    private PrimaryCartHelper primaryCartHelper;

    ActionBar actionBar;
    Long activityStartTime;
    BizzyApplication globalApplication;
    /**
     * Read by onPause and cleared only by the second back press, so leaving that way saves null
     * instead of this class name.
     */
    private boolean SaveLastActivity = true;

    //sliding panel stuff
    private SlidingUpPanelLayout mLayout;
    ImageView panelIndicator;
    public CustomViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frag_order_tab_main2);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        actionBar = getSupportActionBar();
        actionBar.setElevation(0);
        actionBar.setTitle(Session.GetClientName());
        actionBar.setSubtitle("Create Order");

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // The toggle ties the action bar's home icon to the drawer; onPostCreate and
        // onConfigurationChanged forward to it so the icon follows the drawer state.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close) {

            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        primaryCartHelper = PrimaryCartHelper.getInstance(getApplicationContext());
        globalApplication=(BizzyApplication) getApplicationContext();
        globalApplication.setCurrentCartType(1L);
        // Both cart helper fields point at the same primary instance.
        helper = primaryCartHelper;

        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // Must run before displayView, which reads catDrawerItems.
        fillDrawer();

        activityStartTime = System.currentTimeMillis();
        //Register with Event bus
        EventBus.getDefault().register(this);

        //SlidingPanelUp stuff
        mLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);

        // EventBus registration comes first. onResume later posts ShowCartFragment, and its
        // handler finds the fragments added here by tag and only refreshes them. Fragments restored
        // from a saved state are left to that refresh, as their views don't exist yet.
        if (savedInstanceState == null)
            showCartHeaderFragment(); // display header in sliding panel

        mLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                Log.i("BizzyPulse", "onPanelSlide, offset " + slideOffset);
            }

            @Override
            public void onPanelExpanded(View panel) {
                Log.i("BizzyPulse", "onPanelExpanded");
                // panelIndicator is set by a fragment through setPanelIndicator, so a fragment
                // must have called it before the panel first expands or collapses.
                panelIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_cart_shutter));
            }

            @Override
            public void onPanelCollapsed(View panel) {

                Log.i(TAG, "onPanelCollapsed");
                panelIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_cart_shutter));
            }

            @Override
            public void onPanelAnchored(View panel) {

                Log.i(TAG, "onPanelAnchored");
            }

            @Override
            public void onPanelHidden(View panel) {
                Log.i(TAG, "onPanelHidden");
            }
        });

        // -1 selects the first category. A product list restored from a saved state stays.
        if (savedInstanceState == null)
            displayView(-1);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the drawer icon with the drawer's open or closed state, which is only settled once
        // onCreate and state restore have run.
        mDrawerToggle.syncState();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stores this class name in the session as the last open screen; after an exit by double
        // back the flag is false and null is stored.
        if(SaveLastActivity)
            Session.SaveLastActivity(this.getClass().getName());
        else
            Session.SaveLastActivity(null);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }
    /**
     * Loads categories from the local store into the drawer. A row without Id, CategoryCode, Name,
     * Description or ImagePath gets "" for it.
     */
    private void fillDrawer() {

        try
        {
            JsonArray data = SqlDao.GetProductCategory(this);
            // The list is rebuilt on each call. displayView indexes into it by drawer row, and the
            // rows match because the adapter is built from this same list in the same order.
            catDrawerItems = new ArrayList<CatDrawerItem>();

            for (int i = 0; i < data.size(); i++) {
                JsonObject c = data.get(i).getAsJsonObject();
                catDrawerItems.add(new CatDrawerItem(JsonHelper.getValueOrNone(c, "Id"), JsonHelper.getValueOrNone(c, "CategoryCode"),
                        JsonHelper.getValueOrNone(c, "Name"), JsonHelper.getValueOrNone(c, "Description"), JsonHelper.getValueOrNone(c, "ImagePath")));
            }

            // The ListView is looked up once and reused on later calls.
            if (mDrawerList == null) {
                mDrawerList = (ListView) findViewById(R.id.list_slidermenu);
            }
            mDrawerPane = (RelativeLayout) findViewById(R.id.navigation_drawer);
            mDrawerList.setOnItemClickListener(new SlideMenuClickListener());
            adapter = new CatDrawerListAdapter(getApplicationContext(), catDrawerItems);
            mDrawerList.setAdapter(adapter);
            adapter.notifyDataSetChanged();

        } catch (
                Exception e
                )

        {
            // On a failure the exception is only printed and the drawer keeps its earlier adapter,
            // if any.
            e.printStackTrace();
        }
    }

    /**
     * Displaying fragment view for selected nav drawer list item
     * */
    private void displayView(int position) {
        // show Product list

        //default
        if(position == -1){
            position = 0;
        }
        // No categories (none synced, or the query failed): there is no list to show.
        if (catDrawerItems.isEmpty())
            return;

        // position is the tapped drawer row; for example, tapping the third row passes 2 and shows
        // the list for catDrawerItems.get(2).
        CatDrawerItem cat = catDrawerItems.get(position);
        ShowProductList(cat.getCategoryId(), cat.getName());

        // Closing an already closed drawer, as on the first call from onCreate, changes nothing.
        mDrawerLayout.closeDrawer(mDrawerPane);
    }


    /**
     * Slide menu item click listener
     * */
    private class SlideMenuClickListener implements
            ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // display view for selected nav drawer item
            displayView(position);
        }
    }

    @Override
    public void onBackPressed() {
        // The first press arms a 2000 ms window, and a second press inside it runs the default
        // back handling, which finishes the activity. For example, presses at 0 ms and 1500 ms
        // exit, while presses at 0 ms and 2500 ms show the toast twice.
        if (this.doubleBackToExitPressedOnce) {
            super.onBackPressed();
            // Set after super.onBackPressed, yet onPause still sees it because the platform calls
            // onPause after this method returns, so null is saved.
            this.SaveLastActivity = false;
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

        // The Handler is bound to the main looper, so the flag is cleared on the same thread that
        // reads it.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    /**
     * A new fragment replaces whatever fragment_container holds on each pick. The argument keys
     * CategoryId and CategoryName are the ones ProductListFragment.onCreate reads.
     */
    private void ShowProductList(String CategoryId, String Name) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        ProductListFragment productListFragment = new ProductListFragment();
        Bundle data = new Bundle();
        data.putString("CategoryId",CategoryId);
        data.putString("CategoryName",Name);

        productListFragment.setArguments(data);
        fragmentTransaction.replace(R.id.fragment_container, productListFragment);
        fragmentTransaction.commit();
    }

    /**
     * Adds both cart fragments under their tags when neither exists yet; otherwise it asks the
     * existing pair to reload. Called from onCreate on a fresh start and on each ShowCartFragment
     * event.
     */
    private void showCartHeaderFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        CartHeaderFragment cartHeaderFragment = (CartHeaderFragment) fragmentManager.findFragmentByTag(CART_HEADER_FRAGMENT);
        CartBodyFragment cartBodyFragment = (CartBodyFragment) fragmentManager.findFragmentByTag(CART_BODY_FRAGMENT);

        if (cartHeaderFragment == null && cartBodyFragment == null) {
            CartHeaderFragment newCartHeaderFragment = new CartHeaderFragment();
            CartBodyFragment newCartBodyFragment = new CartBodyFragment();

            fragmentTransaction.add(R.id.cart_header_container, newCartHeaderFragment, CART_HEADER_FRAGMENT);
            fragmentTransaction.add(R.id.cart_body_container, newCartBodyFragment, CART_BODY_FRAGMENT);
            fragmentTransaction.commit();
        } else {
            cartHeaderFragment.updateFragmentData();
            cartBodyFragment.updateFragmentData();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        // Only the home button is handled here, and it toggles the drawer; every other item goes
        // to the default handling.
        switch (id) {

            case android.R.id.home:
                OnHomePressed();
                return true;

            default:

        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so the bus stops delivering events to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Toggles the category drawer; called by the action bar home button and by
     * ProductListFragment's home button.
     */
    public void OnHomePressed() {
        if (mDrawerLayout.isDrawerOpen(mDrawerPane)) {
            mDrawerLayout.closeDrawer(mDrawerPane);
        } else {
            mDrawerLayout.openDrawer(mDrawerPane);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled checkout posts TriggerOrderRefresh for other subscribers and closes this
        // screen; any other result code leaves it open.
        if (requestCode == Constants.CHECKOUT_REQ_ID) {
            if (resultCode == RESULT_CANCELED) {
                EventBus.getDefault().post(new CheckoutEvents.TriggerOrderRefresh());
                finish();
            }
        }
    }

    /**
     * method is used to set the panel indicator view from any fragment
     *
     *
     */
    public void setPanelIndicator(ImageView imageView) {
        // A null view is logged but still stored, and the panel listener later reads whatever is
        // stored.
        if (imageView == null) {
            Log.e("SHOP ACTIVITY", "in setPanelIndicator but the view is null");
        }
        this.panelIndicator = imageView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        globalApplication = (BizzyApplication) getApplicationContext();
        // Data access and the primary cart helper are refreshed before the event is posted, so the
        // cart fragments reload against the updated helper.
        globalApplication.clearAndUpdateDao();

        PrimaryCartHelper.updateInstance(getApplicationContext());
        EventBus.getDefault().post(new CartEvents.ShowCartFragment());
    }

    /**
     * With this EventBus, the onEventMainThread name delivers the event on the main thread, where
     * the fragment transaction in showCartHeaderFragment can run.
     */
    public void onEventMainThread(CartEvents.ShowCartFragment event){
        Log.d("SHOP ACTIVITY", "onEventMainThread ShowCartFragment");
        showCartHeaderFragment();
    }
}
