/*
 * Turns an index-based list of texts into row views for a wheel. Subclasses supply the count and
 * getItemText. getItemView reuses or builds a view through createView, finds its TextView with
 * getTextView, sets the text, and applies configureTextView only when the row is a bare TextView.
 * getEmptyView takes the same create-then-style path. The protected resource fields choose between
 * a bare TextView, an inflated layout or no view.
 */
package com.sj.pay.sdk.app.common.view.wheel.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractTextWheelAdapter extends BaseWheelAdapter{
    // Text settings
    private int textColor = DEFAULT_TEXT_COLOR;
    private int textSize = DEFAULT_TEXT_SIZE;

    // Layouts resources
    protected int itemResourceId;
    /**
     * Zero means the row itself is the TextView; any other value is looked up inside the row with
     * findViewById.
     */
    protected int itemTextResourceId;
    /**
     * Zero by default, so createView gives null and getEmptyView returns null unless a subclass
     * sets it.
     */
    protected int emptyItemResourceId;
    protected Context context;
    protected LayoutInflater inflater;

    /**
     * Items are bare TextViews in the default colour and size.
     */
    protected AbstractTextWheelAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemResourceId = TEXT_VIEW_ITEM_RESOURCE;
    }

    @Override
    public View getItemView(int index, View convertView, ViewGroup parent) {
        // An index out of range, e.g. 5 in a five-item list, gives null instead of a view.
        if (index >= 0 && index < getItemsCount()) {
            if (convertView == null) {
                convertView = createView(itemResourceId, parent);
            }
            TextView textView = getTextView(convertView, itemTextResourceId);
            // Null when itemTextResourceId is 0 and the row is not a TextView; the row is then
            // returned without any text set.
            if (textView != null) {
                CharSequence text = getItemText(index);
                if (text == null) {
                    text = "";
                }
                textView.setText(text);

                if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
                    configureTextView(textView);
                }
            }
            return convertView;
        }
        return null;
    }


    /**
     * Creates a view from a resource
     * @param resource the resource to use
     * @param parent the optional parent
     * @return the created view
     */
    public View createView(int resource, ViewGroup parent) {
        // 0 gives no view and TEXT_VIEW_ITEM_RESOURCE gives a plain TextView. Any other ID is
        // inflated with attachToRoot false, so the parent only supplies layout parameters and the
        // caller attaches the view.
        switch (resource) {
            case 0:
                return null;
            case TEXT_VIEW_ITEM_RESOURCE:
                return new TextView(context);
            default:
                return inflater.inflate(resource, parent, false);
        }
    }

    @Override
    public View getEmptyView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createView(emptyItemResourceId, parent);
        }
        if (emptyItemResourceId == TEXT_VIEW_ITEM_RESOURCE && convertView instanceof TextView) {
            configureTextView((TextView)convertView);
        }

        return convertView;
    }

    public TextView getTextView(View view, int textResource) {
        TextView text = null;
        try {
            if (textResource == 0 && view instanceof TextView) {
                text = (TextView) view;
            } else if (textResource != 0) {
                // If the found view is not a TextView, the cast fails and is rethrown below as
                // IllegalStateException.
                text = (TextView) view.findViewById(textResource);
            }
        } catch (ClassCastException e) {
            Log.e("AbstractWheelAdapter", "You must supply a resource ID for a TextView");
            throw new IllegalStateException(
                    "AbstractWheelAdapter requires the resource ID to be a TextView", e);
        }
        return text;
    }

    /**
     * 获取指定位置的文本
     * @param index 数据位置
     */
    protected abstract CharSequence getItemText(int index);

    protected void configureTextView(TextView view) {
        view.setTextColor(this.textColor);
        view.setGravity(Gravity.CENTER);
        // setTextSize(float) reads the value in scaled pixels, and the padding adds 20 pixels
        // above and below the text.
        view.setTextSize(this.textSize);
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setLines(1);
        view.setPadding(0, 20, 0, 20);
    }

    public static final int TEXT_VIEW_ITEM_RESOURCE = -1;
    public static final int DEFAULT_TEXT_COLOR = 0xFF585858;
    public static final int DEFAULT_TEXT_SIZE = 18;
}
