/*
 * Lists users in a RecyclerView, keeping both the user list and a uid-to-user map so entries can
 * be replaced or removed by uid. setUsers and addUser re-sort the list with UserInfoComparator and
 * then redraw the whole list. Binding loads the avatar, shows either a guard icon or a level
 * badge, and routes taps to the activity's sendToUser. The context used for avatar loading is
 * captured in createHolder, so binding depends on a holder having been created first, which
 * RecyclerView does.
 */
package com.torrizo.hilolive.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torrizo.hilolive.R;
import com.torrizo.hilolive.protocol.Protocol;
import com.torrizo.hilolive.ui.VideoActivity;
import com.torrizo.hilolive.utils.AppUtils;
import com.torrizo.hilolive.utils.CommonUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HighLevelAdapter extends RecyclerView.Adapter {

    private List<Protocol.UserInfo> users;
    /**
     * Values are the same objects held in users, so users.remove(value) drops the matching entry
     * when a uid is replaced or removed.
     */
    private Map userIndex = new HashMap();
    private Context context;
    private VideoActivity activity;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((HighLevelViewHolder) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    /**
     * The caller's list is kept as is and not sorted here; ordering applies only after setUsers or
     * addUser.
     */
    public HighLevelAdapter(List<Protocol.UserInfo> users, VideoActivity activity) {
        if (users == null) {
            throw new IllegalArgumentException("model Data must not be null");
        }
        this.users = users;
        for (int i = 0; i < this.users.size(); i++) {
            Protocol.UserInfo info = this.users.get(i);
            userIndex.put(info.getUid(), info);
        }
        this.activity = activity;
    }

    public HighLevelViewHolder createHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_highlevel_item, parent, false);
        context = parent.getContext();
        return new HighLevelViewHolder(view);
    }

    public void bindHolder(HighLevelViewHolder holder, final int position) {
        final Protocol.UserInfo user = users.get(position);
        String smallurl = user.getSmallurl();
        AppUtils.loadAvatar(this.context, holder.highLevelIcon, smallurl, R.drawable.face);
        holder.levelText.setText("Lv" + user.getLevel());
        holder.levelText.setBackgroundResource(CommonUtils.getLevelBackground(user.getLevel()));

        // A protect value of 1 shows the guard icon in place of the level badge. Otherwise the
        // icon is INVISIBLE, so it still takes its space in the row.
        if(user.getProtect() == 1) {
            holder.guardIcon.setVisibility(View.VISIBLE);
            holder.levelText.setVisibility(View.GONE);
        } else {
            holder.guardIcon.setVisibility(View.INVISIBLE);
            holder.levelText.setVisibility(View.VISIBLE);
        }

        // The listener is recreated on each bind so that a recycled row sends the uid of the user
        // it shows now.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.sendToUser(user.getUid());
            }
        });
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public void setUsers(List<Protocol.UserInfo> list) {
        // The list is cleared and refilled in place, so the list passed to the constructor is the
        // one that changes.
        users.clear();
        users.addAll(list);
        Collections.sort(users, new UserInfoComparator());

        for (int i = 0; i < users.size(); i++) {
            Protocol.UserInfo info = users.get(i);
            userIndex.put(info.getUid(),info);
        }
        notifyDataSetChanged();
    }

    public void addUser(Protocol.UserInfo info) {
        // Removing the earlier object for this uid first keeps each uid in the list once, e.g.
        // adding uid 7 twice leaves one row holding the newer info.
        if(userIndex.containsKey(info.getUid())) {
            users.remove(userIndex.get(info.getUid()));
        }
        userIndex.put(info.getUid(),info);
        users.add(info);
        Collections.sort(users, new UserInfoComparator());
        notifyDataSetChanged();
    }

    public void removeUser(int uid) {
        if(userIndex.containsKey(uid)){
            Protocol.UserInfo exist = (Protocol.UserInfo) userIndex.get(uid);
            users.remove(exist);
            notifyDataSetChanged();
            userIndex.remove(uid);
        }
    }

    /**
     * Orders guarded users first, then by descending level.
     */
    public final static class UserInfoComparator implements Comparator {

        /**
         * Example: user1 with protect 0 and level 20 against user2 with protect 1 and level 5
         * gives 1, so user2 sorts first. With equal protect and levels 3 and 8 the result is 1,
         * putting level 8 first. Equal protect and level give 0.
         */
        public int compareUsers(Protocol.UserInfo user1, Protocol.UserInfo user2) {
            int result = 0;
            int protect1 = user1.getProtect();
            int protect2 = user2.getProtect();
            long level1 = user1.getLevel();
            long level2 = user2.getLevel();

            if (protect1 > protect2) {
                result = -1;
            }
            if (protect1 < protect2) {
                result = 1;
            }

            if (protect1 == protect2) {
                if (level1 < level2) {
                    result = 1;
                }
                if (level1 > level2) {
                    result = -1;
                }
            }

            return result;
        }

        @Override
        public int compare(Object o1, Object o2) {
            // The comparator is raw, so any element that is not a UserInfo fails the cast with a
            // ClassCastException.
            return compareUsers((Protocol.UserInfo) o1, (Protocol.UserInfo) o2);
        }
    }

}
