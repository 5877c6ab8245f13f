/*
 * Lists players who lost chips in a round, each row showing the nickname and the amount lost. Rows
 * come from the UserCHipResult list given at construction and are filled by bindGameChipLose
 * through GameChipLoseViewHolder.
 */
package com.torrizo.hilolive.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torrizo.hilolive.R;
import com.torrizo.hilolive.protocol.Protocol;
import com.torrizo.hilolive.utils.AppUtils;

import java.util.List;

public class GameChipLoseListAdapter extends RecyclerView.Adapter {
    private List<Protocol.UserCHipResult> chipLoseResults;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGameChipLoseHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindGameChipLose((GameChipLoseViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return chipLoseResults.size();
    }

    public GameChipLoseListAdapter(List<Protocol.UserCHipResult> results) {
        this.chipLoseResults = results;
    }

    public GameChipLoseViewHolder createGameChipLoseHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listview_gamechiplose_item, parent, false);
        return new GameChipLoseViewHolder(view);
    }

    public void bindGameChipLose(GameChipLoseViewHolder viewHolder, int position) {
        Protocol.UserCHipResult loseChipValue = chipLoseResults.get(position);

        viewHolder.nicknameView.setText(loseChipValue.getNickname().toStringUtf8());
        long loseValue = loseChipValue.getWinvalue();
        // The sign is forced: the absolute value is formatted and a minus is put in front. A win
        // value of -300 and one of 300 both show as a minus followed by the formatted 300.
        viewHolder.loseValueView.setText("-" + AppUtils.formatCount(Math.abs(loseValue)));
    }

}
