/*
 * Shows purchasable charge products as recycler rows and starts a pre-recharge request when a
 * row's buy button is tapped. The adapter keeps the product list, the host activity and a pay
 * channel string from its constructor. bindHolder fills each RechargeItemViewHolder from the
 * product at that position and installs a click listener. The listener records per-order data in
 * maps on the application singleton, keyed by a fresh random UUID. setProducts refills the same
 * list in place and redraws every row.
 */
package com.torrizo.hilolive.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.util.Log;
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

public class ChargeProductAdapter extends RecyclerView.Adapter {

    /**
     * The constructor stores the caller's list reference and setProducts clears and refills that
     * same list, so the caller's list changes along with the adapter.
     */
    private List<Protocol.ChargeProduct> products;
    private Activity activity;
    private String payChannel;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast relies on onCreateViewHolder, which only ever builds RechargeItemViewHolder
        // instances.
        bindHolder((RechargeItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ChargeProductAdapter(List<Protocol.ChargeProduct> products, Activity activity, String payChannel) {
        this.products = products;
        this.activity = activity;
        this.payChannel = payChannel;
    }

    public RechargeItemViewHolder createHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row the parent's layout params while
        // leaving the RecyclerView to attach it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pay_product_item, parent, false);
        return new RechargeItemViewHolder(view);
    }

    public void bindHolder(RechargeItemViewHolder holder, int position) {

        final Protocol.ChargeProduct product = products.get(position);
        Log.d("look here", "productid " + product.getProductid() + " payid " + product.getPayid() + " channelid " + product.getChannelid() + " diamond " + product.getDiamond());

        // A struck-through copy of the base diamond count is built on every bind but shown only
        // when a bonus applies.
        String beforeDiscountText = product.getDiamond() + "";
        SpannableString beforeText = new SpannableString(beforeDiscountText);
        beforeText.setSpan(new StrikethroughSpan(), 0, beforeDiscountText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // With no bonus only the plain diamond count is visible; with a bonus the struck base
        // count and the total show instead. Both branches set all three visibilities because
        // holders are reused across rows.
        if(product.getSendvalue() == 0) {
            holder.beforeDiscountView.setText(beforeDiscountText);
            holder.buyDiamondView.setText(product.getDiamond() + "");
            holder.beforeDiscountView.setVisibility(View.INVISIBLE);
            holder.afterDiscountView.setVisibility(View.INVISIBLE);
            holder.buyDiamondView.setVisibility(View.VISIBLE);
        } else {
            holder.beforeDiscountView.setText(beforeText);
            holder.beforeDiscountView.setVisibility(View.VISIBLE);
            holder.afterDiscountView.setVisibility(View.VISIBLE);
            holder.buyDiamondView.setVisibility(View.INVISIBLE);
        }

        // The total is base plus bonus, e.g. diamond 100 and sendvalue 20 gives "120"; it is set
        // even when the view is hidden.
        holder.afterDiscountView.setText((product.getDiamond() + product.getSendvalue()) + "");

        final int amount = product.getAmount();
        String currency = product.getCurrency();
        // The label is the currency, a space, then the amount, e.g. currency "USD" and amount 99
        // show "USD 99".
        holder.buyButton.setText(currency + " " + amount );


        holder.buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each tap makes a new random order name, so repeated taps create separate order
                // entries.
                final String name = UUID.randomUUID().toString();

                // The product id is stored before the send and the amount, currency and nameToSeq
                // entries after it. The message goes out only when a channel is returned, but all
                // four map entries are written either way.
                HiloLiveApplication.getInstance().productIdByOrder.put(name, product.getProductid());
                if ( HiloLiveApplication.getInstance().getOrConnectChannel() != null ) {
                    HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildPreRechargeMessage(name, 3, product.getProductid(), payChannel, null), false);
                }
                HiloLiveApplication.getInstance().amountByOrder.put(name, product.getAmount());
                HiloLiveApplication.getInstance().currencyByOrder.put(name, product.getCurrency());
                HiloLiveApplication.getInstance().nameToSeq.put(name, product.getProductid());
            }
        });
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * Copies the new items into the existing list rather than swapping the reference, then redraws
     * all rows.
     */
    public void setProducts(List<Protocol.ChargeProduct> products) {
        this.products.clear();
        this.products.addAll(products);
        this.notifyDataSetChanged();
    }

}
