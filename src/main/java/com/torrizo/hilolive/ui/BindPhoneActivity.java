/*
 * Binds a phone number to the user: the user asks for a verification code over HTTP, then submits
 * the number and code over the TCP socket and waits for a result broadcast. The send-code button
 * becomes usable once the number has 11 characters and is locked by ResendTimer for 60 seconds
 * after a request. The save path shows a loading dialog. updateReceiver, registered in onCreate
 * and removed in onDestroy, handles UPDATE_USER_INFO by updating the cached user info on success
 * or showing a failure toast.
 */
package com.torrizo.hilolive.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.torrizo.hilolive.HiloLiveApplication;
import com.torrizo.hilolive.R;
import com.torrizo.hilolive.request.MessageBuilder;
import com.torrizo.hilolive.net.RequestQueueHolder;
import com.torrizo.hilolive.protocol.Protocol;

import java.util.HashMap;
import java.util.Map;

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener{

    ImageButton backButton;
    Button saveButton;
    Button sendCodeButton;
    EditText phoneInput;
    EditText codeInput;

    /**
     * Runs 60 s with a tick each second; the same instance is restarted for each code request.
     */
    ResendTimer countDownTimer = new ResendTimer(60000, 1000);
    Dialog loadingDialog;
    String phone;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);

        this.backButton = (ImageButton)findViewById(R.id.back);
        this.saveButton = (Button)findViewById(R.id.btn_save);
        this.sendCodeButton = (Button)findViewById(R.id.btn_code);
        this.phoneInput = (EditText)findViewById(R.id.phone);
        this.codeInput = (EditText)findViewById(R.id.et_code);

        this.backButton.setOnClickListener(this);
        this.saveButton.setOnClickListener(this);
        this.sendCodeButton.setOnClickListener(this);


        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("UPDATE_USER_INFO");
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, intentFilter);

        // Created once per activity; onDestroy dismisses it and drops the reference.
        if (loadingDialog == null) {
            loadingDialog = com.torrizo.hilolive.utils.CommonUtils.createLoadingDialog(BindPhoneActivity.this);
        }



        this.phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Only the length is checked here, so 11 or more characters enable the button; the
                // number's format is checked on click.
                if(charSequence.length() >=11)
                {
                    sendCodeButton.setEnabled(true);
                }
                else {
                    sendCodeButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


    }

    @Override
    public void onClick(View view) {

        switch (view.getId())
        {
            case R.id.back:
                finish();
                break;
            case R.id.btn_save:
                String code = this.codeInput.getText().toString().trim();
                // The code must be exactly six characters; it is sent as an int together with the
                // trimmed phone number under the telphone key.
                if (!code.isEmpty() && code.length() == 6){
                    // Without a socket no message is sent, but the dialog still shows.
                    if (HiloLiveApplication.getInstance().socketChannel != null) {
                        Map<String,String> param = new HashMap<>();
                        param.put("telphone",this.phoneInput.getText().toString().trim());
                        HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildUpdateOsInfoMessage(param,Integer.parseInt(code)), false);
                    }
                    loadingDialog.show();
                    // The dialog is dismissed after one second whether or not a result arrived;
                    // updateReceiver also hides it when the result comes.
                    new Handler().postDelayed(new Runnable(){
                        @Override
                        public void run() {
                            if (loadingDialog != null && loadingDialog.isShowing()){
                                loadingDialog.dismiss();
                            }
                        }
                    }, 1000);
                }else {
                    Toast.makeText(this, "验证码有误！",Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.btn_code:

                String phoneNum = this.phoneInput.getText().toString().trim();
                // An invalid number only shows a toast; a valid one starts the countdown before
                // the request is sent, so the button locks right away.
                if (!com.torrizo.hilolive.utils.CommonUtils.isPhoneValid(phoneNum)){
                    Toast.makeText(this, "请输入有效的手机号！",Toast.LENGTH_SHORT).show();

                }else {
                    // 启动定时器
                    countDownTimer.start();
                    // 发送请求
                    requestVerifyCode(phoneNum);
                }



                break;

        }
    }

    /**
     * 发送请求
     * @param phoneNum 手机号
     */
    private void requestVerifyCode(String phoneNum)
    {
        phone = phoneNum;
        // The trimmed number is appended to the query string, and the response body is not read;
        // only an error changes the screen.
        String getCodeUrl = "http://203.0.113.10/recharege_callback/verify_code.php?mobile=" + phoneNum;
        final StringRequest getCodeRequest = new StringRequest(getCodeUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("code","验证码请求已返回");


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // cancel() does not call onFinish, so it is called directly to restore the button
                // label and enable it again.
                countDownTimer.cancel();
                countDownTimer.onFinish();
                Toast.makeText(BindPhoneActivity.this, "验证码发送失败，请重试", Toast.LENGTH_SHORT).show();
            }
        });
        RequestQueueHolder.getRequestQueue().add(getCodeRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        countDownTimer.cancel();
        // LocalBroadcastManager.getInstance keys on the application context, so this is the same
        // manager the receiver was registered with.
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(updateReceiver);
        loadingDialog.dismiss();
        loadingDialog = null;
    }

    /**
     * 更新用户信息广播接收
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The result comes in the res extra; success needs the user's own uid and result code
            // 201.
            Protocol.CUpdateUserInfoRes res = (Protocol.CUpdateUserInfoRes)intent.getExtras().get("res");

            if(res.getUid() == HiloLiveApplication.getInstance().selfUid && res.getResCode() == 201 )
            {
                //更新成功

                HiloLiveApplication.getInstance().selfUserInfo = HiloLiveApplication.getInstance().selfUserInfo.toBuilder().setTelphone(phoneInput.getText().toString().trim()).build();
                // The cached user info was rebuilt with the number read again from the input
                // field, not the number the code was sent to.
                loadingDialog.hide();
                Toast.makeText(BindPhoneActivity.this, "绑定成功",Toast.LENGTH_SHORT).show();
                finish();

            }
            else {

                // Any other result, including one for another uid, counts as a failure here.
                loadingDialog.hide();
                Toast.makeText(BindPhoneActivity.this, "绑定失败"  , Toast.LENGTH_SHORT).show();
            }
        }
    };


    /**
     * 倒计时处理类
     */
    private class ResendTimer extends CountDownTimer
    {
        public ResendTimer(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l)
        {
            // Shows whole seconds left, so 42500 ms left shows 42s, and keeps the button disabled
            // on each tick.
            sendCodeButton.setEnabled(false);
            sendCodeButton.setText(l / 1000 + "s后可重发");

        }

        @Override
        public void onFinish() {
            // Also called directly from the request error path to reset the button early.
            sendCodeButton.setText("获取验证码");
            sendCodeButton.setEnabled(true);
        }
    }
}
