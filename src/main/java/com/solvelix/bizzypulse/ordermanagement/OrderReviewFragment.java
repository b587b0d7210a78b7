/*
 * Shows the current cart for review during checkout and hands off to the personal details step.
 * processCart pulls the app cart from PrimaryCartHelper, puts the product rows into the list
 * adapter, writes the computed total into the header and then fades the content in over the
 * loading spinner. The load runs from onCreateView, and again when a TriggerCartSyncToServer event
 * arrives while the view exists. In both cases it runs only for cart type 1. The fragment
 * registers with EventBus in onCreate and unregisters in onDestroy, and the host activity must
 * implement OnFragmentInteractionListener to receive the replaceFragment call from the place order
 * button.
 */
package com.solvelix.bizzypulse.ordermanagement;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.solvelix.bizzypulse.PTevents.CheckoutEvents;
import com.solvelix.bizzypulse.R;
import com.solvelix.bizzypulse.commonhelper.JsonHelper;
import com.solvelix.bizzypulse.commonhelper.MoneyHelper;
import com.solvelix.bizzypulse.ordermanagement.adapters.ReviewCartEntryAdapter;
import com.solvelix.bizzypulse.ordermanagement.helpers.PrimaryCartHelper;
import com.solvelix.bizzypulse.reporting.BizzyApplication;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class OrderReviewFragment extends Fragment implements View.OnClickListener {

    /**
     * Host-side callbacks; onAttach rejects any activity that does not implement this interface.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
        public void replaceFragment(Fragment fragment, String fragment_id);
    }
    PrimaryCartHelper primarycartHelper = PrimaryCartHelper.getInstance(this.globalApplication);


    private OnFragmentInteractionListener mListener;
    private CheckOutActivity parentActivity;
    private BizzyApplication globalApplication;
    private Button orderReviewDoneBtn;
    private ListView listView;
    private ArrayList<JsonObject> itemsArray;
    private ReviewCartEntryAdapter reviewCartEntryAdapter;
    private TextView cartBodyTotal;
    private boolean processCartNeeded = false;
    private ProgressBar progressBar;
    private RelativeLayout mainContent;
    private TextView regretText;


    /**
     * Reveals the cart by fading mainContent from 0 to 1 while the spinner fades out over the same
     * 300 ms. The spinner becomes INVISIBLE only in the end callback, so it stays drawn until the
     * fade completes. Passing a null listener on mainContent drops any listener left from an
     * earlier animate() on that view.
     */
    private void crossfade(){
        mainContent.setAlpha(0f);
        mainContent.setVisibility(View.VISIBLE);

        mainContent.animate().alpha(1f).setDuration(300).setListener(null);

        progressBar.animate().alpha(0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Same 300 ms fade as crossfade, but brings in the regret text instead of the cart content.
     */
    private void crossfadeRegret(){

        regretText.setAlpha(0f);
        regretText.setVisibility(View.VISIBLE);

        regretText.animate().alpha(1f).setDuration(300).setListener(null);

        progressBar.animate().alpha(0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Creates a new instance of this fragment with empty arguments.
     * The parameters are not used.
     *
     * @return A new instance of fragment OrderReviewFragment.
     */
    public static OrderReviewFragment newInstance(String param1, String param2) {
        OrderReviewFragment fragment = new OrderReviewFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Cart loading depends on the application's current cart type, and only type 1 reaches
     * processCart. For any other type nothing changes, so the spinner set up by onCreateView stays
     * visible.
     */
    private void processPrimaryCart() {
        Log.d("order_review_fragment", "In processPrimaryCart()");
        if (globalApplication.getCurrentCartType() == 1L) {
            processCart();
        }
    }

    /**
     * Sums the mrp, sale_price and qt fields of each product row. For one row with mrp 100,
     * sale_price 80 and qt 2, totalmrp is 200, totaldiscount is (100-80)*2 = 40 and total is 160.
     * "sub_total" carries the undiscounted MRP sum, while "total" carries MRP minus discount,
     * which equals the sum of sale_price times quantity. An empty list yields 0 for both. A row
     * lacking any of the three fields makes get return null, and the getAsFloat call then throws.
     */
    public  JsonObject calculateHeaderValues(){

        float totalmrp = 0;     /*This holds total amount of products at MRP*/
        float totaldiscount = 0;
        float subTotal = 0;    /*This holds mrp and discount difference*/
        float totalamount = 0;

        for(int j = 0; j < itemsArray.size(); j++)
        {
            JsonObject row_tempRecord  = itemsArray.get(j).getAsJsonObject();
            float row_mrp = row_tempRecord.get("mrp").getAsFloat();
            float row_saleprice = row_tempRecord.get("sale_price").getAsFloat();
            float row_qty = row_tempRecord.get("qt").getAsFloat();

            totalmrp += row_mrp * row_qty;
            totaldiscount += (row_mrp - row_saleprice) * row_qty;

        }
        subTotal = totalmrp - totaldiscount;
        totalamount = subTotal;


        JsonObject toReturn = new JsonObject();
        toReturn.addProperty("sub_total", totalmrp);
        toReturn.addProperty("total", totalamount);
        return toReturn;
    }

    /**
     * The cast doubles as a contract check: an activity without the interface fails here with its
     * name in the message, rather than later at the first callback.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onClick(View v) {
        // Only the place order button uses this listener. It moves checkout forward by asking the
        // host to swap in a fresh PersonalDetailsFragment under the tag
        // "personal_details_fragment".
        if (v.getId() == R.id.place_order_btn) {
            PersonalDetailsFragment personalDetailsFragment = new PersonalDetailsFragment();
            mListener.replaceFragment(personalDetailsFragment, "personal_details_fragment");
        }
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("order_review_fragment", "in onCreate");
        // Both the CheckOutActivity cast and the application cast throw ClassCastException if the
        // fragment is hosted elsewhere.
        parentActivity = (CheckOutActivity) getActivity();
        globalApplication = (BizzyApplication) (getActivity().getApplicationContext());
        // Registration lasts until onDestroy, so events can arrive while the view is torn down and
        // recreated; the handler's getView check covers that gap.
        EventBus.getDefault().registerSticky(this);
    }

    /**
     * The MainThread suffix makes EventBus deliver this on the UI thread, which the view updates
     * in processCart need. A sticky event delivered in onCreate, before the view exists, is left
     * to onCreateView, which loads the cart itself.
     */
    public void onEventMainThread(CheckoutEvents.TriggerCartSyncToServer myEvent){
        Log.e("order_review_fragment","In onEvent BulkUpload");
        if (getView() != null)
            processPrimaryCart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("order_review_fragment", "in onCreateView");
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.checkout_order_review, container, false);

        orderReviewDoneBtn = (Button)view.findViewById(R.id.place_order_btn);
        orderReviewDoneBtn.setOnClickListener(this);

        cartBodyTotal = (TextView) view.findViewById(R.id.cart_body_total);
        boolean forceProcessCart = false;
        // itemsArray survives view recreation, so an existing list is reused and only the first
        // inflation creates an empty one.
        if (itemsArray == null) {
            itemsArray = new ArrayList<JsonObject>();
        }
        // The adapter is built over itemsArray, and processCart later refills it through clear and
        // addAll.
        reviewCartEntryAdapter = new ReviewCartEntryAdapter(getActivity(), itemsArray);
        listView = (ListView) view.findViewById(R.id.review_body_list);
        listView.setAdapter(reviewCartEntryAdapter);
        reviewCartEntryAdapter.notifyDataSetChanged();
        if (forceProcessCart) {
            processCart();
        }
        if (processCartNeeded) {
            processCart();
            processCartNeeded = false;
        }



        // These three views must be found before processPrimaryCart runs, because processCart
        // finishes with crossfade, which animates them.
        progressBar = (ProgressBar) view.findViewById(R.id.order_review_loading_spinner);
        mainContent = (RelativeLayout) view.findViewById(R.id.order_review_content_view);
        regretText = (TextView) view.findViewById(R.id.order_review_regret_text);
        // Starts with the content and the regret text hidden and the spinner visible, until a fade
        // reveals one of them.
        regretText.setVisibility(View.INVISIBLE);
        mainContent.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);


        processPrimaryCart();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Loads the "products" array from the app cart JSON; a cart without that key throws at
     * get(...).getAsJsonArray(). itemsArray is reassigned before setHeaderValues, so the totals
     * reflect the newly loaded rows. The adapter is refilled before the fade, so the list is
     * populated when it becomes visible.
     */
    public void processCart() {

        Log.d("order_review_fragment", "in processCart");
        JsonObject appcart;
            appcart = primarycartHelper.getAppCartAsJsonObject(globalApplication);

        itemsArray = JsonHelper.convertJsonArrayToArrayList(appcart.get("products").getAsJsonArray());

                setHeaderValues();
                reviewCartEntryAdapter.clear();
                reviewCartEntryAdapter.addAll(itemsArray);
                reviewCartEntryAdapter.notifyDataSetChanged();
                crossfade();
    }

    /**
     * Only the "total" value, MRP minus discount, is shown; "sub_total" is computed but not
     * displayed here. MoneyHelper.toMoney turns the float into the displayed text.
     */
    public void setHeaderValues() {
        JsonObject headerValues = calculateHeaderValues();
        cartBodyTotal.setText(MoneyHelper.toMoney(headerValues.get("total").getAsFloat()));
    }
}
