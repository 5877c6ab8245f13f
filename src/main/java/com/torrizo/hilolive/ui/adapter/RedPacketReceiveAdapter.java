/*
 * Lists the red packets the user has received in a RecyclerView, with an optional header view at
 * position 0. The header changes positions in three places: getItemViewType marks position 0 as
 * type 0, getItemCount adds one, and getDataPosition subtracts one before the packets list is
 * read. Each data row shows the sender's avatar and nickname, a month-day date, the amount
 * received and a best-luck label. Tapping a row opens RedPackageDetailActivity with that packet's
 * id.
 */
package com.torrizo.hilolive.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrizo.hilolive.R;
import com.torrizo.hilolive.protocol.Protocol;
import com.torrizo.hilolive.ui.RedPackageDetailActivity;
import com.torrizo.hilolive.utils.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RedPacketReceiveAdapter extends RecyclerView.Adapter {

    /**
     * A single formatter is shared by every bind of this adapter. The pattern gives month and day
     * only, with no year, in the default time zone.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd");

    private View header;
    private Activity activity;
    private List<Protocol.RedPacketInfoUsers> packets;

    public RedPacketReceiveAdapter(Activity activity, List<Protocol.RedPacketInfoUsers> packets) {
        this.activity = activity;
        this.packets = packets;
    }

    /**
     * 设置Header，并且通知更新
     */
    public void setHeader(View view) {
        // Reports one row inserted at the top, in line with the count increase in getItemCount.
        this.header = view;
        notifyItemInserted(0);
    }

    /**
     * 区分Header和普通数据Item
     */
    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header (type 0) only while a header is set; every other position has
        // type 1.
        if (header != null && position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RedPacketReceiveViewHolder holder = null;
        if (header != null && viewType == 0) {
            // The supplied header view is used as-is; the item layout is inflated only for data
            // rows.
            holder = new RedPacketReceiveViewHolder(header);
        } else {
            View view = LayoutInflater.from(activity).inflate(R.layout.listview_hongbao_receive_item, parent, false);
            holder = new RedPacketReceiveViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Nothing is bound on the header row.
        if (getItemViewType(position) == 0) return;
        RedPacketReceiveViewHolder viewHolder = (RedPacketReceiveViewHolder) holder;

        // Maps the adapter position to a packets index; with a header, row 1 reads packets[0].
        int dataPosition = getDataPosition(viewHolder);
        final Protocol.RedPacketInfoUsers packet = packets.get(dataPosition);

        // With an empty avatar URL, the default picture is loaded in place of any earlier load.
        AppUtils.loadAvatar(activity, viewHolder.avatar,
                packet.getInfo().getSmallurl(), R.mipmap.img_hongbao_face);

        // The nickname is checked after UTF-8 decoding. If it is empty, the text is cleared.
        if (!packet.getInfo().getNickname().toStringUtf8().isEmpty())
            viewHolder.name.setText(packet.getInfo().getNickname().toStringUtf8());
        else
            viewHolder.name.setText("");

        long time = packet.getChargetime();
        // Chargetime is in seconds; time is a long, so multiplying by 1000 gives milliseconds
        // without int overflow.
        String date = dateFormat.format(new Date(time * 1000));
        viewHolder.time.setText(date);

        // The received value is shown raw, without AppUtils.formatNumber.
        viewHolder.value.setText(packet.getGetvalue() + "");

        viewHolder.best.setVisibility(View.INVISIBLE);
        // The label is visible only when pkluckstatus is 1; any other value hides it.
        if (packet.getPkluckstatus() == 1) {
            viewHolder.best.setVisibility(View.VISIBLE);
        } else {
            viewHolder.best.setVisibility(View.INVISIBLE);
        }

        // The whole row is clickable. The listener is set anew on each bind, so a recycled row
        // always opens the packet it is showing.
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, RedPackageDetailActivity.class);
                // The activity receives the packet id under the extra key "packetId".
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
        // Layout position 0 belongs to the header, so data rows start at position 1 and map to
        // index 0.
        return header == null ? position : --position;
    }

    @Override
    public int getItemCount() {
        // A header adds one row in front of the packets, which the decrement in getDataPosition
        // undoes.
        return header == null ? packets.size() : packets.size() + 1;
    }

    class RedPacketReceiveViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView avatar;
        TextView name;
        TextView time;
        TextView value;
        TextView best;

        public RedPacketReceiveViewHolder(View itemView) {
            super(itemView);
            // The header is wrapped without looking up any children; its fields stay null, and
            // onBindViewHolder returns before reading them for type 0.
            if (itemView == header) return;
            rootView = itemView;
            avatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            name = (TextView) itemView.findViewById(R.id.tv_name);
            time = (TextView) itemView.findViewById(R.id.tv_time);
            value = (TextView) itemView.findViewById(R.id.tv_value);
            best = (TextView) itemView.findViewById(R.id.tv_best);
        }
    }
}
