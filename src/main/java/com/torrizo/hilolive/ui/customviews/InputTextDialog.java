/*
 * Provides a chat-input dialog with a barrage toggle. Text is limited to 50 characters and is sent
 * either from the confirm button (type 1) or from the keyboard's DONE/SEARCH action (type 2).
 * sendMessage checks the barrage toggle against the user's diamond balance, then passes the
 * trimmed, non-blank text and the barrage flag to the OnTextSendListener. A layout-change listener
 * records the keyboard height, and dismiss resets it. Tapping the outside area or the input layout
 * closes the dialog.
 */
package com.torrizo.hilolive.ui.customviews;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torrizo.hilolive.HiloLiveApplication;
import com.torrizo.hilolive.R;
import com.torrizo.hilolive.protocol.Protocol;
import com.torrizo.hilolive.ui.PayActivityNew;
import com.torrizo.hilolive.utils.AppUtils;
import com.torrizo.hilolive.utils.DisplayUtils;

public class InputTextDialog extends Dialog {
    private static final String TAG = InputTextDialog.class.getSimpleName();
    private View inputDialogView;
    private View outsideView;
    private EditText inputEditText;
    private TextView confirmButton;
    private Context context;
    private OnTextSendListener sendListener;
    private InputMethodManager inputMethodManager;
    /**
     * Holds the last measured gap between the root view's height and the bottom of the visible
     * frame. It is reset to 0 by dismiss.
     */
    private int keyboardHeight = 0;
    /**
     * Starts false for each new dialog and is flipped only by the barrage button. sendMessage and
     * isBarrageEnabled read it.
     */
    private boolean barrageEnabled = false;


