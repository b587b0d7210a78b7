/*
 * Shows the current cart's line items, inflating either an empty-cart layout or a list layout
 * depending on PrimaryCartHelper.getIsEmpty. onCreate must run before onCreateView because it sets
 * globalApplication, mContext and primaryCartHelper, which both view paths read. For the primary
 * cart (type 1) the list is filled through a LineItemAdapter from the helper's line items, and an
 * UpdateProductListQuantities event is posted so the product list can reflect cart quantities.
 * updateFragmentData is called from outside to refresh in place: it finds out which layout is
 * showing from the container ids present under the saved parent, and either refills the list or
 * swaps one layout for the other.
 */
package com.solvelix.bizzypulse.ordermanagement;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.solvelix.bizzypulse.PTevents.MainActivityEvents;
import com.solvelix.bizzypulse.R;
import com.solvelix.bizzypulse.ordermanagement.adapters.LineItemAdapter;
import com.solvelix.bizzypulse.ordermanagement.helpers.PrimaryCartHelper;
import com.solvelix.bizzypulse.reporting.BizzyApplication;

import de.greenrobot.event.EventBus;

public class CartBodyFragment extends Fragment {

    private static final String TAG = "CART_BODY";

    private ViewGroup parentContainer;
    private  PrimaryCartHelper primaryCartHelper;
    Context mContext;
    BizzyApplication globalApplication;

    private long currentCartType;

    private LineItemAdapter lineItemAdapter;
    private ListView mListView;


    public CartBodyFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        globalApplication = (BizzyApplication) getActivity().getApplicationContext();
        mContext = globalApplication.getApplicationContext();
        primaryCartHelper = PrimaryCartHelper.getInstance(getActivity().getApplicationContext());
    }

    private class Holder {

        TextView payable;
        TextView shipping;
        TextView total;
        TextView savings;
        TextView freeDeliveryText;
        TextView freeDeliveryAmount;
        ProgressBar progressBar;
    }


    /**
     * Returns an object with "total" and "subtotal" only when the current cart type is 1; for any
     * other type the object comes back empty.
     */
    private JsonObject getHelperValuesObj() {

        JsonObject rObj = new JsonObject();
        currentCartType = globalApplication.getCurrentCartType();

        // Cart type 1 is the primary cart
        if(currentCartType == 1L) {
            float total = primaryCartHelper.getTotal();
            float subTotal = primaryCartHelper.getSubTotal();
            rObj.addProperty("total", total);
            rObj.addProperty("subtotal", subTotal);
        }

        return rObj;
    }

    /**
     * Clears the adapter before refilling so repeated refreshes do not duplicate rows; for a cart
     * type other than 1 the list is left empty and no event is posted.
     */
    private void updateNonEmptyContainer(View view) {

        lineItemAdapter.clear();
        currentCartType = globalApplication.getCurrentCartType();
        if(currentCartType == 1L) {
            lineItemAdapter.addAll(primaryCartHelper.getLineItems());
            lineItemAdapter.notifyDataSetChanged();
            EventBus.getDefault().post(new MainActivityEvents.UpdateProductListQuantities());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v;
        // Kept so updateFragmentData can later inflate a replacement layout straight into this
        // container.
        parentContainer = container;

        currentCartType = globalApplication.getCurrentCartType();
        // Emptiness is read from the primary cart helper here whatever the current cart type is.
        Boolean isEmpty = PrimaryCartHelper.getIsEmpty(mContext);

        if(isEmpty) {

            v = inflater.inflate(R.layout.cart_body_empty, container, false);
        }
        else {

            v = inflater.inflate(R.layout.cart_body_non_empty, container, false);
            lineItemAdapter = new LineItemAdapter(getActivity(), globalApplication);
            mListView = (ListView) v.findViewById(R.id.cart_body_list);
            mListView.setAdapter(lineItemAdapter);
            updateNonEmptyContainer(v);
        }

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
      }

    public void updateFragmentData() {

        Log.d(TAG, "in updateFragmentData");

        if(parentContainer == null)
            Log.e(TAG, "Something seriously went wrong with the parent ViewGroup");

        // Which layout is showing is told apart by which of these two container ids is found under
        // the parent; each branch below expects exactly one of them to be non-null.
        View emptyContainer = parentContainer.findViewById(R.id.cart_body_empty_layout_container);
        View nonEmptyContainer = parentContainer.findViewById(R.id.cart_body_non_empty_layout_container);
        LayoutInflater inflater;
        Activity activity = getActivity();
        currentCartType = globalApplication.getCurrentCartType();

        if(currentCartType == 1L) {

            if(!PrimaryCartHelper.getIsEmpty(mContext)) {

                if(emptyContainer == null && nonEmptyContainer != null) {

                    Log.d(TAG, "Updating non empty header");
                    updateNonEmptyContainer(nonEmptyContainer);
                }
                else if(emptyContainer != null && nonEmptyContainer == null) {

                    Log.d(TAG, "Replacing empty header with non empty header");
                    // The old layout is removed first, otherwise the new one would be added beside
                    // it.
                    parentContainer.removeAllViews();
                    inflater = LayoutInflater.from(activity);
                    // Inflating with a root attaches the layout and returns the root itself, so v
                    // here is parentContainer and the list is looked up inside it.
                    View v = inflater.inflate(R.layout.cart_body_non_empty, parentContainer);
                    // A fresh adapter is needed because the previous ListView was removed along
                    // with the old layout.
                    lineItemAdapter = new LineItemAdapter(getActivity(), globalApplication);
                    mListView = (ListView) v.findViewById(R.id.cart_body_list);
                    mListView.setAdapter(lineItemAdapter);
                    updateNonEmptyContainer(parentContainer.findViewById(R.id.cart_body_non_empty_layout_container));
                }
            }
            else {

                // Swaps to the empty layout only if the list layout is showing; when the empty
                // layout is already there nothing is done.
                if(nonEmptyContainer != null && emptyContainer == null) {

                    Log.d(TAG, "Replacing non empty header with empty header");
                    parentContainer.removeAllViews();
                    inflater = LayoutInflater.from(activity);
                    inflater.inflate(R.layout.cart_body_empty, parentContainer);
                }
            }
        }
    }
}
