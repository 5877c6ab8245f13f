/*
 * Lists charge products as pay choices in a RecyclerView. Each row shows a formatted diamond count
 * with its experience bonus, and an integer amount. Tapping the amount passes that row's product
 * to the owning PayActivityNew through showPayDialog. The product list is held by reference, and
 * setProducts refills it in place.
 */
package com.torrizo.hilolive.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torrizo.hilolive.R;
import com.torrizo.hilolive.protocol.Protocol;
import com.torrizo.hilolive.ui.PayActivityNew;
import com.torrizo.hilolive.utils.AppUtils;

import java.util.List;

public class PaySelectAdapter extends RecyclerView.Adapter {

    private List<Protocol.ChargeProduct> products;
    private PayActivityNew payActivity;
    private String payType;

    public PaySelectAdapter(List<Protocol.ChargeProduct> products, PayActivityNew payActivity, String payType) {
        this.products = products;
        this.payActivity = payActivity;
        this.payType = payType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pay_select_item, parent, false);
        DescribeMoneyHolder holder = new DescribeMoneyHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DescribeMoneyHolder viewHolder = (DescribeMoneyHolder) holder;
        final Protocol.ChargeProduct product = products.get(position);
        // The experience number is turned into text so it can be placed inside the description
        // caption.
        String text = "" + product.getExpnum();//expNum
        Log.d("jingyan", "onBindViewHolder: " + text);
        // The diamond count goes through AppUtils.formatNumber, while the experience value is
        // shown exactly as received.
        viewHolder.describeText.setText(AppUtils.formatNumber(product.getDiamond()) + "金币(赠送" + text + "经验)");
        int amount = product.getAmount();
        String currency = product.getCurrency();
        // The amount is shown as a raw integer after the yuan sign, with no decimal scaling.
        viewHolder.moneyText.setText("￥ " + amount);
        // Only the amount view responds to taps. The product is captured anew on each bind, so a
        // recycled row opens the dialog for the product it currently shows.
        viewHolder.moneyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payActivity.showPayDialog(product);
            }
        });
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    public void setProducts(List<Protocol.ChargeProduct> products) {
        // Clears and refills the held list, then redraws all rows.
        this.products.clear();
        this.products.addAll(products);
        notifyDataSetChanged();
    }

}
