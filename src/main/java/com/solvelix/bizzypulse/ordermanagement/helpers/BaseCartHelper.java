/*
 * Keeps an in-memory shopping cart as a map of line items keyed by product id or product code,
 * together with a running line count, an empty flag and a cart total. Every add, update and reduce
 * method changes the matching line and then moves `total` by the unit sale price times the change
 * in quantity. After each change it posts a `CartEvents.ShowCartFragment` event on the default
 * EventBus and may post a database event carrying the changed line. `getLineItems` and the JSON
 * methods read the map to build a `products` array.
 */
package com.solvelix.bizzypulse.ordermanagement.helpers;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.solvelix.bizzypulse.Dao.Cart;
import com.solvelix.bizzypulse.Dao.LineItem;
import com.solvelix.bizzypulse.Dao.LineItemRepository;
import com.solvelix.bizzypulse.PTevents.CartDbEvents;
import com.solvelix.bizzypulse.PTevents.CartEvents;
import com.solvelix.bizzypulse.PTevents.PrimaryCartDbEvents;
import com.solvelix.bizzypulse.ordermanagement.adapters.Product;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;

/**
 * Cart state and its change methods; every overload mutates the shared fields below, so calls on
 * one instance share a single running total and line count.
 */
public class BaseCartHelper {

    private static final String TAG = "CART_HELPER";
    /**
     * A single shared boxed zero used as the starting value of the Float totals.
     */
    protected static final Float zero = new Float(0);

    /**
     * Compared with 1L to decide whether `addProduct(LineItem)` and the `reduceProduct` methods
     * post primary-cart database events.
     */
    protected long cartType;
    protected Cart cart = null;
    protected Float delivery_charges = zero;
    protected Context instanceContext = null;
    protected Boolean is_empty = true;
    /**
     * One entry per distinct product; the key is the product id for `Product` inputs and the
     * product code for `LineItem` inputs.
     */
    protected HashMap<String,LineItem> lineItemsByCode = new HashMap<>();

    /**
     * Counts distinct lines, not units: it rises only when a new key enters the map and falls only
     * when a line is removed.
     */
    protected int noItems = 0;
    protected Float savings = zero;
    protected Float sub_total = zero;
    /**
     * Kept incrementally rather than summed from the map, so it only stays equal to the sum of
     * line totals if every change goes through these methods.
     */
    protected Float total = zero;


    /**
     * Adds one unit of a `ProductHelper.Product`; `is_local` equal to 1 also posts the line to the
     * primary-cart database.
     */
    public void addProduct(ProductHelper.Product productItem , long is_local){
        Log.d(TAG,"addProduct item in cart "+cartType+", local : "+is_local);
        String linked_key = productItem.getId();
        LineItem cartItem;
        if(lineItemsByCode.containsKey(linked_key)) {
            cartItem = lineItemsByCode.get(linked_key);
            // For an existing line the quantity goes up by one and the line total is recomputed
            // from scratch, e.g. price 25 and quantity 2 to 3 gives 75.
            cartItem.setQuantity(cartItem.getQuantity() + 1);
            cartItem.setTotal(cartItem.getSale_price() * cartItem.getQuantity());
        }else{
            cartItem = LineItemRepository.fromProductItem(productItem, is_local);
            noItems+=1;
        }

        // A new line needs this put; for an existing line it re-puts the same object.
        lineItemsByCode.put(
                productItem.getId(),
                cartItem
        );


        // Both branches add exactly one unit's sale price to the cart total.
        total += cartItem.getSale_price();
        is_empty = false;
        Log.d(TAG,"successful add operation");

        EventBus.getDefault().post(new CartEvents.ShowCartFragment());

        if(is_local==1)
            EventBus.getDefault().post(new PrimaryCartDbEvents.AddLineItemEvent(cartItem));
    }

