/*
 * Fills a ListView with user search results, each row showing an avatar, a nickname, a signature
 * line and a follow button. A row holder kept in each view's tag lets recycled rows skip the child
 * lookups. The follow icon reflects the relation value, and a tap sends a follow message only when
 * the relation is 0 or 2 and the application returns a channel. Tapping the avatar opens
 * UserInfoActivity with the user's uid.
 */
package com.torrizo.hilolive.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrizo.hilolive.HiloLiveApplication;
import com.torrizo.hilolive.R;
import com.torrizo.hilolive.protocol.Protocol;
import com.torrizo.hilolive.request.MessageBuilder;
import com.torrizo.hilolive.ui.UserInfoActivity;
import com.torrizo.hilolive.utils.AppUtils;

import java.util.ArrayList;

public class SearchUserAdapter extends ArrayAdapter<Protocol.UserInfo> {

    private Activity activity;
    private int itemLayout = R.layout.listview_search_item;

    public SearchUserAdapter(Activity activity, ArrayList<Protocol.UserInfo> list) {
        super(activity, R.layout.listview_search_item, list);
        this.activity = activity;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {		// 用一个类来封住显示的对象
        final Protocol.UserInfo item = getItem(position);

        SearchUserViewTag viewTag = null;

        // A recycled view brings its holder in its tag, so the lookups below happen only for newly
        // inflated rows.
        if (convertView != null) {
            viewTag = (SearchUserViewTag) convertView.getTag();
        } else {
            // Inflated with no parent, so the list does not resolve the root layout parameters of
            // the item layout.
            convertView = LayoutInflater.from(getContext()).inflate(itemLayout, null);
            viewTag = new SearchUserViewTag();
            viewTag.userIcon = (ImageView) convertView.findViewById(R.id.user_icon);
            viewTag.nickName = (TextView) convertView.findViewById(R.id.nick_name_txt);
            viewTag.userId = (TextView) convertView.findViewById(R.id.user_id);
            viewTag.unfollowButton = (ImageButton) convertView.findViewById(R.id.unfollow_btn);
            convertView.setTag(viewTag);
        }
        // Relation 0 or 2 gets the default follow image; any other value gets the pressed image.
        if (item.getRelation() == 0 || item.getRelation() == 2) {
            viewTag.unfollowButton.setImageResource(R.mipmap.content_btn_guanzhu_default);
        } else {
            viewTag.unfollowButton.setImageResource(R.mipmap.content_btn_guanzhu_down);
        }
        // The item is fetched again by position at tap time, so the check uses whatever item is at
        // that position when the button is pressed.
        viewTag.unfollowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Protocol.UserInfo newItem = getItem(position);
                if ((newItem.getRelation() == 0 || newItem.getRelation() == 2) &&
                        HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
                    // Sends a follow message built from the fixed value 1 and the uid; the icon is
                    // updated only when the row is bound again.
                    HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildFollowMessage(1, newItem.getUid()), false);
                }
            }
        });

        AppUtils.loadAvatar(activity, viewTag.userIcon, item.getSmallurl(), R.drawable.face);
        viewTag.userIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, UserInfoActivity.class);
                intent.putExtra("userId", item.getUid());
                activity.startActivity(intent);
            }
        });

        // The nickname bytes are shown decoded as UTF-8.
        viewTag.nickName.setText(item.getNickname().toStringUtf8());

        // When the signature bytes are empty, the no_signature string is shown in the view named
        // userId instead.
        if (item.getSignature().isEmpty()) {
            viewTag.userId.setText(activity.getResources().getString(R.string.no_signature));
        } else {
            viewTag.userId.setText("" + item.getSignature().toStringUtf8());
        }

        return convertView;
    }

    /**
     * Row holder kept as the view's tag, so each reused row is looked up only once.
     */
    private class SearchUserViewTag {
        ImageView userIcon;
        TextView nickName;
        TextView userId;
        ImageButton unfollowButton;
    }
}
