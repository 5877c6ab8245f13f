/*
 * Lists gift records, each row showing the diamond amount, the send time, a message, the gift icon
 * and an avatar. The message is built from the record info's nickname and the gift name. The
 * parent ViewGroup saved in createGiftRecordHolder supplies strings to bindGiftRecord and
 * describeGift, so creation must come first. Creation and binding both catch any Exception and
 * only print it. replaceRecords swaps the contents of the list held by reference and redraws the
 * rows.
 */
package com.torrizo.hilolive.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torrizo.hilolive.HiloLiveApplication;
import com.torrizo.hilolive.R;
import com.torrizo.hilolive.protocol.Protocol;
import com.torrizo.hilolive.utils.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class GiftRecordListAdapter extends RecyclerView.Adapter {

    List<Protocol.GiftRecord> records;
    ViewGroup parent;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGiftRecordHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindGiftRecord((GiftRecordViewHolder) holder, position);
    }

    public GiftRecordListAdapter(List<Protocol.GiftRecord> records) {
        this.records = records;
    }

    public GiftRecordViewHolder createGiftRecordHolder(ViewGroup parent, int viewType) {

        // Stays null if inflation or the holder constructor throws; the exception is printed and
        // null is returned.
        GiftRecordViewHolder viewHolder = null;
        try
        {
            this.parent = parent;
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.gift_record_item, parent, false);
            viewHolder = new GiftRecordViewHolder(view);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return viewHolder;
    }

    public void bindGiftRecord(GiftRecordViewHolder holder, int position) {
        try
        {
            Protocol.GiftRecord record = records.get(position);
            holder.diamondText.setText(record.getGiftdiamond() + "");
            // A new formatter is made for each bind, and it uses the device's default time zone
            // and locale.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // sendtime is in seconds and is scaled to milliseconds for Date, so 60 becomes 60000.
            // The L keeps the multiplication in long arithmetic.
            holder.timeText.setText(sdf.format(new Date(record.getSendtime() * 1000L)));
            // The message is the give string, then the nickname, then the gift name, with no
            // separators added; an unknown gift id adds nothing.
            String message = parent.getContext().getString(R.string.give) + record.getInfo().getNickname().toStringUtf8()
                    + describeGift(record.getGiftid());
            holder.messageText.setText(message);
            holder.picture.setImageResource(getGiftIconRes(record.getGiftid()));
            Log.d("GIFT_RECORD", "header url:" + record.getInfo().getSmallurl());
            AppUtils.loadAvatar(HiloLiveApplication.getInstance(), holder.headerImage, record.getInfo().getSmallurl(), R.drawable.face);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    /**
     * Maps gift ids 1001 to 1010 to their name strings; any other id gives an empty string.
     */
    private String describeGift(int giftId) {
        String description = "";
        Context context = parent.getContext();
        if (1001 == giftId) {
            description = context.getString(R.string.gift_lollipop);
        } else if (1002 == giftId) {
            description = context.getString(R.string.gift_comeon);
        } else if (1003 == giftId) {
            description = context.getString(R.string.gift_love);
        } else if (1004 == giftId) {
            description = context.getString(R.string.gift_kiss);
        } else if (1005 == giftId) {
            description = context.getString(R.string.gift_bluelover);
        } else if (1006 == giftId) {
            description = context.getString(R.string.gift_diamond_ring);
        } else if (1007 == giftId) {
            description = context.getString(R.string.gift_necklace);
        } else if (1008 == giftId) {
            description = context.getString(R.string.gift_super_car);
        } else if (1009 == giftId) {
            description = context.getString(R.string.gift_yacht);
        } else if (1010 == giftId) {
            description = context.getString(R.string.gift_private_plane);
        }
        return description;
    }

    /**
     * Maps the same ids to icons. Unknown ids keep the initial value, which is the same icon as
     * 1001.
     */
    private int getGiftIconRes(int giftId) {
        int res = R.mipmap.icon_tang;
        if (1001 == giftId) {
            res = R.mipmap.icon_tang;
        } else if (1002 == giftId) {
            res = R.mipmap.icon_zan;
        } else if (1003 == giftId) {
            res = R.mipmap.icon_xin;
        } else if (1004 == giftId) {
            res = R.mipmap.icon_wen;
        } else if (1005 == giftId) {
            res = R.mipmap.gift_flower;
        } else if (1006 == giftId) {
            res = R.mipmap.gift_oil;
        } else if (1007 == giftId) {
            res = R.mipmap.gift_neck;
        } else if (1008 == giftId) {
            res = R.mipmap.icon_car;
        } else if (1009 == giftId) {
            res = R.mipmap.gift_ship;
        } else if (1010 == giftId) {
            res = R.mipmap.gift_plane;
        }

        return res;
    }

    /**
     * Edits the list shared with the caller in place. Because that list is cleared before copying,
     * passing the same list in leaves it empty.
     */
    public void replaceRecords(List<Protocol.GiftRecord> newRecords) {
        records.clear();
        records.addAll(newRecords);
        this.notifyDataSetChanged();
    }

}
