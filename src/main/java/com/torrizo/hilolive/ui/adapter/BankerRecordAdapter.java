/*
 * Lists banker game records in a RecyclerView, one row per record showing a round number counted
 * down from the list size, a hand-type label and the formatted settlement value. Creating a holder
 * inflates the row layout and keeps the parent ViewGroup, and getResultText later reads that
 * parent's Context to look up its strings. Binding therefore relies on at least one holder having
 * been created first. The record list is held by reference and read on every bind.
 */
package com.torrizo.hilolive.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torrizo.hilolive.R;
import com.torrizo.hilolive.protocol.Protocol;
import com.torrizo.hilolive.utils.AppUtils;

import java.util.List;

public class BankerRecordAdapter extends RecyclerView.Adapter{

    private List<Protocol.BankerRecord> records;
    /**
     * Set in createRecordViewHolder; getResultText uses its Context to resolve string resources
     * while binding.
     */
    private ViewGroup parent;

    public BankerRecordAdapter(List<Protocol.BankerRecord> records){
        this.records=records;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRecordViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRecord((GameBankerResultHolder) holder, position);
    }

    public GameBankerResultHolder createRecordViewHolder(ViewGroup parent, int viewType) {
        // Saved here because bindRecord has no Context of its own and reaches strings through this
        // parent.
        this.parent = parent;

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_sanggong_banker_result_item, parent, false);
        GameBankerResultHolder vh = new GameBankerResultHolder(v);
        return vh;
    }

    public void bindRecord(GameBankerResultHolder holder, final int position) {
        Protocol.BankerRecord record = records.get(position);
        Log.d("bankerresult","onBindViewHolder: " +record.getResult());
        Log.d("bankerresult","onBindViewHolder: " +record.getValue());

        if(record != null){
            // Numbers rows in reverse order: with 5 records, position 0 shows 5 and position 4
            // shows 1.
            int i = records.size()-position;
            int result = record.getResult();
            holder.juhaoText.setText(""+i);
            holder.paixingText.setText(getResultText(result));
            holder.jiesuanText.setText(AppUtils.formatNumber(record.getValue()));
        }
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    /**
     * Maps result codes 1 through 6 onto their own hand-type strings, for example 4 gives
     * sangong_three; any other code, including 0 or a negative value, gives common_unknown.
     */
    private String getResultText(int result) {
        return (1==result) ? parent.getContext().getString(R.string.sangong_point) :
                (2==result) ? parent.getContext().getString(R.string.sangong_flush) :
                        (3==result) ? parent.getContext().getString(R.string.sangong_straight) :
                                (4==result) ? parent.getContext().getString(R.string.sangong_three) :
                                        (5==result) ? parent.getContext().getString(R.string.sangong_straight_flush) :
                                                (6==result) ? parent.getContext().getString(R.string.sangong_three_of_a_kind) :
                                                        parent.getContext().getString(R.string.common_unknown);
    }
}
