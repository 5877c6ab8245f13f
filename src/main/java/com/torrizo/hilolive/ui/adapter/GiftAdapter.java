/*
 * Shows gifts with single selection. Each row takes its image, price, selected marker and
 * background from its GiftEntity, whose own selected flag holds the selection state. Tapping a
 * gift image sets that entity as the only selected one and redraws the whole list, and
 * getSelectedGift reads the flags back. setGifts swaps in a new list and refreshes.
 */
package com.torrizo.hilolive.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torrizo.hilolive.R;
import com.torrizo.hilolive.databean.GiftEntity;

import java.util.List;

public class GiftAdapter extends RecyclerView.Adapter{

    private Context context;
    private List<GiftEntity> gifts;

    public GiftAdapter(List<GiftEntity> gifts){
        this.gifts=gifts;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGiftViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindGiftItem((GiftItemViewHolder) holder, position);
    }

    public GiftItemViewHolder createGiftViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.small_gift, parent, false);
        context = parent.getContext();
        GiftItemViewHolder vh = new GiftItemViewHolder(v);
        return vh;
    }

    public void bindGiftItem(GiftItemViewHolder holder, final int position) {
        GiftEntity giftEntity = gifts.get(position);

        holder.giftImage.setImageResource(giftEntity.getPic());
        // Marker visibility and background are both set on every bind, selected or not, so a
        // recycled holder never keeps another row's look.
        holder.selectedIcon.setVisibility(giftEntity.isSelected()?View.VISIBLE:View.INVISIBLE);
        holder.rootView.setBackgroundResource(giftEntity.isSelected()? R.drawable.gift_item_bg_selected : R.drawable.gift_item_bg_normal);
        holder.priceText.setText(""+giftEntity.getPrice());

        holder.giftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Makes selection exclusive: tapping position 2 of 5 leaves index 2 true and
                // indices 0, 1, 3 and 4 false.
                for(int i=0;i<gifts.size();i++){
                    if(position == i){
                        gifts.get(i).setSelected(true);
                    }else{
                        gifts.get(i).setSelected(false);
                    }
                }
                // A full refresh is used because the previously selected row, which may be
                // anywhere in the list, also has to redraw.
                GiftAdapter.this.notifyDataSetChanged();
            }
        });

        giftEntity.getPic();
    }

    @Override
    public int getItemCount() {
        return gifts.size();
    }

    /**
     * Returns the first entity whose selected flag is set; with no selected entity or an empty
     * list the result is null.
     */
    public GiftEntity getSelectedGift(){
        GiftEntity giftEntity = null;
        for(int i=0;i<gifts.size();i++){
            GiftEntity gift = gifts.get(i);
            if(gift.isSelected()){
                giftEntity = gift;
                return giftEntity;
            }
        }

        return giftEntity;
    }

    /**
     * The new entities bring their own selected flags, so the selection shown follows them rather
     * than the old list.
     */
    public void setGifts(List<GiftEntity> gifts) {
        this.gifts = gifts;
        notifyDataSetChanged();
    }
}
