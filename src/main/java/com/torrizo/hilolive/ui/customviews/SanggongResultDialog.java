/*
 * Shows a short result banner near the bottom of the screen with the user's and the banker's
 * income, taken from the string arguments "myIncome" and "bankerIncome". The window is not dimmed.
 * The banner closes itself 3 seconds after showing, or earlier on an outside touch.
 */
package com.torrizo.hilolive.ui.customviews;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.torrizo.hilolive.R;
import com.torrizo.hilolive.utils.AppUtils;

public class SanggongResultDialog extends DialogFragment {
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_sanggong_game_result);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // dimAmount 0 leaves the screen behind undimmed. Bottom gravity with y raises the banner
        // 50 dp above the bottom edge.
        lp.dimAmount = 0f;
        lp.gravity = Gravity.BOTTOM;
        lp.y = AppUtils.dpToPx(getActivity(), 50.0F);
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        TextView myProfitText = (TextView) dialog.findViewById(R.id.tv_myself);
        TextView bankerProfitText = (TextView) dialog.findViewById(R.id.tv_banker);

        String myselfStr = (String) getArguments().get("myIncome");
        String bankerStr = (String) getArguments().get("bankerIncome");

        // An empty string shows "+0". Any other value must be a decimal long, because
        // Long.parseLong throws NumberFormatException on null or non-numeric text.
        if ("".equals(myselfStr)) {
            myProfitText.setText("+0");
        } else {
            myProfitText.setText(AppUtils.formatNumber(Long.parseLong(myselfStr)));
        }

        if ("".equals(bankerStr)) {
            bankerProfitText.setText("+0");
        } else {
            bankerProfitText.setText(AppUtils.formatNumber(Long.parseLong(bankerStr)));
        }

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                // The dismiss fires 3000 ms after showing, even if the banner was already closed
                // by an outside touch.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                }, 3000);
            }
        });
        return dialog;
    }
}
