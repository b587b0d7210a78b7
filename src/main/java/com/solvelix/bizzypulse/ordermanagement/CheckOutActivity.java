/*
 * Runs the checkout flow as a series of pages in R.id.container, starting with the order review
 * page on a fresh start. Alongside the fragment manager's back stack it keeps fragmentStack, a
 * stack of page tags pushed by setFragment and replaceFragment and saved across recreation;
 * onBackPressed reads its top to decide whether to cancel, complete or step back. Every exit goes
 * through the overridden finish, which returns ret_status as the result code. It subscribes to the
 * EventBus between onCreate and onDestroy: a SubmitOrderToServer event brings up the order
 * confirmed page, and clearing the cart is done by posting a ClearCart event rather than by
 * touching the cart here.
 */
package com.solvelix.bizzypulse.ordermanagement;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

import com.google.gson.JsonObject;
import com.solvelix.bizzypulse.PTevents.ApplicationEvents;
import com.solvelix.bizzypulse.PTevents.CheckoutEvents;
import com.solvelix.bizzypulse.R;
import com.solvelix.bizzypulse.ordermanagement.adapters.CatDrawerItem;
import com.solvelix.bizzypulse.reporting.BizzyApplication;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Stack;

public class CheckOutActivity extends ActionBarActivity implements OrderConfirmedFragment.OnFragmentInteractionListener,
        OrderReviewFragment.OnFragmentInteractionListener, PersonalDetailsFragment.OnFragmentInteractionListener{

    private int ret_status;  // 0: Checkout completed; -1: Cancelled

    String latestSessionId = null;
    ProgressDialog progressDialog;
    BizzyApplication globalApplication;

    private JsonObject deliveryInfoJson;

    /**
     * Tags of the pages added through setFragment and replaceFragment, with the page on screen on
     * top; changeFragment does not push onto it.
     */
    private Stack<String> fragmentStack = new Stack<String>();

    private ArrayList<CatDrawerItem> catDrawerItems;

    private static final String TAG = "DemoActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);

        globalApplication = (BizzyApplication) getApplicationContext();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        latestSessionId = globalApplication.getSessionId();

        // Register with the event bus
        EventBus.getDefault().register(this);
        progressDialog = new ProgressDialog(this);

        // The first page is added only on a fresh start. After recreation the pages are restored
        // and fragmentStack is taken back from the saved state.
        if(savedInstanceState == null) {
            ret_status = 0;
            fragmentStack.clear();
            // Guards against adding a second review page when the platform back stack already has
            // entries.
            if (getFragmentManager().getBackStackEntryCount() == 0)
                setFragment(new OrderReviewFragment(), "order_review_fragment");
        } else {
            // An ArrayList built from a Stack lists it bottom to top, so adding those elements
            // back in order rebuilds the stack with the same top.
            fragmentStack.addAll(savedInstanceState.getStringArrayList("fragment_stack"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("fragment_stack", new ArrayList<String>(fragmentStack));
    }

    @Override
    public void onBackPressed() {

        Log.d("Checkout_Activity", "onBackPressed");

        // Review page cancels; confirmed or personal-details pages end the activity; any other tag
        // steps back one page.
        String cur_tag = getCurrentTag();
        if (cur_tag == null) {
            Log.e("Checkout_Activity", "NULL tag!");
            super.onBackPressed();
        }
        else if (cur_tag.equals("order_review_fragment")) {
            ret_status = -1;
            finish();
        }
        else if (cur_tag.equals("order_confirmed_fragment") || cur_tag.equals("personal_details_fragment")) {
            // The order confirmed page finishes with status 0 and clears the cart; the personal
            // details page finishes with -1 and leaves the cart alone.
            finishWithCompleted(cur_tag.equals("order_confirmed_fragment"));
        }
        else {
            // The tag is popped before the default back handling so getCurrentTag then reports the
            // page beneath.
            fragmentStack.pop();
            super.onBackPressed();
        }
    }

    public String getCurrentTag() {

        // Returns null when no page tag has been pushed yet.
        String cur_tag = !fragmentStack.isEmpty() ? fragmentStack.peek() : null;
        Log.d("Checkout_Activity", "getCurrentTag returned " + cur_tag);
        return cur_tag;
    }

    public void finishWithCompleted(boolean clear_cart) {

        if (clear_cart) {
            ret_status = 0;
            clearCart();
        }
        else {
            ret_status = -1;
        }
        Log.i("CheckoutActivity", "(In finishWithCompleted) ret_status = " + ret_status);
        finish();
    }

    /**
     * Every exit path ends here, so the caller's onActivityResult gets ret_status as the result
     * code with an empty Intent; numerically 0 equals Activity.RESULT_CANCELED and -1 equals
     * Activity.RESULT_OK, so the caller has to read these codes by this class's meaning.
     */
    @Override
    public void finish() {

        Log.i("CheckoutActivity", "(In finish) ret_status = " + ret_status);
        Intent data = new Intent();
        setResult(ret_status, data);
        super.finish();
    }

    /**
     * The event carries the current cart type so that whichever subscriber handles ClearCart
     * empties the right cart.
     */
    private void clearCart() {
        ApplicationEvents.ClearCart clearCartEvent = new ApplicationEvents.ClearCart(globalApplication.getCurrentCartType());
        EventBus.getDefault().post(clearCartEvent);
    }

    public void deletingCartWarningDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Dang! There was an error in the checkout process. Our engineers are looking into this. We had to clear your existing cart, please shop again.")
                .setTitle("Checkout Error");
        // The handler is empty; the dialog is dismissed by the default button behaviour.
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Uses the support fragment manager, unlike the other page methods, and leaves fragmentStack
     * unchanged.
     */
    public void changeFragment(Fragment frag, String tag){

        android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, frag, tag);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Uses the platform fragment manager and pushes the tag right after commit, even though the
     * transaction itself runs later.
     */
    @Override
    public void replaceFragment(android.app.Fragment frag, String tag) {

        Log.d("Checkout_Activity", "in replaceFragment with tag " + tag);
        android.app.FragmentManager fragmentManager = getFragmentManager();
        android.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, frag, tag);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        fragmentStack.push(tag);
    }

    /**
     * Adds the page only when the container holds no fragment, so a repeat call neither adds a
     * page nor pushes a tag.
     */
    public void setFragment(android.app.Fragment frag, String tag) {

        android.app.FragmentManager fragmentManager = getFragmentManager();
        android.app.Fragment fragment = fragmentManager.findFragmentById(R.id.container);
        if (fragment == null) {
            android.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.container, frag, tag);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
            fragmentStack.push(tag);
        }
    }

    //Redirect to order section
    public void redirectToOrders(String orderId){

        // The cart is cleared before the order details page is shown; that page goes through
        // changeFragment, so fragmentStack keeps its previous top.
        clearCart();
        OrderDetailsFragment orderDetailsFragment = OrderDetailsFragment.newInstance(1);
        changeFragment(orderDetailsFragment, "Order_Details_Fragment");
    }

    public void hideProgressDialog() {

        // Checking isShowing makes repeated hide calls harmless.
        if(progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showProgressDialog() {

        // Checking isShowing keeps repeated show calls from reshowing the same dialog.
        if(!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Unregister from event bus. Failing to do that may cause errors.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    public void setDeliveryInfoJson(JsonObject json) {
        deliveryInfoJson = json;
    }

    public JsonObject getDeliveryInfoJson() {
        return deliveryInfoJson;
    }

    /**
     * EventBus calls this by its onEvent name and parameter type; once the confirmed page is on
     * top, pressing back completes the checkout and clears the cart.
     */
    public void onEvent(CheckoutEvents.SubmitOrderToServer event) {

        Log.d("Checkout_Activity", "In SubmitOrderToServer onEvent handler");

        OrderConfirmedFragment orderConfirmedFragment = new OrderConfirmedFragment();
        replaceFragment(orderConfirmedFragment, "order_confirmed_fragment");
    }

    @Override
    protected void onPause() {

        super.onPause();
    }
}
