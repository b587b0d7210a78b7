/*
 * Carries cart changes as objects that hold a line item or a product, with at most one of the two
 * set. Each class has one constructor per shape; the chosen one sets its field and leaves the
 * other null, so a reader must check which getter returns non-null before using it.
 */
package com.solvelix.bizzypulse.PTevents;

import com.solvelix.bizzypulse.Dao.LineItem;
import com.solvelix.bizzypulse.ordermanagement.helpers.ProductHelper;

public class CartDbEvents {

    /**
     * Built from a product, getLineItem returns null; built from a line item, getProductItem
     * returns null.
     */
    public static class AddLineItemEvent{

        private LineItem lineItem;

        private ProductHelper.Product productItem;

        public AddLineItemEvent(ProductHelper.Product _productItem){
            productItem = _productItem;
        }

        public AddLineItemEvent(LineItem _lineItem){
            lineItem = _lineItem;
        }

        public LineItem getLineItem(){
            return lineItem;
        }

        public ProductHelper.Product getProductItem(){
            return productItem;
        }
    }

    public static class ProductAddEvent{

        /**
         * The explicit null matches a field's default; each constructor below overwrites only one
         * of the two.
         */
        LineItem lineItem = null;

        ProductHelper.Product productItem = null;

        public ProductAddEvent(LineItem _lineItem){

            lineItem = _lineItem;
        }

        public ProductAddEvent(ProductHelper.Product _productItem){

            productItem = _productItem;
        }

        public LineItem getLineItem(){
            return lineItem;
        }

        public ProductHelper.Product getProductItem(){
            return productItem;
        }
    }

    public static class ProductReduceEvent{

        LineItem lineItem = null;

        ProductHelper.Product productItem = null;

        public ProductReduceEvent(LineItem _lineItem){

            lineItem = _lineItem;
        }

        public ProductReduceEvent(ProductHelper.Product _productItem){

            productItem = _productItem;
        }

        public LineItem getLineItem(){
            return lineItem;
        }

        public ProductHelper.Product getProductItem(){
            return productItem;
        }
    }

    /**
     * Same two-shape layout as AddLineItemEvent; the reader tells an increase from a decrease by
     * the class, not by any field.
     */
    public static class ReduceLineItemEvent{

        private LineItem lineItem;

        private ProductHelper.Product productItem;

        public ReduceLineItemEvent(ProductHelper.Product _productItem){
            productItem = _productItem;
        }

        public ReduceLineItemEvent(LineItem _lineItem){
            lineItem = _lineItem;
        }

        public LineItem getLineItem(){
            return lineItem;
        }

        public ProductHelper.Product getProductItem(){
            return productItem;
        }
    }
}
