/*
 * Shows the message screen as swipeable tabs. The pages come from MessagePagerAdapter, and a
 * TabLayout builds its tabs from the pager. The activity signals the pages only through local
 * broadcasts: every resume sends "LOAD_MSG_ACTION", and selecting the page at index 1 sends
 * "OFFICIAL_REFRESH_MSG".
 */
package com.torrizo.hilolive.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.torrizo.hilolive.HiloLiveApplication;
import com.torrizo.hilolive.R;
import com.torrizo.hilolive.ui.adapter.MessagePagerAdapter;

public class MessageTabs extends FragmentActivity {

    private MessagePagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_messagetab);
        pagerAdapter = new MessagePagerAdapter(getSupportFragmentManager(), this);
        viewPager = (ViewPager) findViewById(R.id.message_list_pager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Index 1 is the second tab; selecting index 0 sends nothing.
                if (position == 1) {
                    Intent offiMsgIntent = new Intent("OFFICIAL_REFRESH_MSG");
                    LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast
                            (offiMsgIntent);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tabLayout = (TabLayout) findViewById(R.id.select_message_view);
        // setupWithViewPager creates one tab per adapter page and keeps tab and page selection in
        // sync both ways; MODE_FIXED spreads the tabs evenly instead of letting them scroll.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("MessageTabs", "onResume");
        // Sent on every resume, including the first one right after onCreate.
        Intent loadIntent = new Intent("LOAD_MSG_ACTION");
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast
                (loadIntent);
    }
}
