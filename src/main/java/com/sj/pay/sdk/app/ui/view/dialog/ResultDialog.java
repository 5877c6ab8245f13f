/*
 * Builds a two-button confirmation dialog in code and passes each button tap to one listener.
 */
package com.sj.pay.sdk.app.ui.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sj.pay.sdk.app.util.DimenUtil;

/**
 * Asks the user, back from the pay app, whether the payment went through.
 */
public class ResultDialog extends Dialog {

	public interface ResultDialogListener {
		void onConfirm(View v);

		void onCancel(View v);
	}

	private ResultDialogListener listener;

	public ResultDialog(Activity activity) {
		super(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 16dp, converted to pixels, pads the whole dialog on every side.
		int padding = DimenUtil.dip2px(activity, 16);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(padding, padding, padding, padding);
		TextView message = new TextView(activity);
		message.setText("请确认支付是否已完成");
		layout.addView(message);
		LinearLayout buttons = new LinearLayout(activity);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		Button confirm = new Button(activity);
		confirm.setText("已完成支付");
		// Taps are ignored while no listener is set. Neither button dismisses the dialog itself,
		// so the listener has to.
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onConfirm(v);
				}
			}
		});
		Button cancel = new Button(activity);
		cancel.setText("支付遇到问题");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCancel(v);
				}
			}
		});
		buttons.addView(confirm);
		buttons.addView(cancel);
		layout.addView(buttons);
		setContentView(layout);
		// Back and outside taps cannot close it, so one of the two buttons must be used.
		setCancelable(false);
	}

	/**
	 * A new listener takes effect from the next tap. Passing null silences both buttons.
	 */
	public void setResultDialogListener(ResultDialogListener listener) {
		this.listener = listener;
	}
}
