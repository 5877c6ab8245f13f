/*
 * Reacts to a download broadcast by checking the download whose id the application singleton
 * holds. It installs the downloaded APK when that download finished, or shows a toast when it
 * failed. onReceive stores the context and calls handleDownloadStatus, which reads the status row
 * from DownloadManager, turns the local URI into a file path with getFilePathFromUri and passes
 * that file to installApk.
 */
package com.torrizo.hilolive.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.torrizo.hilolive.HiloLiveApplication;

import java.io.File;

/**
 *
 * 处理下载状态，下载完成后安装APK
 */
public class DownloadReceiver extends BroadcastReceiver {

    /**
     * Set on every onReceive call; handleDownloadStatus and installApk read it instead of taking
     * the context as a parameter.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        // The id comes from the application, not from the intent, so the download recorded there
        // is the one checked, whichever download sent the broadcast.
        long downloadId = HiloLiveApplication.getInstance().downloadId;
        handleDownloadStatus(downloadId);
    }
    private void handleDownloadStatus(long downloadId) {
        DownloadManager.Query query = new DownloadManager.Query();
        //通过下载的id查找
        query.setFilterById(downloadId);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = downloadManager.query(query);
        // No row means DownloadManager does not know the id, so nothing is done; pending, paused
        // or running statuses fall to default and are ignored too.
        if (cursor.moveToFirst()) {
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
                case DownloadManager.STATUS_SUCCESSFUL:
                    //下载完成安装APK
                    String downloadFileUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    String downloadFilePath = getFilePathFromUri(context, Uri.parse(downloadFileUri));
                    installApk(new File(downloadFilePath));
                    break;
                case DownloadManager.STATUS_FAILED:
                    Toast.makeText(context,"下载失败",Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
        cursor.close();
    }

    public String getFilePathFromUri(Context c, Uri uri) {
        String path = null;
        // Content URIs are resolved by reading the file path column from the provider; file URIs
        // already carry the path; any other scheme returns null.
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String[] pro = {MediaStore.Images.Media.DATA};
            Cursor cursor = c.getContentResolver().query(uri, pro, null, null, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(pro[0]);
            path = cursor.getString(columnIndex);
            cursor.close();
        } else if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            path = new File(uri.getPath()).getAbsolutePath();
        }
        return path;
    }

    private void installApk(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // From Android N a file URI handed to another app is rejected, so a FileProvider content
        // URI is sent with a read grant; older versions take the plain file URI. NEW_TASK is
        // needed because a receiver's context is not an activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            //第二个参数需要跟清单文件定义的provider 的authorities一致
            Uri uri = FileProvider.getUriForFile(HiloLiveApplication.getInstance().getApplicationContext(), "com.torrizo.hilolive.provider",
                    apk);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
