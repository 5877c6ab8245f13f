/*
 * Shows the outcome of a red-packet grab from its arguments. It displays the sender's avatar, a
 * success layout with the amount won when chipStatus is 1, a failure text when it is 2, an
 * optional message, and a link to the packet's detail screen. All views are filled once in
 * onCreateDialog. Outside touches are ignored, so the dialog closes through the close icon or
 * back.
 */
package com.torrizo.hilolive.ui.customviews;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrizo.hilolive.R;
import com.torrizo.hilolive.ui.RedPackageDetailActivity;
import com.torrizo.hilolive.utils.AppUtils;

public class RedPacketResultDialog extends DialogFragment {

    TextView failedText;
    TextView winMoneyText;
    TextView messageText;
    TextView lookDetailText;
    ImageView avatarImage;
    LinearLayout successLayout;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_hongbao_result);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        avatarImage = (ImageView) dialog.findViewById(R.id.iv_avatar);
        failedText = (TextView) dialog.findViewById(R.id.tv_failed);
        successLayout = (LinearLayout) dialog.findViewById(R.id.ll_success);
        winMoneyText = (TextView) dialog.findViewById(R.id.tv_win_money);
        messageText = (TextView) dialog.findViewById(R.id.tv_msg);
        lookDetailText = (TextView) dialog.findViewById(R.id.tv_look_detail);

        final ImageView close = (ImageView) dialog.findViewById(R.id.dialog_close_btn);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // All arguments are read once at creation. Missing "packetId" or "chipStatus" values read
        // as 0.
        final long packetId = getArguments().getLong("packetId");
        final int chipStatus = getArguments().getInt("chipStatus");
        String avatar= getArguments().getString("avatar");
        String msg = getArguments().getString("msg");

        // A null or empty avatar keeps the layout's default image. Otherwise AppUtils loads it
        // with img_hongbao_face as the placeholder.
        if (!TextUtils.isEmpty(avatar)) {
            AppUtils.loadAvatar(getActivity(), avatarImage, avatar, R.mipmap.img_hongbao_face);
        }
        // A chipStatus other than 1 or 2, including a missing 0, leaves both views with their
        // layout visibility.
        if (chipStatus == 1) {
            // "winValue" is read only on success and formatted with the same AppUtils.formatNumber
            // used elsewhere.
            long winValue = getArguments().getLong("winValue");
            successLayout.setVisibility(View.VISIBLE);
            failedText.setVisibility(View.GONE);
            winMoneyText.setText(AppUtils.formatNumber(winValue));
        } else if (chipStatus == 2) {
            successLayout.setVisibility(View.GONE);
            failedText.setVisibility(View.VISIBLE);
        }

        // A null or empty message keeps the layout's text.
        if (!TextUtils.isEmpty(msg)) {
            messageText.setText(msg);
        }

        lookDetailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the detail screen for the same packetId and leaves this dialog open.
                Intent intent = new Intent(getActivity(),RedPackageDetailActivity.class);
                intent.putExtra("packetId", packetId);
                startActivity(intent);
            }
        });

        return dialog;
    }


}
