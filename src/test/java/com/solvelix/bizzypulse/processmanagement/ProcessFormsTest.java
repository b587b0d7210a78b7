/*
 * Exercises process forms through Robolectric: login, a full sync, a client's Survey menu, the
 * process list, a process's form list, then the form wizard or PDF signer a form opens. Each step
 * builds the next activity from the intent the previous click started, and a wizard's or signer's
 * result is fed back with receiveResult to the screen that started it. openProcesses sets the
 * processes and processScreen fields, which later assertions read. A test that sets changedStep
 * must do so before openProcesses, so the server holds the change when the sync runs. Checks read
 * widget text, toasts, local database rows and, after syncs, the server's tables.
 */
package com.solvelix.bizzypulse.processmanagement;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.solrivan.jsonwizard.activities.JsonFormActivity;
import com.solvelix.bizzypulse.AppFixture;
import com.solvelix.bizzypulse.R;
import com.solvelix.bizzypulse.clientfollowup.ClientsInfoActivity;
import com.solvelix.bizzypulse.sync.SyncUtils;
import com.solvelix.bizzypulse.uploadService.UploadService;
import com.solvelix.bizzypulse.utils.MyDBManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Process forms (and the wizard on the seed forms): a client's Survey menu after login and a sync. */
@RunWith(RobolectricTestRunner.class)
public class ProcessFormsTest {

    /**
     * Set by openProcesses; tests read its tabs after working on later screens, since it is
     * destroyed only when a test does so.
     */
    private ProcessListActivity processes;
    /**
     * Kept so a test can destroy the process list.
     */
    private ActivityController<ProcessListActivity> processScreen;
    /** A form step the server changes before the sync, if any. */
    private Map<String, String> changedStep;

    /** Login, a sync, the client screen as the Clients list opens it, Survey: the process list. */
    private ProcessListActivity openProcesses() throws Exception {
        AppFixture.login();
        // Put on the server before the sync, so the synced forms carry the changed step.
        if (changedStep != null) {
            StandInServer.put("TblProcess_FormMasterSteps", changedStep);
        }
        AppFixture.sync("fullsync");
        Intent client = new Intent(RuntimeEnvironment.getApplication(), ClientsInfoActivity.class)
                .putExtra("ClientId", "C001").putExtra("ClientName", "Sunrise Stores")
                .putExtra("IsFollowup", true).putExtra("Referrer", "Client");
        Activity info = Robolectric.buildActivity(ClientsInfoActivity.class, client).setup().get();
        AppFixture.idle(1);
        // The Survey menu item only records an intent; the process list is built from it.
        shadowOf(info).clickMenuItem(R.id.action_survey);
        processScreen = Robolectric.buildActivity(ProcessListActivity.class, shadowOf(info).getNextStartedActivity()).setup();
        processes = processScreen.get();
        return processes;
    }

    /** The forms of the seed's "Retail survey" process. */
    private FormListActivity openForms() throws Exception {
        return formScreen().get();
    }

    private ActivityController<FormListActivity> formScreen() throws Exception {
        openProcesses();
        // Row 0 of the first tab is Retail survey; no idle follows the build, because list() idles
        // before every read.
        list(processes.fragmentTab1).performItemClick(null, 0, 0);
        return Robolectric.buildActivity(FormListActivity.class, shadowOf(processes).getNextStartedActivity()).setup();
    }

    private static ListView list(Fragment tab) {
        // Every read of a tab's list goes through here, so each one follows an AppFixture.idle.
        AppFixture.idle(1);
        return (ListView) tab.getView().findViewById(R.id.list);
    }