    /**
     * Same steps as the `ProductHelper.Product` overload, for the adapter `Product` type.
     */
    public void addProduct(Product productItem , long is_local){
        Log.d(TAG,"addProduct item in cart "+cartType+", local : "+is_local);
        String linked_key = productItem.getId();
        LineItem cartItem;
        if(lineItemsByCode.containsKey(linked_key)) {
            cartItem = lineItemsByCode.get(linked_key);
            cartItem.setQuantity(cartItem.getQuantity() + 1);
            cartItem.setTotal(cartItem.getSale_price() * cartItem.getQuantity());
        }else{
            cartItem = LineItemRepository.fromProductItem(productItem, is_local);
            noItems+=1;
        }

        lineItemsByCode.put(
                productItem.getId(),
                cartItem
        );


        total += cartItem.getSale_price();
        is_empty = false;
        Log.d(TAG,"successful add operation");

        EventBus.getDefault().post(new CartEvents.ShowCartFragment());

        if(is_local==1)
            EventBus.getDefault().post(new PrimaryCartDbEvents.AddLineItemEvent(cartItem));
    }

    /**
     * Sets an absolute quantity. decrease = old - new, so a drop makes it positive and a rise or a
     * new line makes it negative. For example, old 5, new 2 and price 10 give decrease 3, and both
     * line and cart totals fall by 30.
     */
    public void updateProduct(Product productItem , long is_local,int quantity){
        Log.d(TAG,"addProduct item in cart "+cartType+", local : "+is_local);
        String linked_key = productItem.getId();
        LineItem cartItem = null;
        boolean removeItem = false;
        // old quantity minus new quantity
        int decrease = 0;
        if(lineItemsByCode.containsKey(linked_key)) {
            cartItem = lineItemsByCode.get(linked_key);
            decrease = cartItem.getQuantity() - quantity;
            cartItem.setQuantity(quantity);


            // The line total moves by the difference instead of being recomputed, e.g. old total
            // 50, sale price 10, new quantity 2 gives decrease 3 and 50 - 30 = 20.
            Float newPrice = cartItem.getTotal() - decrease * cartItem.getSale_price();
            cartItem.setTotal(newPrice);
            if(quantity==0) removeItem = true;

        }else if(quantity > 0){

            // A new line counts as a rise from 0, so decrease is negative and the line is put and
            // added to total below.
            decrease = 0 - quantity;
            // The line is built from the product, then its quantity and total are overwritten with
            // the requested amount.
            cartItem = LineItemRepository.fromProductItem(productItem, is_local);
            cartItem.setQuantity(quantity);
            Float newPrice = cartItem.getSale_price() * quantity;
            cartItem.setTotal(newPrice);
            noItems+=1;
        }
        // An unknown id with quantity 0 leaves the cart as it is.
        if(cartItem == null)
            return;

        if(quantity==0 && removeItem){
           // The count is clamped so it cannot go below zero.
           noItems =  noItems - 1 < 0 ? 0:noItems- 1;
            lineItemsByCode.remove(linked_key);

            if(noItems==0)
                is_empty = true;

        }

        // An existing line that shrinks is already in the map and mutated in place, so only rises
        // and new lines are put.
        if(decrease < 0)
            lineItemsByCode.put(
                    productItem.getId(),
                    cartItem
            );

        // For a rise, e.g. old 2, new 5 and price 10, decrease is -3 and total grows by 30.
        total = total - (decrease * cartItem.getSale_price());
        if(noItems > 0)
            is_empty = false;
        Log.d(TAG,"successful add operation");


        EventBus.getDefault().post(new CartEvents.ShowCartFragment());

        // The event carries the line with its new quantity, which is 0 when the line was just
        // removed.
        if(is_local==1)
            EventBus.getDefault().post(new PrimaryCartDbEvents.AddLineItemEvent(cartItem));
    }

