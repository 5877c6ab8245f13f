/*
 * Shows the signed-in user's level, experience and progress toward the next level, read from
 * selfUserInfo on the application object. onCreate sets the layout and hands everything to
 * bindLevelInfo, which finds the views, fills the texts and the progress bar, sets level icons
 * through setLevelIcon and wires the back and explanation buttons.
 */
package com.torrizo.hilolive.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torrizo.hilolive.HiloLiveApplication;
import com.torrizo.hilolive.R;
import com.torrizo.hilolive.protocol.Protocol;

public class MyLevelActivity extends BaseActivity{
    ImageView backButton;
    TextView declareText;
    ProgressBar levelProgress;
    TextView levelText;
    TextView currentExpText;
    TextView needExpText;
    /**
     * Parallel arrays: the icon at index i belongs to the view at index i.
     */
    int [] levelViewIds = {R.id.level_1,R.id.level_2,R.id.level_3,R.id.level_4,R.id.level_5,R.id.level_6};
    int [] levelIconIds = {R.mipmap.lv_icon_diamond,R.mipmap.lv_icon_tanmu,R.mipmap.lv_icon_liaotian,R.mipmap.lv_icon_vipc,R.mipmap.lv_icon_in,R.mipmap.lv_icon_more};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_level);
        bindLevelInfo();
    }

    private void bindLevelInfo(){
        Protocol.UserInfo userInfo = HiloLiveApplication.getInstance().selfUserInfo;
        backButton = (ImageView)findViewById(R.id.my_level_back_btn);
        declareText = (TextView)findViewById(R.id.tv_level_declare);
        levelProgress = (ProgressBar)findViewById(R.id.pb_level);
        levelText = (TextView)findViewById(R.id.tv_my_level_level);
        currentExpText = (TextView)findViewById(R.id.tv_my_now_exp);
        needExpText = (TextView)findViewById(R.id.tv_my_need_exp);

        // With no user info the texts and the progress keep their layout values.
        if(userInfo != null){
            levelText.setText("Lv."+userInfo.getLevel());
            currentExpText.setText(""+userInfo.getExp());
            needExpText.setText(""+userInfo.getNextlevelexp());
        }
        // The first icon is always set; the fourth is set only from level 5 up.
        setLevelIcon(levelIconIds[0],levelViewIds[0]);
        if(userInfo != null){
            if(userInfo.getLevel() >= 5)
                setLevelIcon(levelIconIds[3],levelViewIds[3]);
        }
        // Percent progress within the current level: (exp - begin) * 100 / (next - begin). For exp
        // 150, begin 100 and next 300, that is 50 * 100 / 200 = 25. The 100L literal makes the
        // multiplication long. At the top level next equals begin; the divisor stays at least 1.
        if(userInfo != null){
            int progress = (int)((userInfo.getExp() - userInfo.getLevelbeginexp() )*100L/Math.max(1, userInfo.getNextlevelexp()-userInfo.getLevelbeginexp()));
            levelProgress.setProgress(progress);
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Opens LevelInstrutionsActivity on top of this screen.
        declareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyLevelActivity.this,LevelInstrutionsActivity.class);
                startActivity(intent);
            }
        });
    }
    /**
     * Replaces the top drawable of a TextView with the given icon, sized to the top drawable it
     * already has; the view must already carry a top drawable.
     */
    public void setLevelIcon(int iconId,int tvId) {
        TextView tv = (TextView) findViewById(tvId);
        int width = tv.getCompoundDrawables()[1].getIntrinsicWidth();   // 获取top图片宽度
        int height = tv.getCompoundDrawables()[1].getIntrinsicHeight();
        Drawable drawable = ResourcesCompat.getDrawable(getResources(),iconId,null);
        // setCompoundDrawables uses the drawable's bounds as given, so they must be set first or
        // the icon has no size.
        drawable.setBounds(0,0,width,height);
        tv.setCompoundDrawables(null,drawable,null,null);
    }
}
