/*
 * Shows four tab labels above a ViewPager of ranking pages, with an underline that slides under
 * the chosen label. The root view is built once and kept in a field, so a later onCreateView call
 * returns the same view and only puts the underline back under the saved tab. A label click only
 * moves the pager. The pager's page-selected callback then calls selectTab, which animates the
 * underline from the old label to the new one and recolors the labels. selectedIndex is the state
 * shared between these paths: it holds the tab the underline currently sits under.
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
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrizo.hilolive.R;
import com.torrizo.hilolive.ui.adapter.RankingPagerAdapter;

public class LeaderboardFragment extends Fragment implements View.OnClickListener {
    /**
     * Kept across onCreateView calls, so the layout, adapter and listeners are set up only on the
     * first call.
     */
    private View rootView;

    private TextView label1, label2, label3, label4;
    /**
     * Index 0 to 3 of the tab the underline sits under; set to 0 when the view is first built, and
     * changed after that only by selectTab.
     */
    private int selectedIndex;

    private TextView underline;

    private ViewPager viewPager;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Logs whether this call builds a new view or reuses the kept one.
        Log.e("devuser", "mView== null " + (rootView == null));
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_leaderboard, container, false);
            label1 = (TextView) rootView.findViewById(R.id.label1);
            label2 = (TextView) rootView.findViewById(R.id.label2);
            label3 = (TextView) rootView.findViewById(R.id.label3);
            label4 = (TextView) rootView.findViewById(R.id.label4);
            label1.setOnClickListener(this);
            label2.setOnClickListener(this);
            label3.setOnClickListener(this);
            label4.setOnClickListener(this);

            underline = (TextView) rootView.findViewById(R.id.underline);

            viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
            // The adapter gets the child fragment manager, so the pages it creates belong to this
            // fragment.
            viewPager.setAdapter(new RankingPagerAdapter(getChildFragmentManager()));
            // Page 0 is set before the page-change listener is added, so selectTab isn't called
            // for it, and selectedIndex is set here to match.
            viewPager.setCurrentItem(0);
            selectedIndex = 0;

            // The underline's margin and width always track label1. The listener is never removed,
            // so every layout pass checks them; they are set only when they changed, as setting
            // them asks for another pass. Other tabs are reached by translating the underline, not
            // by changing the margin.
            label1.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The cast holds only while the underline's parent is a LinearLayout.
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) underline.getLayoutParams();
                            if (layoutParams.leftMargin != label1.getLeft() || layoutParams.width != label1.getWidth()) {
                                layoutParams.leftMargin = label1.getLeft();
                                layoutParams.width = label1.getWidth();
                                underline.setLayoutParams(layoutParams);
                            }
                        }
                    });

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Runs both for swipes and for label clicks, because onClick only moves the
                    // pager.
                    LeaderboardFragment.this.selectTab(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

        } else {
            // On a reused view, a zero-length animation whose start equals its end puts the
            // underline straight back under the saved tab. With label1 at left 0 and label3 at
            // left 360, both ends are 360 px.
            TranslateAnimation animation =
                    new TranslateAnimation(getTabView(selectedIndex).getLeft() - getTabView(0).getLeft(), getTabView(selectedIndex).getLeft() - getTabView(0).getLeft(), 0, 0);
            animation.setDuration(0);
            animation.setFillAfter(true);
            underline.startAnimation(animation);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Offsets are measured from label1's left edge, where the underline rests. Going from tab 1
     * (left 180) to tab 3 (left 540), with label1 at 0, slides it from 180 to 540 px over 200 ms,
     * and fill-after keeps it there. An index outside 0 to 3 slides it to 0 and recolors nothing,
     * but that index is still stored.
     */
    public void selectTab(int tabPosition) {
        if (selectedIndex == tabPosition) {
            return;
        }
        TranslateAnimation animation =
                new TranslateAnimation(getTabView(selectedIndex).getLeft() - getTabView(0).getLeft(), getTabView(tabPosition).getLeft() - getTabView(0).getLeft(), 0, 0);
        animation.setDuration(200);
        animation.setFillAfter(true);
        underline.startAnimation(animation);
        selectedIndex = tabPosition;

        switch (tabPosition) {
            case 0:
                resetTabColors();
                label1.setTextColor(Color.parseColor("#4477ee"));
                break;
            case 1:
                resetTabColors();
                label2.setTextColor(Color.parseColor("#4477ee"));
                break;
            case 2:
                resetTabColors();
                label3.setTextColor(Color.parseColor("#4477ee"));
                break;
            case 3:
                resetTabColors();
                label4.setTextColor(Color.parseColor("#4477ee"));
                break;
        }
    }

    /**
     * Makes all four labels grey, so that selectTab can then mark only the chosen one blue.
     */
    public void resetTabColors() {
        label1.setTextColor(Color.parseColor("#7c7c7c"));
        label2.setTextColor(Color.parseColor("#7c7c7c"));
        label3.setTextColor(Color.parseColor("#7c7c7c"));
        label4.setTextColor(Color.parseColor("#7c7c7c"));
    }

    /**
     * Any index outside 0 to 3 falls back to label1, whose offset from itself is zero.
     */
    public TextView getTabView(int index) {
        TextView view = null;
        switch (index) {
            case 0:
                view = label1;
                break;
            case 1:
                view = label2;
                break;
            case 2:
                view = label3;
                break;
            case 3:
                view = label4;
                break;
            default:
                view = label1;
                break;
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // Jumps the pager without smooth scrolling, and onPageSelected then moves the highlight.
        // Clicking the label of the page already shown changes nothing.
        switch (v.getId()) {
            case R.id.label1:
                viewPager.setCurrentItem(0, false);
                break;
            case R.id.label2:
                viewPager.setCurrentItem(1, false);
                break;
            case R.id.label3:
                viewPager.setCurrentItem(2, false);
                break;
            case R.id.label4:
                viewPager.setCurrentItem(3, false);
                break;
        }
    }

}
