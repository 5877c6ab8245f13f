/*
 * Caches the views of one chip row: the root view, the chip_num label, the chip_res image, the
 * chip_item_black_bg view and the chip_btn_diamond image, each found by id once at construction.
 * The fields are package-private so adapters in this package can set them directly.
 */
package com.torrizo.hilolive.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrizo.hilolive.R;

public class ChipViewHolder extends RecyclerView.ViewHolder {
    TextView chipNum;
    ImageView chipIcon;
    View blackBackground;
    View root;
    ImageView diamondButton;

    public ChipViewHolder(View view) {
        super(view);
        root = view;

        chipNum = (TextView) view.findViewById(R.id.chip_num);
        blackBackground = view.findViewById(R.id.chip_item_black_bg);
        diamondButton = (ImageView) view.findViewById(R.id.chip_btn_diamond);
        chipIcon = (ImageView) view.findViewById(R.id.chip_res);
    }
}
