/*
 * Shows a gift picker dialog anchored to the bottom of the screen. A fixed list of six gifts is
 * laid out in a two-row grid that scrolls sideways. The send button sends the adapter's selected
 * gift, with a count of one, to the application's current room. Nothing is sent when no gift is
 * selected or the application reports no channel.
 */
package com.torrizo.hilolive.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.torrizo.hilolive.HiloLiveApplication;
import com.torrizo.hilolive.R;
import com.torrizo.hilolive.databean.GiftEntity;
import com.torrizo.hilolive.request.MessageBuilder;
import com.torrizo.hilolive.ui.adapter.GiftListAdapter;
import com.torrizo.hilolive.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class GiftDialogFragment extends DialogFragment {
    RecyclerView giftGrid;
    Button sendButton;
    GiftListAdapter giftAdapter;
    StaggeredGridLayoutManager gridLayoutManager;
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.window_gift);
        dialog.setCanceledOnTouchOutside(true);
        giftGrid = (RecyclerView) dialog.findViewById(R.id.win_git_grid);
        sendButton = (Button)dialog.findViewById(R.id.win_git_send);
        giftAdapter = new GiftListAdapter(getGiftList());

        // Two spans with HORIZONTAL orientation give two rows that scroll sideways.
        gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL);
        giftGrid.setLayoutManager(gridLayoutManager);
        giftGrid.setAdapter(giftAdapter);

        // These window attributes pin the dialog to the bottom edge at full screen width, with a
        // height that fits its content.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GiftEntity entity = giftAdapter.getSelectedGift();
                if(entity != null){
                    if (HiloLiveApplication.getInstance().getOrConnectChannel() != null){
                        // Sends the selected entity's type with a count of 1 for currentRoomId.
                        // The last argument is true here, while the board requests pass false.
                        HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildGiftCountMessage(
                                HiloLiveApplication.getInstance().currentRoomId, entity.getType(), 1), true);
                    }
                }
            }
        });
        return dialog;
    }

    /**
     * Builds a new list on every call. Each gift's first number is also passed through
     * AppUtils.formatNumber for its second argument; for example, 9900 is passed both raw and
     * formatted. Every entry passes false in the fourth position.
     */
    public List<GiftEntity> getGiftList(){
        List<GiftEntity> reachGifts = new ArrayList<GiftEntity>();
        GiftEntity ring = new GiftEntity(1000,AppUtils.formatNumber(1000L), R.mipmap.ring,false,1001);
        reachGifts.add(ring);
        GiftEntity oil = new GiftEntity(2000,AppUtils.formatNumber(2000L), R.mipmap.gift_oil,false,1002);
        reachGifts.add(oil);
        GiftEntity neckLess = new GiftEntity(9900,AppUtils.formatNumber(9900L), R.mipmap.gift_neck,false,1003);
        reachGifts.add(neckLess);
        GiftEntity car = new GiftEntity(50000,AppUtils.formatNumber(50000L), R.mipmap.gift_car,false,1004);
        reachGifts.add(car);
        GiftEntity ship = new GiftEntity(3999900,AppUtils.formatNumber(3999900L), R.mipmap.gift_ship,false,1009);
        reachGifts.add(ship);
        GiftEntity plane = new GiftEntity(7999900,AppUtils.formatNumber(7999900L), R.mipmap.gift_plane,false,1010);
        reachGifts.add(plane);
        return reachGifts;
    }
}
