/*
 * Checks the app's store page for a newer version and raises a notice once enough checks have
 * found one. start() fetches the page on a background thread, reduces the outcome to a result
 * code, and hands it on the main thread to one of the ASyncCheckResult callbacks.
 * versionDownloadableFound compares the listed version with the installed one and keeps a count of
 * successful checks in a private preferences file. It also keeps the version last announced there,
 * so the count and the announced version persist between runs. The UpdateCheckerResult methods are
 * the endpoints: one posts the notification and the others only log.
 */
package com.solvelix.bizzypulse.updatecheck;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;

import com.solvelix.bizzypulse.utils.CommonUtilities;
import com.solvelix.bizzypulse.utils.DebugLog;
import com.solvelix.bizzypulse.utils.Store;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the app's version listed on its store page. When the store lists a newer version than the
 * installed one, and as many checks as required have found it, a notice (a notification with the
 * notice icon, opening the store page) is shown once for that version.
 */
public class UpdateChecker implements ASyncCheckResult, UpdateCheckerResult {
    /**
     * Name of the private preferences file that holds the check counter and the last announced
     * version.
     */
    private static final String PREFS = "UpdateChecker";
    /**
     * Number of checks so far that found a newer version; it is set back to 0 only when a check
     * finds the app up to date, not on errors.
     */
    private static final String KEY_SUCCESSFUL_CHECKS = "successful_checks";
    /**
     * The exact listed version string that last got a notification; a different string is
     * announced again.
     */
    private static final String KEY_NOTICE_SHOWN_FOR = "notice_shown_for";
    /**
     * Fixed notification id, so a later notice replaces the earlier one instead of stacking.
     */
    private static final int NOTICE_ID = 9311;
    /**
     * Captures the text between itemprop="softwareVersion"> and the next '<', without surrounding
     * whitespace: for `itemprop="softwareVersion">  1.4.2 </div>` group 1 is "1.4.2".
     */
    private static final Pattern VERSION = Pattern.compile("itemprop=\"softwareVersion\">\\s*([^<]*?)\\s*<");

    private final Activity mActivity;
    private final SharedPreferences mPrefs;
    private Store mStore = Store.GOOGLE_PLAY;
    /**
     * With the default of 5, the first four checks that find a newer version stay silent and the
     * fifth shows the notice.
     */
    private int mSuccessfulChecksRequired = 5;
    private int mNoticeIcon = android.R.drawable.stat_sys_download_done;

    public UpdateChecker(Activity activity) {
        mActivity = activity;
        // Preferences come from the Activity, but the file is app-wide and outlives the activity.
        mPrefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void setStore(Store store) {
        mStore = store;
    }

    /**
     * A value of 1 or less shows the notice on the first check that finds a newer version, because
     * the count is already 1 by then.
     */
    public void setSuccessfulChecksRequired(int checks) {
        mSuccessfulChecksRequired = checks;
    }

    public void setNoticeIcon(int resourceId) {
        mNoticeIcon = resourceId;
    }

    public void start() {
        // The page is fetched in doInBackground off the main thread; onPostExecute then runs the
        // callbacks on the main thread, where the notification is posted.
        new AsyncTask<Void, Void, Integer>() {
            // Set only on the paths that return 3 or 4; onPostExecute reads it only on the default
            // (4) branch.
            private String listedVersion;

            @Override
            protected Integer doInBackground(Void... params) {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(
                            mStore.pageOf(mActivity.getPackageName())).openConnection();
                    // Ten-second connect and read limits; a timeout throws and ends as result 0.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    int code = connection.getResponseCode();
                    // 404 is tested before the general non-200 case, so a missing listing is told
                    // apart from other store failures.
                    if (code == HttpURLConnection.HTTP_NOT_FOUND) {
                        return 2;
                    }
                    if (code != HttpURLConnection.HTTP_OK) {
                        return 1;
                    }
                    Matcher m = VERSION.matcher(CommonUtilities.readAll(connection.getInputStream()));
                    // A page without the softwareVersion marker counts as a store error, like a
                    // bad status code.
                    if (!m.find()) {
                        return 1;
                    }
                    listedVersion = m.group(1);
                    // A listed text beginning with "Varies" carries no single version to compare,
                    // so it is reported as result 3 and not compared.
                    return listedVersion.startsWith("Varies") ? 3 : 4;
                } catch (Exception e) {
                    // Any failure while connecting or reading, a malformed URL included, becomes
                    // result 0, a network error.
                    DebugLog.e("Store check failed: " + e.getMessage());
                    return 0;
                }
            }

            @Override
            protected void onPostExecute(Integer result) {
                // Codes: 0 network, 1 store, 2 not published, 3 "Varies", 4 version found; 4 falls
                // to default.
                switch (result) {
                    case 0:
                        networkError();
                        break;
                    case 1:
                        storeError();
                        break;
                    case 2:
                        appUnpublished();
                        break;
                    case 3:
                        multipleApksPublished();
                        break;
                    default:
                        versionDownloadableFound(listedVersion);
                }
            }
        }.execute();
    }

