/*
 * Shows charge history in a RecyclerView, one row per record, with the charge time, the amount
 * after a yuan sign and the diamond count inside a fixed caption. The records list is held by
 * reference, and setRecords refills that same list in place.
 */
package com.torrizo.hilolive.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torrizo.hilolive.R;
import com.torrizo.hilolive.protocol.Protocol;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ChargeRecordAdapter extends RecyclerView.Adapter {

    List<Protocol.ChargeRecord> records;

    public ChargeRecordAdapter(List<Protocol.ChargeRecord> records) {
        this.records = records;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recharge_record_item, parent, false);
        ChargeRecordViewHolder holder = new ChargeRecordViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChargeRecordViewHolder viewHolder = (ChargeRecordViewHolder) holder;
        Protocol.ChargeRecord record = records.get(position);
        // A new formatter is made on every bind and uses the device's default time zone and
        // locale.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Chargetime is in seconds and is scaled to milliseconds for Date; the long literal makes
        // the product a long even if the getter returns an int.
        viewHolder.chargeDate.setText(sf.format(new Date(record.getChargetime() * 1000L)));
        viewHolder.moneyValue.setText("￥" + record.getAmount());
        viewHolder.describe.setText("充" + record.getDiamond() + "金币");
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    public void setRecords(List<Protocol.ChargeRecord> records) {
        // Replaces the contents in place and then refreshes all rows.
        this.records.clear();
        this.records.addAll(records);
        this.notifyDataSetChanged();
    }
}
