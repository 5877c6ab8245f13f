/*
 * Captures one screen frame on each start. onStartCommand turns the stored permission result into
 * a MediaProjection and mirrors the display into an ImageReader surface. The reader's callback
 * converts the first available image into a cropped Bitmap, releases the projection, display and
 * reader, then broadcasts. State is shared through two static fields, so setResultData must run
 * before the service starts.
 */
package com.torrizo.hilolive.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;

import java.nio.ByteBuffer;

/**
 * Screen capture for the anchor's screenshot. VideoActivity asks for the screen-capture permission
 * (request 18), hands the granted result to setResultData and starts this service. The service
 * takes one frame of the screen through MediaProjection, keeps it in lastScreenshot and sends the
 * local broadcast SCREEN_CAPTURE; the room then shows it and stops the service.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class FloatWindowsService extends Service {
    /**
     * The last frame taken, or null before the first one.
     */
    public static Bitmap lastScreenshot;
    /**
     * Static so the Intent survives between the activity's call and this service's start; every
     * start reuses it until it is replaced.
     */
    private static Intent resultData;

    private MediaProjection mediaProjection;
    private VirtualDisplay virtualDisplay;
    private ImageReader imageReader;

    public static void setResultData(Intent data) {
        resultData = data;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        final int width = metrics.widthPixels;
        final int height = metrics.heightPixels;
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        mediaProjection = resultData == null ? null : manager.getMediaProjection(Activity.RESULT_OK, resultData);
        if (mediaProjection == null) {
            // No usable permission result: the room shows the previous capture.
            sendCaptured();
            return START_NOT_STICKY;
        }
        // The reader is sized to the display, holds at most one image, and uses RGBA_8888 to match
        // the ARGB_8888 bitmap copy below.
        imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 1);
        imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                // Can be null when no new image is ready yet; the callback then waits for a later
                // frame.
                Image image = reader.acquireLatestImage();
                if (image == null) {
                    return;
                }
                Image.Plane plane = image.getPlanes()[0];
                ByteBuffer buffer = plane.getBuffer();
                int pixelStride = plane.getPixelStride();
                // The row stride can exceed the visible width. Example: width 1080, pixel stride 4
                // and row stride 4352 give 32 bytes of padding, so the bitmap is 1088 px wide and
                // is then cropped to 1080.
                int rowPadding = plane.getRowStride() - pixelStride * width;
                Bitmap bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
                bitmap.copyPixelsFromBuffer(buffer);
                // The image is closed before release closes its reader.
                image.close();
                lastScreenshot = Bitmap.createBitmap(bitmap, 0, 0, width, height);
                // Tearing everything down after the first frame is what limits each start to one
                // frame.
                release();
                sendCaptured();
            }
        }, new Handler());
        virtualDisplay = mediaProjection.createVirtualDisplay("screen-capture", width, height, metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, null);
        return START_NOT_STICKY;
    }

    private void sendCaptured() {
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("SCREEN_CAPTURE"));
    }

    /**
     * Each field is checked and then nulled, so this can run again from onDestroy with no effect
     * on parts already released.
     */
    private void release() {
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (imageReader != null) {
            // The listener is detached first, so no further frame reaches the callback after
            // release.
            imageReader.setOnImageAvailableListener(null, null);
            imageReader.close();
            imageReader = null;
        }
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }
}
