/*
 * Main screen of the app, handling login, first-time setup and the navigation drawer. onCreate
 * loads settings, sets up the toolbar, registers with EventBus and either shows a login dialog or,
 * for an initialized session, goes through initialize to initializeHome, which builds the drawer
 * and shows HomeFragment. Login sends a SOAP call in LoginTask. On success a SyncAllMasterJson
 * sync runs, and then AfterInitRun either starts the logger services and home, or clears the data
 * and shows login again. Drawer clicks expand two groups, confirm reload or logout, post a sync
 * event or open ClientsListActivity or AlertsActivity with a "tab" extra. Badge counts from SqlDao
 * refresh when the drawer opens and on EventBus events.
 */
package com.solvelix.bizzypulse;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alertdialogpro.AlertDialogPro;
import com.google.gson.JsonObject;
import com.koushikdutta.ion.Ion;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.holder.BadgeStyle;
import com.mikepenz.materialdrawer.holder.StringHolder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;
import com.mikepenz.materialdrawer.util.RecyclerViewCacheUtil;
import com.solvelix.bizzypulse.Dao.SyncEvent;
import com.solvelix.bizzypulse.PTevents.ApplicationEvents;
import com.solvelix.bizzypulse.PTevents.MainActivityEvents;
import com.solvelix.bizzypulse.adapters.CollapseDrawerItem;
import com.solvelix.bizzypulse.clientfollowup.ClientsListActivity;
import com.solvelix.bizzypulse.fusedtrackerservice.FUSEDLoggerService;
import com.solvelix.bizzypulse.gpstrackerservice.GPSLoggerService;
import com.solvelix.bizzypulse.reporting.BizzyApplication;
import com.solvelix.bizzypulse.sync.SyncAllMasterJson;
import com.solvelix.bizzypulse.utils.AppSetting;
import com.solvelix.bizzypulse.utils.CommonUtilities;
import com.solvelix.bizzypulse.utils.Constants;
import com.solvelix.bizzypulse.utils.DebugLog;
import com.solvelix.bizzypulse.utils.Session;
import com.solvelix.bizzypulse.utils.SqlDao;
import com.rengwuxian.materialedittext.MaterialEditText;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class MainActivity extends AppCompatActivity
{

  /**
   * Receives the company short name as its title, both from the cached company info and from the
   * CheckAndGetCompInfo task.
   */
  ActionBar actionbar = null;
  Toolbar toolbar = null;
  TextView alertBadge;
  /**
   * Passed to the drawer and account header builders so they can restore their state after the
   * activity is recreated.
   */
  Bundle appInstanceState;
  /**
   * The application context, not the activity. It is used for loading settings, deleting the
   * database and stopping services in onDestroy.
   */
  Context context;

  /**
   * Shared by the prerequisite wait, the reload flow and LoginTask. Each flow assigns a new dialog
   * here, and LoginTask dismisses the one it created in onPostExecute.
   */
  private ProgressDialog pDialog;
  /**
   * Set to true in LoginTask.doInBackground when the server reports success and the UUID check
   * passes. onPostExecute reads it to choose between the success and failure paths.
   */
  private Boolean IsLoggedIn = false;
  /**
   * When true, displayView replaces the home fragment even if one already exists. It is set by the
   * InvalidateHome event.
   */
  private Boolean forceLoad = false;

  AlertDialog.Builder loginBuilder;
  AlertDialog loginDialog;
  /**
   * The login fields are assigned on the first click of the Login button. AfterInitRun and
   * LoginTask clear txtPwd, and both run only after such a click.
   */
  MaterialEditText txtUser = null;
  MaterialEditText txtPwd = null;
  MaterialEditText txtCompCode = null;

  Fragment fragment = null;

  /**
   * Filled in onCreate only when no session is logged in. LoginTask reads it from its background
   * thread and compares it with the server's UUID.
   */
  String DeviceUUId = "";

  private AccountHeader headerResult = null;
  public Drawer drawer = null;
  /**
   * Inflated each time loginOrInitialize builds the dialog. LoginClickListener searches it for the
   * three input fields.
   */
  View loginView ;

  /**
   * Both flags start false because FillDrawer adds the Customers and Settings groups with their
   * children hidden.
   */
  private boolean customersOpened = false;
  private boolean settingsOpened = false;

  /**
   * Found in the sticky footer layout. The company logo is loaded into it whenever a non-empty
   * logo path is known.
   */
  ImageView footerImage = null;


  @Override
  public void onStart()
  {
    super.onStart();

  }


  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    appInstanceState = savedInstanceState;
    context = getApplicationContext();
    // Loaded here so the AppSetting checks in FillDrawer have values. initializeHome loads them
    // again after SqlDao.UpdateAppSetting.
    AppSetting.LoadSettings(context);

    setContentView(R.layout.activity_sample_dark_toolbar);
    toolbar = (Toolbar) findViewById(R.id.toolbar);

    setSupportActionBar(toolbar);
    actionbar = getSupportActionBar();
    if (actionbar != null) {
      actionbar.setDisplayShowHomeEnabled(true);
    }

      // Sticky registration also delivers the most recent sticky event of each subscribed type at
      // once. onDestroy undoes the registration.
      EventBus.getDefault().registerSticky(this);

    // Locking portrait avoids the recreation that a rotation would cause while the login dialog or
    // a task is in progress.
    setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


    if (!Session.isLoggedIn()) {
      DeviceUUId = CommonUtilities.getUniquePseudoID(this);
      // Login proceeds only with a non-empty device id, because LoginTask compares it with the
      // server's UUID. Otherwise only a non-cancelable progress dialog is shown.
      if (!DeviceUUId.equals("")) {
        loginOrInitialize();
      } else {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Checking Prerequisites Please wait...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();
      }
    } else {
      // A logged-in session skips the device-id lookup because LoginTask, the only reader of
      // DeviceUUId, runs only from the login dialog.
      loginOrInitialize();
    }
  }


  /**
   * Builds the account header from session data, a sticky footer holding the company logo, and the
   * drawer with its open and click listeners, then fills it through FillDrawer. It must run before
   * CheckAndGetCompInfo, which assumes actionbar and footerImage are ready for the title and logo.
   */
  private void InitializeDrawer()
  {
    DebugLog.i("Initializing Drawer");
    // The header email line combines the mobile number and the display-cased company code, for
    // example a number, a dash and then the code.
    IProfile profile = new ProfileDrawerItem().withName(CommonUtilities.toDisplayCase(Session.getUserName())).withEmail(Session.getMobileNo() + "-" + CommonUtilities.toDisplayCase(Session.getCompCode())).withIcon(GoogleMaterial.Icon.gmd_face).withIdentifier(99);
    headerResult = new AccountHeaderBuilder().withActivity(this).withCompactStyle(true).withHeaderBackground(R.color.appColorStatus).withSelectionListEnabledForSingleProfile(false).withProfileImagesVisible(true).addProfiles(profile).withSavedInstance(appInstanceState).build();

    ViewGroup view = (ViewGroup) getLayoutInflater().inflate(R.layout.footer, null);
    footerImage = (ImageView) view.findViewById(R.id.footerImage);
    try
    {
      // With nothing cached, the default "{}" makes getString("Shortname") throw a JSONException.
      // The title and logo are then skipped, and the catch below only prints the trace.
      JSONObject jsonObject = new JSONObject(Session.getString("CompInfo", "{}"));
      actionbar.setTitle(jsonObject.getString("Shortname"));
      String LogoPath = jsonObject.getString("Logopath");
      if (null != footerImage && !LogoPath.equals(""))
      {
        Ion.with(footerImage).load(LogoPath);
      }
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }

    // Stable ids let the library track items by identifier, which removeItems and updateBadge use.
    // withSelectedItem(-1) starts with no item highlighted.
    drawer = new DrawerBuilder().withActivity(this).withToolbar(toolbar)
        .withHasStableIds(true)
        .withSelectedItem(-1)
        .withAccountHeader(headerResult)
        .withStickyFooter(view)
        .withOnDrawerListener(new Drawer.OnDrawerListener()
        {
          @Override
          public void onDrawerOpened(View drawerView)
          {
            DebugLog.i("Drawer Opened");
            // Opening the drawer re-reads the badge counts so Alerts, Schedules and Tasks show
            // current numbers.
            updateHotCount();
          }

          @Override
          public void onDrawerClosed(View drawerView)
          {

          }

          @Override
          public void onDrawerSlide(View drawerView, float slideOffset)
          {

          }
        })
        .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener()
        {
          @Override
          public boolean onItemClick(View view, int position, IDrawerItem drawerItem)
          {
            if (drawerItem != null)
            {
              Intent intent = null;
              // Customers group (id 1). Collapsing removes its children 100 and 101. Expanding
              // inserts Leads and Clients at the position the drawer reports for the group item.
              // The collapse arrow rotates to 90 degrees when open and back to 0 when closed.
              if (drawerItem.getIdentifier() == 1)
              {
                if (customersOpened)
                {
                  drawer.removeItems(100, 101);
                  ViewCompat.animate(view.findViewById(R.id.material_collapse_icon)).rotation(0).start();
                }
                else
                {
                  ViewCompat.animate(view.findViewById(R.id.material_collapse_icon)).rotation(90).start();
                  int curPos = drawer.getPosition(drawerItem);
                  drawer.addItemsAtPosition(curPos,
                                            new PrimaryDrawerItem().withName("Leads")
                                                .withIconColor(getResources().getColor(R.color.fa_header))
                                                .withLevel(2)
                                                .withIcon(FontAwesome.Icon.faw_user_plus)
                                                .withIdentifier(100)
                                                .withSelectable(false),
                                            new PrimaryDrawerItem().withName("Clients")
                                                .withIconColor(getResources().getColor(R.color.fa_header))
                                                .withLevel(2)
                                                .withIcon(FontAwesome.Icon.faw_user)
                                                .withIdentifier(101)
                                                .withSelectable(false));
                }
                // customersOpened and settingsOpened record whether a group's children are currently in the
                // drawer, so the next click knows whether to add or remove them.
                customersOpened = !customersOpened;
                return true;
              }
              else if (drawerItem.getIdentifier() == 5)
              {
                if (settingsOpened)
                {
                  drawer.removeItems(500, 501);
                  ViewCompat.animate(view.findViewById(R.id.material_collapse_icon)).rotation(0).start();
                }
                else
                {
                  ViewCompat.animate(view.findViewById(R.id.material_collapse_icon)).rotation(90).start();
                  int curPos = drawer.getPosition(drawerItem);
                  drawer.addItemsAtPosition(curPos,
                                            new PrimaryDrawerItem().withName("Reload")
                                                .withIconColor(getResources().getColor(R.color.fa_header))
                                                .withLevel(2)
                                                .withIcon(FontAwesome.Icon.faw_repeat)
                                                .withIdentifier(500)
                                                .withSelectable(false),
                                            new PrimaryDrawerItem().withName("Logout")
                                                .withIconColor(getResources().getColor(R.color.fa_header))
                                                .withLevel(2)
                                                .withIcon(FontAwesome.Icon.faw_sign_out)
                                                .withIdentifier(501)
                                                .withSelectable(false));
                }
                settingsOpened = !settingsOpened;
                return true;
              }
              else if (drawerItem.getIdentifier() == 500)
              {
                ConfirmReload();
              }
              else if (drawerItem.getIdentifier() == 501)
              {
                ConfirmLogout();
              }
              else if (drawerItem.getIdentifier() == 6)
              {
                CommonUtilities.showToast(MainActivity.this, "Sync requested.", Toast.LENGTH_SHORT);
                SyncEvent syncEvent = new SyncEvent("fullsync", "", true);
                EventBus.getDefault().post(new ApplicationEvents.AddSyncEvent(syncEvent));
              }
              else if (Session.isStarted())
              {
                // Leads opens the clients list on tab 2 and Clients opens it on tab 1. Alerts,
                // Schedules and Tasks (ids 2, 3, 4) open AlertsActivity on tabs 0, 1 and 2.
                if (drawerItem.getIdentifier() == 100)
                {
                  intent = new Intent(MainActivity.this, ClientsListActivity.class);
                  intent.putExtra("tab", 2);
                }
                else if (drawerItem.getIdentifier() == 101)
                {
                  intent = new Intent(MainActivity.this, ClientsListActivity.class);
                  intent.putExtra("tab", 1);
                }
                else if (drawerItem.getIdentifier() == 2)
                {
                  intent = new Intent(MainActivity.this, AlertsActivity.class);
                  intent.putExtra("tab", 0);
                }
                else if (drawerItem.getIdentifier() == 3)
                {
                  intent = new Intent(MainActivity.this, AlertsActivity.class);
                  intent.putExtra("tab", 1);
                }
                else if (drawerItem.getIdentifier() == 4)
                {
                  intent = new Intent(MainActivity.this, AlertsActivity.class);
                  intent.putExtra("tab", 2);
                }

                if (null != intent)
                {
                  startActivity(intent);
                }
              }
              else
              {
                Toast.makeText(MainActivity.this, "Day is not started yet.Please start your day and then try again", Toast.LENGTH_SHORT).show();
              }
            }
            return false;
          }
        })
        .withSavedInstance(appInstanceState)
        .withShowDrawerOnFirstLaunch(true)
        .build();

    RecyclerViewCacheUtil.getInstance().withCacheSize(2).init(drawer);

    // The drawer must already be built, because FillDrawer first removes all of its items.
    FillDrawer();

  }

  private void ShowBackBtn()
  {
    //sets the drawer indicator to false and lets you implement a custom indicator
    drawer.getActionBarDrawerToggle().setDrawerIndicatorEnabled(false);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
  }

  private void ShowHamburgerIcon()
  {
    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    //show the drawer icon
    drawer.getActionBarDrawerToggle().setDrawerIndicatorEnabled(true);
  }

  /**
   * Rebuilds the drawer from scratch in a fixed order. First come the Customers group (1), a
   * divider and Alerts (2), then Schedules (3) and Tasks (4) when the settings allow them. After a
   * divider come Settings (5), Sync (6) and another divider, with Documents (7) last when allowed.
   * Items 2, 3 and 4 carry a badge style, and updateHotCount writes their counts by these same
   * identifiers.
   */
  private void FillDrawer()
  {
    DebugLog.i("Filling Drawer");
    drawer.removeAllItems();

    drawer.addItems(new CollapseDrawerItem().withName("Customers")
                        .withIconColor(getResources().getColor(R.color.fa_header))
                        .withIcon(FontAwesome.Icon.faw_users)
                        .withIdentifier(1)
                        .withSelectable(false),
                    new DividerDrawerItem(),
                    new PrimaryDrawerItem().withName("Alerts")
                        .withIconColor(getResources().getColor(R.color.fa_header))
                        .withIcon(FontAwesome.Icon.faw_bell)
                        .withIdentifier(2)
                        .withSelectable(false)
                        .withBadgeStyle(new BadgeStyle().withTextColor(Color.WHITE).withColorRes(R.color.md_red_700)));

    if (AppSetting.IsSchedule())
    {
      drawer.addItems(new PrimaryDrawerItem().withName("Schedules")
                          .withIconColor(getResources().getColor(R.color.fa_header))
                          .withIcon(FontAwesome.Icon.faw_check_circle)
                          .withIdentifier(3)
                          .withSelectable(false)
                          .withBadgeStyle(new BadgeStyle().withTextColor(Color.WHITE).withColorRes(R.color.md_red_700)));
    }
    if (AppSetting.IsTask())
    {
      drawer.addItems(new PrimaryDrawerItem().withName("Tasks")
                          .withIconColor(getResources().getColor(R.color.fa_header))
                          .withIcon(FontAwesome.Icon.faw_tasks)
                          .withIdentifier(4)
                          .withSelectable(false)
                          .withBadgeStyle(new BadgeStyle().withTextColor(Color.WHITE).withColorRes(R.color.md_red_700)));
    }

    drawer.addItems(new DividerDrawerItem(),
                    new CollapseDrawerItem().withName("Settings")
                        .withIconColor(getResources().getColor(R.color.fa_header))
                        .withIcon(GoogleMaterial.Icon.gmd_settings)
                        .withIdentifier(5)
                        .withSelectable(false),
                    new PrimaryDrawerItem().withName("Sync")
                        .withIconColor(getResources().getColor(R.color.fa_header))
                        .withIcon(FontAwesome.Icon.faw_refresh)
                        .withIdentifier(6)
                        .withSelectable(false),
                    new DividerDrawerItem());

    if (AppSetting.IsDocument())
    {
      drawer.addItems(new PrimaryDrawerItem().withName("Documents")
                          .withIconColor(getResources().getColor(R.color.fa_header))
                          .withIcon(FontAwesome.Icon.faw_file)
                          .withIdentifier(7)
                          .withSelectable(false));
    }


  }

  /**
   * Asks before logging out. Yes calls CommonUtilities.ClearData with true. The empty No listener
   * leaves only the dialog's own dismissal.
   */
  private void ConfirmLogout()
  {
    AlertDialogPro.Builder mMaterialDialog = new AlertDialogPro.Builder(this);

    mMaterialDialog.setTitle("Confirm");
    mMaterialDialog.setMessage("Are you sure you want to logout?");
    mMaterialDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int item)
      {
        CommonUtilities.ClearData(MainActivity.this, true);
      }
    });

    mMaterialDialog.setNegativeButton("No", new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int item)
      {

      }
    });


    mMaterialDialog.show();
  }

  /**
   * Asks before reloading, which needs an internet connection. On Yes it clears the navigation
   * details and wipes the session, but saves the auth token and device id first. Two seconds later
   * it rebuilds the login session from the saved token, clears application data and deletes the
   * database. Two seconds after that it kills the process.
   */
  private void ConfirmReload()
  {
    AlertDialogPro.Builder mMaterialDialog = new AlertDialogPro.Builder(this);
    mMaterialDialog.setTitle("Confirm");
    mMaterialDialog.setMessage("Are you sure you want to reload?");
    mMaterialDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int item)
      {
        if (CommonUtilities.isInternetAvailable(MainActivity.this))
        {
          pDialog = new ProgressDialog(MainActivity.this);
          pDialog.setMessage("Reloading please wait...");
          pDialog.setIndeterminate(false);
          pDialog.setCancelable(false);
          pDialog.show();

          DebugLog.i("Clearing Navigation Details");
          Session.SetIsNavigatedBack(true);
          Session.ClearNavigationDetails();

          DebugLog.i("Clearing User Preferences");
          // Read before Session.clear below, which would otherwise wipe the token. Both values are
          // final so the delayed runnable can capture them.
          final String UserToken = Session.getAuthToken();
          final String DeviceUUId = CommonUtilities.getUniquePseudoID(MainActivity.this);

          Session.clear();

          // A Handler created without a Looper uses the current thread's Looper. The dialog click
          // runs on the main thread, so both delayed runnables run there too.
          new android.os.Handler().postDelayed(new Runnable()
          {
            @Override
            public void run()
            {
              try
              {
                // Written after the clear, so the emptied session carries this flag together with
                // the rebuilt login.
                Session.putBoolean("InitRequested", true);
                // If the saved token is not valid JSON, the catch only prints the trace and none
                // of the later steps run, including the process kill.
                JSONObject userObj = new JSONObject(UserToken);
                Session.createLoginSession(userObj, DeviceUUId);

                DebugLog.i("Clearing Application Data");
                BizzyApplication.getInstance().clearApplicationDataInit();

                DebugLog.i("Deleting Application Database");
                context.deleteDatabase("WTFDb");
                new android.os.Handler().postDelayed(new Runnable()
                {
                  @Override
                  public void run()
                  {
                    DebugLog.i("Restarting Application");
                    // Ends the whole process. The progress dialog is never dismissed because
                    // nothing after this point runs.
                    android.os.Process.killProcess(android.os.Process.myPid());
                  }
                }, 2000);

              }
              catch (JSONException e)
              {
                e.printStackTrace();
              }
            }
          }, 2000);
        }
        else
        {
          Toast.makeText(MainActivity.this, "It seems your internet is not working currently! Try in a moment.", Toast.LENGTH_SHORT).show();
        }

      }
    });

    mMaterialDialog.setNegativeButton("No", new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int item)
      {

      }
    });


    mMaterialDialog.show();
  }


  /**
   * A logged-in session goes straight to initialize. Otherwise a non-cancelable login dialog is
   * built whose Login button is wired in onShow. The listener passed to setPositiveButton here is
   * replaced there, so it is left empty.
   */
  private void loginOrInitialize()
  {

    if (Session.isLoggedIn())
    {
      initialize();
    }
    else
    {

      loginBuilder = new AlertDialog.Builder(this);
      loginView = LayoutInflater.from(this).inflate(R.layout.floatloginpage, null);
      loginBuilder.setView(loginView)
          .setPositiveButton("Login", new DialogInterface.OnClickListener()
          {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {

            }
          })
          .setNegativeButton("Cancel", new DialogInterface.OnClickListener()
          {
            // Cancel marks the navigation as going back and closes the activity. Because the
            // dialog is not cancelable, back and outside touches cannot dismiss it.
            public void onClick(DialogInterface dialog, int id)
            {
              Session.SetIsNavigatedBack(true);
              finish();
            }
          })
          .setIcon(R.drawable.logo_new_title_dark)
          .setTitle("Login")
          .setCancelable(false);

      loginDialog = loginBuilder.create();

      loginDialog.setOnShowListener(new DialogInterface.OnShowListener()
      {

        @Override
        public void onShow(DialogInterface dialog)
        {

          Button theButton = loginDialog.getButton(DialogInterface.BUTTON_POSITIVE);
          // The click listener is replaced here rather than passed to setPositiveButton, because
          // AlertDialog's own button handler dismisses the dialog on every click. With this
          // listener the dialog stays open after a failed login, and LoginTask dismisses it only
          // on success. getButton returns null until the dialog is shown, which is why this runs
          // in onShow.
          theButton.setOnClickListener(new LoginClickListener());
        }
      });


      loginDialog.show();
    }
  }

  /**
   * Shows the home screen only for an initialized session. Its caller loginOrInitialize has
   * already checked the login state.
   */
  private void initialize()
  {
    if (Session.IsInitialized())
    {
      initializeHome();
    }
    else
    {
      // A logged-in but uninitialized session is cleared, and loginOrInitialize then shows the login
      // dialog again when the session is no longer logged in.
      CommonUtilities.ClearData(this);
      CommonUtilities.showToast(this, "Failed To Initialize Please Try Again..", Toast.LENGTH_LONG);
      loginOrInitialize();
    }
  }

  /**
   * Passed to SyncAllMasterJson after a successful login and run once that master sync finishes.
   * On success it sets the services' initial state, starts the logger services, posts a full sync
   * and calls initialize, which now reaches initializeHome. On failure it resets the sync retry
   * count, clears data and the password field, and shows the login dialog again.
   */
  Runnable AfterInitRun = new Runnable()
  {
    @Override
    public void run()
    {
      if (Session.IsInitialized())
      {
        Session.SetServicesInitialState();
        BizzyApplication.InitializeLoggerServices(false);
        EventBus.getDefault().post(new ApplicationEvents.AddSyncEvent(new SyncEvent("fullsync", "", true)));
        initialize();
      }
      else
      {
        Session.putInt("InitRetryCount", 0);  //Drop retry count of Sync
        CommonUtilities.ClearData(MainActivity.this);
        txtPwd.setText("");
        CommonUtilities.showToast(MainActivity.this, "Initialization failed due to slow network. Please try again.", Toast.LENGTH_LONG);
        loginOrInitialize();
      }
    }
  };


  /**
   * For example, company info stored 10 minutes ago is not fetched again, while info stored 20
   * minutes ago is. The fetch runs in the background and then updates the title and footer logo
   * the same way InitializeDrawer does.
   */
  private void CheckAndGetCompInfo()
  {
    // Company info is refetched when it was never stored or is more than 15 minutes old. A missing
    // timestamp defaults to 0, so the age test always passes.
    if (!Session.getBoolean("HasCompInfo", false)
        || System.currentTimeMillis() - Session.getLong("TimeStampCompInfo", 0) > Constants.INTERVAL_FIFTEEN_MINUTES)
    {
      class Task extends AsyncTask<String, String, String>
      {
        /**
         * Sends GetCompanyInfo with the company code as the only argument. It stores the first
         * element of the returned JSON array, sets HasCompInfo and the timestamp, and returns that
         * element as text. Any failure, including an empty array, is logged and returns "".
         */
        protected String doInBackground(String... args)
        {
          String ret = "";

          SoapObject request = new SoapObject("http://service.example/api/", "GetCompanyInfo");
          SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
          envelope.dotNet = true;
          request.addProperty("CompCode", args[0]);
          envelope.setOutputSoapObject(request);

          try
          {

            String jsonStr = CommonUtilities.makeWebServiceCall("https://api.service.example/STServices.asmx", "http://service.example/api/GetCompanyInfo", envelope);

            // An empty reply leaves the cache and timestamp unchanged, so the next call tries
            // again.
            if (jsonStr.length() > 0)
            {
              JSONArray resArray = new JSONArray(jsonStr);
              Session.putString("CompInfo", resArray.getJSONObject(0).toString());
              Session.putBoolean("HasCompInfo", true);
              Session.putLong("TimeStampCompInfo", System.currentTimeMillis());
              ret = resArray.getJSONObject(0).toString();
            }
          }
          catch (Exception e)
          {
            Log.e("BizzyPulse", String.valueOf(e.getMessage()));
          }
          return ret;
        }

        @Override
        protected void onPostExecute(String message)
        {
          try
          {
            // An empty result means the fetch failed or returned nothing, and the title and logo
            // stay as they are.
            if (!message.equals(""))
            {
              JSONObject jsonObject = new JSONObject(message);
              actionbar.setTitle(jsonObject.getString("Shortname"));
              String LogoPath = jsonObject.getString("Logopath");
              if (null != footerImage && !LogoPath.equals(""))
              {
                Ion.with(footerImage).load(LogoPath);
              }
            }
          }
          catch (Exception ex)
          {
            DebugLog.e(ex.getMessage());
          }
        }
      }
      Task task = new Task();
      task.execute(new String[]{Session.getCompCode()});
    }
  }

  class LoginTask extends AsyncTask<String, String, String>
  {
    /**
     * Runs on the main thread before the network call, replacing pDialog with a login progress
     * dialog.
     */
    protected void onPreExecute()
    {
      super.onPreExecute();
      pDialog = new ProgressDialog(MainActivity.this);
      pDialog.setMessage("Logging in please wait...");
      pDialog.setIndeterminate(false);
      pDialog.setCancelable(false);
      pDialog.show();
    }

    /**
     * Sends UserLoginAdv with mobile, password and company code from args[0], args[1] and args[2].
     * It returns "" after a successful login, "UUIDError" when the device does not match, or the
     * server's Status text for any other status. An exception is logged and also gives "" with
     * IsLoggedIn left unchanged.
     */
    protected String doInBackground(String... args)
    {
      String ret = "";

      SoapObject request = new SoapObject("http://service.example/api/", "UserLoginAdv");
      SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
      envelope.dotNet = true;
      request.addProperty("mobile", args[0]);
      request.addProperty("pwd", args[1]);
      request.addProperty("compcode", args[2]);
      envelope.setOutputSoapObject(request);

      try
      {

        String jsonStr = CommonUtilities.makeWebServiceCall("https://api.service.example/STServices.asmx", "http://service.example/api/UserLoginAdv", envelope);

        if (jsonStr.length() > 0)
        {
          JSONObject jsonObject = new JSONObject(jsonStr);
          String status = jsonObject.getString("Status");
          if (status.equals("Success"))
          {
            // UserInfo holds a JSON array encoded as a string. Only its first element is used for
            // the UUID and the session.
            JSONArray resArray = new JSONArray(jsonObject.getString("UserInfo"));
            String UserUUID = resArray.getJSONObject(0).getString("UUID");
            // The activity field is read here on the background thread. onCreate set it before the
            // login dialog could be shown.
            String DeviceUUId = MainActivity.this.DeviceUUId;
            if (ValidateUUID(DeviceUUId, UserUUID))
            {
              Session.createLoginSession(resArray.getJSONObject(0), DeviceUUId);
              IsLoggedIn = true;
            }
            else
            {
              ret = "UUIDError";
            }
          }
          else
          {
            ret = jsonObject.getString("Status");
          }
        }
      }
      catch (Exception e)
      {
        Log.e("BizzyPulse", String.valueOf(e.getMessage()));
      }
      return ret;
    }

    /**
     * An empty server UUID accepts any device. Otherwise the match ignores case, so "AB12" and
     * "ab12" pass while "AB12" and "AB13" do not.
     */
    private boolean ValidateUUID(String DeviceUUID, String UserUUID)
    {
      boolean ret = false;
      if(UserUUID.compareTo("") == 0)
      {
        ret = true;
      }
      else if (DeviceUUID.equalsIgnoreCase(UserUUID))
      {
        ret = true;
      }

      return ret;
    }

    /**
     * On success it closes the login dialog and starts the master sync, which calls back into
     * AfterInitRun. On failure the login dialog stays open and the password is cleared. After an
     * exception the message is "", so the toast reads just "Login Failed! ".
     */
    @Override
    protected void onPostExecute(String message)
    {
      pDialog.dismiss();
      if (IsLoggedIn)
      {
        CommonUtilities.showToast(MainActivity.this, "Logged In", Toast.LENGTH_SHORT);
        loginDialog.dismiss();

        SyncAllMasterJson sync = new SyncAllMasterJson(MainActivity.this, AfterInitRun, true);
        sync.doWork();

      }
      else
      {
        if(message.equals("UUIDError"))
        {
          CommonUtilities.showToast(MainActivity.this, "This mobile number is registered with another user. Please contact admin.", Toast.LENGTH_LONG);
        }
        else
        {
          CommonUtilities.showToast(MainActivity.this, "Login Failed! " + message, Toast.LENGTH_SHORT);
        }
        txtPwd.setText("");
      }
    }
  }

  class LoginClickListener implements View.OnClickListener
  {

    @Override
    public void onClick(View v)
    {
      // The fields are looked up from loginView on each click, and txtPwd is kept for clearing after a
      // failed login.
      txtUser = (MaterialEditText) loginView.findViewById(R.id.txtUser);
      txtPwd = (MaterialEditText) loginView.findViewById(R.id.txtPassword);
      txtCompCode = (MaterialEditText) loginView.findViewById(R.id.txtCompCode);

      String username = txtUser.getText().toString();
      String password = txtPwd.getText().toString();
      String compCode = txtCompCode.getText().toString();
      if ((username.trim().length() > 0) && (password.trim().length() > 0) && (compCode.trim().length() > 0))
      {
        if (CommonUtilities.isInternetAvailable(MainActivity.this))
        {
          LoginTask task = new LoginTask();
          task.execute(new String[]{username, password, compCode});
        }
        else
        {
          CommonUtilities.showToast(MainActivity.this, "It seems your internet is not working currently.Please retry after some time.", Toast.LENGTH_SHORT);
        }
      }
      else
      {
        CommonUtilities.showToast(MainActivity.this, "Login failed..All fields are mandatory.", Toast.LENGTH_SHORT);
      }
    }
  }


  /**
   * The drawer is built first so the title and footer exist before the company-info task updates
   * them. The settings are then refreshed from the database and reloaded, alarms are set up, and
   * the registration service starts when Play services are available. Last, the home fragment is
   * shown.
   */
  private void initializeHome()
  {
    InitializeDrawer();
    CheckAndGetCompInfo();
    SqlDao.UpdateAppSetting(context);
    AppSetting.LoadSettings(MainActivity.this);
    CommonUtilities.InitAllAlarm(MainActivity.this, false);

    if (CommonUtilities.checkPlayServicesNew(this))
    {
      Intent intent = new Intent(this, RegistrationIntentService.class);
      startService(intent);
    }
    displayView(-1);

  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    // The menu is inflated only when the day has started and the user has IsClientCreation access.
    // Returning true either way still shows the menu, possibly empty.
    if (Session.isStarted() && AppSetting.HasAccess("IsClientCreation"))
    {
      getMenuInflater().inflate(R.menu.main, menu);

      MenuItem alertsItem = menu.findItem(R.id.action_alerts);
      // The alerts item uses a custom action view, so its click listener is attached to that view
      // rather than going through onOptionsItemSelected.
      MenuItemCompat.setActionView(alertsItem, R.layout.action_bar_notifitcation_icon);
      View view = MenuItemCompat.getActionView(alertsItem);
      alertBadge = (TextView) view.findViewById(R.id.hotlist_hot);
      updateHotCount();
      view.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          Intent alertsIntent = new Intent(MainActivity.this, AlertsActivity.class);
          startActivity(alertsIntent);
        }
      });
    }
    return true;
  }


  /**
   * Reads the followup, schedule and task counts from SqlDao and writes each non-empty one to
   * drawer badges 2, 3 and 4. The followup count also drives the toolbar badge. An empty followup
   * hides the toolbar badge but leaves the drawer badge as it was.
   */
  public void updateHotCount()
  {
    // alertBadge is set only in onCreateOptionsMenu, so neither the toolbar count nor the drawer
    // badges update until that menu has been inflated.
    if (alertBadge != null && AppSetting.HasAccess("IsClientCreation"))
    {
      // Posted to the UI thread because callers include onEvent, which EventBus runs on the
      // posting thread, possibly a background one.
      runOnUiThread(new Runnable()
      {
        @Override
        public void run()
        {
          DebugLog.i("Updating HotCount");
          JsonObject jsonObject = SqlDao.getBadgeCount(MainActivity.this);
          // Each of the three keys must be present in the result, because get(...) would otherwise
          // return null before getAsString.
          if (!TextUtils.isEmpty(jsonObject.get("followup").getAsString()))
          {
            alertBadge.setVisibility(View.VISIBLE);
            alertBadge.setText(jsonObject.get("followup").getAsString());
            if (drawer != null)
            {
              drawer.updateBadge(2, new StringHolder(jsonObject.get("followup").getAsString()));
            }
          }
          else
          {
            alertBadge.setVisibility(View.INVISIBLE);
          }

          if (!TextUtils.isEmpty(jsonObject.get("schedule").getAsString()))
          {
            if (drawer != null)
            {
              drawer.updateBadge(3, new StringHolder(jsonObject.get("schedule").getAsString()));
            }
          }

          if (!TextUtils.isEmpty(jsonObject.get("task").getAsString()))
          {
            if (drawer != null)
            {
              drawer.updateBadge(4, new StringHolder(jsonObject.get("task").getAsString()));
            }
          }
        }
      });
    }
  }


  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId())
    {
      // The toolbar client action opens the clients list without a "tab" extra.
      case R.id.action_client:
        Intent i = new Intent(MainActivity.this, ClientsListActivity.class);
        startActivity(i);
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }


  /**
   * Diplaying fragment view for selected nav drawer list item
   */
  private void displayView(int position)
  {
    // update the main content by replacing fragments
    if (position == -1 && (fragment == null || forceLoad))
    {
      fragment = new HomeFragment();
      FragmentManager fragmentManager = getFragmentManager();
      // commitAllowingStateLoss allows the replace even after the activity has saved its state,
      // for example when an event arrives while it is paused. The cost is that this change can be
      // lost on restore.
      fragmentManager.beginTransaction().replace(R.id.mainContent, fragment).commitAllowingStateLoss();
    }

  }


  @Override
  protected void onPostCreate(Bundle savedInstanceState)
  {
    super.onPostCreate(savedInstanceState);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
  }


  @Override
  protected void onResume()
  {
    // The home view is refreshed only for a logged-in, initialized session with the service-start
    // flag set. The flag is cleared only once the day has started, so until then each resume
    // repeats this check.
    if (Session.isLoggedIn() && Session.IsInitialized() && (Session.IsServiceStart()))
    {
      displayView(-1);
      if(Session.isStarted())
        Session.SetServiceStart(false);
    }
    super.onResume();
  }


  @Override
  protected void onPause()
  {
    super.onPause();
  }

  @Override
  public void onStop()
  {
    super.onStop();
  }


  @Override
  protected void onDestroy()
  {
    // Matches the registerSticky call in onCreate.
    EventBus.getDefault().unregister(this);
    // The GPS and fused logger services keep running past this activity only while the day is
    // started.
    if (!Session.isStarted())
    {
      context.stopService(new Intent(context, GPSLoggerService.class));
      context.stopService(new Intent(context, FUSEDLoggerService.class));
    }
    super.onDestroy();
  }

  @Override
  public void onBackPressed() {
    // Marks the navigation as going back before the default handling finishes the activity.
    Session.SetIsNavigatedBack(true);
    super.onBackPressed();
  }

  public void onEventMainThread(MainActivityEvents.FillFollowupDrawer fillFollowupDrawer)
  {
  }

  public void onEventMainThread(MainActivityEvents.FillData fillData)
  {
  }

  /**
   * Forces the home fragment to be rebuilt even though one already exists.
   */
  public void onEventMainThread(MainActivityEvents.InvalidateHome invalidateHome)
  {
    forceLoad = true;
    displayView(-1);
  }

  /**
   * Refreshes the toolbar and drawer badges.
   */
  public void onEventMainThread(MainActivityEvents.InvalidateMain invalidateMain)
  {
    updateHotCount();
  }

  /**
   * Invalidating the menu makes onCreateOptionsMenu check Session.isStarted again, so the menu
   * appears or disappears with the day's state.
   */
  public void onEventMainThread(MainActivityEvents.HandleDayEnd handleDayEnd)
  {
    invalidateOptionsMenu();
  }

  public void onEventMainThread(MainActivityEvents.HandleDayStart handleDayStart)
  {
    invalidateOptionsMenu();
  }


  public void onEvent(ApplicationEvents.LocationFoundEvent locationFoundEvent)
  {
  }


  /**
   * Runs on the posting thread, which is why updateHotCount moves its work to the UI thread.
   */
  public void onEvent(ApplicationEvents.NewDownSyncCompleted event)
  {
    updateHotCount ();
  }


}
