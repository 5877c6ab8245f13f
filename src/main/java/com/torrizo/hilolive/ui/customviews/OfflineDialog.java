package com.torrizo.hilolive.ui.customviews;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.torrizo.hilolive.R;

/**
 * A notice that cannot be cancelled (no network, login timeout): the tip text and one button. The
 * button closes the dialog and then runs the caller's listener, if one was given.
 */
public class OfflineDialog extends Dialog {

    public OfflineDialog(Context context, String tips, String buttonText) {
        this(context, tips, buttonText, null);
    }

    public OfflineDialog(Context context, String tips, String buttonText, final View.OnClickListener listener) {
        super(context, R.style.CustomDialog);
        View contentView = LayoutInflater.from(context).inflate(R.layout.offline_dialog, null);
        ((TextView) contentView.findViewById(R.id.tips)).setText(tips);
        TextView okButton = (TextView) contentView.findViewById(R.id.btn_ok);
        okButton.setText(buttonText);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (listener != null) {
                    listener.onClick(view);
                }
            }
        });
        setContentView(contentView);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
