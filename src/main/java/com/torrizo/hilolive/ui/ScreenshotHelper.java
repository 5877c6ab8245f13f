/*
 * Builds screenshot file paths and restores bundled GIF assets. Paths go under external storage
 * when it is mounted, or under the app's files directory otherwise, and the directory is created
 * on demand. The GIF restore copies each asset into a private app file, XOR-ing its first 20 bytes
 * with XOR_KEY on the way.
 */
package com.torrizo.hilolive.ui;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.torrizo.hilolive.HiloLiveApplication;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ScreenshotHelper {
    /**
     * The relative directory ends with a separator, so a file name can be appended directly.
     */
    public static final String SCREENSHOT_DIR = "ScreenCapture" + File.separator + "Screenshots" + File.separator;

    private static int XOR_KEY = 0x99;
    private static int counter = 0;

    public static String getStorageRoot(Context context) {
        String dirRoot = null;
        String state = Environment.getExternalStorageState();
        // Only the mounted state selects external storage. Any other state, including read-only,
        // falls back to the internal files directory.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            dirRoot = Environment.getExternalStorageDirectory().toString();
        } else {
            dirRoot = context.getFilesDir().toString();
        }

        return dirRoot;
    }

    public static String getScreenshotDir(Context context) {
        StringBuffer sb = new StringBuffer(getStorageRoot(context));
        sb.append(File.separator);
        sb.append(SCREENSHOT_DIR);

        File dir = new File(sb.toString());
        // The directory is created if absent. The path string is returned whatever mkdirs reports.
        if (!dir.exists()) dir.mkdirs();

        return sb.toString();
    }

    public static String buildScreenshotPath(Context context) {
        // The timestamp has one-second resolution, so two calls within the same second return the
        // same path.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        String dateStr = dateFormat.format(new Date());

        StringBuffer sb = new StringBuffer(getScreenshotDir(context));
        sb.append("Screenshot");
        sb.append("_");
        sb.append(dateStr);
        sb.append(".png");

        return sb.toString();
    }

    public static boolean decryptAllGifs() {
        String[] paths = new String[]{"dkforest_boat.gif", "dkforest_car.gif", "dkforest_flower.gif", "dkforest_plane_float.gif", "dkforest_ring.gif"};
        // The && chain stops at the first failure, so later files are not attempted once one
        // fails.
        boolean decryptSuccess = decryptGif(paths[0]);
        decryptSuccess = decryptSuccess && decryptGif(paths[1]);
        decryptSuccess = decryptSuccess && decryptGif(paths[2]);
        decryptSuccess = decryptSuccess && decryptGif(paths[3]);
        decryptSuccess = decryptSuccess && decryptGif(paths[4]);
        return decryptSuccess;
    }


    // 资源里的gif前20个字节做了异或处理，还原后写入应用私有目录
    public static boolean decryptGif(String gifInApp) {
        boolean decryptSuccess = true;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = HiloLiveApplication.getInstance().getAssets().open(gifInApp);
            // Mode 0 is private, and the output file takes the asset's name, replacing any earlier
            // copy.
            out = HiloLiveApplication.getInstance().openFileOutput(gifInApp, 0);
            byte[] buf = new byte[1024];
            int res;
            boolean isFirstBuf = true;
            while ((res = in.read(buf)) != -1) {
                if (isFirstBuf) {
                    // The XOR is applied only to the buffer from the first read, so only header
                    // bytes that arrive in that read are changed. Bytes past res are changed but
                    // never written.
                    for (int i = 0; i < 20 && i < buf.length; i++) {
                        buf[i] ^= XOR_KEY;
                    }
                    out.write(buf, 0, res);
                    isFirstBuf = false;
                } else {
                    out.write(buf, 0, res);
                }
            }
            // On success the streams are closed here, and the finally block closes them again
            // without effect.
            in.close();
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Any IOException from open, read or write returns false, and a partly written output
            // file may remain.
            decryptSuccess = false;
            Log.e("rrt", "gif解密失败 error:" + e.getMessage());
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }

        return decryptSuccess;
    }

    /**
     * Null is skipped, and errors from close are swallowed so cleanup never throws.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }
}
