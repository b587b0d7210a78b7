/*
 * Shows a list of Product rows, each with prices, an image and a quantity box, and turns add,
 * remove and quantity edits into cart events posted on the default EventBus. getView inflates a
 * row once, wires its listeners and stores a ViewHolder as the row's tag. Every bind then fills
 * that holder, resets the quantity to 0 and starts UpdateQuantityFromCart, which reads the real
 * cart count off the main thread and writes it back. Each row view is also kept in
 * listItemViewStack, so an UpdateProductListQuantities event can refresh every row the same way.
 */
package com.solvelix.bizzypulse.ordermanagement.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.solvelix.bizzypulse.PTevents.MainActivityEvents;
import com.solvelix.bizzypulse.PTevents.PrimaryCartDbEvents;
import com.solvelix.bizzypulse.R;
import com.solvelix.bizzypulse.ordermanagement.Product_DetailActivity;
import com.solvelix.bizzypulse.ordermanagement.helpers.PrimaryCartHelper;
import com.solvelix.bizzypulse.reporting.BizzyApplication;

import de.greenrobot.event.EventBus;

import info.hoang8f.widget.FButton;

import java.util.ArrayList;
import java.util.Stack;

public class ProductListAdapter extends BaseAdapter {

    private Context ctx;
    private ArrayList<Product> data;
    Animation fadeInAnimation;
    private String  CategoryName;
    /**
     * Each distinct row view handed out by getView, pushed once; because rows are recycled, its
     * size follows the number of views inflated, not the number of products.
     */
    private Stack<View> listItemViewStack = new Stack<View>();

    public ProductListAdapter(Context ctx,ArrayList<Product> data,String CategoryName) {
        this.ctx = ctx;
        this.data = data;
        this.fadeInAnimation = AnimationUtils.loadAnimation(this.ctx, R.anim.fade_in);
        this.CategoryName  = CategoryName;
    }

