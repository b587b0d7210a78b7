/*
 * Robolectric tests that drive the app's sync paths against the in-process StandInServer, then
 * check the outcome both in the local SQLite database and in that server's rows. Most tests log in
 * through AppFixture, seed local or server rows, run a sync of a named type (fullsync, downsync,
 * upsync, mediasync) and read results back through value(), count() and onServer(). The first test
 * plays the framework's part by hand: it resolves, binds and starts the sync adapter itself. The
 * crash-report tests poll the server until a report appears.
 */
package com.solvelix.bizzypulse.sync;

import android.accounts.Account;
import android.content.ContentValues;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;

import com.solvelix.bizzypulse.AppFixture;
import com.solvelix.bizzypulse.Dao.SyncEvent;
import com.solvelix.bizzypulse.PTevents.ApplicationEvents;
import com.solvelix.bizzypulse.reporting.BizzyApplication;
import com.solvelix.bizzypulse.uploadService.UploadService;
import com.solvelix.bizzypulse.uploadService.UploadServiceReceiver;
import com.solvelix.bizzypulse.utils.CommonUtilities;
import com.solvelix.bizzypulse.utils.DbConstants;
import com.solvelix.bizzypulse.utils.MyDBManager;
import com.solvelix.bizzypulse.utils.Session;
import com.solvelix.bizzypulse.utils.SqlDao;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sync requests, downloads, removed rows, uploads, media files, retries, blocked users and crash reports. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    /**
     * Both the sync status lookup and startSync are keyed by this authority together with the
     * app's account.
     */
    private static final String AUTHORITY = "com.solvelix.bizzypulse.sync.mycontentprovider";
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void postedSyncEventReachesTheAdapterThroughTheSyncService() throws Exception {
        AppFixture.login();
        long row = pending(0, "h1");
        // Posting the event should request a sync, and ShadowContentResolver records the extras of
        // that request for the account and authority; the SyncType extra carries the posted type.
        EventBus.getDefault().post(new ApplicationEvents.AddSyncEvent(new SyncEvent("upsync", "", true)));
        Account account = SyncUtils.getMyAccount(app);
        Bundle extras = ShadowContentResolver.getStatus(account, AUTHORITY).syncExtras;
        assertEquals("upsync", extras.getString("SyncType"));

        // the framework's part: find the sync service, bind it and start the requested sync on its adapter
        ResolveInfo service = app.getPackageManager().resolveService(
                new Intent("android.content.SyncAdapter").setPackage(app.getPackageName()), PackageManager.GET_META_DATA);
        // asSubclass throws ClassCastException if the service resolved for the sync adapter action
        // is not a SyncService, and onBind hands back the adapter's binder.
        IBinder binder = Robolectric.buildService(Class.forName(service.serviceInfo.name).asSubclass(SyncService.class))
                .create().get().onBind(new Intent("android.content.SyncAdapter"));
        ShadowBinder.setCallingUid(android.os.Process.SYSTEM_UID);   // the adapter takes syncs from the system only
        // onFinished counts the latch down; await returns false after 60 seconds, so a sync that
        // never finishes fails the assert instead of hanging the run.
        final CountDownLatch finished = new CountDownLatch(1);
        ISyncAdapter.Stub.asInterface(binder).startSync(new ISyncContext.Stub() {
            public void sendHeartbeat() {
            }

            public void onFinished(SyncResult result) {
                finished.countDown();
            }
        }, AUTHORITY, account, extras);
        assertTrue(finished.await(60, TimeUnit.SECONDS));
        AppFixture.idle(1);
        // The row from pending() counts as uploaded once isSynced reads "1".
        assertEquals("1", value("select isSynced from ActivityLog where rowid=?", row));
        assertTrue(onServer(0, "h1"));
        // A finished upsync must no longer be listed among the application's pending sync events.
        assertFalse(BizzyApplication.lstSyncEvent.contains("upsync"));
    }

    @Test
    public void fullsyncFillsEveryDownloadedTableInPagesOf40() throws Exception {
        AppFixture.login();
        // FetchAllTables and FetchAllFields are parallel arrays, so index i pairs a table with its
        // columns; each table that is still empty on the server gets one row marked "d" + i.
        for (int i = 0; i < DbConstants.FetchAllTables.length; i++) {
            if (StandInServer.rows(DbConstants.FetchAllTables[i]).isEmpty()) {
                StandInServer.put(DbConstants.FetchAllTables[i], row(DbConstants.FetchAllFields[i], "d" + i));
            }
        }
        // 45 products are more than one 40-row page, so the download must fetch at least a second
        // page (40 + 5) for the counts to match.
        for (int i = 0; i < 45; i++) {
            StandInServer.put("TblProducts", StandInServer.row("Id", "P" + i, "Name", "Product " + i, "isSynced", "1"));
        }
        AppFixture.sync("fullsync");
        // The table name is passed as the assertion message, so a failure shows which table came
        // back short.
        for (String table : DbConstants.FetchAllTables) {
            assertEquals(table, StandInServer.rows(table).size(), count(table));
        }
    }

    @Test
    public void rowChangedOnTheServerArrivesOnTheNextDownsync() throws Exception {
        AppFixture.login();
        AppFixture.sync("fullsync");
        // put gives C001 a new ClientName on the server, which the downsync has to carry into the
        // local table.
        StandInServer.put("ClientMaster", StandInServer.row("ClientId", "C001", "ClientName", "Sunrise Stores & Co"));
        // This edit is made only locally, so the server's copy of product 1 is not changed after
        // the fullsync.
        SqlDao.UpdateRecord(app, "TblProducts", values("Name", "Edited here"), "Id=?", new String[]{"1"});
        AppFixture.sync("downsync");
        assertEquals("Sunrise Stores & Co", value("select ClientName from ClientMaster where ClientId=?", "C001"));
        // only rows changed after the last download's time come again
        assertEquals("Edited here", value("select Name from TblProducts where Id=?", "1"));
    }

    @Test
    public void rowDeletedOnTheServerIsDeletedLocally() throws Exception {
        AppFixture.login();
        AppFixture.sync("fullsync");
        // isSynced "0" marks a local row the server has never seen; the downsync's deletions must
        // leave it alone.
        SqlDao.InsertLocalRecord(app, "ClientMaster", values("ClientId", "C-new", "ClientName", "Not sent yet", "isSynced", "0"));
        StandInServer.remove("ClientMaster", "C001");
        AppFixture.sync("downsync");
        assertEquals(0, Integer.parseInt(value("select count(*) from ClientMaster where ClientId=?", "C001")));
        assertEquals("Not sent yet", value("select ClientName from ClientMaster where ClientId=?", "C-new"));
    }

    @Test
    public void pendingRowOfEachUploadTableReachesTheServer() throws Exception {
        AppFixture.login();
        // One pending row per upload table, each marked "u" + i; rows[i] keeps its rowid in the
        // same order as the tables.
        long[] rows = new long[DbConstants.UploadTransactionTables.length];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = pending(i, "u" + i);
        }
        AppFixture.sync("upsync");
        for (int i = 0; i < rows.length; i++) {
            String table = DbConstants.UploadTransactionTables[i];
            assertTrue(table, onServer(i, "u" + i));
            assertEquals(table, "1", value("select isSynced from " + table + " where rowid=?", rows[i]));
        }
    }

    @Test
    public void mediaFileUploadsItsFileThenItsRecord() throws Exception {
        AppFixture.login();
        // The file is written into the app's directory, and its path is later stored in the Value
        // column.
        String path = CommonUtilities.GetDirectoryPath(app, null) + "/Signature_1.jpg";
        FileOutputStream out = new FileOutputStream(path);
        out.write("signature".getBytes("UTF-8"));
        out.close();
        // The media row starts at isSynced "-1", the same value the next test expects to stay in
        // place when an upload fails.
        long row = SqlDao.InsertLocalRecord(app, "TblMediaFiles", values("Name", "Signature_1.jpg", "Value", path,
                "Type", "Signature", "RefWith", "TblProcess_FormActivity", "RefId", "FA1", "isSynced", "-1"));
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();   // those the home screen started
        AppFixture.sync("mediasync");
        // After the clear, the first started service must be the upload of this file.
        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UploadService.class.getName(), upload.getComponent().getClassName());
        Robolectric.buildIntentService(UploadService.class, upload).handleIntent();   // the service runs it
        AppFixture.idle(1);
        // The server names the stored file; that StoredName must come back locally as RemoteName
        // and later be sent up with the record.
        Map<String, String> stored = StandInServer.rows("UploadedFiles").get(0);
        assertEquals(stored.get("StoredName"), value("select RemoteName from TblMediaFiles where rowid=?", row));
        // Finishing the file upload should have requested an upsync, which then sends the record
        // itself.
        assertEquals("upsync", ShadowContentResolver.getStatus(SyncUtils.getMyAccount(app), AUTHORITY).syncExtras.getString("SyncType"));
        AppFixture.sync("upsync");
        assertEquals(stored.get("StoredName"), StandInServer.rows("TblMediaFiles").get(0).get("RemoteName"));
        assertEquals("1", value("select isSynced from TblMediaFiles where rowid=?", row));
    }

    @Test
    public void uploadAnswerThatIsNoXmlLeavesTheFileToUploadAgain() throws Exception {
        long row = SqlDao.InsertLocalRecord(app, "TblMediaFiles", values("Name", "Signature_1.jpg", "isSynced", "-1"));
        // Status 2 with code 200, but the message body is not complete XML; the id extra is JSON
        // naming the table, the rowid, the Stage and the RetryCount.
        Intent done = new Intent(UploadService.getActionBroadcast()).putExtra("status", 2).putExtra("serverResponseCode", 200)
                .putExtra("serverResponseMessage", "<?xml version=\"1.0\"?><string")
                .putExtra("id", "{\"TableName\":\"TblMediaFiles\",\"_id\":\"" + row + "\",\"Stage\":\"0\",\"RetryCount\":\"0\"}");
        // The receiver is called directly, with no broadcast sent.
        new UploadServiceReceiver().onReceive(app, done);
        assertEquals("-1", value("select isSynced from TblMediaFiles where rowid=?", row));
    }

    @Test
    public void uploadTheServerRefusesIsRetriedLater() throws Exception {
        AppFixture.login();
        // ActivityId is empty and RetryCount is already 2, which uses up stage 0's two tries, so
        // the refused upload should move the row to Stage 1 with RetryCount 1.
        ContentValues refused = values("ActivityId", "", "ActivityType", "Start", "isSynced", "0", "RetryCount", "2");
        long row = SqlDao.InsertLocalRecord(app, "ActivityLog", refused);
        // Taken before the sync, this time is a lower bound for RetryAt: at least before + 60 ms.
        long before = System.currentTimeMillis();
        AppFixture.sync("upsync");
        // stage 0 allows 2 tries, stage 1 waits 60 ms between tries (SyncSettings)
        assertEquals("1", value("select Stage from ActivityLog where rowid=?", row));
        assertEquals("1", value("select RetryCount from ActivityLog where rowid=?", row));
        assertTrue(Long.parseLong(value("select RetryAt from ActivityLog where rowid=?", row)) >= before + 60);
        assertEquals("0", value("select isSynced from ActivityLog where rowid=?", row));
    }

    @Test
    public void inactiveUserIsBlockedAndNothingIsSent() throws Exception {
        AppFixture.login();
        long row = pending(0, "blocked");
        // The server marks the logged-in user (AppFixture.MOBILE) inactive before the upsync
        // starts.
        StandInServer.put("Users", StandInServer.row("UserName", AppFixture.MOBILE, "IsActive", "0"));
        AppFixture.sync("upsync");
        assertEquals("Your account is blocked. Please contact admin.", ShadowToast.getTextOfLatestToast());
        // A blocked user is logged out, the pending row is not sent, and it stays at isSynced "0".
        assertFalse(Session.isLoggedIn());
        assertFalse(onServer(0, "blocked"));
        assertEquals("0", value("select isSynced from ActivityLog where rowid=?", row));
    }

    @Test
    public void crashReportLandsOnTheServer() throws Exception {
        AppFixture.server();
        ACRA.getErrorReporter().handleSilentException(new IllegalStateException("Test crash"));
        // Polls at most 300 times at 100 ms each, about 30 seconds, and stops early once a report
        // arrives; if none arrives, get(0) throws.
        for (int i = 0; i < 300 && StandInServer.rows("CrashReports").isEmpty(); i++) {
            Thread.sleep(100);
        }
        Map<String, String> report = StandInServer.rows("CrashReports").get(0);
        assertTrue(report.get("STACK_TRACE").contains("IllegalStateException: Test crash"));
        assertEquals("com.solvelix.bizzypulse", report.get("PACKAGE_NAME"));
    }

    @Test
    public void crashReportAfterLoginCarriesNoAuthToken() throws Exception {
        AppFixture.login();
        // The app is taken off the EventBus before onCreate runs again, so it is not left
        // registered twice as a subscriber.
        EventBus.getDefault().unregister(app);
        ((BizzyApplication) app).onCreate();   // the app's next start, logged in
        ACRA.getErrorReporter().handleSilentException(new IllegalStateException("Test crash"));
        for (int i = 0; i < 300 && StandInServer.rows("CrashReports").isEmpty(); i++) {
            Thread.sleep(100);
        }
        String session = StandInServer.rows("CrashReports").get(0).get("UserSession");
        // The report's session text must name the seed workforce id 101 but leave out the
        // AuthToken.
        assertTrue(session.contains("workforceid = 101"));
        assertFalse(session.contains("AuthToken"));
    }

    /** A row waiting for upload in UploadTransactionTables[i], every column holding mark; its rowid. */
    private long pending(int i, String mark) {
        ContentValues row = new ContentValues();
        for (String field : DbConstants.UploadTransactionFields[i]) {
            // matches needs the whole name to match, so only these four sync bookkeeping columns
            // are skipped; every other column gets mark.
            if (!field.matches("isSynced|RetryCount|Stage|RetryAt")) {
                row.put(field, mark);
            }
        }
        row.put("isSynced", "0");
        // The returned rowid lets tests read this row back with "where rowid=?".
        return SqlDao.InsertLocalRecord(app, DbConstants.UploadTransactionTables[i], row);
    }

    /**
     * Checks only the table's first listed column, which pending() filled with mark, against each
     * server row of that table.
     */
    private static boolean onServer(int i, String mark) {
        for (Map<String, String> row : StandInServer.rows(DbConstants.UploadTransactionTables[i])) {
            if (mark.equals(row.get(DbConstants.UploadTransactionFields[i][0]))) {
                return true;
            }
        }
        return false;
    }

    /** A server row with every column holding mark, synced, of the seed user. */
    private static Map<String, String> row(String[] fields, String mark) {
        Map<String, String> row = StandInServer.row();
        for (String field : fields) {
            // isSynced becomes "1" and EmpId becomes "101"; every other column gets mark.
            row.put(field, field.equals("isSynced") ? "1" : field.equals("EmpId") ? "101" : mark);
        }
        return row;
    }

    /**
     * Takes alternating keys and values; for example, values("a", "1", "b", "2") gives {a=1, b=2},
     * while an odd count throws on the last key.
     */
    private static ContentValues values(String... keysAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            values.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return values;
    }

    private String value(String sql, Object... args) {
        // String.valueOf turns long rowids into text, because rawQuery binds only strings.
        String[] texts = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            texts[i] = String.valueOf(args[i]);
        }
        // Each call opens its own database manager and closes both the cursor and the manager
        // before returning the first column of the first row, or null if there are no rows.
        MyDBManager db = new MyDBManager(app);
        Cursor c = db.open().rawQuery(sql, texts);
        String v = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        db.close();
        return v;
    }

    private int count(String table) {
        // count(*) comes back as text through value(), so it is parsed into an int here.
        return Integer.parseInt(value("select count(*) from " + table));
    }
}
