/*
 * End-to-end Robolectric tests of the alerts screen's three tabs, a task's form and the start-day
 * alarm. Each test logs in through AppFixture and runs a full sync, so the local database holds
 * the server's seed rows. It then opens AlertsActivity on a tab index: 0 lists follow-ups, 1
 * schedules and 2 tasks. It clicks through the screens that follow with the Screens helpers. The
 * checks cover toasts and view text, the local database through Screens.rows, and the server's
 * tables through Screens.server after an upsync or a full sync.
 */
package com.solvelix.bizzypulse;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.solrivan.jsonwizard.activities.JsonFormActivity;
import com.solvelix.bizzypulse.clientfollowup.ClientInfo_Action;
import com.solvelix.bizzypulse.clientfollowup.ClientsInfoActivity;
import com.solvelix.bizzypulse.clientfollowup.ClientsInfo_Action_Start;
import com.solvelix.bizzypulse.clientfollowup.TaskClientInfo_Action;
import com.solvelix.bizzypulse.clientfollowup.TaskClientInfo_Activity;
import com.solvelix.bizzypulse.clientfollowup.TaskClientsInfoActivity;
import com.solvelix.bizzypulse.receiver.StartDayAlarmReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.StandInServer;

import static com.solvelix.bizzypulse.Screens.rows;
import static com.solvelix.bizzypulse.Screens.server;
import static com.solvelix.bizzypulse.Screens.tab;
import static com.solvelix.bizzypulse.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The alerts, schedules and tasks tabs, a task's form, the start-day reminder. */
@RunWith(RobolectricTestRunner.class)
public class AlertsTest {

    /**
     * The order is login first, which resets the server and opens home, then the full sync that
     * fills the local tables the tabs read. A location fix is set before the activity opens.
     */
    private static AlertsActivity alerts(int tab) {
        AppFixture.login();
        AppFixture.sync("fullsync");
        Screens.fix(12.9770, 77.6020);
        return Screens.open(AlertsActivity.class, new Intent().putExtra("tab", tab));
    }

    private static ListView list(AlertsActivity alerts, Class<? extends Fragment> tab) {
        // Each tab's fragment view is found by its class through Screens.tab, and its list has the
        // id list.
        return (ListView) tab(alerts, tab).findViewById(R.id.list);
    }

    @Test
    public void alertsTabListsDueFollowupsAndOpensTheirAction() {
        AlertsActivity alerts = alerts(0);
        ListView list = list(alerts, AlertsFragment.class);
        // Titles appear in list order. Row 1 is the payment reminder: its action tab must show the
        // same title, and the client screen's intent must carry Alert as Referrer.
        assertEquals("[Collect order, Payment reminder call]", texts(list, R.id.title).toString());
        Screens.clickRow(list, 1);
        ClientsInfoActivity client = Screens.next(alerts, ClientsInfoActivity.class);
        assertEquals("Alert", client.getIntent().getStringExtra("Referrer"));
        assertEquals("Payment reminder call", ((TextView) tab(client, ClientInfo_Action.class).findViewById(R.id.txtActionTitle)).getText().toString());
    }

