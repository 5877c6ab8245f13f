/*
 * Shows a red-packet grab prompt with a 6-second countdown displayed to tenths of a second.
 * Tapping the grab image sends a red-packet chip message for the "packetId" argument in the
 * current room, then closes the dialog. When the countdown ends, the grab image is disabled and
 * the dialog closes one second later. The timer starts in onCreateDialog and is cancelled in
 * onDismiss.
 */
package com.torrizo.hilolive.ui.customviews;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrizo.hilolive.HiloLiveApplication;
import com.torrizo.hilolive.R;
import com.torrizo.hilolive.request.MessageBuilder;
import com.google.protobuf.MessageLite;

public class RedPacketGrabDialog extends DialogFragment {

    CountDownTimer countDownTimer;
    TextView countDownText;
    ImageView robButton;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_receive_hongbao);
        // Outside touches are ignored, so the dialog closes only through the close icon, the grab
        // action, back, or the timer.
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        final ImageView close = (ImageView) dialog.findViewById(R.id.dialog_close_btn);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        countDownText = (TextView) dialog.findViewById(R.id.tv_countDownTimer);
        robButton = (ImageView) dialog.findViewById(R.id.iv_rob);

        // Counts 6000 ms with a tick every 100 ms, so the label updates about ten times a second.
        countDownTimer = new CountDownTimer(6000, 100) {
            @Override
            public void onTick(long l) {
                countDownText.setText(formatCountdown(l));
            }

            @Override
            public void onFinish() {
                //倒计时结束弹框自动消失
                countDownText.setText("0");
                robButton.setEnabled(false);
                // The 1000 ms delay keeps "0" and the disabled button visible briefly before
                // closing.
                close.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                },1000);
            }
        }.start();
        robButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("kiwi777", "onClick: 抢抢枪");
                // A missing "packetId" reads as 0.
                long packetId = getArguments().getLong("packetId");
                int roomId = HiloLiveApplication.getInstance().currentRoomId;
                // Without a channel, no message is sent, but the dialog still closes.
                if (HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
                    MessageLite cmdBody = MessageBuilder.getInstance().buildRedPacketChipMessage(roomId, packetId);
                    HiloLiveApplication.getInstance().sendMessage(cmdBody, false);
                }
                dialog.dismiss();
            }
        });

        return dialog;
    }

    /**
     * Every way the dialog goes (close, rob, back, the host's end) stops the countdown here.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        countDownTimer.cancel();
        super.onDismiss(dialog);
    }

    /**
     * Splits milliseconds into whole seconds and tenths. For example, 5432 gives "5" and (5432 −
     * 5000) / 100 = 4, so "5.4"; 987 gives "0.9".
     */
    private String formatCountdown(long mills) {
        String seconds = mills / 1000 + "";
        String tenth = ((mills - (mills / 1000) * 1000) / 100) + "";
        return seconds + "." + tenth;
    }
}
