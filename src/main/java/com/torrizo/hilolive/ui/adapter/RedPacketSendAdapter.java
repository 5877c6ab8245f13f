/*
 * Lists the red packets the user has sent in a RecyclerView, with an optional header view at
 * position 0. While a header is set, getItemViewType, getItemCount and getDataPosition together
 * shift the data rows down by one. Each row shows the packet type, a month-day date, the formatted
 * total value, whether the packet is fully claimed, and a claimed-over-total count. Tapping a row
 * opens RedPackageDetailActivity for that packet.
 */
package com.torrizo.hilolive.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrizo.hilolive.R;
import com.torrizo.hilolive.protocol.Protocol;
import com.torrizo.hilolive.ui.RedPackageDetailActivity;
import com.torrizo.hilolive.utils.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RedPacketSendAdapter extends RecyclerView.Adapter {

    /**
     * Shared by every bind of this adapter; it formats month and day only.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd");
    private View header;
    private Activity activity;
    private List<Protocol.RedPacketInfoUsers> packets;

    public RedPacketSendAdapter(Activity activity, List<Protocol.RedPacketInfoUsers> packets) {
        this.activity = activity;
        this.packets = packets;
    }

    /**
     * 设置Header，并且通知更新
     */
    public void setHeader(View view) {
        // Notifies a single insert at position 0, matching the extra row that getItemCount adds
        // once a header exists.
        this.header = view;
        notifyItemInserted(0);
    }

    /**
     * 区分Header和普通数据Item
     */
    @Override
    public int getItemViewType(int position) {
        // Type 0 is used only for position 0 when a header is set; every other row is type 1.
        if (header != null && position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RedPacketSendViewHolder holder = null;
        if (header != null && viewType == 0) {
            // The header view is used directly; the send-item layout is inflated only for data
            // rows.
            holder = new RedPacketSendViewHolder(header);
        } else {
            View view = LayoutInflater.from(activity).inflate(R.layout.listview_hongbao_send_item, parent, false);
            holder = new RedPacketSendViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header row is returned unbound.
        if (getItemViewType(position) == 0) return;
        RedPacketSendViewHolder viewHolder = (RedPacketSendViewHolder) holder;

        int dataPosition = getDataPosition(viewHolder);
        final Protocol.RedPacketInfoUsers packet = packets.get(dataPosition);

        // Only packet types 1 and 2 have a label; for any other type the text is left as the row
        // already had it.
        if (packet.getPackettype() == 1) {
            viewHolder.type.setText("普通红包");
        } else if (packet.getPackettype() == 2) {
            viewHolder.type.setText("拼手气红包");
        }

        long time = packet.getChargetime();
        // Seconds are converted to milliseconds; time is a long, so the multiplication does not
        // overflow int.
        String date = dateFormat.format(new Date(time * 1000));
        viewHolder.time.setText(date);

        viewHolder.value.setText(AppUtils.formatNumber(packet.getPktvalue()));

        // Any remaining share means the packet is not yet fully claimed; a count of 0 or less
        // means it is.
        if (packet.getPkleftnum() > 0) {
            viewHolder.state.setText("未领完");
        } else {
            viewHolder.state.setText("已领完");
        }

        int totalNum = packet.getPknum();
        int leftNum = packet.getPkleftnum();
        // Shows claimed over total; for example, pknum 10 with pkleftnum 3 shows "7/10".
        viewHolder.num.setText((totalNum - leftNum) + "/" + totalNum);

        // The listener is bound per row, so a recycled row opens the packet it currently displays.
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, RedPackageDetailActivity.class);
                intent.putExtra("packetId", packet.getPacketid());
                activity.startActivity(intent);
            }
        });
    }

    /**
     * 有Header时position需减去1
     */
    public int getDataPosition(RecyclerView.ViewHolder holder) {
        int position = holder.getLayoutPosition();
        // With a header, layout position 1 becomes data index 0.
        return header == null ? position : --position;
    }

    @Override
    public int getItemCount() {
        // The header counts as one extra row on top of the packets.
        return header == null ? packets.size() : packets.size() + 1;
    }

    class RedPacketSendViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView type;
        TextView time;
        TextView value;
        TextView state;
        TextView num;

        public RedPacketSendViewHolder(View itemView) {
            super(itemView);
            // The header holder skips the lookups, and its null fields are never read because
            // onBindViewHolder returns before reaching them for type 0.
            if (itemView == header) return;
            rootView = itemView;
            type = (TextView) itemView.findViewById(R.id.tv_type);
            time = (TextView) itemView.findViewById(R.id.tv_time);
            value = (TextView) itemView.findViewById(R.id.tv_value);
            state = (TextView) itemView.findViewById(R.id.tv_state);
            num = (TextView) itemView.findViewById(R.id.tv_num);
        }
    }

}
