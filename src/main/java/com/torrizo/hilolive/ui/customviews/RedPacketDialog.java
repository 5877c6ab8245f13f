/*
 * Shows a full-screen dialog for sending a red packet to the current room and checks the amount,
 * count and message before the message is sent. onCreateDialog inflates the layout, binds the
 * views and attaches every listener. While the user types, the amount listener caps the entry at
 * the user's diamond balance, which it reads from the application singleton. The send button
 * checks the fields again, derives the packet type from the typeText label, builds the message
 * with MessageBuilder and sends it through the application's channel.
 */
package com.torrizo.hilolive.ui.customviews;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrizo.hilolive.HiloLiveApplication;
import com.torrizo.hilolive.R;
import com.torrizo.hilolive.request.MessageBuilder;

public class RedPacketDialog extends DialogFragment {

    /**
     * These fields are bound in onCreateDialog from the dialog's own layout, so they stay null
     * until that method has run.
     */
    LinearLayout bgLayout;
    LinearLayout redPacketLayout;
    EditText valueInput;
    EditText countInput;
    EditText messageInput;
    TextView typeText;
    TextView valueText;
    Button sendButton;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The content view is set on the Dialog itself, so each findViewById below searches this
        // dialog's layout rather than a fragment view.
        final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_send_hongbao);
        // A touch outside the window does not close the dialog; the close button and a successful
        // send both call dismiss.
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.height =  WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        // The attributes are assigned back to the window so that the centre gravity and
        // MATCH_PARENT size take effect and the dialog fills the screen.
        window.setAttributes(lp);

        ImageView closeBtn = (ImageView) dialog.findViewById(R.id.dialog_close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        bgLayout = (LinearLayout) dialog.findViewById(R.id.ll_bg);
        redPacketLayout = (LinearLayout) dialog.findViewById(R.id.ll_red_packet);
        valueInput = (EditText) dialog.findViewById(R.id.et_red_package_value);
        countInput = (EditText) dialog.findViewById(R.id.et_red_package_number);
        messageInput = (EditText) dialog.findViewById(R.id.et_red_package_msg);
        typeText = (TextView) dialog.findViewById(R.id.tv_red_package_type);
        valueText = (TextView) dialog.findViewById(R.id.tv_red_package_value);
        Drawable drw_img = getResources().getDrawable(R.drawable.ic_launcher);
        drw_img.setBounds(0, 0, 10, 10);
        sendButton = (Button) dialog.findViewById(R.id.btn_send_red_package);

        // A tap on the background or on the packet card hides the soft keyboard, using the tapped
        // view's window token; both listeners do the same thing.
        bgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager inputMethodManager
                        = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0) ;
                }
            }
        });

        redPacketLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager inputMethodManager
                        = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0) ;
                }
            }
        });

        valueInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The balance is read again on every change, so the cap always follows the current
                // diamond count.
                long diamond = HiloLiveApplication.getInstance().selfUserInfo.getDiamond();

                // valueText mirrors the typed amount and shows "0" while the field is empty.
                if (s.length() == 0) {
                    valueText.setText("0");
                } else {
                    valueText.setText(s);
                }

                // 超过余额时撤销本次输入
                if (s.length() > 0 && Long.parseLong(String.valueOf(s)) > diamond) {
                    // This removes only the new input. With a balance of 500,
                    // typing "0" after "60" gives "600", which is rejected back to "60". The
                    // setText call re-enters this listener with the shorter, accepted value.
                    valueInput.setText(TextUtils.concat(s.subSequence(0, start), s.subSequence(start + count, s.length())));
                    // After the setText call the cursor is put at the end of the remaining text,
                    // so typing continues from there.
                    valueInput.setSelection(valueInput.getText().toString().length()) ;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty checks come first so that parseInt below never gets an empty string;
                // only one error is shown at a time, the amount before the count.
                if (TextUtils.isEmpty(valueInput.getText().toString())) {
                    valueInput.setError("金币不能为空");
                } else if (TextUtils.isEmpty(countInput.getText().toString())) {
                    countInput.setError("红包个数不能为空");
                } else {
                    int roomId = HiloLiveApplication.getInstance().currentRoomId;
                    int coinValue = Integer.parseInt(valueInput.getText().toString());
                    int roomNumberCount = Integer.parseInt(countInput.getText().toString());
                    long diamond = HiloLiveApplication.getInstance().selfUserInfo.getDiamond();
                    String messageHongbao = messageInput.getText().toString();
                    // The type stays 0 when the label is neither "拼" (2) nor "普" (1).
                    int type = 0;

                    if (typeText.getText().toString().equals("拼")) {
                        type = 2;
                    } else if (typeText.getText().toString().equals("普")) {
                        type = 1;
                    }

                    // The balance is read again at send time. With a balance of 15000, an amount
                    // of 12000 and a count of 60, the amount passes and the count is rejected; the
                    // count must be from 1 to 50.
                    if (coinValue < 10000) {
                        valueInput.setError("金币不能少于10000");
                    } else if (coinValue > diamond) {
                        valueInput.setError("金币不足");
                    } else if (roomNumberCount < 1 || roomNumberCount > 50) {
                        countInput.setError("个数不能超过50");
                    } else {
                        // A blank message is replaced with a default greeting before sending.
                        if (TextUtils.isEmpty(messageHongbao)) {
                            messageHongbao = "恭喜发财，大吉大利！";
                        }

                        // The message is sent only when a channel is returned; the dismiss below
                        // runs either way.
                        if (HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
                            HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildRedPacketSendMessage(roomId, type, coinValue,
                                    roomNumberCount, messageHongbao), false);
                        }

                        dialog.dismiss();
                    }
                }
            }
        });

        return dialog;
    }
}
