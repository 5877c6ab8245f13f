/*
 * Lists purchasable diamond products in a RecyclerView and starts a pre-recharge request when a
 * row's buy button is tapped. A row with no bonus shows only the plain diamond count. A row with a
 * bonus shows a struck-through base count next to the bonus-included total. The button label is
 * built from a price and a currency stored in the "GOOGLE_PRODUCT" shared preferences, keyed by
 * product id. A tap stores a new transaction id against the product id in the application's
 * productIdByOrder map, then sends the request if the application returns a channel.
 */
package com.torrizo.hilolive.ui.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torrizo.hilolive.HiloLiveApplication;
import com.torrizo.hilolive.R;
import com.torrizo.hilolive.protocol.Protocol;
import com.torrizo.hilolive.request.MessageBuilder;
import com.torrizo.hilolive.ui.RechargeItemViewHolder;

import java.util.List;
import java.util.UUID;

public class ChargeProductAdapter2 extends RecyclerView.Adapter {

    /**
     * Held by reference, so setProducts empties and refills the caller's own list rather than a
     * copy.
     */
    private List<Protocol.ChargeProduct> products;

    public ChargeProductAdapter2(List<Protocol.ChargeProduct> products) {
        this.products = products;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pay_product_item, parent, false);
        RechargeItemViewHolder holder = new RechargeItemViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RechargeItemViewHolder viewHolder = (RechargeItemViewHolder) holder;
        final Protocol.ChargeProduct product = products.get(position);
        // The same digits feed both the plain text and the struck-through span, so the two always
        // show the same base count.
        String text = "" + product.getDiamond();
        SpannableString ss = new SpannableString(text);
        ss.setSpan(new StrikethroughSpan(), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A sendvalue of 0 means no bonus: only the plain count is visible, and the discount pair
        // is made INVISIBLE, so it still takes up layout space in the row.
        if (product.getSendvalue() == 0) {
            viewHolder.beforeDiscountView.setText(text);
            viewHolder.buyDiamondView.setText("" + product.getDiamond());
            viewHolder.beforeDiscountView.setVisibility(View.INVISIBLE);
            viewHolder.afterDiscountView.setVisibility(View.INVISIBLE);
            viewHolder.buyDiamondView.setVisibility(View.VISIBLE);
        } else {
            // With a bonus, for example diamond 100 and sendvalue 20, this view shows a
            // struck-through "100" and the view set below shows "120".
            viewHolder.beforeDiscountView.setText(ss);
            viewHolder.beforeDiscountView.setVisibility(View.VISIBLE);
            viewHolder.afterDiscountView.setVisibility(View.VISIBLE);
            viewHolder.buyDiamondView.setVisibility(View.INVISIBLE);
        }

        // Set on every bind, even when it is hidden; with a sendvalue of 0 it would equal the
        // plain diamond count.
        viewHolder.afterDiscountView.setText(+(product.getDiamond() + product.getSendvalue()) + "");
        SharedPreferences sp = HiloLiveApplication.getInstance().
                getSharedPreferences("GOOGLE_PRODUCT", Context.MODE_PRIVATE);
        // Keys are the product id with "price" or "currency" appended; absent entries give 0 and
        // an empty currency, so the label becomes " 0.0".
        long price = sp.getLong(product.getProductid() + "price", 0);
        String currency = sp.getString(product.getProductid() + "currency", "");
        // The stored micros are divided by 1,000,000 as a float, so 990000 shows as "0.99" and a
        // missing price shows as "0.0".
        viewHolder.buyButton.setText(currency + " " + price / 1000000f);
        viewHolder.buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new UUID per tap is recorded in productIdByOrder before the channel check, so it is
                // stored even when nothing is sent.
                String transactionId = UUID.randomUUID().toString();
                HiloLiveApplication.getInstance().productIdByOrder.put(transactionId, product.getProductid());
                // The transaction id is sent together with the fixed value 1, the product id and
                // two nulls; without a channel the tap sends nothing.
                if (HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
                    HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().
                            buildPreRechargeMessage(transactionId, 1, product.getProductid(), null, null), false);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    public void setProducts(List<Protocol.ChargeProduct> products) {
        // Clears before adding, so the rows match the new list exactly; notifyDataSetChanged then
        // rebinds every visible row.
        this.products.clear();
        this.products.addAll(products);
        notifyDataSetChanged();
    }

}
