// Stand-in for Tencent LiteAV's com.tencent.rtmp.TXLivePushConfig: holds the settings the app sets.
package com.tencent.rtmp;

import android.graphics.Bitmap;

/**
 * Settings are only stored: the stub pusher never reads them, unlike the SDK's.
 */
public class TXLivePushConfig {
    boolean nearestIP;
    int pauseFlag;
    Bitmap pauseImg;
    int beautyLevel, whiteningLevel, ruddyLevel;

    public void enableNearestIP(boolean enable) {
        nearestIP = enable;
    }

    public void setPauseFlag(int flag) {
        pauseFlag = flag;
    }

    public void setPauseImg(Bitmap bitmap) {
        pauseImg = bitmap;
    }

    public void setBeautyFilter(int beautyLevel, int whiteningLevel, int ruddyLevel) {
        this.beautyLevel = beautyLevel;
        this.whiteningLevel = whiteningLevel;
        this.ruddyLevel = ruddyLevel;
    }
}
