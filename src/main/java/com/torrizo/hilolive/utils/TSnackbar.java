/*
 * Shows a message bar over existing views. make picks a parent with findParent and builds a dark
 * FrameLayout holding the text view, pinned to the top. show adds the bar to the parent once and
 * schedules dismiss on the main-thread handler; dismiss cancels that timer and removes the bar.
 * The shown flag keeps addView and removeView in step, so show and dismiss can each be called more
 * than once. The calls touch views, so they belong on the main thread, where the timer also runs.
 */
package com.torrizo.hilolive.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torrizo.hilolive.R;

/**
 * A snackbar that slides in at the top of the screen: a bar holding one text view
 * (R.id.snackbar_text) laid over the given view's nearest FrameLayout (or the view itself when it
 * is one). Durations follow Snackbar: LENGTH_INDEFINITE -2, LENGTH_SHORT -1, LENGTH_LONG 0, or a
 * time in milliseconds.
 */
public class TSnackbar {

    public static final int LENGTH_INDEFINITE = -2;
    public static final int LENGTH_SHORT = -1;
    public static final int LENGTH_LONG = 0;

    /**
     * One static handler serves every bar. Each bar removes only its own hideRunnable, so one bar
     * never cancels another's timer.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private final ViewGroup parent;
    private final FrameLayout view;
    private final TextView textView;
    private final int duration;
    private boolean shown;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    private TSnackbar(ViewGroup parent, int duration) {
        this.parent = parent;
        this.duration = duration;
        Context context = parent.getContext();
        view = new FrameLayout(context);
        view.setBackgroundColor(Color.parseColor("#323232"));
        textView = new TextView(context);
        textView.setId(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int pad = AppUtils.dpToPx(context, 12);
        textView.setPadding(pad, pad, pad, pad);
        view.addView(textView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    /**
     * Walks up from the view itself and returns the first FrameLayout found. Without one, the
     * nearest ViewGroup met on the way is used. A detached view that is not a ViewGroup gives
     * null, and the constructor then fails on parent.getContext().
     */
    private static ViewGroup findParent(View view) {
        ViewGroup fallback = null;
        View current = view;
        while (current != null) {
            if (current instanceof FrameLayout) {
                return (ViewGroup) current;
            }
            if (fallback == null && current instanceof ViewGroup) {
                fallback = (ViewGroup) current;
            }
            ViewParent p = current.getParent();
            // The root view's parent is not a View, which ends the walk.
            current = p instanceof View ? (View) p : null;
        }
        return fallback;
    }

    public static TSnackbar make(View view, CharSequence text, int duration) {
        TSnackbar snackbar = new TSnackbar(findParent(view), duration);
        snackbar.setText(text);
        return snackbar;
    }

    public static TSnackbar make(View view, int resId, int duration) {
        return make(view, view.getResources().getText(resId), duration);
    }

    public View getView() {
        return view;
    }

    /** Pushes the bar down by px, e.g. below the status bar. */
    public TSnackbar setTopMargin(int px) {
        ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin = px;
        return this;
    }

    public TSnackbar setBackgroundColor(int color) {
        view.setBackgroundColor(color);
        return this;
    }

    public TSnackbar setTextColor(int color) {
        textView.setTextColor(color);
        return this;
    }

    public TSnackbar setText(CharSequence text) {
        textView.setText(text);
        return this;
    }

    public boolean isShown() {
        return shown;
    }

    public void show() {
        if (!shown) {
            // Adding a view that already has a parent throws IllegalStateException, hence the
            // shown check.
            parent.addView(view);
            shown = true;
        }
        // Any pending hide is cancelled first, so calling show on a visible bar restarts its
        // timer.
        handler.removeCallbacks(hideRunnable);
        if (duration != LENGTH_INDEFINITE) {
            // LENGTH_SHORT maps to 1500 ms and LENGTH_LONG to 2750 ms; any other value is taken as
            // milliseconds, e.g. 4000 hides the bar after four seconds.
            long ms = duration == LENGTH_SHORT ? 1500 : duration == LENGTH_LONG ? 2750 : duration;
            handler.postDelayed(hideRunnable, ms);
        }
    }

    public void dismiss() {
        // Cancelling first keeps a pending timer from calling dismiss again later, even when the
        // bar is already gone.
        handler.removeCallbacks(hideRunnable);
        if (shown) {
            parent.removeView(view);
            shown = false;
        }
    }
}
