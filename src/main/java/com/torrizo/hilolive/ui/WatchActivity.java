/*
 * Shows a purchase screen for guarding another user. It fills in both users' avatars, names and
 * diamond balance from the intent extra "userinfo" and the application's shared user state. The
 * user picks one of three price tiers, and a gift message for the chosen tier is sent when the
 * balance covers it. The outcome arrives later as a local broadcast with action "USER_WATCHED",
 * heard only between onStart and onStop. Its handler updates the shown balance and the shared
 * selfUserInfo and playInfo, then opens a success dialog whose button closes the activity.
 */
package com.torrizo.hilolive.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.torrizo.hilolive.HiloLiveApplication;
import com.torrizo.hilolive.R;
import com.torrizo.hilolive.request.MessageBuilder;
import com.torrizo.hilolive.protocol.Protocol;
import com.torrizo.hilolive.utils.AppUtils;

import java.text.SimpleDateFormat;

/**
 * @Description : 守护
 */
public class WatchActivity extends BaseActivity {

    ImageButton backButton;        // 返回按钮
    ImageView myIcon;              //自己的头像
    ImageView watchedIcon;          //被守护者的头像
    TextView myNameView;        //自己的名字
    TextView myDiamondView;        // 自己的钻石
    TextView watchedNameView; //被守护者名字
    TextView watchedIdView;   //被守护的ID
    TextView needMoneyView;   //守护需要的钱
    TextView watchedStatusView;// 被守护的状态
    RadioGroup optionGroup;        // 守护方式
    TextView charmValueView;
    Button watchButton;        // 守护按钮
    Button chargeButton;       // 充值按钮

    /**
     * Set from the "userinfo" extra in initViews, which runs in onCreate before the receiver is
     * registered, so the success dialog can read its nickname.
     */
    Protocol.UserInfo watchedUser = null;  // 被守护的用户信息
    /**
     * The tier sent in the gift message. Only the change listener writes it, so it stays 1 until
     * the user changes the radio selection, whatever button the layout starts checked.
     */
    int selectedOption = 1;
    /**
     * Formats the protection begin and end dates shown in the success dialog.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch);
        initViews();
    }

    /**
     * 是否有足够的钻石购买对应守护
     */
    private boolean hasEnoughDiamond() {
        // Price per tier: rb_1 costs 888800 and rb_2 costs 2388800. Any other state, rb_3 or
        // nothing checked, falls through to 8888800. For example, a balance of 1000000 passes with
        // rb_1 but fails with rb_2.
        int needMoney = 0;
        if (optionGroup.getCheckedRadioButtonId() == R.id.rb_1) {
            needMoney = 888800;
        } else if (optionGroup.getCheckedRadioButtonId() == R.id.rb_2) {
            needMoney = 2388800;
        } else {
            needMoney = 8888800;
        }
        // Reads the application's cached balance, which the broadcast receiver rewrites after each
        // purchase, so every click checks the latest stored value.
        long diamond = HiloLiveApplication.getInstance().selfUserInfo.getDiamond();  //当前钻石数
        if (diamond >= needMoney) {
            return true;
        }
        return false;
    }

