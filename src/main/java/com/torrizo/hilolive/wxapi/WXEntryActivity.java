/*
 * Receives the WeChat SDK's callbacks after a sign-in or share started elsewhere. For sign-in,
 * onResp takes the authorization code, Volley exchanges it for an access token and openid, and a
 * second request fetches the profile, whose nickname, union id and login type are stored in the
 * application object and preferences before the TCP login begins. Two local broadcasts finish the
 * flow: the connection one records the server address and restarts the connection service, and the
 * login one may upload the WeChat avatar, then opens MainActivity and closes this screen. A share
 * result only schedules a delayed broadcast and closes.
 */
package com.torrizo.hilolive.wxapi;

import com.torrizo.hilolive.utils.NetUtils;
import android.app.Activity;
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
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.torrizo.hilolive.HiloLiveApplication;
import com.torrizo.hilolive.MainActivity;
import com.torrizo.hilolive.R;
import com.torrizo.hilolive.request.MessageBuilder;
import com.torrizo.hilolive.net.RequestQueueHolder;
import com.torrizo.hilolive.databean.UploadHeaderResult;
import com.torrizo.hilolive.service.TcpConnectionService;
import com.torrizo.hilolive.utils.CommonUtils;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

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

/**
 * 微信登录入口
 */

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Created in onCreate; shown once the profile arrives and dismissed when login succeeds or an
     * avatar upload ends.
     */
    Dialog loadingDialog;   //登录获取数据的等待框
    /**
     * Set from the profile's headimgurl; stays null if the profile request never succeeded, which
     * blocks the avatar upload in loginReceiver.
     */
    String avatarUrl;
    boolean loginFlag = false;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hands the launching intent to the SDK, which parses it and calls onReq or onResp on this
        // activity.
        HiloLiveApplication.wxApi.handleIntent(getIntent(), this);
        loadingDialog = CommonUtils.createLoadingDialog(this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    //微信回调
    @Override
    public void onResp(BaseResp resp) {

        // Only ERR_OK continues; a denied, cancelled or any other error code closes the activity
        // at once.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                finish();
                break;
            case BaseResp.ErrCode.ERR_OK:
                switch (resp.getType()) {
                    // This type guarantees the response is a SendAuth.Resp, so the cast below
                    // holds.
                    case ConstantsAPI.COMMAND_SENDAUTH:
                        //获取code
                        String code = ((SendAuth.Resp) resp).code;
                        Log.d("look weixin", "onResp: code received");
                        //请求accessToken
                        requestAccessToken(code);
                        break;
                    // The Handler is bound to the main looper and the broadcast goes through the
                    // application-level LocalBroadcastManager, so it is still sent 250 ms later,
                    // after finish below has closed this activity.
                    case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                        //分享
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(new Intent("WX_SHARE_SUCCESS"));
                            }
                        }, 250);
                        finish();
                        break;
                }
                break;
            default:
                finish();
                break;
        }
    }


    //请求token
    private void requestAccessToken(String code) {
        // The code is appended unencoded next to the app's credentials; grant_type
        // authorization_code selects the code-for-token exchange.
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&" +
                "secret=YOUR_WECHAT_APP_SECRET&" +
                "code=" + code + "&" +
                "grant_type=authorization_code";
        // With a null body Volley issues a GET, and both listeners are called on the main thread.
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("look weixin", "onResponse: token received");
                        handleTokenResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplication(), "请求token出错", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
        RequestQueueHolder.getRequestQueue().add(request);
    }

    //处理返回的token
    private void handleTokenResponse(JSONObject object) {
        try {
            // getString throws JSONException when a key is missing, for example when the server
            // answers with an error object instead of a token, and that path closes the activity.
            String accessToken = object.getString("access_token");
            String openId = object.getString("openid");
            onTokenReceived(accessToken);
            // The openid is needed alongside the token to name whose profile is requested.
            fetchUserInfo(accessToken, openId);
        } catch (JSONException e) {
            e.printStackTrace();
            finish();
        }
    }

    private void onTokenReceived(String token) {

    }

    private void fetchUserInfo(String token, String openId) {
        String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + token + "&" +
                "openid=" + openId;
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("look weixin", "onResponse: " + response.toString());
                        try {
                            String nickName = response.getString("nickname");
                            String unionId = response.getString("unionid");
                            // Kept on the field for loginReceiver, which runs only after the TCP
                            // login completes.
                            avatarUrl = response.getString("headimgurl");

                            HiloLiveApplication.getInstance().weixinNickName = nickName;
                            HiloLiveApplication.getInstance().weixinUnionId = unionId;
                            // Value 3 marks this sign-in path: loginReceiver checks it before
                            // uploading an avatar and connectReceiver persists it as
                            // LastLoginType.
                            HiloLiveApplication.getInstance().loginType = 3;
                            SharedPreferences.Editor editor = getApplication().getSharedPreferences("UserLoginInfo", Context.MODE_PRIVATE).edit();
                            editor.putString("weixinNickName", nickName);
                            editor.putString("weixinUnionid", unionId);
                            // commit writes synchronously, so the values are stored before the
                            // dialog shows and the connection starts.
                            editor.commit();

                            //显示登录框
                            loadingDialog.show();
                            //建立tcp链接
                            startTcpConnection();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            finish();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplication(), "获取用户信息失败", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
        RequestQueueHolder.getRequestQueue().add(request);
    }


    //未连接时开启连接，并登录，连接成功后登录
    private void startTcpConnection() {
        // With no open channel the connection service is started with connType 1 and the login
        // continues through the broadcasts below; with an open channel the WeChat login message is
        // sent over it directly.
        if (HiloLiveApplication.getInstance().socketChannel == null) {
            Intent serviceIntent = new Intent(this, TcpConnectionService.class);
            serviceIntent.putExtra("connType", 1);
            startService(serviceIntent);
        } else {
            //已有连接
            HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildWeixinLoginMessage(), false);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Receivers live only between onResume and onPause, so broadcasts sent while this activity
        // is paused are not received.
        IntentFilter filter = new IntentFilter("CREATE_LINKD_CONNECTION");
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(connectReceiver, filter);

        IntentFilter loginFilter = new IntentFilter("LOGIN_SUCCESS_ACTION");
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(loginReceiver, loginFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(connectReceiver);
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(loginReceiver);
    }

    //连接成功广播
    private BroadcastReceiver connectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("wei_result", "onReceive: 收到了连接广播");
            String ip = intent.getStringExtra("ip");
            // Falls back to 12030 when the broadcast carries no port.
            int port = intent.getIntExtra("port", 12030);
            HiloLiveApplication.getInstance().linkdIp = ip;
            HiloLiveApplication.getInstance().linkdPort = port;
            HiloLiveApplication.getInstance().imageCache.put("linkDIP", ip);
            // The cache holds strings, so the port is stored as text, e.g. 12030 becomes "12030".
            HiloLiveApplication.getInstance().imageCache.put("linkDPort", port + "");
            //记录上次登录的方式
            SharedPreferences sharedPreferences = context.getSharedPreferences("UserLoginInfo", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("LastLoginType", HiloLiveApplication.getInstance().loginType);
            editor.commit();
            //再次打开tcp连接
            Intent serviceIntent = new Intent(WXEntryActivity.this, TcpConnectionService.class);
            // Restarts the service with connType 2 now that ip and port are recorded on the
            // application object.
            serviceIntent.putExtra("connType", 2);
            startService(serviceIntent);

        }
    };

    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("wei_result", "onReceive: 收到了登录成功广播");
            //用平台原有头像，防止为空白
            String url = HiloLiveApplication.getInstance().selfUserInfo.getSmallurl();
            //选择此种登录方式并且头像返回值为空时将头像上传
            if (HiloLiveApplication.getInstance().loginType == 3 && avatarUrl != null) {
                // Uploads only for this sign-in path when WeChat gave an avatar and the platform
                // profile has none: a null or empty small url triggers it, while any non-empty url
                // keeps the existing avatar.
                if (url == null || url.isEmpty()) {
                    loadAvatar(avatarUrl);
                }
            }
            //登录成功之后移除之前的hasLoaded
            HiloLiveApplication.getInstance().launchLoginPending = false;


            // loadAvatar only starts an asynchronous image load, so navigation goes ahead without
            // waiting for the upload.
            loadingDialog.dismiss();
            goToMain();
        }
    };


    /**
     * Runs on a worker thread started by loadAvatar: compresses the bitmap to JPEG at quality 100,
     * posts it as a multipart part named file, and on HTTP 200 parses the JSON reply into
     * UploadHeaderResult and sends its big and small urls to the server as a user-info update.
     */
    private String uploadAvatar(Bitmap bitmap, String requestURL) {
        String back = null;
        HttpURLConnection uploadConn = null;
        try {
            Log.d("mUserInfoUpdateReceiver", "uploadImage");
            //将bitmap转化为ByteArrayOutputStream
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            // The current time in milliseconds makes the part's file name differ between uploads.
            ByteArrayBody fileBody = new ByteArrayBody(baos.toByteArray(), "avatar" + System.currentTimeMillis() + ".png");
            MultipartEntity multipartContent = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            multipartContent.addPart("file", fileBody);
            // 创建HttpURLConnection对象
            URL uploadURL = new URL(NetUtils.serverUrl(requestURL));
            uploadConn = (HttpURLConnection) uploadURL.openConnection();
            uploadConn.setReadTimeout(10 * 1000); // 读取最长时间
            uploadConn.setConnectTimeout(15 * 1000); // 连接最长时间
            uploadConn.setRequestMethod("POST");
            uploadConn.setUseCaches(false); // 不允许使用缓存
            uploadConn.setDoInput(true);
            uploadConn.setDoOutput(true);
            uploadConn.setRequestProperty("Connection", "Keep-Alive");
            // Length and content type come from the entity, the latter carrying the multipart
            // boundary the server needs to split the parts.
            uploadConn.addRequestProperty("Content-length", multipartContent.getContentLength() + "");
            uploadConn.addRequestProperty(multipartContent.getContentType().getName(),
                    multipartContent.getContentType().getValue());
            OutputStream os = uploadConn.getOutputStream();
            // The body must be fully written and the stream closed before the response code is
            // read.
            try {
                multipartContent.writeTo(os);
            } finally {
                os.close();
            }
            uploadConn.connect();
            Log.d("mUserInfoUpdateReceiver", "1111");
            // 获取响应码 200=成功
            // 当响应成功，获取响应的流
            if (uploadConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                Log.d("UPLOAD", "HTTP 200 OK.");
                InputStreamReader reader = new InputStreamReader(uploadConn.getInputStream(), "UTF-8");
                UploadHeaderResult result;
                try {
                    // Gson reads straight from the response stream; the reader is closed in
                    // finally even if parsing throws.
                    result = new Gson().fromJson(reader, UploadHeaderResult.class);
                } finally {
                    reader.close();
                }
                String bigUrl = result.getUrl();
                String smallUrl = result.getUrl_t();
                Map<String, String> parmars = new HashMap<>();
                parmars.put("bigUrl", bigUrl);
                parmars.put("smallUrl", smallUrl);
                // The update is sent only when a channel is available or can be obtained.
                if (HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
                    HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildUpdateUserInfoMessage(parmars), false);
                }
            } else if (uploadConn.getResponseCode() == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
                // 上传在子线程中执行，提示需回到主线程
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(WXEntryActivity.this, getString(R.string.sys_msg_network_timeout), Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                Log.d("UPLOAD", "HTTP " + uploadConn.getResponseCode() + " " + uploadConn.getResponseMessage() + ".");
            }
        } catch (Exception e) {
            // Any failure, including a timeout or a malformed reply, is only logged; finally still
            // disconnects and dismisses the dialog.
            Log.d("UPLOAD_ERROR", "Multipart POST Error: " + e);
        } finally {
            if (uploadConn != null) {
                uploadConn.disconnect();
            }
            loadingDialog.dismiss();
        }
        return back;
    }

    /**
     * Called from loginReceiver; the uploaded file id is the user's uid with a .jpg suffix, e.g.
     * uid 1001 gives 1001.jpg.
     */
    public void loadAvatar(String url) {
        // 先获取头像图片，然后传图片服务器
        // 上传
        final String bitmapFid = HiloLiveApplication.getInstance().selfUserInfo.getUid() + ".jpg";
        // Glide is given the application context so the load survives this activity, which
        // goToMain finishes right after loadAvatar is called.
        Glide.with(getApplicationContext())
                .load(url)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // The session key bytes are Base64 encoded without line breaks and then
                        // passed through Uri.encode, so characters such as +, / and = are escaped
                        // in the query.
                        String myUrl = "https://files.example/upload/upload.php?cookie=" + Uri.encode(Base64.encodeToString(HiloLiveApplication.getInstance().sessionKey.toByteArray(), Base64.NO_WRAP)) + "&fid=" + bitmapFid + "&type=" + "1";
                        // onResourceReady runs on the main thread, where network access is not
                        // allowed, so the upload gets its own thread.
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    uploadAvatar(resource, myUrl);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                    }
                });
    }

    public void goToMain() {
        // Finishing right after the start keeps this callback screen out of the back stack.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
        Log.e("lijilong", "goToMain1");
    }
}
