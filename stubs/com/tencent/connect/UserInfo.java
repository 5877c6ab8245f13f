/*
 * Stand-in for the QQ (Tencent Open SDK) com.tencent.connect.UserInfo, which no registry serves.
 * getUserInfo answers plainly from the token: the nickname "QQ " plus the openid's last 6
 * characters and an empty avatar URL. With -Dqq.userinfo=error it fails, as on a network error.
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        Handler handler = new Handler(Looper.getMainLooper());
        final String openId = token.getOpenId();
        if (openId == null || "error".equals(System.getProperty("qq.userinfo"))) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(new UiError(-1, openId == null ? "not logged in" : "network error", null));
                }
            });
            return;
        }
        final JSONObject response = new JSONObject();
        try {
            response.put("nickname", "QQ " + openId.substring(Math.max(0, openId.length() - 6)));
            response.put("figureurl_qq_2", "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
    }
}
