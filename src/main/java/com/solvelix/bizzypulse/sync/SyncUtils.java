/*
 * Wraps the Android account and sync framework calls for the app's account type and provider
 * authority. createSyncAccount registers the account and turns on automatic sync. getMyAccount,
 * which the other methods rely on, returns the first account of that type. startPeriodicSync and
 * both AddSyncRequest overloads then schedule periodic or one-off syncs, passing the sync type in
 * the extras.
 */
package com.solvelix.bizzypulse.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

import com.solvelix.bizzypulse.Dao.SyncEvent;
import com.solvelix.bizzypulse.utils.Constants;

public class SyncUtils {
    private static final String AUTHORITY = "com.solvelix.bizzypulse.sync.mycontentprovider";
    private static final String ACCOUNT_TYPE = "com.solvelix.bizzypulse";

    public static Account createSyncAccount(Context context, String accountName) {
        // Create an account
        Account newAccount = new Account(accountName, ACCOUNT_TYPE);
        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);

        // Add an account explicitly
        if (accountManager.addAccountExplicitly(newAccount, null, null)) {

            ContentResolver.setIsSyncable(newAccount, AUTHORITY, 1);

            ContentResolver.setSyncAutomatically(newAccount, AUTHORITY, true);


        }
        return newAccount;
    }


    public static Account getMyAccount(Context context) {
        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        Account[] accounts = accountManager.getAccountsByType(ACCOUNT_TYPE);
        // Throws ArrayIndexOutOfBoundsException when no account of this type exists, so
        // createSyncAccount must have run first. With several accounts, the first one returned is
        // used.
        return accounts[0];
    }

    public static void startPeriodicSync(Context context) {
        // addPeriodicSync takes its period in seconds, so Constants.SYNC_INTERVAL is read as
        // seconds.
        ContentResolver.addPeriodicSync(
                SyncUtils.getMyAccount(context),
                SyncUtils.AUTHORITY,
                Bundle.EMPTY,
                Constants.SYNC_INTERVAL);

    }

    public static void AddSyncRequest(Context context, boolean immediate, String SyncType) {

        Bundle settingsBundle = new Bundle();
        // The manual flag makes the framework run the request even when automatic sync is turned
        // off.
        settingsBundle.putBoolean(
                ContentResolver.SYNC_EXTRAS_MANUAL, true);
        settingsBundle.putBoolean(
                ContentResolver.SYNC_EXTRAS_EXPEDITED, false);


        // Overwrites the false set above, so immediate requests go to the front of the sync queue.
        if (immediate)
            settingsBundle.putBoolean(
                    ContentResolver.SYNC_EXTRAS_EXPEDITED, true);

        // Sent in the sync extras so the sync adapter receives the requested sync type.
        settingsBundle.putString("SyncType", SyncType);

        ContentResolver.requestSync(
                getMyAccount(context),
                AUTHORITY,
                settingsBundle);

    }

    public static void AddSyncRequest(Context context, SyncEvent syncEvent) {

        Bundle settingsBundle = new Bundle();
        settingsBundle.putBoolean(
                ContentResolver.SYNC_EXTRAS_MANUAL, true);


        if (syncEvent.isImmediate())
            settingsBundle.putBoolean(
                    ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        else
            settingsBundle.putBoolean(
                    ContentResolver.SYNC_EXTRAS_EXPEDITED, false);
        settingsBundle.putString("SyncType", syncEvent.getSyncEventName());
        // Unlike the overload above, this one also forwards the event's parameter in the extras.
        settingsBundle.putString("SyncEventParam", syncEvent.getSyncEventParam());

        ContentResolver.requestSync(
                getMyAccount(context),
                AUTHORITY,
                settingsBundle);

    }

}
