/*
 * Robolectric tests of the alert popup activity. The first test sends a push-message broadcast and
 * idles the main looper, then checks that ShowAlertActivity was started and builds it from that
 * same intent. It then reads the title and message off the shown dialog and advances looper time
 * to reach the self-close. The second test recreates the activity and checks that the delayed
 * close reaches the new instance and not the one replaced.
 */
package com.solvelix.bizzypulse;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A pushed message opens the alert popup, which shows its title and message and closes itself after 10 s. */
@RunWith(RobolectricTestRunner.class)

public class ShowAlertActivityTest {

    @Test
    public void pushedMessageShowsTitleAndMessageThenClosesItself() {
        Application app = RuntimeEnvironment.getApplication();
        // The extras "title" and "message" are the values the dialog assertions below expect to
        // find.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("title", "New task").putExtra("message", "Visit the depot"));
        // Broadcast delivery is queued on the main looper, so it must be idled before the started
        // activity can be read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ShowAlertActivity.class.getName(), intent.getComponent().getClassName());
        // Building the activity from the captured intent passes on the extras exactly as the
        // receiver put them.
        ActivityController<ShowAlertActivity> controller =
                Robolectric.buildActivity(ShowAlertActivity.class, intent).setup();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("New task", shadowOf(dialog).getTitle().toString());
        assertEquals("Visit the depot",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // Looper time moves forward by the full 10 s, so the delayed close must have run by the
        // next two checks.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        assertFalse(dialog.isShowing());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void rotatedPopupClosesOnlyItsNewScreen() {
        ActivityController<ShowAlertActivity> controller = Robolectric.buildActivity(ShowAlertActivity.class,
                new Intent().putExtra("title", "New task").putExtra("message", "Visit the depot")).setup();
        ShowAlertActivity before = controller.get();
        // recreate destroys the first instance and builds another; after 10 s only the current
        // instance is expected to be finishing.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        assertFalse(before.isFinishing());
        assertTrue(controller.get().isFinishing());
    }
}
