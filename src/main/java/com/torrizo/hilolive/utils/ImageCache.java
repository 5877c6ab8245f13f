/*
 * Keeps one store per files-dir path, created by get() on first use along with its folder. Each
 * key maps to a file named by the URL-encoded key. put writes the value's bytes to a ".tmp"
 * sibling and renames it over the key's file, a null value deletes the file, and getString reads
 * the whole file back as UTF-8. Store methods lock on the instance and the instance map locks on
 * itself, so threads sharing a store don't interleave their file work.
 */
package com.torrizo.hilolive.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Small persistent key/value store kept under the app's files dir (one file per key), so values
 * such as the linkd address, uid and login days survive a restart. Strings are stored as UTF-8
 * text, other values as Java-serialized objects.
 */
public class ImageCache {

    /**
     * Keyed by absolute path, so contexts with the same files dir share one instance and therefore
     * one lock.
     */
    private static final Map<String, ImageCache> instances = new HashMap<String, ImageCache>();

    private final File dir;

    private ImageCache(File dir) {
        this.dir = dir;
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public static ImageCache get(Context context) {
        File dir = new File(context.getFilesDir(), "ImageCache");
        synchronized (instances) {
            ImageCache cache = instances.get(dir.getAbsolutePath());
            if (cache == null) {
                cache = new ImageCache(dir);
                instances.put(dir.getAbsolutePath(), cache);
            }
            return cache;
        }
    }

    private File fileFor(String key) {
        try {
            // URL-encoding turns any key into a single file name, e.g. "a/b c" becomes "a%2Fb+c",
            // so a key cannot reach a subfolder.
            return new File(dir, java.net.URLEncoder.encode(key, "UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    public synchronized void put(String key, String value) {
        if (value == null) {
            fileFor(key).delete();
            return;
        }
        // A String argument resolves to this overload rather than the Serializable one, so strings
        // are stored as plain text that getString can read.
        write(key, value.getBytes(java.nio.charset.Charset.forName("UTF-8")));
    }

    public synchronized void put(String key, Serializable value) {
        if (value == null) {
            fileFor(key).delete();
            return;
        }
        try {
            // The value is serialized in memory first, so a value that fails to serialize leaves
            // the stored file untouched; the error is only printed.
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            write(key, bytes.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Returns null when nothing is stored under key. */
    public synchronized String getString(String key) {
        byte[] data = read(key);
        if (data == null) {
            return null;
        }
        return new String(data, java.nio.charset.Charset.forName("UTF-8"));
    }

    private void write(String key, byte[] data) {
        File tmp = new File(dir, fileFor(key).getName() + ".tmp");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(tmp);
            out.write(data);
            out.close();
            out = null;
            // The key's file is replaced only after every byte has reached the temp file, so a
            // failure before this point leaves the old value in place.
            tmp.renameTo(fileFor(key));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    private byte[] read(String key) {
        File f = fileFor(key);
        if (!f.exists()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(f);
            // The buffer is sized from the file length. The loop repeats because read may return
            // fewer bytes than asked, and it stops at end of stream.
            byte[] data = new byte[(int) f.length()];
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            // To callers, a read error looks the same as a missing key.
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
