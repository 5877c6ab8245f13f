/*
 * Shows a list of result records, each drawn as three icons chosen by value, a total with a
 * suffix, and a label. The label is the baozi string when all three values match. Otherwise it is
 * the small string for a total of 10 or less, or the big string above that. The parent captured in
 * createHolder supplies the context for these strings.
 */
package com.torrizo.hilolive.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torrizo.hilolive.R;
import com.torrizo.hilolive.protocol.Protocol;
import com.torrizo.hilolive.ui.HiloResultViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HiloResultAdapter extends RecyclerView.Adapter {
    private List<Protocol.ResultRecord> records;
    private ViewGroup parentGroup;
    /**
     * Keys are 1 to 6. Any other value makes get return null, and unboxing it throws inside
     * bindHolder.
     */
    private Map<Integer, Integer> iconResources = new HashMap<>();


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((HiloResultViewHolder) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    public HiloResultAdapter(List<Protocol.ResultRecord> list) {
        this.records = list;
        iconResources.put(1,R.mipmap.icon_sz1);
        iconResources.put(2,R.mipmap.icon_sz2);
        iconResources.put(3,R.mipmap.icon_sz3);
        iconResources.put(4,R.mipmap.icon_sz4);
        iconResources.put(5,R.mipmap.icon_sz5);
        iconResources.put(6,R.mipmap.icon_sz6);
    }


    public HiloResultViewHolder createHolder(ViewGroup parent, int viewType) {
        // parentGroup is set here and read in bindHolder, so a holder must be created before any
        // row is bound.
        parentGroup = parent;
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_hilo_result_item,parent,false);
        return new HiloResultViewHolder(view);
    }

    public void bindHolder(HiloResultViewHolder holder, int position) {
        try {
            Protocol.ResultRecord record = records.get(position);
            Log.d("resultRecord","hilo1: " + record.getHilo1());
            Log.d("resultRecord","hilo2: " + record.getHilo2());
            Log.d("resultRecord","hilo3: " + record.getHilo3());

            holder.resultImage1.setImageResource(iconResources.get(record.getHilo1()));
            holder.resultImage2.setImageResource(iconResources.get(record.getHilo2()));
            holder.resultImage3.setImageResource(iconResources.get(record.getHilo3()));

            holder.resultNum.setText(record.getTotalvalue() + parentGroup.getContext().getString(R.string.sangong_point));
            // Example: values 4, 4, 4 give baozi whatever the total. Values 2, 3, 5 with total 10
            // give small, and 3, 4, 5 with total 12 give big. The total comes from the record and
            // is not computed here.
            if(record.getHilo1() == record.getHilo2() && record.getHilo2() == record.getHilo3()) {
                holder.resultText.setText(parentGroup.getContext().getString(R.string.hilo_baozi));
            }
            else{
                if(record.getTotalvalue() <= 10) {
                    holder.resultText.setText(parentGroup.getContext().getString(R.string.hilo_small));
                }
                else {
                    holder.resultText.setText(parentGroup.getContext().getString(R.string.hilo_big));
                }
            }
        }catch (Exception e) {
            // Any exception, such as an unmapped value, is only printed, leaving the rest of that
            // row's views as they were before this bind.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

}
