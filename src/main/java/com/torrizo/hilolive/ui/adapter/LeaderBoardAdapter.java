/*
 * Lists leaderboard entries starting from the fourth, each with an avatar, nickname, rank and a
 * value chosen by board type. Row position p binds entry p + 3 and getItemCount returns size minus
 * three, so these two must change together. Tapping an avatar opens UserInfoActivity with that
 * entry's user id. setBoards swaps the list reference without calling any notify method, so the
 * caller must notify for rows to refresh.
 */
package com.torrizo.hilolive.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrizo.hilolive.R;
import com.torrizo.hilolive.protocol.Protocol;
import com.torrizo.hilolive.ui.UserInfoActivity;
import com.torrizo.hilolive.utils.AppUtils;

import java.util.List;

public class LeaderBoardAdapter extends RecyclerView.Adapter {

    private List<Protocol.BoardInfo> boards;
    private Context context;
    private int boardType;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((LeaderBoardHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public LeaderBoardAdapter(Context context, List<Protocol.BoardInfo> boards, int boardType) {
        this.context = context;
        this.boards = boards;
        this.boardType = boardType;
    }

    /**
     * A non-static inner holder that caches the avatar, name, value and rank views of one row.
     */
    class LeaderBoardHolder extends RecyclerView.ViewHolder {
        private ImageView headerImage;
        private TextView nameText, valueText, rankText;

        public LeaderBoardHolder(View itemView) {
            super(itemView);
            headerImage = (ImageView) itemView.findViewById(R.id.header);
            nameText = (TextView) itemView.findViewById(R.id.name);
            valueText = (TextView) itemView.findViewById(R.id.value);
            rankText = (TextView) itemView.findViewById(R.id.no);
        }
    }

    public LeaderBoardHolder createHolder(ViewGroup parent, int viewType) {
        // Inflates with the adapter's own context rather than the parent's.
        View view = LayoutInflater.from(context).inflate(R.layout.leader_board_item, parent, false);
        LeaderBoardHolder holder = new LeaderBoardHolder(view);
        return holder;
    }

    public void bindHolder(LeaderBoardHolder holder, int position) {

        // the first three entries are shown outside this list
        final int index = position + 3;

        AppUtils.loadAvatar(context, holder.headerImage, boards.get(index).getUinfo().getSmallurl(), R.drawable.face);
        // The listener reads boards when clicked, so after setBoards it opens the user at the same
        // index in the new list.
        holder.headerImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserInfoActivity.class);
                intent.putExtra("userId", boards.get(index).getUinfo().getUid());
                context.startActivity(intent);
            }
        });
        holder.nameText.setText( boards.get(index).getUinfo().getNickname().toStringUtf8());
        // The rank is 1-based over the full list, so position 0 (entry 3) shows "No.4".
        holder.rankText.setText("No." + (index + 1));

        // Type 1 shows infovalue with the 魅力值 suffix and type 2 shows the user's fan count with
        // 粉丝. Type 3 and any other type show infovalue with 金币.
        if (boardType == 1) {
            holder.valueText.setText(AppUtils.formatLargeNumber(boards.get(index).getInfovalue()) + "魅力值");
        } else if (boardType == 2) {
            holder.valueText.setText(AppUtils.formatLargeNumber(boards.get(index).getUinfo().getFansnum()) + "粉丝");
        } else if (boardType == 3) {
            holder.valueText.setText(AppUtils.formatLargeNumber(boards.get(index).getInfovalue()) + "金币");
        } else {
            holder.valueText.setText(AppUtils.formatLargeNumber(boards.get(index).getInfovalue()) + "金币");
        }

    }

    @Override
    public int getItemCount() {
        // There are three fewer rows than entries, so a list shorter than three gives no rows.
        return Math.max(0, boards.size() - 3);
    }

    public void setBoards(List<Protocol.BoardInfo> boards) {
        this.boards = boards;
    }
}
