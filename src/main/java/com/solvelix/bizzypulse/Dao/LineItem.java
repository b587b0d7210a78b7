/*
 * Holds one LINE_ITEM row as plain fields for LineItemDao. Every field is boxed, so null stands
 * for an empty column. Only id, quantity, total and cart_id have setters; the product details are
 * fixed once the all-arguments constructor has run. total is stored as given and never worked out
 * from quantity and sale_price here, so code changing one must set the other too.
 */
package com.solvelix.bizzypulse.Dao;

/**
 * Entity for one LINE_ITEM row: a product in a cart with its prices, quantity and line total.
 * product_code holds the product's id, which the cart helpers key their lines by.
 */
public class LineItem {

    /**
     * Primary key; null on an entity that has not been stored yet.
     */
    private Long id;
    private String product_code;
    private String title;
    private String category;
    private String image_url;
    /**
     * UOM, NetWt and GrossWt are kept as strings exactly as received, with no parsing.
     */
    private String UOM;
    private String NetWt;
    private String GrossWt;
    /**
     * mrp and sale_price are separate prices; nothing here checks their order or sign.
     */
    private Float mrp;
    private Float sale_price;
    /**
     * A null quantity is possible, since the field is boxed and no default is set.
     */
    private Integer quantity;
    private Float total;
    /**
     * is_local has a getter but no setter, so it only changes through the full constructor.
     */
    private Long is_local;
    /**
     * Links the line to its CART row; setCart_id moves a line to another cart.
     */
    private Long cart_id;

    /**
     * Leaves every field null.
     */
    public LineItem() {
    }

    /** Argument order matches the column offsets LineItemDao.readEntity reads. */
    public LineItem(Long id, String product_code, String title, String category, String image_url, String UOM,
                    String NetWt, String GrossWt, Float mrp, Float sale_price, Integer quantity, Float total,
                    Long is_local, Long cart_id) {
        this.id = id;
        this.product_code = product_code;
        this.title = title;
        this.category = category;
        this.image_url = image_url;
        this.UOM = UOM;
        this.NetWt = NetWt;
        this.GrossWt = GrossWt;
        this.mrp = mrp;
        this.sale_price = sale_price;
        this.quantity = quantity;
        this.total = total;
        this.is_local = is_local;
        this.cart_id = cart_id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getProduct_code() {
        return product_code;
    }

    public String getTitle() {
        return title;
    }

    public String getCategory() {
        return category;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getUOM() {
        return UOM;
    }

    public String getNetWt() {
        return NetWt;
    }

    public String getGrossWt() {
        return GrossWt;
    }

    public Float getMrp() {
        return mrp;
    }

    public Float getSale_price() {
        return sale_price;
    }

    public Integer getQuantity() {
        return quantity;
    }

    /**
     * Changes the count only; total keeps its old value until setTotal is called.
     */
    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public Float getTotal() {
        return total;
    }

    public void setTotal(Float total) {
        this.total = total;
    }

    public Long getIs_local() {
        return is_local;
    }

    public Long getCart_id() {
        return cart_id;
    }

    public void setCart_id(Long cart_id) {
        this.cart_id = cart_id;
    }
}
