/*
 * Hosts the live list pages in a ViewPager tied to a fixed TabLayout, opening on tab 1, with a
 * search button that starts SearchActivity. While resumed, it listens for the local
 * VIEW_PAGER_TAB_CHANGED broadcast, which the list fragments' empty-view buttons send, and
 * switches to the tab index that broadcast carries.
 */
package com.torrizo.hilolive.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.torrizo.hilolive.HiloLiveApplication;
import com.torrizo.hilolive.R;
import com.torrizo.hilolive.ui.adapter.LiveTabPagerAdapter;

public class VideoTabFragment extends Fragment {
    private static String TAG = VideoTabFragment.class.getSimpleName();
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private LiveTabPagerAdapter pagerAdapter;
    private ImageButton searchButton;
    private View rootView;

    /**
     * Reads the int "tabIndex" extra and jumps to that page; the list fragments always send 1.
     */
    private BroadcastReceiver tabSwitchReceiver = new BroadcastReceiver () {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            int tabIndex = (int) bundle.get("tabIndex");
            viewPager.setCurrentItem(tabIndex);
        }
    };
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built once and cached, so returning to this fragment keeps the same pager and adapter.
        if(rootView == null){
            rootView = inflater.inflate(R.layout.fragment_videotab, container, false);
            pagerAdapter = new LiveTabPagerAdapter(getFragmentManager(), getContext());
            viewPager = (ViewPager) rootView.findViewById(R.id.video_list_pager);
            viewPager.setAdapter(pagerAdapter);
            tabLayout = (TabLayout) rootView.findViewById(R.id.select_video_view);
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            tabLayout.setClickable(false);
            // Opens on index 1, the same tab that the empty-view buttons switch to.
            viewPager.setCurrentItem(1);

            searchButton = (ImageButton) rootView.findViewById(R.id.btn_search);
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), SearchActivity.class);
                    startActivity(intent);
                }
            });
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("VIEW_PAGER_TAB_CHANGED");

        // Registered only while resumed and removed in onPause, so tab switch broadcasts sent
        // while paused are not received.
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(tabSwitchReceiver, intentFilter);

    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(tabSwitchReceiver);
    }
}
