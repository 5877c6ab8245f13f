/*
 * Shows the selectable bet chips, dims those the user's diamond balance can't cover, and tracks
 * which chip is chosen. Binding reads the balance from the application's user info on every bind,
 * so a rebind after the balance changes updates the enabled state. A click, or resetSelection,
 * marks exactly one ChipItem selected and updates selectedChipNum, then rebinds every row so the
 * pulse animation moves to the selected chip. A click also updates the activity's chipView.
 * currentView, lastView and firstChipIcon are captured while binding, so they stay null until
 * position 0 has been bound.
 */
package com.torrizo.hilolive.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.torrizo.hilolive.HiloLiveApplication;
import com.torrizo.hilolive.R;
import com.torrizo.hilolive.databean.ChipItem;
import com.torrizo.hilolive.ui.VideoActivity;

import java.util.List;

public class ChipNumListAdapter extends RecyclerView.Adapter
{
    private List<ChipItem> chipItems;
    /**
     * Indexed by list position, so it covers the first five chips.
     */
    private int[] chipDisableIcons = { R.mipmap.icon_chip_0_disable,
                R.mipmap.icon_chip_1_disable,
                R.mipmap.icon_chip_2_disable,
                R.mipmap.icon_chip_3_disable,
                R.mipmap.icon_chip_4_disable,
    };
    /**
     * One animation shared by all rows. It grows a view to 1.4 times its size about its centre
     * over one second, then reverses, repeating until cleared.
     */
    ScaleAnimation pulseAnimation;
    View currentView;
    View lastView;
    ImageView firstChipIcon;
    /**
     * Lets only the very first bind hand its chip icon to the activity, which gives the activity a
     * default before any click.
     */
    boolean firstBind = true;
    VideoActivity activity;
    /**
     * Returned by getChipNum2 until a click or resetSelection replaces it with a chip's number.
     */
    int selectedChipNum = 100;
    public ChipNumListAdapter(VideoActivity activity, List<ChipItem> chipItems)
    {
        this.activity = activity;
        this.chipItems = chipItems;
        pulseAnimation = new ScaleAnimation(1,1.4f, 1, 1.4f,  Animation.RELATIVE_TO_SELF, 0.5F,
                Animation.RELATIVE_TO_SELF, 0.5F);

        pulseAnimation.setDuration(1000);
        pulseAnimation.setRepeatCount(Animation.INFINITE);
        pulseAnimation.setRepeatMode(Animation.REVERSE);
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createChipViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        bindChipViewHolder((ChipViewHolder) holder, position);
    }

    @Override
    public int getItemCount()
    {
       return chipItems.size();
    }

    public ChipViewHolder createChipViewHolder(ViewGroup parent, int viewType)
    {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.chip_num_item, parent, false);
        return new ChipViewHolder(view);
    }



    public void bindChipViewHolder(final ChipViewHolder holder, final int position)
    {
        final ChipItem chipItem = chipItems.get(position);
        if (firstBind == true)
        {
            activity.chipView = holder.chipIcon;
            firstBind = false;
        }
        Log.d("ChipNumListAdapter", "onBindViewHolder " + position);
        if (position == 0)
        {
            // Only the first bind of position 0 sets currentView, so later binds leave a clicked
            // view in place. lastView and firstChipIcon follow the latest holder bound at position
            // 0, which resetSelection and the low-balance fallback rely on.
            if (currentView == null)
                currentView =
                        holder.chipNum;
            lastView =
                    holder.chipNum;
            firstChipIcon = holder.chipIcon;

        }
        holder.chipNum.setText(""+ chipItem.getChipText());

        // A chip is disabled when its number exceeds the balance. With 50 diamonds, a 100 chip
        // gets the disabled icon, no background and dark text, while a 50 chip stays enabled.
        if (HiloLiveApplication.getInstance().selfUserInfo.getDiamond() < chipItem.getChipNum())
        {
            holder.chipIcon.setImageResource(chipDisableIcons[position]);
            holder.blackBackground.setVisibility(View.GONE);
            holder.root.setBackgroundResource(R.color.transparent);
            holder.chipNum.setTextColor(HiloLiveApplication.getInstance().getResources().getColor(R.color.chip_dark_color));
        }
        else
        {
            holder.chipIcon.setImageResource(chipItem.getChipRes());
            if (chipItem.isSelected() == true)
                holder.blackBackground.startAnimation(pulseAnimation);
            else
                holder.blackBackground.clearAnimation();
        }

        // Uses >=, the exact complement of the disable test above, so the diamond icon always
        // agrees with the chip's enabled state.
        int diamondIcon = HiloLiveApplication.getInstance().selfUserInfo.getDiamond() >= chipItem.getChipNum() ? R.mipmap.icon_chip_diamond_hl : R.mipmap.icon_chip_diamond_dark;
        holder.diamondButton.setImageResource(diamondIcon);
        holder.root.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                activity.chipView = (ImageView) view.findViewById(R.id.chip_res);
                int index = position;
                Log.d("SSS", "click");
                currentView = view;
                selectedChipNum = chipItems.get(index).getChipNum();
                // Not enough diamonds: fall back to the first chip
                if ((HiloLiveApplication.getInstance().selfUserInfo.getDiamond() - selectedChipNum) < 0) {
                    selectedChipNum = chipItems.get(0).getChipNum();
                    index = 0;
                    activity.chipView = firstChipIcon;
                }
                // Clearing every other flag keeps exactly one chip selected, which the pulse in
                // the bind step depends on.
                for (int i = 0; i < chipItems.size(); i++)
                {
                    if (i != index)
                        chipItems.get(i).setSelected(false);
                    else
                        chipItems.get(i).setSelected(true);
                }
                notifyDataSetChanged();
            }
        });
        if (currentView != null)
            Log.d("currentView", " is not null in Adapter");
        else
            Log.d("currentView", " is  null in Adapter");

    }
    /**
     * Returns the selection to the first chip and always reports true. currentView goes back to
     * the position 0 view captured during binding.
     */
    public boolean resetSelection()
    {
        currentView = lastView;
        selectedChipNum = chipItems.get(0).getChipNum();
        for (int i = 0; i < chipItems.size(); i++)
        {
            if (i != 0)
                chipItems.get(i).setSelected(false);
            else
                chipItems.get(i).setSelected(true);
        }
        notifyDataSetChanged();
        return true;
    }
    public View getCurrentView()
    {
        return currentView;
    }

    /**
     * Gives the chip number of the current selection, or 100 before any selection.
     */
    public int getChipNum2()
    {
        return selectedChipNum;
    }
}
