/*
 * Caches a row's description and money text views, looked up once by id so binding code can set
 * them directly.
 */
package com.torrizo.hilolive.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torrizo.hilolive.R;

public class DescribeMoneyHolder extends RecyclerView.ViewHolder {

    TextView describeText;
    TextView moneyText;

    public DescribeMoneyHolder(View itemView) {
        super(itemView);
        describeText = (TextView) itemView.findViewById(R.id.tv_describe);
        moneyText = (TextView) itemView.findViewById(R.id.tv_money);
    }
}
