/*
 * Carries cart changes as objects holding one of three shapes: a LineItem, a
 * ProductHelper.Product, or the adapters Product, which the unqualified name Product refers to
 * through its import. Each constructor sets only the field for its argument type and leaves the
 * others null, so a reader must check the getters to find the one filled. ProductUpdateEvent also
 * carries a quantity for two of its shapes.
 */
package com.solvelix.bizzypulse.PTevents;

import com.solvelix.bizzypulse.Dao.LineItem;
import com.solvelix.bizzypulse.ordermanagement.adapters.Product;
import com.solvelix.bizzypulse.ordermanagement.helpers.ProductHelper;

public class PrimaryCartDbEvents {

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

    /**
     * The three overloads differ only by argument type, so a call with a bare null literal cannot
     * pick one and fails to compile; callers pass a typed reference.
     */
    public static class ProductAddEvent{

        LineItem lineItem = null;

        ProductHelper.Product productItem = null;

        /**
         * Set only by the constructor taking the adapters Product; getProduct returns null for the
         * other two shapes.
         */
        Product product = null;

        public ProductAddEvent(LineItem _lineItem){

            lineItem = _lineItem;
        }

        public ProductAddEvent(Product _productItem){

            product = _productItem;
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

        public Product getProduct(){
            return product;
        }
    }

    public static class ProductReduceEvent{

        LineItem lineItem = null;

        ProductHelper.Product productItem = null;

        Product product = null;

        public ProductReduceEvent(LineItem _lineItem){

            lineItem = _lineItem;
        }

        public ProductReduceEvent(Product _productItem){

            product = _productItem;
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

        public Product getProduct(){
            return product;
        }
    }

    public static class ProductUpdateEvent{

        LineItem lineItem = null;

        ProductHelper.Product productItem = null;

        Product product = null;

        /**
         * A boxed Integer so it can stay null: the ProductHelper.Product constructor never sets
         * it, and unboxing getQty from that shape would throw NullPointerException.
         */
        Integer qty = null;

        /**
         * Example: a LineItem with quantity 3 gives getLineItem non-null, getQty 3, and null from
         * getProduct and getProductItem.
         */
        public ProductUpdateEvent(LineItem _lineItem, Integer _qty){

            lineItem = _lineItem;
            qty = _qty;
        }

        public ProductUpdateEvent(Product _productItem, Integer _qty){

            product = _productItem;
            qty = _qty;
        }

        public ProductUpdateEvent(ProductHelper.Product _productItem){

            productItem = _productItem;
        }

        public LineItem getLineItem(){
            return lineItem;
        }

        public ProductHelper.Product getProductItem(){
            return productItem;
        }

        public Product getProduct(){

            return product;
        }

        public Integer getQty(){

            return qty;
        }

    }

    /**
     * Same two-shape layout as AddLineItemEvent: only the getter matching the constructor used
     * returns what was passed.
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

    /**
     * Has one constructor, taking a LineItem, and exposes only getLineItem.
     */
    public static class UpdateLineItemEvent{

        private LineItem lineItem;

        private ProductHelper.Product productItem;

        public UpdateLineItemEvent(LineItem _lineItem){
            lineItem = _lineItem;
        }

        public LineItem getLineItem(){
            return lineItem;
        }
    }
}
