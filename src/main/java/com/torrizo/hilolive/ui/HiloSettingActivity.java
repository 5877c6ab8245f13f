/*
 * Runs the settings screen, which shows the app version and handles the rows for the FAQ web page,
 * about page, cache clearing, customer chat and logout. Cache clearing shows a loading dialog,
 * then a background thread waits two seconds, clears Glide's disk cache and posts message 1. The
 * handler receives that message on the main thread and closes the dialog with a toast. Logout asks
 * for confirmation, clears two SharedPreferences files, resets the login token and socket state in
 * the application, and signs out of Facebook or QQ according to loginType. It then opens
 * LoginActivity in a new task and clears the old one.
 */
package com.torrizo.hilolive.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torrizo.hilolive.HiloLiveApplication;
import com.torrizo.hilolive.R;
import com.torrizo.hilolive.protocol.Protocol;
import com.torrizo.hilolive.utils.CommonUtils;
import com.torrizo.hilolive.utils.ToastUtils;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.google.protobuf.ByteString;

import java.io.UnsupportedEncodingException;

public class HiloSettingActivity extends BaseActivity implements View.OnClickListener{
    ImageButton backButton;
    RelativeLayout msgRow;
    RelativeLayout catchRow;
    RelativeLayout aboutUsRow;
    RelativeLayout questionRow;
    RelativeLayout feedbackRow;
    RelativeLayout exitRow;
    TextView versionText;

    /**
     * Created on the first cache-clear tap and reused after that. The handler only hides it;
     * onDestroy dismisses it.
     */
    Dialog loadingDialog;

