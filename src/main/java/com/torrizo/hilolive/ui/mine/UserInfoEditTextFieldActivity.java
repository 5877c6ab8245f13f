/*
 * Lets the user edit one profile text field whose key, title and current value arrive as intent
 * extras. onCreate fills a title and an input box, opens the keyboard, and tailors input type,
 * length limit and layout to the field key. Save closes at once when the text is unchanged.
 * Otherwise it checks nickname, email or telephone values, showing a toast and staying open on
 * failure; on success it sends a single-entry update message over the application channel when one
 * is available, then closes.
 */
package com.torrizo.hilolive.ui.mine;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.torrizo.hilolive.HiloLiveApplication;
import com.torrizo.hilolive.R;
import com.torrizo.hilolive.request.MessageBuilder;
import com.torrizo.hilolive.utils.CommonUtils;
import com.torrizo.hilolive.utils.DisplayUtils;

import java.util.HashMap;
import java.util.Map;

public class UserInfoEditTextFieldActivity extends Activity {
    private EditText editText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo_edit_textfield);
        // fieldName and fieldValue must be present, since both are dereferenced below and in the
        // save handler.
        String fieldName = getIntent().getStringExtra("fieldName");
        String fieldTitle = getIntent().getStringExtra("fieldTitle");
        final String fieldValue = getIntent().getStringExtra("fieldValue");
        TextView titleTextView = (TextView) this.findViewById(R.id.userinfo_edittextfield_title);
        Button saveBtn = (Button) this.findViewById(R.id.userinfo_edittextfield_save_btn);
        ImageButton backBtn = (ImageButton) this.findViewById(R.id.userinfo_edittextfield_back_btn);
        editText = (EditText) this.findViewById(R.id.userinfo_edittextfield_edittext);
        titleTextView.setText(fieldTitle);
        editText.setText(fieldValue);
        editText.requestFocus();// 获取焦点
        // Puts the cursor after the existing text, so typing appends to it.
        editText.setSelection(fieldValue.length());

        //默认弹出键盘
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // Five keys get special settings; any other key keeps the layout's defaults and gets no
        // length limit here.
        if(fieldName.equals("nickname")){
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
            editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
        }else if(fieldName.equals("email")){
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS );
            editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100) });
        }else if(fieldName.equals("telphone")){
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
            editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
        }else if(fieldName.equals("signature")){
            // signature becomes a 120 dp multi-line box of up to 32 characters that scrolls inside
            // itself, with no editor action on the Enter key.
            editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(32) });
            ViewGroup.LayoutParams lp = editText.getLayoutParams();
            lp.height = (int) DisplayUtils.dipToPx(this, 120);
            editText.setLayoutParams(lp);
            editText.setGravity(Gravity.LEFT | Gravity.TOP);
            editText.setSingleLine(false);
            editText.setMaxLines(6);
            editText.setHint("最多32字");
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            editText.setLines(5);
            editText.setVerticalScrollBarEnabled(true);
            editText.setMovementMethod(ScrollingMovementMethod.getInstance());
            editText.setScrollBarStyle(EditText.SCROLLBARS_INSIDE_INSET);
            editText.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        }else if(fieldName.equals("city")){
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE);
            editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(32) });
        }

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfoEditTextFieldActivity.this.finish();
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newValue = editText.getText().toString();
                // An unchanged value closes without sending anything, even for a field that would
                // fail validation.
                if(fieldValue.equals(newValue)){
                    UserInfoEditTextFieldActivity.this.finish();
                    return;
                }

                // Only nickname (non-empty), email and telphone are validated; signature, city or
                // any other key is sent as typed, even when empty.
                if(fieldName.equals("nickname") && TextUtils.isEmpty(newValue)){
                    Toast.makeText(UserInfoEditTextFieldActivity.this, getString(R.string.msg_input_not_blank), Toast.LENGTH_SHORT).show();
                }else if(fieldName.equals("email") && !CommonUtils.isEmailValid(newValue)){
                    Toast.makeText(UserInfoEditTextFieldActivity.this, getString(R.string.msg_email_invalid), Toast.LENGTH_SHORT).show();
                }else if(fieldName.equals("telphone") && !CommonUtils.isPhoneValid(newValue)){
                    Toast.makeText(UserInfoEditTextFieldActivity.this, getString(R.string.msg_phone_invalid), Toast.LENGTH_SHORT).show();
                }else{
                    Map<String, String> params = new HashMap<>();
                    // The message carries just this one field, keyed by fieldName.
                    params.put(fieldName, editText.getText().toString());
                    // The screen closes whether or not a channel was available to send on.
                    if (HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
                        HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildUpdateUserInfoMessage(params), false);
                    }
                    UserInfoEditTextFieldActivity.this.finish();
                }
            }
        });

    }
}
