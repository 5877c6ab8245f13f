/*
 * Shows a modal dialog with a title, a message and one confirm button, using a layout the caller
 * supplies. showMessage shows the dialog first, which runs onCreate and sets the content view, and
 * only then fills the views. A click on the button runs the listener and closes the dialog.
 */
package com.torrizo.hilolive.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.torrizo.hilolive.R;

public class MessageDialog extends Dialog {
    private static final String TAG = MessageDialog.class.getSimpleName();

    private Context context;
    private int layoutResId;

    /**
     * The layout must contain views with the ids title, message and but, because showMessage looks
     * up and casts all three.
     */
    public MessageDialog(Context context, int theme, int resLayout) {
        super(context, theme);
        this.context = context;
        this.layoutResId = resLayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutResId);
    }

    public void showMessage(String title, String editText, String buttonText, final OnConfirmListener listener) {
        Window window = this.getWindow();
        // Neither outside touches nor the back key close the dialog, so the button is the only way
        // out.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        // Showing must come first, because the content view is set in onCreate and the lookups
        // below would find nothing before it.
        this.show();

        ((TextView)window.findViewById(R.id.title)).setText(title);
        ((TextView)window.findViewById(R.id.message)).setText(editText);
        TextView but = (TextView)window.findViewById(R.id.but);
        but.setText(buttonText);
        but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss and must not be null, or the click throws
                // before the dialog closes.
                listener.onConfirm();
                dismiss();
            }
        });

    }

    public interface OnConfirmListener {
        public void onConfirm();
    }
}
