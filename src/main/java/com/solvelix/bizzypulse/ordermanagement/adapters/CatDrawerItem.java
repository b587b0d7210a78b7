package com.solvelix.bizzypulse.ordermanagement.adapters;

/**
 * A product category in the catalogue's drawer (a TblProductCategory row); the icon is the
 * category's image URL, "" when it has none.
 */
public class CatDrawerItem {
    private final String categoryId;
    private final String categoryCode;
    private final String name;
    private final String desc;
    private final String icon;

    public CatDrawerItem(String categoryId, String categoryCode, String name, String desc, String icon) {
        this.categoryId = categoryId;
        this.categoryCode = categoryCode;
        this.name = name;
        this.desc = desc;
        this.icon = icon;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getIcon() {
        return icon;
    }
}
