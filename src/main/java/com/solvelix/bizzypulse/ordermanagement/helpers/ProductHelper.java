/*
 * Turns a JSON array of product objects into a list of `Product` holders, one per element.
 * `Product.fromJson` reads each known key through `JsonHelper.getValueOrNone` into string fields,
 * so prices and weights stay as text. The cart code reads these holders, using `getId` as the key
 * for cart lines.
 */
package com.solvelix.bizzypulse.ordermanagement.helpers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvelix.bizzypulse.commonhelper.JsonHelper;

import java.util.ArrayList;
import java.util.Iterator;

public class ProductHelper {
    /**
     * Package-private and filled only by `fromJson`, in the same order as the source array.
     */
    ArrayList<Product> product_list = new ArrayList<>();

    /**
     * Each array element must be a JSON object, because Gson's `getAsJsonObject` throws
     * `IllegalStateException` for any other element; an empty array yields a helper with an empty
     * list.
     */
    public static ProductHelper fromJson(JsonArray jsonArray){
        ProductHelper productHelper = new ProductHelper();
        Iterator<JsonElement> iter = jsonArray.iterator();
        while (iter.hasNext()){
            productHelper.product_list.add( Product.fromJson(iter.next().getAsJsonObject()));
        }
        return productHelper;
    }
    /**
     * Plain holder for one product record; every field, including prices, is kept as a String
     * exactly as `JsonHelper` returns it.
     */
    public static class Product {
        private String CategoryId;
        private String NetWt;
        private String UOM;
        private String ShortDesc;
        private String GrossWt;
        private String ProductCode;
        private String ImagePath;
        private String FullDesc;
        private String Mrp;
        /**
         * `BaseCartHelper` uses this value as the map key for the cart line of this product.
         */
        private String Id;
        private String Name;
        private String SalePrice;

        public void setCategoryId(String CategoryId){
            this.CategoryId = CategoryId;
        }
        public String getCategoryId(){
            return this.CategoryId;
        }
        public void setNetWt(String NetWt){
            this.NetWt = NetWt;
        }
        public String getNetWt(){
            return this.NetWt;
        }
        public void setUOM(String UOM){
            this.UOM = UOM;
        }
        public String getUOM(){
            return this.UOM;
        }
        public void setShortDesc(String ShortDesc){
            this.ShortDesc = ShortDesc;
        }
        public String getShortDesc(){
            return this.ShortDesc;
        }
        public void setGrossWt(String GrossWt){
            this.GrossWt = GrossWt;
        }
        public String getGrossWt(){
            return this.GrossWt;
        }
        public void setProductCode(String ProductCode){
            this.ProductCode = ProductCode;
        }
        public String getProductCode(){
            return this.ProductCode;
        }
        public void setImagePath(String ImagePath){
            this.ImagePath = ImagePath;
        }
        public String getImagePath(){
            return this.ImagePath;
        }
        public void setFullDesc(String FullDesc){
            this.FullDesc = FullDesc;
        }
        public String getFullDesc(){
            return this.FullDesc;
        }
        public void setMrp(String Mrp){
            this.Mrp = Mrp;
        }
        public String getMrp(){
            return this.Mrp;
        }
        public void setId(String Id){
            this.Id = Id;
        }
        public String getId(){
            return this.Id;
        }
        public void setName(String Name){
            this.Name = Name;
        }
        public String getName(){
            return this.Name;
        }

        public String getSalePrice() {
            return SalePrice;
        }

        public void setSalePrice(String salePrice) {
            SalePrice = salePrice;
        }

        /**
         * Fills the fields directly from keys spelled exactly as the field names; keys not in this
         * list are ignored.
         */
        public static Product fromJson(JsonObject jsonObject){
            Product product = new Product();
            product.Id = JsonHelper.getValueOrNone(jsonObject,"Id");
            product.ProductCode = JsonHelper.getValueOrNone(jsonObject,"ProductCode");
            product.Name = JsonHelper.getValueOrNone(jsonObject,"Name");
            product.CategoryId = JsonHelper.getValueOrNone(jsonObject,"CategoryId");
            product.ShortDesc = JsonHelper.getValueOrNone(jsonObject,"ShortDesc");
            product.FullDesc = JsonHelper.getValueOrNone(jsonObject,"FullDesc");
            product.NetWt = JsonHelper.getValueOrNone(jsonObject,"NetWt");
            product.GrossWt = JsonHelper.getValueOrNone(jsonObject,"GrossWt");
            product.UOM = JsonHelper.getValueOrNone(jsonObject,"UOM");
            product.ImagePath = JsonHelper.getValueOrNone(jsonObject,"ImagePath");
            product.Mrp = JsonHelper.getValueOrNone(jsonObject,"Mrp");
            // `SalePrice` stays text here, so a caller that builds a priced line from this product
            // must parse it.
            product.SalePrice = JsonHelper.getValueOrNone(jsonObject,"SalePrice");

            return product;
        }
    }
}
