/*
 * Caches the image, price, selected marker and two extra text views of one gift item, looked up by
 * id once when the holder is built, so binding code can set them without further lookups.
 */
package com.torrizo.hilolive.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrizo.hilolive.R;

public class GiftItemViewHolder extends RecyclerView.ViewHolder {

    ImageView giftImage;
    TextView priceText;
    ImageView selectedIcon;
    TextView piaopingText;
    TextView doubleHitText;
    View rootView;

    public GiftItemViewHolder(View view) {
        super(view);
        giftImage = (ImageView) view.findViewById(R.id.item_gift_image);
        priceText = (TextView) view.findViewById(R.id.item_gift_price);
        selectedIcon = (ImageView) view.findViewById(R.id.item_gift_selected);
        doubleHitText = (TextView) view.findViewById(R.id.double_hit);
        piaopingText = (TextView) view.findViewById(R.id.piaoping);
        // rootView is the same view the parent class keeps as itemView.
        rootView = view;
    }
}
