/*
 * Shows a fixed number of numbered rows with no backing data. The count is set once in the
 * constructor, and each row's label comes only from its position.
 */
package com.torrizo.hilolive.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torrizo.hilolive.R;

public class GameChipNumListAdapter extends RecyclerView.Adapter {
    private int itemCount;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGameChipNumHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindGameChipNum((GameChipNumViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    public GameChipNumListAdapter(int count) {
        this.itemCount = count;
    }

    public GameChipNumViewHolder createGameChipNumHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.game_chip_num_item, parent, false);
        return new GameChipNumViewHolder(view);
    }

    public void bindGameChipNum(GameChipNumViewHolder viewHolder, int position) {
        // Labels are one-based: position 0 shows NO1 and position 4 shows NO5.
        viewHolder.numberView.setText("NO" + (position + 1));
    }

}
