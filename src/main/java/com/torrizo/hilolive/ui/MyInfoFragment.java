/*
 * Shows the signed-in user's profile: a photo banner, counts, level, diamonds, charm and
 * signature, plus rows that open other screens and a bottom popup for sharing to QQ, QZone, WeChat
 * and Weibo. The view is built once, filled from the application's cached selfUserInfo. Each
 * onResume registers two local broadcast receivers, sends a user-info request for the user's own
 * uid when a channel is available, and checks the local session store for unread messages. The
 * user-info receiver refills the text views and the banner from the reply, and the message
 * receiver shows the unread badge. Both receivers are removed in onPause, so updates reach the
 * view only while it is resumed.
 */
package com.torrizo.hilolive.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.torrizo.hilolive.HiloLiveApplication;
import com.torrizo.hilolive.R;
import com.torrizo.hilolive.dao.ImSessionDao;
import com.torrizo.hilolive.protocol.Protocol;
import com.torrizo.hilolive.request.MessageBuilder;
import com.torrizo.hilolive.ui.component.GlideImageLoader;
import com.torrizo.hilolive.utils.AppUtils;
import com.google.protobuf.ByteString;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.youth.banner.Banner;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class MyInfoFragment extends Fragment implements WbShareCallback {
    View headerView;
    Banner banner;
    WbShareHandler shareHandler;

    TextView chargeView;
    TextView levelView;
    TextView userIdView;
    TextView diamondView;
    TextView charmView;
    TextView signature;

    ImageButton settingButton;
    ImageButton editButton;
    TextView nickName;
    TextView followNum;
    TextView fansNum;

    /**
     * The banner's image list. It starts empty, and the user-info receiver clears it and refills
     * it with the head URL first, then each photo URL.
     */
    List<String> imageUrls;
    /**
     * Photos from the most recent user-info reply received.
     */
    List<Protocol.PhotoInfo> mList;

    LinearLayout followLayout;
    LinearLayout fansLayout;
    LinearLayout payLayout;
    LinearLayout redPacketLayout;
    LinearLayout incomeLayout;
    LinearLayout contributeLayout;
    LinearLayout levelLayout;
    LinearLayout shareLayout;
    RelativeLayout messageLayout;

    TextView unreadView;

    private View rootView;
    /**
     * Created again on each tap of the share row; the cancel button of that popup dismisses
     * whichever popup was last assigned here.
     */
    private PopupWindow popupWindow;

    /**
     * Passed to the QQ and QZone share calls; every callback is empty, so their results are
     * ignored.
     */
    private IUiListener shareListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
        }

        @Override
        public void onError(UiError uiError) {
        }

        @Override
        public void onCancel() {
        }
    };

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built only on the first call. Everything inside sits in one try: an exception is printed
        // and clears the application's connected flag. If inflation had already succeeded,
        // rootView stays set, and the next call returns it without running this setup again.
        if (rootView == null) {
            try {
                // May be null when nothing is cached yet; the text views then keep their layout
                // values until a user-info broadcast arrives.
                Protocol.UserInfo userInfo = HiloLiveApplication.getInstance().selfUserInfo;
                rootView = inflater.inflate(R.layout.activity_info_new, container, false);
                // The handler is registered with the host activity here, and the Weibo button
                // later shares through it.
                shareHandler = new WbShareHandler(getActivity());
                shareHandler.registerApp();

                banner = (Banner) rootView.findViewById(R.id.info_banner);
                banner.setImageLoader(new GlideImageLoader());
                imageUrls = new ArrayList<>();
                banner.setImages(imageUrls);
                // Banner slides change every 3000 ms once the banner is started.
                banner.setDelayTime(3000);
                banner.setIndicatorGravity(7);
                settingButton = (ImageButton) rootView.findViewById(R.id.image_btn_setting);
                editButton = (ImageButton) rootView.findViewById(R.id.image_btn_edit);

                nickName = (TextView) rootView.findViewById(R.id.info_nick_name);
                followNum = (TextView) rootView.findViewById(R.id.info_follow_num);
                fansNum = (TextView) rootView.findViewById(R.id.info_fans_num);
                chargeView = (TextView) rootView.findViewById(R.id.info_charge);
                levelView = (TextView) rootView.findViewById(R.id.info_level);
                headerView = rootView.findViewById(R.id.info_header);

                userIdView = (TextView) rootView.findViewById(R.id.info_userid);
                diamondView = (TextView) rootView.findViewById(R.id.info_diamond);
                charmView = (TextView) rootView.findViewById(R.id.info_charm);
                signature = (TextView) rootView.findViewById(R.id.info_signature);

                followLayout = (LinearLayout) rootView.findViewById(R.id.ll_follow);
                fansLayout = (LinearLayout) rootView.findViewById(R.id.ll_fans);
                payLayout = (LinearLayout) rootView.findViewById(R.id.ll_pay);
                incomeLayout = (LinearLayout) rootView.findViewById(R.id.ll_income);
                redPacketLayout = (LinearLayout) rootView.findViewById(R.id.ll_hongbao);
                contributeLayout = (LinearLayout) rootView.findViewById(R.id.ll_contribute);
                levelLayout = (LinearLayout) rootView.findViewById(R.id.ll_level);
                messageLayout = (RelativeLayout) rootView.findViewById(R.id.ll_message);
                shareLayout = (LinearLayout) rootView.findViewById(R.id.ll_share);

                unreadView = (TextView) rootView.findViewById(R.id.un_read);

                if (userInfo != null) {
                    // The nickname bytes are decoded with the platform's default charset.
                    nickName.setText(new String(userInfo.getNickname().toByteArray()));
                    followNum.setText("" + userInfo.getFollownum());
                    fansNum.setText("" + userInfo.getFansnum());
                    levelView.setText("Lv " + userInfo.getLevel());
                    userIdView.setText("ID" + userInfo.getUid());
                    diamondView.setText(AppUtils.formatNumber(userInfo.getDiamond()));
                    // Charm is shown only when anchorflag is 1. Otherwise it is made INVISIBLE,
                    // which keeps its space in the layout.
                    if (userInfo.getAnchorflag() == 1) {
                        charmView.setVisibility(View.VISIBLE);
                        charmView.setText("" + userInfo.getIncomevalue());
                    } else {
                        charmView.setVisibility(View.INVISIBLE);
                    }
                    // An empty signature is replaced by a fixed placeholder text.
                    if (userInfo.getSignature().toStringUtf8() == null || userInfo.getSignature().toStringUtf8().equals(""))
                        signature.setText("这家伙很懒，什么都没留下");
                    else
                        signature.setText(userInfo.getSignature().toStringUtf8());
                }

                settingButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), HiloSettingActivity.class);
                        startActivity(intent);
                    }
                });

                editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), InfoEditActivityNew.class);
                        startActivity(intent);
                    }
                });

                followLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), UserListActivity.class);
                        // The follow and fans rows start the same list screen with isMe 1; they
                        // differ only in usertype, which is 1 here and 2 from the fans row.
                        intent.putExtra("isMe", 1);
                        intent.putExtra("usertype", 1);
                        startActivity(intent);
                    }
                });

                fansLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), UserListActivity.class);
                        intent.putExtra("isMe", 1);
                        intent.putExtra("usertype", 2);
                        startActivity(intent);
                    }
                });

                payLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), PayActivityNew.class);
                        // Opens the pay screen with its tab extra at 0.
                        intent.putExtra("tab", 0);
                        startActivity(intent);
                    }
                });

                levelLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), MyLevelActivity.class);
                        startActivity(intent);
                    }
                });

                redPacketLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), RedPackageActivity.class);
                        startActivity(intent);
                    }
                });

                messageLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), SessionListActivity.class);
                        // Builds a UserInfo with uid 10001 and a nickname taken from a string
                        // resource encoded as UTF-8, and passes it as the userInfo extra. If
                        // encoding throws, the stack trace is printed and the nickname stays
                        // unset.
                        Protocol.UserInfo.Builder info = Protocol.UserInfo.newBuilder();
                        info.setUid(10001);
                        try {
                            info.setNickname(ByteString.copyFrom(getString(R.string.message_official_customer_service), "utf8"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        intent.putExtra("userInfo", info.build());
                        startActivity(intent);
                    }
                });

                shareLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Inflated with no parent; the popup's size is set on the PopupWindow
                        // below instead.
                        View dialog = LayoutInflater.from(getActivity()).inflate(R.layout.popupwindow_share, null);
                        Button weixinButton;
                        Button wxFriendButton;
                        Button qqButton;
                        Button qZoneButton;
                        Button weiboButton;
                        Button cancelButton;
                        cancelButton = (Button) dialog.findViewById(R.id.cancel_button);
                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Reads the field when clicked, and by then it has been assigned
                                // to the popup built in this same tap.
                                popupWindow.dismiss();
                            }
                        });
                        weixinButton = (Button) dialog.findViewById(R.id.dialog_weixin_btn);
                        wxFriendButton = (Button) dialog.findViewById(R.id.dialog_wxFriend_btn);
                        qqButton = (Button) dialog.findViewById(R.id.dialog_qq_btn);
                        qZoneButton = (Button) dialog.findViewById(R.id.dialog_QZone_btn);
                        weiboButton = (Button) dialog.findViewById(R.id.dialog_weibo_btn);

                        qqButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // QQ share uses req_type 1, with the head URL as a single imageUrl
                                // string. It needs constConfig and selfUserInfo to be set in the
                                // application.
                                Tencent tencent = HiloLiveApplication.getInstance().tencentApi;
                                Bundle params = new Bundle();
                                params.putInt("req_type", 1);
                                params.putString("title", getString(R.string.share_title_homepage));
                                params.putString("summary", getString(R.string.share_content_homepage));
                                params.putString("targetUrl", HiloLiveApplication.getInstance().constConfig.getShareurl().toStringUtf8());
                                params.putString("imageUrl", HiloLiveApplication.getInstance().selfUserInfo.getHeadurl());
                                tencent.shareToQQ(getActivity(), params, shareListener);
                            }
                        });

                        qZoneButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Tencent tencent = HiloLiveApplication.getInstance().tencentApi;
                                Bundle params = new Bundle();
                                // QZone takes the same params as QQ, except that imageUrl is
                                // passed as a one-item string list.
                                params.putInt("req_type", 1);
                                params.putString("title", getString(R.string.share_title_homepage));
                                params.putString("summary", getString(R.string.share_content_homepage));
                                params.putString("targetUrl", HiloLiveApplication.getInstance().constConfig.getShareurl().toStringUtf8());
                                ArrayList<String> urlList = new ArrayList<String>();
                                urlList.add(new String(HiloLiveApplication.getInstance().selfUserInfo.getHeadurl()));
                                params.putStringArrayList("imageUrl", urlList);
                                tencent.shareToQzone(getActivity(), params, shareListener);
                            }
                        });

                        weixinButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // wxApi is read as a static field here and through the instance in
                                // the moments handler; both reads reach the same field.
                                final IWXAPI api = HiloLiveApplication.wxApi;
                                WXWebpageObject webpage = new WXWebpageObject();
                                webpage.webpageUrl = HiloLiveApplication.getInstance().constConfig.getShareurl().toStringUtf8();
                                final WXMediaMessage msg = new WXMediaMessage(webpage);
                                msg.title = getString(R.string.share_title_homepage);
                                msg.description = getString(R.string.share_content_homepage);
                                String fileUrl = HiloLiveApplication.getInstance().selfUserInfo.getSmallurl();
                                // The thumbnail loads asynchronously. The request is sent only
                                // from onResourceReady, so a load that never yields a bitmap sends
                                // nothing.
                                Glide.with(getActivity()).
                                        load(fileUrl)
                                        .asBitmap()
                                        .into(new SimpleTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                                msg.setThumbImage(resource);
                                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                                req.transaction = "webpagehome";
                                                req.message = msg;
                                                // WXSceneSession sends the page to a WeChat chat.
                                                req.scene = SendMessageToWX.Req.WXSceneSession;
                                                api.sendReq(req);
                                            }

                                        });
                            }
                        });

                        wxFriendButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final IWXAPI api = HiloLiveApplication.getInstance().wxApi;
                                WXWebpageObject webpage = new WXWebpageObject();
                                webpage.webpageUrl = HiloLiveApplication.getInstance().constConfig.getShareurl().toStringUtf8();

                                final WXMediaMessage msg = new WXMediaMessage(webpage);
                                msg.title = getString(R.string.share_title_homepage);
                                msg.description = getString(R.string.share_content_homepage);
                                String fileUrl = HiloLiveApplication.getInstance().selfUserInfo.getSmallurl();
                                Glide.with(getActivity()).
                                        load(fileUrl)
                                        .asBitmap()
                                        .into(new SimpleTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                                msg.setThumbImage(resource);
                                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                                req.transaction = "webpagehome";
                                                req.message = msg;
                                                // WXSceneTimeline posts the same page to WeChat
                                                // Moments; apart from the scene, this handler
                                                // matches the chat one.
                                                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                                                api.sendReq(req);
                                            }

                                        });

                            }
                        });

                        weiboButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The Weibo message carries the share text and the small avatar.
                                // As with WeChat, shareMessage runs only after Glide delivers the
                                // bitmap.
                                final WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
                                TextObject textObject = new TextObject();
                                textObject.text = getString(R.string.share_content_homepage);
                                weiboMessage.textObject = textObject;

                                final ImageObject imageObject = new ImageObject();
                                String fileUrl = HiloLiveApplication.getInstance().selfUserInfo.getSmallurl();
                                Glide.with(getActivity()).
                                        load(fileUrl)
                                        .asBitmap()
                                        .into(new SimpleTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                                imageObject.setImageObject(resource);
                                                weiboMessage.imageObject = imageObject;
                                                shareHandler.shareMessage(weiboMessage, false);
                                            }

                                        });
                            }
                        });

                        // The popup spans the full width and is 180 dp tall, with a transparent
                        // background. Outside touches are allowed, and the popup does not take
                        // focus.
                        popupWindow = new PopupWindow(dialog);
                        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                        popupWindow.setHeight(AppUtils.dpToPx(getActivity(), 180.0F));
                        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        popupWindow.setFocusable(false);
                        popupWindow.setOutsideTouchable(true);
                        popupWindow.setAnimationStyle(R.style.PopupWindowEaseInOutAnimation);

                        // Anchored to the user_info_my view in this fragment's layout, at the
                        // bottom edge with zero offsets.
                        popupWindow.showAtLocation(
                                (View) MyInfoFragment.this.rootView.findViewById(R.id.user_info_my),
                                Gravity.BOTTOM, 0, 0);
                    }
                });

                contributeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), HiloBoardActivity.class);
                        // The board screen is opened for the user's own uid.
                        intent.putExtra("requid", HiloLiveApplication.getInstance().selfUid);
                        startActivity(intent);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
                HiloLiveApplication.getInstance().connected = false;
            }
        }
        return rootView;
    }

    private BroadcastReceiver userInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Expects a CGetUserInfoRes under the res extra with at least one entry; only the
            // first entry is used.
            Protocol.CGetUserInfoRes res = (Protocol.CGetUserInfoRes) intent.getExtras().get("res");
            Protocol.UserInfo mUserInfo = res.getInfosList().get(0);
            nickName.setText(new String(mUserInfo.getNickname().toByteArray()));
            followNum.setText("" + mUserInfo.getFollownum());
            fansNum.setText("" + mUserInfo.getFansnum());
            levelView.setText("Lv " + mUserInfo.getLevel());
            userIdView.setText("ID" + mUserInfo.getUid());
            diamondView.setText(AppUtils.formatNumber(mUserInfo.getDiamond()));
            // Only the charm text is set here; its visibility stays as onCreateView left it.
            charmView.setText("" + mUserInfo.getIncomevalue());
            if (mUserInfo.getSignature().toStringUtf8() == null || mUserInfo.getSignature().toStringUtf8().equals(""))
                signature.setText("这家伙很懒，什么都没留下");
            else
                signature.setText(mUserInfo.getSignature().toStringUtf8());
            // The list is rebuilt rather than appended to. A head URL plus two photos gives three
            // slides in that order, and an empty head URL is skipped.
            imageUrls.clear();
            if (!mUserInfo.getHeadurl().isEmpty()) {
                imageUrls.add(mUserInfo.getHeadurl());
            }
            mList = mUserInfo.getPhotosList();
            for (Protocol.PhotoInfo photoInfo : mList) {
                imageUrls.add(photoInfo.getBigurl());
            }

            // The banner gets the list again and restarts, so it shows the new slides.
            banner.setImages(imageUrls);
            banner.start();
        }
    };

    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("rrt", "HiloLiveUserInfoFragmentNew mReceiveMessageReceiver");
            // Any RECEIVE_MSG_ACTION broadcast shows the badge, whatever its content.
            unreadView.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The badge is hidden at the start of each resume. It comes back below only if the session
        // query finds unread messages, or later when a message broadcast arrives.
        unreadView.setVisibility(View.INVISIBLE);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("GET_USER_INFO_ACTION");
        // Both receivers are registered on the application-wide LocalBroadcastManager, and this
        // happens before the request below is sent.
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(userInfoReceiver, intentFilter);
        IntentFilter intentMsg = new IntentFilter();
        intentMsg.addAction("RECEIVE_MSG_ACTION");
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(messageReceiver, intentMsg);
        List<Integer> uidList = new ArrayList<>();
        uidList.add(HiloLiveApplication.getInstance().selfUid);
        Log.d("TCUserInfoFragment", "onResume:我的id " + HiloLiveApplication.getInstance().selfUid);
        if (HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
            // When a channel is available, loggedIn and inRoom are cleared before the request for
            // the user's own uid is sent. With no channel, nothing is sent and the view keeps its
            // current values.
            HiloLiveApplication.getInstance().loggedIn = false;
            HiloLiveApplication.getInstance().inRoom = false;
            HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildUserInfoRequestMessage(uidList), true);
        }
        // show the unread badge when any session other than the system one has unread messages
        if (HiloLiveApplication.getInstance().daoSession != null &&
                HiloLiveApplication.getInstance().daoSession.getImSessionDao().queryBuilder().
                        where(ImSessionDao.Properties.recipientId.notEq(10000),
                                ImSessionDao.Properties.uid.eq(HiloLiveApplication.getInstance().selfUid),
                                ImSessionDao.Properties.unreadCount.gt(0))
                        .count() > 0) {
            // Reached only when daoSession exists and the count query finds a matching session. A
            // null daoSession skips the check, so the badge stays hidden.
            unreadView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes exactly the two receivers that onResume registered, so each resume and pause
        // pair adds and removes them once.
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(userInfoReceiver);
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(messageReceiver);
    }

    @Override
    public void onWbShareSuccess() {
        // A successful Weibo share shows a short toast.
        Toast.makeText(getActivity(), "分享成功", Toast.LENGTH_SHORT).show();
    }

    /**
     * Cancel and failure of a Weibo share are ignored.
     */
    @Override
    public void onWbShareCancel() {
    }

    @Override
    public void onWbShareFail() {
    }
}
