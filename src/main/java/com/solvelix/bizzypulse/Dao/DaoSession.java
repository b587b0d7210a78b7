/*
 * Builds one session over the cart database. For each of CartDao, AddressDao and LineItemDao it
 * clones the master's config, gives the clone an identity scope of the requested type and creates
 * the DAO on it. Because the scope lives on the clone, entity caches stay separate between
 * sessions made from the same map. clear empties the three caches together.
 */
package com.solvelix.bizzypulse.Dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * The cart database's session: one DAO per entity, sharing an identity scope per table.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig cartDaoConfig;
    private final DaoConfig addressDaoConfig;
    private final DaoConfig lineItemDaoConfig;

    private final CartDao cartDao;
    private final AddressDao addressDao;
    private final LineItemDao lineItemDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // get returns null for a DAO class DaoMaster did not register, and the clone call would
        // then throw.
        cartDaoConfig = daoConfigMap.get(CartDao.class).clone();
        cartDaoConfig.initIdentityScope(type);
        addressDaoConfig = daoConfigMap.get(AddressDao.class).clone();
        addressDaoConfig.initIdentityScope(type);
        lineItemDaoConfig = daoConfigMap.get(LineItemDao.class).clone();
        lineItemDaoConfig.initIdentityScope(type);

        cartDao = new CartDao(cartDaoConfig, this);
        addressDao = new AddressDao(addressDaoConfig, this);
        lineItemDao = new LineItemDao(lineItemDaoConfig, this);

        // Maps each entity class to its DAO so the base session's generic insert, load and delete
        // calls find the right table.
        registerDao(Cart.class, cartDao);
        registerDao(Address.class, addressDao);
        registerDao(LineItem.class, lineItemDao);
    }

    /** Forgets every cached entity. */
    public void clear() {
        // Only the caches are emptied; rows in the database stay.
        cartDaoConfig.getIdentityScope().clear();
        addressDaoConfig.getIdentityScope().clear();
        lineItemDaoConfig.getIdentityScope().clear();
    }

    public CartDao getCartDao() {
        return cartDao;
    }

    public AddressDao getAddressDao() {
        return addressDao;
    }

    public LineItemDao getLineItemDao() {
        return lineItemDao;
    }
}
