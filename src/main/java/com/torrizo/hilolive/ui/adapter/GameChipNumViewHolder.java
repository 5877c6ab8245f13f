/*
 * Keeps the single label view of a numbered row, found once when the holder is built.
 */
package com.torrizo.hilolive.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torrizo.hilolive.R;

public class GameChipNumViewHolder extends RecyclerView.ViewHolder {

    TextView numberView;

    public GameChipNumViewHolder(View view) {
        super(view);
        numberView = (TextView) view.findViewById(R.id.game_chip_num);
    }

}
