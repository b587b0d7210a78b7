package com.solvelix.bizzypulse.Dao;

import de.greenrobot.dao.DaoException;

import java.util.List;

/**
 * Entity for one CART row, with the LineItem rows for this id loaded lazily; money fields are
 * Float and any field may be null.
 */
public class Cart {
	
    private Long id;
	private Boolean is_empty;
	private Float sub_total;
	private Float total;
	private Float discounts;
	private Float savings;
	private Float delivery_charge;
	private Integer no_items;
	private String cart_code_on_server;

    /**
     * Null means not loaded yet or reset. An empty cart gives an empty list, which is cached like
     * any other.
     */
    private List<LineItem> lineItemList;

    /** Used to resolve relations. */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient CartDao myDao;

    public Cart() {
    }

    public Cart(Long id) {
        this.id = id;
    }

    /**
     * Argument order matches the column offsets CartDao.readEntity reads, 0 id through 8
     * cart_code_on_server.
     */
    public Cart(Long id, Boolean isEmpty, Float sub_total, Float total, Float discounts,
    		Float savings, Float delivery_charge, Integer no_items, String cart_code_on_server) {
        this.id = id;
        this.is_empty = isEmpty;
        this.sub_total = sub_total;
        this.total = total;
        this.discounts = discounts;
        this.savings = savings;
        this.delivery_charge = delivery_charge;
        this.no_items = no_items;
        this.cart_code_on_server = cart_code_on_server;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Must run before getLineItemList, delete, refresh or update, which otherwise throw
        // DaoException. CartDao.attachEntity calls it.
        this.daoSession = daoSession;
        myDao = daoSession.getCartDao();
    }

    public String getCart_code_on_server() {
		return cart_code_on_server;
	}

	public Float getDelivery_charge() {
		return delivery_charge;
	}

	public Float getDiscounts() {
		return discounts;
	}

	public Long getId() {
		return id;
	}

    public Boolean getIs_empty() {
		return is_empty;
	}

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<LineItem> getLineItemList() {
        // The query runs once. Line item rows changed later are not seen until resetLineItemList
        // clears the cache.
        if (lineItemList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            LineItemDao targetDao = daoSession.getLineItemDao();
            lineItemList = targetDao._queryCart_LineItemList(id);
        }
        return lineItemList;
    }

	public Integer getNo_items() {
		return no_items;
	}

	public Float getSavings() {
		return savings;
	}

	public Float getSub_total() {
		return sub_total;
	}

	public Float getTotal() {
		return total;
	}

	/** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public void resetLineItemList() {
        lineItemList = null;
    }

	public void setCart_code_on_server(String cart_code_on_server) {
		this.cart_code_on_server = cart_code_on_server;
	}

	public void setDelivery_charge(Float delivery_charge) {
		this.delivery_charge = delivery_charge;
	}

	public void setDiscounts(Float discounts) {
		this.discounts = discounts;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setIs_empty(Boolean is_empty) {
		this.is_empty = is_empty;
	}

	public void setNo_items(Integer no_items) {
		this.no_items = no_items;
	}

	public void setSavings(Float savings) {
		this.savings = savings;
	}

	public void setSub_total(Float sub_total) {
		this.sub_total = sub_total;
	}

	public void setTotal(Float total) {
		this.total = total;
	}

	/** Convenient call for {@link de.greenrobot.dao.AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

}
