/*
 * Shows the cart header: the item count, the total and a checkout button when the primary cart has
 * items, otherwise an empty-cart layout with a prompt. The checkout button opens CheckOutActivity
 * for a result through the host activity. Whenever a header layout is inflated, its panel
 * indicator image is handed to the hosting ProductListActivity, so this fragment must be hosted by
 * that class. updateFragmentData refreshes in place by checking which layout container id is
 * present under the saved parent, then either updates the text or swaps layouts.
 */
package com.solvelix.bizzypulse.ordermanagement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.solvelix.bizzypulse.R;
import com.solvelix.bizzypulse.commonhelper.MoneyHelper;
import com.solvelix.bizzypulse.ordermanagement.helpers.PrimaryCartHelper;
import com.solvelix.bizzypulse.reporting.BizzyApplication;
import com.solvelix.bizzypulse.utils.Constants;

public class CartHeaderFragment extends Fragment {

    private static final String TAG = "CART_HEADER";

    private ViewGroup parentContainer;
    private PrimaryCartHelper primaryCartHelper;
    Context mContext;
    BizzyApplication globalApplication;

    private long currentCartType;

    TextView thresholdLimit;
    private boolean first_time = false;
    int progress;
    float progress_float;

    public CartHeaderFragment() {
        // Required empty public constructor
    }

    /**
     * Started through the activity rather than the fragment, so the result with
     * Constants.CHECKOUT_REQ_ID is delivered to the host activity's onActivityResult.
     */
    private void btnClickHandler(View v) {

        Intent intent = new Intent(getActivity(), CheckOutActivity.class);
        getActivity().startActivityForResult(intent, Constants.CHECKOUT_REQ_ID);
    }

    @Override
    public void onAttach(Activity activity) {
        Log.d(TAG, "onAttach");
        super.onAttach(activity);
    }

    /**
     * Only "total" is set, and only when the cart type is 1.
     */
    private JsonObject getHelperValuesObj() {

        JsonObject rObj = new JsonObject();
        currentCartType = globalApplication.getCurrentCartType();
        // Cart type 1 is the primary cart
        if(currentCartType == 1L) {
            float total = primaryCartHelper.getTotal();
            rObj.addProperty("total", total);
        }

        return rObj;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        globalApplication = (BizzyApplication) getActivity().getApplicationContext();
        mContext = globalApplication.getApplicationContext();

        primaryCartHelper = PrimaryCartHelper.getInstance(mContext);
    }

    private class Holder {

        TextView quantity;
        TextView total;
        ProgressBar progressBar;
        Button checkoutButton;
    }

    /**
     * When the view carries no Holder tag, a Holder is built by looking up the quantity, total,
     * progress bar and checkout button views by id.
     */
    private void updateNonEmptyContainer(View view) {

        Holder h = (Holder) view.getTag();
        if(h == null) {
            h = new Holder();
            h.quantity = (TextView) view.findViewById(R.id.cart_header_quantity);
            h.total = (TextView) view.findViewById(R.id.cart_header_total);
            h.progressBar = (ProgressBar) view.findViewById(R.id.cart_header_progressBar);
            h.checkoutButton = (Button) view.findViewById(R.id.cart_header_checkout_button);
        }

        JsonObject helperObj = getHelperValuesObj();
        // getHelperValuesObj also refreshes currentCartType, which the check below then uses.
        float total = helperObj.get("total").getAsFloat();

        if(currentCartType == 1L) {

            int quantity = PrimaryCartHelper.getNoItems(mContext);
            // Concatenating with "" turns the count into text; passing the int directly would make
            // setText treat it as a string resource id.
            h.quantity.setText("" + quantity);

            h.total.setText(MoneyHelper.toMoney(total));
            // A new listener is set on every refresh and replaces the previous one.
            h.checkoutButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    btnClickHandler(v);
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Log.d(TAG, "onCreateView");
        View v;
        parentContainer = container;
        first_time = true;

        currentCartType = globalApplication.getCurrentCartType();
        // The non-empty layout is used only for cart type 1 with items; every other cart type gets
        // the empty layout.
        if(currentCartType == 1L && !PrimaryCartHelper.getIsEmpty(mContext)) {

            v = inflater.inflate(R.layout.cart_header_non_empty, container, false);
            updateNonEmptyContainer(v);
            updateParentPanelIndicator(v);
        }
        else {

            v = inflater.inflate(R.layout.cart_header_empty, container, false);
            thresholdLimit =(TextView) v.findViewById(R.id.minimumFreeAmount);
            updateParentPanelIndicator(v);
        }

        return v;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        Log.d(TAG, "onDetach");
        super.onDetach();
    }

    @Override
    public void onPause() {
        Log.d(TAG,"onPause");
        super.onPause();
    }

    @Override
    public void onStart() {
        Log.d(TAG,"onStart");
        super.onStart();
    }

    @Override
    public void onStop() {
        Log.d(TAG,"onStop");
        super.onStop();
    }

    public void updateFragmentData() {

        Log.d(TAG, "in updateFragmentData");
        if(parentContainer == null)
            Log.e(TAG, "Something seriously went wrong with the parent ViewGroup");

        View emptyContainer = parentContainer.findViewById(R.id.cart_header_empty_layout_container);
        View nonEmptyContainer = parentContainer.findViewById(R.id.cart_header_non_empty_layout_container);
        LayoutInflater inflater;
        Activity activity = getActivity();
        View v;

        currentCartType = globalApplication.getCurrentCartType();
        if(currentCartType == 1L) {

            // The returned object is discarded; the call only refreshes currentCartType.
            getHelperValuesObj();

            if(!PrimaryCartHelper.getIsEmpty(mContext)) {

                if(emptyContainer == null && nonEmptyContainer != null) {

                    updateNonEmptyContainer(nonEmptyContainer);
                    return;
                }
                if(emptyContainer != null && nonEmptyContainer == null) {

                    parentContainer.removeAllViews();
                    inflater = LayoutInflater.from(activity);
                    v = inflater.inflate(R.layout.cart_header_non_empty, parentContainer);
                    updateParentPanelIndicator(v);
                    updateNonEmptyContainer(v);
                    return;
                }
                // Reached when both containers or neither are found; execution then falls through
                // to the empty-cart handling below.
                Log.e(TAG, "Something seriously went wrong man 2!!");
            }

            // The cart is empty but the non-empty layout is showing, so the empty layout is
            // inflated into the parent, its prompt set and the new indicator passed to the host.
            if(nonEmptyContainer != null && emptyContainer == null) {
                parentContainer.removeAllViews();
                inflater = LayoutInflater.from(activity);
                v = inflater.inflate(R.layout.cart_header_empty, parentContainer);
                thresholdLimit =(TextView)v.findViewById(R.id.minimumFreeAmount);
                thresholdLimit.setText("Add items to create an order.");
                updateParentPanelIndicator(v);
            }
            else if(emptyContainer != null) {
                thresholdLimit.setText("Add items to create an order.");
            }
        }
    }

    /**
     * Casts the host to ProductListActivity; the cast throws ClassCastException if the fragment is
     * attached to any other activity.
     */
    public void updateParentPanelIndicator(View view) {

        ProductListActivity hostingActivity = (ProductListActivity) getActivity();
        hostingActivity.setPanelIndicator((ImageView)view.findViewById(R.id.panel_indicator));
    }
}
