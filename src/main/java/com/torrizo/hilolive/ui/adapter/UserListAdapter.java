/*
 * Fills a ListView with users, one row per UserInfo showing avatar, nickname, signature, a level
 * badge with a level-banded background and a sex icon. Each row shows either the days left in a
 * protect period or a follow button whose label comes from the relation value. Row views are
 * cached in a UserViewHolder kept as the convertView's tag and reused when the list recycles rows.
 * Pressing the button sends a follow message over the application's channel, and tapping the row
 * opens UserInfoActivity only when clickMode is 1.
 */
package com.torrizo.hilolive.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrizo.hilolive.HiloLiveApplication;
import com.torrizo.hilolive.R;
import com.torrizo.hilolive.request.MessageBuilder;
import com.torrizo.hilolive.protocol.Protocol;
import com.torrizo.hilolive.ui.UserInfoActivity;
import com.torrizo.hilolive.utils.AppUtils;

import java.util.ArrayList;

public class UserListAdapter extends ArrayAdapter<Protocol.UserInfo> {
    private Activity activity;
    private int itemLayout = R.layout.listview_user_item;
    private int sourceType;
    private int clickMode; // 跳转类型

    public UserListAdapter(Activity context, ArrayList<Protocol.UserInfo> users,int sourceType, int clickMode) {
        super(context, R.layout.listview_user_item, users);
        this.activity = context;
        this.sourceType = sourceType;
        this.clickMode = clickMode;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final UserViewHolder holder;
        // A recycled view carries the holder set as its tag in the inflate branch below, so the
        // two branches depend on that setTag call.
        if (convertView != null) {
            holder = (UserViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(getContext()).inflate(itemLayout, null);
            holder = new UserViewHolder();

            holder.itemRoot = (RelativeLayout) convertView.findViewById(R.id.rl_item);
            holder.icon = (ImageView) convertView.findViewById(R.id.user_icon);
            holder.nickName = (TextView) convertView.findViewById(R.id.nick_name_txt);
            holder.level = (TextView) convertView.findViewById(R.id.info_level);
            holder.signature = (TextView) convertView.findViewById(R.id.user_id);
            holder.unfollowButton = (TextView) convertView.findViewById(R.id.unfollow_btn);

            holder.protectLayout = (RelativeLayout) convertView.findViewById(R.id.rl_protect);
            holder.protectTime = (TextView) convertView.findViewById(R.id.tv_protect_time);
            holder.sex = (ImageView) convertView.findViewById(R.id.info_sex);

            convertView.setTag(holder);
        }

        final Protocol.UserInfo item = getItem(position);

        AppUtils.loadAvatar(this.activity, holder.icon, item.getSmallurl(), R.drawable.face);
        holder.nickName.setText(item.getNickname().toStringUtf8());
        String signatureText = item.getSignature().toStringUtf8();
        // An empty signature is replaced by a fixed placeholder text so the line is never blank.
        if (signatureText == null || signatureText.equals("")) {
            holder.signature.setText("这家伙很懒,什么都没留下~");
        } else {
            holder.signature.setText(signatureText);
        }
        final String stubName = "Lv" + item.getLevel();
        holder.level.setText(stubName);
        // The badge background comes from the same level bands that getLevelBackground maps.
        holder.level.setBackgroundResource(getLevelBackground(item.getLevel()));

        // 保护状态显示剩余天数，正常状态显示关注按钮
        if (1 == item.getProtect()) {
            // Both branches set both visibilities so a recycled row never shows the button and the
            // protect label together; INVISIBLE keeps their layout space.
            holder.unfollowButton.setVisibility(View.INVISIBLE);
            holder.protectLayout.setVisibility(View.VISIBLE);
            // protectend is compared with the current time in seconds. Days round down and then
            // add one: 90000 seconds left gives 1 + 1 = 2, and 100 seconds gives 1.
            long leftProtectTime = (item.getProtectend() - System.currentTimeMillis() / 1000);
            long day = (leftProtectTime/60/60/24 +1);
            holder.protectTime.setText("还剩"+day+"天");
        } else {
            holder.unfollowButton.setVisibility(View.VISIBLE);
            holder.protectLayout.setVisibility(View.INVISIBLE);

            // Relation 0 or 2 shows the follow label; any other value shows the unfollow label.
            if(item.getRelation() == 0 || item.getRelation() == 2){
                holder.unfollowButton.setText(parent.getContext().getString(R.string.follow));
            }else{
                holder.unfollowButton.setText(parent.getContext().getString(R.string.unfollow));
            }
        }

        // Sex 1 (male) shows the male icon, and every other value shows the female icon.
        if(item.getSex() == 1){
            holder.sex.setImageResource(R.mipmap.search2_btn_male);
        }else{
            holder.sex.setImageResource(R.mipmap.search2_btn_female);
        }
        // The click reads the item again by position and sends only when getOrConnectChannel
        // returns non-null. It sends code 2 when the button's current text equals the fixed
        // unfollow literal, and code 1 otherwise, so the choice depends on the label text set
        // during bind.
        holder.unfollowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Protocol.UserInfo userInfo = getItem(position);
                if (HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
                    if (holder.unfollowButton.getText().equals("取消关注")) {
                        HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildFollowMessage(2, userInfo.getUid()), false);
                    } else {
                        HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildFollowMessage(1, userInfo.getUid()), false);
                    }
                }
            }
        });

        holder.itemRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only clickMode 1 opens the profile, passing the uid as the "userId" extra; any
                // other mode ignores row taps.
                if(clickMode == 1) {
                    Intent intent = new Intent(activity, UserInfoActivity.class);
                    intent.putExtra("userId", item.getUid());
                    activity.startActivity(intent);
                }
            }
        });
        return convertView;
    }

    /**
     * Per-row view cache stored as the convertView tag, so findViewById runs only when a row is
     * first inflated.
     */
    private class UserViewHolder {
        TextView nickName, signature, level, unfollowButton;
        ImageView icon, sex;
        RelativeLayout itemRoot;

        /* 保护期显示 */
        RelativeLayout protectLayout;
        TextView protectTime;
    }

    /**
     * Maps a level to its badge drawable using the same bands as the level colors: level 60 gives
     * message_bg_55_64. Levels outside 1 to 100 keep the message_bg_1_9 default.
     */
    private int getLevelBackground(int level) {
        int background = R.drawable.message_bg_1_9;
        if (level >= 1 && level <= 9) {
            background = R.drawable.message_bg_1_9;
        } else if (level >= 10 && level <= 19) {
            background = R.drawable.message_bg_10_19;
        } else if (level >= 20 && level <= 29) {
            background = R.drawable.message_bg_20_29;
        } else if (level >= 30 && level <= 39) {
            background = R.drawable.message_bg_30_39;
        } else if (level >= 40 && level <= 49) {
            background = R.drawable.message_bg_40_49;
        } else if (level >= 50 && level <= 54) {
            background = R.drawable.message_bg_50_54;
        } else if (level >= 55 && level <= 64) {
            background = R.drawable.message_bg_55_64;
        } else if (level >= 65 && level <= 74) {
            background = R.drawable.message_bg_65_74;
        } else if (level >= 75 && level <= 84) {
            background = R.drawable.message_bg_75_84;
        } else if (level >= 85 && level <= 94) {
            background = R.drawable.message_bg_85_94;
        } else if (level >= 95 && level <= 100) {
            background = R.drawable.message_bg_95_100;
        }
        return background;
    }
}
