/*
 * Shows the products of one order from JSON objects, one row each with title, unit price, quantity
 * and line total. Prices are formatted by MoneyHelper, and rows are reused through a holder kept
 * in the view tag.
 */
package com.solvelix.bizzypulse.ordermanagement.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.solvelix.bizzypulse.R;
import com.solvelix.bizzypulse.commonhelper.MoneyHelper;

public class OrderDetailsListAdapter extends ArrayAdapter<JsonObject> {

    private Context context;
    private static final String TAG = "OrderDetailsListAdapter";

    public OrderDetailsListAdapter(Context context) {
        // The layout id given to super is not used for rows, because getView inflates the row
        // itself.
        super(context, R.layout.order_detail_line_item);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater mInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        JsonObject productJson = getItem(position);
        AdapterHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.order_detail_line_item, null);
            holder = new AdapterHolder();
            holder.productTitle = (TextView) convertView.findViewById(R.id.product_title);
            holder.productSp = (TextView) convertView.findViewById(R.id.product_sp);
            holder.productQt = (TextView) convertView.findViewById(R.id.product_qt);
            holder.productTotal = (TextView) convertView.findViewById(R.id.product_total);
            convertView.setTag(holder);
        } else {
            holder = (AdapterHolder) convertView.getTag();
        }

        // SalePrice and Qty must be present: Gson's get returns null for a missing key, and the
        // conversion call would then throw.
        float saleprice = productJson.get("SalePrice").getAsFloat();
        int qty = productJson.get("Qty").getAsInt();
        holder.productSp.setText(MoneyHelper.toMoney(saleprice));
        holder.productQt.setText(qty + "");
        // "ProductName" is preferred and "title" is the fallback, so either key spelling shows a
        // title; an object with neither key fails here.
        if (productJson.has("ProductName")) {
            holder.productTitle.setText(productJson.get("ProductName").getAsString());
        } else {
            holder.productTitle.setText(productJson.get("title").getAsString());
        }

        // Line total in float, for example 12.5 × 4 = 50.0 before formatting.
        float productTotal = saleprice * qty;
        holder.productTotal.setText(MoneyHelper.toMoney(productTotal));
        return convertView;
    }

    //view holder holding controller UI
    private class AdapterHolder {
        public TextView productTitle;
        public TextView productSp;
        public TextView productQt;
        public TextView productTotal;
    }
}