    @Test
    public void closingAScheduleWritesLogsThatReachTheServer() {
        AlertsActivity alerts = alerts(1);
        ListView list = list(alerts, SchedulesFragment.class);
        assertEquals("[Green Leaf Traders]", texts(list, R.id.txtclientname).toString());
        Screens.clickRow(list, 0);
        ClientsInfoActivity client = Screens.next(alerts, ClientsInfoActivity.class);
        // Start on the action tab opens ClientsInfo_Action_Start. The description typed there must
        // reach the uploaded activity log's message.
        tab(client, ClientInfo_Action.class).findViewById(R.id.Startbutton).performClick();
        ClientsInfo_Action_Start start = Screens.next(client, ClientsInfo_Action_Start.class);
        ((EditText) start.findViewById(R.id.txtFollowDesc)).setText("Shelves restocked");
        shadowOf(start).clickMenuItem(R.id.action_next);
        // One second of idling lets the save and its toast finish before upsync pushes local
        // changes to the server.
        AppFixture.idle(1);
        assertEquals("Schedule completed successfully", ShadowToast.getTextOfLatestToast());
        AppFixture.sync("upsync");

        // After upsync the server must hold the schedule's follow-up log as Close, plus an
        // ActivityLog row whose ParentId is the schedule id and whose type is the act_schFollowup
        // string.
        assertEquals("Close", server("SchFollowUpLog", "FollowupId", "S001").get("Status"));
        Map<String, String> log = server("ActivityLog", "ParentId", "S001");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.act_schFollowup), log.get("ActivityType"));
        assertTrue(log.get("Message").contains("Shelves restocked"));
    }

    @Test
    public void scheduleClosedOnTheServerIsNoLongerCurrent() throws Exception {
        AppFixture.login();
        // S002 is marked closed on the server before the full sync. The ViewCurrSchFollowup view
        // must then drop S002 and still hold S001.
        StandInServer.put("SchFollowUpLog", StandInServer.row("FollowupId", "S002", "Status", "Close"));
        AppFixture.sync("fullsync");
        assertEquals(1, rows("select * from ViewCurrSchFollowup where FollowupId=?", "S001").size());
        assertEquals(0, rows("select * from ViewCurrSchFollowup where FollowupId=?", "S002").size());
    }

    @Test
    public void taskFormOnceSavedMovesTheTaskAndLogsItOnTheServer() {
        AlertsActivity alerts = alerts(2);
        ListView list = list(alerts, TasksFragment.class);
        // Three seed tasks in list order. The third carries a bad form reference and is the one
        // taskWithAnInvalidReferenceGivesTheMessage opens.
        assertEquals("[Audit the shelf at Sunrise Stores, Run the retail survey, Task with a bad form reference]", texts(list, R.id.Title).toString());
        Screens.clickRow(list, 0);
        TaskClientsInfoActivity task = Screens.next(alerts, TaskClientsInfoActivity.class);
        tab(task, TaskClientInfo_Action.class).findViewById(R.id.Startbutton).performClick();
        JsonFormActivity form = Screens.next(task, JsonFormActivity.class);
        ViewGroup page = (ViewGroup) form.getVisibleFragment().getView().findViewById(R.id.main_layout);
        ((EditText) page.getChildAt(0)).setText("Shelf audited");
        // As in JsonFormActivityTest.save, back and then the DialogFragment's positive button
        // confirm the save. Screens.returnTo then delivers the form's result to the task screen.
        form.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppFixture.idle(1);
        for (android.support.v4.app.Fragment f : form.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) {
                ((DialogFragment) f).getDialog().findViewById(Dialog.ACTION_POSITIVE).performClick();
            }
        }
        AppFixture.idle(1);
        Screens.returnTo(task, form);

        assertEquals("Completed", ((TextView) tab(task, TaskClientInfo_Action.class).findViewById(R.id.Stage)).getText().toString());
        AppFixture.sync("fullsync"); // the periodic one: the form asked only for a media sync
        // StageId 2 and the log row's Stage of Completed show that the move reached the server.
        // One TblProcess_FormActivity row for FormMasterId 11 shows that the filled form was
        // stored locally.
        assertEquals("2", server("TblTask", "TaskId", "K001").get("StageId"));
        Map<String, String> log = server("TblTask_ActivityTransaction_Log", "Action_Task_ID", "K001");
        assertEquals("Store audit: Form Filled", log.get("ActionType"));
        assertEquals("Completed", log.get("Stage"));
        assertEquals(1, rows("select * from TblProcess_FormActivity where FormMasterId='11'").size());
        // Reopening the first task row builds a new task screen. The timeline on its activity tab
        // must list just the form-filled entry.
        Screens.clickRow(list, 0);
        View timeline = tab(Screens.next(alerts, TaskClientsInfoActivity.class), TaskClientInfo_Activity.class);
        assertEquals("[Store audit: Form Filled]", texts((ListView) timeline.findViewById(R.id.list), R.id.txtActivityTitle).toString());
    }

    @Test
    public void taskWithAnInvalidReferenceGivesTheMessage() {
        AlertsActivity alerts = alerts(2);
        Screens.clickRow(list(alerts, TasksFragment.class), 2);
        TaskClientsInfoActivity task = Screens.next(alerts, TaskClientsInfoActivity.class);
        Screens.click(tab(task, TaskClientInfo_Action.class).findViewById(R.id.Startbutton));
        // Row 2's task points at a form id that is not valid, so Start must show this toast
        // instead of opening a form.
        assertEquals("Configuration Error! Form Id is not valid", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startDayReminderOpensWhenTheDayIsNotStarted() throws Exception {
        MainActivity main = AppFixture.login();
        // From the alarms scheduled after login, only those whose PendingIntent targets
        // StartDayAlarmReceiver are fired, by sending their operation directly.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            PendingIntent operation = alarm.operation;
            if (StartDayAlarmReceiver.class.getName().equals(shadowOf(operation).getSavedIntent().getComponent().getClassName())) {
                operation.send();
            }
        }
        AppFixture.idle(1);
        // The activity the receiver started is read from the application's shadow, and its intent
        // opens the reminder screen.
        Intent reminder = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        StartDayAlarmActivity screen = Screens.open(StartDayAlarmActivity.class, reminder);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Your day is not started yet. Please start your day.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button must start MainDispActivity and finish the reminder screen.
        Screens.click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(MainDispActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
