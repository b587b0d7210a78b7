package com.solvelix.bizzypulse.ordermanagement.helpers;

import android.content.Context;

import com.solvelix.bizzypulse.Dao.Cart;
import com.solvelix.bizzypulse.Dao.CartRepository;
import com.solvelix.bizzypulse.Dao.LineItem;
import com.solvelix.bizzypulse.Dao.LineItemRepository;
import com.solvelix.bizzypulse.PTevents.PrimaryCartDbEvents;

import de.greenrobot.event.EventBus;

/**
 * The primary cart (cart 1): the one instance of BaseCartHelper the order screens use. It takes
 * the screens' product events (add, reduce, set a quantity), and keeps every line it changes in
 * the cart database, so the cart survives the screens and the process.
 */
public class PrimaryCartHelper extends BaseCartHelper {
    private static final long PRIMARY_CART = 1L;
    private static PrimaryCartHelper instance;

    private PrimaryCartHelper(Context context) {
        cartType = PRIMARY_CART;
        instanceContext = context.getApplicationContext();
        load();
        EventBus.getDefault().register(this);
    }

    /** Takes the cart's lines and totals from the cart database. */
    private void load() {
        lineItemsByCode.clear();
        noItems = 0;
        total = zero;
        for (LineItem lineItem : LineItemRepository.getLineItemsForCart(instanceContext, PRIMARY_CART)) {
            lineItemsByCode.put(lineItem.getProduct_code(), lineItem);
            noItems += 1;
            total += lineItem.getSale_price() * lineItem.getQuantity();
        }
        is_empty = noItems == 0;
    }

    public static synchronized PrimaryCartHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PrimaryCartHelper(context);
        }
        return instance;
    }

    /**
     * Reloads the cart from the cart database into the same instance, so the screens holding it
     * see the reloaded lines.
     */
    public static synchronized PrimaryCartHelper updateInstance(Context context) {
        if (instance != null) {
            instance.load();
        }
        return getInstance(context);
    }

    /** Forgets the lines in memory (the cart database is cleared by CartRepository). */
    public static synchronized void emptyCart() {
        if (instance != null) {
            instance.lineItemsByCode.clear();
            instance.noItems = 0;
            instance.total = zero;
            instance.is_empty = true;
        }
    }

    public static Boolean getIsEmpty(Context context) {
        return getInstance(context).getIsEmpty();
    }

    public static int getNoItems(Context context) {
        return getInstance(context).noItems;
    }

    public int getQuantityInCart(String productId) {
        LineItem lineItem = lineItemsByCode.get(productId);
        return lineItem == null ? 0 : lineItem.getQuantity();
    }

    // The screens' events

    public void onEvent(PrimaryCartDbEvents.ProductAddEvent event) {
        if (event.getProduct() != null) {
            addProduct(event.getProduct(), PRIMARY_CART);
        } else if (event.getProductItem() != null) {
            addProduct(event.getProductItem(), PRIMARY_CART);
        } else if (event.getLineItem() != null) {
            addProduct(event.getLineItem());
        }
    }

    public void onEvent(PrimaryCartDbEvents.ProductReduceEvent event) {
        if (event.getProduct() != null) {
            reduceProduct(event.getProduct());
        } else if (event.getProductItem() != null) {
            reduceProduct(event.getProductItem());
        } else if (event.getLineItem() != null) {
            reduceProduct(event.getLineItem());
        }
    }

    public void onEvent(PrimaryCartDbEvents.ProductUpdateEvent event) {
        if (event.getProduct() != null) {
            updateProduct(event.getProduct(), PRIMARY_CART, event.getQty());
        } else if (event.getLineItem() != null) {
            updateProduct(event.getLineItem(), PRIMARY_CART, event.getQty());
        }
    }

    // Keeping the changed line in the cart database

    public void onEvent(PrimaryCartDbEvents.AddLineItemEvent event) {
        store(event.getLineItem());
    }

    public void onEvent(PrimaryCartDbEvents.ReduceLineItemEvent event) {
        store(event.getLineItem());
    }

    private void store(LineItem lineItem) {
        if (lineItem == null) {
            return;
        }
        if (lineItem.getQuantity() > 0) {
            LineItemRepository.insertOrUpdate(instanceContext, PRIMARY_CART, lineItem);
        } else {
            LineItemRepository.delete(instanceContext, lineItem);
        }
        // the cart's totals are worked out from its stored lines, read afresh
        Cart cart = CartRepository.getCartForId(instanceContext, PRIMARY_CART);
        if (cart != null) {
            cart.resetLineItemList();
        }
        CartRepository.getUpdatedCart(instanceContext, PRIMARY_CART);
    }
}