    public InputTextDialog(final Context context, int theme) {
        super(context, theme);
        this.context = context;

        setContentView(R.layout.dialog_input_text);
        inputDialogView = findViewById(R.id.rl_inputdlg_view);

        inputEditText = (EditText) findViewById(R.id.et_input_message);
        inputEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        inputEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        confirmButton = (TextView) findViewById(R.id.confrim_btn);
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        confirmButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage(1);
            }
        });

        final Button barrageButton = (Button) findViewById(R.id.barrage_btn);
        // The padding is negative: it is applied on the right when barrage is on and on the left
        // when it is off.
        final int padding = AppUtils.dpToPx(getContext(), -10.0F);
        // barrageEnabled is still false at this point in the constructor, so this initial setup
        // always takes the else branch.
        if (barrageEnabled) {
            barrageButton.setBackgroundResource(R.mipmap.image_tanmu_hl);
            inputEditText.setHint(R.string.dialog_input_text_hint);
            barrageButton.setPadding(0, 0, padding, 0);
        } else {
            barrageButton.setBackgroundResource(R.mipmap.image_tanmu);
            inputEditText.setHint("");
            barrageButton.setPadding(padding, 0, 0, 0);
        }
        barrageButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle repeats the same three view updates as the initial setup, so the two
                // branches must be kept in step.
                barrageEnabled = !barrageEnabled;
                if (barrageEnabled) {
                    barrageButton.setBackgroundResource(R.mipmap.image_tanmu_hl);
                    inputEditText.setHint(R.string.dialog_input_text_hint);
                    barrageButton.setPadding(0, 0, padding, 0);
                } else {
                    barrageButton.setBackgroundResource(R.mipmap.image_tanmu);
                    inputEditText.setHint("");
                    barrageButton.setPadding(padding, 0, 0, 0);
                }
            }
        });

        inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the send case returns true.
                switch (actionId) {
                    // DONE and SEARCH both send with type 2 and consume the action. Other actions
                    // return false so default handling continues.
                    case EditorInfo.IME_ACTION_DONE:
                    case EditorInfo.IME_ACTION_SEARCH:
                        Log.d(TAG, "Keyboard ENDCALL click!");
                        sendMessage(2);
                        handled = true;
                        break;
                }
                return handled;
            }
        });
        inputEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Log.d("My test", "onKey " + event.getCharacters());
                // Returning false leaves every key event to the EditText's normal handling.
                return false;
            }
        });

        outsideView = findViewById(R.id.rl_outside_view);
        outsideView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the input layout's click below, this path does not hide the keyboard
                // before dismissing.
                InputTextDialog.this.dismiss();
            }
        });


        LinearLayout layout = (LinearLayout) findViewById(R.id.rl_inputdlg_view);

        layout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                try {
                    Rect r = new Rect();

                    //getDecorView 是u得到window上的最外层的View,实际上window设置的View就是这个DecorView的一个孩子
                    InputTextDialog.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                    int screenHeight = InputTextDialog.this.getWindow().getDecorView().getRootView().getHeight();

                    // For example, a root view 1920 px high with a visible frame ending at 1200
                    // gives 720, the keyboard's height. With the keyboard closed, the frame
                    // reaches the root's bottom and the value is 0 or less.
                    int heightDiff = screenHeight - (r.bottom);
                    if (heightDiff <= 0 && keyboardHeight > 0) {
                        //键盘已收起
                    }
                    keyboardHeight = heightDiff;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        layout.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden first, while the EditText's window token is still valid.
                inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
                InputTextDialog.this.dismiss();
            }
        });
    }

    public void setSendListener(OnTextSendListener sendListener) {
        this.sendListener = sendListener;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The reset runs after super.dismiss, so the next layout pass after reopening starts from
        // 0.
        keyboardHeight = 0;
    }

    @Override
    public void show() {
        super.show();
    }

    public EditText getInputEditText() {
        return inputEditText;
    }

    public boolean isBarrageEnabled() {
        return barrageEnabled;
    }

    /**
     * Sends the typed text. With barrage on and fewer than 2000 diamonds, it shows the recharge
     * prompt and returns, leaving the text in place. Otherwise, non-blank text goes to
     * sendListener, the keyboard is hidden and the dialog dismissed. Blank text shows a toast
     * instead. sendListener is called without a null check, so setSendListener must be called
     * before any non-blank send.
     */
    private void sendMessage(int type) {
        Protocol.UserInfo userInfo = HiloLiveApplication.getInstance().selfUserInfo;
        // For example, a balance of 1999 with barrage on opens the prompt, while 2000 passes. With
        // barrage off, the balance is never checked.
        if (barrageEnabled && userInfo.getDiamond() < 2000L) {
            showDiamondNotEnoughDialog();
            return;
        }
        String info = inputEditText.getText().toString().trim();
        if (!TextUtils.isEmpty(info)) {
            sendListener.onSend(info, barrageEnabled);
            if (type == 1) {
                inputMethodManager.showSoftInput(inputEditText, InputMethodManager.SHOW_FORCED);
            }
            inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
            dismiss();
        } else {
            Toast.makeText(context, context.getString(R.string.msg_input_not_blank), Toast.LENGTH_LONG).show();
        }
        // The field is cleared after both a send and the blank-text toast, but not on the early
        // return for too few diamonds.
        inputEditText.setText(null);
        return;
    }

    /**
     * Shows a 280×170 dp dialog offering cancel or recharge. The window size and button lookups
     * are applied after show(), once the dialog's content exists.
     */
    private void showDiamondNotEnoughDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialog);
        builder.setView(getLayoutInflater().inflate(R.layout.dialog_diamond_not_enough, null));
        final AlertDialog dialog = builder.create();
        dialog.show();
        int dlgWidth = (int) DisplayUtils.dipToPx(context, 280);
        int dlgHeight = (int) DisplayUtils.dipToPx(context, 170);
        dialog.getWindow().setLayout(dlgWidth, dlgHeight);
        Button cancelBtn = (Button) dialog.findViewById(R.id.dialog_diamond_cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button rechargeBtn = (Button) dialog.findViewById(R.id.dialog_diamond_RechargeBtn);
        rechargeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opens the pay screen with "tab" set to 0. If starting it throws, the error
                    // is printed and the prompt is still dismissed.
                    Intent intent = new Intent(context, PayActivityNew.class);
                    intent.putExtra("tab", 0);
                    context.startActivity(intent);
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    dialog.dismiss();
                }
            }
        });

    }


    /**
     * Receives the trimmed, non-blank text and whether barrage was on when it was sent.
     */
    public interface OnTextSendListener {
        void onSend(String msg, boolean barrageEnabled);
    }
}
