/*
 * Shows one other user's profile, whose id comes from the "userId" extra. onResume registers two
 * local broadcast receivers and then asks the app channel for that user's info. The reply fills
 * the banner and text views and stores userInfo, which the follow-list, fans-list, private-message
 * and follow handlers read. A follow result updates both userInfo's relation and the follow
 * button. The receivers exist only between onResume and onPause, so only replies delivered while
 * the screen is resumed reach the views.
 */
package com.torrizo.hilolive.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrizo.hilolive.HiloLiveApplication;
import com.torrizo.hilolive.R;
import com.torrizo.hilolive.protocol.Protocol;
import com.torrizo.hilolive.request.MessageBuilder;
import com.torrizo.hilolive.ui.component.GlideImageLoader;
import com.torrizo.hilolive.utils.CommonUtils;
import com.torrizo.hilolive.utils.ToastUtils;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;

public class UserInfoActivity extends BaseActivity {

    private ImageView backButton;
    private TextView nickNameView;
    private TextView userIdView;
    private TextView signatureView;
    private TextView followNumberView;
    private TextView fansNumberView;
    private TextView ageView;
    private TextView sexView;
    private TextView followButton;
    private TextView levelView;
    private TextView cityView;
    private RelativeLayout followStatusLayout;
    private RelativeLayout privateMessageLayout;


