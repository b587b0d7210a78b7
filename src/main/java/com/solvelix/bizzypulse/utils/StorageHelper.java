package com.solvelix.bizzypulse.utils;

import android.os.Environment;

/**
 * Whether the shared (external) storage can be written, for downloads.
 */
public class StorageHelper {

    public boolean isExternalStorageAvailableAndWriteable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
