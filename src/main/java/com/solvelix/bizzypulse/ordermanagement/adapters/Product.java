/*
 * Holds one catalogue product as thirteen text fields, all filled by the constructor and each
 * readable and writable through its own getter and setter. Prices and weights are kept as strings,
 * so any arithmetic or comparison is left to callers; ProductListAdapter, for instance, compares
 * SalePrice with Mrp as text.
 */
package com.solvelix.bizzypulse.ordermanagement.adapters;

public class Product {
    private   String      Id;
    private   String      ProductCode;
    private   String      Name;
    private   String      CategoryId;
    private   String      ShortDesc;
    private   String      FullDesc;
    /**
     * Shown as is in the product list row; the unit is kept apart in UOM and is not joined to it
     * there.
     */
    private   String      NetWt;
    private   String      GrossWt;
    private   String      UOM;
    /**
     * ProductListAdapter passes this unchanged to Ion as the load target, and a failed load shows
     * the cart placeholder.
     */
    private   String      ImagePath;
    /**
     * Compared with SalePrice by exact string equality in the list row, so "10" and "10.00" count
     * as different and the struck-through MRP appears.
     */
    private   String      Mrp;
    /**
     * Must be non-null for a product shown in ProductListAdapter, which calls equals on it.
     */
    private   String      SalePrice;    
    private   String      CategoryName;

    /**
     * Arguments are stored without checks or conversion; because all thirteen parameters are
     * String, passing two of them in swapped order still compiles.
     */
    public Product(String Id, String ProductCode, String Name, String CategoryId, String ShortDesc,
                   String FullDesc, String NetWt, String GrossWt, String UOM,String ImagePath, String Mrp,String SalePrice, String CategoryName) {
        this.Id               = Id;
        this.ProductCode      = ProductCode;
        this.Name             = Name;
        this.CategoryId       = CategoryId;
        this.ShortDesc        = ShortDesc;
        this.FullDesc         = FullDesc;
        this.NetWt            = NetWt;
        this.GrossWt          = GrossWt;
        this.UOM              = UOM;
        this.ImagePath        = ImagePath;
        this.Mrp              = Mrp;
        this.SalePrice        = SalePrice;
        this.CategoryName     = CategoryName;
    }

    public void setCategoryId(String CategoryId)
    {
        this.CategoryId = CategoryId;
    }

    public void setCategoryName(String CategoryName)
    {
        this.CategoryName = CategoryName;
    }

    public void setNetWt(String netWt) {
        NetWt = netWt;
    }

    public void setUOM(String UOM) {
        this.UOM = UOM;
    }

    public void setShortDesc(String shortDesc) {
        ShortDesc = shortDesc;
    }

    public void setGrossWt(String grossWt) {
        GrossWt = grossWt;
    }

    public void setProductCode(String productCode) {
        ProductCode = productCode;
    }

    public void setImagePath(String imagePath) {
        ImagePath = imagePath;
    }

    public void setFullDesc(String fullDesc) {
        FullDesc = fullDesc;
    }

    public void setMrp(String mrp) {
        Mrp = mrp;
    }

    public void setId(String id) {
        Id = id;
    }

    public void setName(String name) {
        Name = name;
    }
 
    public String getCategoryId() {
        return CategoryId;
    }
    public String getCategoryName() {
        return CategoryName;
    }
 
    public String getNetWt() {
        return NetWt;
    }

    public String getUOM() {
        return UOM;
    }

    public String getShortDesc() {
        return ShortDesc;
    }

    public String getGrossWt() {
        return GrossWt;
    }

    public String getProductCode() {
        return ProductCode;
    }

    public String getImagePath() {
        return ImagePath;
    }

    public String getFullDesc() {
        return FullDesc;
    }

    public String getMrp() {
        return Mrp;
    }

    public String getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }

    public String getSalePrice() {
        return SalePrice;
    }

    public void setSalePrice(String salePrice) {
        SalePrice = salePrice;
    }
}
