/*
 * Binds cart line items to rows with add and reduce buttons and an editable quantity field. A
 * button click changes the number shown on screen and posts an add or reduce event for the
 * LineItem, then an event asking for the product list quantities to refresh. Losing focus on the
 * quantity field posts an update event with the typed number. Handlers find their item through the
 * holder stored in the tag of the view three levels above the control, which holds the row's
 * position. The static fields are overwritten by every getView call and are shared by all
 * instances.
 */
package com.solvelix.bizzypulse.ordermanagement.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.solvelix.bizzypulse.Dao.LineItem;
import com.solvelix.bizzypulse.PTevents.MainActivityEvents;
import com.solvelix.bizzypulse.PTevents.PrimaryCartDbEvents;
import com.solvelix.bizzypulse.R;
import com.solvelix.bizzypulse.commonhelper.MoneyHelper;
import com.solvelix.bizzypulse.reporting.BizzyApplication;
import com.solvelix.bizzypulse.utils.BizzyServiceStackUrls;

import de.greenrobot.event.EventBus;

import info.hoang8f.widget.FButton;

public class LineItemAdapter extends ArrayAdapter<LineItem> {

    /**
     * Static, so these hold the values of the last bound row across every instance of the adapter.
     */
    static String title;
    static String thumbnail_url;
    static LineItem current_line_item;
    Animation fadeInAnimation;
    private Context context;
    private BizzyApplication globalApplication;
    private final String TAG = "LineItemAdapter";

    /**
     * No layout resource is passed to super because getView inflates its own row; items are added
     * through the ArrayAdapter methods.
     */
    public LineItemAdapter(Context context,BizzyApplication globalApplication) {
        super(context, 0);
        this.context = context;
        this.globalApplication = globalApplication;
        // load the animation
        fadeInAnimation = AnimationUtils.loadAnimation(getContext(),
                R.anim.fade_in);
    }

    //handling the button click on add and reduce quantity
    private void btnClickHandler(View clickedbutton)
    {
        //Use the tag value to store the line-item position in the list to be used as hook update function
        AdapterHolder parentholder = (AdapterHolder)((View)clickedbutton.getParent().getParent().getParent()).getTag();

        // The holder is looked up three parents above the clicked button, so the row layout must
        // keep both buttons at exactly that depth under the root view that carries the tag.
        if(parentholder ==null)
        {
            Log.e(TAG, "clicked holder is null");
        }
        // The position written into the holder on the last bind maps the row back to its LineItem.
        LineItem line_item = getItem(parentholder.position);

        // The count is taken from the text on screen, not from the LineItem. Text that is not an
        // integer, such as a cleared field that still has focus, counts as 0.
        int productQuantity;
        try {
            productQuantity = Integer.parseInt(parentholder.quantity.getText().toString());
        } catch (Exception e) {
            productQuantity = 0;
        }

        this.globalApplication.getCurrentCartType();
        switch(clickedbutton.getId()) {
            // For example, a field showing "2" becomes "3"; the posted event carries only the
            // LineItem, not the new count.
            case R.id.addButton:
                productQuantity +=1;
                parentholder.quantity.setText(productQuantity + "");
                EventBus.getDefault().post(new PrimaryCartDbEvents.ProductAddEvent(line_item));

                break;
            case R.id.reduceButton:
                // The number shown never drops below 0, but the reduce event is posted even when
                // it was already 0.
                if (productQuantity > 0) productQuantity -= 1;
                parentholder.quantity.setText(productQuantity + "");
                EventBus.getDefault().post(new PrimaryCartDbEvents.ProductReduceEvent(line_item));
                break;
            default:
                Log.e(TAG, "click event cannot be traced to a button!!!");
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater mInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Also saved in the static field, so that field always holds the item of the most recently
        // bound row.
        current_line_item= getItem(position);
        AdapterHolder holder =null ;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.cart_body_line_item2, null);
            holder = new AdapterHolder();
            holder.title = (TextView) convertView.findViewById(R.id.line_item_title);
            holder.category = (TextView) convertView.findViewById(R.id.line_item_cat);
            holder.lineqty = (TextView) convertView.findViewById(R.id.line_item_qty);
            holder.sale_price = (TextView) convertView.findViewById(R.id.line_item_sale_price);
            holder.total = (TextView) convertView.findViewById(R.id.line_item_total);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.line_item_image);
            holder.addButton = (FButton) convertView.findViewById(R.id.addButton);
            holder.reduceButton = (FButton) convertView.findViewById(R.id.reduceButton);
            holder.quantity = (TextView) convertView.findViewById(R.id.line_item_quantity);

