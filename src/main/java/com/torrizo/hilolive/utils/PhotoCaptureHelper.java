package com.torrizo.hilolive.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Takes a photo with the camera app into a file under the given folder. The result comes back to
 * the activity's onActivityResult with REQUEST_CODE (4369); getPhotoFile() then names the file.
 */
public class PhotoCaptureHelper {

    public static final int REQUEST_CODE = 4369;

    private final Activity activity;
    private final File photoDir;
    private File photoFile;

    public PhotoCaptureHelper(Activity activity, File photoDir) {
        this.activity = activity;
        this.photoDir = photoDir;
    }

    public void launchCamera() {
        if (!photoDir.exists()) {
            photoDir.mkdirs();
        }
        photoFile = new File(photoDir, "photo_" + System.currentTimeMillis() + ".jpg");
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity, "com.torrizo.hilolive.provider", photoFile);
        } else {
            uri = Uri.fromFile(photoFile);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** The file of the last launchCamera (or the one restored); null before either. */
    public File getPhotoFile() {
        return photoFile;
    }

    /** Sets the file again after the activity was recreated. */
    public void restore(File photoFile) {
        this.photoFile = photoFile;
    }
}
