package com.solvelix.bizzypulse.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Base64;

/**
 * The second preferences file ("LastActivityPref"): the extras of the screen the user left, by its
 * class name, so that MainDispActivity can reopen that screen as it was. A Bundle is kept as its
 * parcelled bytes, so extras of every kind (polygons included) come back unchanged.
 */
public class LastActSession {
    private static SharedPreferences mPrefs;

    public static synchronized void init(Context appContext, String sharedPrefsName) {
        if (mPrefs == null) {
            mPrefs = appContext.getApplicationContext().getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE);
        }
    }

    public static void putObject(String key, Bundle bundle) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeBundle(bundle);
            mPrefs.edit().putString(key, Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP)).commit();
        } finally {
            parcel.recycle();
        }
    }

    /** The stored extras of that screen, or null when none were stored. */
    public static Bundle getObject(String key) {
        String stored = mPrefs.getString(key, null);
        if (stored == null) {
            return null;
        }
        byte[] bytes = Base64.decode(stored, Base64.NO_WRAP);
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            return parcel.readBundle(LastActSession.class.getClassLoader());
        } finally {
            parcel.recycle();
        }
    }

    public static void clear() {
        mPrefs.edit().clear().commit();
    }
}
