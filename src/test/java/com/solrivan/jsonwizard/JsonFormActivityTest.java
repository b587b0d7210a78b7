package com.solrivan.jsonwizard;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.solrivan.jsonwizard.activities.JsonFormActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** G1/G2: the JSON form wizard, started with the extras FormListFragment.OpenNewForm2 gives it. */
@RunWith(RobolectricTestRunner.class)
public class JsonFormActivityTest {

    private static final String FORM = "{\"count\":\"2\",\"step1\":{\"title\":\"Visit\",\"fields\":["
            + "{\"key\":\"remarks\",\"type\":\"edit_text\",\"hint\":\"Remarks\",\"value\":\"\","
            + "\"v_required\":{\"value\":\"true\",\"err\":\"Please enter remarks\"}}]},"
            + "\"step2\":{\"title\":\"Stock\",\"fields\":[{\"key\":\"qty\",\"type\":\"edit_text\",\"value\":\"\"}]}}";

    private JsonFormActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JsonFormActivity.class)
                .putExtra("FormMasterId", "FM1").putExtra("json", FORM).putExtra("mapJson", "{}")
                .putExtra("IsEdit", false).putExtra("IsReadOnly", false).putExtra("CompCode", "C1")
                .putExtra("FormActivityId", "FA1").putExtra("IsSynced", false)
                .putExtra("ProcessActivityId", "P1").putExtra("app_dir", System.getProperty("java.io.tmpdir"));
        JsonFormActivity activity = Robolectric.buildActivity(JsonFormActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void savesFilledFormOnBackYes() throws Exception {
        JsonFormActivity activity = open();
        ViewGroup page = (ViewGroup) activity.getVisibleFragment().getView().findViewById(R.id.main_layout);
        ((EditText) page.getChildAt(0)).setText("Met the owner");

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) {
                ((DialogFragment) f).getDialog().findViewById(Dialog.ACTION_POSITIVE).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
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
}
