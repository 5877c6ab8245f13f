/*
 * Binds nearby users into ListView rows with a cover image, nickname and distance. Each row view
 * carries its holder in its tag, so id lookups run once per inflated view. Images load through
 * Glide bound to the activity. The nickname falls back to the uid, and the distance shows as
 * metres, kilometres or a capped text.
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
import com.torrizo.hilolive.R;
import com.torrizo.hilolive.protocol.Protocol;

import java.util.ArrayList;

public class NearbyUserAdapter extends ArrayAdapter<Protocol.CPlayInfo> {

    private Activity activity;
    /**
     * This is the same layout that is passed to the superclass constructor.
     */
    private int itemLayoutId = R.layout.listview_near_item;

    private class NearbyUserHolder {
        ImageView coverImage;
        TextView nicknameText;
        TextView distanceText;
    }

    public NearbyUserAdapter(Activity activity, ArrayList<Protocol.CPlayInfo> hotLiveList) {
        super(activity, R.layout.listview_near_item, hotLiveList);
        this.activity = activity;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NearbyUserHolder holder = null;

        // A recycled view already carries its holder in its tag, so only newly inflated rows look
        // up their children.
        if (convertView != null) {
            holder = (NearbyUserHolder) convertView.getTag();
        } else {
            // Inflating with a null parent makes the layout root's own layout params ignored.
            convertView = LayoutInflater.from(getContext()).inflate(itemLayoutId, null);
            holder = new NearbyUserHolder();

            holder.coverImage = (ImageView) convertView.findViewById(R.id.cover);
            holder.nicknameText = (TextView) convertView.findViewById(R.id.live_nickname);
            holder.distanceText = (TextView) convertView.findViewById(R.id.live_distance);

            convertView.setTag(holder);
        }

        Protocol.CPlayInfo data = getItem(position);

        String headurl = data.getInfo().getHeadurl();
        // An empty or null head URL loads the bg_home_no placeholder in place of any earlier load.
        if (TextUtils.isEmpty(headurl)) {
            Glide.with(activity).load(R.mipmap.bg_home_no).into(holder.coverImage);
        } else {
            Glide.with(activity).load(headurl).placeholder(R.mipmap.bg_home_no).into(holder.coverImage);
        }
        // An empty UTF-8 nickname falls back to the numeric uid as text.
        if(TextUtils.isEmpty(data.getInfo().getNickname().toStringUtf8())){
            holder.nicknameText.setText(data.getUid() + "");
        } else {
            holder.nicknameText.setText(data.getInfo().getNickname().toStringUtf8());
        }

        String distance;
        // Below 1.0 the value is multiplied by 1000 and truncated, e.g. 0.456 gives "456m". Below
        // 1000 it is truncated, e.g. 12.9 gives "12km". Anything 1000 or larger shows ">1000km".
        if(data.getDistance() < 1.0) {
            distance = (int)(data.getDistance() * 1000 ) + "m";
        } else if(data.getDistance() < 1000) {
            distance = (int)data.getDistance() + "km";
        } else {
            distance = ">1000km";
        }
        holder.distanceText.setText(distance);

        return convertView;
    }
}
