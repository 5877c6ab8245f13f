/*
 * Binds chat sessions into ListView rows showing the avatar, nickname, last message and its
 * relative time, and an unread badge. Sex and level appear only when the recipient's info is in
 * the application singleton's userInfoById map, which is read on every bind. Holders are kept in
 * row tags, so id lookups run once per inflated view. The avatar fallback image depends on the
 * recipient id.
 */
package com.torrizo.hilolive.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrizo.hilolive.HiloLiveApplication;
import com.torrizo.hilolive.R;
import com.torrizo.hilolive.databean.ImSession;
import com.torrizo.hilolive.protocol.Protocol;
import com.torrizo.hilolive.utils.AppUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

public class SessionListAdapter extends ArrayAdapter<ImSession> {

    private Activity activity;
    private int itemLayoutId = R.layout.listview_session_item;

    private class SessionViewHolder {
        RoundedImageView userIcon;
        TextView nickNameText;
        ImageView sexIcon;
        TextView levelText;
        TextView lastMessageText;
        TextView lastMessageTimeText;
        TextView unreadIcon;
    }

    public SessionListAdapter(Activity activity, ArrayList<ImSession> sessionList) {
        super(activity, R.layout.listview_session_item, sessionList);
        this.activity = activity;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImSession session = getItem(position);
        Long.toString(session.getSessionId());
        Long.toString(session.getUnreadCount());

        SessionViewHolder holder = null;

        // A recycled row already holds its SessionViewHolder in its tag, so only newly inflated
        // rows run findViewById.
        if (convertView != null) {
            holder = (SessionViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(getContext()).inflate(itemLayoutId, null);
            holder = new SessionViewHolder();

            holder.userIcon = (RoundedImageView)convertView.findViewById(R.id.session_user_icon);
            holder.nickNameText = (TextView)convertView.findViewById(R.id.session_nick_name_txt);
            holder.sexIcon = (ImageView)convertView.findViewById(R.id.sex);
            holder.levelText = (TextView)convertView.findViewById(R.id.level);
            holder.lastMessageText = (TextView)convertView.findViewById(R.id.session_last_message_txt);
            holder.lastMessageTimeText = (TextView)convertView.findViewById(R.id.session_last_message_time);
            holder.unreadIcon = (TextView)convertView.findViewById(R.id.unread_icon);

            convertView.setTag(holder);
        }

        // In every branch the URL comes from the session; only the fallback image passed to
        // loadAvatar differs, and any other id gets the face drawable.
        if (session.getRecipientId() == 10001) { // 10001 is customer service id
            AppUtils.loadAvatar(activity, holder.userIcon, session.getSmallUrl(), R.mipmap.head_service);
        } else if (session.getRecipientId() == 10000) { //10000 is system service id
            AppUtils.loadAvatar(activity, holder.userIcon, session.getSmallUrl(), R.mipmap.ic_launcher);
        } else {
            AppUtils.loadAvatar(activity, holder.userIcon, session.getSmallUrl(), R.drawable.face);
        }

        holder.nickNameText.setText(session.getNickName());
        holder.lastMessageText.setText(session.getLastMessage());
        holder.lastMessageTimeText.setText(AppUtils.formatTimeAgo(session.getLastMessageTime()));
        // With no cached entry for the recipient, both views are hidden. Both branches set
        // visibility because row views are reused.
        Protocol.UserInfo user = HiloLiveApplication.getInstance().userInfoById.get(session.getRecipientId());
        if(user != null) {
            holder.sexIcon.setVisibility(View.VISIBLE);
            holder.levelText.setVisibility(View.VISIBLE);
            // A sex value of 1 (male) picks the male icon; any other value picks the female icon.
            holder.sexIcon.setImageResource(user.getSex() == 1 ? R.mipmap.search2_btn_male : R.mipmap.search2_btn_female);
            // Shows "Lv" and the level, e.g. level 7 gives "Lv7", with a background that AppUtils
            // picks for that level.
            holder.levelText.setText("Lv" + user.getLevel());
            holder.levelText.setBackgroundResource(AppUtils.getLevelBackground(user.getLevel()));
        } else {
            holder.sexIcon.setVisibility(View.INVISIBLE);
            holder.levelText.setVisibility(View.INVISIBLE);
        }


        // The badge is visible only for a count above zero, yet its text is always set, e.g. 3
        // shows "3" and 0 writes "0" into a hidden badge.
        holder.unreadIcon.setVisibility(session.getUnreadCount() > 0 ? View.VISIBLE : View.INVISIBLE);
        holder.unreadIcon.setText(session.getUnreadCount() + "");

        return convertView;
    }
}
