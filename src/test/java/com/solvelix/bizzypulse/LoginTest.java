/*
 * Drives the app's login flow under Robolectric. Each test seeds StandInServer tables through
 * AppFixture, starts the app, fills the login dialog and lets the main looper run with
 * AppFixture.idle. It then checks toasts, the Session flags and the local database. Tests that
 * call AppFixture.server and AppFixture.start separately change server rows in between, which is
 * how the failure cases are set up. The private helpers keep no state: count opens and closes its
 * own MyDBManager on each call.
 */
package com.solvelix.bizzypulse;

import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.solvelix.bizzypulse.utils.CommonUtilities;
import com.solvelix.bizzypulse.utils.Constants;
import com.solvelix.bizzypulse.utils.DbConstants;
import com.solvelix.bizzypulse.utils.MyDBManager;
import com.solvelix.bizzypulse.utils.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in (over https), first-time initialization, reload, logout, company branding, push registration. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void emptyFieldGivesTheAppsMessageAndSendsNothing() {
        AppFixture.server();
        AppFixture.start();
        // The mobile field holds only a space, and the test expects it to count as empty.
        AlertDialog login = AppFixture.typeLogin(AppFixture.COMPANY, " ", AppFixture.PASSWORD);
        assertEquals("Login failed..All fields are mandatory.", ShadowToast.getTextOfLatestToast());
        assertSame(login, ShadowDialog.getLatestDialog());   // no "Logging in" progress: nothing was sent
    }

    @Test
    public void wrongPasswordGivesTheServersStatus() {
        AppFixture.server();
        AppFixture.start();
        AlertDialog login = AppFixture.typeLogin(AppFixture.COMPANY, AppFixture.MOBILE, "wrong");
        assertEquals("Login Failed! Invalid mobile number or password", ShadowToast.getTextOfLatestToast());
        // After the server refuses the login, the password field must be cleared.
        assertEquals("", ((TextView) login.findViewById(R.id.txtPassword)).getText().toString());
        assertFalse(Session.isLoggedIn());
    }

    @Test
    public void deviceBoundToAnotherIdIsRefused() throws Exception {
        AppFixture.server();
        // Gives the user's row a UUID other than this host's, which the app must refuse even
        // though the password is right.
        StandInServer.put("Users", StandInServer.row("UserName", AppFixture.MOBILE, "UUID", "0000-another-device"));
        AppFixture.start();
        AppFixture.typeLogin(AppFixture.COMPANY, AppFixture.MOBILE, AppFixture.PASSWORD);
        assertEquals("This mobile number is registered with another user. Please contact admin.",
                ShadowToast.getTextOfLatestToast());
        assertFalse(Session.isLoggedIn());
    }

    @Test
    public void rightLoginDownloadsTheMasterTablesAndShowsHome() {
        MainActivity main = AppFixture.login();
        assertTrue(Session.isLoggedIn() && Session.IsInitialized());
        assertEquals("101", Session.getWorkforceId());
        // Each master table must hold as many local rows as the server serves; passing the table
        // name as the message makes a failure name the table.
        for (String table : DbConstants.FetchMasterTables) {
            assertEquals(table, StandInServer.rows(table).size(), count(table));
        }
        // The title comes from the Company row's Shortname, as the logo test below shows by
        // changing that column.
        assertEquals("Demo Traders", main.getSupportActionBar().getTitle());
        assertTrue(main.getFragmentManager().findFragmentById(R.id.mainContent) instanceof HomeFragment);
    }

    @Test
    public void failedInitializationLogsOutAndAsksToLogInAgain() throws Exception {
        AppFixture.server();
        StandInServer.remove("tblAutoSyncSetting", "TblTaskStage");   // the server cannot serve that master table
        AppFixture.start();
        AppFixture.typeLogin(AppFixture.COMPANY, AppFixture.MOBILE, AppFixture.PASSWORD);
        assertEquals("Initialization failed due to slow network. Please try again.", ShadowToast.getTextOfLatestToast());
        // Both flags must be false: a failed initialization undoes the login too, not just the
        // initialization.
        assertFalse(Session.isLoggedIn() || Session.IsInitialized());
        assertLoginDialogShown();
    }

    @Test
    public void userMadeInactiveDuringInitializationIsNotInitialized() throws Exception {
        AppFixture.server();
        AppFixture.start();
        // The fields are filled by hand rather than through typeLogin, so the Users row can be
        // changed between the login reply and the master download that follows it.
        AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) login.findViewById(R.id.txtCompCode)).setText(AppFixture.COMPANY);
        ((TextView) login.findViewById(R.id.txtUser)).setText(AppFixture.MOBILE);
        ((TextView) login.findViewById(R.id.txtPassword)).setText(AppFixture.PASSWORD);
        login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();   // the login call is answered here
        StandInServer.put("Users", StandInServer.row("UserName", AppFixture.MOBILE, "IsActive", "0"));
        AppFixture.idle(3);   // the master download that follows finds the user inactive
        assertFalse(Session.isLoggedIn() || Session.IsInitialized());
        assertLoginDialogShown();
    }

    @Test
    public void reloadWipesTheDataAndInitializesAgain() {
        MainActivity main = AppFixture.login();
        // Opens Settings (5), then picks Reload (500) from it, and confirms with the dialog's
        // positive button.
        clickDrawer(main, 5);
        clickDrawer(main, 500);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppFixture.idle(5);
        // Reload ends by killing the process and deleting the WTFDb database, yet keeps the login
        // so that only initialization is redone.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertFalse(RuntimeEnvironment.getApplication().getDatabasePath("WTFDb").exists());
        assertTrue(Session.isLoggedIn() && !Session.IsInitialized());

        // the next launch
        MainDispActivity splash = Robolectric.buildActivity(MainDispActivity.class).setup().get();
        // Lets the splash route on; the intent it started is then built into
        // InitializationActivity, as the system would.
        AppFixture.idle(2);
        InitializationActivity init = Robolectric.buildActivity(InitializationActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        AppFixture.idle(3);
        assertEquals(MainActivity.class.getName(), shadowOf(init).getNextStartedActivity().getComponent().getClassName());
        // Reading InitRequested with a default of true means the key must exist and be false for
        // this to pass.
        assertFalse(Session.getBoolean("InitRequested", true));
        // SettingsNew is read back as a sample of the redownloaded master data.
        assertEquals(StandInServer.rows("SettingsNew").size(), count("SettingsNew"));
    }

    @Test
    public void leftInitializationScreenStopsItsProgressBar() {
        AppFixture.login();
        org.robolectric.android.controller.ActivityController<InitializationActivity> init =
                Robolectric.buildActivity(InitializationActivity.class).setup();
        AppFixture.idle(1);
        com.rey.material.widget.ProgressView bar = (com.rey.material.widget.ProgressView) init.get().findViewById(R.id.progress_pv_linear_buffer);
        // The value read just after pausing must not change through eight more idle steps; the
        // delta of 0 demands an exact match.
        init.pause();
        float shown = bar.getProgress();
        AppFixture.idle(8);
        assertEquals(shown, bar.getProgress(), 0f);
    }

    @Test
    public void logoutForInitKeepsALoginMadeFromItsFields() {
        AppFixture.server();
        // Creates the session from field values without a server login, so only logoutUserInit is
        // exercised.
        Session.CreateLoginSession(AppFixture.MOBILE, "Asha Rao", "101", "", "", "");
        Session.logoutUserInit(RuntimeEnvironment.getApplication());
        // The default of false here means InitRequested must have been set to true; the logout
        // keeps both the login and the workforce id.
        assertTrue(Session.isLoggedIn() && Session.getBoolean("InitRequested", false));
        assertEquals("101", Session.getWorkforceId());
    }

    @Test
    public void logoutClearsTheSessionAndShowsTheLoginDialog() {
        MainActivity main = AppFixture.login();
        clickDrawer(main, 5);
        clickDrawer(main, 501);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppFixture.idle(1);
        assertFalse(Session.isLoggedIn());
        assertNull(Session.getWorkforceId());
        // The logout's next activity is read from the application's shadow and built as
        // MainActivity, which must show the login dialog again.
        Robolectric.buildActivity(MainActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        assertLoginDialogShown();
    }

    @Test
    public void companyLogoComesFromTheServerAndItsInfoIsFetchedAgainAfterFifteenMinutes() throws Exception {
        MainActivity main = AppFixture.login();
        Drawable logo = main.footerImage.getDrawable();
        // The logo loads asynchronously. The loop draws it, sleeps 100 ms and idles, up to 100
        // times (about ten seconds), until it reports a positive width.
        for (int i = 0; i < 100 && logo.getIntrinsicWidth() <= 0; i++) {
            logo.draw(new Canvas(Bitmap.createBitmap(96, 48, Bitmap.Config.ARGB_8888)));   // the drawer shows it
            Thread.sleep(100);
            AppFixture.idle(1);
        }
        assertEquals(96, logo.getIntrinsicWidth());   // files/logo.png
        StandInServer.put("Company", StandInServer.row("CompCode", "DEMO1", "Shortname", "Demo Traders West"));
        // The changed Shortname is not shown while the cached company info is still fresh.
        assertEquals("Demo Traders", relaunch().getSupportActionBar().getTitle());
        // Backdating TimeStampCompInfo by 16 minutes puts it past the fifteen-minute age, so the
        // next launch fetches the company info again.
        Session.putLong("TimeStampCompInfo", System.currentTimeMillis() - 16 * 60 * 1000);
        assertEquals("Demo Traders West", relaunch().getSupportActionBar().getTitle());
    }

    @Test
    public void pushTokenIsRegisteredWithTheServer() {
        AppFixture.login();
        // MainActivity starts it when Play services are there; the host here has none
        Robolectric.buildIntentService(RegistrationIntentService.class).handleIntent();
        // The service is expected to store its token under PROPERTY_REG_ID and post one GcmUsers
        // row with the workforce id, that token and the device's pseudo ID.
        String token = Session.getString(Constants.PROPERTY_REG_ID, null);
        assertEquals("101", StandInServer.rows("GcmUsers").get(0).get("EmpId"));
        assertEquals(token, StandInServer.rows("GcmUsers").get(0).get("RegId"));
        assertEquals(CommonUtilities.getUniquePseudoID(RuntimeEnvironment.getApplication()),
                StandInServer.rows("GcmUsers").get(0).get("UUID"));
    }

    private static void assertLoginDialogShown() {
        // A dialog is taken to be the login dialog only when it is showing and has the
        // company-code field.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing() && dialog.findViewById(R.id.txtCompCode) != null);
    }

    /**
     * Builds a fresh MainActivity and idles three steps so any company-info fetch it starts can
     * finish.
     */
    private static MainActivity relaunch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppFixture.idle(3);
        return main;
    }

    /** The user's click on the drawer row with that identifier (5 Settings, 500 Reload, 501 Logout). */
    static void clickDrawer(MainActivity main, int identifier) {
        RecyclerView rows = main.drawer.getRecyclerView();
        // getPosition maps a drawer identifier to an adapter position.
        int position = main.drawer.getPosition(identifier);
        // Scrolling and one idle step lay the row out first, because
        // findViewHolderForAdapterPosition returns null for a row that is not laid out.
        rows.scrollToPosition(position);
        AppFixture.idle(1);
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        AppFixture.idle(1);
    }

    static int count(String table) {
        MyDBManager db = new MyDBManager(RuntimeEnvironment.getApplication());
        // The table name is concatenated because SQL cannot bind table names as parameters;
        // count(*) always returns one row, so moveToFirst succeeds even for an empty table.
        Cursor c = db.open().rawQuery("select count(*) from " + table, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        db.close();
        return n;
    }
}
