/*
 * Lists players who won chips in a round, each row showing the nickname and the amount won. Rows
 * come from the UserCHipResult list passed to the constructor and are filled through
 * GameChipWinViewHolder. getItemCount and each bind also write debug log lines.
 */
package com.torrizo.hilolive.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torrizo.hilolive.R;
import com.torrizo.hilolive.protocol.Protocol;
import com.torrizo.hilolive.utils.AppUtils;

import java.util.List;

public class GameChipWinListAdapter extends RecyclerView.Adapter {
    private List<Protocol.UserCHipResult> chipWinResults;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGameChipWinHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindGameChipWin((GameChipWinViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        Log.d("GameChipWinListAdapter", "getItemCount() - return " + chipWinResults.size());
        return chipWinResults.size();
    }

    public GameChipWinListAdapter(List<Protocol.UserCHipResult> userCHipResults) {
        this.chipWinResults = userCHipResults;
    }

    public GameChipWinViewHolder createGameChipWinHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listview_gamechipwin_item, parent, false);
        return new GameChipWinViewHolder(view);
    }

    public void bindGameChipWin(GameChipWinViewHolder viewHolder, int position) {
        Protocol.UserCHipResult result = chipWinResults.get(position);
        Log.d("GameChipWinListAdapter", "onBindViewHolder:" + result.toString());
        viewHolder.nicknameView.setText(result.getNickname().toStringUtf8());

        result.getChipvalue();
        // Unlike the lose list, the win value is formatted as it stands, with no sign added or
        // removed.
        long winValue = result.getWinvalue();
        viewHolder.winValueView.setText(AppUtils.formatCount(winValue));

    }

}
