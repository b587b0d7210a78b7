/*
 * Static helpers that reach the app-wide CartDao through the BizzyApplication session to create,
 * load, recalculate and delete carts. Ids 1 and 2 are the only accepted app carts, and a missing
 * one is created on demand. Totals are rebuilt from the cart's line items and saved with
 * insertOrReplace.
 */
package com.solvelix.bizzypulse.Dao;

import android.content.Context;
import android.util.Log;

import com.solvelix.bizzypulse.reporting.BizzyApplication;

import java.util.List;

public class CartRepository {
	
	private static final String TAG = "CART_REPOSITORY";
	private static Long cartId = null;

	public CartRepository() { }
	
	public static void clearCart(Context context, long id) {
		// Line items are removed before the cart row. getAppCart may insert an empty cart just so
		// it can be deleted.
		LineItemRepository.deleteLineItemsForCart(context, id);
		Cart cart = getAppCart(context, id);
		CartDao cartDao = getCartDao(context);
		cartDao.delete(cart);
	}
	
	public static void clearCarts(Context context) {
		CartDao cartDao = getCartDao(context);
		// Removes every cart row first, then every line item.
		cartDao.deleteAll();
		LineItemRepository.clearLineItems(context);
	}
	
	public static void deleteCartWithId(Context context, long id) {
		CartDao cartDao = getCartDao(context);
		cartDao.delete(getCartForId(context, id));
	}

	public static List<Cart> getAllCarts(Context context) {
		CartDao cartDao = getCartDao(context);
		return cartDao.loadAll();
	}
	
	private static Cart getAppCart(Context context, long id) {
		Cart cart = null;
		// Only the two app carts (ids 1 and 2) are allowed
		if (id != 1L && id != 2L) {
			// Any id other than 1 or 2 fails here before touching the database.
			throw new IllegalArgumentException("Invalid cart type");
		}
		cart = getCartForId(context, id);
		if (cart == null) { 
			cart = new Cart();
			cart.setId(id);
			// Saves the new empty cart so later loads find it.
			insertOrUpdate(context, cart);
		}
		return cart;
	}
	
	private static CartDao getCartDao(Context context) {
		return ((BizzyApplication) context.getApplicationContext()).getDaoSession().getCartDao();
	}
	
	public static Cart getCartForId(Context context, long id) {
		CartDao cartDao = getCartDao(context);
		return cartDao.load(id);
	}
	
	public static Cart getUpdatedCart(Context context, long id) {
		Cart cart = getAppCart(context, id);
		return updateCart(context, cart);
	}
	
	public static void insertOrUpdate(Context context, Cart cart) {
		CartDao cartDao = getCartDao(context);
		// insertOrReplace overwrites any existing row with the same id.
		cartDao.insertOrReplace(cart);
	}

	private static Cart updateCart(Context context, Cart cart) {
		// Calculate total, subtotal and savings
		int nItems = 0;
		Float zero = new Float(0.0f);
		Float subTotal = zero;
		Float total = zero;
		Float savings = zero;
		if (cart == null) {
			Log.e(TAG, "No Cart!!!!!");
			cart = new Cart();
		}
		else {
			// Resets delivery charge, totals and count; only the line-item pass below refills
			// them, so the delivery charge is saved as zero.
			cart.setDelivery_charge(zero);
			cart.setTotal(zero);
			cart.setSavings(zero);
			cart.setSub_total(zero);
			cart.setNo_items(0);
		
			for (LineItem lineItem : cart.getLineItemList()) {
				nItems++;
				int quantity = lineItem.getQuantity();
				subTotal += (lineItem.getMrp() * quantity);
				total += (lineItem.getSale_price() * quantity);
			}
			// Savings is list price minus sale price. For example, items at MRP 50 and sale price
			// 40 with quantity 2 give a subtotal of 100, a total of 80 and savings of 20.
			savings = subTotal - total;
			cart.setIs_empty(nItems == 0);
			cart.setNo_items(nItems);
			cart.setTotal(total);
			cart.setSub_total(subTotal);
			cart.setSavings(savings);

			// Saves the recalculated totals; the else branch is the only path that writes.
			insertOrUpdate(context, cart);
		}
		return cart;
	}	
}
