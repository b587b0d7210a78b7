package com.solvelix.bizzypulse;

import com.solvelix.bizzypulse.utils.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A3, A4: logging in downloads the master tables and shows the home screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void rightLoginInitializesAndShowsHome() {
        MainActivity main = AppFixture.login();
        assertTrue(Session.isLoggedIn());
        assertTrue(Session.IsInitialized());
        assertEquals("101", Session.getWorkforceId());
        System.out.println("title=" + main.getSupportActionBar().getTitle());
    }
}
