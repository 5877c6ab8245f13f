/*
 * Shows the gift picker as a row of tiles, each with a picture, a price and a badge, and tracks
 * which gift is selected. Tapping a tile's picture marks that GiftEntity selected, clears the rest
 * and rebinds all rows. getSelectedGift later scans the list for that flag. updateGiftVisibility
 * decides, for each row, which of the selection icon and the two badge texts is visible.
 */
package com.torrizo.hilolive.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrizo.hilolive.R;
import com.torrizo.hilolive.databean.GiftEntity;
import com.torrizo.hilolive.ui.VideoActivity;

import java.util.List;

public class GiftListAdapter extends RecyclerView.Adapter
{
    private List<GiftEntity> gifts;
    private Context context;
    public GiftListAdapter(List<GiftEntity> gifts)
    {
        this.gifts = gifts;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createGiftHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        bindGift((GiftItemViewHolder) holder, position);
    }

    public GiftItemViewHolder createGiftHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_gift, parent, false);
        context = parent.getContext();
        // Each tile is a quarter of the activity window's width, so four fit across; a 1080 px
        // window gives 270 px tiles. VideoActivity's instance must exist and its window must be
        // laid out when holders are created.
        ViewGroup.LayoutParams lp =  new RelativeLayout.LayoutParams(VideoActivity.getInstance().getWindow().getDecorView().getWidth() / 4, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(lp);
        return new GiftItemViewHolder(view);
    }

    public void bindGift(final GiftItemViewHolder holder, final int position)
    {
        final GiftEntity gift = gifts.get(position);
        holder.giftImage.setImageResource(gift.getPic());
        holder.priceText.setText(""+ gift.getPrice());
        // Visibility is set again on every bind, because a recycled holder would otherwise keep
        // the badges of the row it showed before.
        updateGiftVisibility(gift.isSelected(), gift.getType(), holder.selectedIcon, holder.doubleHitText, holder.piaopingText);
        holder.giftImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Setting every flag keeps exactly one gift selected. notifyDataSetChanged then
                // rebinds all rows so the previous selection's icon is hidden.
                for (int i = 0; i < gifts.size(); i++)
                {
                    if (position == i)
                        gifts.get(i).setSelected(true);
                    else
                        gifts.get(i).setSelected(false);
                }
                notifyDataSetChanged();
            }
        });
        gift.getPic();
    }

    @Override
    public int getItemCount()
    {
        return gifts.size();
    }

    /**
     * Returns the first selected gift, or null when no gift has been tapped yet.
     */
    public GiftEntity getSelectedGift(){
        for (int i = 0; i < gifts.size(); i++)
        {
            GiftEntity giftEntity = gifts.get(i);
            if (giftEntity.isSelected())
                return giftEntity;
        }
        return null;
    }


    // Shows the badge matching the gift type; a selected gift only shows its selection icon
    public void updateGiftVisibility(boolean isSelected, int giftType, ImageView selectedIcon, TextView doubleHitText, TextView piaopingText)
    {
        // Types 1007 and 1010, and any other unlisted type, show no badge unless the gift
        // is selected.
        if (giftType == 1001
                || giftType == 1002
                || giftType == 1003
                || giftType == 1004)
        {
            selectedIcon.setVisibility(View.INVISIBLE);
            doubleHitText.setVisibility(View.VISIBLE);
            piaopingText.setVisibility(View.INVISIBLE);

        }
        else if (giftType == 1005
                || giftType == 1006)
        {
            selectedIcon.setVisibility(View.INVISIBLE);
            doubleHitText.setVisibility(View.INVISIBLE);
            piaopingText.setVisibility(View.INVISIBLE);
        }
        else if (giftType == 1008
                || giftType == 1009)
        {
            selectedIcon.setVisibility(View.INVISIBLE);
            doubleHitText.setVisibility(View.INVISIBLE);
            piaopingText.setVisibility(View.VISIBLE);
        }
        else
        {
            selectedIcon.setVisibility(View.INVISIBLE);
            doubleHitText.setVisibility(View.INVISIBLE);
            piaopingText.setVisibility(View.INVISIBLE);
        }

        // Applied after the type branches so it overrides whatever badge the type chose.
        if (isSelected)
        {
            selectedIcon.setVisibility(View.VISIBLE);
            doubleHitText.setVisibility(View.INVISIBLE);
            piaopingText.setVisibility(View.INVISIBLE);
        }
    }

}
