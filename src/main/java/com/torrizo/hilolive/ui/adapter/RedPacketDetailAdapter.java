/*
 * Lists the users who received shares of a red packet in a RecyclerView, with an optional header
 * view at the top. Once setHeader is called, getItemViewType gives position 0 the type 0,
 * getItemCount adds one, and getDataPosition subtracts one before indexing items. These three
 * methods must agree, or rows would be shifted or read past the end of the list. The header holder
 * wraps the supplied view unchanged and skips the child lookups.
 */
package com.torrizo.hilolive.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrizo.hilolive.R;
import com.torrizo.hilolive.protocol.Protocol;
import com.torrizo.hilolive.utils.AppUtils;

import java.util.List;

public class RedPacketDetailAdapter extends RecyclerView.Adapter {

    private Activity activity;
    private List<Protocol.UserGetRedPacketInfo> items;
    private View header;

    public RedPacketDetailAdapter(Activity activity, List<Protocol.UserGetRedPacketInfo> items) {
        this.activity = activity;
        this.items = items;
    }

    /**
     * 设置Header，并且通知更新
     */
    public void setHeader(View view) {
        this.header = view;
        // Reports a single row inserted at the top, which matches the extra count that
        // getItemCount starts returning once the header is set.
        notifyItemInserted(0);
    }

    /**
     * 区分Header和普通数据Item
     */
    @Override
    public int getItemViewType(int position) {
        // Type 0 is the header and type 1 is a data row; without a header, position 0 is an
        // ordinary data row.
        if (header != null && position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RedPacketDetailViewHolder holder = null;
        if (header != null && viewType == 0) {
            // The header view is wrapped as it is, not inflated, so the header holder always wraps
            // this one view instance.
            holder = new RedPacketDetailViewHolder(header);
        } else {
            View view = LayoutInflater.from(activity).inflate(R.layout.listview_hongbao_detail_item, parent, false);
            holder = new RedPacketDetailViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header row has no data to bind.
        if (getItemViewType(position) == 0) return;
        RedPacketDetailViewHolder viewHolder = (RedPacketDetailViewHolder) holder;

        // With a header, layout position 3 maps to items index 2.
        int dataPosition = getDataPosition(holder);
        final Protocol.UserGetRedPacketInfo info = items.get(dataPosition);

        viewHolder.best.setVisibility(View.INVISIBLE);
        // With an empty avatar URL the default picture is loaded; an empty nickname clears the text.
        AppUtils.loadAvatar(activity, viewHolder.avatar,
                info.getInfo().getSmallurl(), R.mipmap.img_hongbao_face);

        viewHolder.name.setText(info.getInfo().getNickname().toStringUtf8());
        viewHolder.value.setText(AppUtils.formatNumber(info.getValue()));
        // The best-luck label is shown only when pkluckstatus is 1.
        if (info.getPkluckstatus() == 1) {
            viewHolder.best.setVisibility(View.VISIBLE);
        } else {
            viewHolder.best.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 有Header时position需减去1
     */
    public int getDataPosition(RecyclerView.ViewHolder holder) {
        int position = holder.getLayoutPosition();
        // With a header, the position is reduced by one, so the first data row, at position 1,
        // reads index 0.
        return header == null ? position : --position;
    }

    @Override
    public int getItemCount() {
        // For example, 5 items plus a header gives 6 rows.
        return header == null ? items.size() : items.size() + 1;
    }

    class RedPacketDetailViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView name;
        TextView value;
        TextView best;

        public RedPacketDetailViewHolder(View itemView) {
            super(itemView);
            // The header's fields stay null, which works only because onBindViewHolder returns
            // before touching any of them for type 0.
            if (itemView == header) return;
            avatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            name = (TextView) itemView.findViewById(R.id.tv_name);
            value = (TextView) itemView.findViewById(R.id.tv_value);
            best = (TextView) itemView.findViewById(R.id.tv_best);
        }
    }
}
