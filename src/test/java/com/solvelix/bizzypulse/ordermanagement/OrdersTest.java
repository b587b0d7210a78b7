/*
 * Drives the order screens through Robolectric the way a user reaches them: login, a full sync, a
 * client's screen and its Order menu, then the catalogue from the order list's add button. Each
 * helper builds the next activity from the intent that the previous click left on a shadow, so
 * openOrders must run before openCatalogue and checkoutOneTea. Assertions read widget text, rows
 * queried through MyDBManager, and the server's tables after an upsync. Cart totals are sums of
 * the seed prices, 110 for the tea and 165 for the coffee. Failures collects the events whose
 * EventBus subscriber threw.
 */
package com.solvelix.bizzypulse.ordermanagement;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.solvelix.bizzypulse.AppFixture;
import com.solvelix.bizzypulse.Dao.LineItemRepository;
import com.solvelix.bizzypulse.PTevents.CheckoutEvents;
import com.solvelix.bizzypulse.R;
import com.solvelix.bizzypulse.clientfollowup.ClientsInfoActivity;
import com.solvelix.bizzypulse.ordermanagement.adapters.ReviewCartEntryAdapter;
import com.solvelix.bizzypulse.ordermanagement.helpers.PrimaryCartHelper;
import com.solvelix.bizzypulse.utils.MyDBManager;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.SubscriberExceptionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A client's orders and their cancellation, the catalogue, the cart panel, checkout and the product page. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    /** After login and a sync, the Clients list's route to a client, then its Order menu. */
    static OrderListActivity openOrders() {
        // Login and the full sync come first; the screens opened afterwards read what these leave
        // in the local database.
        AppFixture.login();
        AppFixture.sync("fullsync");
        // The extras copy what the Clients list passes, so the client screen starts as it would
        // from there; C001 is the client whose orders the tests assert.
        Intent client = new Intent(RuntimeEnvironment.getApplication(), ClientsInfoActivity.class)
                .putExtra("ClientId", "C001").putExtra("ClientName", "Sunrise Stores")
                .putExtra("IsFollowup", true).putExtra("Referrer", "Client");
        ClientsInfoActivity info = Robolectric.buildActivity(ClientsInfoActivity.class, client).setup().get();
        AppFixture.idle(1);
        // The click only records an intent on the shadow; the order list exists once it is built
        // from that intent below.
        info.findViewById(R.id.action_order).performClick();
        OrderListActivity orders = Robolectric.buildActivity(OrderListActivity.class,
                shadowOf(info).getNextStartedActivity()).setup().get();
        AppFixture.idle(1);
        return orders;
    }

    /** The order list's add button opens the catalogue. */
    static ActivityController<ProductListActivity> openCatalogue(OrderListActivity orders) {
        orders.findViewById(R.id.fabBtnAdd).performClick();
        // The controller is returned rather than the activity, so tests can pause, resume or
        // recreate the catalogue.
        ActivityController<ProductListActivity> c = Robolectric.buildActivity(ProductListActivity.class,
                shadowOf(orders).getNextStartedActivity()).setup();
        AppFixture.idle(1);
        return c;
    }

    /**
     * Reads the text of that view id in each row the ListView has laid out as a child, in screen
     * order; rows that are not attached children are not read.
     */
    static List<String> texts(ListView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return out;
    }

    /**
     * Finds a catalogue row by its product name; for a name not shown, indexOf gives -1,
     * getChildAt returns null and the caller's findViewById throws.
     */
    static View product(ProductListActivity a, String name) {
        ListView list = (ListView) a.findViewById(R.id.listView1);
        return list.getChildAt(texts(list, R.id.ProductName).indexOf(name));
    }

    static void click(ProductListActivity a, String name, int button) {
        product(a, name).findViewById(button).performClick();
        AppFixture.idle(1);
    }

    /** Types a quantity and leaves the field, as the user moving on to another row. */
    static void type(EditText field, String qty, View next) {
        // Focus first, then text, then focus elsewhere; the tests assert the cart total only after
        // focus leaves, as when type(coffee, "5", tea) raises it from 275.00 to 935.00.
        field.requestFocus();
        field.setText(qty);
        next.requestFocus();
        AppFixture.idle(1);
    }

    /**
     * Looks inside cart_header_container, so the header's fields are matched there and not a view
     * with the same id elsewhere in the layout.
     */
    static String header(ProductListActivity a, int id) {
        return ((TextView) a.findViewById(R.id.cart_header_container).findViewById(id)).getText().toString();
    }

    /**
     * Copies each row into a map from column name to string value; HashMap keeps no column order,
     * an empty result gives an empty list, and the cursor is closed before returning.
     */
    static List<Map<String, String>> rows(String sql, String... args) {
        Cursor c = new MyDBManager(RuntimeEnvironment.getApplication()).open().rawQuery(sql, args);
        List<Map<String, String>> out = new ArrayList<>();
        while (c.moveToNext()) {
            Map<String, String> row = new java.util.HashMap<>();
            for (int i = 0; i < c.getColumnCount(); i++) row.put(c.getColumnName(i), c.getString(i));
            out.add(row);
        }
        c.close();
        return out;
    }

    /**
     * The client's two orders in list order: O1001 New at 820.00, then O0901 Delivered at 495.00,
     * amounts shown with two decimals.
     */
    @Test
    public void orderListShowsTheClientsOrders() {
        OrderListActivity orders = openOrders();
        ListView list = (ListView) orders.findViewById(R.id.previous_orders_content);
        assertEquals("[O1001, O0901]", texts(list, R.id.order_item_order_id).toString());
        assertEquals("[820.00, 495.00]", texts(list, R.id.order_item_total_amount).toString());
        assertEquals("[New, Delivered]", texts(list, R.id.amountStatus).toString());
    }

    @Test
    public void orderDetailsShowLinesAndStatus() {
        OrderListActivity orders = openOrders();
        // Clicking row 1 opens O0901's details inside the same activity, so order_id and
        // amountStatus are found on the order list itself; its one line is 3 × 165 = 495.00.
        shadowOf((ListView) orders.findViewById(R.id.previous_orders_content)).performItemClick(1);
        AppFixture.idle(1);
        assertEquals("O0901", ((TextView) orders.findViewById(R.id.order_id)).getText().toString());
        assertEquals("Delivered", ((TextView) orders.findViewById(R.id.amountStatus)).getText().toString());
        ListView lines = (ListView) orders.findViewById(R.id.container).findViewById(R.id.list);
        assertEquals("[Sunny Coffee 200 g]", texts(lines, R.id.product_title).toString());
        assertEquals("[3]", texts(lines, R.id.product_qt).toString());
        assertEquals("[495.00]", texts(lines, R.id.product_total).toString());
    }

    @Test
    public void catalogueShowsCategoriesPricedProductsAndSearchNarrowsThem() {
        ProductListActivity shop = openCatalogue(openOrders()).get();
        ListView drawer = (ListView) shop.findViewById(R.id.list_slidermenu);
        // The drawer lists both categories and the first category's products are shown, with
        // whole-number prices unlike the two-decimal totals.
        assertEquals("[Beverages, Snacks]", texts(drawer, R.id.txtCategoryName).toString());
        ListView products = (ListView) shop.findViewById(R.id.listView1);
        assertEquals("[Sunny Tea 250 g, Sunny Coffee 200 g]", texts(products, R.id.ProductName).toString());
        assertEquals("[110, 165]", texts(products, R.id.ItemPrice).toString());

        // Drawer position 1 is Snacks; the product list is looked up again after the switch rather
        // than reused.
        shadowOf(drawer).performItemClick(1);
        AppFixture.idle(1);
        products = (ListView) shop.findViewById(R.id.listView1);
        assertEquals("[Crunch Biscuits 100 g, Masala Chips 50 g]", texts(products, R.id.ProductName).toString());
        ((EditText) shop.findViewById(R.id.txtSearch)).setText("chips");
        AppFixture.idle(1);
        assertEquals("[Masala Chips 50 g]", texts(products, R.id.ProductName).toString());
    }

    /** The events whose subscriber threw: the bus only logs such a throw and posts this. */
    public static class Failures extends ArrayList<Object> {
        public void onEvent(SubscriberExceptionEvent e) {
            add(e.causingEvent);
        }
    }

    /**
     * Registers a fresh collector on the default bus; call it before the step under test, since
     * only failures posted afterwards are recorded.
     */
    static Failures failures() {
        Failures failures = new Failures();
        EventBus.getDefault().register(failures);
        return failures;
    }

    static void sql(String sql, Object... args) {
        // Writes to the app database directly, so a test can alter synced data before a screen
        // reads it.
        new MyDBManager(RuntimeEnvironment.getApplication()).open().execSQL(sql, args);
    }

    @Test
    public void aCategoryWithoutDescriptionStillOpensTheCatalogue() {
        OrderListActivity orders = openOrders();
        // A category with a null Description must still let the drawer list both categories.
        sql("update TblProductCategory set Description=null where Name=?", "Beverages");
        ProductListActivity shop = openCatalogue(orders).get();
        assertEquals("[Beverages, Snacks]", texts((ListView) shop.findViewById(R.id.list_slidermenu), R.id.txtCategoryName).toString());
    }

    @Test
    public void aCategoryWithoutProductsSaysSoAndAClearedSearchShowsTheListAgain() {
        OrderListActivity orders = openOrders();
        // Deletes every product with CategoryId 2 before the catalogue opens; the drawer's second
        // entry then shows the no-products text.
        sql("delete from TblProducts where CategoryId=?", "2");
        ProductListActivity shop = openCatalogue(orders).get();
        ListView products = (ListView) shop.findViewById(R.id.listView1);
        // Kept so the end of the test can check that switching category unregisters the first
        // category's adapter from the bus.
        Object beverages = products.getAdapter();
        ((EditText) shop.findViewById(R.id.txtSearch)).setText("zzz");
        ((EditText) shop.findViewById(R.id.txtSearch)).setText("tea");
        // After a query matching nothing and then one that matches, the product list is visible
        // again.
        assertEquals(View.VISIBLE, products.getVisibility());

        shadowOf((ListView) shop.findViewById(R.id.list_slidermenu)).performItemClick(1);
        AppFixture.idle(1);
        assertEquals(View.VISIBLE, shop.findViewById(R.id.no_products_text).getVisibility());
        assertFalse(EventBus.getDefault().isRegistered(beverages));
    }

    @Test
    public void recreatingTheCatalogueKeepsItsOneProductList() {
        ActivityController<ProductListActivity> shopCtl = openCatalogue(openOrders());
        shadowOf((ListView) shopCtl.get().findViewById(R.id.list_slidermenu)).performItemClick(1);
        AppFixture.idle(1);
        // After recreate the container must hold one product list, not a second one added beside
        // it, still showing the Snacks chosen before.
        shopCtl.recreate();
        AppFixture.idle(1);
        ViewGroup products = (ViewGroup) shopCtl.get().findViewById(R.id.fragment_container);
        assertEquals(1, products.getChildCount());
        assertEquals("[Crunch Biscuits 100 g, Masala Chips 50 g]",
                texts((ListView) products.findViewById(R.id.listView1), R.id.ProductName).toString());
    }

    @Test
    public void leavingTheQuantityOfAProductNotInTheCartKeepsTheCart() {
        ProductListActivity shop = openCatalogue(openOrders()).get();
        // Typing 0 into the tea, which is not in the cart, and leaving must make no subscriber
        // throw; one add afterwards gives a single tea at 110.00.
        Failures failures = failures();
        EditText coffee = (EditText) product(shop, "Sunny Coffee 200 g").findViewById(R.id.ItemQty);
        EditText tea = (EditText) product(shop, "Sunny Tea 250 g").findViewById(R.id.ItemQty);
        type(tea, "0", coffee);
        assertTrue(failures.isEmpty());
        click(shop, "Sunny Tea 250 g", R.id.BtnAdd);
        assertEquals("110.00", header(shop, R.id.cart_header_total));
    }

    @Test
    public void addAndRemoveWithAClearedQuantityFieldCountFromZero() {
        ProductListActivity shop = openCatalogue(openOrders()).get();
        EditText tea = (EditText) product(shop, "Sunny Tea 250 g").findViewById(R.id.ItemQty);
        // The field is emptied while focused; an add then counts from zero, giving one tea at
        // 110.00.
        tea.requestFocus();
        tea.setText("");
        click(shop, "Sunny Tea 250 g", R.id.BtnAdd);
        assertEquals("110.00", header(shop, R.id.cart_header_total));
        // After non-numeric text and a remove, the field reads 0.
        tea.setText("x");
        click(shop, "Sunny Tea 250 g", R.id.BtnRemove);
        assertEquals("0", tea.getText().toString());

        click(shop, "Sunny Tea 250 g", R.id.BtnAdd);
        // The cart panel's only line is the tea just added; clearing its quantity text and
        // pressing its add gives 220.00, two teas at 110.
        View line = ((ListView) shop.findViewById(R.id.cart_body_list)).getChildAt(0);
        ((TextView) line.findViewById(R.id.line_item_quantity)).setText("");
        line.findViewById(R.id.addButton).performClick();
        AppFixture.idle(1);
        assertEquals("220.00", header(shop, R.id.cart_header_total));
    }

    @Test
    public void quantitiesUpdateTheCartPanelAndZeroRemovesTheLine() {
        ProductListActivity shop = openCatalogue(openOrders()).get();
        // Two teas and one coffee give 2 lines and 2 × 110 + 165 = 385.00; removing one tea gives
        // 110 + 165 = 275.00.
        click(shop, "Sunny Tea 250 g", R.id.BtnAdd);
        click(shop, "Sunny Tea 250 g", R.id.BtnAdd);
        click(shop, "Sunny Coffee 200 g", R.id.BtnAdd);
        assertEquals("2", header(shop, R.id.cart_header_quantity));
        assertEquals("385.00", header(shop, R.id.cart_header_total));

        click(shop, "Sunny Tea 250 g", R.id.BtnRemove);
        assertEquals("275.00", header(shop, R.id.cart_header_total));

        EditText coffee = (EditText) product(shop, "Sunny Coffee 200 g").findViewById(R.id.ItemQty);
        EditText tea = (EditText) product(shop, "Sunny Tea 250 g").findViewById(R.id.ItemQty);
        // Coffee at 5 gives 110 + 5 × 165 = 935.00; tea at 0 drops its line, leaving 1 line and
        // 825.00.
        type(coffee, "5", tea);
        assertEquals("935.00", header(shop, R.id.cart_header_total));
        type(tea, "0", coffee);
        assertEquals("1", header(shop, R.id.cart_header_quantity));
        assertEquals("825.00", header(shop, R.id.cart_header_total));
        ListView lines = (ListView) shop.findViewById(R.id.cart_body_list);
        assertEquals("[Sunny Coffee 200 g]", texts(lines, R.id.line_item_title).toString());
    }

    @Test
    public void checkoutSavesTheOrderClearsTheCartAndUpsyncsIt() {
        OrderListActivity orders = openOrders();
        ActivityController<ProductListActivity> shopCtl = openCatalogue(orders);
        ProductListActivity shop = shopCtl.get();
        // Tea 1, coffee up to 2 and back to 1, then the cart panel's own add raises the tea to 2:
        // 2 × 110 + 165 = 385.00 over 2 review lines.
        click(shop, "Sunny Tea 250 g", R.id.BtnAdd);
        click(shop, "Sunny Coffee 200 g", R.id.BtnAdd);
        click(shop, "Sunny Coffee 200 g", R.id.BtnAdd);
        click(shop, "Sunny Coffee 200 g", R.id.BtnRemove);
        ListView lines = (ListView) shop.findViewById(R.id.cart_body_list);
        // Cart line order is not assumed; the tea line is found by its title.
        int tea = texts(lines, R.id.line_item_title).indexOf("Sunny Tea 250 g");
        lines.getChildAt(tea).findViewById(R.id.addButton).performClick();
        AppFixture.idle(1);

        shop.findViewById(R.id.cart_header_checkout_button).performClick();
        // The catalogue starts checkout for a result; the request is kept so the result can be
        // handed back to the catalogue later.
        ShadowActivity.IntentForResult checkout = shadowOf(shop).getNextStartedActivityForResult();
        ActivityController<CheckOutActivity> outCtl = Robolectric.buildActivity(CheckOutActivity.class,
                checkout.intent).setup();
        CheckOutActivity out = outCtl.get();
        AppFixture.idle(1);
        ListView review = (ListView) out.findViewById(R.id.review_body_list);
        assertEquals(2, review.getAdapter().getCount());
        assertEquals("385.00", ((TextView) out.findViewById(R.id.cart_body_total)).getText().toString());
        // Place order moves to the delivery page, which shows the client's name; confirm asks in
        // an AlertDialog whose positive button saves the order.
        out.findViewById(R.id.place_order_btn).performClick();
        AppFixture.idle(1);
        assertEquals("Sunrise Stores", ((TextView) out.findViewById(R.id.client_name)).getText().toString());
        ((EditText) out.findViewById(R.id.delivery_remarks)).setText("Deliver by noon");
        out.findViewById(R.id.confirm_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppFixture.idle(1);

        // The new header is found by its remark; its details, ordered by ProductId, hold subtotals
        // 220.0 and 165.0, compared as floats so the stored text format does not matter.
        List<Map<String, String>> head = rows("select * from TblOrderHeader where OrderRemark=?", "Deliver by noon");
        assertEquals(1, head.size());
        String id = head.get(0).get("Id");
        assertEquals("385.00", head.get(0).get("OrderAmount"));
        assertEquals("1", head.get(0).get("PUnitId"));
        assertEquals("[220.0, 165.0]", subTotals(rows("select * from TblOrderDetails where OrderId=? order by ProductId", id)));

        // Back to app finishes checkout; its result, given to the catalogue, finishes the
        // catalogue too and leaves cart 1 with no items.
        out.findViewById(R.id.back_to_app_btn).performClick();
        assertTrue(out.isFinishing());
        shadowOf(shop).receiveResult(checkout.intent, shadowOf(out).getResultCode(), shadowOf(out).getResultIntent());
        AppFixture.idle(1);
        assertTrue(shop.isFinishing());
        assertEquals(0, PrimaryCartHelper.getNoItems(shop));
        assertTrue(LineItemRepository.getLineItemsForCart(shop, 1).isEmpty());
        // The order list now has 3 entries, and position 2, after O1001 and O0901, holds the new
        // order's OrderNo.
        ListView list = (ListView) orders.findViewById(R.id.previous_orders_content);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(head.get(0).get("OrderNo"), ((JsonObject) list.getAdapter().getItem(2)).get("OrderNo").getAsString());

        // After an upsync the server tables hold the header and its details under the local order
        // id.
        AppFixture.sync("upsync");
        assertTrue(serverHas("TblOrderHeader", "Id", id));
        assertTrue(serverHas("TblOrderDetails", "OrderId", id));
    }

    @Test
    public void leavingCheckoutKeepsTheCartInTheCartDatabase() {
        ActivityController<ProductListActivity> shopCtl = openCatalogue(openOrders());
        ProductListActivity shop = shopCtl.get();
        click(shop, "Sunny Tea 250 g", R.id.BtnAdd);
        click(shop, "Sunny Tea 250 g", R.id.BtnAdd);
        shop.findViewById(R.id.cart_header_checkout_button).performClick();
        // The catalogue is paused while checkout is shown and resumed after the result is
        // received.
        shopCtl.pause();
        ShadowActivity.IntentForResult checkout = shadowOf(shop).getNextStartedActivityForResult();
        CheckOutActivity out = Robolectric.buildActivity(CheckOutActivity.class, checkout.intent).setup().get();
        // Back from checkout returns a result that must not finish the catalogue; the cart keeps 2
        // teas at 220.00, and one more add makes 3 at 330.00, both on screen and in the
        // repository.
        out.onBackPressed();
        shadowOf(shop).receiveResult(checkout.intent, shadowOf(out).getResultCode(), shadowOf(out).getResultIntent());
        shopCtl.resume();
        AppFixture.idle(1);
        assertFalse(shop.isFinishing());
        assertEquals("220.00", header(shop, R.id.cart_header_total));
        click(shop, "Sunny Tea 250 g", R.id.BtnAdd);
        assertEquals("330.00", header(shop, R.id.cart_header_total));
        assertEquals(3, (int) LineItemRepository.getLineItemsForCart(shop, 1).get(0).getQuantity());
    }

    /** The catalogue with one Sunny Tea in the cart, and its checkout opened on the review page. */
    static ActivityController<CheckOutActivity> checkoutOneTea() {
        ProductListActivity shop = openCatalogue(openOrders()).get();
        click(shop, "Sunny Tea 250 g", R.id.BtnAdd);
        shop.findViewById(R.id.cart_header_checkout_button).performClick();
        // Checkout is built straight from the catalogue's for-result intent; the catalogue is not
        // returned, so this checkout's result is read only from its own shadow.
        ActivityController<CheckOutActivity> outCtl = Robolectric.buildActivity(CheckOutActivity.class,
                shadowOf(shop).getNextStartedActivityForResult().intent).setup();
        AppFixture.idle(1);
        return outCtl;
    }

    @Test
    public void checkoutRecreatedOnItsPagesPlacesOneOrderAndBackStillEndsIt() {
        ActivityController<CheckOutActivity> outCtl = checkoutOneTea();
        // Recreating on the delivery page, and again after confirming, must neither lose the page
        // nor save twice: exactly one header carries the remark.
        outCtl.get().findViewById(R.id.place_order_btn).performClick();
        AppFixture.idle(1);
        outCtl.recreate();
        AppFixture.idle(1);
        ((EditText) outCtl.get().findViewById(R.id.delivery_remarks)).setText("Recreated");
        outCtl.get().findViewById(R.id.confirm_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppFixture.idle(1);
        outCtl.recreate();
        AppFixture.idle(1);
        assertEquals(1, rows("select * from TblOrderHeader where OrderRemark=?", "Recreated").size());
        // Back after the order is placed finishes with result code 0, Activity.RESULT_CANCELED.
        outCtl.get().onBackPressed();
        assertTrue(outCtl.get().isFinishing());
        assertEquals(0, shadowOf(outCtl.get()).getResultCode());
    }

    @Test
    public void backOnARecreatedReviewPageCancelsTheCheckout() {
        ActivityController<CheckOutActivity> outCtl = checkoutOneTea();
        outCtl.recreate();
        AppFixture.idle(1);
        outCtl.get().onBackPressed();
        assertTrue(outCtl.get().isFinishing());
        // On a recreated review page, back finishes with -1, Activity.RESULT_OK.
        assertEquals(-1, shadowOf(outCtl.get()).getResultCode());
    }

    @Test
    public void anEarlierCartSyncEventLetsTheReviewPageOpen() {
        // The sticky TriggerCartSyncToServer is posted before checkout exists, so sticky
        // subscribers registering later receive it; the review page must open with no subscriber
        // throwing and show 110.00.
        EventBus.getDefault().postSticky(new CheckoutEvents.TriggerCartSyncToServer());
        Failures failures = failures();
        ActivityController<CheckOutActivity> outCtl = checkoutOneTea();
        assertTrue(failures.isEmpty());
        assertEquals("110.00", ((TextView) outCtl.get().findViewById(R.id.cart_body_total)).getText().toString());
    }

    @Test
    public void reviewLinesShowMoneyAmountsAndOnlyTheirOwnAttributes() {
        // Two entries that differ only in attributes: price 1.1 and quantity 3 show as 3.30 with
        // two decimals.
        ArrayList<JsonObject> entries = new ArrayList<>();
        for (String attribute : new String[] {"Beverages", null}) {
            JsonObject entry = new JsonObject();
            entry.addProperty("sale_price", 1.1f);
            entry.addProperty("qt", 3);
            entry.addProperty("product_title", "Loose tea");
            entry.addProperty("product_image", "");
            if (attribute != null) entry.addProperty("attributes", attribute);
            entries.add(entry);
        }
        ReviewCartEntryAdapter adapter = new ReviewCartEntryAdapter(RuntimeEnvironment.getApplication(), entries);
        View row = adapter.getView(0, null, null);
        assertEquals("3.30", ((TextView) row.findViewById(R.id.line_item_total)).getText().toString());
        // The first entry's row is reused for the second, whose attribute text must then be empty,
        // not left at Beverages.
        adapter.getView(1, row, null);
        assertEquals("", ((TextView) row.findViewById(R.id.item_attribute)).getText().toString());
    }

    /**
     * Parses each SubTotal as a Float, so 220 and 220.00 both print as 220.0; rows keep the
     * query's order.
     */
    static String subTotals(List<Map<String, String>> details) {
        List<Float> out = new ArrayList<>();
        for (Map<String, String> d : details) out.add(Float.valueOf(d.get("SubTotal")));
        return out.toString();
    }

    /**
     * True once any row of that server table holds the value under the key; a row without the key
     * gives null and does not match.
     */
    static boolean serverHas(String table, String key, String value) {
        for (Map<String, String> row : StandInServer.rows(table)) {
            if (value.equals(row.get(key))) return true;
        }
        return false;
    }

    @Test
    public void cancelOrderMarksTheOrderCancelledAndUpsyncsIt() {
        OrderListActivity orders = openOrders();
        // Row 0 is O1001, status New.
        shadowOf((ListView) orders.findViewById(R.id.previous_orders_content)).performItemClick(0);
        AppFixture.idle(1);
        // Answering the confirmation with the negative button keeps New, both on screen and in
        // TblOrderHeader.
        orders.findViewById(R.id.orderDetail_cancelBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppFixture.idle(1);
        assertEquals("New", ((TextView) orders.findViewById(R.id.amountStatus)).getText().toString());
        assertEquals("New", rows("select * from TblOrderHeader where Id=?", "O1001").get(0).get("OrderStatus"));

        orders.findViewById(R.id.orderDetail_cancelBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppFixture.idle(1);
        assertEquals("Cancelled", ((TextView) orders.findViewById(R.id.amountStatus)).getText().toString());
        // Back leaves the details for the list, which now shows the first order as Cancelled.
        orders.onBackPressed();
        AppFixture.idle(1);
        ListView list = (ListView) orders.findViewById(R.id.previous_orders_content);
        assertEquals("[Cancelled, Delivered]", texts(list, R.id.amountStatus).toString());

        // The server row carries OrderStatus Cancel while the screen shows Cancelled; after the
        // upsync the local row's isSynced is 1.
        AppFixture.sync("upsync");
        assertTrue(serverHas("TblOrderHeader", "OrderStatus", "Cancel"));
        assertEquals("1", rows("select * from TblOrderHeader where Id=?", "O1001").get(0).get("isSynced"));
    }

    @Test
    public void tappingAProductsPictureOpensItsDetailScreen() {
        ProductListActivity shop = openCatalogue(openOrders()).get();
        // The picture click starts the detail screen with the product's Code extra; built from
        // that intent, it shows the name, price 110 and the package text.
        product(shop, "Sunny Tea 250 g").findViewById(R.id.ProductImage).performClick();
        Intent i = shadowOf(shop).getNextStartedActivity();
        assertEquals("BEV-001", i.getStringExtra("Code"));
        Product_DetailActivity a = Robolectric.buildActivity(Product_DetailActivity.class, i).setup().get();
        assertEquals("Sunny Tea 250 g", ((TextView) a.findViewById(R.id.ItemName)).getText().toString());
        assertEquals("110", ((TextView) a.findViewById(R.id.price)).getText().toString());
        assertEquals("250 g pack", ((TextView) a.findViewById(R.id.Package)).getText().toString());
    }
}
