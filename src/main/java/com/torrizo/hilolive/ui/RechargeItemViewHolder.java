/*
 * Holds the four views of one recharge option row, looked up once from the item view so an adapter
 * can fill the prices, diamond amount and buy button without repeated lookups.
 */
package com.torrizo.hilolive.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torrizo.hilolive.R;

public class RechargeItemViewHolder extends RecyclerView.ViewHolder {
    public TextView beforeDiscountView;
    public TextView afterDiscountView;
    public TextView buyDiamondView;
    public Button buyButton;

    public RechargeItemViewHolder(View itemView) {
        super(itemView);
        beforeDiscountView=(TextView)itemView.findViewById(R.id.before_discount);
        afterDiscountView= (TextView) itemView.findViewById(R.id.after_discount);
        buyDiamondView= (TextView) itemView.findViewById(R.id.buy_diamond);
        buyButton= (Button) itemView.findViewById(R.id.buy_btn);
    }
}