    /**
     * Read once in initViews with a default of 0. The info request, the contribution board and the
     * more dialog use it, so those work before any reply has arrived.
     */
    private int targetUserId;
    /**
     * Stays null until the first user info reply. Handlers that need the uid or the relation check
     * it first.
     */
    private Protocol.UserInfo userInfo;
    private LinearLayout followListLayout;
    private LinearLayout fansListLayout;
    private LinearLayout contributeLayout;
    private ImageView moreButton;
    private Banner bannerView;
    /**
     * The same list instance is handed to the banner and refilled on each reply: the head image
     * first, then each photo's big URL.
     */
    private List<String> bannerUrls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        initViews();
    }

    private void initViews() {
        targetUserId = getIntent().getIntExtra("userId", 0);
        backButton = (ImageView) findViewById(R.id.image_btn_back);
        moreButton = (ImageView)findViewById(R.id.iv_more);
        nickNameView = (TextView) findViewById(R.id.info_nick_name);
        userIdView = (TextView) findViewById(R.id.info_userid);
        signatureView = (TextView) findViewById(R.id.info_signature);
        followNumberView = (TextView) findViewById(R.id.tv_follow_number);
        fansNumberView = (TextView) findViewById(R.id.tv_fans_number);
        cityView = (TextView) findViewById(R.id.tv_city);
        sexView = (TextView) findViewById(R.id.tv_sex);
        ageView = (TextView) findViewById(R.id.tv_age);
        followButton = (TextView) findViewById(R.id.tv_isFollowed);
        privateMessageLayout = (RelativeLayout)findViewById(R.id.rl_sixin);
        followStatusLayout = (RelativeLayout) findViewById(R.id.rl_isFollowed);
        levelView = (TextView) findViewById(R.id.info_level);
        followListLayout = (LinearLayout) findViewById(R.id.ll_follow);
        fansListLayout = (LinearLayout) findViewById(R.id.ll_fans);
        contributeLayout = (LinearLayout) findViewById(R.id.ll_contribute);
        bannerView = (Banner) findViewById(R.id.info_banner);
        bannerView.setImageLoader(new GlideImageLoader());
        bannerUrls = new ArrayList<>();
        // The banner starts with an empty list. The images and the start call come later from
        // userInfoReceiver.
        bannerView.setImages(bannerUrls);
        bannerView.setDelayTime(3000);

        followListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The uid comes from the loaded profile, so a tap before the reply arrives does
                // nothing.
                if(userInfo != null){
                    Intent followListIntent = new Intent(UserInfoActivity.this, UserListActivity.class);
                    // "isMe" 2 makes UserListActivity take the "userId" extra instead of selfUid.
                    // "usertype" 1 picks the follow title and empty image there; 2 picks the fans
                    // versions.
                    followListIntent.putExtra("isMe",2);
                    followListIntent.putExtra("usertype", 1);
                    followListIntent.putExtra("userId", userInfo.getUid());
                    startActivity(followListIntent);
                }
            }
        });

        fansListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(userInfo != null){
                    Intent fansListIntent = new Intent(UserInfoActivity.this, UserListActivity.class);
                    fansListIntent.putExtra("isMe",2);
                    fansListIntent.putExtra("usertype", 2);
                    fansListIntent.putExtra("userId", userInfo.getUid());
                    startActivity(fansListIntent);
                }
            }
        });

        contributeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the intent's id rather than userInfo, so this works with no profile loaded
                // yet.
                Intent hiloBoardIntent = new Intent(UserInfoActivity.this, HiloBoardActivity.class);
                hiloBoardIntent.putExtra("requid", targetUserId);
                startActivity(hiloBoardIntent);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is passed as a string, for example 42 becomes "42".
                CommonUtils.showMoreDialog(UserInfoActivity.this, targetUserId + "");
            }
        });


        followStatusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A follow message is sent only while the button shows "关注". That is the text set
                // for relation 0 or 2, and it is kept until a follow result changes it. The result
                // is handled by followResultReceiver.
                if (followButton.getText().equals("关注") && HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
                    HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildFollowMessage(1, userInfo.getUid()), false);
                }
            }
        });

        privateMessageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(userInfo != null){
                    // Only relation 3 opens the messenger with the whole profile. Any other value
                    // shows the toast.
                    if(userInfo.getRelation() == 3) {
                        Intent intent = new Intent(UserInfoActivity.this, MessengerActivityNew.class);
                        intent.putExtra("userInfo", userInfo);
                        startActivity(intent);
                    } else {
                        ToastUtils.show("相互关注才能私聊哦", R.mipmap.toast_icon_info);
                    }

                }
            }
        });
    }

    private BroadcastReceiver userInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The reply travels as the "res" extra. A null reply or an empty info list leaves
            // every view and userInfo unchanged.
            Protocol.CGetUserInfoRes userInfoRes = (Protocol.CGetUserInfoRes)intent.getExtras().get("res");
            if(userInfoRes != null && userInfoRes.getInfosList().size() != 0) {
                // The request carries a single id, so only the first entry is used.
                userInfo = userInfoRes.getInfosList().get(0);
                // Each onResume sends a new request. Clearing first keeps repeated replies from
                // stacking duplicate URLs.
                bannerUrls.clear();
                // An empty head URL is skipped. For example, a head URL plus two photos gives
                // three slides, the head image first.
                if(!userInfo.getHeadurl().isEmpty()){
                    bannerUrls.add(userInfo.getHeadurl());
                }

                for (Protocol.PhotoInfo photoInfo: userInfo.getPhotosList()) {
                    bannerUrls.add(photoInfo.getBigurl());
                }

                bannerView.setImages(bannerUrls);
                bannerView.start();

                // The nickname, signature and city are byte strings decoded as UTF-8.
                nickNameView.setText(userInfo.getNickname().toStringUtf8());
                userIdView.setText("ID:" + userInfo.getUid());
                if (!userInfo.getSignature().isEmpty()) {
                    signatureView.setText(userInfo.getSignature().toStringUtf8());
                } else {
                    // An empty signature shows the no_signature string resource instead of a blank
                    // line.
                    signatureView.setText(getString(R.string.no_signature));
                }

                // The counts are turned into text by concatenation, since setText(int) would treat
                // them as resource ids.
                followNumberView.setText(userInfo.getFollownum() + "");
                fansNumberView.setText(userInfo.getFansnum() + "");
                cityView.setText(userInfo.getCity().toStringUtf8());
                // Only sex value 1 shows male; every other value, 0 included, shows female.
                sexView.setText(1 == userInfo.getSex() ? getString(R.string.gender_male) : getString(R.string.gender_female));
                levelView.setText("Lv." + userInfo.getLevel());
                // If getAge throws, the trace is printed and the age view keeps its previous text;
                // the remaining fields are still set.
                try {
                    ageView.setText( CommonUtils.getAge(userInfo.getAge()) + "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Relation 0 or 2 gets the unfollowed label and normal icon, which enables the
                // follow click. Any other relation gets the followed label and pressed icon.
                if (userInfo.getRelation() == 0 || userInfo.getRelation() == 2) {
                    followButton.setText("关注");
                    Drawable drawable= getResources().getDrawable(R.mipmap.zhubo_icon_favorite_normal);
                    // setCompoundDrawables draws with the drawable's own bounds, so they are set
                    // to its minimum size first.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    followButton.setCompoundDrawables(drawable,null,null,null);
                } else {
                    followButton.setText("已关注");
                    Drawable drawable= getResources().getDrawable(R.mipmap.zhubo_icon_favorite_press);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    followButton.setCompoundDrawables(drawable,null,null,null);
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Both receivers are registered before the request goes out, so the reply cannot arrive
        // with no listener.
        IntentFilter followResultIntentFilter = new IntentFilter();
        followResultIntentFilter.addAction("START_GET_USER_ACTION");
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(followResultReceiver, followResultIntentFilter);
        IntentFilter userInfoIntentFilter = new IntentFilter();
        userInfoIntentFilter.addAction("GET_USERINFO_HOMEPAGE");
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(userInfoReceiver, userInfoIntentFilter);
        List<Integer> ids = new ArrayList<>();
        ids.add(targetUserId);
        // If no channel is available, nothing is requested and the views keep what they last
        // showed.
        if(HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
            // These application flags are set just before the request. The request is sent with
            // true as the second argument, unlike the false used for the follow and list messages.
            HiloLiveApplication.getInstance().loggedIn = true;
            HiloLiveApplication.getInstance().inRoom = false;
            HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildUserInfoRequestMessage(ids), true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This undoes the onResume registrations; a follow result or info reply arriving while
        // paused is not delivered here.
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(followResultReceiver);
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(userInfoReceiver);
    }

    /**
     * Handles "START_GET_USER_ACTION" replies. Only rescode 201 with relation 1 or 3 changes the
     * button; userInfo takes the new relation, which the private-message check uses.
     */
    private BroadcastReceiver followResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Protocol.CUserFollowRes res = (Protocol.CUserFollowRes)intent.getExtras().get("res");
            if (res.getRescode() == 201) {
                int followType = res.getRelation();
                // The shown profile keeps the new relation, so a private message is allowed at once.
                if (userInfo != null && userInfo.getUid() == res.getTouid()) userInfo = userInfo.toBuilder().setRelation(followType).build();
                // The button only moves to the followed state here. A 201 result with relation 0
                // or 2 updates userInfo but leaves the label as it was.
                if (followType == 3 || followType == 1) {
                    followButton.setText("已关注");
                    Drawable drawable= getResources().getDrawable(R.mipmap.zhubo_icon_favorite_press);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    followButton.setCompoundDrawables(drawable,null,null,null);
                }
            }
        }
    };
}
