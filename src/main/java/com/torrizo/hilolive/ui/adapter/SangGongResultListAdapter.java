/*
 * Shows past game results, one row per ResultRecord, with three cells that each mark one betting
 * area as won or lost. The parent ViewGroup saved when a holder is created supplies the win and
 * lose strings at bind time, so a holder must exist before binding. Each area is styled on its
 * own, so a row can show any mix of wins and losses.
 */
package com.torrizo.hilolive.ui.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torrizo.hilolive.R;
import com.torrizo.hilolive.protocol.Protocol;
import com.torrizo.hilolive.ui.GameResultViewHolder;

import java.util.List;

public class SangGongResultListAdapter extends RecyclerView.Adapter {
    private List<Protocol.ResultRecord> resultRecords;
    private ViewGroup parent;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSangGongResultHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSangGongResult((GameResultViewHolder) holder, position);

    }

    @Override
    public int getItemCount() {
        return resultRecords.size();
    }

    public SangGongResultListAdapter(List<Protocol.ResultRecord> records) {
        this.resultRecords = records;
    }

    public GameResultViewHolder createSangGongResultHolder(ViewGroup parent, int viewType) {
        this.parent = parent;
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listview_sanggong_result_item, parent, false);
        return new GameResultViewHolder(view);
    }

    /**
     * Each cell is fully restyled in both branches, because a recycled holder keeps the previous
     * row's text colour and background.
     */
    public void bindSangGongResult(GameResultViewHolder holder, int position) {
        Protocol.ResultRecord result = resultRecords.get(position);
        String winText = parent.getContext().getString(R.string.game_win);
        String loseText = parent.getContext().getString(R.string.game_lose);
        // Only a value of exactly 1 counts as a win; 0 or any other value shows the lose text.
        if (1 == result.getWinarea1()) {
            holder.item1.setText(winText);
            holder.item1.setTextColor(Color.parseColor("#feee0f"));
            holder.item1.setBackgroundResource(R.drawable.shape_game_win_bg);
        } else {
            holder.item1.setText(loseText);
            holder.item1.setTextColor(Color.parseColor("#99ffffff"));
            // Resource id 0 removes the background, undoing the win highlight on a recycled cell.
            holder.item1.setBackgroundResource(0);
        }
        if (1 == result.getWinarea2()) {
            holder.item2.setText(winText);
            holder.item2.setTextColor(Color.parseColor("#feee0f"));
            holder.item2.setBackgroundResource(R.drawable.shape_game_win_bg);
        } else {
            holder.item2.setText(loseText);
            holder.item2.setTextColor(Color.parseColor("#99ffffff"));
            holder.item2.setBackgroundResource(0);
        }
        if (1 == result.getWinarea3()) {
            holder.item3.setText(winText);
            holder.item3.setTextColor(Color.parseColor("#feee0f"));
            holder.item3.setBackgroundResource(R.drawable.shape_game_win_bg);
        } else {
            holder.item3.setText(loseText);
            holder.item3.setTextColor(Color.parseColor("#99ffffff"));
            holder.item3.setBackgroundResource(0);
        }
    }

}
