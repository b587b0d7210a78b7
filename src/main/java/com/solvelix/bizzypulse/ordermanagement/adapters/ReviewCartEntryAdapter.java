/*
 * Shows each cart entry JSON object as a checkout review row with image, title, optional
 * attributes, unit price, quantity and line total. getView reuses a recycled row through its
 * AdapterHolder tag and reads the entry's fields. It formats the money values through MoneyHelper
 * and loads the image with Ion from the URL that BizzyServiceStackUrls builds from the stored
 * image value.
 */
package com.solvelix.bizzypulse.ordermanagement.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.koushikdutta.ion.Ion;
import com.solvelix.bizzypulse.R;
import com.solvelix.bizzypulse.commonhelper.MoneyHelper;
import com.solvelix.bizzypulse.utils.BizzyServiceStackUrls;

import java.util.ArrayList;

public class ReviewCartEntryAdapter extends ArrayAdapter<JsonObject> {

    private static final String TAG             = "ReviewCartEntryAdapter";
    private Context            context          = null;
    private ArrayList<JsonObject> cartEntries;
    Animation fadeInAnimation;

    /**
     * The entries list goes to ArrayAdapter, which reads it for getItem and the row count; the
     * same list reference is also kept in cartEntries.
     */
    public ReviewCartEntryAdapter(Context ctx, ArrayList<JsonObject> entries) {
        super(ctx, R.layout.checkout_order_review_line_item, entries);
        context  = ctx;
        this.fadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
        this.cartEntries     = entries;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        JsonObject     cartEntry = getItem(position);
        AdapterHolder adapterHolder;

        // Views are looked up once per inflated row and kept in the tag, so recycled rows skip
        // findViewById.
        if (convertView == null) {
            convertView                 = inflater.inflate(R.layout.checkout_order_review_line_item, null);
            adapterHolder               = new AdapterHolder();
            adapterHolder.productImage   =(ImageView)convertView.findViewById(R.id.product_image);
            adapterHolder.productTitleView  =(TextView) convertView.findViewById(R.id.line_item_title);
            adapterHolder.productSp  =(TextView) convertView.findViewById(R.id.line_item_sale_price);
            adapterHolder.productQt  =(TextView) convertView.findViewById(R.id.quantity);
            adapterHolder.productPrice  =(TextView) convertView.findViewById(R.id.line_item_total);
            adapterHolder.infTagView        =(TextView) convertView.findViewById(R.id.item_not_found_tag);
            adapterHolder.spChangedTagView  =(TextView) convertView.findViewById(R.id.price_changed_tag);
            adapterHolder.productAttribute =(TextView) convertView.findViewById(R.id.item_attribute);
            convertView.setTag(adapterHolder);
        } else {
            adapterHolder = (AdapterHolder) convertView.getTag();
        }

        // sale_price, qt, product_title and product_image must be present, because Gson's
        // JsonObject.get returns null for a missing key and the chained getAs call would then
        // fail.
        float salePrice        = cartEntry.get("sale_price").getAsFloat();
        int   qty              = cartEntry.get("qt").getAsInt();
        // The line total is computed here as a float: sale_price 12.5 and qt 3 give 37.5. Values
        // print as money with two decimals, so 20 shows as "20.00".
        float   total           = salePrice * qty;

        String salePriceText   = MoneyHelper.toMoney(salePrice);
        String totalText       = MoneyHelper.toMoney(total);

        adapterHolder.productSp.setText(salePriceText);
        // The quantity shows as a bare integer, not formatted as money.
        adapterHolder.productQt.setText(qty + "");
        adapterHolder.productPrice.setText(totalText);
        adapterHolder.productTitleView.setText(cartEntry.get("product_title").getAsString());

        // attributes is optional. When it is absent, a reused row's text is cleared.
        if (cartEntry.has("attributes")) {
            adapterHolder.productAttribute.setText(cartEntry.get("attributes").getAsString());
        } else {
            adapterHolder.productAttribute.setText("");
        }

        String ImageUrl = BizzyServiceStackUrls.getAppendedMediaUrl(cartEntry.get("product_image").getAsString());

        // The cart placeholder fills the image while it loads and stays if the load fails; one
        // fade-in animation object is shared by every row.
        Ion.with(adapterHolder.productImage)
                .placeholder(R.drawable.placeholdercart)
                .error(R.drawable.placeholdercart)
                .animateLoad(fadeInAnimation)
                .animateIn(fadeInAnimation)
                .load(ImageUrl);

        // The price-changed and item-not-found tags are always hidden
        adapterHolder.infTagView.setVisibility(View.INVISIBLE);
        adapterHolder.spChangedTagView.setVisibility(View.INVISIBLE);

        return convertView;
    }

    /**
     * Holds the row's views. Every bind overwrites all the text fields and both tag visibilities
     * and reloads the image, so nothing from a previous entry carries over when a row is reused.
     */
    private class AdapterHolder {
        public ImageView productImage;
        public TextView  productTitleView;
        public TextView  productSp;
        public TextView  productQt;
        public TextView  productAttribute;
        public TextView  productPrice;
        public TextView infTagView;
        public TextView spChangedTagView;
    }
}