    /**
     * 寻找控件
     */
    private void initViews() {
        // Precondition: the launching intent carries a Protocol.UserInfo under "userinfo". The
        // avatar, name and id below read from it directly.
        watchedUser = (Protocol.UserInfo) this.getIntent().getExtras().get("userinfo");
        Protocol.UserInfo myInfo = HiloLiveApplication.getInstance().selfUserInfo;

        // 返回按钮
        backButton = (ImageButton) findViewById(R.id.watch_back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        //设置个人头像并得到钻石数
        myIcon = (ImageView) findViewById(R.id.iv_watch_my_icon);
        AppUtils.loadAvatar(this, myIcon, myInfo.getSmallurl(), R.drawable.face);

        //设置主播头像
        watchedIcon = (ImageView) findViewById(R.id.user_watched_icon);
        AppUtils.loadAvatar(this, watchedIcon, watchedUser.getSmallurl(), R.drawable.face);

        myNameView = (TextView) findViewById(R.id.tv_watch_my_name);
        myDiamondView = (TextView) findViewById(R.id.tv_watch_my_diamond);
        myNameView.setText("" + myInfo.getNickname().toStringUtf8());
        myDiamondView.setText(AppUtils.formatNumber(myInfo.getDiamond()));

        watchedNameView = (TextView) findViewById(R.id.tv_user_watched_name);
        watchedIdView = (TextView) findViewById(R.id.tv_user_watched_Id);
        watchedNameView.setText(watchedUser.getNickname().toStringUtf8());
        watchedIdView.setText("" + watchedUser.getUid());

        //是否处于守护状态
        watchedStatusView = (TextView) findViewById(R.id.tv_isWatched);
        watchButton = (Button) findViewById(R.id.btn_watch_now);
        charmValueView = (TextView) findViewById(R.id.charm_value);

        // Status text and button label come from the shared anchorUserInfo's protect value, not
        // from watchedUser. A value of 0 shows the not-guarded text and "开通守护"; any other value
        // shows guarded and "续期".
        if (HiloLiveApplication.getInstance().anchorUserInfo.getProtect() == 0) {
            watchedStatusView.setText(R.string.common_not_watched);
            watchButton.setText("开通守护");
        } else {
            watchedStatusView.setText(R.string.common_watched);
            watchButton.setText("续期");
        }

        //显示愿意花费钱的金额
        needMoneyView = (TextView) findViewById(R.id.tv_watch_need_money);
        optionGroup = (RadioGroup) findViewById(R.id.rg_watch);

        //需要钱数改变事件
        if (optionGroup.getCheckedRadioButtonId() == R.id.rb_1) {
            needMoneyView.setText(AppUtils.formatNumber(888800L));
            charmValueView.setText("(主播将获得8888魅力值)");
        } else if (optionGroup.getCheckedRadioButtonId() == R.id.rb_2) {
            needMoneyView.setText(AppUtils.formatNumber(2388800L));
            charmValueView.setText("(主播将获得23888魅力值)");
        } else {
            needMoneyView.setText(AppUtils.formatNumber(8888800L));
            charmValueView.setText("(主播将获得88888魅力值)");
        }
        // Keeps the price text, charm text and selectedOption in step with the selection. A
        // checked id matching none of the three buttons leaves all of them unchanged.
        optionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if (checkedId == R.id.rb_1) {
                    needMoneyView.setText(AppUtils.formatNumber(888800L));
                    charmValueView.setText("(主播将获得8888魅力值)");
                    selectedOption = 1;
                }
                if (checkedId == R.id.rb_2) {
                    needMoneyView.setText(AppUtils.formatNumber(2388800L));
                    charmValueView.setText("(主播将获得23888魅力值)");
                    selectedOption = 2;
                }
                if (checkedId == R.id.rb_3) {
                    needMoneyView.setText(AppUtils.formatNumber(8888800L));
                    charmValueView.setText("(主播将获得88888魅力值)");
                    selectedOption = 3;
                }
            }
        });

        //充值按钮
        chargeButton = (Button) findViewById(R.id.btn_watch_charge);
        chargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the recharge screen. No result is awaited here, because hasEnoughDiamond
                // reads the shared balance again on the next click.
                Intent intent = new Intent(WatchActivity.this, PayActivityNew.class);
                startActivity(intent);
            }
        });

        watchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent when the balance is short. Otherwise the gift message for the
                // current room carries selectedOption, and the result comes back through
                // userWatchedReceiver.
                if (!hasEnoughDiamond()) {
                    Toast.makeText(WatchActivity.this, "钻石不足,请进行充值", Toast.LENGTH_SHORT).show();
                } else {
                    int roomId = HiloLiveApplication.getInstance().currentRoomId;
                    MessageBuilder builder = MessageBuilder.getInstance();
                    HiloLiveApplication.getInstance().sendMessage(builder.buildGiftMessage(roomId, selectedOption, 10), false);
                }
            }
        });
    }


    //注册接收购买结果的广播，收到res后进行购买信息更新
    @Override
    protected void onStart() {
        // Because registration happens in onStart and removal in onStop, a result broadcast while
        // the activity is stopped is not handled by this screen.
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("USER_WATCHED");
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(userWatchedReceiver, intentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(userWatchedReceiver);
    }

    /**
     * 观众守护
     */
    private BroadcastReceiver userWatchedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Expects the "res" extra to be a Protocol.CUserMessageSendRes holding the new
            // balance, relation and protection period.
            Protocol.CUserMessageSendRes info = (Protocol.CUserMessageSendRes) intent.getExtras().get("res");
            // The label is refreshed only for a positive balance. The next line stores the
            // returned balance into selfUserInfo in every case, including 0.
            if (info.getDiamond() > 0) {
                myDiamondView.setText(AppUtils.formatNumber(info.getDiamond()));
            }
            HiloLiveApplication.getInstance().selfUserInfo = HiloLiveApplication.getInstance().selfUserInfo.toBuilder().setDiamond(info.getDiamond()).build();
            // Any received result switches the screen to the guarded state and the button to
            // renewal.
            watchedStatusView.setText(R.string.common_watched);
            watchButton.setText("续期");
            // Relation values 1 and 3 are copied into the shared playInfo's user info by
            // rebuilding both messages through toBuilder. Any other value leaves playInfo as it
            // was.
            if (1 == info.getRelation()) {
                Protocol.UserInfo userInfo = HiloLiveApplication.getInstance().playInfo.getInfo().toBuilder().setRelation(1).build();
                HiloLiveApplication.getInstance().playInfo = HiloLiveApplication.getInstance().playInfo.toBuilder().setInfo(userInfo).build();
            } else if (3 == info.getRelation()) {
                Protocol.UserInfo userInfo = HiloLiveApplication.getInstance().playInfo.getInfo().toBuilder().setRelation(3).build();
                HiloLiveApplication.getInstance().playInfo = HiloLiveApplication.getInstance().playInfo.toBuilder().setInfo(userInfo).build();
            }

            showWatchSuccessDialog(info);
        }
    };


    /**
     * 守护成功弹出提示框
     */
    private void showWatchSuccessDialog(Protocol.CUserMessageSendRes sendRes) {
        AlertDialog.Builder builder = new AlertDialog.Builder(WatchActivity.this, R.style.CustomDialog);
        View view = getLayoutInflater().inflate(R.layout.dialog_watch_success, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        // The window size is applied after show() through setAttributes. dpToPx turns the 300 by
        // 350 dp size into pixels for the current screen density.
        dialog.show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.height = AppUtils.dpToPx(WatchActivity.this, 350.0F);
        params.width = AppUtils.dpToPx(WatchActivity.this, 300.0F);
        params.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(params);

        TextView anchorName = (TextView) view.findViewById(R.id.anchor_name);
        TextView watchTime1 = (TextView) view.findViewById(R.id.tv_time1);
        TextView watchTime2 = (TextView) view.findViewById(R.id.tv_time2);
        TextView knew = (TextView) view.findViewById(R.id.tv_know);
        anchorName.setText(watchedUser.getNickname().toStringUtf8());
        // Protect times are multiplied by 1000 to get milliseconds for SimpleDateFormat. For
        // example, 86400 becomes 86400000 ms, one day after the epoch.
        watchTime1.setText(dateFormat.format(sendRes.getProtectbegin() * 1000L));
        watchTime2.setText(dateFormat.format(sendRes.getProtectend() * 1000L));
        knew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses the dialog before finishing, so closing it also leaves the guard
                // screen.
                dialog.dismiss();
                WatchActivity.this.finish();
            }
        });
    }


}
