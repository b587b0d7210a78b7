/*
 * Reaches the application's LineItemDao to list, store and delete a cart's lines, and builds a new
 * line from either of two product types. A line from fromProductItem has no id and no cart.
 * insertOrUpdate gives it a cart and inserts it, the DAO then fills in its id, and later calls
 * with the same object replace that row.
 */
package com.solvelix.bizzypulse.Dao;

import android.content.Context;

import com.solvelix.bizzypulse.ordermanagement.adapters.Product;
import com.solvelix.bizzypulse.ordermanagement.helpers.ProductHelper;
import com.solvelix.bizzypulse.reporting.BizzyApplication;

import java.util.List;

/**
 * Static helpers over the application's LineItemDao, and the making of a cart line from a
 * product. The Context's application context must be a BizzyApplication.
 */
public class LineItemRepository {

    private static LineItemDao getLineItemDao(Context context) {
        return ((BizzyApplication) context.getApplicationContext()).getDaoSession().getLineItemDao();
    }

    public static void clearLineItems(Context context) {
        getLineItemDao(context).deleteAll();
    }

    public static void deleteLineItemsForCart(Context context, long cartId) {
        LineItemDao dao = getLineItemDao(context);
        // Loads the cart's lines and then deletes them together in one transaction.
        dao.deleteInTx(dao._queryCart_LineItemList(cartId));
    }

    public static List<LineItem> getLineItemsForCart(Context context, long cartId) {
        return getLineItemDao(context)._queryCart_LineItemList(cartId);
    }

    /** Stores the line in that cart: its row is replaced, or made when it has none yet. */
    public static void insertOrUpdate(Context context, long cartId, LineItem lineItem) {
        lineItem.setCart_id(cartId);
        getLineItemDao(context).insertOrReplace(lineItem);
    }

    public static void delete(Context context, LineItem lineItem) {
        // A line never stored has no id, so there is nothing to delete. Clearing the id afterwards
        // makes a later insertOrUpdate of the same object insert a new row.
        if (lineItem.getId() != null) {
            getLineItemDao(context).deleteByKey(lineItem.getId());
            lineItem.setId(null);
        }
    }

    /** One unit of the product as a new line. */
    public static LineItem fromProductItem(ProductHelper.Product product, long is_local) {
        // This form puts the product's category id into the category column; the other form puts
        // the category name there.
        return newLine(product.getId(), product.getName(), product.getCategoryId(), product.getImagePath(),
                product.getUOM(), product.getNetWt(), product.getGrossWt(), product.getMrp(), product.getSalePrice(), is_local);
    }

    public static LineItem fromProductItem(Product product, long is_local) {
        return newLine(product.getId(), product.getName(), product.getCategoryName(), product.getImagePath(),
                product.getUOM(), product.getNetWt(), product.getGrossWt(), product.getMrp(), product.getSalePrice(), is_local);
    }

    private static LineItem newLine(String id, String title, String category, String image, String uom, String netWt,
                                    String grossWt, String mrp, String salePrice, long is_local) {
        // A new line holds quantity 1, so its total equals the sale price: "12.50" gives a sale
        // price of 12.5 and a total of 12.5.
        Float sale = toFloat(salePrice);
        return new LineItem(null, id, title, category, image, uom, netWt, grossWt, toFloat(mrp), sale, 1, sale,
                is_local, null);
    }

    private static Float toFloat(String value) {
        try {
            // A null or non-numeric string makes Float.valueOf throw, and the price becomes 0f;
            // "abc" gives 0.
            return Float.valueOf(value);
        } catch (RuntimeException e) {
            return 0f;
        }
    }
}