    @Override
    public int getCount() {
        return this.data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the Product at it; code here reads products through
        // data.get instead.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View vi = convertView;

        final Product product = this.data.get(position);
        final ViewHolder holder;

        if (vi == null) {
            LayoutInflater mInflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi                       = mInflater.inflate(R.layout.item_list_row, null, true);
            holder                   = new ViewHolder();
            holder.ProductImage      = (ImageView)vi.findViewById(R.id.ProductImage);
            holder.ProductName       =(TextView) vi.findViewById(R.id.ProductName);
            holder.ProductCode       =(TextView) vi.findViewById(R.id.ProductCode);
            holder.NetWt             =(TextView)vi.findViewById(R.id.NetWt);
            holder.SalePrice         =(TextView)vi.findViewById(R.id.ItemPrice);
            holder.Mrp               =(TextView)vi.findViewById(R.id.ItemMrp);
            holder.InCart            =(ImageView)vi.findViewById(R.id.inCart);
            holder.ItemQty           =(EditText)vi.findViewById(R.id.ItemQty);
            holder.BtnAdd            =(FButton)vi.findViewById(R.id.BtnAdd);
            holder.LyItemMrp         =(LinearLayout)vi.findViewById(R.id.LyItemMrp);
            holder.BtnRemove         =(FButton)vi.findViewById(R.id.BtnRemove);
            final ViewHolder viewHolder = holder;

            // Listeners are attached only when a row is first inflated. They find the row's
            // current product through the holder's position, so they stay correct after the row is
            // recycled for another product.
            holder.BtnAdd.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                     
                    // Climbs exactly three parents from the button to the row root that carries
                    // the ViewHolder tag; moving the button to another depth in item_list_row
                    // would make getTag return something else.
                    final ViewHolder rowHolder =(ViewHolder)((View)(v.getParent().getParent().getParent())).getTag();
                    final Product rowProduct = data.get(rowHolder.position);
                    // The field may still hold the user's text, as tapping a button leaves it
                    // focused. Text that doesn't parse counts as 0, as in the focus handler.
                    Integer qty = 0;
                    try {
                        qty = Integer.parseInt(viewHolder.ItemQty.getText().toString());
                    }catch(Exception ex)
                    {
                        qty = 0;
                    }
                    // Text "5" becomes 6. The row shows the new count at once, and the cart change
                    // itself is left to whatever handles ProductAddEvent.
                    qty++;
                    viewHolder.ItemQty.setText(qty + "");
                    EventBus.getDefault().post(new PrimaryCartDbEvents.ProductAddEvent(rowProduct));
                }
            });


            holder.BtnRemove.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {

                    final ViewHolder rowHolder =(ViewHolder)((View)(v.getParent().getParent().getParent())).getTag();
                    final Product rowProduct       = data.get(rowHolder.position);
                    Integer qty = 0;
                    try {
                        qty = Integer.parseInt(viewHolder.ItemQty.getText().toString());
                    }catch(Exception ex)
                    {
                        qty = 0;
                    }
                    // The count never goes below zero: "3" becomes 2, while "0" or unparseable
                    // text stays 0, hides the in-cart marker and still posts a reduce event.
                    if (qty > 0) {
                        qty--;
                    }else{
                        qty = 0;
                    }
                    if(qty == 0)
                    {
                        viewHolder.InCart.setVisibility(View.INVISIBLE);
                    }
                    viewHolder.ItemQty.setText(qty + "");
                    EventBus.getDefault().post(new PrimaryCartDbEvents.ProductReduceEvent(rowProduct));
                }
            });

            holder.ItemQty.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v,boolean hasFocus)
                {
                    // On losing focus the typed text becomes the new quantity, so "07" is written
                    // back as "7" and sent as 7, and "abc" becomes 0. On gaining focus the whole
                    // text is selected, so typing replaces it.
                    if(!hasFocus)
                    {
                        final ViewHolder rowHolder = (ViewHolder)((View)(v.getParent().getParent().getParent())).getTag();
                        final Product rowProduct       = data.get(rowHolder.position);
                        EditText quantityField         = (EditText) v;
                        Integer qty                    = 0;
                        try {
                            qty =  Integer.parseInt(quantityField.getText().toString());
                        }catch(Exception ex)
                        {
                            qty = 0;
                        }

                        viewHolder.ItemQty.setText(qty + "");
                        EventBus.getDefault().post(new PrimaryCartDbEvents.ProductUpdateEvent(rowProduct,qty));
                    }else{
                        ((EditText)v).selectAll();
                    }
                }
            });

            vi.setTag(holder);
        }
        else {
            // view already defined, retrieve view holder
            holder = (ViewHolder) vi.getTag();
        }

        // contains is a linear scan, so each bind costs time in proportion to the number of stored
        // rows; the check keeps a recycled row from being pushed twice.
        if (!(listItemViewStack.contains(vi))) {
            listItemViewStack.push(vi);
        }

        // Lets populate the widgets with data
        if (product != null) {

            // position and Product_Id are rewritten on every bind; the listeners and
            // UpdateQuantityFromCart read them when they run, not when they were created.
            holder.position = position;
            holder.Product_Id = product.getId();

            holder.ProductCode.setText(product.getProductCode());
            holder.ProductName.setText(product.getName());
            holder.NetWt.setText(product.getNetWt());
            holder.SalePrice.setText(product.getSalePrice());

            // Prices are compared as text: a sale price of "90" with an MRP of "100" shows the MRP
            // struck through, while equal strings hide the MRP layout but keep its space.
            if(!product.getSalePrice().equals(product.getMrp()))
            {
                holder.LyItemMrp.setVisibility(View.VISIBLE);
                holder.Mrp.setText(product.getMrp());
                holder.Mrp.setPaintFlags(holder.Mrp.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }else{
                holder.LyItemMrp.setVisibility(View.INVISIBLE);
            }

            // Reset first so a recycled row does not show the previous product's count or marker
            // while the cart lookup runs.
            holder.ItemQty.setText("0");
            holder.InCart.setVisibility(View.INVISIBLE);

            Ion.with(holder.ProductImage)
                    .placeholder(R.drawable.placeholdercart)
                    .error(R.drawable.placeholdercart)
                    .animateLoad(fadeInAnimation)
                    .animateIn(fadeInAnimation)
                    .load(product.getImagePath());
        }
        // Set on every bind so the captured product matches the row's current content; a tap opens
        // the detail screen with the product code as the "Code" extra.
        holder.ProductImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ctx.startActivity(new Intent(ctx, Product_DetailActivity.class).putExtra("Code", product.getProductCode()));
            }
        });

        // Lets Update the cart Quantity Values
        new UpdateQuantityFromCart(holder).execute();
        return vi;
    }

    /**
     * Fetches one row's cart quantity off the main thread and shows it; it is started on each bind
     * and, for each stored row, on a refresh event.
     */
    private  class UpdateQuantityFromCart extends AsyncTask<Void, Void, Integer> {
        private ProductListAdapter.ViewHolder adapterHolder;

        public  UpdateQuantityFromCart(ProductListAdapter.ViewHolder adapterHolder)
        {
            this.adapterHolder             = adapterHolder;
        }

        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected Integer doInBackground(Void... params) {
            Integer Qty  = 0;
            // Only cart type 1 is queried, through PrimaryCartHelper; for any other type the row
            // shows 0 and no marker.
            if(BizzyApplication.getInstance().getCurrentCartType() == 1L)
            {
                // Product_Id is read when the background step runs, so a row rebound before then
                // is looked up for its newer product.
                Qty = PrimaryCartHelper.getInstance(ctx.getApplicationContext()).getQuantityInCart(adapterHolder.Product_Id);
            }

            return Qty;
        }

        @Override
        protected void onPostExecute(Integer result) {

            if(result > 0)
            {
                adapterHolder.InCart.setVisibility(View.VISIBLE);
            }else{
                adapterHolder.InCart.setVisibility(View.INVISIBLE);
            }

            adapterHolder.ItemQty.setText(result + "");
        }
    }


    /**
     * EventBus calls this on the main thread for each UpdateProductListQuantities posted while the
     * adapter is registered; it starts one lookup per stored row view, each using that row's
     * current holder.
     */
    public void onEventMainThread(MainActivityEvents.UpdateProductListQuantities event)
    {
        for(View item : listItemViewStack) {

            new UpdateQuantityFromCart(
                    (ViewHolder)item.getTag()
            ).execute();
        }
    }


    /**
     * Widget references are fixed when the row is inflated; position and Product_Id are the only
     * fields that change, on every bind.
     */
    public static class ViewHolder {
        public TextView ProductName;
        public TextView ProductCode;
        public TextView NetWt;
        public TextView Mrp;
        public TextView SalePrice;
        public ImageView ProductImage;
        public  EditText ItemQty;
        public int position;
        public String Product_Id;
        public FButton BtnAdd;
        public FButton BtnRemove;
        public ImageView InCart;
        public LinearLayout LyItemMrp;
    }
}
