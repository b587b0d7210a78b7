/*
 * Robolectric checks of what the application sets up at start and of where the splash screen sends
 * the user. The first test reads the application's state after Robolectric has created it: the
 * sync account in AccountManager, its periodic sync, the Session crash flag and an empty cart
 * database. The second test changes Session flags and the saved last-screen state between cases.
 * For each case, routeFromSplash builds a new MainDispActivity and reads the activity it starts.
 */
package com.solvelix.bizzypulse;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.solvelix.bizzypulse.Dao.CartRepository;
import com.solvelix.bizzypulse.clientfollowup.ClientsInfoActivity;
import com.solvelix.bizzypulse.reporting.BizzyApplication;
import com.solvelix.bizzypulse.utils.LastActSession;
import com.solvelix.bizzypulse.utils.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The application bootstrap and the splash screen's routing. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void applicationBootstrapsSessionSyncAccountAndCartDatabase() {
        BizzyApplication app = (BizzyApplication) RuntimeEnvironment.getApplication();
        // Robolectric creates the application before each test, so the account and its sync must
        // already exist without any call here.
        Account[] accounts = AccountManager.get(app).getAccountsByType("com.solvelix.bizzypulse");
        assertEquals("BizzyAccount", accounts[0].name);
        // The period is in seconds: 300 means a sync on this authority every five minutes.
        assertEquals(300, ContentResolver.getPeriodicSyncs(accounts[0],
                "com.solvelix.bizzypulse.sync.mycontentprovider").get(0).period);
        assertTrue(Session.IsCrashed());
        assertTrue(CartRepository.getAllCarts(app).isEmpty());
    }

    @Test
    public void splashRoutesToLoginInitializationOrTheLastScreen() {
        // With no flags set, the splash is expected to lead to the login screen, MainActivity.
        assertEquals(MainActivity.class.getName(), routeFromSplash().getComponent().getClassName());

        // InitRequested sends the splash to InitializationActivity; it is cleared right after so
        // the later cases are not routed there as well.
        Session.putBoolean("InitRequested", true);
        assertEquals(InitializationActivity.class.getName(), routeFromSplash().getComponent().getClassName());
        Session.putBoolean("InitRequested", false);

        Bundle extras = new Bundle();
        extras.putString("ClientId", "C1");
        // A saved last activity together with its stored extras makes the splash resume that
        // screen, with IsResuming true and the bundle passed as jsonBundle.
        Session.SaveLastActivity(ClientsInfoActivity.class.getName());
        LastActSession.putObject(ClientsInfoActivity.class.getName(), extras);
        Intent resume = routeFromSplash();
        assertEquals(ClientsInfoActivity.class.getName(), resume.getComponent().getClassName());
        assertTrue(resume.getBooleanExtra("IsResuming", false));
        assertEquals("C1", resume.getBundleExtra("jsonBundle").getString("ClientId"));

        // With navigated-back set, the splash finishes itself instead of routing, and the bundle
        // stored for the last screen is removed.
        Session.SetIsNavigatedBack(true);
        MainDispActivity splash = Robolectric.buildActivity(MainDispActivity.class).setup().get();
        assertTrue(splash.isFinishing());
        assertNull(LastActSession.getObject(ClientsInfoActivity.class.getName()));
    }

    private static Intent routeFromSplash() {
        MainDispActivity splash = Robolectric.buildActivity(MainDispActivity.class).setup().get();
        // The splash is expected to start its target within one second of looper time, so the
        // clock is advanced before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        return shadowOf(splash).getNextStartedActivity();
    }
}
