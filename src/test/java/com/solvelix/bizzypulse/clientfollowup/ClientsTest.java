/*
 * Robolectric tests of the client follow-up screens: lists and search, the three-page client
 * screen, visits, cancel and postpone, new and edited leads, and region schedules. Each test
 * starts logged in after a full sync, with a GPS fix near the seeded clients. The steps go through
 * the Screens helpers, and the results are checked in local rows and in StandInServer rows after
 * an upsync. page finds a list by its fragment's ClientType, openClient goes from the client list
 * to one client's screen, and pickToday accepts the date picker's date.
 */
package com.solvelix.bizzypulse.clientfollowup;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solvelix.bizzypulse.AlertsActivity;
import com.solvelix.bizzypulse.AppFixture;
import com.solvelix.bizzypulse.R;
import com.solvelix.bizzypulse.SchedulesFragment;
import com.solvelix.bizzypulse.Screens;
import com.solvelix.bizzypulse.adapters.ClientActivityListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import standin.StandInServer;

import static com.solvelix.bizzypulse.Screens.rows;
import static com.solvelix.bizzypulse.Screens.server;
import static com.solvelix.bizzypulse.Screens.tab;
import static com.solvelix.bizzypulse.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Client and lead lists, the client screen, follow-ups, new and edited leads, regions. */
@RunWith(RobolectricTestRunner.class)
public class ClientsTest {

    @Before
    public void loggedInAndSynced() {
        AppFixture.login();
        AppFixture.sync("fullsync");
        // The fix is set up front because the geotag and region checks compare against a current
        // location.
        Screens.fix(12.9770, 77.6020);
    }

    /**
     * The list comes from the fragment whose ClientType argument matches; if none matches, the
     * test fails with the type as its message.
     */
    private static ListView page(ClientsListActivity clients, String type) {
        for (android.support.v4.app.Fragment f : clients.getSupportFragmentManager().getFragments()) {
            if (type.equals(f.getArguments().getString("ClientType"))) {
                return (ListView) f.getView().findViewById(R.id.list);
            }
        }
        throw new AssertionError(type);
    }

    /** Drawer item 101 (Clients), then the client's row. */
    private static ClientsInfoActivity openClient(String name) {
        // The tab extra counts from 1, so tab 1 opens the clients page; tab 2 opens pager page 1,
        // the leads.
        ClientsListActivity clients = Screens.open(ClientsListActivity.class, new Intent().putExtra("tab", 1));
        ListView list = page(clients, "Client");
        Screens.clickRow(list, texts(list, R.id.custname).indexOf(name));
        return Screens.next(clients, ClientsInfoActivity.class);
    }

    private static void pickToday(ClientsInfo_Action_AddFollowup next) {
        Screens.click(next.findViewById(R.id.imgChangeDate));
        // The picker fragment is found by its tag, and clicking its ok button accepts the date it
        // opened with.
        DialogFragment picker = (DialogFragment) next.getFragmentManager().findFragmentByTag("Datepickerdialog");
        Screens.click(picker.getDialog().findViewById(R.id.ok));
    }