    /**
     * The no-argument Handler binds to the looper of the thread that creates it. Activity fields
     * are set up on the main thread, so handleMessage runs there and may touch the dialog and show
     * a toast.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Code 1 is sent only by the cache-clearing thread; other codes are ignored.
                case 1:
                    if (loadingDialog != null) {
                        // Hiding rather than dismissing keeps the dialog for the next cache clear.
                        loadingDialog.hide();
                    }
                    ToastUtils.show( "清理完成",R.mipmap.toast_icon_finish);
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hilo_setting);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the activity goes away so its window does not outlive it.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    private void initViews() {
        backButton=(ImageButton)findViewById(R.id.ib_setting_back_btn);
        msgRow=(RelativeLayout)findViewById(R.id.rl_setting_msg);
        catchRow=(RelativeLayout)findViewById(R.id.rl_setting_catch);
        aboutUsRow=(RelativeLayout)findViewById(R.id.rl_setting_about_us);
        questionRow=(RelativeLayout)findViewById(R.id.rl_setting_question);
        feedbackRow=(RelativeLayout)findViewById(R.id.rl_setting_feedback);
        exitRow=(RelativeLayout)findViewById(R.id.rl_exit);
        versionText=(TextView)findViewById(R.id.tv_version);
        int versionCode= CommonUtils.getVersionCode(getApplicationContext());
        String versionName=CommonUtils.getVersionName(getApplicationContext());
        // For example, a version name of "1.2" and a code of 12 show as "V 1.2 - 12".
        versionText.setText("V " + versionName + " - " + versionCode);
        // These three rows share the switch in onClick; the other rows have their own listeners.
        questionRow.setOnClickListener(this);
        aboutUsRow.setOnClickListener(this);
        catchRow.setOnClickListener(this);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HiloSettingActivity.this.finish();
            }
        });
        feedbackRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //在线客服
                Intent chatIntent=new Intent(HiloSettingActivity.this,MessengerActivityNew.class);
                // The chat partner is a UserInfo with the fixed uid 10001 and a nickname taken
                // from a string resource and encoded as UTF-8 bytes. If the encoding is refused,
                // the nickname is left unset and the chat still opens.
                Protocol.UserInfo.Builder customers=Protocol.UserInfo.newBuilder();
                customers.setUid(10001);
                try {
                    customers.setNickname(ByteString.copyFrom(getString(R.string.message_official_customer_service),"utf8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                chatIntent.putExtra("userInfo",customers.build());
                startActivity(chatIntent);
            }
        });
        exitRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Logout
                AlertDialog.Builder builder=new AlertDialog.Builder(HiloSettingActivity.this,R.style.UserLogoutDialog);
                // The buttons are looked up after dialog.show(), because the inflated content is
                // only attached to the dialog once it has been created.
                builder.setView(getLayoutInflater().inflate(R.layout.dialog_user_logout, null));
                final AlertDialog dialog=builder.create();
                dialog.show();
                Button cancelBtn=(Button)dialog.findViewById(R.id.dialog_user_logout_cancelBtn);
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                Button okBtn=(Button)dialog.findViewById(R.id.dialog_user_logout_okBtn);
                okBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // 清除SharedPreference内的用户登陆信息
                            HiloSettingActivity.this.getSharedPreferences("UserLoginInfo", MODE_PRIVATE).edit().clear().apply();
                            // 清除该用户的facebook登陆信息
                            HiloSettingActivity.this.getSharedPreferences("facebook", MODE_PRIVATE).edit().clear().apply();

                            // Clearing the token, channel and connected flag resets the
                            // application's session state before the login screen opens.
                            HiloLiveApplication.getInstance().loginToken = "";
                            // 关闭Channel
                            if (HiloLiveApplication.getInstance().socketChannel != null) {
                                // selfUid and socketChannel are reset only when a channel existed;
                                // connected is set to false either way.
                                HiloLiveApplication.getInstance().socketChannel.close();
                                HiloLiveApplication.getInstance().selfUid = 0;
                                HiloLiveApplication.getInstance().socketChannel = null;
                            }
                            HiloLiveApplication.getInstance().connected = false;

                            // facebook的注销
                            if (HiloLiveApplication.getInstance().loginType == 1) {
                                GraphRequest deleteRequest = new GraphRequest(
                                        AccessToken.getCurrentAccessToken(),
                                        "/me/permissions/",
                                        null,
                                        HttpMethod.DELETE,
                                        new GraphRequest.Callback() {

                                            @Override
                                            public void onCompleted(GraphResponse response) {
                                                try {
                                                    AccessToken.setCurrentAccessToken(null);
                                                    LoginManager.getInstance().logOut();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                deleteRequest.executeAsync();
                            }
                            // qq的注销
                            if (HiloLiveApplication.getInstance().loginType == 4) {
                                // loginType 4 is the QQ login, as the comment says.
                                HiloLiveApplication.getInstance().tencentApi.logout(getApplicationContext());
                            }

                            // 进入登录界面
                            Intent enterIntent = new Intent(HiloSettingActivity.this, LoginActivity.class);
                            // NEW_TASK together with CLEAR_TASK starts LoginActivity in a fresh
                            // task and removes the old activities, so Back cannot return to the
                            // logged-in screens.
                            enterIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            enterIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            enterIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            HiloSettingActivity.this.startActivity(enterIntent);

                            // If any step above throws, the rest, including this dismiss, is
                            // skipped and the exception is only printed.
                            dialog.dismiss();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_setting_question:
                // The FAQ page loads the application's questionUrl under a fixed title.
                Intent intent=new Intent(this,WebViewActivity.class);
                intent.putExtra("title","常见问题");
                intent.putExtra("url", HiloLiveApplication.getInstance().questionUrl);

                startActivity(intent);
                break;
            case R.id.rl_setting_about_us:
                startActivity(new Intent(this,AboutUsActivity.class));
                break;
            case R.id.rl_setting_catch:
                // The dialog is created once and then only shown and hidden.
                if(loadingDialog==null){
                    loadingDialog= CommonUtils.createLoadingDialog(this);
                }
                loadingDialog.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Because of this wait the dialog stays up at least two seconds. If
                            // the thread is interrupted, the exception is printed and the cache is
                            // still cleared.
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Glide's clearDiskCache must be called off the main thread, which is why
                        // this work runs on its own thread.
                        Glide.get(HiloSettingActivity.this).clearDiskCache();
                        // Sent only after the Glide call returns, so the dialog closes when the work
                        // is done.
                        handler.sendEmptyMessage(1);
                    }
                }).start();
                break;
        }
    }
}