    /**
     * Same steps as the `Product` overload, keyed by product code; a new line stores the caller's
     * object itself, so its quantity and total are overwritten.
     */
    public void updateProduct(LineItem lineItem , long is_local,int quantity){
        Log.d(TAG,"addProduct item in cart "+cartType+", local : "+is_local);
        String linked_key = lineItem.getProduct_code();
        LineItem cartItem = null;
        boolean removeItem = false;
        // old quantity minus new quantity
        int decrease = 0;
        if(lineItemsByCode.containsKey(linked_key)) {
            cartItem = lineItemsByCode.get(linked_key);
            decrease = cartItem.getQuantity() - quantity;
            cartItem.setQuantity(quantity);


            Float newPrice = cartItem.getTotal() - decrease * cartItem.getSale_price();
            cartItem.setTotal(newPrice);
            if(quantity==0) removeItem = true;

        }else if(quantity > 0){

            decrease = 0 - quantity;
            cartItem = lineItem;
            cartItem.setQuantity(quantity);
            Float newPrice = cartItem.getSale_price() * quantity;
            cartItem.setTotal(newPrice);
            noItems+=1;
        }
        // An unknown id with quantity 0 leaves the cart as it is.
        if(cartItem == null)
            return;

        if(quantity==0 && removeItem){
            noItems =  noItems - 1 < 0 ? 0:noItems- 1;
            lineItemsByCode.remove(linked_key);

            if(noItems==0)
                is_empty = true;

        }

        if(decrease < 0)
            lineItemsByCode.put(
                    lineItem.getProduct_code(),
                    cartItem
            );

        total = total - (decrease * cartItem.getSale_price());
        if(noItems > 0)
            is_empty = false;
        Log.d(TAG,"successful add operation");


        EventBus.getDefault().post(new CartEvents.ShowCartFragment());

        if(is_local==1)
            EventBus.getDefault().post(new PrimaryCartDbEvents.AddLineItemEvent(cartItem));
    }

    /**
     * Adds one unit of a ready-made line; a new line is stored as passed, with its own quantity
     * and total left untouched.
     */
    public void addProduct(LineItem lineItem){
        Log.d(TAG,"addProduct in cart "+cartType);
        String linked_key = lineItem.getProduct_code();
        LineItem cartItem;
        if(lineItemsByCode.containsKey(linked_key)) {
            cartItem = lineItemsByCode.get(linked_key);
            cartItem.setQuantity(cartItem.getQuantity() + 1);
            cartItem.setTotal(cartItem.getSale_price() * cartItem.getQuantity());
        }else{
            cartItem = lineItem;
            noItems+=1;
        }

        lineItemsByCode.put(
                lineItem.getProduct_code(),
                cartItem
        );


        total += cartItem.getSale_price();
        is_empty = false;
        Log.d(TAG,"successful add operation");

        EventBus.getDefault().post(new CartEvents.ShowCartFragment());

        // Here the database event depends on `cartType`, not on a local flag.
        if(cartType==1L)
            EventBus.getDefault().post(new PrimaryCartDbEvents.AddLineItemEvent(cartItem));
    }



    /**
     * The `context` argument is not read; line order in the array follows the map's iteration
     * order, not the order of adding.
     */
    public JsonObject getAppCartAsJsonObject(Context context){
        JsonObject cartJson = new JsonObject();
        JsonArray array = new JsonArray();


        for(ListIterator iterator = getLineItems().listIterator();iterator.hasNext();){
            LineItem lineItem = (LineItem)iterator.next();
            array.add(getLineItemAsJsonObject(lineItem));
        }

        cartJson.add("products",array);
        return cartJson;
    }

    public Boolean getIsEmpty(){
        return is_empty;
    }

    /**
     * Maps line fields to the keys of the posted cart JSON; the category is sent under
     * "attributes" and the line total under "SubTotal".
     */
    public JsonObject getLineItemAsJsonObject(LineItem lineItem){
        JsonObject lineItemJsonObject = new JsonObject();
        lineItemJsonObject.addProperty("product_id",lineItem.getProduct_code());
        lineItemJsonObject.addProperty("qt",lineItem.getQuantity());
        lineItemJsonObject.addProperty("mrp",lineItem.getMrp());
        lineItemJsonObject.addProperty("sale_price",lineItem.getSale_price());
        lineItemJsonObject.addProperty("attributes",lineItem.getCategory());
        lineItemJsonObject.addProperty("product_title",lineItem.getTitle());
        lineItemJsonObject.addProperty("product_image",lineItem.getImage_url());
        lineItemJsonObject.addProperty("UOM",lineItem.getUOM());
        lineItemJsonObject.addProperty("NetWt",lineItem.getNetWt());
        lineItemJsonObject.addProperty("GrossWt",lineItem.getGrossWt());
        lineItemJsonObject.addProperty("SubTotal",lineItem.getTotal());
        return lineItemJsonObject;
    }
    /**
     * Returns a new list on each call, so adding to or removing from it leaves the map unchanged,
     * though the items are the same objects.
     */
    public ArrayList<LineItem> getLineItems() {
        ArrayList<LineItem> lineItems = new ArrayList<>();
        lineItems.addAll(lineItemsByCode.values());
        return lineItems;
    }

