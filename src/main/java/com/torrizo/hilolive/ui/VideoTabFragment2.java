/*
 * Hosts a three-page ViewPager under three text tabs (watch, hot, near) with an underline that
 * slides under the selected tab. Tab clicks and local broadcasts only move the pager; its
 * page-selected callback then calls selectTab, which animates the underline and recolours the
 * tabs, so every tab change passes through that one path. The view is inflated once and kept in
 * rootView, and each onCreateView puts the pager back on page 1. The broadcast receiver is
 * registered only between onResume and onPause.
 */
package com.torrizo.hilolive.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrizo.hilolive.HiloLiveApplication;
import com.torrizo.hilolive.R;
import com.torrizo.hilolive.ui.adapter.LiveTabsNewPagerAdapter;

public class VideoTabFragment2 extends Fragment implements View.OnClickListener{

    private static String TAG = VideoTabFragment.class.getSimpleName();

    private View rootView;

    private TextView underline;

    private TextView watchTab;
    private TextView hotTab;
    private TextView nearTab;
    /**
     * Starts at 1 because the underline is laid out under the hot tab, so selecting page 1 at
     * start returns early with no animation.
     */
    private int currentTab = 1;

    private ImageButton searchButton;

    private ViewPager viewPager;
    private LiveTabsNewPagerAdapter pagerAdapter;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Later calls skip this block and reuse the cached view, so listeners, adapter and
        // underline layout are set up only once.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_videotab_new, container, false);

            viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);

            watchTab = (TextView) rootView.findViewById(R.id.watch);
            hotTab = (TextView) rootView.findViewById(R.id.hot);
            nearTab = (TextView) rootView.findViewById(R.id.near);
            underline = (TextView) rootView.findViewById(R.id.underline);

            watchTab.setOnClickListener(this);
            hotTab.setOnClickListener(this);
            nearTab.setOnClickListener(this);

            pagerAdapter = new LiveTabsNewPagerAdapter(getFragmentManager(), getContext());
            viewPager.setAdapter(pagerAdapter);

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Swipes, tab clicks and broadcasts all reach selectTab through here, which
                    // keeps the pager page and the highlighted tab in step.
                    selectTab(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // Place the underline under the hot tab once the tabs are laid out
            watchTab.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // This fires on every layout pass, so the underline's base position keeps
                    // following the hot tab's current left edge and width; it is set only when
                    // they changed, as setting it asks for another layout pass.
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) underline.getLayoutParams();
                    if (lp.leftMargin != hotTab.getLeft() || lp.width != hotTab.getWidth()) {
                        lp.leftMargin = hotTab.getLeft();
                        lp.width = hotTab.getWidth();
                        underline.setLayoutParams(lp);
                    }
                }
            });

            searchButton = (ImageButton) rootView.findViewById(R.id.btn_search);
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), SearchActivity.class);
                    startActivity(intent);
                }
            });
        }

        // Runs on every onCreateView, not only the first, so a re-created view always opens on the
        // hot page.
        viewPager.setCurrentItem(1);

        return rootView;
    }

    public void selectTab(int index) {
        // Re-selecting the current tab would replay a zero-length animation and change no colours,
        // so it is skipped.
        if (currentTab == index) return;

        // Offsets are relative to the hot tab, where the underline is laid out
        TranslateAnimation animation = new TranslateAnimation(getTabView(currentTab).getLeft() -
                getTabView(1).getLeft() , getTabView(index).getLeft() -
                getTabView(1).getLeft(), 0.0f, 0.0f);

        // Fill-after keeps the underline at its end offset, because the animation moves only its
        // drawing and not its layout; the next animation then starts from currentTab's offset,
        // which is exactly where it was left. With tab lefts 0, 120 and 240, going from near to
        // watch animates from 240-120=120 to 0-120=-120.
        animation.setDuration(200);
        animation.setFillAfter(true);

        underline.startAnimation(animation);

        currentTab = index;

        // An index outside 0 to 2 still becomes currentTab but leaves every tab colour unchanged.
        switch (currentTab) {
            case 0:
                watchTab.setTextColor(Color.parseColor("#4477ee"));
                hotTab.setTextColor(Color.parseColor("#7c7c7c"));
                nearTab.setTextColor(Color.parseColor("#7c7c7c"));
                break;
            case 1:
                watchTab.setTextColor(Color.parseColor("#7c7c7c"));
                hotTab.setTextColor(Color.parseColor("#4477ee"));
                nearTab.setTextColor(Color.parseColor("#7c7c7c"));
                break;
            case 2:
                watchTab.setTextColor(Color.parseColor("#7c7c7c"));
                hotTab.setTextColor(Color.parseColor("#7c7c7c"));
                nearTab.setTextColor(Color.parseColor("#4477ee"));
                break;
        }

    }

    /**
     * Any index other than 0, 1 or 2 maps to the hot tab, which gives a zero offset in selectTab.
     */
    public TextView getTabView(int index) {
        switch (index) {
            case 0:
                return watchTab;
            case 1:
                return hotTab;
            case 2:
                return nearTab;
        }
        return hotTab;
    }

    private BroadcastReceiver tabChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // Moving the pager here animates the scroll and, through onPageSelected, the underline
            // as well.
            int tabIndex = (Integer)bundle.get("tabIndex");
            viewPager.setCurrentItem(tabIndex);

        }
    };
    @Override
    public void onResume() {
        super.onResume();

        IntentFilter myIntentFilter = new IntentFilter();
        // Senders must use this exact action string and put the page number in a "tabIndex" extra.
        myIntentFilter.addAction("VIEW_PAGER_TAB_CHANGED");

        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).
                registerReceiver(tabChangeReceiver, myIntentFilter);

    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregistering here mirrors the registration in onResume, so tab-change broadcasts sent
        // while the fragment is paused are not received.
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).
                unregisterReceiver(tabChangeReceiver);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.watch:
                // The jump has no scroll animation, but the underline still slides, because
                // onPageSelected calls selectTab.
                viewPager.setCurrentItem(0, false);
                break;
            case R.id.hot:
                viewPager.setCurrentItem(1, false);
                break;
            case R.id.near:
                viewPager.setCurrentItem(2, false);
                break;
        }
    }

}
