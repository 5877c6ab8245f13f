/*
 * Static helpers for a live-streaming client's user interface: two profile-card dialogs for a
 * user, a report flow, a loading dialog, and small helpers for level badges, age, input checks,
 * string shortening and the app version. The profile cards read shared session state from the
 * application singleton, such as the own uid, current room, message channel and broadcaster info,
 * and send follow or room-chat messages through it. Their report buttons open showReportDialog,
 * and showMoreDialog does too; that dialog ends in sendReport, which posts the chosen reason as
 * JSON through the shared Volley queue with the session key in the URL. Nothing is kept between
 * calls, and each dialog holds its own listeners.
 */
package com.torrizo.hilolive.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.torrizo.hilolive.HiloLiveApplication;
import com.torrizo.hilolive.R;
import com.torrizo.hilolive.request.MessageBuilder;
import com.torrizo.hilolive.net.RequestQueueHolder;
import com.torrizo.hilolive.protocol.Protocol;
import com.torrizo.hilolive.ui.MessengerActivity;
import com.torrizo.hilolive.ui.UserInfoActivity;
import com.torrizo.hilolive.ui.WatchActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static and the class declares no fields, so callers never need an instance.
 */
public class CommonUtils {
    /**
     * Builds and shows a profile card for userInfo on top of activity. The whole body sits in one
     * try block, so any failure while inflating, binding or wiring, such as a missing view id,
     * only prints a stack trace and no card appears. Views are filled first, then the dialog is
     * created and shown, and listeners are attached afterwards; they still work because they
     * capture the same inflated view and the final dialog reference.
     */
    public static void showPersonInfo(final Activity activity, final Protocol.UserInfo userInfo) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomDialogSmall);
            View view = activity.getLayoutInflater().inflate(R.layout.dialog_player_info, null);
            final int uid = userInfo.getUid();
            // Both ids are logged so the self-card check below can be compared in logcat.
            Log.e("userId", "showPersonInfo: " + uid);
            Log.e("userId", "showPersonInfo:我的id " + HiloLiveApplication.getInstance().selfUid);
            ImageView imageView = (ImageView) view.findViewById(R.id.dialog_player_info_header_img);

            //                获取头像
            Glide.with(activity)
                    .load(userInfo.getHeadurl())
                    .error(R.drawable.face)
                    
                    .into(imageView);

            ((TextView) view.findViewById(R.id.dialog_player_info_nick_name)).setText(userInfo.getNickname().toStringUtf8());
            ((TextView) view.findViewById(R.id.dialog_player_info_level)).setText("Lv" + userInfo.getLevel());
            ((TextView) view.findViewById(R.id.dialog_player_info_level)).setBackgroundResource(getLevelBackground(userInfo.getLevel()));
            // An empty signature gets a fixed placeholder text instead of a blank line.
            if (!userInfo.getSignature().toStringUtf8().isEmpty()) {
                ((TextView) view.findViewById(R.id.dialog_player_info_signature)).setText("" + userInfo.getSignature().toStringUtf8());
            } else {
                ((TextView) view.findViewById(R.id.dialog_player_info_signature)).setText("这家伙很懒，什么都没留下~");
            }

            ((TextView) view.findViewById(R.id.dialog_player_info_city)).setText("" + userInfo.getCity().toStringUtf8());
            // setView must come before create() so the card layout becomes the dialog content; the
            // dialog is final because every click handler below dismisses it.
            builder.setView(view);
            final AlertDialog dialog = builder.create();
            dialog.show();
            ImageView close = (ImageView) view.findViewById(R.id.dialog_player_close_btn);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            view.findViewById(R.id.btn_report).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports made from this card carry the room stored on the application and the
                    // in-room marker as report info; sendReport posts these strings unchanged.
                    CommonUtils.showReportDialog(activity, "" + userInfo.getUid(), "" + HiloLiveApplication.getInstance().currentRoomId, "房间内");
                }
            });
            final Button mBtnFollowButton = (Button) view.findViewById(R.id.dialog_player_info_follow_btn);
            final TextView button = (TextView) view.findViewById(R.id.dialog_player_info_home_btn);
            final TextView message = (TextView) view.findViewById(R.id.dialog_player_info_message_btn);
            LinearLayout llOther = (LinearLayout) view.findViewById(R.id.ll_other);
            TextView myHome = (TextView) view.findViewById(R.id.tv_my_home);

            // On one's own card the follow, message and homepage actions are hidden (INVISIBLE
            // keeps their space) and the other-user row is removed, leaving only the entry to
            // one's own profile page.
            if (uid == HiloLiveApplication.getInstance().selfUid) {
                mBtnFollowButton.setVisibility(View.INVISIBLE);
                message.setVisibility(View.INVISIBLE);
                button.setVisibility(View.INVISIBLE);
                llOther.setVisibility(View.GONE);
                myHome.setVisibility(View.VISIBLE);
            }
            myHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the profile page by uid and closes the card so it does not stay behind
                    // the new activity.
                    Intent intent = new Intent(activity, UserInfoActivity.class);
                    intent.putExtra("userId", userInfo.getUid());
                    activity.startActivity(intent);
                    dialog.dismiss();
                }
            });
            // Toggles follow state from the relation captured when the card opened. Relation 1 or
            // 3 means already following, so relationType 2 is sent; any other value sends 1.
            // Example: relation 0 switches the label to unfollow and sends relationType 1. The
            // label changes before any server reply, and the card is dismissed even when no
            // channel exists and nothing was sent.
            mBtnFollowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int relationType;
                    int relation = userInfo.getRelation();
                    if (relation != 1 && relation != 3) {
                        mBtnFollowButton.setText(activity.getString(R.string.unfollow));
                        relationType = 1;
                    } else {
                        mBtnFollowButton.setText(activity.getString(R.string.follow));
                        relationType = 2;
                    }

                    // When getOrConnectChannel returns null the follow message is skipped without
                    // notice to the user.
                    if (HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
                        HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildFollowMessage(relationType, uid), false);
                    }
                    dialog.dismiss();

                }
            });
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, UserInfoActivity.class);
                    intent.putExtra("userId", userInfo.getUid());
                    activity.startActivity(intent);
                    dialog.dismiss();
                }
            });

            // relation：1 已关注，3 互相关注
            int relation = userInfo.getRelation();
            Log.d("relation", "" + relation);
            // The first label follows the same rule as the click handler: relation 1 or 3 shows
            // unfollow, every other value shows follow.
            if (relation == 1 || relation == 3) {
                mBtnFollowButton.setText(activity.getString(R.string.unfollow));
            } else {
                mBtnFollowButton.setText(activity.getString(R.string.follow));
            }

            // Private chat opens only for relation 3, mutual follow; relation 1, a one-way follow,
            // gets the same toast as no relation at all.
            message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (relation == 3) {
                        Intent intent = new Intent(activity, MessengerActivity.class);
                        // The whole UserInfo goes into the intent as one extra under the key
                        // "userInfo", so the messenger screen must read it back under that key.
                        intent.putExtra("userInfo", userInfo);
                        activity.startActivity(intent);
                    } else {
                        ToastUtils.show("相互关注才能私聊哦",R.mipmap.toast_icon_info);
                    }
                }
            });
        } catch (Exception e) {
            // Errors are only printed; callers get no signal that the card failed to show.
            e.printStackTrace();
        }
    }

    /**
     * Variant of showPersonInfo with tag labels and a watch button; layout binding, self-card
     * handling and error handling follow showPersonInfo. Following differs: the follow button is
     * removed once the user is already followed, and following the streamer while watching also
     * posts a room message.
     */
    public static void showPersonInfoNew(final Activity activity, final Protocol.UserInfo userInfo) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomDialogSmall);
            View view = activity.getLayoutInflater().inflate(R.layout.dialog_player_info_new, null);
            final int uid = userInfo.getUid();
            Log.e("userId", "showPersonInfo: " + uid);
            Log.e("userId", "showPersonInfo:我的id " + HiloLiveApplication.getInstance().selfUid);
            ImageView imageView = (ImageView) view.findViewById(R.id.dialog_player_info_header_img);

            //                获取头像
            Glide.with(activity)
                    .load(userInfo.getHeadurl())
                    .error(R.drawable.face)
                    .into(imageView);

            ((TextView) view.findViewById(R.id.dialog_player_info_nick_name)).setText(userInfo.getNickname().toStringUtf8());
            ((TextView) view.findViewById(R.id.dialog_player_info_level)).setText("Lv" + userInfo.getLevel());
            ((TextView) view.findViewById(R.id.dialog_player_info_level)).setBackgroundResource(getLevelBackground(userInfo.getLevel()));
            // Same signature placeholder rule as in showPersonInfo.
            if (!userInfo.getSignature().toStringUtf8().isEmpty()) {
                ((TextView) view.findViewById(R.id.dialog_player_info_signature)).setText("" + userInfo.getSignature().toStringUtf8());
            } else {
                ((TextView) view.findViewById(R.id.dialog_player_info_signature)).setText("这家伙很懒，什么都没留下~");
            }

            ((TextView) view.findViewById(R.id.dialog_player_info_city)).setText("" + userInfo.getCity().toStringUtf8());
            view.findViewById(R.id.btn_report).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtils.showReportDialog(activity, "" + userInfo.getUid(), "" + HiloLiveApplication.getInstance().currentRoomId, "房间内");
                }
            });
            final TextView label1 = (TextView) view.findViewById(R.id.label_1);
            final TextView label2 = (TextView) view.findViewById(R.id.label_2);
            final TextView label3 = (TextView) view.findViewById(R.id.label_3);
            final TextView label4 = (TextView) view.findViewById(R.id.label_4);

            // All four tag labels start hidden, so a user with no tags, or fewer than four, shows
            // no empty labels.
            label1.setVisibility(View.GONE);
            label2.setVisibility(View.GONE);
            label3.setVisibility(View.GONE);
            label4.setVisibility(View.GONE);
            String tags = userInfo.getTags().toStringUtf8();
            if (!tags.isEmpty()) {
                // Tags arrive as one semicolon-separated string and only the first four parts are
                // shown, in order. Example: "a;b" fills labels 1 and 2 and leaves 3 and 4 hidden.
                // String.split drops trailing empty parts, so "a;b;" gives the same result, while
                // "a;;b" shows an empty label 2.
                String[] ss = tags.split(";");
                if (ss.length > 0) {
                    label1.setText(ss[0]);
                    label1.setVisibility(View.VISIBLE);
                }
                if (ss.length > 1) {
                    label2.setText(ss[1]);
                    label2.setVisibility(View.VISIBLE);
                }
                if (ss.length > 2) {
                    label3.setText(ss[2]);
                    label3.setVisibility(View.VISIBLE);
                }
                if (ss.length > 3) {
                    label4.setText(ss[3]);
                    label4.setVisibility(View.VISIBLE);
                }
            }
            builder.setView(view);
            final AlertDialog dialog = builder.create();
            dialog.show();
            ImageView close = (ImageView) view.findViewById(R.id.dialog_player_close_btn);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            final Button mBtnFollowButton = (Button) view.findViewById(R.id.dialog_player_info_follow_btn);
            final TextView mTvWatch = (TextView) view.findViewById(R.id.dialog_player_info_watch_btn);
            final TextView button = (TextView) view.findViewById(R.id.dialog_player_info_home_btn);
            final TextView message = (TextView) view.findViewById(R.id.dialog_player_info_message_btn);
            LinearLayout llOther = (LinearLayout) view.findViewById(R.id.ll_other);
            TextView myHome = (TextView) view.findViewById(R.id.tv_my_home);

            // Same self-card handling as in showPersonInfo, with the watch button hidden as well.
            if (uid == HiloLiveApplication.getInstance().selfUid) {
                mBtnFollowButton.setVisibility(View.INVISIBLE);
                message.setVisibility(View.INVISIBLE);
                mTvWatch.setVisibility(View.INVISIBLE);
                button.setVisibility(View.INVISIBLE);
                llOther.setVisibility(View.GONE);
                myHome.setVisibility(View.VISIBLE);
            }
            myHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, UserInfoActivity.class);
                    intent.putExtra("userId", userInfo.getUid());
                    activity.startActivity(intent);
                    dialog.dismiss();
                }
            });
            // The label comes from the broadcaster info stored on the application, not from the
            // viewed user: protect 1 shows the renew text, any other value shows the default watch
            // text. anchorUserInfo must be set before this card opens; if it is null the call
            // throws and the catch below only prints it.
            if (HiloLiveApplication.getInstance().anchorUserInfo.getProtect() == 1) {
                mTvWatch.setText("续期");
            } else {
                mTvWatch.setText(R.string.common_watch);
            }

            mTvWatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the viewed user to the watch screen under the key "userinfo",
                    // lowercase, unlike the "userInfo" key used for the messenger.
                    Intent intent = new Intent(activity, WatchActivity.class);
                    intent.putExtra("userinfo", userInfo);
                    activity.startActivity(intent);
                    dialog.dismiss();
                }
            });
            // Same toggle rule as in showPersonInfo: relation 1 or 3 sends relationType 2, any
            // other value sends 1.
            mBtnFollowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int relationType;
                    int relation = userInfo.getRelation();
                    if (relation != 1 && relation != 3) {
                        mBtnFollowButton.setText(activity.getString(R.string.unfollow));
                        relationType = 1;

                    } else {
                        relationType = 2;
                        mBtnFollowButton.setText(activity.getString(R.string.follow));
                    }
                    // The extra room message is sent only when all of these hold: the app is in
                    // the video screen, the current user is not the broadcaster, the viewed uid is
                    // the uid of the stream being played, and this click is a follow. A room chat
                    // message with empty text and type 6 then goes to the current room before the
                    // follow message. Example: a viewer following the streamer sends two messages,
                    // while an unfollow sends only the follow message with relationType 2.
                    if (HiloLiveApplication.getInstance().inVideoActivity && !HiloLiveApplication.getInstance().isAnchor && HiloLiveApplication.getInstance().playInfo.getInfo().getUid() == uid && relationType == 1) {
                        if (HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
                            HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildRoomChatMessage(HiloLiveApplication.getInstance().currentRoomId, "", 6), false);
                        }
                    }
                    if (HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
                        HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildFollowMessage(relationType, uid), false);
                    }
                    dialog.dismiss();

                }
            });
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, UserInfoActivity.class);
                    intent.putExtra("userId", userInfo.getUid());
                    activity.startActivity(intent);
                    dialog.dismiss();
                }
            });

            // relation：1 已关注，3 互相关注
            int relation = userInfo.getRelation();
            Log.d("relation", "" + relation);
            // In this card, already-followed users (relation 1 or 3) get no follow button at all;
            // the label is still set for consistency with the click handler.
            if (relation == 1 || relation == 3) {
                mBtnFollowButton.setText(activity.getString(R.string.unfollow));
                mBtnFollowButton.setVisibility(View.GONE);

            } else {
                mBtnFollowButton.setText(activity.getString(R.string.follow));
            }

            message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same mutual-follow rule for private chat as in showPersonInfo.
                    if (relation == 3) {
                        Intent intent = new Intent(activity, MessengerActivity.class);
                        intent.putExtra("userInfo", userInfo);
                        activity.startActivity(intent);
                    } else {
                        ToastUtils.show("相互关注才能私聊哦",R.mipmap.toast_icon_info);
                    }
                }
            });
        } catch (Exception e) {
            // Errors are only printed, as in showPersonInfo.
            e.printStackTrace();
        }
    }

    /**
     * Maps a user level to a badge background. The bands are ten levels wide up to 49, then a
     * short band from 50 to 54, ten-level bands from 55 to 94, and a last band from 95 to 100.
     * Example: level 57 falls in the 55 to 64 band. Levels outside 1 to 100, including 0 and
     * negatives, keep the default 1 to 9 background.
     */
    public static int getLevelBackground(int level) {
        int background = R.drawable.message_bg_1_9;
        if (level >= 1 && level <= 9) {
            background = R.drawable.message_bg_1_9;
        } else if (level >= 10 && level <= 19) {
            background = R.drawable.message_bg_10_19;
        } else if (level >= 20 && level <= 29) {
            background = R.drawable.message_bg_20_29;
        } else if (level >= 30 && level <= 39) {
            background = R.drawable.message_bg_30_39;
        } else if (level >= 40 && level <= 49) {
            background = R.drawable.message_bg_40_49;
        } else if (level >= 50 && level <= 54) {
            background = R.drawable.message_bg_50_54;
        } else if (level >= 55 && level <= 64) {
            background = R.drawable.message_bg_55_64;
        } else if (level >= 65 && level <= 74) {
            background = R.drawable.message_bg_65_74;
        } else if (level >= 75 && level <= 84) {
            background = R.drawable.message_bg_75_84;
        } else if (level >= 85 && level <= 94) {
            background = R.drawable.message_bg_85_94;
        } else if (level >= 95 && level <= 100) {
            background = R.drawable.message_bg_95_100;
        }
        return background;
    }


    /**
     * Returns the whole years between a yyyy-MM-dd birth date and now. An empty string returns 18
     * without parsing, text that does not parse throws ParseException, and a date later than now
     * throws IllegalArgumentException.
     */
    public static int getAge(String birthYear) throws ParseException {


        // SimpleDateFormat is lenient by default, so out-of-range fields such as month 13 roll
        // over into the next year instead of failing.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        if ("".equals(birthYear)) {
            return 18;
        }
        Date date = sdf.parse(birthYear);

        Calendar ca = Calendar.getInstance();

        // The parsed date is midnight of that day in the default time zone, so a birth date of
        // today is not later than now and passes this check.
        if (ca.getTime().before(date)) {

            throw new IllegalArgumentException(

                    "The birthDay is before Now.It's unbelievable!");

        }

        // The current fields are read before ca is reused, because setTime below overwrites them
        // with the birth date.
        int yearNow = ca.get(Calendar.YEAR);

        int monthNow = ca.get(Calendar.MONTH);

        int dayOfMonthNow = ca.get(Calendar.DAY_OF_MONTH);

        ca.setTime(date);

        int yearBirth = ca.get(Calendar.YEAR);

        int monthBirth = ca.get(Calendar.MONTH);

        int dayOfMonthBirth = ca.get(Calendar.DAY_OF_MONTH);

        // The year difference drops by one when this year's birthday has not come yet, meaning an
        // earlier month now, or the same month with an earlier day. Example: a year difference of
        // 30 with a birth month later than the current month gives 29, and the same month and day
        // gives 30. Both month values are zero-based, so the comparison is consistent.
        int age = yearNow - yearBirth;

        if (monthNow <= monthBirth) {

            if (monthNow == monthBirth) {

                if (dayOfMonthNow < dayOfMonthBirth) age--;

            } else {

                age--;

            }

        }

        return age;

    }

    /**
     * Matches the platform's EMAIL_ADDRESS pattern against the whole string, not a substring.
     */
    public static boolean isEmailValid(String s) {
        return Patterns.EMAIL_ADDRESS.matcher(s).matches();
    }

    public static boolean isPhoneValid(String s) {
        // Whole-string match of exactly 11 digits: the first is 1 and the second is one of 3, 4,
        // 5, 7 or 8. Spaces, separators or a country prefix make it fail. The pattern is compiled
        // again on each call.
        Pattern pattern = Pattern.compile("[1][34578]\\d{9}");
        Matcher m = pattern.matcher(s);
        return m.matches();
    }

    /**
     * 得到加载对话框
     */
    public static Dialog createLoadingDialog(Context context) {

        // Inflates the loading layout, starts the animation on its image and wraps the layout in a
        // dialog that the back key cannot cancel; the caller shows it and must dismiss it.
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.loading_dialog, null);// 得到加载view
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
        // The animation is started now and plays once the dialog draws the image.
        ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
        // 加载动画
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
                context, R.anim.loading_animation);

        // 使用ImageView显示动画
        spaceshipImage.startAnimation(hyperspaceJumpAnimation);

        Dialog loadingDialog = new Dialog(context, R.style.custom_loading);// 创建自定义样式的对话框
        loadingDialog.setCancelable(false);// 不可以用“返回键”取消
        // The view found as dialog_view becomes the content, filling the dialog window in both
        // directions.
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));// 设置布局
        return loadingDialog;

    }

    /**
     * Shortens input to exactly maxCharacters by keeping a head, "..." and the last
     * charactersAfterEllipsis characters. Example: a 20-character input with max 10 and 2 after
     * keeps the first 5, adds "...", then the last 2, giving 10 characters. Inputs of length
     * maxCharacters or more are shortened, so one of exactly maxCharacters is rewritten at the
     * same length; shorter inputs and null come back unchanged.
     */
    public static String ellipsize(String input, int maxCharacters, int charactersAfterEllipsis) {
        if (maxCharacters < 3) {
            throw new IllegalArgumentException("maxCharacters must be at least 3 because the ellipsis already take up 3 characters");
        }
        // This keeps the head length, maxCharacters - 3 - charactersAfterEllipsis, from going
        // below zero; a head of zero is allowed and yields "..." plus the tail.
        if (maxCharacters - 3 < charactersAfterEllipsis) {
            throw new IllegalArgumentException("charactersAfterEllipsis must be less than maxCharacters");
        }
        return input != null && input.length() >= maxCharacters ?
                input.substring(0, maxCharacters - 3 - charactersAfterEllipsis) + "..." + input.substring(input.length() - charactersAfterEllipsis) : input;
    }

    /**
     * 根据包名获取版本名称
     */
    public static String getVersionName(Context context) {
        // Reads versionName from this app's own package info; returns null when the lookup throws
        // NameNotFoundException.
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo = null;
        String version = null;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(),
                    0);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 获取版本号
     */
    public static int getVersionCode(Context context) {
        // Reads versionCode from this app's own package info; returns 0 when the lookup throws
        // NameNotFoundException.
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo = null;
        int versionCode = 0;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(),
                    0);
            versionCode = packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Shows a dialog with six report reasons. Tapping one sends it through sendReport and closes
     * the dialog; reportUid, roomId and reportInfo pass through unchanged.
     */
    public static void showReportDialog(final Context context, final String reportUid, final String roomId, final String reportInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialogSmall);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_report, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        // Option id reportN sends type N, and these numbers are posted as the reason, so moving an
        // option to another id changes the reason that is reported.
        view.findViewById(R.id.report1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReport(reportUid, 1, roomId, reportInfo);
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.report2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReport(reportUid, 2, roomId, reportInfo);
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.report3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReport(reportUid, 3, roomId, reportInfo);
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.report4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReport(reportUid, 4, roomId, reportInfo);
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.report5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReport(reportUid, 5, roomId, reportInfo);
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.report6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReport(reportUid, 6, roomId, reportInfo);
                dialog.dismiss();
            }
        });
        // Once shown, the window is sized and placed: full width, content height and pinned to the
        // bottom of the screen.
        dialog.show();
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
    }

    /**
     * More-actions menu for a profile page. Its report entry closes this menu first, then opens
     * the report dialog with room "0" and the not-in-room marker, so these reports carry no room.
     * Touching outside does not close it; cancel, report or the back key do.
     */
    public static void showMoreDialog(final Context context, final String userId) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_userinfo_more, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        view.findViewById(R.id.report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showReportDialog(context, userId,"0","非房间内");
            }
        });
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Posts a report as JSON built from string values: the reporter uid from the session, the
     * reported uid, the reason type, the room id and the report info. A response whose rescode is
     * 200 shows a thank-you toast; other codes, a missing rescode and network errors are only
     * logged, so the user sees nothing in those cases.
     */
    public static void sendReport(String reportUid, int type, String roomId, String reportInfo) {
        Map<String, String> map = new HashMap<>();
        map.put("uid", "" + HiloLiveApplication.getInstance().selfUid);
        map.put("reportUid", reportUid);
        map.put("type", "" + type);
        map.put("roomId", roomId);
        map.put("reportInfo", reportInfo);
        JSONObject jsonObject = new JSONObject(map);
        try{
            // roomId is read back from the built object only to log it; any error here is ignored
            // and the report still goes out.
            String room = jsonObject.getString("roomId");
            Log.e("rrt", "roomId="+room);

        }catch (Exception e){

        }
        Log.e("rrt", "report jsonobject : " + jsonObject.toString());
        // The session key bytes are Base64-encoded without line breaks and then URI-encoded,
        // because Base64 output can hold '+', '/' and '=', which would otherwise alter the query
        // string.
        String url = "http://203.0.113.10/recharege_callback/reportWarn.php?cookie=" + Uri.encode(Base64.encodeToString(HiloLiveApplication.getInstance().sessionKey.toByteArray(), Base64.NO_WRAP));
        // Volley delivers onResponse and onErrorResponse on the main thread, so the toast can be
        // shown directly from the listener.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("rrt", "response " + response.toString());
                try {
                    int rescode = response.getInt("rescode");
                    if (rescode == 200) {
                        ToastUtils.show("感谢您的举报信息，我们将尽快处理",R.mipmap.toast_icon_info);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("rrt", "error" + error.getMessage());

            }
        }

        );
        // The request runs only after it is added to the shared queue; nothing waits for it, so
        // sendReport returns before the server answers.
        RequestQueueHolder.getRequestQueue().add(jsonRequest);
    }

}
