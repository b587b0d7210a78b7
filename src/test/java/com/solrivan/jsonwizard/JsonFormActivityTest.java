/*
 * Robolectric tests of JsonFormActivity. Each test builds the activity from an intent that carries
 * a form JSON and context extras, drains the main looper, drives the views by child position, and
 * then checks the result intent, the latest toast or the pager. FORM has two steps, and the first
 * holds a required remarks field. PHOTO_FORM has one step with an image chooser and a signature.
 * save goes through the back-key confirmation dialog and returns the RESULT_OK intent. Its json
 * extra carries the filled form and its MediaJson extra the collected media.
 */
package com.solrivan.jsonwizard;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.solrivan.jsonwizard.activities.JsonFormActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The JSON form wizard, started with the extras FormListFragment.LaunchNewForm gives it. */
@RunWith(RobolectricTestRunner.class)
public class JsonFormActivityTest {

    /**
     * The remarks field's v_required holds the error text that emptyRequiredFieldBlocksNextStep
     * expects as a toast. count "2" matches the two steps, step1 and step2.
     */
    private static final String FORM = "{\"count\":\"2\",\"step1\":{\"title\":\"Visit\",\"fields\":["
            + "{\"key\":\"remarks\",\"type\":\"edit_text\",\"hint\":\"Remarks\",\"value\":\"\","
            + "\"v_required\":{\"value\":\"true\",\"err\":\"Please enter remarks\"}}]},"
            + "\"step2\":{\"title\":\"Stock\",\"fields\":[{\"key\":\"qty\",\"type\":\"edit_text\",\"value\":\"\"}]}}";

    /** A picture to choose and a signature, on one step. */
    private static final String PHOTO_FORM = "{\"count\":\"1\",\"step1\":{\"title\":\"Photos\",\"fields\":["
            + "{\"key\":\"photo\",\"type\":\"choose_image\",\"value\":\"\"},{\"key\":\"sign\",\"type\":\"signature\",\"value\":\"\"}]}}";

    /**
     * Passed as app_dir so that files the activity writes go to a folder that exists; a child of
     * it that does not exist is used to make a write fail.
     */
    private static final String TMP = System.getProperty("java.io.tmpdir");

    private JsonFormActivity open() {
        return open(FORM, TMP);
    }

