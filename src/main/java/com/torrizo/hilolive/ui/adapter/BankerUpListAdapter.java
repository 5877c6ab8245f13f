/*
 * Lists the banker queue, each row showing a position label, the banker's nickname and a formatted
 * amount. Holders are inflated from one layout and filled at bind time from the list passed to the
 * constructor, which is kept by reference.
 */
package com.torrizo.hilolive.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torrizo.hilolive.R;
import com.torrizo.hilolive.protocol.Protocol;
import com.torrizo.hilolive.utils.AppUtils;

import java.util.List;

public class BankerUpListAdapter extends RecyclerView.Adapter {

    private List<Protocol.BankerInfo> bankers;
    private ViewGroup parent;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBankerUpHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindBankerUp((BankerViewHolder) holder, position);
    }

    public BankerUpListAdapter(List<Protocol.BankerInfo> bankers) {
        this.bankers = bankers;
    }

    public BankerViewHolder createBankerUpHolder(ViewGroup parent, int viewType) {
        this.parent = parent;
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listview_banker_up_list_item, parent, false);
        return new BankerViewHolder(view);
    }

    public void bindBankerUp(BankerViewHolder holder, int position) {
        Protocol.BankerInfo banker = bankers.get(position);
        if (banker != null) {

            // The first entry gets a fixed label instead of a number, so numbering starts at 1 on
            // the second row and position 2 shows 2.
            if (0 == position) {
                holder.number.setText("庄");
            } else {
                holder.number.setText(position + "");
            }
            // The nickname arrives as bytes and is decoded as UTF-8 text.
            holder.name.setText(banker.getNickname().toStringUtf8());
            holder.money.setText(AppUtils.formatNumber(banker.getValue()));
        }

    }

    @Override
    public int getItemCount() {
        return bankers.size();
    }
}