    /** What the list's rows show in that view. */
    private static List<String> names(Fragment tab, int view) {
        // Builds every adapter row with getView, not only the rows laid out as children, so the
        // count matches the adapter; a list with no adapter gives an empty list.
        ListView list = list(tab);
        List<String> names = new ArrayList<String>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(view)).getText().toString());
        }
        return names;
    }

    /** Clicks the form of that name; answers what it started (null when nothing). */
    private static Intent click(FormListActivity forms, String name) {
        // The row index comes from the name's place among the rows; getNextStartedActivity answers
        // null when the click started nothing, as for a form still waiting for its activator.
        list(forms.fragmentTab1).performItemClick(null, names(forms.fragmentTab1, R.id.Name).indexOf(name), 0);
        AppFixture.idle(1);
        return shadowOf(forms).getNextStartedActivity();
    }

    private static JsonFormActivity wizard(Intent intent) {
        JsonFormActivity wizard = Robolectric.buildActivity(JsonFormActivity.class, intent).setup().get();
        AppFixture.idle(1);
        return wizard;
    }

    private static ViewGroup page(JsonFormActivity wizard) {
        // The children of main_layout are the page's fields in order, and tests reach them by
        // index.
        return (ViewGroup) wizard.getVisibleFragment().getView().findViewById(com.solrivan.jsonwizard.R.id.main_layout);
    }

    /**
     * Clicks the tab header at that index and answers the page the pager shows afterwards; when
     * the current page fails validation the pager stays, so moveTo(wizard, 1) answers 0.
     */
    private static int moveTo(JsonFormActivity wizard, int tab) {
        ((ViewGroup) wizard.findViewById(com.solrivan.jsonwizard.R.id.fragment_container)).getChildAt(tab).performClick();
        AppFixture.idle(1);
        return ((ViewPager) wizard.findViewById(com.solrivan.jsonwizard.R.id.pager)).getCurrentItem();
    }

    /** Back, "Save Changes?" YES: the wizard's result, handed back to the screen that started it. */
    private static void save(JsonFormActivity wizard, Activity caller, Intent started) {
        // Back brings up the save prompt; the positive action of each DialogFragment found is
        // clicked, and with none shown nothing is clicked.
        wizard.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppFixture.idle(1);
        for (Fragment f : wizard.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) {
                ((DialogFragment) f).getDialog().findViewById(Dialog.ACTION_POSITIVE).performClick();
            }
        }
        AppFixture.idle(1);
        // The result reaches the caller with the intent it started; after a recreate the caller
        // passed must be the new instance.
        shadowOf(caller).receiveResult(started, shadowOf(wizard).getResultCode(), shadowOf(wizard).getResultIntent());
        AppFixture.idle(1);
    }

    /** Visit report with its remarks, saved from its first page. */
    private static void fillVisitReport(FormListActivity forms, String remarks) {
        Intent started = click(forms, "Visit report");
        JsonFormActivity wizard = wizard(started);
        ((EditText) page(wizard).getChildAt(0)).setText(remarks);
        save(wizard, forms, started);
    }

    /**
     * Answers the first row as strings, sized to the query's columns; with no row every entry
     * stays null, while count(*) always yields a row.
     */
    private static String[] row(String sql, String... args) {
        Cursor c = new MyDBManager(RuntimeEnvironment.getApplication()).open().rawQuery(sql, args);
        String[] row = new String[c.getColumnCount()];
        if (c.moveToFirst()) {
            for (int i = 0; i < row.length; i++) {
                row[i] = c.getString(i);
            }
        }
        c.close();
        return row;
    }

    /** The system's part of a media sync: the upload service runs what the app started. */
    private static void runUploads() throws Exception {
        // onHandleIntent is protected in IntentService, so it is called by reflection on a created
        // UploadService, on this thread; the loop runs each started service intent until
        // getNextStartedService answers null.
        Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        for (Intent upload; (upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            handle.invoke(Robolectric.buildService(UploadService.class, upload).create().get(), upload);
        }
        AppFixture.idle(1);
    }

    @After
    public void spinnersAsRobolectricHasThem() {
        // Two PDF tests set this property; clearing it keeps later tests on Robolectric's default
        // spinner selection.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void surveyListsTheServersProcessesAndOneOpensItsForms() throws Exception {
        openProcesses();
        // Two processes are listed; row 1 is Store audit, whose form list takes the process name
        // as its title and has one form.
        assertEquals(Arrays.asList("Retail survey", "Store audit"), names(processes.fragmentTab1, R.id.Name));

        list(processes.fragmentTab1).performItemClick(null, 1, 0);
        FormListActivity forms = Robolectric.buildActivity(FormListActivity.class,
                shadowOf(processes).getNextStartedActivity()).setup().get();
        assertEquals("Store audit", forms.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Audit checklist"), names(forms.fragmentTab1, R.id.Name));
    }

    @Test
    public void listFormDrillsIntoItsSubFormsAndBack() throws Exception {
        FormListActivity forms = openForms();
        // The five forms of Retail survey, in list order.
        assertEquals(Arrays.asList("Visit report", "Shelf check", "Dealer agreement", "Product catalogue", "Verification"),
                names(forms.fragmentTab1, R.id.Name));

        // Shelf check is a list form: clicking it replaces the list with its sub-forms instead of
        // starting an activity.
        click(forms, "Shelf check");
        assertEquals(Arrays.asList("Shelf photos", "Stock count"), names(forms.fragmentTab1, R.id.Name));
        // Stock count waits for the Visit report (its activator)
        assertEquals(null, click(forms, "Stock count"));
        assertEquals("Either the Process is verified or Required Form is not filled yet.", ShadowToast.getTextOfLatestToast());

        // Back on the form list returns from the sub-forms to the top level without finishing the
        // activity.
        forms.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("Visit report", names(forms.fragmentTab1, R.id.Name).get(0));
        assertTrue(!forms.isFinishing());
        // Product catalogue starts a view of the agreement PDF at its server address.
        assertEquals(Uri.parse("http://api.service.example/files/agreement.pdf"), click(forms, "Product catalogue").getData());
    }

    @Test
    public void filledFormSavesItsRowsWhichReachTheServer() throws Exception {
        FormListActivity forms = openForms();
        Intent started = click(forms, "Visit report");
        JsonFormActivity wizard = wizard(started);
        // The Visit report wizard has 2 pages.
        assertEquals(2, ((ViewPager) wizard.findViewById(com.solrivan.jsonwizard.R.id.pager)).getAdapter().getCount());

        // With the remarks empty, moving to page 1 is refused: the pager stays at 0 and a toast
        // asks for remarks.
        assertEquals(0, moveTo(wizard, 1));
        assertEquals("Please enter remarks", ShadowToast.getTextOfLatestToast());
        ((EditText) page(wizard).getChildAt(0)).setText("Met the owner");
        ((CompoundButton) page(wizard).getChildAt(3)).setChecked(true);
        // With remarks filled and the box at child 3 checked, the move succeeds.
        assertEquals(1, moveTo(wizard, 1));
        // Child 2 of page 2 is a signature block: its child 1 holds the drawing pad and its child
        // 2 a row of buttons.
        ViewGroup signature = (ViewGroup) page(wizard).getChildAt(2);
        View pad = ((ViewGroup) signature.getChildAt(1)).getChildAt(0);
        // One stroke, down at (10,10), through (60,40), up at (90,60) over 60 ms, so the pad holds
        // a drawing before the button at child 1 of the button row is pressed.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 90, 60, 0));
        ((ViewGroup) signature.getChildAt(2)).getChildAt(1).performClick();
        save(wizard, forms, started);

        assertEquals("Form Saved Successfully", ShadowToast.getTextOfLatestToast());
        String process = forms.extras.getString("ProcessId");
        // The saved step 1 JSON holds the remarks value, and the process activity row records
        // client C001, process master 1 and trigger type Client.
        String activity = row("select FormActivityId from TblProcess_FormActivity where ProcessId=? and FormMasterId='11'", process)[0];
        assertTrue(row("select StepJson from TblProcess_FormActivitySteps where FormActivityId=? and StepId='1'", activity)[0]
                .contains("\"value\":\"Met the owner\""));
        assertArrayEquals(new String[]{"C001", "1", "Client"},
                row("select ClientId, ProcessMasterId, TrgType from TblProcess_ProcessActivity where ProcessId=?", process));
        // The saved form now appears in the form list's second tab.
        assertEquals(Arrays.asList("Visit report"), names(forms.fragmentTab2, R.id.Name));

        // The media sync starts upload services, runUploads runs them, then the upsync sends the
        // rows. The server then has the signature image, named from the form activity id and step
        // 2, as a non-empty file, plus both step rows and the activity rows.
        AppFixture.sync("mediasync");
        runUploads();
        AppFixture.sync("upsync");
        Map<String, String> media = StandInServer.rows("TblMediaFiles").get(0);
        assertEquals(activity + "_step2_sign.jpg", media.get("Name"));
        assertTrue(new File("target/standin/data/media/" + media.get("RemoteName")).length() > 0);
        assertEquals(2, StandInServer.rows("TblProcess_FormActivitySteps").size());
        assertEquals(activity, StandInServer.rows("TblProcess_FormActivity").get(0).get("FormActivityId"));
        assertEquals(process, StandInServer.rows("TblProcess_ProcessActivity").get(0).get("ProcessId"));
        // The process list, still alive behind the form list, shows the process in its second tab.
        assertEquals(Arrays.asList("Retail survey"), names(processes.fragmentTab2, R.id.Name));
    }

    @Test
    public void formSavedAfterTheFormListWasRecreatedIsKept() throws Exception {
        ActivityController<FormListActivity> screen = formScreen();
        Intent started = click(screen.get(), "Visit report");
        JsonFormActivity wizard = wizard(started);
        ((EditText) page(wizard).getChildAt(0)).setText("Met the owner");
        // The form list is recreated while the wizard is open; the save result goes to the new
        // instance, and exactly one FormActivity row for form 11 exists.
        screen.recreate();
        save(wizard, screen.get(), started);
        assertEquals("Form Saved Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("1", row("select count(*) from TblProcess_FormActivity where FormMasterId='11'")[0]);
    }

    @Test
    public void formEditedAfterTheFormListWasRecreatedIsKept() throws Exception {
        ActivityController<FormListActivity> screen = formScreen();
        fillVisitReport(screen.get(), "Met the owner");
        // Row 0 of the second tab is the saved Visit report; clicking it reopens that form for
        // editing, so the recreated list reports an update.
        list(screen.get().fragmentTab2).performItemClick(null, 0, 0);
        Intent started = shadowOf(screen.get()).getNextStartedActivity();
        JsonFormActivity wizard = wizard(started);
        screen.recreate();
        save(wizard, screen.get(), started);
        assertEquals("Form Updated Successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void processFilledAfterAnEmptyListHidesTheEmptyText() throws Exception {
        FormListActivity forms = openForms();
        // The view is held across the fill so the test checks the same empty text that was shown
        // at first.
        View empty = processes.fragmentTab2.getView().findViewById(R.id.no_item_text);
        assertEquals(View.VISIBLE, empty.getVisibility());
        fillVisitReport(forms, "Met the owner");
        AppFixture.sync("upsync");
        assertEquals(Arrays.asList("Retail survey"), names(processes.fragmentTab2, R.id.Name));
        assertTrue(empty.getVisibility() != View.VISIBLE);
    }

    @Test
    public void closedFormListLeavesTheBus() throws Exception {
        ActivityController<FormListActivity> screen = formScreen();
        Fragment activities = screen.get().fragmentTab2;
        // Destroying the form list must unregister its second-tab fragment from the default bus.
        screen.destroy();
        assertFalse(EventBus.getDefault().isRegistered(activities));
    }

    @Test
    public void closedProcessListLeavesTheBus() throws Exception {
        openProcesses();
        Fragment activities = processes.fragmentTab2;
        // Destroying the process list must likewise unregister its second-tab fragment.
        processScreen.destroy();
        assertFalse(EventBus.getDefault().isRegistered(activities));
    }

    @Test
    public void savedFormReopensWithItsValuesAndAnEditUpdatesItsRows() throws Exception {
        FormListActivity forms = openForms();
        fillVisitReport(forms, "Met the owner");
        AppFixture.sync("upsync");

        // Reopening the saved form fills the wizard with the saved remarks.
        list(forms.fragmentTab2).performItemClick(null, 0, 0);
        Intent started = shadowOf(forms).getNextStartedActivity();
        JsonFormActivity wizard = wizard(started);
        EditText remarks = (EditText) page(wizard).getChildAt(0);
        assertEquals("Met the owner", remarks.getText().toString());
        remarks.setText("Owner will order next week");
        save(wizard, forms, started);

        assertEquals("Form Updated Successfully", ShadowToast.getTextOfLatestToast());
        // The edited step row gets UpdateFlag Update and isSynced 0, and no second FormActivity
        // row is made; the next upsync sends the new text.
        String[] step = row("select StepJson, UpdateFlag, isSynced from TblProcess_FormActivitySteps where StepId='1'");
        assertTrue(step[0].contains("Owner will order next week"));
        assertArrayEquals(new String[]{"Update", "0"}, Arrays.copyOfRange(step, 1, 3));
        assertEquals(1, Integer.parseInt(row("select count(*) from TblProcess_FormActivity")[0]));
        AppFixture.sync("upsync");
        assertTrue(StandInServer.rows("TblProcess_FormActivitySteps").get(0).get("StepJson").contains("Owner will order next week"));
    }

    @Test
    public void savingTheVerificationFormMarksTheProcessVerified() throws Exception {
        FormListActivity forms = openForms();
        fillVisitReport(forms, "Met the owner");

        // Verification shows the Visit report remarks at child 2; checking child 1 and saving
        // moves the process to stage 4.
        Intent started = click(forms, "Verification");
        JsonFormActivity wizard = wizard(started);
        // prefilled from the Visit report by the process's value mapping
        assertEquals("Met the owner", ((EditText) page(wizard).getChildAt(2)).getText().toString());
        ((CompoundButton) page(wizard).getChildAt(1)).setChecked(true);
        save(wizard, forms, started);

        String process = forms.extras.getString("ProcessId");
        assertEquals("4", row("select StageId from TblProcess_ProcessActivity where ProcessId=?", process)[0]);
        // Both saved forms are in stage 4 with IsVerify 1, there is still one process activity,
        // and both rows of the second tab read Verified.
        assertEquals("2", row("select count(*) from TblProcess_FormActivity where StageId='4' and IsVerify='1'")[0]);
        assertEquals("1", row("select count(*) from TblProcess_ProcessActivity")[0]);
        assertEquals(Arrays.asList("Verified", "Verified"), names(forms.fragmentTab2, R.id.Status));
    }

    @Test
    public void pdfSignerDownloadsItsPdfAndTheSignedFileIsSavedAsMedia() throws Exception {
        // Downloading needs external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // a spinner's own setSelection() reports no new selection, as on a device
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        FormListActivity forms = openForms();
        Intent started = click(forms, "Dealer agreement");
        PdfSigner signer = Robolectric.buildActivity(PdfSigner.class, started).setup().get();
        shadowOf(signer).clickMenuItem(R.id.action_save); // nothing attached: nothing saved
        // The result still goes back to the form list, and no FormActivity row is saved.
        shadowOf(forms).receiveResult(started, shadowOf(signer).getResultCode(), shadowOf(signer).getResultIntent());
        assertEquals("0", row("select count(*) from TblProcess_FormActivity")[0]);

        started = click(forms, "Dealer agreement");
        signer = Robolectric.buildActivity(PdfSigner.class, started).setup().get();

        // The download writes into the public Downloads directory a file named after the form's
        // title, holding the same bytes as the server's file.
        signer.findViewById(R.id.btnDownload).performClick();
        AppFixture.idle(1);
        assertEquals("File Downloaded", ShadowToast.getTextOfLatestToast());
        File pdf = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Agreement template.pdf");
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/files/agreement.pdf").toPath()), Files.readAllBytes(pdf.toPath()));

        signer.findViewById(R.id.btnAttach).performClick();
        // Attach starts a picker; its answer is fed back with the downloaded file's URI, then save
        // sends the result to the form list.
        shadowOf(signer).receiveResult(shadowOf(signer).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(pdf)));
        shadowOf(signer).clickMenuItem(R.id.action_save);
        shadowOf(forms).receiveResult(started, shadowOf(signer).getResultCode(), shadowOf(signer).getResultIntent());
        AppFixture.idle(1);

        // The media row stores the file path, type pdf and isSynced -1, and a sync with SyncType
        // mediasync is requested on the app's account.
        String activity = row("select FormActivityId from TblProcess_FormActivity where FormMasterId='13'")[0];
        assertArrayEquals(new String[]{pdf.getPath(), "pdf", "-1"},
                row("select Value, Type, isSynced from TblMediaFiles where Name=?", activity + "_SignedPdf.pdf"));
        assertEquals("mediasync", ShadowContentResolver.getStatus(SyncUtils.getMyAccount(forms),
                "com.solvelix.bizzypulse.sync.mycontentprovider").syncExtras.getString("SyncType"));
    }

    @Test
    public void pdfAttachedFromADocumentsProviderIsSavedAsAFile() throws Exception {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        FormListActivity forms = openForms();
        Intent started = click(forms, "Dealer agreement");
        PdfSigner signer = Robolectric.buildActivity(PdfSigner.class, started).setup().get();
        // A content URI from a documents provider has no file path; the shadow resolver serves the
        // PDF bytes for it, and the saved media row's Value must name a file holding those same
        // bytes.
        Uri picked = Uri.parse("content://com.android.providers.downloads.documents/document/42");
        byte[] pdf = Files.readAllBytes(new File("stubs/server/data/files/agreement.pdf").toPath());
        shadowOf(signer.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(pdf));
        signer.findViewById(R.id.btnAttach).performClick();
        shadowOf(signer).receiveResult(shadowOf(signer).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
        shadowOf(signer).clickMenuItem(R.id.action_save);
        shadowOf(forms).receiveResult(started, shadowOf(signer).getResultCode(), shadowOf(signer).getResultIntent());
        AppFixture.idle(1);
        assertArrayEquals(pdf, Files.readAllBytes(new File(row("select Value from TblMediaFiles where Type='pdf'")[0]).toPath()));
    }

    @Test
    public void pdfMissingOnTheServerIsReportedAndLeavesNoFile() throws Exception {
        // Points step 6's StepJson at a file the server does not have; it is set before openForms
        // so the sync brings it.
        changedStep = StandInServer.row("Id", "6", "StepJson", "http://api.service.example/files/gone.pdf");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        PdfSigner signer = Robolectric.buildActivity(PdfSigner.class, click(openForms(), "Dealer agreement")).setup().get();

        // The failed download toasts and leaves no file behind in Downloads.
        signer.findViewById(R.id.btnDownload).performClick();
        AppFixture.idle(1);
        assertEquals("Unable to download Pdf", ShadowToast.getTextOfLatestToast());
        assertTrue(!new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Agreement template.pdf").exists());
    }

    @Test
    public void stepLockedByTheInitMappingNeedsNoRequiredValue() throws Exception {
        FormListActivity forms = openForms();
        Intent started = click(forms, "Visit report");
        JsonFormActivity wizard = wizard(started);
        ((EditText) page(wizard).getChildAt(0)).setText("Not interested");
        ((CompoundButton) page(wizard).getChildAt(3)).setChecked(true);   // outcome "No interest"
        save(wizard, forms, started);

        // With the Visit report saved, Stock count opens with a message set from the outcome, and
        // it saves even though its required value is empty.
        click(forms, "Shelf check");
        started = click(forms, "Stock count");
        wizard = wizard(started);
        assertEquals("No stock count needed: the client showed no interest", ((TextView) page(wizard).getChildAt(0)).getText().toString());
        save(wizard, forms, started);
        assertEquals("Form Saved Successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void linkButtonOpensTheLinkTheServerAnswers() throws Exception {
        FormListActivity forms = openForms();
        JsonFormActivity wizard = wizard(click(forms, "Visit report"));
        ((EditText) page(wizard).getChildAt(0)).setText("Met the owner");
        moveTo(wizard, 1);
        // Child 1 of page 2 is the link button; the link arrives asynchronously from a server
        // answer, so the loop polls up to 50 times 100 ms, about 5 seconds, for the started view
        // intent.
        page(wizard).getChildAt(1).performClick();
        for (int i = 0; i < 50 && shadowOf(wizard).peekNextStartedActivity() == null; i++) {
            Thread.sleep(100);
            AppFixture.idle(1);
        }
        assertEquals(Uri.parse("http://api.service.example/files/agreement.pdf"), shadowOf(wizard).getNextStartedActivity().getData());
    }
}