    private JsonFormActivity open(String form, String appDir) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JsonFormActivity.class)
                .putExtra("FormMasterId", "FM1").putExtra("json", form).putExtra("mapJson", "{}").putExtra("mCount", 2)
                .putExtra("IsEdit", false).putExtra("IsReadOnly", false).putExtra("CompCode", "C1")
                .putExtra("FormActivityId", "FA1").putExtra("IsSynced", false)
                .putExtra("ProcessActivityId", "P1").putExtra("app_dir", appDir);
        // setup runs create, start and resume. Idling the main looper afterwards lets posted work,
        // such as fragment and pager set-up, finish before any view is read.
        JsonFormActivity activity = Robolectric.buildActivity(JsonFormActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static ViewGroup page(JsonFormActivity activity) {
        // Fields are reached by their child index in the visible step's main_layout, so the tests
        // depend on each form's field order. FORM's edit text is child 0, and these tests use
        // child 1 of PHOTO_FORM as the image chooser and child 2 as the signature block.
        return (ViewGroup) activity.getVisibleFragment().getView().findViewById(R.id.main_layout);
    }

    /** Back, "Save Changes?" YES: the wizard's result. */
    private static Intent save(JsonFormActivity activity) {
        // Only ACTION_DOWN is dispatched. The test expects the save dialog it brings up to be a
        // DialogFragment, and clicks that dialog's positive button.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) {
                ((DialogFragment) f).getDialog().findViewById(Dialog.ACTION_POSITIVE).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Asserting the code here makes every test that saves also check that the result was
        // RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    @Test
    public void savesFilledFormOnBackYes() throws Exception {
        JsonFormActivity activity = open();
        ((EditText) page(activity).getChildAt(0)).setText("Met the owner");

        Intent result = save(activity);
        JSONObject field = new JSONObject(result.getStringExtra("json")).getJSONObject("step1").getJSONArray("fields").getJSONObject(0);
        assertEquals("Met the owner", field.getString("value"));
        assertEquals("FA1", new JSONObject(result.getStringExtra("MediaJson")).getString("FormActivityId"));
    }

    @Test
    public void emptyRequiredFieldBlocksNextStep() {
        JsonFormActivity activity = open();
        ((ViewGroup) activity.findViewById(R.id.fragment_container)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Please enter remarks", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void formWithoutCountTakesTheCountOfTheExtras() {
        // With the count key removed, the step count comes from the mCount extra of 2, and the
        // pager adapter must report 2 pages.
        JsonFormActivity activity = open(FORM.replace("\"count\":\"2\",", ""), TMP);
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
    }

    @Test
    public void volumeKeysAreLeftToTheSystem() {
        // A false return means the activity did not consume the volume key.
        assertFalse(open().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }

    @Test
    public void mediaAddedAgainUnderItsKeyReplacesItsValue() throws Exception {
        JsonFormActivity activity = open(PHOTO_FORM, TMP);
        // Both calls use the same key, step1_photo. MediaFiles must end up with one entry, and
        // that entry holds the second path.
        activity.AddMedia("step1_photo", "/first.jpg", "Image");
        activity.AddMedia("step1_photo", "/retaken.jpg", "Image");
        JSONArray media = new JSONObject(save(activity).getStringExtra("MediaJson")).getJSONArray("MediaFiles");
        assertEquals(1, media.length());
        assertEquals("/retaken.jpg", media.getJSONObject(0).getString("value"));
    }

    @Test
    public void signatureThatCannotBeWrittenIsReportedAndCanBeSavedAgain() {
        // app_dir names a folder that does not exist, so writing the signature file fails.
        JsonFormActivity activity = open(PHOTO_FORM, new File(TMP, "no-such-dir").getPath());
        ViewGroup signature = (ViewGroup) page(activity).getChildAt(2);
        View pad = ((ViewGroup) signature.getChildAt(1)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // A down, move and up sequence draws a stroke from (10,10) to (90,60), so the pad has
        // something to save.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 90, 60, 0));
        View saveSignature = ((ViewGroup) signature.getChildAt(2)).getChildAt(1);
        saveSignature.performClick();
        // After the failed write the save button must still be enabled for another try, and the
        // failure toast must have been shown.
        assertTrue(saveSignature.isEnabled());
        assertEquals("Unable to save the signature", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickedImageThatIsNoFileLeavesTheFieldAndMediaEmpty() throws Exception {
        JsonFormActivity activity = open(PHOTO_FORM, TMP);
        page(activity).getChildAt(1).performClick();
        // The chooser's launched intent is answered with a file URI whose file does not exist. The
        // saved form must keep an empty value and list no media.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(TMP, "no-such-picture.jpg"))));
        Intent result = save(activity);
        assertEquals(0, new JSONObject(result.getStringExtra("MediaJson")).getJSONArray("MediaFiles").length());
        assertEquals("", new JSONObject(result.getStringExtra("json")).getJSONObject("step1").getJSONArray("fields").getJSONObject(0).getString("value"));
    }

    @Test
    public void pickedImageWithoutAFileRowIsLeftAndItsCursorClosed() {
        JsonFormActivity activity = open(PHOTO_FORM, TMP);
        Uri picked = Uri.parse("content://com.example.gallery/images/7");
        RoboCursor cursor = new RoboCursor();
        // An empty RoboCursor registered for the picked URI gives the lookup no row. The test only
        // requires that the activity closes the cursor it got.
        shadowOf(activity.getContentResolver()).setCursor(picked, cursor);
        page(activity).getChildAt(1).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue(cursor.isClosed());
    }
}
