/*
 * Lists the client's saved orders from the local database and lets the user open one or start a
 * new order. fillDataJson shows the spinner, reads the orders for the session's client through
 * SqlDao and refills OrderListAdapter. It then either cross-fades to the list or shows the
 * no-orders text. It runs once when the view is created and again on each TriggerOrderRefresh
 * event, for which the fragment is registered from onCreate to onDestroy. Tapping a row hands that
 * order's JSON to a new OrderDetailsFragment through the host's replaceFragment, and the floating
 * button posts a cart clear before launching ProductListActivity.
 */
package com.solvelix.bizzypulse.ordermanagement;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvelix.bizzypulse.PTevents.ApplicationEvents;
import com.solvelix.bizzypulse.PTevents.CheckoutEvents;
import com.solvelix.bizzypulse.R;
import com.solvelix.bizzypulse.ordermanagement.adapters.OrderListAdapter;
import com.solvelix.bizzypulse.reporting.BizzyApplication;
import com.solvelix.bizzypulse.utils.Session;
import com.solvelix.bizzypulse.utils.SqlDao;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class OrdersFragment extends Fragment {

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
        public void replaceFragment(Fragment fragment, String fragid);
    }

    private OnFragmentInteractionListener mListener;
    private View mLoadingView;
    /**
     * Fade length in milliseconds for crossFade; it is set to 500 in onCreateView before the first
     * load.
     */
    private int mShortAnimationDuration;
    private static final String TAG = "ORDERS FRAGMENT";
    FloatingActionButton btnAdd;
    OrderListAdapter orderListAdapter;
    private ListView mContentView;
    TextView noOrdersTextView;
    BizzyApplication globalApplication;
    OrderListActivity parentActivity;

    public static OrdersFragment newInstance() {
        OrdersFragment fragment = new OrdersFragment();
        return fragment;
    }

    public OrdersFragment() {
        // Required empty public constructor
    }

    /**
     * Brings the list in while the spinner fades out. The end listener also hides
     * noOrdersTextView, so a list shown after an empty state does not leave the message visible.
     */
    private void crossFade(){
        // Set the content view to 0% opacity but visible, so that it is visible
        // (but fully transparent) during the animation.
        mContentView.setAlpha(0f);
        mContentView.setVisibility(View.VISIBLE);

        // Animate the content view to 100% opacity, and clear any animation
        // listener set on the view.
        mContentView.animate()
                .alpha(1f)
                .setDuration(mShortAnimationDuration)
                .setListener(null);

        // Animate the loading view to 0% opacity. After the animation ends,
        // hide it and the empty-state text.
        mLoadingView.animate()
                .alpha(0f)
                .setDuration(mShortAnimationDuration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mLoadingView.setVisibility(View.INVISIBLE);
                        noOrdersTextView.setVisibility(View.INVISIBLE);
                    }
                });


    }

    /**
     * Resets to the loading state, with only the spinner visible.
     */
    private void showLoadingSpinner(){
        mLoadingView.setVisibility(View.VISIBLE);
        noOrdersTextView.setVisibility(View.INVISIBLE);
        mContentView.setVisibility(View.INVISIBLE);
    }

    /**
     * Empty state, with only the no-orders message visible.
     */
    private void showEmptyView() {
        // An earlier fade's end would hide the text again.
        mLoadingView.animate().setListener(null);
        noOrdersTextView.setVisibility(View.VISIBLE);
        mContentView.setVisibility(View.INVISIBLE);
        mLoadingView.setVisibility(View.INVISIBLE);
    }

    /**
     * Reloads the list from local storage on each call. The adapter is cleared before the size
     * check, so an empty result leaves no stale rows behind. Each element is converted with
     * getAsJsonObject, which throws IllegalStateException if the array holds anything other than
     * JSON objects.
     */
    private void fillDataJson() {
        this.showLoadingSpinner();
        JsonArray orderJsonArray = SqlDao.GetOrders(parentActivity, Session.GetClientId());

            orderListAdapter.clear();

            if(orderJsonArray.size() > 0){
                ArrayList<JsonObject> orders = new ArrayList<>();

            for(JsonElement singleOrderObject : orderJsonArray)
            {
                orders.add(singleOrderObject.getAsJsonObject());
            }
            orderListAdapter.addAll(orders);
            // The adapter is reattached on every non-empty load, and it is the same instance
            // created in onCreate.
            mContentView.setAdapter(orderListAdapter);
            orderListAdapter.notifyDataSetChanged();

            crossFade();
        }
        else
        {
            showEmptyView();
        }


    }

    private void fetchOrdersFromServer(){

    }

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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created here rather than in onCreateView, so one instance outlives view
        // recreation and serves both clicks and reloads.
        orderListAdapter = new OrderListAdapter(getActivity());
        globalApplication = (BizzyApplication) (getActivity().getApplicationContext());
        parentActivity = (OrderListActivity)getActivity();
        // A plain, non-sticky register: only TriggerOrderRefresh events posted while the fragment
        // is alive reach onEvent.
        EventBus.getDefault().register(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view;
        view = inflater.inflate(R.layout.fragment_orders, container, false);
        noOrdersTextView = (TextView) view.findViewById(R.id.no_orders_text);
        mContentView = (ListView) view.findViewById(R.id.previous_orders_content);


        mContentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                /*pass the selected order summary to the order details fragment*/
                JsonObject orderSummaryObj = orderListAdapter.getItem(position);
                OrderDetailsFragment orderDetailsFragment = new OrderDetailsFragment();
                orderDetailsFragment.setOrderSummaryObj(orderSummaryObj);
                mListener.replaceFragment(orderDetailsFragment,"Order_Details_Fragment");
            }
        });

        btnAdd =  (FloatingActionButton) view.findViewById(R.id.fabBtnAdd);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The ClearCart event carries the current cart type and is posted before the
                // product list opens.
                EventBus.getDefault().post(new ApplicationEvents.ClearCart(globalApplication.getCurrentCartType()));
                Intent createOrderIntent = new Intent(parentActivity, ProductListActivity.class);
                startActivity(createOrderIntent);
            }
        });

        mLoadingView = view.findViewById(R.id.orders_loading_spinner);
        // Both the list and the empty text start hidden, and fillDataJson decides which one
        // appears.
        mContentView.setVisibility(View.INVISIBLE);
        noOrdersTextView.setVisibility(View.INVISIBLE);
        mShortAnimationDuration = 500;
        // The first load runs synchronously inside view creation, after mLoadingView and the
        // animation duration are set, since both are used by the fade.
        fillDataJson();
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
     * Under this EventBus naming, a plain onEvent method is called on the thread that posted the
     * event, and fillDataJson updates the views from there.
     */
    public void onEvent(CheckoutEvents.TriggerOrderRefresh myEvent){
        this.fillDataJson();
    }
}
