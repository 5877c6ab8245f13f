/*
 * Builds a short toast whose view is a white-text TextView on a semi-transparent black background,
 * with the icon drawn left of the text and centred on screen. The static toast field holds the
 * last one shown, so each call cancels it before creating and showing the next.
 */
package com.torrizo.hilolive.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.torrizo.hilolive.HiloLiveApplication;

/**
 * Short toast with an icon left of the text, shown through the application context so it can be
 * called from any screen.
 */
public class ToastUtils {

    private static Toast toast;

    public static void show(String message, int iconRes) {
        Context context = HiloLiveApplication.getInstance();
        // Cancelling the earlier toast makes repeated calls replace it instead of queueing behind
        // it; on the first call there is nothing to cancel.
        if (toast != null) {
            toast.cancel();
        }
        TextView view = new TextView(context);
        view.setText(message);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xCC000000);
        int pad = AppUtils.dpToPx(context, 10);
        view.setPadding(pad, pad, pad, pad);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setCompoundDrawablePadding(pad);
        view.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
