package com.torrizo.hilolive.utils;

import android.os.Environment;

import java.io.File;

/**
 * Where the app keeps its pictures on shared storage.
 */
public class StorageUtils {

    /** The photo folder on external storage, created when missing. */
    public static File getStorageDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "darkfst/pic");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
