/*
 * Runs the client side of a dice betting table with seventeen areas inside a fragment. Local
 * broadcasts carrying game messages move the board through start, running, result and idle states,
 * and taps on an area are sent out as chip-in requests. The receivers, the shared `gaming` flag,
 * the maps keyed by area number and one `java.util.Timer` tie these together. A start message
 * resets the board, shrinks the waiting prompt, then plays a start gif and a countdown. A result
 * message plays an end gif, shows three dice after one second, then highlights winners, updates
 * the balance and daily task counts, and resets the board four seconds later.
 */
package com.torrizo.hilolive.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrizo.hilolive.HiloLiveApplication;
import com.torrizo.hilolive.R;
import com.torrizo.hilolive.dao.UserDailyTasksDao;
import com.torrizo.hilolive.databean.UserDailyTasks;
import com.torrizo.hilolive.protocol.Protocol;
import com.torrizo.hilolive.ui.customviews.GameChipRankDialog;
import com.torrizo.hilolive.ui.customviews.GameWinDialog;

import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;

public class HiloFragment extends Fragment implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is inflated without attaching it to the container, because the fragment
        // framework attaches the returned view itself. Every lookup below must finish before
        // resetGameState runs at the end, since that method uses each of these views directly.
        View view = inflater.inflate(R.layout.fragment_hilo, container, false);

        //prepare the view
        gifContainer =  view.findViewById(R.id.gif_container);

        // Tiles 1 to 17 hold the large label of each betting area. showHiloResult recolours a tile
        // through hiloTileTexts when its area wins, and resetGameState restores the normal colour.
        hiloTile1 = view.findViewById(R.id.hilo_1);
        hiloTile2 = view.findViewById(R.id.hilo_2);
        hiloTile3 = view.findViewById(R.id.hilo_3);
        hiloTile4 = view.findViewById(R.id.hilo_4);
        hiloTile5 = view.findViewById(R.id.hilo_5);
        hiloTile6 = view.findViewById(R.id.hilo_6);
        hiloTile7 = view.findViewById(R.id.hilo_7);
        hiloTile8 = view.findViewById(R.id.hilo_8);
        hiloTile9 = view.findViewById(R.id.hilo_9);
        hiloTile10 = view.findViewById(R.id.hilo_10);
        hiloTile11 = view.findViewById(R.id.hilo_11);
        hiloTile12 = view.findViewById(R.id.hilo_12);
        hiloTile13 = view.findViewById(R.id.hilo_13);
        hiloTile14 = view.findViewById(R.id.hilo_14);
        hiloTile15 = view.findViewById(R.id.hilo_15);
        hiloTile16 = view.findViewById(R.id.hilo_16);
        hiloTile17 = view.findViewById(R.id.hilo_17);

        // The "times" labels are the small text under each tile. They change colour together with
        // their tile when the area wins.
        hiloTimes1 = view.findViewById(R.id.hilo_1_times);
        hiloTimes2 = view.findViewById(R.id.hilo_2_times);
        hiloTimes3 = view.findViewById(R.id.hilo_3_times);
        hiloTimes4 = view.findViewById(R.id.hilo_4_times);
        hiloTimes5 = view.findViewById(R.id.hilo_5_times);
        hiloTimes6 = view.findViewById(R.id.hilo_6_times);
        hiloTimes7 = view.findViewById(R.id.hilo_7_times);
        hiloTimes8 = view.findViewById(R.id.hilo_8_times);
        hiloTimes9 = view.findViewById(R.id.hilo_9_times);
        hiloTimes10 = view.findViewById(R.id.hilo_10_times);
        hiloTimes11 = view.findViewById(R.id.hilo_11_times);
        hiloTimes12 = view.findViewById(R.id.hilo_12_times);
        hiloTimes13 = view.findViewById(R.id.hilo_13_times);
        hiloTimes14 = view.findViewById(R.id.hilo_14_times);
        hiloTimes15 = view.findViewById(R.id.hilo_15_times);
        hiloTimes16 = view.findViewById(R.id.hilo_16_times);
        hiloTimes17 = view.findViewById(R.id.hilo_17_times);

        // hiloResult is only ever cleared, by resetGameState, and no message handler here writes a
        // result into it.
        hiloResult = view.findViewById(R.id.hilo_result);

        // Total-stake labels show what everyone has placed on an area. Messages 3 and 5 fill them
        // from their chip info lists in the K/M short form.
        chipTotal1 = view.findViewById(R.id.hilo_chip_total_1);
        chipTotal2 = view.findViewById(R.id.hilo_chip_total_2);
        chipTotal3 = view.findViewById(R.id.hilo_chip_total_3);
        chipTotal4 = view.findViewById(R.id.hilo_chip_total_4);
        chipTotal5 = view.findViewById(R.id.hilo_chip_total_5);
        chipTotal6 = view.findViewById(R.id.hilo_chip_total_6);
        chipTotal7 = view.findViewById(R.id.hilo_chip_total_7);
        chipTotal8 = view.findViewById(R.id.hilo_chip_total_8);
        chipTotal9 = view.findViewById(R.id.hilo_chip_total_9);
        chipTotal10 = view.findViewById(R.id.hilo_chip_total_10);
        chipTotal11 = view.findViewById(R.id.hilo_chip_total_11);
        chipTotal12 = view.findViewById(R.id.hilo_chip_total_12);
        chipTotal13 = view.findViewById(R.id.hilo_chip_total_13);
        chipTotal14 = view.findViewById(R.id.hilo_chip_total_14);
        chipTotal15 = view.findViewById(R.id.hilo_chip_total_15);
        chipTotal16 = view.findViewById(R.id.hilo_chip_total_16);
        chipTotal17 = view.findViewById(R.id.hilo_chip_total_17);

        // These labels show the user's own stake per area. chipInfoReceiver and message 5 keep
        // them in step with userChipTotals.
        myChip1 = view.findViewById(R.id.hilo_chip_my_1);
        myChip2 = view.findViewById(R.id.hilo_chip_my_2);
        myChip3 = view.findViewById(R.id.hilo_chip_my_3);
        myChip4 = view.findViewById(R.id.hilo_chip_my_4);
        myChip5 = view.findViewById(R.id.hilo_chip_my_5);
        myChip6 = view.findViewById(R.id.hilo_chip_my_6);
        myChip7 = view.findViewById(R.id.hilo_chip_my_7);
        myChip8 = view.findViewById(R.id.hilo_chip_my_8);
        myChip9 = view.findViewById(R.id.hilo_chip_my_9);
        myChip10 = view.findViewById(R.id.hilo_chip_my_10);
        myChip11 = view.findViewById(R.id.hilo_chip_my_11);
        myChip12 = view.findViewById(R.id.hilo_chip_my_12);
        myChip13 = view.findViewById(R.id.hilo_chip_my_13);
        myChip14 = view.findViewById(R.id.hilo_chip_my_14);
        myChip15 = view.findViewById(R.id.hilo_chip_my_15);
        myChip16 = view.findViewById(R.id.hilo_chip_my_16);
        myChip17 = view.findViewById(R.id.hilo_chip_my_17);

        // Containers are the tappable areas. Their view ids are the keys of chipAreaById, which
        // lets onClick turn the tapped view into an area number from 1 to 17.
        chipContainer1 = view.findViewById(R.id.hilo_chip_contaioner_1);
        chipContainer2 = view.findViewById(R.id.hilo_chip_contaioner_2);
        chipContainer3 = view.findViewById(R.id.hilo_chip_contaioner_3);
        chipContainer4 = view.findViewById(R.id.hilo_chip_contaioner_4);
        chipContainer5 = view.findViewById(R.id.hilo_chip_contaioner_5);
        chipContainer6 = view.findViewById(R.id.hilo_chip_contaioner_6);
        chipContainer7 = view.findViewById(R.id.hilo_chip_contaioner_7);
        chipContainer8 = view.findViewById(R.id.hilo_chip_contaioner_8);
        chipContainer9 = view.findViewById(R.id.hilo_chip_contaioner_9);
        chipContainer10 = view.findViewById(R.id.hilo_chip_contaioner_10);
        chipContainer11 = view.findViewById(R.id.hilo_chip_contaioner_11);
        chipContainer12 = view.findViewById(R.id.hilo_chip_contaioner_12);
        chipContainer13 = view.findViewById(R.id.hilo_chip_contaioner_13);
        chipContainer14 = view.findViewById(R.id.hilo_chip_contaioner_14);
        chipContainer15 = view.findViewById(R.id.hilo_chip_contaioner_15);
        chipContainer16 = view.findViewById(R.id.hilo_chip_contaioner_16);
        chipContainer17 = view.findViewById(R.id.hilo_chip_contaioner_17);

        // These are the small diamond icons beside the user's stake. Each is shown once the user
        // has chips on that area.
        myDiamond1 = view.findViewById(R.id.hilo_chip_diamond_1_my);
        myDiamond2 = view.findViewById(R.id.hilo_chip_diamond_2_my);
        myDiamond3 = view.findViewById(R.id.hilo_chip_diamond_3_my);
        myDiamond4 = view.findViewById(R.id.hilo_chip_diamond_4_my);
        myDiamond5 = view.findViewById(R.id.hilo_chip_diamond_5_my);
        myDiamond6 = view.findViewById(R.id.hilo_chip_diamond_6_my);
        myDiamond7 = view.findViewById(R.id.hilo_chip_diamond_7_my);
        myDiamond8 = view.findViewById(R.id.hilo_chip_diamond_8_my);
        myDiamond9 = view.findViewById(R.id.hilo_chip_diamond_9_my);
        myDiamond10 = view.findViewById(R.id.hilo_chip_diamond_10_my);
        myDiamond11 = view.findViewById(R.id.hilo_chip_diamond_11_my);
        myDiamond12 = view.findViewById(R.id.hilo_chip_diamond_12_my);
        myDiamond13 = view.findViewById(R.id.hilo_chip_diamond_13_my);
        myDiamond14 = view.findViewById(R.id.hilo_chip_diamond_14_my);
        myDiamond15 = view.findViewById(R.id.hilo_chip_diamond_15_my);
        myDiamond16 = view.findViewById(R.id.hilo_chip_diamond_16_my);
        myDiamond17 = view.findViewById(R.id.hilo_chip_diamond_17_my);

        // These diamond icons sit beside the area total and are shown together with the total
        // label.
        totalDiamond1 = view.findViewById(R.id.hilo_chip_diamond_1_total);
        totalDiamond2 = view.findViewById(R.id.hilo_chip_diamond_2_total);
        totalDiamond3 = view.findViewById(R.id.hilo_chip_diamond_3_total);
        totalDiamond4 = view.findViewById(R.id.hilo_chip_diamond_4_total);
        totalDiamond5 = view.findViewById(R.id.hilo_chip_diamond_5_total);
        totalDiamond6 = view.findViewById(R.id.hilo_chip_diamond_6_total);
        totalDiamond7 = view.findViewById(R.id.hilo_chip_diamond_7_total);
        totalDiamond8 = view.findViewById(R.id.hilo_chip_diamond_8_total);
        totalDiamond9 = view.findViewById(R.id.hilo_chip_diamond_9_total);
        totalDiamond10 = view.findViewById(R.id.hilo_chip_diamond_10_total);
        totalDiamond11 = view.findViewById(R.id.hilo_chip_diamond_11_total);
        totalDiamond12 = view.findViewById(R.id.hilo_chip_diamond_12_total);
        totalDiamond13 = view.findViewById(R.id.hilo_chip_diamond_13_total);
        totalDiamond14 = view.findViewById(R.id.hilo_chip_diamond_14_total);
        totalDiamond15 = view.findViewById(R.id.hilo_chip_diamond_15_total);
        totalDiamond16 = view.findViewById(R.id.hilo_chip_diamond_16_total);
        totalDiamond17 = view.findViewById(R.id.hilo_chip_diamond_17_total);

        // playingIndicator is shown while the countdown of a running game (message 5) is active.
        // It is hidden when the dice appear or the game goes idle.
        playingIndicator = view.findViewById(R.id.hilo_gai);

        // The pan and the three dice stay hidden until one second after a result message arrives.
        panImage = view.findViewById(R.id.hilp_pan);
        dice1Image = view.findViewById(R.id.hilo_dice1);
        dice2Image = view.findViewById(R.id.hilo_dice2);
        dice3Image = view.findViewById(R.id.hilo_dice3);

        // pendingStartText serves as the waiting prompt and, after a lost round in which the user
        // placed chips, as the lost message. startCountdown shrinks it away when a game starts.
        pendingStartText = view.findViewById(R.id.penddingtobegin_txt);
        timeCounter = view.findViewById(R.id.hilo_timecounter);

        /**
         * set click listener
         */
        chipContainer1.setOnClickListener(this);
        // All seventeen containers share this fragment as their listener, and onClick tells them
        // apart only through chipAreaById. Any added area needs both a listener here and an entry
        // in that map below.
        chipContainer2.setOnClickListener(this);
        chipContainer3.setOnClickListener(this);
        chipContainer4.setOnClickListener(this);
        chipContainer5.setOnClickListener(this);
        chipContainer6.setOnClickListener(this);
        chipContainer7.setOnClickListener(this);
        chipContainer8.setOnClickListener(this);
        chipContainer9.setOnClickListener(this);
        chipContainer10.setOnClickListener(this);
        chipContainer11.setOnClickListener(this);
        chipContainer12.setOnClickListener(this);
        chipContainer13.setOnClickListener(this);
        chipContainer14.setOnClickListener(this);
        chipContainer15.setOnClickListener(this);
        chipContainer16.setOnClickListener(this);
        chipContainer17.setOnClickListener(this);

        /**
         *  bind the chip container id to the area id
         */
        chipAreaById.put(R.id.hilo_chip_contaioner_1, 1);
        // Each key is the container's layout id and each value is the area number put into the
        // USER_CHIP_IN_ACTION broadcast. A view that is missing from this map would send a null
        // area.
        chipAreaById.put(R.id.hilo_chip_contaioner_2, 2);
        chipAreaById.put(R.id.hilo_chip_contaioner_3, 3);
        chipAreaById.put(R.id.hilo_chip_contaioner_4, 4);
        chipAreaById.put(R.id.hilo_chip_contaioner_5, 5);
        chipAreaById.put(R.id.hilo_chip_contaioner_6, 6);
        chipAreaById.put(R.id.hilo_chip_contaioner_7, 7);
        chipAreaById.put(R.id.hilo_chip_contaioner_8, 8);
        chipAreaById.put(R.id.hilo_chip_contaioner_9, 9);
        chipAreaById.put(R.id.hilo_chip_contaioner_10, 10);
        chipAreaById.put(R.id.hilo_chip_contaioner_11, 11);
        chipAreaById.put(R.id.hilo_chip_contaioner_12, 12);
        chipAreaById.put(R.id.hilo_chip_contaioner_13, 13);
        chipAreaById.put(R.id.hilo_chip_contaioner_14, 14);
        chipAreaById.put(R.id.hilo_chip_contaioner_15, 15);
        chipAreaById.put(R.id.hilo_chip_contaioner_16, 16);
        chipAreaById.put(R.id.hilo_chip_contaioner_17, 17);

        /**
         *  bind the user chip value field
         */
        myChipTexts.put(1, myChip1);
        // The maps below all use the area numbers 1 to 17 found in ChipInfo, UserChipInfo and
        // HiloInfo messages. A message can therefore reach the right view for an area without
        // branching over seventeen fields.
        myChipTexts.put(2, myChip2);
        myChipTexts.put(3, myChip3);
        myChipTexts.put(4, myChip4);
        myChipTexts.put(5, myChip5);
        myChipTexts.put(6, myChip6);
        myChipTexts.put(7, myChip7);
        myChipTexts.put(8, myChip8);
        myChipTexts.put(9, myChip9);
        myChipTexts.put(10, myChip10);
        myChipTexts.put(11, myChip11);
        myChipTexts.put(12, myChip12);
        myChipTexts.put(13, myChip13);
        myChipTexts.put(14, myChip14);
        myChipTexts.put(15, myChip15);
        myChipTexts.put(16, myChip16);
        myChipTexts.put(17, myChip17);

        /**
         *  bind the chip total value field
         */
        chipTotalTexts.put(1,chipTotal1);
        // For an area number outside 1 to 17, lookups in these maps return null. In messages 3 and
        // 5 the resulting exception is caught by the surrounding try, which skips the rest of that
        // list.
        chipTotalTexts.put(2,chipTotal2);
        chipTotalTexts.put(3,chipTotal3);
        chipTotalTexts.put(4,chipTotal4);
        chipTotalTexts.put(5,chipTotal5);
        chipTotalTexts.put(6,chipTotal6);
        chipTotalTexts.put(7,chipTotal7);
        chipTotalTexts.put(8,chipTotal8);
        chipTotalTexts.put(9,chipTotal9);
        chipTotalTexts.put(10,chipTotal10);
        chipTotalTexts.put(11,chipTotal11);
        chipTotalTexts.put(12,chipTotal12);
        chipTotalTexts.put(13,chipTotal13);
        chipTotalTexts.put(14,chipTotal14);
        chipTotalTexts.put(15,chipTotal15);
        chipTotalTexts.put(16,chipTotal16);
        chipTotalTexts.put(17,chipTotal17);

        /**
         *  bind the chip container field
         */
        chipContainers.put(1, chipContainer1);
        // chipContainers lets showHiloResult switch a winning area to the win background.
        // resetGameState sets all seventeen back to the plain one.
        chipContainers.put(2, chipContainer2);
        chipContainers.put(3, chipContainer3);
        chipContainers.put(4, chipContainer4);
        chipContainers.put(5, chipContainer5);
        chipContainers.put(6, chipContainer6);
        chipContainers.put(7, chipContainer7);
        chipContainers.put(8, chipContainer8);
        chipContainers.put(9, chipContainer9);
        chipContainers.put(10, chipContainer10);
        chipContainers.put(11, chipContainer11);
        chipContainers.put(12, chipContainer12);
        chipContainers.put(13, chipContainer13);
        chipContainers.put(14, chipContainer14);
        chipContainers.put(15, chipContainer15);
        chipContainers.put(16, chipContainer16);
        chipContainers.put(17, chipContainer17);

        /**
         *  bind the user chip image field
         */
        myDiamondImages.put(1, myDiamond1);
        // myDiamondImages is read by message 5 and chipInfoReceiver whenever the user gains a
        // stake on an area.
        myDiamondImages.put(2, myDiamond2);
        myDiamondImages.put(3, myDiamond3);
        myDiamondImages.put(4, myDiamond4);
        myDiamondImages.put(5, myDiamond5);
        myDiamondImages.put(6, myDiamond6);
        myDiamondImages.put(7, myDiamond7);
        myDiamondImages.put(8, myDiamond8);
        myDiamondImages.put(9, myDiamond9);
        myDiamondImages.put(10, myDiamond10);
        myDiamondImages.put(11, myDiamond11);
        myDiamondImages.put(12, myDiamond12);
        myDiamondImages.put(13, myDiamond13);
        myDiamondImages.put(14, myDiamond14);
        myDiamondImages.put(15, myDiamond15);
        myDiamondImages.put(16, myDiamond16);
        myDiamondImages.put(17, myDiamond17);

        /**
         *  bind the chip total image field
         */
        totalDiamondImages.put(1, totalDiamond1);
        // totalDiamondImages is read by messages 3 and 5 for each area listed in their chip info.
        totalDiamondImages.put(2, totalDiamond2);
        totalDiamondImages.put(3, totalDiamond3);
        totalDiamondImages.put(4, totalDiamond4);
        totalDiamondImages.put(5, totalDiamond5);
        totalDiamondImages.put(6, totalDiamond6);
        totalDiamondImages.put(7, totalDiamond7);
        totalDiamondImages.put(8, totalDiamond8);
        totalDiamondImages.put(9, totalDiamond9);
        totalDiamondImages.put(10, totalDiamond10);
        totalDiamondImages.put(11, totalDiamond11);
        totalDiamondImages.put(12, totalDiamond12);
        totalDiamondImages.put(13, totalDiamond13);
        totalDiamondImages.put(14, totalDiamond14);
        totalDiamondImages.put(15, totalDiamond15);
        totalDiamondImages.put(16, totalDiamond16);
        totalDiamondImages.put(17, totalDiamond17);

        /**
         *  bind result text field
         */
        hiloTileTexts.put(1, hiloTile1);
        // hiloTileTexts and hiloTimesTexts are read only by showHiloResult, once for each winning
        // area.
        hiloTileTexts.put(2, hiloTile2);
        hiloTileTexts.put(3, hiloTile3);
        hiloTileTexts.put(4, hiloTile4);
        hiloTileTexts.put(5, hiloTile5);
        hiloTileTexts.put(6, hiloTile6);
        hiloTileTexts.put(7, hiloTile7);
        hiloTileTexts.put(8, hiloTile8);
        hiloTileTexts.put(9, hiloTile9);
        hiloTileTexts.put(10, hiloTile10);
        hiloTileTexts.put(11, hiloTile11);
        hiloTileTexts.put(12, hiloTile12);
        hiloTileTexts.put(13, hiloTile13);
        hiloTileTexts.put(14, hiloTile14);
        hiloTileTexts.put(15, hiloTile15);
        hiloTileTexts.put(16, hiloTile16);
        hiloTileTexts.put(17, hiloTile17);

        hiloTimesTexts.put(1, hiloTimes1);
        hiloTimesTexts.put(2, hiloTimes2);
        hiloTimesTexts.put(3, hiloTimes3);
        hiloTimesTexts.put(4, hiloTimes4);
        hiloTimesTexts.put(5, hiloTimes5);
        hiloTimesTexts.put(6, hiloTimes6);
        hiloTimesTexts.put(7, hiloTimes7);
        hiloTimesTexts.put(8, hiloTimes8);
        hiloTimesTexts.put(9, hiloTimes9);
        hiloTimesTexts.put(10, hiloTimes10);
        hiloTimesTexts.put(11, hiloTimes11);
        hiloTimesTexts.put(12, hiloTimes12);
        hiloTimesTexts.put(13, hiloTimes13);
        hiloTimesTexts.put(14, hiloTimes14);
        hiloTimesTexts.put(15, hiloTimes15);
        hiloTimesTexts.put(16, hiloTimes16);
        hiloTimesTexts.put(17, hiloTimes17);


        /**
         *  map dice1faces
         */
        dice1Faces.put(1, R.mipmap.hilo_dice1_1);
        // The dice face maps turn a rolled value from 1 to 6 into that die's drawable, and each
        // die has its own set of images. A result of 2, 5, 5 selects hilo_dice1_2, hilo_dice2_5
        // and hilo_dice3_5. The rolled values must lie in 1 to 6 for get to return a resource id.
        dice1Faces.put(2, R.mipmap.hilo_dice1_2);
        dice1Faces.put(3, R.mipmap.hilo_dice1_3);
        dice1Faces.put(4, R.mipmap.hilo_dice1_4);
        dice1Faces.put(5, R.mipmap.hilo_dice1_5);
        dice1Faces.put(6, R.mipmap.hilo_dice1_6);

        // The second die has its own six faces, keyed the same way as the first.
        dice2Faces.put(1, R.mipmap.hilo_dice2_1);
        dice2Faces.put(2, R.mipmap.hilo_dice2_2);
        dice2Faces.put(3, R.mipmap.hilo_dice2_3);
        dice2Faces.put(4, R.mipmap.hilo_dice2_4);
        dice2Faces.put(5, R.mipmap.hilo_dice2_5);
        dice2Faces.put(6, R.mipmap.hilo_dice2_6);

        // The third die's faces complete the set used when the dice are shown after a result.
        dice3Faces.put(1, R.mipmap.hilo_dice3_1);
        dice3Faces.put(2, R.mipmap.hilo_dice3_2);
        dice3Faces.put(3, R.mipmap.hilo_dice3_3);
        dice3Faces.put(4, R.mipmap.hilo_dice3_4);
        dice3Faces.put(5, R.mipmap.hilo_dice3_5);
        dice3Faces.put(6, R.mipmap.hilo_dice3_6);

        /**
         *  prepare the default state of the game
         */
        resetGameState();


        // resetGameState has just put the board into the idle state: the waiting prompt is
        // visible, and every stake, icon, die and gif stays hidden until the first game message
        // arrives.
        return view;

    }

    @Override
    public void onClick(View view) {
        try {
            // Every tap is logged, but only a viewer during a running game produces a broadcast.
            // Any other tap has no effect.
            Log.d("isGaming", "onClick " + gaming);
            // anchors and broadcasting users can't chip in, nor can anyone outside a running game
            if (HiloLiveApplication.getInstance().selfUserInfo.getAnchorflag() != 1 && !HiloLiveApplication.getInstance().isAnchor && gaming) {
                int location[] = new int[]{0, 0};//得到控件的坐标，相对于窗口的左上角
                // getLocationInWindow fills the array with the view's top-left corner relative to
                // the window. x below is the horizontal centre and y the top edge: a view at (300,
                // 900) that is 120 px wide gives x 360 and y 900.
                view.getLocationInWindow(location);
                // The request leaves this fragment as a local broadcast, and nothing on screen
                // changes here. The stake label changes only when an UPDATE_MY_HILO_CHIP_INFO
                // broadcast reaches chipInfoReceiver.
                Intent intent = new Intent("USER_CHIP_IN_ACTION");
                intent.putExtra("x", location[0] + view.getWidth() / 2);
                intent.putExtra("y", location[1]);
                Log.d("location x:", location[0] + "");
                Log.d("location y:", location[1] + "");
                // chipAreaById returns a boxed Integer for the tapped view, so the extra holds the
                // area number from 1 to 17.
                intent.putExtra("chipArea", chipAreaById.get(view.getId()));
                LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);
            }

        } catch (Exception e) {
            // Any exception during the tap is printed, and no broadcast is sent for that tap.
            e.printStackTrace();
        }

    }

    @Override
    public void onStop() {
        // Stopping clears the board, so a user who comes back sees the idle state instead of an
        // old round.
        resetGameState();
        pendingStartText.setVisibility(View.INVISIBLE);
        // Cancelling drops every pending task, such as showing the dice, removing a gif or
        // resetting the board. A cancelled java.util.Timer throws IllegalStateException on any
        // later schedule call, so timerCancelled tells each scheduling site to create a new Timer
        // first.
        timer.cancel();
        timerCancelled = true;
        super.onStop();
        Log.d("HiloFragment", "onStop");
    }

    @Override
    public void onResume() {
        // Receivers are registered on each resume and removed on each pause. Game messages sent
        // while the fragment is paused are never seen, and the board only catches up with the next
        // message that arrives.
        super.onResume();
        Log.d("HiloFragment", "onResume");
        IntentFilter intentFilter = new IntentFilter();
        //broadcast game msg
        intentFilter.addAction("GAME_MESSAGE_HILO_NOTIFY");
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(gameMsgReceiver, intentFilter);
        // update user's online value after chip in success
        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction("UPDATE_MY_HILO_CHIP_INFO");
        // The second receiver handles confirmed chip-ins separately from game messages, through
        // its own action.
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(chipInfoReceiver, intentFilter2);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("HiloFragment", "onPause");
        // Unregistering here matches the registration in onResume, so neither receiver is ever
        // registered twice at once.
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(gameMsgReceiver);
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(chipInfoReceiver);

    }


    /**
     * reset game state
     */
    private void resetGameState() {
        // Clearing gaming first stops onClick from sending chip-in requests, even before the views
        // below are reset.
        gaming = false;
        Log.d("isGaming", "GAME_NOT_PLAYING "+ gaming);
        // userChipTotals must hold 0 for every area from 1 to 17. chipInfoReceiver adds to the
        // stored value, and a missing key would unbox null. The lost-round check in showHiloResult
        // also sums these values.
        userChipTotals.put(1, 0L);
        userChipTotals.put(2, 0L);
        userChipTotals.put(3, 0L);
        userChipTotals.put(4, 0L);
        userChipTotals.put(5, 0L);
        userChipTotals.put(6, 0L);
        userChipTotals.put(7, 0L);
        userChipTotals.put(8, 0L);
        userChipTotals.put(9, 0L);
        userChipTotals.put(10, 0L);
        userChipTotals.put(11, 0L);
        userChipTotals.put(12, 0L);
        userChipTotals.put(13, 0L);
        userChipTotals.put(14, 0L);
        userChipTotals.put(15, 0L);
        userChipTotals.put(16, 0L);
        userChipTotals.put(17, 0L);

        // Labels are set to zero here and hidden further down. A later update then only needs to
        // set the text and show the label.
        myChip1.setText("0");
        myChip2.setText("0");
        myChip3.setText("0");
        myChip4.setText("0");
        myChip5.setText("0");
        myChip6.setText("0");
        myChip7.setText("0");
        myChip8.setText("0");
        myChip9.setText("0");
        myChip10.setText("0");
        myChip11.setText("0");
        myChip12.setText("0");
        myChip13.setText("0");
        myChip14.setText("0");
        myChip15.setText("0");
        myChip16.setText("0");
        myChip17.setText("0");

        chipTotal1.setText("0");
        chipTotal2.setText("0");
        chipTotal3.setText("0");
        chipTotal4.setText("0");
        chipTotal5.setText("0");
        chipTotal6.setText("0");
        chipTotal7.setText("0");
        chipTotal8.setText("0");
        chipTotal9.setText("0");
        chipTotal10.setText("0");
        chipTotal11.setText("0");
        chipTotal12.setText("0");
        chipTotal13.setText("0");
        chipTotal14.setText("0");
        chipTotal15.setText("0");
        chipTotal16.setText("0");
        chipTotal17.setText("0");

        // Tile and times colours return to the normal pair, undoing the win colours set by
        // showHiloResult.
        hiloTile1.setTextColor(getResources().getColor(R.color.chip_big_text_color));
        hiloTile2.setTextColor(getResources().getColor(R.color.chip_big_text_color));
        hiloTile3.setTextColor(getResources().getColor(R.color.chip_big_text_color));
        hiloTile4.setTextColor(getResources().getColor(R.color.chip_big_text_color));
        hiloTile5.setTextColor(getResources().getColor(R.color.chip_big_text_color));
        hiloTile6.setTextColor(getResources().getColor(R.color.chip_big_text_color));
        hiloTile7.setTextColor(getResources().getColor(R.color.chip_big_text_color));
        hiloTile8.setTextColor(getResources().getColor(R.color.chip_big_text_color));
        hiloTile9.setTextColor(getResources().getColor(R.color.chip_big_text_color));
        hiloTile10.setTextColor(getResources().getColor(R.color.chip_big_text_color));
        hiloTile11.setTextColor(getResources().getColor(R.color.chip_big_text_color));
        hiloTile12.setTextColor(getResources().getColor(R.color.chip_big_text_color));
        hiloTile13.setTextColor(getResources().getColor(R.color.chip_big_text_color));
        hiloTile14.setTextColor(getResources().getColor(R.color.chip_big_text_color));
        hiloTile15.setTextColor(getResources().getColor(R.color.chip_big_text_color));
        hiloTile16.setTextColor(getResources().getColor(R.color.chip_big_text_color));
        hiloTile17.setTextColor(getResources().getColor(R.color.chip_big_text_color));

        hiloTimes1.setTextColor(getResources().getColor(R.color.chip_small_text_color));
        hiloTimes2.setTextColor(getResources().getColor(R.color.chip_small_text_color));
        hiloTimes3.setTextColor(getResources().getColor(R.color.chip_small_text_color));
        hiloTimes4.setTextColor(getResources().getColor(R.color.chip_small_text_color));
        hiloTimes5.setTextColor(getResources().getColor(R.color.chip_small_text_color));
        hiloTimes6.setTextColor(getResources().getColor(R.color.chip_small_text_color));
        hiloTimes7.setTextColor(getResources().getColor(R.color.chip_small_text_color));
        hiloTimes8.setTextColor(getResources().getColor(R.color.chip_small_text_color));
        hiloTimes9.setTextColor(getResources().getColor(R.color.chip_small_text_color));
        hiloTimes10.setTextColor(getResources().getColor(R.color.chip_small_text_color));
        hiloTimes11.setTextColor(getResources().getColor(R.color.chip_small_text_color));
        hiloTimes12.setTextColor(getResources().getColor(R.color.chip_small_text_color));
        hiloTimes13.setTextColor(getResources().getColor(R.color.chip_small_text_color));
        hiloTimes14.setTextColor(getResources().getColor(R.color.chip_small_text_color));
        hiloTimes15.setTextColor(getResources().getColor(R.color.chip_small_text_color));
        hiloTimes16.setTextColor(getResources().getColor(R.color.chip_small_text_color));
        hiloTimes17.setTextColor(getResources().getColor(R.color.chip_small_text_color));

        // Every container gets the plain background back, replacing hilo_chip_win_bg on the areas
        // that won.
        chipContainer1.setBackgroundResource(R.drawable.hilo_chip_bg);
        chipContainer2.setBackgroundResource(R.drawable.hilo_chip_bg);
        chipContainer3.setBackgroundResource(R.drawable.hilo_chip_bg);
        chipContainer4.setBackgroundResource(R.drawable.hilo_chip_bg);
        chipContainer5.setBackgroundResource(R.drawable.hilo_chip_bg);
        chipContainer6.setBackgroundResource(R.drawable.hilo_chip_bg);
        chipContainer7.setBackgroundResource(R.drawable.hilo_chip_bg);
        chipContainer8.setBackgroundResource(R.drawable.hilo_chip_bg);
        chipContainer9.setBackgroundResource(R.drawable.hilo_chip_bg);
        chipContainer10.setBackgroundResource(R.drawable.hilo_chip_bg);
        chipContainer11.setBackgroundResource(R.drawable.hilo_chip_bg);
        chipContainer12.setBackgroundResource(R.drawable.hilo_chip_bg);
        chipContainer13.setBackgroundResource(R.drawable.hilo_chip_bg);
        chipContainer14.setBackgroundResource(R.drawable.hilo_chip_bg);
        chipContainer15.setBackgroundResource(R.drawable.hilo_chip_bg);
        chipContainer16.setBackgroundResource(R.drawable.hilo_chip_bg);
        chipContainer17.setBackgroundResource(R.drawable.hilo_chip_bg);

        // All diamond icons and stake labels are hidden, so an area shows nothing until a message
        // or chip-in gives it a value.
        myDiamond1.setVisibility(View.INVISIBLE);
        myDiamond2.setVisibility(View.INVISIBLE);
        myDiamond3.setVisibility(View.INVISIBLE);
        myDiamond4.setVisibility(View.INVISIBLE);
        myDiamond5.setVisibility(View.INVISIBLE);
        myDiamond6.setVisibility(View.INVISIBLE);
        myDiamond7.setVisibility(View.INVISIBLE);
        myDiamond8.setVisibility(View.INVISIBLE);
        myDiamond9.setVisibility(View.INVISIBLE);
        myDiamond10.setVisibility(View.INVISIBLE);
        myDiamond11.setVisibility(View.INVISIBLE);
        myDiamond12.setVisibility(View.INVISIBLE);
        myDiamond13.setVisibility(View.INVISIBLE);
        myDiamond14.setVisibility(View.INVISIBLE);
        myDiamond15.setVisibility(View.INVISIBLE);
        myDiamond16.setVisibility(View.INVISIBLE);
        myDiamond17.setVisibility(View.INVISIBLE);

        totalDiamond1.setVisibility(View.INVISIBLE);
        totalDiamond2.setVisibility(View.INVISIBLE);
        totalDiamond3.setVisibility(View.INVISIBLE);
        totalDiamond4.setVisibility(View.INVISIBLE);
        totalDiamond5.setVisibility(View.INVISIBLE);
        totalDiamond6.setVisibility(View.INVISIBLE);
        totalDiamond7.setVisibility(View.INVISIBLE);
        totalDiamond8.setVisibility(View.INVISIBLE);
        totalDiamond9.setVisibility(View.INVISIBLE);
        totalDiamond10.setVisibility(View.INVISIBLE);
        totalDiamond11.setVisibility(View.INVISIBLE);
        totalDiamond12.setVisibility(View.INVISIBLE);
        totalDiamond13.setVisibility(View.INVISIBLE);
        totalDiamond14.setVisibility(View.INVISIBLE);
        totalDiamond15.setVisibility(View.INVISIBLE);
        totalDiamond16.setVisibility(View.INVISIBLE);
        totalDiamond17.setVisibility(View.INVISIBLE);

        chipTotal1.setVisibility(View.INVISIBLE);
        chipTotal2.setVisibility(View.INVISIBLE);
        chipTotal3.setVisibility(View.INVISIBLE);
        chipTotal4.setVisibility(View.INVISIBLE);
        chipTotal5.setVisibility(View.INVISIBLE);
        chipTotal6.setVisibility(View.INVISIBLE);
        chipTotal7.setVisibility(View.INVISIBLE);
        chipTotal8.setVisibility(View.INVISIBLE);
        chipTotal9.setVisibility(View.INVISIBLE);
        chipTotal10.setVisibility(View.INVISIBLE);
        chipTotal11.setVisibility(View.INVISIBLE);
        chipTotal12.setVisibility(View.INVISIBLE);
        chipTotal13.setVisibility(View.INVISIBLE);
        chipTotal14.setVisibility(View.INVISIBLE);
        chipTotal15.setVisibility(View.INVISIBLE);
        chipTotal16.setVisibility(View.INVISIBLE);
        chipTotal17.setVisibility(View.INVISIBLE);

        myChip1.setVisibility(View.INVISIBLE);
        myChip2.setVisibility(View.INVISIBLE);
        myChip3.setVisibility(View.INVISIBLE);
        myChip4.setVisibility(View.INVISIBLE);
        myChip5.setVisibility(View.INVISIBLE);
        myChip6.setVisibility(View.INVISIBLE);
        myChip7.setVisibility(View.INVISIBLE);
        myChip8.setVisibility(View.INVISIBLE);
        myChip9.setVisibility(View.INVISIBLE);
        myChip10.setVisibility(View.INVISIBLE);
        myChip11.setVisibility(View.INVISIBLE);
        myChip12.setVisibility(View.INVISIBLE);
        myChip13.setVisibility(View.INVISIBLE);
        myChip14.setVisibility(View.INVISIBLE);
        myChip15.setVisibility(View.INVISIBLE);
        myChip16.setVisibility(View.INVISIBLE);
        myChip17.setVisibility(View.INVISIBLE);

        // The result text and the waiting prompt return to their starting state. startCountdown
        // later shrinks this same prompt away when the next game begins.
        hiloResult.setText("");
        pendingStartText.setVisibility(View.VISIBLE);
        pendingStartText.setText(R.string.game_ready_start);

        //start gif
        if (startGifView != null)
            gifContainer.removeView(startGifView);

        //end gif
        if (endGifView != null)
            gifContainer.removeView(endGifView);

        //hiden dice and pan
        panImage.setVisibility(View.INVISIBLE);
        // The dice are hidden but keep their last face images. The next result sets new faces
        // before they become visible again.
        dice1Image.setVisibility(View.INVISIBLE);
        dice2Image.setVisibility(View.INVISIBLE);
        dice3Image.setVisibility(View.INVISIBLE);

        //set timer countdown invisible
        timeCounter.setVisibility(View.INVISIBLE);
        // The indicator is hidden so that an idle board does not look like a game is running.
        playingIndicator.setVisibility(View.INVISIBLE);
        // 结束计时器
        if (countDownTimer != null) {
            try {
                // cancel stops any further onTick and onFinish calls, so an old countdown cannot
                // write to timeCounter after the reset.
                countDownTimer.cancel();
                timeCounter.setVisibility(View.INVISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * deal with the game result broadcast. it will show the game result
     */
    private BroadcastReceiver gameMsgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every message carries a Protocol.GameMsgNotify under the "res" extra, and the cast
            // assumes that type. msgtype then selects one of the six branches below.
            final Protocol.GameMsgNotify notify = (Protocol.GameMsgNotify) intent.getExtras().get("res");
            // game start
            if (1 == notify.getMsgtype()) {
                Log.d("isGaming", "GAME_SART " + gaming);
                // Resetting before the countdown starts clears whatever the previous round left on
                // the board, including a countdown that is still running.
                resetGameState();
                // seconds is the betting time remaining, so 15 becomes 15000 ms for
                // startCountdown.
                long time = notify.getSeconds() * 1000;
                Log.d("GAMETIME", time + "");
                startCountdown(time);
                // gaming is set only after the countdown and animation are set up. From this point
                // onClick sends chip-in requests.
                gaming = true;

            } else if (2 == notify.getMsgtype()) {
                // no game is running here, report the game as ended
                if (!gaming) {
                    Intent intent1 = new Intent("GAME_ENDED");
                    LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent1);
                }
            } else if (4 == notify.getMsgtype()) {
                // game result
                gaming = false;
                Log.d("isGaming", "GAME_RESULT " + gaming);
                Log.d("GAME_RESULT", "GAME_RESULT");
                // The start gif stays in the container for the whole betting phase. Only this
                // branch or resetGameState removes it, and clearing the reference stops a second
                // removal attempt.
                gifContainer.removeView(startGifView);
                startGifView = null;
                // showEndGif plays the end animation. When the animation finishes, or after 2000
                // ms, it calls showHiloResult with this same notify.
                showEndGif(R.drawable.hilo_end, gifContainer, notify);

                //set up timer to show the dice
                if (timerCancelled) {
                    timer = new Timer(true);
                    timerCancelled = false;
                }
                // After 1000 ms the dice faces from the result are shown on the pan while the end
                // gif is still playing. The gif's removal at about 2000 ms then leads on to
                // showHiloResult.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            // A TimerTask runs on the Timer's background thread, so every view
                            // change is posted to the UI thread. If getActivity() returns null
                            // here, the call throws and the catch below prints it.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d("HIlOISSUE", "set result VISIBLE");
                                    dice1Image.setImageResource(dice1Faces.get(notify.getHiloresult().getHilo1()));
                                    dice2Image.setImageResource(dice2Faces.get(notify.getHiloresult().getHilo2()));
                                    dice3Image.setImageResource(dice3Faces.get(notify.getHiloresult().getHilo3()));
                                    panImage.setVisibility(View.VISIBLE);
                                    dice1Image.setVisibility(View.VISIBLE);
                                    dice2Image.setVisibility(View.VISIBLE);
                                    dice3Image.setVisibility(View.VISIBLE);
                                    playingIndicator.setVisibility(View.INVISIBLE);
                                    //after 1000ms, game ended,need show result
                                    Intent intent2 = new Intent("GAME_ENDED");
                                    LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent2);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 1000);

            } else if (3 == notify.getMsgtype()) {
                try {
                    //update field
                    for (Protocol.ChipInfo chipInfo : notify.getChipinfosList()) {
                        Log.d("NOTIFY_CHIP", chipInfo.getChiparea() + " " + chipInfo.getChipvalue());
                        chipTotalTexts.get(chipInfo.getChiparea()).setVisibility(View.VISIBLE);
                        float total = chipInfo.getChipvalue();
                        // Values of 1000 or more are shown in thousands and values of a million or
                        // more in millions, using float division. 2500 gives "2.5K", 1500000 gives
                        // "1.5M" and 999 stays "999". The float text is not rounded, so 1234 shows
                        // as "1.234K".
                        if (total >= 1000 && total < 1000000) {
                            chipTotalTexts.get(chipInfo.getChiparea()).setText(chipInfo.getChipvalue() / 1000f + "K");
                        } else if (total >= 1000000) {
                            chipTotalTexts.get(chipInfo.getChiparea()).setText(chipInfo.getChipvalue() / 1000000f + "M");
                        } else {
                            // Below 1000 the raw value is shown as it is, so 0 appears as "0" with
                            // its diamond icon visible.
                            chipTotalTexts.get(chipInfo.getChiparea()).setText(chipInfo.getChipvalue() + "");
                        }
                        totalDiamondImages.get(chipInfo.getChiparea()).setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (5 == notify.getMsgtype()) {
                // game running
                try {
                    // Message 5 restores a game that is already in progress in one step: the
                    // countdown, all area totals and the user's own stakes.
                    long time = notify.getSeconds() * 1000;
                    Log.d("GAME_GAMING", "GAME_GAMING " + time);
                    // With no time left, only the chip values are refreshed, and gaming keeps
                    // whatever value it already had.
                    if (time > 0) {
                        gaming = true;
                        Log.d("isGaming", "GAME_GAMING " + gaming);
                        // Unlike startCountdown, this branch shows the counter at once and plays
                        // no shrink animation or start gif. With 7400 ms left, the first tick
                        // shows "7".
                        countDownTimer = new CountDownTimer(time, 1000) {
                            public void onTick(long millisUntilFinished) {
                                timeCounter.setText(millisUntilFinished / 1000 + "");
                            }

                            public void onFinish() {
                                timeCounter.setText("0");
                                timeCounter.setVisibility(View.INVISIBLE);
                            }
                        }.start();
                        timeCounter.setVisibility(View.VISIBLE);
                        playingIndicator.setVisibility(View.VISIBLE);
                    }

                    //update total field
                    for (Protocol.ChipInfo chipInfo : notify.getChipinfosList()) {
                        Log.d("NOTIFY_CHIP", chipInfo.getChiparea() + " " + chipInfo.getChipvalue());
                        // Total labels are filled here with the same K/M rules used for message 3.
                        chipTotalTexts.get(chipInfo.getChiparea()).setVisibility(View.VISIBLE);
                        float total = chipInfo.getChipvalue();
                        if (total >= 1000 && total < 1000000) {
                            chipTotalTexts.get(chipInfo.getChiparea()).setText(chipInfo.getChipvalue() / 1000f + "K");
                        } else if (total >= 1000000) {
                            chipTotalTexts.get(chipInfo.getChiparea()).setText(chipInfo.getChipvalue() / 1000000f + "M");
                        } else {
                            chipTotalTexts.get(chipInfo.getChiparea()).setText(chipInfo.getChipvalue() + "");
                        }
                        totalDiamondImages.get(chipInfo.getChiparea()).setVisibility(View.VISIBLE);
                    }

                    //update the user's own field
                    for (Protocol.UserChipInfo userChipInfo : notify.getUserchipsList()) {
                        myDiamondImages.get(userChipInfo.getChiparea()).setVisibility(View.VISIBLE);
                        // Storing the total in userChipTotals lets a later chipInfoReceiver add
                        // new chips on top of it instead of starting from zero. With 3000 stored,
                        // a 500 chip shows "3.5K".
                        long total = userChipInfo.getChiptotal();
                        userChipTotals.put(userChipInfo.getChiparea(), total);
                        if (total >= 1000 && total < 1000000) {
                            myChipTexts.get(userChipInfo.getChiparea()).setText(total / 1000f + "K");
                        } else if (total >= 1000000) {
                            myChipTexts.get(userChipInfo.getChiparea()).setText(total / 1000000f + "M");
                        } else {
                            myChipTexts.get(userChipInfo.getChiparea()).setText(total + "");
                        }
                        myChipTexts.get(userChipInfo.getChiparea()).setVisibility(View.VISIBLE);
                    }
                    // The waiting prompt is hidden only after all lists have been applied. An
                    // exception earlier in the block leaves it visible.
                    pendingStartText.setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (6 == notify.getMsgtype()) {
                // game not playing
                gaming = false;
                // Message 6 puts the board into the idle state with the waiting prompt and no
                // indicator.
                Log.d("isGaming", "GAME_NOT_PLAYING " + gaming);
                resetGameState();
                pendingStartText.setVisibility(View.VISIBLE);
                pendingStartText.setText(R.string.game_ready_start);
                playingIndicator.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * after chip in success , need update my chip info
     */
    private BroadcastReceiver chipInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The sender supplies the amount of the accepted chip and its area. The area must be
            // from 1 to 17: the default of 0 for a missing extra has no view and no stored total.
            long chipValue = intent.getLongExtra("chip_value", 0);
            int area = intent.getIntExtra("chip_area", 0);

            //update user's Text
            myDiamondImages.get(area).setVisibility(View.VISIBLE);
            // The new chip is added to the running stake. With 800 stored and a 500 chip, the
            // total becomes 1300 and the label reads "1.3K".
            long total = chipValue + userChipTotals.get(area);
            userChipTotals.put(area, total);
            if (total >= 1000 && total < 1000000) {
                myChipTexts.get(area).setText(total / 1000f + "K");

            } else if (total >= 1000000) {
                myChipTexts.get(area).setText(total / 1000000f + "M");
            } else {
                myChipTexts.get(area).setText(total + "");
            }
            // The label is shown after its text is set, because resetGameState hid every stake
            // label.
            myChipTexts.get(area).setVisibility(View.VISIBLE);
        }
    };

    /**
     * show the start gif
     *
     * @param resId
     * @param view
     */
    public void showStartGif(int resId, RelativeLayout view) {
        Log.d("HIlOISSUE", "showGif");
        try {
            // A new ImageView is created for each start. The field keeps it so that the result
            // message and resetGameState can remove it from the container.
            startGifView = new ImageView(HiloFragment.this.getActivity());
            GifDrawable gifDrawable = new GifDrawable(HiloFragment.this.getActivity().getResources(), resId);
            // A loop count of 1 plays the gif once, and the completion listener then makes the
            // countdown visible.
            gifDrawable.setLoopCount(1);
            gifDrawable.addAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationCompleted(int loopNumber) {
                    Log.d("HIlOISSUE", "set timer VISIBLE");
                    timeCounter.setVisibility(View.VISIBLE);
                }
            });
            // The gif keeps its natural size and is centred in gifContainer both ways.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            startGifView.setImageDrawable(gifDrawable);

            //set up timer to show the time counter
            if (timerCancelled) {
                timer = new Timer(true);
                timerCancelled = false;
            }
            // The task at 1980 ms also shows the counter, so timeCounter appears even if the gif's
            // completion callback does not run. If both run, the second call changes nothing.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            timeCounter.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }, 1980);

            // Elevation exists from API 21 on. A higher elevation draws the gif above sibling
            // views that have less elevation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                float elevation = HiloFragment.this.getActivity().getResources().getDimension(R.dimen.hilo_gif_elevation);
                startGifView.setElevation(elevation);
            }
            gifContainer.addView(startGifView, layoutParams);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * show the the end gif
     *
     * @param resId     the gif resource id
     * @param view      where show the gif
     * @param notify
     */
    public void showEndGif(int resId, final RelativeLayout view, final Protocol.GameMsgNotify notify) {
        Log.d("HIlOISSUE", "showEndGif");
        try {
            // The end gif can finish in two ways: its own completion callback or a timer task at
            // 2000 ms. Whichever runs first removes the view and sets endGifView to null, so the
            // other finds null and does nothing. showHiloResult therefore runs once per result.
            endGifView = new ImageView(HiloFragment.this.getActivity());
            GifDrawable gifDrawable = new GifDrawable(HiloFragment.this.getActivity().getResources(), resId);
            gifDrawable.setLoopCount(1);
            gifDrawable.addAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationCompleted(int loopNumber) {
                    if (endGifView != null) {
                        Log.d("HIlOISSUE", "removeView mGifView");
                        gifContainer.removeView(endGifView);
                        endGifView = null;
                        showHiloResult(notify);
                    }
                }
            });
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            // The gif is centred like the start gif, in the same container.
            endGifView.setImageDrawable(gifDrawable);
            //set up timer to remove the end gif and show the result
            if (timerCancelled) {
                timer = new Timer(true);
                timerCancelled = false;
            }
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The null check is repeated inside the posted Runnable, because the gif's
                    // callback may clear endGifView between the two checks.
                    if (endGifView != null) {
                        Log.d("HIlOISSUE", "removeView mGifView");
                        // Once the fragment is detached, getActivity() returns null and nothing is
                        // posted. The result is not shown, and the 4000 ms reset is never
                        // scheduled.
                        if (HiloFragment.this.getActivity() != null) {
                            HiloFragment.this.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (view != null && endGifView != null) {
                                        view.removeView(endGifView);
                                        endGifView = null;
                                        showHiloResult(notify);
                                    }
                                }
                            });
                        }
                    }
                }
            }, 2000);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                float elevation = HiloFragment.this.getActivity().getResources().getDimension(R.dimen.hilo_gif_elevation);
                endGifView.setElevation(elevation);
            }
            gifContainer.addView(endGifView, layoutParams);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * show the game result windows
     *
     * @param notify
     */
    private void showHiloResult(Protocol.GameMsgNotify notify) {

        Log.d("HIlOISSUE", "showHiloResult");
        Log.d("HIlOISSUE", "showHiloResult 0");

        // notify carries both the dice outcome, whose win list names the winning areas, and this
        // user's chip result with balance and winnings.
        Protocol.HiloResult hiloResult = notify.getHiloresult();
        Log.d("HIlOISSUE", "showHiloResult 0");
        Protocol.ChipResult chipResult =notify.getResult();
        Log.d("HIlOISSUE", "showHiloResult 0");
        List<Protocol.HiloInfo> hiloInfoList = hiloResult.getWininfosList();
        Log.d("HIlOISSUE", "showHiloResult 1");
        for (Protocol.HiloInfo hiloInfo : hiloInfoList) {

            // Each winning area gets the win background and both win text colours. resetGameState
            // undoes all three 4000 ms later.
            chipContainers.get(hiloInfo.getArea()).setBackgroundResource(R.drawable.hilo_chip_win_bg);
            hiloTileTexts.get(hiloInfo.getArea()).setTextColor(getResources().getColor(R.color.chip_big_text_color_win));
            hiloTimesTexts.get(hiloInfo.getArea()).setTextColor(getResources().getColor(R.color.chip_small_text_color_win));
        }
        Log.d("HIlOISSUE", "showHiloResult 2");


        // totalvalue is used as the user's new diamond balance. A value of 0 leaves the cached
        // balance unchanged and sends no BALANCE_CHANGE.
        if (0 != chipResult.getTotalvalue()) {

            Log.d("chipResult", "  totalValue: " + chipResult.getTotalvalue());

            Log.d("facebookissue", "showHiloResult");
            // The cached user info is rebuilt through its builder with the new diamond value and
            // stored back on the application, where BALANCE_CHANGE listeners can read it.
            HiloLiveApplication.getInstance().selfUserInfo = HiloLiveApplication.getInstance().selfUserInfo.toBuilder().setDiamond(chipResult.getTotalvalue()).build();
            //send broadcast to update diamond value
            Intent as = new Intent("BALANCE_CHANGE");
            LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(as);
        }
        Log.d("HIlOISSUE", "showHiloResult 3");

        Log.d("NOTIFY_CHIP", "Winvalue: " + chipResult.getWinvalue());
        // A positive win counts toward the daily tasks and shows the win dialog with the amount
        // won.
        if (chipResult.getWinvalue() > 0) {
            try {
                updateDailyWinTasks(notify);
                // A win dialog still shown under the same tag is removed in the same transaction
                // that adds the new one, so at most one is present at a time.
                FragmentTransaction ft2 = getFragmentManager().beginTransaction();
                Fragment gamWinDialog = getFragmentManager().findFragmentByTag("gamWinDialog");
                if (null != gamWinDialog) {
                    ft2.remove(gamWinDialog);
                }
                // Adding the transaction to the back stack lets Back reverse it and close the
                // dialog.
                ft2.addToBackStack(null);
                GameWinDialog winDialog = new GameWinDialog();
                Bundle args2 = new Bundle();
                args2.putLong("winDiamondNum", chipResult.getWinvalue());
                winDialog.setArguments(args2);
                winDialog.show(ft2, "gamWinDialog");

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else { // lose the game
            // With no win, the lost message appears only if the user placed chips this round; a
            // user with no stakes gets no message. The totals come from userChipTotals, which
            // reset at each game start.
            long totalBet = 0;
            for (long value : userChipTotals.values()) {
                totalBet += value;
            }
            if (totalBet > 0) {
                pendingStartText.setVisibility(View.VISIBLE);
                pendingStartText.setText(R.string.msg_game_lost);
            }


        }

        //show the chip ranking
        if (HiloLiveApplication.getInstance().isAnchor && (notify.getUserwinsList().size() > 0 || notify.getUserlosesList().size() > 0)) {
            try {
                FragmentTransaction ft2 = getFragmentManager().beginTransaction();
                Fragment gamWinDialog = getFragmentManager().findFragmentByTag("gameChipRankDialog");
                if (null != gamWinDialog) {
                    ft2.remove(gamWinDialog);
                }
                ft2.addToBackStack(null);
                GameChipRankDialog winDialog = new GameChipRankDialog();
                notify.getUserwinsList();
                Bundle args2 = new Bundle();
                // The cast to Serializable requires the returned lists to implement it. Otherwise
                // a ClassCastException is thrown and the catch below prints it.
                args2.putSerializable("userWin", (Serializable) notify.getUserwinsList());
                args2.putSerializable("userLose", (Serializable) notify.getUserlosesList());
                winDialog.setArguments(args2);
                winDialog.show(ft2, "gameChipRankDialog");
            } catch (Exception e) {
                e.printStackTrace();

            }
        }

        Log.d("HIlOISSUE", "showHiloResult starte reset timer");
        //set up timer to reset the game
        if (timerCancelled) {
            timer = new Timer(true);
            timerCancelled = false;
        }
        // Four seconds after the result appears, resetGameState returns the board to idle:
        // highlights are removed and the dice hidden, unless a new start message has already reset
        // it.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    Log.d("HIlOISSUE", "showHiloResult in reset timer");
                    if (HiloFragment.this.getActivity() != null) {
                        HiloFragment.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("HIlOISSUE", "showHiloResult end game reset value");
                                resetGameState();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 4000);

    }

    /**
     * 根据游戏的奖励记录更新每日任务表
     */

    private void  updateDailyWinTasks(Protocol.GameMsgNotify notify) {
        try {
            // Only wins whose notify uid matches this user's uid are counted.
            if (HiloLiveApplication.getInstance().selfUid == notify.getUid()) {
            Date date = new Date();
            // The count is kept in the "task" preferences under a key made of today's yyyy-MM-dd
            // date plus _WIN_GAME_NUM. It therefore starts again from 0 on each local day.
            SharedPreferences task = HiloLiveApplication.getInstance().getSharedPreferences("task", HiloLiveApplication.MODE_PRIVATE);
            SharedPreferences.Editor editor = task.edit();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            int winGameNum = task.getInt(format.format(date) + "_WIN_GAME_NUM", 0);
            try {
                // Formatting and then parsing drops the time of day, leaving midnight of today in
                // local time. That timestamp is the lastUpdateDate that ties the task rows to the
                // day.
                date = format.parse(format.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The count stops at 20. After the 20th win of a day, neither the preferences nor the
            // task rows change, and no CHECK_TASK is sent.
            if (winGameNum < 20) {
                winGameNum++;
                editor.putInt(format.format(date) + "_WIN_GAME_NUM", winGameNum);
                // commit writes the new count synchronously before any database row changes.
                editor.commit();
                UserDailyTasks userTask = new UserDailyTasks();
                userTask.setUid(HiloLiveApplication.getInstance().selfUid);
                userTask.setCompleted(0);
                userTask.setLastUpdateDate(date.getTime());
                // The first win of the day inserts rows for four task ids, all with progress 1.
                // Later wins update fewer rows: wins 2 to 3 update three rows, 4 to 10 two rows,
                // and 11 to 20 one row. The 5th win, for example, sets T0011 and T0012 to progress
                // 5.
                if (1 >= winGameNum) {
                    userTask.setTaskId("T0009");
                    userTask.setProgress(winGameNum);
                    HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insert(userTask);
                    userTask.setTaskId("T0010");
                    HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insert(userTask);
                    userTask.setTaskId("T0011");
                    HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insert(userTask);
                    userTask.setTaskId("T0012");
                    HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insert(userTask);
                } else if (3 >= winGameNum) {
                    // Each row is found by uid, today's midnight timestamp and task id. unique()
                    // expects at most one matching row.
                    UserDailyTasks t = HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().queryBuilder().where(UserDailyTasksDao.Properties.uid.eq(HiloLiveApplication.getInstance().selfUid),
                            UserDailyTasksDao.Properties.lastUpdateDate.eq(date.getTime()), UserDailyTasksDao.Properties.taskId.eq("T0010")).unique();
                    t.setProgress(winGameNum);
                    HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(t);

                    t = HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().queryBuilder().where(UserDailyTasksDao.Properties.uid.eq(HiloLiveApplication.getInstance().selfUid),
                            UserDailyTasksDao.Properties.lastUpdateDate.eq(date.getTime()), UserDailyTasksDao.Properties.taskId.eq("T0011")).unique();
                    t.setProgress(winGameNum);
                    HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(t);

                    t = HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().queryBuilder().where(UserDailyTasksDao.Properties.uid.eq(HiloLiveApplication.getInstance().selfUid),
                            UserDailyTasksDao.Properties.lastUpdateDate.eq(date.getTime()), UserDailyTasksDao.Properties.taskId.eq("T0012")).unique();
                    t.setProgress(winGameNum);
                    HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(t);
                } else if (10 >= winGameNum) {
                    UserDailyTasks t = HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().queryBuilder().where(UserDailyTasksDao.Properties.uid.eq(HiloLiveApplication.getInstance().selfUid),
                            UserDailyTasksDao.Properties.lastUpdateDate.eq(date.getTime()), UserDailyTasksDao.Properties.taskId.eq("T0011")).unique();
                    t.setProgress(winGameNum);
                    HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(t);

                    t = HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().queryBuilder().where(UserDailyTasksDao.Properties.uid.eq(HiloLiveApplication.getInstance().selfUid),
                            UserDailyTasksDao.Properties.lastUpdateDate.eq(date.getTime()), UserDailyTasksDao.Properties.taskId.eq("T0012")).unique();
                    t.setProgress(winGameNum);
                    HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(t);
                } else if (20 >= winGameNum) {
                    UserDailyTasks t = HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().queryBuilder().where(UserDailyTasksDao.Properties.uid.eq(HiloLiveApplication.getInstance().selfUid),
                            UserDailyTasksDao.Properties.lastUpdateDate.eq(date.getTime()), UserDailyTasksDao.Properties.taskId.eq("T0012")).unique();
                    t.setProgress(winGameNum);
                    HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(t);
                }
                // CHECK_TASK tells other listeners in the app that daily task progress has
                // changed.
                LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(new Intent("CHECK_TASK"));
            }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * start the count down
     * @param time
     */
    private void startCountdown(long time) {
        Log.d("HIlOISSUE", "dispearPenddingTxt");
        // When time is zero or negative, no countdown starts, but the prompt animation and start
        // gif still play.
        if (time > 0L) {
            // Ticks every 1000 ms show the whole seconds left by integer division, so 12400 ms
            // left shows "12".
            countDownTimer = new CountDownTimer(time, 1000) {
                public void onTick(long millisUntilFinished) {
                    Log.d("HIlOISSUE", "onTick " + millisUntilFinished/1000);
                    timeCounter.setText(millisUntilFinished / 1000 + "");
                }

                public void onFinish() {
                    Log.d("HIlOISSUE", "set timer INVISIBLE");
                    timeCounter.setText("0");
                    timeCounter.setVisibility(View.INVISIBLE);
                }
            }.start();
            // The counter stays hidden while the prompt shrinks and the start gif plays.
            // showStartGif shows it later.
            timeCounter.setVisibility(View.INVISIBLE);
        }
        // The prompt scales from full size to a tenth on both axes, around its centre in pixels
        // relative to the view. Width and height are read now, so a prompt that has not been laid
        // out yet pivots at 0,0.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0.1f, 1f, 0.1f, pendingStartText.getWidth() / 2, pendingStartText.getHeight() / 2);
        scaleAnimation.setDuration(500);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After the 500 ms shrink, the prompt is hidden and its text restored to the start
                // string for the next idle phase, and then the start gif plays.
                pendingStartText.setVisibility(View.INVISIBLE);
                pendingStartText.setText(R.string.game_ready_start);

                //show start gif
                showStartGif(R.drawable.hilo_start, gifContainer);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // startAnimation returns at once. The gif starts only from onAnimationEnd, about 500 ms
        // later.
        pendingStartText.startAnimation(scaleAnimation);
    }


    /**
     * There is one field per area for each kind of view. onCreateView binds them and also puts
     * them into the maps keyed by area, while resetGameState goes through the fields directly.
     */
    private TextView chipTotal1;
    private TextView chipTotal2;
    private TextView chipTotal3;
    private TextView chipTotal4;
    private TextView chipTotal5;
    private TextView chipTotal6;
    private TextView chipTotal7;
    private TextView chipTotal8;
    private TextView chipTotal9;
    private TextView chipTotal10;
    private TextView chipTotal11;
    private TextView chipTotal12;
    private TextView chipTotal13;
    private TextView chipTotal14;
    private TextView chipTotal15;
    private TextView chipTotal16;
    private TextView chipTotal17;

    /**
     * The myChip labels show the user's stake per area as text. The numeric value is kept in
     * userChipTotals.
     */
    private TextView myChip1;
    private TextView myChip2;
    private TextView myChip3;
    private TextView myChip4;
    private TextView myChip5;
    private TextView myChip6;
    private TextView myChip7;
    private TextView myChip8;
    private TextView myChip9;
    private TextView myChip10;
    private TextView myChip11;
    private TextView myChip12;
    private TextView myChip13;
    private TextView myChip14;
    private TextView myChip15;
    private TextView myChip16;
    private TextView myChip17;

    /**
     * Containers are plain Views, since only their background, click and window position are used.
     */
    private View chipContainer1;
    private View chipContainer2;
    private View chipContainer3;
    private View chipContainer4;
    private View chipContainer5;
    private View chipContainer6;
    private View chipContainer7;
    private View chipContainer8;
    private View chipContainer9;
    private View chipContainer10;
    private View chipContainer11;
    private View chipContainer12;
    private View chipContainer13;
    private View chipContainer14;
    private View chipContainer15;
    private View chipContainer16;
    private View chipContainer17;

    private ImageView myDiamond1;
    private ImageView myDiamond2;
    private ImageView myDiamond3;
    private ImageView myDiamond4;
    private ImageView myDiamond5;
    private ImageView myDiamond6;
    private ImageView myDiamond7;
    private ImageView myDiamond8;
    private ImageView myDiamond9;
    private ImageView myDiamond10;
    private ImageView myDiamond11;
    private ImageView myDiamond12;
    private ImageView myDiamond13;
    private ImageView myDiamond14;
    private ImageView myDiamond15;
    private ImageView myDiamond16;
    private ImageView myDiamond17;

    /**
     * The indicator is separate from the per-area views and shows only the running state.
     */
    private ImageView playingIndicator;

    private ImageView totalDiamond1;
    private ImageView totalDiamond2;
    private ImageView totalDiamond3;
    private ImageView totalDiamond4;
    private ImageView totalDiamond5;
    private ImageView totalDiamond6;
    private ImageView totalDiamond7;
    private ImageView totalDiamond8;
    private ImageView totalDiamond9;
    private ImageView totalDiamond10;
    private ImageView totalDiamond11;
    private ImageView totalDiamond12;
    private ImageView totalDiamond13;
    private ImageView totalDiamond14;
    private ImageView totalDiamond15;
    private ImageView totalDiamond16;
    private ImageView totalDiamond17;

    /**
     * Tile and times labels change only in colour here, never in text.
     */
    private TextView hiloTile1;
    private TextView hiloTile2;
    private TextView hiloTile3;
    private TextView hiloTile4;
    private TextView hiloTile5;
    private TextView hiloTile6;
    private TextView hiloTile7;
    private TextView hiloTile8;
    private TextView hiloTile9;
    private TextView hiloTile10;
    private TextView hiloTile11;
    private TextView hiloTile12;
    private TextView hiloTile13;
    private TextView hiloTile14;
    private TextView hiloTile15;
    private TextView hiloTile16;
    private TextView hiloTile17;

    private TextView hiloTimes1;
    private TextView hiloTimes2;
    private TextView hiloTimes3;
    private TextView hiloTimes4;
    private TextView hiloTimes5;
    private TextView hiloTimes6;
    private TextView hiloTimes7;
    private TextView hiloTimes8;
    private TextView hiloTimes9;
    private TextView hiloTimes10;
    private TextView hiloTimes11;
    private TextView hiloTimes12;
    private TextView hiloTimes13;
    private TextView hiloTimes14;
    private TextView hiloTimes15;
    private TextView hiloTimes16;
    private TextView hiloTimes17;

    /**
     * chiparea view Map
     */
    HashMap<Integer, View> chipContainers = new HashMap<>();

    /**
     * resource id to area
     */
    HashMap<Integer, Integer> chipAreaById = new HashMap<>();

    /**
     * area id to the user's chip total
     */
    HashMap<Integer, Long> userChipTotals = new HashMap<>();

    /**
     * my chip Text to area  id
     */
    HashMap<Integer, TextView> myChipTexts = new HashMap<>();
    /**
     * chip Total Text to area  id
     */
    HashMap<Integer, TextView> chipTotalTexts = new HashMap<>();

    /**
     * my chip diamond to area  id
     */
    HashMap<Integer, ImageView> myDiamondImages = new HashMap<>();
    /**
     * chip total diamond to area  id
     */
    HashMap<Integer, ImageView> totalDiamondImages = new HashMap<>();


    /**
     * area tile Text to area  id
     */
    HashMap<Integer, TextView> hiloTileTexts = new HashMap<>();

    /**
     * area times Text to area  id
     */
    HashMap<Integer, TextView> hiloTimesTexts = new HashMap<>();

    /**
     * pan image
     */
    private ImageView panImage;

    /**
     * hiloResult text view
     */
    private TextView hiloResult;

    /**
     * pend to begin text
     */
    private TextView pendingStartText;


    /**
     * dice 1
     */
    private ImageView dice1Image;

    /**
     * dice 2
     */
    private ImageView dice2Image;
    /**
     * dice 3
     */
    private ImageView dice3Image;

    /**
     * dice face images maps
     */
    HashMap<Integer, Integer> dice1Faces = new HashMap<>();
    /**
     * The second and third dice face maps are filled in onCreateView, as the first one is.
     */
    HashMap<Integer, Integer> dice2Faces = new HashMap<>();
    HashMap<Integer, Integer> dice3Faces = new HashMap<>();

    /**
     *  the state is playing or not playing
     */
    boolean gaming = false;

    /**
     * 开始游戏的gif
     */
    ImageView startGifView;

    /**
     * 显示结果的gif
     */
    ImageView endGifView;

    /**
     * gif的容器
     */
    RelativeLayout gifContainer;

    /**
     * 倒计时显示
     */
    AppCompatTextView timeCounter;

    /**
     * 计时器
     */
    CountDownTimer countDownTimer;

    /**
     * 计时器
     */
    Timer timer = new Timer(true);
    /**
     * 查看timer是否被取消了
     */
    boolean timerCancelled = false;

}