    private String installedVersion() {
        try {
            return mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // "0" means any listed version with a nonzero part counts as newer.
            return "0";
        }
    }

    /** Compares dotted versions number by number: 1.10 is newer than 1.9. */
    static boolean isNewer(String listed, String installed) {
        // Splits on literal dots; a string with no dot gives one part.
        String[] a = listed.split("\\.");
        String[] b = installed.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // A missing part counts as 0, so "2.0" against "2" compares 0 with 0 and is not newer.
            int x = i < a.length ? parse(a[i]) : 0;
            int y = i < b.length ? parse(b[i]) : 0;
            // The first differing part decides; equal throughout returns false, so a version is
            // never newer than itself.
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    private static int parse(String part) {
        try {
            // Non-digits are stripped first: "3b" gives 3; a part left empty, or too long for an
            // int, throws and counts as 0.
            return Integer.parseInt(part.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ASyncCheckResult

    @Override
    public void versionDownloadableFound(String strVersionCode) {
        // The check found nothing newer, so the counter restarts and a later newer version needs
        // the full number of checks again.
        if (!isNewer(strVersionCode, installedVersion())) {
            mPrefs.edit().putInt(KEY_SUCCESSFUL_CHECKS, 0).commit();
            returnUpToDate(strVersionCode);
            return;
        }
        // The incremented count is committed before the threshold test, so silent checks still
        // count toward the next run.
        int checks = mPrefs.getInt(KEY_SUCCESSFUL_CHECKS, 0) + 1;
        mPrefs.edit().putInt(KEY_SUCCESSFUL_CHECKS, checks).commit();
        // Still below the threshold: nothing is shown or logged.
        if (checks < mSuccessfulChecksRequired) {
            return;
        }
        // Because the counter is not reset after a notice, a later different version is announced
        // on its first check: with 1.2 announced and a count of 7, listing 1.3 gives 8 and shows
        // at once.
        if (strVersionCode.equals(mPrefs.getString(KEY_NOTICE_SHOWN_FOR, null))) {
            foundUpdateAndDontShowIt(strVersionCode);
        } else {
            foundUpdateAndShowIt(strVersionCode);
        }
    }

    @Override
    public void networkError() {
        returnNetworkError();
    }

    @Override
    public void storeError() {
        returnStoreError();
    }

    @Override
    public void appUnpublished() {
        returnAppUnpublished();
    }

    @Override
    public void multipleApksPublished() {
        returnMultipleApksPublished();
    }

    // UpdateCheckerResult

    @Override
    public void foundUpdateAndShowIt(String strVersionCode) {
        // Tapping the notice opens the same store page that start() reads.
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(mStore.pageOf(mActivity.getPackageName())));
        NotificationCompat.Builder notice = new NotificationCompat.Builder(mActivity)
                .setSmallIcon(mNoticeIcon)
                .setContentTitle("Update available")
                .setContentText("Version " + strVersionCode + " is available in the store.")
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(mActivity, 0, open,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        ((NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTICE_ID, notice.build());
        // The version is recorded only after notify(), so a failure while posting leaves it
        // unannounced for the next check.
        mPrefs.edit().putString(KEY_NOTICE_SHOWN_FOR, strVersionCode).commit();
    }

    @Override
    public void foundUpdateAndDontShowIt(String strVersionCode) {
        DebugLog.i("Update " + strVersionCode + " was already announced");
    }

    @Override
    public void returnUpToDate(String strVersionCode) {
        DebugLog.i("Up to date; the store lists " + strVersionCode);
    }

    @Override
    public void returnNetworkError() {
        DebugLog.i("Update check: network error");
    }

    @Override
    public void returnStoreError() {
        DebugLog.i("Update check: the store page could not be read");
    }

    @Override
    public void returnAppUnpublished() {
        DebugLog.i("Update check: the app is not in the store");
    }

    @Override
    public void returnMultipleApksPublished() {
        DebugLog.i("Update check: the store lists several APKs");
    }
}
