/*
 * Lets the user log in with a phone number and a six-digit SMS code, as login type 6. The send
 * button checks the number, starts a 60-second resend lock and requests a code over HTTP. The
 * login button puts the type, the number and the code on the application object. It then either
 * starts TcpConnectionService with connType 1 when no socket channel exists, or sends the SMS
 * register-login message at once. The phone field is filled only by a code request, so login is
 * refused until a valid number has requested a code.
 */
package com.torrizo.hilolive.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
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
import com.torrizo.hilolive.net.RequestQueueHolder;
import com.torrizo.hilolive.request.MessageBuilder;
import com.torrizo.hilolive.service.TcpConnectionService;
import com.torrizo.hilolive.utils.CommonUtils;

/**
 * 手机号 + 验证码登录 (login type 6). Started by LoginActivity for REQUEST_LOGIN; it answers
 * RESULT_LOGIN once the SMS register-login has been sent, and LoginActivity then waits for the
 * login reply.
 */
public class PhoneLoginActivity extends AppCompatActivity implements View.OnClickListener {
    public static final int REQUEST_LOGIN = 1001;
    public static final int RESULT_LOGIN = 1002;

    ImageButton backButton;
    EditText phoneInput;
    EditText codeInput;
    Button sendCodeButton;
    Button loginButton;
    String phone;

    /**
     * Runs 60 s with one-second ticks. Each tick keeps the button disabled and shows the whole
     * seconds left, so 42000 ms reads "42s后可重发". onFinish restores the label and re-enables the
     * button.
     */
    CountDownTimer resendTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long l) {
            sendCodeButton.setEnabled(false);
            sendCodeButton.setText(l / 1000 + "s后可重发");
        }

        @Override
        public void onFinish() {
            sendCodeButton.setText(R.string.get_verify_code);
            sendCodeButton.setEnabled(true);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_login);
        backButton = (ImageButton) findViewById(R.id.phone_login_back_btn);
        phoneInput = (EditText) findViewById(R.id.phone_login_phone);
        codeInput = (EditText) findViewById(R.id.phone_login_code);
        sendCodeButton = (Button) findViewById(R.id.phone_login_code_btn);
        loginButton = (Button) findViewById(R.id.phone_login_btn);
        backButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.phone_login_back_btn:
                finish();
                break;
            case R.id.phone_login_code_btn:
                String phoneNum = phoneInput.getText().toString().trim();
                if (!CommonUtils.isPhoneValid(phoneNum)) {
                    Toast.makeText(this, "请输入有效的手机号！", Toast.LENGTH_SHORT).show();
                } else {
                    // The timer starts before the request is queued, so the button locks at once,
                    // and the error listener can undo that.
                    resendTimer.start();
                    requestVerifyCode(phoneNum);
                }
                break;
            case R.id.phone_login_btn:
                String code = codeInput.getText().toString().trim();
                // This checks phone, the number from the last accepted code request, not the
                // current text of phoneInput. The code must be exactly six characters after
                // trimming.
                if (phone == null || code.length() != 6) {
                    Toast.makeText(this, "验证码有误！", Toast.LENGTH_SHORT).show();
                    break;
                }
                HiloLiveApplication app = HiloLiveApplication.getInstance();
                app.loginType = 6;
                app.phoneNumber = phone;
                app.verifyCode = Integer.parseInt(code);
                // With no channel, the service is left to connect with these fields already set.
                // With a channel, the message is built from them and sent now.
                if (app.socketChannel == null) {
                    Intent connectIntent = new Intent(this, TcpConnectionService.class);
                    connectIntent.putExtra("connType", 1);
                    startService(connectIntent);
                } else {
                    app.sendMessage(MessageBuilder.getInstance().buildSmsRegisterLoginMessage(), false);
                }
                // RESULT_LOGIN is returned in both branches before any server reply, so the caller
                // waits for the login outcome itself.
                setResult(RESULT_LOGIN);
                finish();
                break;
        }
    }

    /** 请求短信验证码, the same endpoint BindPhoneActivity uses. */
    private void requestVerifyCode(String phoneNum) {
        // Saved before the request is sent, so a login can use this number even while the request
        // is still in flight.
        phone = phoneNum;
        String getCodeUrl = "http://203.0.113.10/recharege_callback/verify_code.php?mobile=" + phoneNum;
        StringRequest getCodeRequest = new StringRequest(getCodeUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // cancel() stops further ticks, and calling onFinish() directly restores the
                // button now instead of leaving it locked.
                resendTimer.cancel();
                resendTimer.onFinish();
                Toast.makeText(PhoneLoginActivity.this, "验证码发送失败", Toast.LENGTH_SHORT).show();
            }
        });
        RequestQueueHolder.getRequestQueue().add(getCodeRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops ticks that would otherwise keep updating the button after the activity is gone.
        resendTimer.cancel();
    }
}
