/*
 * Holds the three text views of a charge record row so that ChargeRecordAdapter can bind them
 * without repeating the lookups. The fields are package-private and are set directly by that
 * adapter.
 */
package com.torrizo.hilolive.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torrizo.hilolive.R;

public class ChargeRecordViewHolder extends RecyclerView.ViewHolder {

    TextView describe;
    TextView chargeDate;
    TextView moneyValue;

    public ChargeRecordViewHolder(View itemView) {
        super(itemView);
        describe = (TextView) itemView.findViewById(R.id.tv_describe);
        chargeDate = (TextView) itemView.findViewById(R.id.tv_charge_date);
        moneyValue = (TextView) itemView.findViewById(R.id.tv_money_value);
    }
}