            convertView.setTag(holder);
        } else {
            holder = (AdapterHolder) convertView.getTag();
        }

        title = current_line_item.getTitle();
        // The stored image path is turned into a full media URL before loading.
        thumbnail_url =  BizzyServiceStackUrls.getAppendedMediaUrl(current_line_item.getImage_url());

        //Store additional informationh in holder for updating priposes.
        holder.position=position;
        // The position is stored on every bind because a recycled row may now show a different
        // item.
        holder.title.setText(title);
        holder.lineqty.setText(current_line_item.getQuantity() +"");
        holder.sale_price.setText(current_line_item.getSale_price() + "");

        // Both the plain quantity label and the editable quantity field start from the LineItem's
        // stored quantity.
        holder.quantity.setText(current_line_item.getQuantity() + "");
        // Line total is sale price times quantity in float, for example 12.5 × 3 = 37.5, then
        // formatted by MoneyHelper.
        holder.total.setText("" + MoneyHelper.toMoney(current_line_item.getSale_price().floatValue()
                * current_line_item.getQuantity().intValue()));
        holder.category.setText(current_line_item.getCategory());

        Ion.with(holder.thumbnail)
                .placeholder(R.drawable.placeholdercart)
                .error(R.drawable.placeholdercart)
                .animateLoad(fadeInAnimation)
                .animateIn(fadeInAnimation)
                .load(thumbnail_url);

        //bind event handler to addButton click event
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Listeners are replaced on every bind; the cart event from btnClickHandler is
                // posted before the refresh event for the product list.
                btnClickHandler(v);
                //fire the event to update product catalog list quantities
                EventBus.getDefault().post(new MainActivityEvents.UpdateProductListQuantities());
            }
        });
        //bind event handler to reduceButton click event
        holder.reduceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //clicked button
                btnClickHandler(v);
                // Same order as the add button: cart change first, then the product list refresh.
                EventBus.getDefault().post(new MainActivityEvents.UpdateProductListQuantities());
            }
        });

        //hook quantity change event
        holder.quantity.setOnFocusChangeListener((new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only losing focus sends an update, and the view is cast to EditText, so the
                // quantity field must be an EditText in the layout even though the holder types it
                // as TextView.
                if (hasFocus==false) {
                    //get the line item of the edited quantity
                        AdapterHolder parentholder = (AdapterHolder)((View)v.getParent().getParent().getParent()).getTag();
                        LineItem line_item = getItem(parentholder.position);
                        EditText caption = (EditText) v;
                        Integer qty;
                        try {
                            // Text that does not parse, such as a cleared field, becomes 0, so
                            // leaving an empty field posts an update with quantity 0.
                            qty = Integer.parseInt(caption.getText().toString());
                        } catch (Exception e) {
                            qty = 0;
                        }
                        //fire an event to update product qty that is triggered by mobile client
                        EventBus.getDefault().post(new PrimaryCartDbEvents.ProductUpdateEvent(line_item, qty));
                }
            }
        }));

        return convertView;
    }

    //holder for the row views
    private class AdapterHolder {
        TextView title;
        TextView category;
        TextView sale_price;
        TextView total;
        TextView lineqty;
        ImageView thumbnail;
        TextView quantity;

        FButton addButton;
        FButton reduceButton;

        //hold position
        int position;
        Long product_id;
    }
}
