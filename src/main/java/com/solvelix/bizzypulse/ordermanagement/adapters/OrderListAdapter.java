/*
 * Lists orders from JSON objects and shows each order's progress. addOrders appends every element
 * of a JsonArray and refreshes the list. getView fills the amount, date, order number and remark,
 * then calls setStatus. setStatus maps the OrderStatus string to a completed step on a six-label
 * StepsView, a status label, a strike-through on the amount and a background colour. The three
 * indicator colours are resolved once in the constructor and reused for every row.
 */
package com.solvelix.bizzypulse.ordermanagement.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.anton46.stepsview.StepsView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvelix.bizzypulse.R;
import com.solvelix.bizzypulse.commonhelper.JsonHelper;
import com.solvelix.bizzypulse.commonhelper.MoneyHelper;
import com.solvelix.bizzypulse.utils.CommonUtilities;

import java.util.Iterator;

public class OrderListAdapter extends ArrayAdapter<JsonObject> {


    /**
     * Green marks progress, red marks cancellation and grey is the unfinished bar; all three are
     * read once from resources.
     */
    int GreenC, RedC, GreyC;

    private Context context;
    Resources appResources;
    LayoutInflater layoutInflater;

    /**
     * Labels of the StepsView; the index of each label matches the completed position setStatus
     * picks for that status.
     */
    private final String[] steps = {"New", "Invoice", "Dispatch", "Delivered", "Payment", "Close"};

    private final String TAG = "OrdersAdapter";

    public OrderListAdapter(Context context) {
        super(context, 0);
        this.context = context;

        // The inflater and resources are fetched once here rather than on every getView.
        appResources = getContext().getResources();
        layoutInflater = (LayoutInflater)
                this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        GreenC = appResources.getColor(R.color.previousOrder_trackingActiveStatus);
        RedC = appResources.getColor(R.color.previousOrder_cancelIndicator);
        GreyC = appResources.getColor(R.color.previousOrder_trackingStatus);
    }

    private float getPrice(JsonObject order, boolean orderlist) {
        // Only OrderAmount is read; a missing key makes Gson's get return null and this line
        // throw.
        return order.get("OrderAmount").getAsFloat();
    }

    /**
     * Add orders in JsonObject array.
     *
     * @param orderList orders to add
     */

    public void addOrders(JsonArray orderList) {

        // Every element must be a JSON object, since getAsJsonObject throws for any other element
        // type.
        Iterator<JsonElement> iterator = orderList.iterator();

        while (iterator.hasNext()) {
            add(iterator.next().getAsJsonObject());
        }

        // Called once after the whole array has been appended.
        notifyDataSetChanged();
    }


    @Override
    public View getView(int position, View itemView, ViewGroup parent) {
        JsonObject order = getItem(position);
        AdapterHolder holder = null;

        if (itemView == null) {
            itemView = layoutInflater.inflate(R.layout.order_item, null);
            // The holder looks up its views once per inflated row.
            holder = new AdapterHolder(itemView);
            itemView.setTag(holder);
        } else {
            holder = (AdapterHolder) itemView.getTag();
        }

        // totalPrice and orderAmount are bound to the same view id, so the strike-through that
        // setStatus applies falls on this amount.
        holder.totalPrice.setText(MoneyHelper.toMoney(getPrice(order, false)));
        holder.orderDate.setText(CommonUtilities.DateTimeConvert(JsonHelper.getValueOrNone(order, "OrderDate")));
        holder.OrderNo.setText(JsonHelper.getValueOrNone(order, "OrderNo"));
        // Kept in the holder for later use and not shown on screen.
        holder.OrderId = JsonHelper.getValueOrNone(order, "Id");
        holder.StatusRemark.setText(JsonHelper.getValueOrNone(order, "StatusRemark"));
        // Runs on every bind, and each branch either sets or clears the strike-through and sets a
        // background, so a recycled row keeps no state from its previous order.
        setStatus(holder, order);
        return itemView;
    }




    public void setStatus(AdapterHolder holder, JsonObject order) {
        //set some attributes of a StepsView.
        String status = JsonHelper.getValueOrNone(order, "OrderStatus");
        Log.d(TAG, "setStatus to " + status);


        // Invoice, Dispatch, Delivered, Payment and Close complete steps 1 to 5, Cancel fills all
        // five in red, and any other value is drawn as New at step 0.
        switch (status) {
            case "Invoice":
                holder.stepsView
                        .setCompletedPosition(1)
                        .setLabels(steps)
                        .setBarColorIndicator(GreyC)
                        .setProgressColorIndicator(GreenC)
                        .setLabelColorIndicator(GreenC)
                        .drawView();
                holder.amountStatus.setText("Invoice");

                // Clearing the bit with AND NOT keeps the other paint flags; it undoes a
                // strike-through left by a cancelled order that used this row before.
                holder.orderAmount.setPaintFlags(holder.orderAmount.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));

                // setBackground exists from API 16 (Jelly Bean); older devices use
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    holder.amountLayout
                            .setBackground(appResources.getDrawable(R.color.previousOrder_payableIndicator));
                } else {
                    holder.amountLayout
                            .setBackgroundDrawable(appResources.getDrawable(R.color.previousOrder_payableIndicator));
                }
                break;