    public Float getSubTotal() {
        return sub_total;
    }

    public Float getTotal() {
        return total;
    }


    /**
     * Removes one unit of an existing product; unknown ids do nothing and post no events.
     */
    public void reduceProduct(ProductHelper.Product productItem ){
        Log.d(TAG,"reduceProduct in cart "+cartType);
        String linked_key = productItem.getId();
        if(lineItemsByCode.containsKey(linked_key)){
            LineItem cartItem = lineItemsByCode.get(linked_key);

            // No lower bound is applied here, because the line leaves the map as soon as it
            // reaches zero.
            int quantity = cartItem.getQuantity()-1;
            cartItem.setQuantity(quantity);
            cartItem.setTotal(cartItem.getSale_price() * quantity);

            if(quantity == 0){
                noItems-=1;

                lineItemsByCode.remove(linked_key);

                if(noItems==0)
                    is_empty = true;
            }
            // The total falls by one unit price whether or not the line was removed.
            total -= cartItem.getSale_price();

            Log.d(TAG,"successful reduce operation");

            EventBus.getDefault().post(new CartEvents.ShowCartFragment());

            if(cartType == 1L)
                EventBus.getDefault().post(new PrimaryCartDbEvents.ReduceLineItemEvent(cartItem));
            // This cart-database event is posted for every cart type, after the optional primary
            // one.
            EventBus.getDefault().post(new CartDbEvents.ReduceLineItemEvent(cartItem));

        }
    }

    /**
     * Same decrement as the `ProductHelper.Product` overload, but it posts only the primary-cart
     * database event.
     */
    public void reduceProduct(Product productItem ){
        Log.d(TAG,"reduceProduct in cart "+cartType);
        String linked_key = productItem.getId();
        if(lineItemsByCode.containsKey(linked_key)){
            LineItem cartItem = lineItemsByCode.get(linked_key);

            int quantity = cartItem.getQuantity()-1;
            cartItem.setQuantity(quantity);
            cartItem.setTotal(cartItem.getSale_price() * quantity);

            if(quantity == 0){
                noItems-=1;

                lineItemsByCode.remove(linked_key);

                if(noItems==0)
                    is_empty = true;
            }
            total -= cartItem.getSale_price();

            Log.d(TAG,"successful reduce operation");

            EventBus.getDefault().post(new CartEvents.ShowCartFragment());

            if(cartType == 1L)
                EventBus.getDefault().post(new PrimaryCartDbEvents.ReduceLineItemEvent(cartItem));

        }
    }

    /**
     * Decrements a line found by product code.
     */
    public void reduceProduct(LineItem productItem ){
        Log.d(TAG,"reduceProduct in cart "+cartType);
        String linked_key = productItem.getProduct_code();
        if(lineItemsByCode.containsKey(linked_key)){
            LineItem cartItem = lineItemsByCode.get(linked_key);

            int quantity = cartItem.getQuantity()-1;
            // The stored quantity is never set below zero.
            if(quantity>=0)
                cartItem.setQuantity(quantity);
            cartItem.setTotal(cartItem.getSale_price() * cartItem.getQuantity());

            if(quantity == 0){
                noItems-=1;

                lineItemsByCode.remove(linked_key);

                if(noItems==0)
                    is_empty = true;
            }

            total -= cartItem.getSale_price();

            Log.d(TAG,"successful reduce operation");

            EventBus.getDefault().post(new CartEvents.ShowCartFragment());

            if(cartType == 1L)
                EventBus.getDefault().post(new PrimaryCartDbEvents.ReduceLineItemEvent(cartItem));
            EventBus.getDefault().post(new CartDbEvents.ReduceLineItemEvent(cartItem));

        }
    }

    public JsonObject toJson(){
        return new JsonObject();
    }
}
