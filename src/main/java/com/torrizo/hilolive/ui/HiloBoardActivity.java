/*
 * Shows a two-tab board: a ViewPager driven by a BoardPagerAdapter built from the "requid" extra,
 * two text labels and an underline. Tapping a label jumps to its page without scrolling. Each page
 * change goes through selectTab, which brightens the chosen label and slides the underline by half
 * the screen width. currentTab records the shown tab so that selecting it again does nothing.
 */
package com.torrizo.hilolive.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrizo.hilolive.R;
import com.torrizo.hilolive.ui.adapter.BoardPagerAdapter;
import com.torrizo.hilolive.utils.ScreenUtils;

//合乐贡献榜
public class HiloBoardActivity extends BaseActivity implements View.OnClickListener{
    ImageButton backButton;
    private ViewPager viewPager;
    private TextView firstLabel;
    private TextView secondLabel;
    private TextView underline;
    BoardPagerAdapter pagerAdapter;
    /**
     * Index of the tab the underline and label colours now show, 0 or 1; it starts at 0 to match
     * the first page.
     */
    int currentTab;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hilo_board);
        initViews();
    }

    private void initViews() {
        backButton=(ImageButton)findViewById(R.id.contribute_back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HiloBoardActivity.this.finish();
            }
        });
        viewPager = (ViewPager) findViewById(R.id.vp_contribute);
        firstLabel = (TextView) findViewById(R.id.label1);
        secondLabel = (TextView) findViewById(R.id.label2);
        underline = (TextView) findViewById(R.id.underline);
        firstLabel.setOnClickListener(this);
        secondLabel.setOnClickListener(this);
        // The starting intent must have extras with an int "requid"; the Object value is cast to
        // int, which unboxes it, so a missing extra makes this line throw.
        int type=(int)getIntent().getExtras().get("requid");
        pagerAdapter = new BoardPagerAdapter(getSupportFragmentManager(), this, type);
        viewPager.setAdapter(pagerAdapter);
        // Page 0 and currentTab 0 are set together, so the first underline position needs no
        // animation.
        viewPager.setCurrentItem(0);
        currentTab = 0;

        // set the underline width
        firstLabel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) underline.getLayoutParams();
                // set only when changed: setting them asks for another layout pass
                if (params.leftMargin != firstLabel.getLeft() || params.width != firstLabel.getWidth()) {
                    params.leftMargin = firstLabel.getLeft();
                    params.width = firstLabel.getWidth();
                    underline.setLayoutParams(params);
                }
            }
        });
        //设置界面转场动画
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.label1:
                // Passing false jumps with no scroll, but onPageSelected still fires on a real
                // change, so selectTab updates the labels and underline.
                viewPager.setCurrentItem(0, false);
                break;
            case R.id.label2:
                viewPager.setCurrentItem(1, false);
                break;
        }
    }
    /**
     * 设置导航栏位置
     */
    public void selectTab(int index) {

        // Selecting the tab already shown does nothing, so the animation is not replayed.
        if (currentTab != index) {
            TranslateAnimation animation = null;
            switch (index) {
                case 0:
                    resetTabColors();
                    firstLabel.setTextColor(Color.parseColor("#ffffff"));
                    // The x offsets are half the screen width: on a 1080 px wide screen, tab 0
                    // slides from 540 back to 0 and tab 1 slides from 0 to 540.
                    animation = new TranslateAnimation(ScreenUtils.getScreenWidth(this) / 2, 0, 0, 0);
                    break;
                case 1:
                    resetTabColors();
                    secondLabel.setTextColor(Color.parseColor("#ffffff"));
                    animation = new TranslateAnimation(0, ScreenUtils.getScreenWidth(this) / 2, 0, 0);
                    break;
                default:
                    // Any other index leaves the underline still and label colours unchanged, but
                    // currentTab is still updated.
                    animation = new TranslateAnimation(0, 0, 0, 0);
                    break;
            }
            animation.setDuration(200);
            // With fillAfter the underline stays at the end position. Its layout params are not
            // moved, so the tab-1 position exists only in the animation.
            animation.setFillAfter(true);
            underline.startAnimation(animation);
            currentTab = index;
        }
    }
    /**
     * Both labels are set to the dimmer colour so that the caller can then brighten only the
     * selected one.
     */
    public void resetTabColors() {
        firstLabel.setTextColor(Color.parseColor("#99ffffff"));
        secondLabel.setTextColor(Color.parseColor("#99ffffff"));
    }
}
