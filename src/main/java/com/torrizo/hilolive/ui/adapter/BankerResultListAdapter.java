/*
 * Turns a list of banker round records into rows, each showing a round number that counts down, a
 * hand description and a formatted settlement value. RecyclerView calls onCreateViewHolder, which
 * inflates the row and stores the parent ViewGroup. It then calls onBindViewHolder, which fills
 * each row from the record at that position. describeResult reads its strings through that stored
 * parent, so a holder must be created before any row is bound. The record list is held by
 * reference, so changes to it appear once the caller notifies the adapter.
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

public class BankerResultListAdapter extends RecyclerView.Adapter {

    private List<Protocol.BankerRecord> records;
    /**
     * Set each time a holder is created, and used as the Context source for resource strings in
     * describeResult.
     */
    private ViewGroup parent;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBankerResultHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindBankerResult((GameBankerResultHolder) holder, position);
    }

    public BankerResultListAdapter(List<Protocol.BankerRecord> records) {
        this.records = records;
    }

    public GameBankerResultHolder createBankerResultHolder(ViewGroup parent, int viewType) {
        this.parent = parent;
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listview_sanggong_banker_result_item, parent, false);
        return new GameBankerResultHolder(view);
    }

    public void bindBankerResult(GameBankerResultHolder holder, int position) {
        Protocol.BankerRecord record = records.get(position);
        Log.d("bankerresult", "onBindViewHolder: " + record.getResult());
        Log.d("bankerresult", "onBindViewHolder: " + record.getValue());
        if (record != null) {
            // Rows are numbered from the list size downward: with 5 records, position 0 shows 5
            // and position 4 shows 1.
            int i = records.size() - position;
            record.getResult();
            holder.juhaoText.setText(i + "");
            holder.paixingText.setText(describeResult(record));
            holder.jiesuanText.setText("" + AppUtils.formatNumber(record.getValue()));
        }

    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    /**
     * Maps the result code to a string. Code 1 and codes 3 to 6 each have one fixed string, and
     * code 2 picks one of nine strings by its count. Any other code falls back to the unknown
     * string.
     */
    private String describeResult(Protocol.BankerRecord result) {
        String description = parent.getContext().getString(R.string.common_unknown);
        if (1 == result.getResult()) {
            description = parent.getContext().getString(R.string.cow_games_cow_no);
        } else if (2 == result.getResult()) {
            // For code 2 the count selects the text; for example, result 2 with count 7 gives the
            // seven string, while a count of 0 or 10 falls through to unknown.
            if (1 == result.getCount()) {
                description = parent.getContext().getString(R.string.cow_games_cow_one);
            } else if (2 == result.getCount()) {
                description = parent.getContext().getString(R.string.cow_games_cow_two);
            } else if (3 == result.getCount()) {
                description = parent.getContext().getString(R.string.cow_games_cow_three);
            } else if (4 == result.getCount()) {
                description = parent.getContext().getString(R.string.cow_games_cow_four);
            } else if (5 == result.getCount()) {
                description = parent.getContext().getString(R.string.cow_games_cow_five);
            } else if (6 == result.getCount()) {
                description = parent.getContext().getString(R.string.cow_games_cow_six);
            } else if (7 == result.getCount()) {
                description = parent.getContext().getString(R.string.cow_games_cow_seven);
            } else if (8 == result.getCount()) {
                description = parent.getContext().getString(R.string.cow_games_cow_eight);
            } else if (9 == result.getCount()) {
                description = parent.getContext().getString(R.string.cow_games_cow_nine);
            } else {
                description = parent.getContext().getString(R.string.common_unknown);
            }
        } else if (3 == result.getResult()) {
            description = parent.getContext().getString(R.string.cow_games_cow_cow);
        } else if (4 == result.getResult()) {
            description = parent.getContext().getString(R.string.cow_games_cow_jqk);
        } else if (5 == result.getResult()) {
            description = parent.getContext().getString(R.string.cow_games_cow_bomb);
        } else if (6 == result.getResult()) {
            description = parent.getContext().getString(R.string.cow_games_cow_small_five);
        }
        return description;
    }

}