    @Test
    public void clientsAndLeadsListedAndSearched() {
        ClientsListActivity clients = Screens.open(ClientsListActivity.class, new Intent().putExtra("tab", 2));
        assertEquals(1, ((android.support.v4.view.ViewPager) clients.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("[Metro Mart, City Pharma]", texts(page(clients, "Lead"), R.id.custname).toString());
        assertEquals("[Sunrise Stores, Green Leaf Traders]", texts(page(clients, "Client"), R.id.custname).toString());

        EditText search = (EditText) clients.getWindow().getDecorView().findViewById(R.id.txtSearch);
        // Search filters without regard to case: "ci" keeps City Pharma among the leads.
        search.setText("ci");
        assertEquals("[City Pharma]", texts(page(clients, "Lead"), R.id.custname).toString());
        // Clearing the text brings back both leads.
        search.setText("");
        assertEquals(2, page(clients, "Lead").getAdapter().getCount());
    }

    @Test
    public void clientOpensOnThreeTabsAndItsRevisionsReachTheServer() {
        ClientsInfoActivity client = openClient("Sunrise Stores");
        // The client screen opens on the middle page, 1, of its three pages.
        assertEquals(1, ((android.support.v4.view.ViewPager) client.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("Collect order", ((TextView) tab(client, ClientInfo_Action.class).findViewById(R.id.txtActionTitle)).getText().toString());
        ListView log = (ListView) tab(client, ClientInfo_Activity.class).findViewById(R.id.list);
        assertEquals("[Collect order]", texts(log, R.id.txtActivityTitle).toString());

        View info = tab(client, ClientInfo_Info.class);
        assertEquals("Sunrise Stores", ((TextView) info.findViewById(R.id.txtClientName)).getText().toString());
        Screens.click(info.findViewById(R.id.btnChangeType));
        // Picking item 1 of the type dialog is what the server later shows as ClientTypeId 2.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        AppFixture.idle(1);
        info.findViewById(R.id.geotag).performClick();
        // The geotag waits for the next fix; its coordinates become the tag, stored as 12.976
        // without the trailing zero.
        Screens.fix(12.9760, 77.6045);
        assertEquals("Client Geo-Tagged Successfully.", ShadowToast.getTextOfLatestToast());
        AppFixture.sync("upsync");

        // Each change goes up as its own ClientRevision row, whose NewValue is a JSON object.
        assertEquals("{\"ClientTypeId\":\"2\"}", server("ClientRevision", "RevisionType", "ClientType").get("NewValue"));
        assertEquals("{\"Lat\":\"12.976\",\"Long\":\"77.6045\"}", server("ClientRevision", "RevisionType", "GeoTag").get("NewValue"));
    }

    @Test
    public void geoTagOnARoundCoordinateShowsIt() {
        View info = tab(openClient("Sunrise Stores"), ClientInfo_Info.class);
        info.findViewById(R.id.geotag).performClick();
        // A round latitude keeps its decimal in the text, so 13.0 is shown and not 13.
        Screens.fix(13.0, 77.5);
        assertEquals("13.0,77.5", ((TextView) info.findViewById(R.id.txtClientLocation)).getText().toString());
    }

    @Test
    public void scheduleRowShowsItsIconInARecycledRow() {
        // Two rows are added so that the second getView gets the first row's view to reuse; the
        // SchFollowUpLog row must still show its schedule icon.
        ClientActivityListAdapter adapter = new ClientActivityListAdapter(RuntimeEnvironment.getApplication());
        for (String type : new String[]{"FollowUpLog", "SchFollowUpLog"}) {
            HashMap<String, String> row = new HashMap<String, String>();
            row.put("ActivityType", type);
            row.put("TimeStamp", "2026-01-05 10:00:00");
            adapter.add(row);
        }
        View row = adapter.getView(1, adapter.getView(0, null, null), null);
        assertEquals(View.VISIBLE, row.findViewById(R.id.imgSchedule).getVisibility());
    }

    @Test
    public void visitOutcomeAndNextFollowupReachTheServer() {
        ClientsInfoActivity client = openClient("Sunrise Stores");
        // Start offers a choice dialog; item 0 leads to the visit-start screen.
        Screens.click(tab(client, ClientInfo_Action.class).findViewById(R.id.Startbutton));
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        ClientsInfo_Action_Start start = Screens.next(client, ClientsInfo_Action_Start.class);
        ((EditText) start.findViewById(R.id.txtFollowDesc)).setText("Took an order for tea");
        shadowOf(start).clickMenuItem(R.id.action_next);
        ClientsInfo_Action_AddFollowup next = Screens.next(start, ClientsInfo_Action_AddFollowup.class);
        ((EditText) next.findViewById(R.id.txtFollowTitle)).setText("Deliver the order");
        // Done without a follow-up date is refused with a toast, and the screen stays open.
        Screens.click(next.findViewById(R.id.btnDone));
        assertEquals("Please enter followup date", ShadowToast.getTextOfLatestToast());
        pickToday(next);
        Screens.click(next.findViewById(R.id.btnDone));
        assertTrue(next.isFinishing());
        AppFixture.sync("upsync");

        // The closed follow-up's id is read locally, then the chain is checked on the server. The
        // new follow-up points back to it and is Open. The checkout ActivityLog row carries the
        // visit note and has a parent activity whose ParentId is the closed follow-up.
        String closed = rows("select FollowupId from FollowUpLog where ClientId='C001' and Title='Collect order'").get(0).get("FollowupId");
        assertEquals("Close", server("FollowUpLog", "FollowupId", closed).get("Status"));
        Map<String, String> open = server("FollowUpLog", "Title", "Deliver the order");
        assertEquals(closed, open.get("ParentFollowupId"));
        assertEquals("Open", open.get("Status"));
        Map<String, String> checkout = server("ActivityLog", "FollowupId", open.get("FollowupId"));
        assertTrue(checkout.get("Message").contains("Took an order for tea"));
        assertEquals(closed, server("ActivityLog", "ActivityId", checkout.get("ParentId")).get("ParentId"));
    }

    @Test
    public void cancelAndPostponeNeedARemarkThatIsKept() {
        ClientsInfoActivity client = openClient("Green Leaf Traders");
        View action = tab(client, ClientInfo_Action.class);
        Screens.click(action.findViewById(R.id.cancelbutton));
        // Confirming cancel with an empty remark is refused: a toast appears and no screen is
        // started.
        Screens.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("Please enter remark", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(client).getNextStartedActivity());

        Screens.click(action.findViewById(R.id.postponebutton));
        AlertDialog remark = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) remark.findViewById(R.id.txtremarks)).setText("Shop closed today");
        Screens.click(remark.getButton(AlertDialog.BUTTON_POSITIVE));
        // A postpone with a remark opens AddFollowup with ActType Postpone.
        ClientsInfo_Action_AddFollowup next = Screens.next(client, ClientsInfo_Action_AddFollowup.class);
        assertEquals("Postpone", next.getIntent().getStringExtra("ActType"));
        pickToday(next);
        Screens.click(next.findViewById(R.id.btnDone));
        // Afterwards, the old follow-up must be closed with Stage Postpone, keep the remark as
        // Reason and carry a full date-time as ClosingDate.
        Map<String, String> old = rows("select * from FollowUpLog where Title='Payment reminder call'").get(0);
        assertEquals("Close", old.get("Status"));
        assertEquals("Postpone", old.get("Stage"));
        assertEquals("Shop closed today", old.get("Reason"));
        assertTrue(old.get("ClosingDate").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        AppFixture.sync("upsync");
        assertEquals("Shop closed today", server("FollowUpLog", "Title", "Payment reminder call").get("Reason"));
    }

    @Test
    public void newLeadIsRefusedOrSavedWithItsFirstFollowup() {
        ClientsListActivity clients = Screens.open(ClientsListActivity.class, new Intent().putExtra("tab", 2));
        shadowOf(clients).clickMenuItem(R.id.action_client);
        ClientAddChange lead = Screens.next(clients, ClientAddChange.class);
        // Next is refused with an empty name, and again with the name of an existing lead.
        shadowOf(lead).clickMenuItem(R.id.action_next);
        AppFixture.idle(1);
        assertEquals("Please Enter Client Name", ShadowToast.getTextOfLatestToast());
        EditText name = (EditText) lead.findViewById(R.id.txtClientName);
        name.setText("Metro Mart");
        shadowOf(lead).clickMenuItem(R.id.action_next);
        AppFixture.idle(1);
        assertEquals("Client Name Already Exists.", ShadowToast.getTextOfLatestToast());

        name.setText("Lotus Bakery");
        ((EditText) lead.findViewById(R.id.txtAddress)).setText("12 Church Street");
        shadowOf(lead).clickMenuItem(R.id.action_next);
        AppFixture.idle(1);
        // Item 2 of the dialog shown after Next starts the first visit; the saved client ends up
        // with ClientTypeId 2.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        ClientsInfo_Action_Start start = Screens.next(lead, ClientsInfo_Action_Start.class);
        ((EditText) start.findViewById(R.id.txtFollowDesc)).setText("Interested in the catalogue");
        shadowOf(start).clickMenuItem(R.id.action_next);
        ClientsInfo_Action_AddFollowup next = Screens.next(start, ClientsInfo_Action_AddFollowup.class);
        pickToday(next);
        Screens.click(next.findViewById(R.id.btnDone));
        AppFixture.sync("upsync");

        Map<String, String> client = server("ClientMaster", "ClientName", "Lotus Bakery");
        assertEquals("2", client.get("ClientTypeId"));
        assertEquals("12 Church Street", client.get("Address"));
        assertEquals("Open", rows("select Status from ViewCurrFollowup where ClientName='Lotus Bakery'").get(0).get("Status"));
        // The new client ends with two FollowUpLog rows, and its current follow-up is Open.
        assertEquals(2, rows("select * from FollowUpLog where ClientId=?", client.get("ClientId")).size());
    }

    @Test
    public void editingALeadUpdatesClientMaster() {
        ClientsListActivity clients = Screens.open(ClientsListActivity.class, new Intent().putExtra("tab", 2));
        Screens.clickRow(page(clients, "Lead"), 0);
        ClientsInfoActivity client = Screens.next(clients, ClientsInfoActivity.class);
        ((android.support.v4.view.ViewPager) client.findViewById(R.id.pager)).setCurrentItem(0);
        shadowOf(client).clickMenuItem(R.id.action_edit);
        ClientAddChange edit = Screens.next(client, ClientAddChange.class);
        ((EditText) edit.findViewById(R.id.txtCity)).setText("Mysuru");
        shadowOf(edit).clickMenuItem(R.id.action_done);
        AppFixture.idle(1);
        assertTrue(edit.isFinishing());
        AppFixture.sync("upsync");
        // The first lead row is the client with ClientId L001 in the synced data.
        assertEquals("Mysuru", server("ClientMaster", "ClientId", "L001").get("City"));
    }

    @Test
    public void regionScheduleOpensItsRegionMarkedInsideOrOutside() throws Exception {
        // The schedule is for today at 09:00 with Type Region, so it appears on the alerts'
        // schedules page and opens RegionActivity.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        StandInServer.put("SchFollowUpLog", StandInServer.row("FollowupId", "S009", "ClientId", "R101", "Status", "Open",
                "Title", "Block survey", "FollowupTypeId", "1", "FollowupDate", today + " 09:00:00", "IsActive", "1", "Type", "Region"));
        AppFixture.sync("downsync");
        AlertsActivity alerts = Screens.open(AlertsActivity.class, new Intent().putExtra("tab", 1));
        ListView schedules = (ListView) tab(alerts, SchedulesFragment.class).findViewById(R.id.list);
        Screens.clickRow(schedules, texts(schedules, R.id.txtclientname).indexOf("MG Road north block"));
        RegionActivity region = Screens.next(alerts, RegionActivity.class);

        // Page 0 is found by the tag FragmentPagerAdapter gives its fragments:
        // "android:switcher:", the pager's id, then the position.
        ListView list = (ListView) region.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0").getView().findViewById(R.id.list);
        assertEquals("[MG Road north block]", texts(list, R.id.textSubRegion).toString());
        // Clicking the row checks the current fix against the region: the fix from setup reads
        // Inside, and the fix at 12.97, 77.61 reads Outside.
        Screens.clickRow(list, 0);
        assertEquals("[Inside]", texts(list, R.id.txtStatus).toString());
        Screens.fix(12.9700, 77.6100);
        Screens.clickRow(list, 0);
        assertEquals("[Outside]", texts(list, R.id.txtStatus).toString());
        shadowOf(region).clickMenuItem(R.id.action_order);
        Intent order = shadowOf(region).getNextStartedActivity();
        // The order action passes the region's ClientId together with TrgType Region.
        assertEquals("R101 Region", order.getStringExtra("ClientId") + " " + order.getStringExtra("TrgType"));
    }
}
