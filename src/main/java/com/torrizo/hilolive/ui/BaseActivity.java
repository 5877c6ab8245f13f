/*
 * Base for the app's activities that sends the user back to the launch screen when no user id is
 * set and reacts to two local broadcasts while the activity is in front. The receiver is
 * registered in onResume and removed in onPause, with intentFilter marking whether it is
 * registered. A system notice shows its text in a snackbar at the top. A logout notice clears the
 * stored login data, closes the socket, signs out of the provider chosen by loginType and opens
 * LoginActivity in a new task.
 */
package com.torrizo.hilolive.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.torrizo.hilolive.HiloLiveApplication;
import com.torrizo.hilolive.LaunchActivity;
import com.torrizo.hilolive.R;
import com.torrizo.hilolive.utils.ScreenUtils;
import com.torrizo.hilolive.utils.TSnackbar;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;

/**
 *
 * Activity基类，处理系统通知和登出广播。
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Action names a sender must use with LocalBroadcastManager for notificationReceiver to get
     * the intent.
     */
    public static String systemNoticeAction = "system_notice";
    public static String logoutNoticeAction = "logout_notice";
    /**
     * Non-null only while the receiver is registered, so onResume registers it once per resume.
     */
    IntentFilter intentFilter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A selfUid of 0 means no logged-in user, so the socket is closed and the task is replaced
        // by LaunchActivity; the subclass's onCreate still runs after this returns.
        if (HiloLiveApplication.getInstance().selfUid == 0){
            if (HiloLiveApplication.getInstance().socketChannel != null){
                HiloLiveApplication.getInstance().socketChannel.close();
                HiloLiveApplication.getInstance().socketChannel = null;
            }
            HiloLiveApplication.getInstance().connected = false;

            Intent intent = new Intent(BaseActivity.this, LaunchActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.analytics.tracker.PageTracker.onResume(this);

        if (null == intentFilter){
            intentFilter=new IntentFilter();
            intentFilter.addAction(systemNoticeAction);
            intentFilter.addAction(logoutNoticeAction);
            LocalBroadcastManager.getInstance(this).registerReceiver(notificationReceiver, intentFilter);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.analytics.tracker.PageTracker.onPause(this);
        // Only the activity in front reacts to a notice, so a logout opens LoginActivity once.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver);
        intentFilter = null;


    }

    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The snackbar sits below the status bar, white on black, and shows the sysinfo extra
            // as its text.
            if (intent.getAction().equals(systemNoticeAction)) {
                String sysinfo = intent.getStringExtra("sysinfo");
                Log.i("BaseActivty", "sysinfo=" + sysinfo);
                TSnackbar snackbar = TSnackbar.make(getWindow().getDecorView(), "通知", TSnackbar.LENGTH_LONG);
                snackbar.setTopMargin(ScreenUtils.getStatusBarHeight(BaseActivity.this));
                snackbar.setBackgroundColor(ContextCompat.getColor(BaseActivity.this, R.color.black));
                snackbar.setTextColor(ContextCompat.getColor(BaseActivity.this, R.color.white));
                snackbar.setText(sysinfo);
                snackbar.show();
            }else if (intent.getAction().equals(logoutNoticeAction)) {
                try {
                    // Both preference stores are emptied before the socket is closed and the
                    // provider logout starts.
                    getSharedPreferences("UserLoginInfo", MODE_PRIVATE).edit().clear().apply();
                    getSharedPreferences("facebook", MODE_PRIVATE).edit().clear().apply();
                    if (HiloLiveApplication.getInstance().socketChannel != null){
                        HiloLiveApplication.getInstance().socketChannel.close();
                        // selfUid is reset only when a socket was open.
                        HiloLiveApplication.getInstance().selfUid = 0;
                        HiloLiveApplication.getInstance().socketChannel = null;
                    }
                    HiloLiveApplication.getInstance().connected = false;
                    // For loginType 1 the Graph API permission grant is deleted first; the token
                    // is cleared and the Facebook login ended only in its callback, after that
                    // request completes.
                    if (HiloLiveApplication.getInstance().loginType == 1){
                        GraphRequest delPermRequest = new GraphRequest(AccessToken.getCurrentAccessToken(),
                                "/me/permissions/", null, HttpMethod.DELETE, new GraphRequest.Callback() {
                            @Override
                            public void onCompleted(GraphResponse graphResponse) {
                                try{
                                    AccessToken.setCurrentAccessToken(null);
                                    LoginManager.getInstance().logOut();
                                }catch (Exception ex){
                                    ex.printStackTrace();
                                }
                            }
                        });
                        delPermRequest.executeAsync();
                    }

                    if (HiloLiveApplication.getInstance().loginType == 4){
                        HiloLiveApplication.getInstance().tencentApi.logout(getApplicationContext());
                    }
                    // The flags clear the task so LoginActivity is the only screen; the logout
                    // extra is set to multiAccount.
                    Intent loginIntent = new Intent(BaseActivity.this, LoginActivity.class);
                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    loginIntent.putExtra("logout","multiAccount");
                    startActivity(loginIntent);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }
    };
}
