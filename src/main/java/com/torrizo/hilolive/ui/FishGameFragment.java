/*
 * Runs a fish-catching game surface and passes its events on as FishBundle objects on EventBus. A
 * tap sends a chip-in request as a local broadcast and posts code 1. Caught fish post code 3, and
 * clearing the whole catch posts code 4. Chip-in replies arrive as local broadcasts and are
 * re-posted as code 2. A code 5 bundle copies the last reply's total value into the user's diamond
 * balance. The receiver and the subscriber are live only between onResume and onPause, and
 * chipInResult is the state they share.
 */
package com.torrizo.hilolive.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrizo.hilolive.HiloLiveApplication;
import com.torrizo.hilolive.R;
import com.torrizo.hilolive.protocol.Protocol;
import com.torrizo.hilolive.ui.fishgame.Fish;
import com.torrizo.hilolive.ui.fishgame.FishBundle;
import com.torrizo.hilolive.ui.fishgame.FishSurfaceView;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FishGameFragment extends Fragment {
    FishSurfaceView fishView;

    HashMap<Integer, ImageView> imageViewsById = new HashMap<>();
    HashMap<Integer, TextView> textViewsById = new HashMap<>();
    HashMap<Integer, TextView> secondaryTextViewsById = new HashMap<>();
    HashMap<Integer, ImageView> secondaryImageViewsById = new HashMap<>();
    HashMap<Integer, Integer> integerValuesById = new HashMap<>();

    /**
     * The last chip-in reply. chipInfoReceiver writes it, and onFishResult reads it when a code 5
     * bundle arrives, so a reply must have come in before any code 5 bundle is handled.
     */
    Protocol.CUserChipInRes chipInResult;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fish, container, false);

        fishView = (FishSurfaceView) view.findViewById(R.id.fish_view);

        fishView.setOnFishListener(new FishSurfaceView.OnFishListener() {
            @Override
            public void onSurfaceClick() {
                Intent i = new Intent("USER_CHIP_IN_ACTION");
                // The cast requires the host activity to be a VideoActivity. The hook angle chosen
                // there decides which area the chip goes to.
                int positionX = ((VideoActivity)getActivity()).fishhookView.angle;
                // Both bounds are strict. An angle of 24 or -24 gives area 1, while 25, -25 or -30
                // gives area 2.
                if (positionX > -25 && positionX < 25) {
                    i.putExtra("chipArea", 1);
                } else {
                    i.putExtra("chipArea", 2);
                }
                LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(i);

                // Code 1 is posted after the chip-in broadcast has been sent, so subscribers learn
                // of the tap once the request is out.
                EventBus.getDefault().post(new FishBundle(1));
            }

            @Override
            public void onFishCaught(List<Fish> fishes) {
                // The caught fish travel in the bundle as the list handed over by the surface
                // view.
                EventBus.getDefault().post(new FishBundle(3, fishes));
            }

            @Override
            public void onAllCaught() {
                EventBus.getDefault().post(new FishBundle(4));
            }
        });


        return view;
    }

    private BroadcastReceiver chipInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context mContext, Intent intent) {
            // Both registered actions go through this cast. The intent must carry extras with a
            // CUserChipInRes under "res", and the reply is kept for a later code 5 bundle.
            chipInResult = (Protocol.CUserChipInRes) intent.getExtras().get("res");
            Protocol.FishResult answer = chipInResult.getFishresult();
            Log.d("fishresult", "onReceive: " + chipInResult.toString());
            EventBus.getDefault().post(new FishBundle(2, answer));
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // Registered here and unregistered in onPause, so events keep arriving after a pause.
        EventBus.getDefault().register(FishGameFragment.this);

        //注册鱼游戏信息监听
        IntentFilter chipInfoFilter = new IntentFilter();
        chipInfoFilter.addAction("UPDATE_MY_HILO_CHIP_INFO");
        // A refused cast ends as an empty catch, so the hook comes back and the balance is the server's.
        chipInfoFilter.addAction("CHIP_FAILED");
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(chipInfoReceiver, chipInfoFilter);
    }

    @Override
    public void onPause() {
        super.onPause();

        EventBus.getDefault().unregister(FishGameFragment.this);

        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(chipInfoReceiver);
    }

    @Subscribe
    public void onFishResult(FishBundle fishBundle) {
        // Only code 5 with a nonzero total updates the balance. A total of 0 leaves selfUserInfo
        // and the balance listeners untouched.
        if (fishBundle.getCode() == 5 && 0L != chipInResult.getTotalvalue()) {
            // selfUserInfo is replaced by a rebuilt copy that holds the new diamond value, not
            // changed in place.
            HiloLiveApplication.getInstance().selfUserInfo =
                    HiloLiveApplication.getInstance().selfUserInfo.toBuilder().setDiamond(chipInResult.getTotalvalue()).build();
            // The broadcast carries no extras. The new value exists only in the replaced
            // selfUserInfo.
            Intent intent = new Intent("BALANCE_CHANGE");
            LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
