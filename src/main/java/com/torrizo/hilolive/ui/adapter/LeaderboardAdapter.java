/*
 * Lists leaderboard contributors from fourth place down: getItemCount drops three entries and
 * binding reads the list three places ahead, so the first three entries never appear here. Each
 * row shows a rank label, nickname, formatted gold count and avatar, and tapping a row asks the
 * owning BoardListFragment to request that user's profile. Rows are inflated from the fragment's
 * activity, so the fragment has to be attached while holders are created.
 */
package com.torrizo.hilolive.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrizo.hilolive.HiloLiveApplication;
import com.torrizo.hilolive.R;
import com.torrizo.hilolive.protocol.Protocol;
import com.torrizo.hilolive.ui.BoardListFragment;
import com.torrizo.hilolive.utils.AppUtils;

import java.util.List;

public class LeaderboardAdapter extends RecyclerView.Adapter {

    /**
     * Full contributor list including the top three, which this adapter skips by offsetting every
     * index by 3.
     */
    private List<Protocol.UserContributeInfo> contributors;
    private BoardListFragment fragment;

    public LeaderboardAdapter(BoardListFragment boardListFragment, List<Protocol.UserContributeInfo> contributeInfoList) {
        this.fragment = boardListFragment;
        contributors = contributeInfoList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createLeaderboardViewHolder(parent, viewType);
    }

    public LeaderboardViewHolder createLeaderboardViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.leader_board_item, parent, false);

        LeaderboardViewHolder vh = new LeaderboardViewHolder(v);
        return vh;
    }

    @Override
    public int getItemCount() {
        // Lists with 3 entries or fewer give no rows. For example, 10 contributors give 7 rows.
        return Math.max(0, contributors.size() - 3);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindContributor((LeaderboardViewHolder) holder, position);
    }

    public void bindContributor(LeaderboardViewHolder holder, final int position) {
        // Position 0 reads list index 3; this offset matches the count in getItemCount, so indices
        // 0 to 2 are never bound.
        final Protocol.UserContributeInfo info = contributors.get(position + 3);

        // Index 3 is the fourth entry, so the label is position + 4: position 0 shows NO.4 and
        // position 6 shows NO.10.
        holder.rank.setText("NO." + (position + 4));
        holder.nickName.setText(info.getInfo().getNickname().toStringUtf8());

        String ss = AppUtils.formatNumber(info.getGoldcount());
        // The formatted gold count sits between two fixed labels in the row text.
        holder.contribution.setText("贡献" + ss + "魅力");

        AppUtils.loadAvatar(HiloLiveApplication.getInstance(), holder.header, info.getInfo().getSmallurl(), R.drawable.face);

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the entry again at click time by the captured position, so it uses
                // whatever list contributors holds then, including one swapped in by
                // setContributors.
                Protocol.UserContributeInfo info = contributors.get(position + 3);
                fragment.requestUserProfile(info.getInfo().getUid());
            }
        });
    }

    class LeaderboardViewHolder extends RecyclerView.ViewHolder {
        /**
         * Whole row view, kept so the whole row can take the profile click.
         */
        View rootView;
        TextView rank;
        ImageView header;
        TextView nickName;
        TextView contribution;

        public LeaderboardViewHolder(View view) {
            super(view);
            rootView = view;
            rank = (TextView) view.findViewById(R.id.no);
            header = (ImageView) view.findViewById(R.id.header);
            nickName = (TextView) view.findViewById(R.id.name);
            contribution = (TextView) view.findViewById(R.id.value);
        }
    }

    /**
     * Only replaces the reference; the adapter is not notified here, so rows change on screen only
     * after a separate notify call.
     */
    public void setContributors(List<Protocol.UserContributeInfo> contributors) {
        this.contributors = contributors;
    }
}
