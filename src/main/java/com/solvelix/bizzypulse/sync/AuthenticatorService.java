/*
 * One Authenticator is made in onCreate and its binder is returned on every bind, so the account
 * manager reaches it through this service. The authenticator adds nothing of its own: its methods
 * return no bundle, throw UnsupportedOperationException, or answer no.
 */
package com.solvelix.bizzypulse.sync;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * The authenticator of account type com.solvelix.bizzypulse (res/xml/authenticator.xml), which the
 * sync account "BizzyAccount" needs. The account holds no credentials: the app adds it itself
 * (SyncUtils.createSyncAccount), and the user signs in through the login screen, so there is
 * nothing to add, confirm or renew here.
 */
public class AuthenticatorService extends Service {
    private Authenticator authenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        authenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // authenticator is set in onCreate, which runs before any bind.
        return authenticator.getIBinder();
    }

    /**
     * Only addAccount, confirmCredentials and hasFeatures return; the other four overrides throw,
     * so a caller asking for a token, label, credential update or property edit gets an exception.
     */
    static class Authenticator extends AbstractAccountAuthenticator {
        Authenticator(Context context) {
            super(context);
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                                 String[] requiredFeatures, Bundle options) {
            // Returns no bundle; nothing here creates an account.
            return null;
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
            return null;
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                   Bundle options) {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                        Bundle options) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
            Bundle result = new Bundle();
            // false under KEY_BOOLEAN_RESULT: the account is reported to have none of the features
            // asked for, whatever they are.
            result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
            return result;
        }
    }
}
