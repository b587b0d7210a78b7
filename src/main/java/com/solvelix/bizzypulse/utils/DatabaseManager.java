package com.solvelix.bizzypulse.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Shares one SQLiteOpenHelper per database file among every manager of that file, across threads.
 * open() counts its users and close() closes the database only when the last user has closed it,
 * so the sync threads and the screens can each open and close around their own queries.
 */
public abstract class DatabaseManager {

    private static final Map<String, SharedHelper> HELPERS = new HashMap<String, SharedHelper>();

    private final SharedHelper mHelper;
    private int mOpened;

    public DatabaseManager(Context context, String name, int version) {
        synchronized (HELPERS) {
            SharedHelper helper = HELPERS.get(name);
            if (helper == null) {
                helper = new SharedHelper(context.getApplicationContext(), name, version);
                HELPERS.put(name, helper);
            }
            mHelper = helper;
        }
        mHelper.owner = this;
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public SQLiteDatabase open() {
        synchronized (mHelper) {
            mHelper.users++;
            mOpened++;
            return mHelper.getWritableDatabase();
        }
    }

    public void close() {
        synchronized (mHelper) {
            if (mOpened == 0) {
                return;
            }
            mOpened--;
            mHelper.users--;
            if (mHelper.users == 0) {
                mHelper.close();
            }
        }
    }

    private static class SharedHelper extends SQLiteOpenHelper {
        volatile DatabaseManager owner;
        int users;

        SharedHelper(Context context, String name, int version) {
            super(context, name, null, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            owner.onCreate(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            owner.onUpgrade(db, oldVersion, newVersion);
        }
    }
}
