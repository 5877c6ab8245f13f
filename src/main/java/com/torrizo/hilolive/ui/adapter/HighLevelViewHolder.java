package com.torrizo.hilolive.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrizo.hilolive.R;

/**
 * Row of the high-level user list: avatar, level badge and guard icon.
 */
public class HighLevelViewHolder extends RecyclerView.ViewHolder {

    ImageView highLevelIcon;
    TextView levelText;
    ImageView guardIcon;

    public HighLevelViewHolder(View view) {
        super(view);
        highLevelIcon = (ImageView) view.findViewById(R.id.high_level_icon);
        levelText = (TextView) view.findViewById(R.id.level_txt);
        // Null if the layout has no iv_guard view.
        guardIcon = (ImageView) view.findViewById(R.id.iv_guard);
    }

}
