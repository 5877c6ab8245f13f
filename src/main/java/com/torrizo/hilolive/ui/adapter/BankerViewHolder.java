/*
 * Caches the number, name and money TextViews of one row, found by id once when the holder is
 * built so binding code can fill them without further lookups.
 */
package com.torrizo.hilolive.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torrizo.hilolive.R;

public class BankerViewHolder extends RecyclerView.ViewHolder {
    TextView number;
    TextView name;
    TextView money;

    public BankerViewHolder(View view) {
        super(view);

        number = (TextView)view.findViewById(R.id.tv_number);
        name = (TextView) view.findViewById(R.id.tv_name);
        money = (TextView)view.findViewById(R.id.tv_money);
    }
}
