package com.torrizo.hilolive.utils;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.torrizo.hilolive.HiloLiveApplication;

/**
 * Downloads a new APK through the system DownloadManager into the public Download folder. The
 * download id is kept in HiloLiveApplication.downloadId, where DownloadReceiver looks for
 * it to install the file once DOWNLOAD_COMPLETE arrives.
 */
public class ApkUpdater {

    /** Request code of the storage permission request; MainActivity downloads on its grant. */
    public static final int PERMISSION_REQUEST_CODE = 99;

    private final Activity activity;

    public ApkUpdater(Activity activity) {
        this.activity = activity;
    }

    /**
     * True when the app may write to shared storage. Otherwise the permission is requested (code
     * 99) and false is returned.
     */
    public static boolean checkPermission(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        return false;
    }

    /** Downloads the APK the server offered at login (HiloLiveApplication.apkDownloadUrl). */
    public void download() {
        downloadFrom(HiloLiveApplication.getInstance().apkDownloadUrl);
    }

    public void downloadFrom(String url) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle("HiloLive");
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                "hilolive_" + System.currentTimeMillis() + ".apk");
        DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        HiloLiveApplication.getInstance().downloadId = downloadManager.enqueue(request);
    }
}
