/*
 * Shows the elements of an array on a wheel, each turned into text and optionally followed by a
 * suffix. View creation and styling are inherited; only counting and text building differ.
 */
package com.sj.pay.sdk.app.common.view.wheel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ArrayWheelAdapter<T> extends AbstractTextWheelAdapter {
    private String suffix;
    /**
     * Held by reference, so changes to its elements show the next time a row is drawn.
     */
    private T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        super(context);
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return this.items.length;
    }

    @Override
    public View getItemView(int index, View convertView, ViewGroup parent) {
        if (index >= 0 && index < getItemsCount()) {
            if (convertView == null) {
                convertView = createView(itemResourceId, parent);
            }
            TextView textView = getTextView(convertView, itemTextResourceId);
            if (textView != null) {
                CharSequence text = getItemText(index);
                if (text == null) {
                    text = "";
                }
                // String.valueOf makes a plain String, so spans from a CharSequence item are
                // dropped here. With suffix "px", item 12 shows as "12px".
                textView.setText(this.suffix != null ? String.valueOf(text) + this.suffix : String.valueOf(text));

                if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
                    configureTextView(textView);
                }
            }
            return convertView;
        }
        return null;
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index >= 0 && index < items.length) {
            T item = items[index];
            // CharSequence items are returned unchanged; any other element goes through toString.
            if (item instanceof CharSequence) {
                return (CharSequence) item;
            }
            return item.toString();
        }
        return null;
    }
}
