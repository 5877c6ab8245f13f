/*
 * Runs the sign-in screen for QQ, Weibo, WeChat and phone login. Each button first checks
 * connectivity, then hands off to the matching SDK or to PhoneLoginActivity. The SDK callbacks
 * save the provider id and nickname into the application object and the "UserLoginInfo"
 * preferences and set loginType. They then either start TcpConnectionService or send a login
 * message over the socket that is already open. Two local broadcasts, received only while the
 * screen is resumed, finish the sequence: one starts the second connection stage, and the other
 * uploads a provider avatar when the profile has none and then opens MainActivity.
 */
package com.torrizo.hilolive.ui;

import com.torrizo.hilolive.utils.NetUtils;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.tracker.PageTracker;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.torrizo.hilolive.HiloLiveApplication;
import com.torrizo.hilolive.MainActivity;
import com.torrizo.hilolive.R;
import com.torrizo.hilolive.databean.UploadHeaderResult;
import com.torrizo.hilolive.net.RequestQueueHolder;
import com.torrizo.hilolive.request.MessageBuilder;
import com.torrizo.hilolive.service.TcpConnectionService;
import com.torrizo.hilolive.ui.customviews.OfflineDialog;
import com.torrizo.hilolive.utils.AppUtils;
import com.torrizo.hilolive.utils.CommonUtils;
import com.google.gson.Gson;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    private static final String TAG = LoginActivity.class.getSimpleName();

    TextView qqButton;
    TextView weixinButton;
    TextView weiboButton;
    TextView phoneButton;
    Tencent tencent;
    SsoHandler ssoHandler;
    /**
     * Created along with the activity on the main thread, so the timeout runnable and the dialog
     * it builds run on the UI thread.
     */
    Handler handler = new Handler();
    IWXAPI wxApi;
    String weiboAvatarUrl;
    String qqAvatarUrl;
    String defaultAvatarUrl;
    /**
     * Points to the most recently created LoginActivity; it is assigned in onCreate.
     */
    public static LoginActivity activeInstance;
    Dialog loadingDialog;
    /**
     * Set to true only when the user confirms the timeout dialog, and reset to false by
     * startLoginTimeout; enterMainActivity checks it, so a success broadcast that arrives after
     * confirmation no longer opens the main screen.
     */
    public boolean loginTimedOut = false;
    OfflineDialog loginTimeoutDialog;

    /**
     * Weibo SSO callback. On success it moves to a background thread, stores the uid and fetches
     * the Weibo profile. Both the response and the error listener set loginType 5 and call
     * connectAfterWeiboLogin, so a failed profile lookup still logs in, using a fallback nickname.
     * Cancel and failure do nothing.
     */
    private WbAuthListener weiboAuthListener = new WbAuthListener() {
        @Override
        public void onSuccess(final Oauth2AccessToken oauth2AccessToken) {
            Log.d(TAG, "onSuccess: 微博授权了");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String accesstoken = oauth2AccessToken.getToken();
                    String uid = oauth2AccessToken.getUid();
                    Log.d("weibo", "token received");
                    Log.d("weibo", "uid= " + uid);
                    HiloLiveApplication.getInstance().weiboUid = uid;
                    SharedPreferences sp = getApplication().getSharedPreferences("UserLoginInfo", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("weiboUid", uid);
                    editor.commit();
                    // The users/show endpoint takes both the access token and the uid as query
                    // parameters; within this class the token is used only for this request and is
                    // not saved.
                    String userinfoURL = "https://api.weibo.com/2/users/show.json?access_token=" + accesstoken + "&uid=" + uid;
                    JsonObjectRequest userInfoRequest = new JsonObjectRequest(userinfoURL, null,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject jsonObject) {
                                    Log.d("weibo", "onResponse:用户微博信息 " + jsonObject.toString());
                                    try {
                                        String nickname = jsonObject.getString("name");
                                        HiloLiveApplication.getInstance().weiboNickName = nickname;
                                        SharedPreferences sp = getApplication().getSharedPreferences("UserLoginInfo", MODE_PRIVATE);
                                        SharedPreferences.Editor editor = sp.edit();
                                        editor.putString("weiboNickName", nickname);
                                        editor.commit();

                                        // Kept only in memory for loginSuccessReceiver. If "name"
                                        // is missing, the JSONException also skips this line and
                                        // leaves the field unset.
                                        weiboAvatarUrl = jsonObject.getString("avatar_large");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    HiloLiveApplication.getInstance().loginType = 5;
                                    connectAfterWeiboLogin();

                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            Toast.makeText(LoginActivity.this, "获取用户微博信息失败", Toast.LENGTH_SHORT).show();
                            HiloLiveApplication.getInstance().weiboNickName = "微博用户";
                            SharedPreferences sp = getApplication().getSharedPreferences("UserLoginInfo", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("weiboNickName", "微博用户");
                            editor.commit();

                            HiloLiveApplication.getInstance().loginType = 5;
                            connectAfterWeiboLogin();
                        }
                    });
                    // Volley delivers both listeners on the main thread, so the Toast and
                    // connectAfterWeiboLogin run on the UI thread even though the request is
                    // queued from this worker.
                    RequestQueueHolder.getRequestQueue().add(userInfoRequest);
                }
            }).start();
        }

        @Override
        public void cancel() {

        }

        @Override
        public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {

        }
    };

    /**
     * QQ login callback. It shows the loading dialog and copies openid, access_token and
     * expires_in into the Tencent instance so that getQQToken returns a usable token. It saves the
     * openid and then requests the QQ profile through qqUserInfoListener. If a key is missing, the
     * rest of the try block is skipped, but the profile request is still made.
     */
    private IUiListener qqLoginListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            loadingDialog.show();
            JSONObject jsonResp = (JSONObject) o;
            Log.d("qqlogin", "onComplete");
            try {
                String openid = jsonResp.getString("openid");
                String access_token = jsonResp.getString("access_token");
                String expires_in = jsonResp.getString("expires_in");
                tencent.setOpenId(openid);
                tencent.setAccessToken(access_token, expires_in);
                HiloLiveApplication.getInstance().qqOpenId = openid;
                SharedPreferences sp = getApplication().getSharedPreferences("UserLoginInfo", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("qqOpenId", openid);
                editor.commit();

            } catch (JSONException e) {
                e.printStackTrace();
            }
            QQToken qqToken = tencent.getQQToken();
            UserInfo userInfo = new UserInfo(getApplicationContext(), qqToken);
            userInfo.getUserInfo(qqUserInfoListener);

        }

        @Override
        public void onError(UiError uiError) {

        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * QQ profile callback. It saves the nickname and the figureurl_qq_2 avatar URL, then sets
     * loginType 4 and calls connectAfterQqLogin whether or not parsing succeeded. On error it logs
     * the SDK session out and hides the loading dialog so the user can retry.
     */
    private IUiListener qqUserInfoListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            JSONObject jsonObject = (JSONObject) o;
            try {
                Log.d("qqlogin", "onComplete: " + jsonObject.toString());
                String nickname = jsonObject.getString("nickname");
                qqAvatarUrl = jsonObject.getString("figureurl_qq_2");
                HiloLiveApplication.getInstance().qqNickName = nickname;
                SharedPreferences sp = getApplication().getSharedPreferences("UserLoginInfo", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("qqNickName", nickname);
                editor.commit();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HiloLiveApplication.getInstance().loginType = 4;
            connectAfterQqLogin();
        }

        @Override
        public void onError(UiError uiError) {
            tencent.logout(LoginActivity.this);
            loadingDialog.dismiss();
        }

        @Override
        public void onCancel() {

        }
    };
    /**
     * Handles "CREATE_LINKD_CONNECTION". The intent carries the next server's ip and port, with
     * 12030 used when the port extra is absent. Both values are stored on the application object
     * and also as strings in imageCache. The current loginType is saved as LastLoginType, and
     * TcpConnectionService is started with connType 2 instead of the connType 1 used for the first
     * connection.
     */
    private BroadcastReceiver linkDConnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive");
            String ip = intent.getStringExtra("ip");
            int port = intent.getIntExtra("port", 12030);
            HiloLiveApplication.getInstance().linkdIp = ip;
            HiloLiveApplication.getInstance().linkdPort = port;
            HiloLiveApplication.getInstance().imageCache.put("linkDIP", ip);
            HiloLiveApplication.getInstance().imageCache.put("linkDPort", port + "");

            SharedPreferences sp = context.getSharedPreferences("UserLoginInfo", MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("LastLoginType", HiloLiveApplication.getInstance().loginType);
            editor.commit();

            Intent connectIntent = new Intent(LoginActivity.this, TcpConnectionService.class);
            connectIntent.putExtra("connType", 2);
            startService(connectIntent);
        }
    };

    /**
     * Handles "LOGIN_SUCCESS_ACTION". For loginType 1, 4, 5 or 3 it uploads the matching avatar
     * (default, QQ, Weibo, or this intent's "weixinPicUrl" extra). It does so only if the server
     * profile's small URL is null or empty and that avatar URL is known. For example, a QQ login
     * with an empty smallurl and a set qqAvatarUrl calls loadAvatar(qqAvatarUrl). It then clears
     * launchLoginPending, hides the dialog and calls enterMainActivity.
     */
    private BroadcastReceiver loginSuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String avatarUrl = HiloLiveApplication.getInstance().selfUserInfo.getSmallurl();
            if (HiloLiveApplication.getInstance().loginType == 1) {
                if (defaultAvatarUrl != null && (avatarUrl == null || avatarUrl.isEmpty()))
                    loadAvatar(defaultAvatarUrl);
            }
            if (HiloLiveApplication.getInstance().loginType == 4) {
                if (qqAvatarUrl != null && (avatarUrl == null || avatarUrl.isEmpty())) {
                    loadAvatar(qqAvatarUrl);
                }
            }
            if (HiloLiveApplication.getInstance().loginType == 5) {
                if (weiboAvatarUrl != null && (avatarUrl == null || avatarUrl.isEmpty())) {
                    loadAvatar(weiboAvatarUrl);
                }
            }
            if (HiloLiveApplication.getInstance().loginType == 3) {
                String weixinPicUrl = getIntent().getStringExtra("weixinPicUrl");
                if (weixinPicUrl != null && (avatarUrl == null || avatarUrl.isEmpty())) {
                    loadAvatar(weixinPicUrl);
                }
            }
            HiloLiveApplication.getInstance().launchLoginPending = false;
            loadingDialog.dismiss();
            enterMainActivity();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // A "multiAccount" logout extra opens the screen with the non-cancelable offline notice on
        // top.
        String logoutInfo = getIntent().getStringExtra("logout");
        if (logoutInfo != null && logoutInfo.equals("multiAccount")) {
            showOfflineDialog();
        }
        PageTracker.setScenarioType(this, PageTracker.ReportType.E_UM_GAME);
        loadingDialog = CommonUtils.createLoadingDialog(this);
        activeInstance = this;
        qqButton = (TextView) findViewById(R.id.qq_btn);
        weixinButton = (TextView) findViewById(R.id.weixin_btn);
        weiboButton = (TextView) findViewById(R.id.weibo_btn);
        phoneButton = (TextView) findViewById(R.id.phone_btn);
        tencent = HiloLiveApplication.getInstance().tencentApi;
        ssoHandler = new SsoHandler(this);
        wxApi = HiloLiveApplication.wxApi;
        weixinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkNetworkAvailable()) {
                    PageTracker.onEvent(LoginActivity.this, "login_weixin");
                    // Requests the snsapi_userinfo scope. Unlike the QQ and Weibo paths, this
                    // click sets no loginType, loading dialog or timeout in this class.
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "wechat_test";
                    wxApi.sendReq(req);
                }
            }
        });

        qqButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkNetworkAvailable()) {
                    PageTracker.onEvent(LoginActivity.this, "login_qq");
                    // loginType must be set before tencent.login, because onActivityResult uses it
                    // to route the SDK result to qqLoginListener.
                    HiloLiveApplication.getInstance().loginType = 4;
                    // With a still-valid session the click does nothing; connectAfterQqLogin logs
                    // out after each login, so the next click asks again.
                    if (!tencent.isSessionValid()) {
                        tencent.login(LoginActivity.this, "all", qqLoginListener);
                    }
                }
            }
        });

        weiboButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkNetworkAvailable()) {
                    PageTracker.onEvent(LoginActivity.this, "login_sina");
                    // Same routing rule as QQ: loginType 5 makes onActivityResult pass the SSO
                    // result to ssoHandler.authorizeCallBack.
                    HiloLiveApplication.getInstance().loginType = 5;
                    ssoHandler.authorizeClientSso(weiboAuthListener);
                }
            }
        });

        phoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkNetworkAvailable()) {
                    PageTracker.onEvent(LoginActivity.this, "login_phone");
                    Intent intent = new Intent(LoginActivity.this, PhoneLoginActivity.class);
                    // The result comes back to onActivityResult with
                    // PhoneLoginActivity.REQUEST_LOGIN.
                    startActivityForResult(intent, PhoneLoginActivity.REQUEST_LOGIN);
                }
            }
        });
        // Runs on every creation, so opening this screen always drops the saved login info and any
        // open socket.
        clearLoginState();
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PageTracker.onResume(this);
        // Both receivers live only between onResume and onPause, so a connection or success
        // broadcast is delivered only while this screen is in the foreground.
        IntentFilter createConnFilter = new IntentFilter("CREATE_LINKD_CONNECTION");
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(linkDConnectReceiver, createConnFilter);
        IntentFilter loginSuccessFilter = new IntentFilter("LOGIN_SUCCESS_ACTION");
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(loginSuccessReceiver, loginSuccessFilter);

    }

    @Override
    protected void onPause() {
        super.onPause();
        PageTracker.onPause(this);
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(linkDConnectReceiver);
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(loginSuccessReceiver);

    }

    /**
     * A phone-login success only restarts the timeout and shows the loading dialog. Any other
     * request code goes to the QQ or Weibo SDK, whichever loginType selects.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PhoneLoginActivity.REQUEST_LOGIN) {
            if (resultCode == PhoneLoginActivity.RESULT_LOGIN) {
                startLoginTimeout();
                if (loadingDialog != null) {
                    loadingDialog.show();
                }
            }
        } else {
            if (HiloLiveApplication.getInstance().loginType == 4) {
                Tencent.onActivityResultData(requestCode, resultCode, data, qqLoginListener);
            }
            if (HiloLiveApplication.getInstance().loginType == 5) {
                if (ssoHandler != null) {
                    ssoHandler.authorizeCallBack(requestCode, resultCode, data);
                }
            }
        }
    }

    /**
     * The SDK logout comes first and clears its session, so isSessionValid is false on the next QQ
     * click. With no socket yet, the service starts with connType 1; otherwise the QQ login
     * message is sent on the open socket.
     */
    private void connectAfterQqLogin() {
        tencent.logout(LoginActivity.this);
        this.startLoginTimeout();
        this.loadingDialog.show();

        if (HiloLiveApplication.getInstance().socketChannel == null) {
            Intent connectIntent = new Intent(LoginActivity.this, TcpConnectionService.class);
            connectIntent.putExtra("connType", 1);
            startService(connectIntent);
        } else {
            HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildQqLoginMessage(), false);
        }
    }

    /**
     * Same as the QQ path minus the SDK logout: show the dialog, restart the 30-second window,
     * then either start the service with connType 1 or send the Weibo login message on the
     * existing socket.
     */
    private void connectAfterWeiboLogin() {
        this.loadingDialog.show();
        this.startLoginTimeout();
        if (HiloLiveApplication.getInstance().socketChannel == null) {
            Intent connectIntent = new Intent(LoginActivity.this, TcpConnectionService.class);
            connectIntent.putExtra("connType", 1);
            startService(connectIntent);
        } else {
            HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildWeiboLoginMessage(), false);
        }
    }
    //上传用户头像

    private String uploadAvatar(Bitmap bitmap, String urlstr) {
        // Blocking HTTP upload, run on the worker thread started by loadAvatar. The bitmap is sent
        // as the multipart "file" part. A 200 reply is parsed as UploadHeaderResult, and its url
        // and url_t become bigUrl and smallUrl in an update-user-info message. Other codes and
        // exceptions are only logged, except 408, which shows a timeout message. The method
        // returns null on every path.
        HttpURLConnection conn = null;
        try {
            Log.d("mUserInfoUpdateReceiver", "uploadImage");

            // 把上传的图片转换成 ByteArrayBody
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            // The bytes are JPEG at quality 100; the millisecond timestamp gives each upload a
            // distinct part file name.
            ByteArrayBody imageBody = new ByteArrayBody(byteArrayOutputStream.toByteArray(), "avatar" + System.currentTimeMillis() + ".png");

            // 还可以添加其他参数到 MultipartEntity 中，这样这些参数就和文件一起到了服务器
            MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            reqEntity.addPart("file", imageBody);

            // 设置连接超时限时
            URL url = new URL(NetUtils.serverUrl(urlstr));
            conn = (HttpURLConnection) url.openConnection();
            // The read may wait up to 10 s and the connect up to 15 s before an exception lands in
            // the catch below.
            conn.setReadTimeout(10 * 1000); // 请求超时 10s
            conn.setConnectTimeout(15 * 1000); // 连接超时 15s
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            conn.setDoInput(true);
            conn.setDoOutput(true);

            conn.setRequestProperty("Connection", "Keep-Alive");

            // 把附带参数也设置到连接头中
            conn.addRequestProperty("Content-length", reqEntity.getContentLength() + "");
            conn.addRequestProperty(reqEntity.getContentType().getName(), reqEntity.getContentType().getValue());

            OutputStream os = conn.getOutputStream();

            reqEntity.writeTo(conn.getOutputStream());
            os.close();
            conn.connect();
            Log.d("mUserInfoUpdateReceiver", "1111");
            // Only HTTP 200 updates the profile. The channel is obtained or opened through
            // getOrConnectChannel, and the message is skipped if that returns null.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                Log.d("UPLOAD", "HTTP " + HttpURLConnection.HTTP_OK + " OK.");
                InputStreamReader reader = new InputStreamReader(conn.getInputStream(), "UTF-8");
                UploadHeaderResult uploadHeaderResult = new Gson().fromJson(reader, UploadHeaderResult.class);
                reader.close();
                String bigUrl = uploadHeaderResult.getUrl();
                String smallUrl = uploadHeaderResult.getUrl_t();
                Map<String, String> urlMap = new HashMap<String, String>();
                urlMap.put("bigUrl", bigUrl);
                urlMap.put("smallUrl", smallUrl);
                if (HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
                    HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildUpdateUserInfoMessage(urlMap), false);
                }
            } else if (conn.getResponseCode() == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
                Toast.makeText(this, getString(R.string.sys_msg_network_timeout), Toast.LENGTH_SHORT).show();
            } else {
                Log.d("UPLOAD", "HTTP " + conn.getResponseCode() + " " + conn.getResponseMessage() + ".");
            }
        } catch (Exception e) {
            Log.d("UPLOAD_ERROR", "Multipart POST Error: " + e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            // Runs after every attempt, including failures and exceptions, so the loading dialog
            // never stays up because of an upload.
            loadingDialog.dismiss();
        }
        return null;

    }

    /**
     * Loads avatarUrl as a Bitmap with Glide, then uploads it under the file id "<uid>.jpg"; for
     * example, uid 1024 gives fid 1024.jpg.
     */
    public void loadAvatar(String avatarUrl) {
        final String fileId = HiloLiveApplication.getInstance().selfUserInfo.getUid() + ".jpg";
        Glide.with(getApplicationContext()).load(avatarUrl).asBitmap().into(new SimpleTarget<Bitmap>() {

            @Override
            public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                // The session key bytes are Base64-encoded without line breaks, then URI-encoded
                // so that "+", "/" and "=" survive as a query value.
                String baseCookie = Uri.encode(Base64.encodeToString(HiloLiveApplication.getInstance().sessionKey.toByteArray(), Base64.NO_WRAP));
                final String urlstr = "https://uf.appserver.example/upload/upload.php" + "?cookie=" + baseCookie + "&fid=" + fileId + "&type=1";
                // Glide calls onResourceReady on the main thread, where Android forbids network
                // I/O, so the upload runs on a new thread.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            uploadAvatar(resource, urlstr);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        });
    }

    /**
     * Kept in a field so the OK button can dismiss the dialog it belongs to.
     */
    AlertDialog offlineDialog = null;

    /**
     * Not cancelable: back presses and outside touches are ignored, and only btn_ok closes it.
     */
    public void showOfflineDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.offline_dialog, null);
        view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (offlineDialog != null) {
                    offlineDialog.dismiss();
                }
            }
        });
        builder.setView(view);
        offlineDialog = builder.create();
        offlineDialog.setCancelable(false);
        offlineDialog.show();
    }

    /**
     * Shows a notice and returns false when there is no network; every login button calls this
     * first and does nothing on false.
     */
    public boolean checkNetworkAvailable() {
        if (!AppUtils.isNetworkAvailable(this)) {
            OfflineDialog dialog = new OfflineDialog(this, "网络不可用，请检查网络", "我知道了");
            dialog.show();
            return false;
        }
        return true;
    }

    /**
     * removeCallbacksAndMessages(null) drops any earlier pending timeout, so each call restarts a
     * single 30-second window instead of stacking timers.
     */
    public void startLoginTimeout() {
        loginTimedOut = false;
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If a timeout dialog is already on screen, no second one is built.
                if (loginTimeoutDialog == null || !loginTimeoutDialog.isShowing()) {
                    loginTimeoutDialog = new OfflineDialog(LoginActivity.this, "登录超时，请检查您的网络后，重新登录", "我知道了", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.e("devlog", "30s CLICK");
                            // Confirming marks the attempt as timed out and repeats
                            // clearLoginState's reset: preferences cleared, socket closed, selfUid
                            // set to 0 and connected set to false.
                            loginTimedOut = true;
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            SharedPreferences sp = getSharedPreferences("UserLoginInfo", MODE_PRIVATE);
                            sp.edit().clear().apply();
                            if (HiloLiveApplication.getInstance().socketChannel != null) {
                                HiloLiveApplication.getInstance().socketChannel.close();
                                HiloLiveApplication.getInstance().selfUid = 0;
                                HiloLiveApplication.getInstance().socketChannel = null;
                            }
                            HiloLiveApplication.getInstance().connected = false;
                        }
                    });
                    // Skips showing the dialog on an activity that is finishing, for example after
                    // enterMainActivity called finish() before the 30 seconds ran out.
                    if (!LoginActivity.this.isFinishing()) {
                        loginTimeoutDialog.show();
                    }
                }
            }
        }, 30 * 1000);
    }

    /**
     * Opens MainActivity and finishes this screen, unless the user has already confirmed the
     * timeout dialog.
     */
    public void enterMainActivity() {
        // 如果登录超时，就不进入主页面了
        if (!loginTimedOut) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);//登录成功，进入主页面
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the timeout dialog so its window does not outlive the activity.
        if (loginTimeoutDialog != null) {
            loginTimeoutDialog.dismiss();
        }
    }

    /**
     * Resets login to a blank state: all "UserLoginInfo" preferences, the socket channel with
     * selfUid, and the connected flag. apply() writes asynchronously, unlike the commit() calls
     * elsewhere in this class.
     */
    public void clearLoginState() {
        SharedPreferences sp = getSharedPreferences("UserLoginInfo", MODE_PRIVATE);
        sp.edit().clear().apply();
        if (HiloLiveApplication.getInstance().socketChannel != null) {
            HiloLiveApplication.getInstance().socketChannel.close();
            HiloLiveApplication.getInstance().selfUid = 0;
            HiloLiveApplication.getInstance().socketChannel = null;
        }
        HiloLiveApplication.getInstance().connected = false;
    }
}
