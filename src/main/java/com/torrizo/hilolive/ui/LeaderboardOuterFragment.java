/*
 * Hosts the two leaderboard pages for one board type, which the user switches by swiping the
 * ViewPager or by tapping the today and total tabs, with the tab highlight kept in step with the
 * page shown. The view is inflated once and cached in rootView, so later onCreateView calls return
 * the same view without rebuilding the pager. The board type from the arguments is handed to
 * RankingPagerAdapter, which builds the pages on the child fragment manager.
 */
package com.torrizo.hilolive.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrizo.hilolive.R;
import com.torrizo.hilolive.ui.adapter.RankingPagerAdapter;

/**
 * Container Fragment used to display leaderboard information
 */
public class LeaderboardOuterFragment extends Fragment implements View.OnClickListener {
    private View rootView;
    TextView todayTab;
    TextView totalDayTab;
    ViewPager viewPager;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Log.e("devtag", "BoardOut");
        // Setup runs only on the first call; afterwards the cached view and its pager are reused
        // as they are.
        if(rootView == null) {
            Log.e("devtag", "BoardOut 1");
            rootView = inflater.inflate(R.layout.fragment_leaderboardout, container, false);
            todayTab = (TextView)rootView.findViewById(R.id.today);
            totalDayTab = (TextView)rootView.findViewById(R.id.total_day);
            viewPager = (ViewPager)rootView.findViewById(R.id.viewpager);
            todayTab.setOnClickListener(this);
            totalDayTab.setOnClickListener(this);
            // The child fragment manager makes the pages nested fragments owned by this fragment.
            viewPager.setAdapter(new RankingPagerAdapter(getChildFragmentManager(), getArguments().getInt("boardtype")));
            viewPager.setCurrentItem(0);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Position 0 is the today page; any other position counts as the total page.
                    if(position == 0){
                        //标签置为为今日的选择状态
                        highlightTab(todayTab, totalDayTab);
                    }else{
                        //标签置为为总榜的选择状态
                        highlightTab(totalDayTab, todayTab);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.today:
                // The explicit highlight also covers tapping the tab of the page already shown,
                // where the ViewPager fires no page-change callback.
                viewPager.setCurrentItem(0);
                highlightTab(todayTab, totalDayTab);
                break;
            case R.id.total_day:
                viewPager.setCurrentItem(1);
                highlightTab(totalDayTab, todayTab);
                break;
        }
    }

    /**
     * The first tab gets opaque white text and the selected background; the second gets white text
     * with alpha 0x99, and resource 0 clears its background.
     */
    public void highlightTab(TextView tab1, TextView tab2){
        tab1.setTextColor(Color.parseColor("#ffffff"));
        tab1.setBackgroundResource(R.drawable.leaderboard_out_selectbg);
        tab2.setTextColor(Color.parseColor("#99ffffff"));
        tab2.setBackgroundResource(0);
    }
}
