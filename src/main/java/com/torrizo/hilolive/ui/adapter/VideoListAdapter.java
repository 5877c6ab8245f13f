/*
 * Fills a ListView of live entries from CPlayInfo records. getView reuses row views through a
 * VideoItemHolder stored as the view's tag. Each row gets a cover image loaded with Glide, the
 * nickname or the uid when the nickname is empty, up to five tag labels split from a ";"-separated
 * string, and a game logo. The logo depends on the application-wide closeGame value and the
 * entry's gameid.
 */
package com.torrizo.hilolive.ui.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torrizo.hilolive.HiloLiveApplication;
import com.torrizo.hilolive.R;
import com.torrizo.hilolive.protocol.Protocol;

import java.util.ArrayList;

public class VideoListAdapter extends ArrayAdapter<Protocol.CPlayInfo> {

    /**
     * This is the same layout passed to the parent constructor, and getView inflates it for new
     * rows.
     */
    private int layoutId = R.layout.listview_video_item;
    private Activity activity;

    public VideoListAdapter(Activity context, ArrayList<Protocol.CPlayInfo> playInfos) {
        super(context, R.layout.listview_video_item, playInfos);
        this.activity = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VideoItemHolder holder = null;

        if (convertView != null) {
            // A recycled row already carries its holder as a tag, so its views are not looked up
            // again.
            holder = (VideoItemHolder) convertView.getTag();
        } else {
            // Inflating with a null root means the row root's layout_ attributes are not resolved
            // against the list.
            convertView = LayoutInflater.from(getContext()).inflate(layoutId, null);
            holder = new VideoItemHolder();
            holder.coverImage = (ImageView) convertView.findViewById(R.id.cover);
            holder.nicknameText = (TextView) convertView.findViewById(R.id.video_item_nickname);
            holder.liveLogo = (ImageView) convertView.findViewById(R.id.live_logo);
            holder.label1Text = (TextView) convertView.findViewById(R.id.label_1);
            holder.label2Text = (TextView) convertView.findViewById(R.id.label_2);
            holder.label3Text = (TextView) convertView.findViewById(R.id.label_3);
            holder.label4Text = (TextView) convertView.findViewById(R.id.label_4);
            holder.label5Text = (TextView) convertView.findViewById(R.id.label_5);
            convertView.setTag(holder);
        }

        Protocol.CPlayInfo playInfo = getItem(position);
        String coverUrl = playInfo.getInfo().getHeadurl();
        // With no head image URL the placeholder is loaded in place of any earlier load on this row.
        if(TextUtils.isEmpty(coverUrl)) {
            Glide.with(activity).load(R.mipmap.bg_home_no).into(holder.coverImage);
        } else {
            Glide.with(activity).load(coverUrl).placeholder(R.mipmap.bg_home_no).into(holder.coverImage);
        }
        // The nickname is UTF-8 bytes. When they decode to an empty string the uid is shown
        // instead, e.g. uid 1024 shows "1024".
        if(TextUtils.isEmpty(playInfo.getInfo().getNickname().toStringUtf8())) {
            holder.nicknameText.setText("" + playInfo.getUid());
        } else {
            holder.nicknameText.setText(playInfo.getInfo().getNickname().toStringUtf8());
        }
        // All five labels are hidden first, so a recycled row never keeps tags from the item it
        // showed before.
        holder.label1Text.setVisibility(View.GONE);
        holder.label2Text.setVisibility(View.GONE);
        holder.label3Text.setVisibility(View.GONE);
        holder.label4Text.setVisibility(View.GONE);
        holder.label5Text.setVisibility(View.GONE);

        String label = playInfo.getInfo().getTags().toStringUtf8();
        if(!label.isEmpty()) {
            // Example: "a;b;c" shows three labels and leaves the fourth and fifth hidden, and
            // parts beyond the fifth are never shown. Trailing empty parts are dropped by split,
            // so ";" yields an empty array and shows no label, while "a;;b" shows an empty second
            // label.
            String[] tags = label.split(";");
            if(tags.length > 0) {
                holder.label1Text.setText(tags[0]);
                holder.label1Text.setVisibility(View.VISIBLE);
            }
            if(tags.length > 1) {
                holder.label2Text.setText(tags[1]);
                holder.label2Text.setVisibility(View.VISIBLE);
            }
            if(tags.length > 2) {
                holder.label3Text.setText(tags[2]);
                holder.label3Text.setVisibility(View.VISIBLE);
            }
            if(tags.length > 3) {
                holder.label4Text.setText(tags[3]);
                holder.label4Text.setVisibility(View.VISIBLE);
            }
            if(tags.length > 4) {
                holder.label5Text.setText(tags[4]);
                holder.label5Text.setVisibility(View.VISIBLE);
            }
        }

        // A closeGame value of 2 hides the logo on every row whatever the gameid. INVISIBLE keeps
        // its space in the layout.
        if(HiloLiveApplication.getInstance().closeGame == 2) {
            holder.liveLogo.setVisibility(View.INVISIBLE);
        } else {
            // Gameid values 1 to 4 each pick their own icon. Any other value hides the logo.
            if (playInfo.getGameid() == 1) {
                holder.liveLogo.setVisibility(View.VISIBLE);
                holder.liveLogo.setImageResource(R.mipmap.gameicon_sanhua);
            } else if (playInfo.getGameid() == 2) {
                holder.liveLogo.setVisibility(View.VISIBLE);
                holder.liveLogo.setImageResource(R.mipmap.icon_hilo_game);
            } else if (playInfo.getGameid() == 3) {
                holder.liveLogo.setVisibility(View.VISIBLE);
                holder.liveLogo.setImageResource(R.mipmap.hsy1);
            } else if (playInfo.getGameid() == 4) {
                holder.liveLogo.setVisibility(View.VISIBLE);
                holder.liveLogo.setImageResource(R.mipmap.gameicon_douniu);
            } else {
                holder.liveLogo.setVisibility(View.INVISIBLE);
            }
        }

        return convertView;
    }

    /**
     * One instance is attached as the tag of each inflated row and holds its views for reuse.
     */
    private class VideoItemHolder {
        ImageView coverImage;
        TextView nicknameText;
        ImageView liveLogo;
        TextView label1Text;
        TextView label2Text;
        TextView label3Text;
        TextView label4Text;
        TextView label5Text;
    }
}