            case "Dispatch":
                holder.stepsView
                        .setCompletedPosition(2)
                        .setLabels(steps)
                        .setBarColorIndicator(GreyC)
                        .setProgressColorIndicator(GreenC)
                        .setLabelColorIndicator(GreenC)
                        .drawView();
                holder.amountStatus.setText("Dispatch");
                holder.orderAmount.setPaintFlags(holder.orderAmount.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                //setup background
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    holder.amountLayout
                            .setBackground(appResources.getDrawable(R.color.previousOrder_payableIndicator));
                } else {
                    holder.amountLayout
                            .setBackgroundDrawable(appResources.getDrawable(R.color.previousOrder_payableIndicator));
                }
                break;

            case "Delivered":
                holder.stepsView
                        .setCompletedPosition(3)
                        .setLabels(steps)
                        .setBarColorIndicator(GreyC)
                        .setProgressColorIndicator(GreenC)
                        .setLabelColorIndicator(GreenC)
                        .drawView();
                holder.amountStatus.setText("Delivered");
                holder.orderAmount.setPaintFlags(holder.orderAmount.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    holder.amountLayout
                            .setBackground(appResources.getDrawable(R.color.previousOrder_payableIndicator));
                } else {
                    holder.amountLayout
                            .setBackgroundDrawable(appResources.getDrawable(R.color.previousOrder_payableIndicator));
                }

                break;

            // Payment and Close use the paid background; the earlier steps and New use the payable
            // one.
            case "Payment":
                holder.stepsView
                        .setCompletedPosition(4)
                        .setLabels(steps)
                        .setBarColorIndicator(GreyC)
                        .setProgressColorIndicator(GreenC)
                        .setLabelColorIndicator(GreenC)
                        .drawView();
                holder.amountStatus.setText("Payment");
                holder.orderAmount.setPaintFlags(holder.orderAmount.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    holder.amountLayout
                            .setBackground(appResources.getDrawable(R.color.previousOrder_paidIndicator));
                } else {
                    holder.amountLayout
                            .setBackgroundDrawable(appResources.getDrawable(R.color.previousOrder_paidIndicator));
                }
                break;

            case "Close":
                holder.stepsView
                        .setCompletedPosition(5)
                        .setLabels(steps)
                        .setBarColorIndicator(GreyC)
                        .setProgressColorIndicator(GreenC)
                        .setLabelColorIndicator(GreenC)
                        .drawView();

                // The label reads "Closed" although the step label is "Close".
                holder.amountStatus.setText("Closed");
                holder.orderAmount.setPaintFlags(holder.orderAmount.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    holder.amountLayout
                            .setBackground(appResources.getDrawable(R.color.previousOrder_paidIndicator));
                } else {
                    holder.amountLayout
                            .setBackgroundDrawable(appResources.getDrawable(R.color.previousOrder_paidIndicator));
                }
                break;

            case "Cancel":
                // Cancel marks all steps complete but draws the bar, progress and labels in red.
                holder.stepsView
                        .setCompletedPosition(5)
                        .setLabels(steps)
                        .setBarColorIndicator(RedC)
                        .setProgressColorIndicator(RedC)
                        .setLabelColorIndicator(RedC)
                        .drawView();

                holder.amountStatus.setText("Cancelled");
                // OR sets the strike-through bit and leaves the other paint flags as they were.
                holder.orderAmount.setPaintFlags(holder.orderAmount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    holder.amountLayout
                            .setBackground(appResources.getDrawable(R.color.previousOrder_cancelIndicator));
                } else {
                    holder.amountLayout
                            .setBackgroundDrawable(appResources.getDrawable(R.color.previousOrder_cancelIndicator));
                }

                break;
            default:
                // An unknown or absent status falls back to position 0 with the label "New".
                holder.stepsView
                        .setCompletedPosition(0)
                        .setLabels(steps)
                        .setBarColorIndicator(GreyC)
                        .setProgressColorIndicator(GreenC)
                        .setLabelColorIndicator(GreenC)
                        .drawView();

                holder.amountStatus.setText("New");

                holder.orderAmount.setPaintFlags(holder.orderAmount.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    holder.amountLayout
                            .setBackground(appResources.getDrawable(R.color.previousOrder_payableIndicator));
                } else {
                    holder.amountLayout
                            .setBackgroundDrawable(appResources.getDrawable(R.color.previousOrder_payableIndicator));
                }

                break;


        }
    }

    /**
     * Built once per inflated row; its views are looked up in the constructor and reused on every
     * later bind.
     */
    private class AdapterHolder {
        TextView totalPrice;
        TextView orderDate;
        TextView OrderNo;

        StepsView stepsView;
        TextView amountStatus;
        LinearLayout amountLayout;
        TextView orderAmount;

        String OrderId;
        TextView StatusRemark;

        public AdapterHolder(View view) {
            totalPrice = (TextView) view.findViewById(R.id.order_item_total_amount);
            orderDate = (TextView) view.findViewById(R.id.order_item_order_date);
            OrderNo = (TextView) view.findViewById(R.id.order_item_order_id);

            stepsView = (StepsView) view.findViewById(R.id.stepsView0);
            amountStatus = (TextView) view.findViewById(R.id.amountStatus);
            amountLayout = (LinearLayout) view.findViewById(R.id.amountLayout);
            // Same id as totalPrice, so both fields point at one amount view.
            orderAmount = (TextView) view.findViewById(R.id.order_item_total_amount);

            StatusRemark = (TextView) view.findViewById(R.id.StatusRemark);
        }

    }

}
