/*
 * Caches the header image, picture, message, time and diamond views of one gift record row, looked
 * up by id once so that binding code can fill them directly.
 */
package com.torrizo.hilolive.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrizo.hilolive.R;

public class GiftRecordViewHolder extends RecyclerView.ViewHolder {

    ImageView headerImage;
    ImageView picture;
    TextView messageText;
    TextView timeText;
    TextView diamondText;

    /**
     * An id that is absent from the inflated layout leaves its field null.
     */
    public GiftRecordViewHolder(View view) {
        super(view);
        headerImage = (ImageView) view.findViewById(R.id.gift_record_header_item);
        picture = (ImageView) view.findViewById(R.id.gift_record_pic);
        messageText = (TextView) view.findViewById(R.id.gift_record_message);
        timeText = (TextView) view.findViewById(R.id.gift_time);
        diamondText = (TextView) view.findViewById(R.id.gift_diamond);
    }

}
