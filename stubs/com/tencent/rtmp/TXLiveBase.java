// Stand-in for Tencent LiteAV's com.tencent.rtmp.TXLiveBase: only the version query the app logs.
package com.tencent.rtmp;

public class TXLiveBase {
    public static String getSDKVersionStr() {
        return "stand-in";
    }
}
