/*
 * Shows the signed-in user's profile from HiloLiveApplication.selfUserInfo and lets them edit it:
 * a big avatar, up to seven album photos, and the name, birthday, sex, signature, email, phone and
 * city rows. Edits are not applied locally; each one is sent as a message over the app channel
 * built by MessageBuilder, and the screen redraws when replies come back as local broadcasts, or
 * when onResume re-reads selfUserInfo. New pictures come from the gallery or the camera, go
 * through the square crop screen, and are then decoded, rotated and POSTed as multipart on a
 * background thread. The returned URLs become either an album add or an avatar change, depending
 * on pendingAddPhoto and photoFileName. photoList is rebuilt by showUserPhotos and read by index
 * by the slot handlers that bindPhotoSlots attaches, so the two are always called together with
 * the same user info.
 */
package com.torrizo.hilolive.ui;

import com.torrizo.hilolive.utils.NetUtils;
import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.torrizo.hilolive.HiloLiveApplication;
import com.torrizo.hilolive.R;
import com.torrizo.hilolive.databean.UploadHeaderResult;
import com.torrizo.hilolive.request.MessageBuilder;
import com.torrizo.hilolive.protocol.Protocol;
import com.torrizo.hilolive.ui.mine.UserInfoEditTextFieldActivity;
import com.torrizo.hilolive.utils.BitmapUtils;
import com.torrizo.hilolive.utils.CommonUtils;
import com.torrizo.hilolive.utils.PhotoCaptureHelper;
import com.torrizo.hilolive.utils.StorageUtils;
import com.torrizo.hilolive.utils.ToastUtils;
import com.google.gson.Gson;
import com.soundcloud.android.crop.Crop;
import com.zaaach.citypicker.CityPickerActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;

public class InfoEditActivityNew extends BaseActivity {
    private static final String TAG = InfoEditActivityNew.class.getSimpleName();

    ImageButton backButton;
    //用户头像
    ImageView bigAvatar;
    /**
     * The seven album slots, filled in photoList order: index 0 goes to avatar1 and index 6 goes
     * to avatar7.
     */
    ImageView avatar1, avatar2, avatar3, avatar4, avatar5, avatar6, avatar7;
    TextView bigCheckLabel;
    /**
     * One "in review" label per album slot; loadPhotoSlot shows it when the slot's photo has check
     * "1".
     */
    TextView avatar1CheckLabel, avatar2CheckLabel, avatar3CheckLabel, avatar4CheckLabel, avatar5CheckLabel, avatar6CheckLabel, avatar7CheckLabel;
    /**
     * Starts an album upload; it refuses once photoList already holds seven entries, the number of
     * slots.
     */
    ImageView addAvatarButton;
    //用户信息
    TextView nameText, ageText, sexText;
    TextView emailText, phoneText, cityText;
    TextView idText, signText;
    View nameContainer, ageContainer, sexContainer;
    View emailContainer, phoneContainer, cityContainer;
    View idContainer, signContainer;

    ProgressDialog progressDialog;
    /**
     * Shown by handleCropResult just before an upload starts, and dismissed when the upload
     * finishes, whether it succeeded or failed.
     */
    Dialog loadingDialog;
    /**
     * Created lazily by takePhoto, or rebuilt by onRestoreInstanceState after the activity is
     * recreated; it owns the file the camera writes into, which onActivityResult reads back.
     */
    private com.torrizo.hilolive.utils.PhotoCaptureHelper photoHelper;
    /**
     * Camera output file carried across instance-state save and restore, so a photo taken while
     * the process was gone can still be cropped.
     */
    private File restorePhotoFile;
    /**
     * A new popup is built on every tap of the sex row; the male and female buttons dismiss
     * whichever popup this field holds at that moment.
     */
    private PopupWindow genderPopup;
    //图片保存名字
    String photoFileName;

    /**
     * Decides where uploadAvatar sends the returned URLs: true means an album add through
     * buildModifyPhotoMessage, false means an avatar change through buildUpdateHpStatusMessage.
     * The add button sets it true, the avatar dialog sets it false, and uploadAvatar clears it
     * after sending an album add.
     */
    private boolean pendingAddPhoto = false;
    /**采取操作，0为上传或删除图片，1为替换头像 */
    private int photoAction = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_edit_new);
        // Built first because handleCropResult and uploadAvatar show and dismiss it for every
        // upload.
        loadingDialog = com.torrizo.hilolive.utils.CommonUtils.createLoadingDialog(this);

        //头像
        bigAvatar = (ImageView) findViewById(R.id.iv_avator_big);
        avatar1 = (ImageView) findViewById(R.id.iv_avator_1);
        avatar2 = (ImageView) findViewById(R.id.iv_avator_2);
        avatar3 = (ImageView) findViewById(R.id.iv_avator_3);
        avatar4 = (ImageView) findViewById(R.id.iv_avator_4);
        avatar5 = (ImageView) findViewById(R.id.iv_avator_5);
        avatar6 = (ImageView) findViewById(R.id.iv_avator_6);
        avatar7 = (ImageView) findViewById(R.id.iv_avator_7);
        addAvatarButton = (ImageView) findViewById(R.id.iv_avator_add);

        bigCheckLabel = (TextView) findViewById(R.id.tv_big_check);
        avatar1CheckLabel = (TextView) findViewById(R.id.avator_1_check);
        avatar2CheckLabel = (TextView) findViewById(R.id.avator_2_check);
        avatar3CheckLabel = (TextView) findViewById(R.id.avator_3_check);
        avatar4CheckLabel = (TextView) findViewById(R.id.avator_4_check);
        avatar5CheckLabel = (TextView) findViewById(R.id.avator_5_check);
        avatar6CheckLabel = (TextView) findViewById(R.id.avator_6_check);
        avatar7CheckLabel = (TextView) findViewById(R.id.avator_7_check);

        Log.e("xiaoming", "userInfo=" + HiloLiveApplication.getInstance().selfUserInfo);
        nameText = (TextView) findViewById(R.id.edit_info_name);
        ageText = (TextView) findViewById(R.id.edit_info_age);
        sexText = (TextView) findViewById(R.id.edit_info_sex);
        signText = (TextView) findViewById(R.id.edit_info_sign);
        emailText = (TextView) findViewById(R.id.edit_info_mail);
        phoneText = (TextView) findViewById(R.id.edit_info_phone);
        cityText = (TextView) findViewById(R.id.edit_info_city);
        idText = (TextView) findViewById(R.id.edit_info_id);
        backButton = (ImageButton) findViewById(R.id.back_btn);

        nameContainer = findViewById(R.id.info_name_container);
        idContainer = findViewById(R.id.info_id_container);
        sexContainer = findViewById(R.id.info_sex_container);
        ageContainer = findViewById(R.id.info_age_container);
        signContainer = findViewById(R.id.info_sign_container);
        emailContainer = findViewById(R.id.info_mail_container);
        phoneContainer = findViewById(R.id.info_phone_container);
        cityContainer = findViewById(R.id.info_city_container);
        final Protocol.UserInfo userInfo = HiloLiveApplication.getInstance().selfUserInfo;
        // Calling finish() inside onCreate makes Android skip onStart and onResume, so onResume
        // never dereferences a missing user info; the return also skips every listener and
        // receiver registration below.
        if (userInfo == null) {
            Log.d("look here", "userinfo is null in InfoEditActivity");
            finish();
            return;
        }
        //展示大头像
        bigAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(InfoEditActivityNew.this, R.style.CustomDialog);
                View dialogView = LayoutInflater.from(InfoEditActivityNew.this).inflate(R.layout.popupwindow_avator_big, null);
                dialogBuilder.setView(dialogView);
                final AlertDialog dialog = dialogBuilder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                TextView tvUpdate = (TextView) dialogView.findViewById(R.id.tv_update);
                TextView tvCancle = (TextView) dialogView.findViewById(R.id.tv_cancle);

                tvUpdate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A non-empty pending big-avatar URL means an avatar change is still
                        // awaiting review, so a second one is refused.
                        if (userInfo != null && !"".equals(userInfo.getHpcheckbigurl())) {
                            Toast.makeText(InfoEditActivityNew.this, "当前头像正在审核，请审核完毕再试", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        } else {
                            Crop.pickImage(InfoEditActivityNew.this);
                            dialog.dismiss();
                        }

                    }
                });
                tvCancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });

                // The dialog window is stretched to full screen below, so the inflated root covers
                // the whole display; a tap on it outside the buttons closes the dialog.
                dialogView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });

                Window window = dialog.getWindow();
                window.setWindowAnimations(R.style.PopupWindowEaseInOutAnimation);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            }
        });

        // Clears the big avatar's click listener set just above and reattaches the one from
        // setPhotoSlotClick with index -1, along with handlers for the seven album slots.
        bindPhotoSlots(userInfo);
        addAvatarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // photoList is first filled by showUserPhotos in onResume, which runs before the
                // user can tap. Both approved and in-review photos count toward the limit: for
                // example, 5 approved plus 2 in review makes 7, so the album is full.
                if (photoList.size() >= 7) {
                    ToastUtils.show("相册已满", R.mipmap.toast_icon_info);
                } else {
                    // Marks the next upload as an album add and names the file after the uid,
                    // before either the gallery or the camera path is chosen.
                    pendingAddPhoto = true;
                    final Protocol.UserInfo infos = HiloLiveApplication.getInstance().selfUserInfo;
                    photoFileName = infos.getUid() + ".png";
                    final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(InfoEditActivityNew.this, R.style.CustomDialog);
                    View dialogView = LayoutInflater.from(InfoEditActivityNew.this).inflate(R.layout.popupwindow_choose_picture, null);
                    dialogBuilder.setView(dialogView);
                    final AlertDialog dialog = dialogBuilder.create();

                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();

                    dialogView.findViewById(R.id.tv_gallery).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Crop.pickImage(InfoEditActivityNew.this);
                            dialog.dismiss();
                        }
                    });
                    dialogView.findViewById(R.id.tv_take_photo).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Camera and storage permissions are checked at runtime only from
                            // Android M onward. Any missing ones are requested with code 1, and
                            // onRequestPermissionsResult starts the camera once they are all
                            // granted; if nothing is missing, the camera opens right away.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                List<String> permissions = new ArrayList<String>();

                                if (ContextCompat.checkSelfPermission(InfoEditActivityNew.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                    permissions.add(Manifest.permission.CAMERA);
                                }
                                if (ContextCompat.checkSelfPermission(InfoEditActivityNew.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                    permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                }

                                if (!permissions.isEmpty()) {
                                    String[] params = permissions.toArray(new String[permissions.size()]);
                                    ActivityCompat.requestPermissions(InfoEditActivityNew.this, params, 1);
                                } else {
                                    // We already have permission, so handle as normal
                                    takePhoto();
                                }
                            } else {
                                takePhoto();
                            }
                            // The chooser closes whichever branch ran, including the one that only
                            // shows the permission prompt.
                            dialog.dismiss();
                        }
                    });
                    dialogView.findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });


                    // The window is resized after show() so the dialog's layout fills the screen
                    // and its animation style applies.
                    Window window = dialog.getWindow();
                    window.setWindowAnimations(R.style.PopupWindowEaseInOutAnimation);
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                }
            }
        });

        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);

        // The text-field screen receives the field key, its title and the current value. Any
        // change reaches this screen when onResume re-reads selfUserInfo on return.
        nameContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Protocol.UserInfo infos = HiloLiveApplication.getInstance().selfUserInfo;
                Intent intent = new Intent(InfoEditActivityNew.this, UserInfoEditTextFieldActivity.class);
                intent.putExtra("fieldName", "nickname");
                intent.putExtra("fieldTitle", getString(R.string.mine_nickname));
                intent.putExtra("fieldValue", infos.getNickname().toStringUtf8());
                startActivity(intent);

            }
        });
        sexContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View popView = LayoutInflater.from(InfoEditActivityNew.this).inflate(R.layout.popupwindow_choose_gender, null);

                Button bt1 = (Button) popView
                        .findViewById(R.id.dialog_male_btn);

                Button bt2 = (Button) popView
                        .findViewById(R.id.dialog_female_btn);

                // Sex is sent as "1" for male and "2" for female. onResume and userInfoReceiver
                // show male only for 1, so the row changes only after the server's updated user
                // info arrives.
                bt1.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        HashMap<String, String> updateInfoMap = new HashMap<String, String>();
                        updateInfoMap.put("sex", "1");
                        //发送改信息
                        if (HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
                            HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildUpdateUserInfoMessage(updateInfoMap), false);
                        }
                        // The popup closes even when no channel is available and nothing was sent.
                        genderPopup.dismiss();
                    }
                });

                bt2.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        HashMap<String, String> updateInfoMap = new HashMap<String, String>();
                        updateInfoMap.put("sex", "2");
                        //发送改信息
                        if (HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
                            HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildUpdateUserInfoMessage(updateInfoMap), false);
                        }
                        genderPopup.dismiss();
                    }
                });
                popView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (genderPopup != null) {
                            genderPopup.dismiss();
                        }
                    }
                });
                //如果点击了popupwindow的外面区域，则关闭popupwindow
                genderPopup = new PopupWindow(popView);
                genderPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                genderPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                genderPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                genderPopup.setOutsideTouchable(true);
                // 设置弹出窗体动画效果
                genderPopup.setAnimationStyle(R.style.PopupWindowEaseInOutAnimation);
                // Anchored to the bottom of the page's root view, and sized to match the parent so
                // its transparent area catches dismissing taps.
                genderPopup.showAtLocation((View) findViewById(R.id.userinfo_edit_view), Gravity.BOTTOM, 0, 0);
            }
        });
        ageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The "age" field holds a birthday string, not a number. When it is empty, a fixed
                // default birthday gives the date picker a starting value.
                String age = HiloLiveApplication.getInstance().selfUserInfo.getAge();
                if (age == null || age.isEmpty()) {
                    age = "1990-01-01";
                }
                com.bruce.pickerview.popwindow.DatePickerPopWin.Builder birthdayPicker = new com.bruce.pickerview.popwindow.DatePickerPopWin.Builder(InfoEditActivityNew.this, new com.bruce.pickerview.popwindow.DatePickerPopWin.OnDatePickedListener() {
                    @Override
                    public void onDatePickCompleted(int year, int month, int day, String birthday) {
                        HashMap<String, String> updateInfoMap = new HashMap<String, String>();
                        // The picked birthday string is stored under "age", the same field
                        // onResume later passes to CommonUtils.getAge to show a number of years.
                        updateInfoMap.put("age", birthday);
                        //发送出生日期信息
                        if (HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
                            HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildUpdateUserInfoMessage(updateInfoMap), false);
                        }
                    }
                });
                birthdayPicker
                        .textConfirm(getString(R.string.ok))
                        .textCancel(getString(R.string.cancel))
                        .btnTextSize(16)
                        .viewTextSize(25)
                        .colorCancel(Color.parseColor("#414141"))
                        .colorConfirm(Color.parseColor("#414141"))
                        .minYear(1900)
                        .maxYear(2050)
                        .showDayMonthYear(true)
                        .dateChose(age)
                        .build()
                        .showPopWin(InfoEditActivityNew.this);
            }
        });
        signContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Protocol.UserInfo infos = HiloLiveApplication.getInstance().selfUserInfo;
                Intent intent = new Intent(InfoEditActivityNew.this, UserInfoEditTextFieldActivity.class);
                intent.putExtra("fieldName", "signature");
                intent.putExtra("fieldTitle", getString(R.string.mine_signature));
                intent.putExtra("fieldValue", infos.getSignature().toStringUtf8());
                startActivity(intent);
            }
        });
        emailContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Protocol.UserInfo infos = HiloLiveApplication.getInstance().selfUserInfo;
                Intent intent = new Intent(InfoEditActivityNew.this, UserInfoEditTextFieldActivity.class);
                intent.putExtra("fieldName", "email");
                intent.putExtra("fieldTitle", getString(R.string.mine_email));
                // Email is a plain string on UserInfo, unlike nickname and signature, which are
                // byte strings decoded as UTF-8.
                intent.putExtra("fieldValue", infos.getEmail());
                startActivity(intent);
            }
        });

        cityContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(InfoEditActivityNew.this, CityPickerActivity.class);
                // Request code 0 identifies the city picker's result in onActivityResult.
                startActivityForResult(intent, 0);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //注册信息更新处理器
        IntentFilter intentFilter = new IntentFilter();
        // This receiver is registered for the whole life of the activity and unregistered in
        // onDestroy, unlike the two registered in onResume.
        intentFilter.addAction("UPDATE_USER_INFO");

        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(updateInfoReceiver, intentFilter);

    }


    @Override
    protected void onResume() {
        super.onResume();
        // These two receivers are active only between onResume and onPause, registered before the
        // re-read below: a reply that arrives while paused is covered by the re-read, a later one
        // by the receivers.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("GET_USER_INFO_ACTION");
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(userInfoReceiver, intentFilter);

        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction("MODIFY_PHOTO");
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(photoModifyReceiver, intentFilter2);
        // showUserPhotos rebuilds photoList before bindPhotoSlots binds the slot handlers, which
        // read photoList by index when tapped.
        Protocol.UserInfo infos = HiloLiveApplication.getInstance().selfUserInfo;
        //设置头像
        showUserPhotos(infos);
        bindPhotoSlots(infos);
        nameText.setText(infos.getNickname().toStringUtf8());

        // CommonUtils.getAge turns the stored birthday into years. If it throws on an unparsable
        // value, the age text keeps its previous content and the rest of the screen is still
        // filled.
        try {
            int age = com.torrizo.hilolive.utils.CommonUtils.getAge(infos.getAge());
            ageText.setText(age + "");
        } catch (Exception e) {
            e.printStackTrace();
        }


        idText.setText(infos.getUid() + "");
        // Any sex value other than 1 is shown as female, including 0.
        sexText.setText(1 == infos.getSex() ? getString(R.string.gender_male) : getString(R.string.gender_female));
        // An empty email or phone shows a prompt text instead of a value.
        if (!TextUtils.isEmpty(infos.getEmail())) {
            emailText.setText(infos.getEmail());
        } else {
            emailText.setText("填写邮箱");
        }
        if (!TextUtils.isEmpty(infos.getTelphone())) {
            phoneText.setText(infos.getTelphone());
        } else {
            phoneText.setText("去绑定");
        }
        // The listener is cleared on every resume, then set only when there is no phone (empty or
        // "0"), so a bound phone row does not open the binding screen.
        phoneContainer.setOnClickListener(null);
        if ("0".equals(infos.getTelphone()) || TextUtils.isEmpty(infos.getTelphone())) {
            phoneContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Protocol.UserInfo infos = HiloLiveApplication.getInstance().selfUserInfo;
                    Intent intent = new Intent(InfoEditActivityNew.this, BindPhoneActivity.class);
                    intent.putExtra("fieldName", "telphone");
                    intent.putExtra("fieldTitle", getString(R.string.mine_cellphone));
                    intent.putExtra("fieldValue", infos.getTelphone() + "");
                    startActivity(intent);
                }
            });
        }
        //设置签名
        if (!TextUtils.isEmpty(infos.getSignature().toStringUtf8())) {
            signText.setText(infos.getSignature().toStringUtf8());
        } else {
            signText.setText("填写个人签名");
        }
        //设置city
        if (!TextUtils.isEmpty(infos.getCity().toStringUtf8())) {
            cityText.setText(infos.getCity().toStringUtf8());
        } else {
            cityText.setText("选择居住城市");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes exactly the two receivers that onResume registers, keeping registrations and
        // removals balanced across repeated resume and pause cycles.
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(userInfoReceiver);
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(photoModifyReceiver);
    }

    private BroadcastReceiver userInfoReceiver = new BroadcastReceiver() { // get user's info successfully
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("mUserInfoUpdateReceiver", "onReceive");
            //修改页面内容
            Protocol.CGetUserInfoRes res = (Protocol.CGetUserInfoRes) intent.getExtras().get("res");
            Protocol.UserInfo infos = res.getInfos(0);
            Log.d("mUserInfoUpdateReceiver", infos.getNickname().toStringUtf8());
            nameText.setText(infos.getNickname().toStringUtf8());
            try {
                int age = CommonUtils.getAge(infos.getAge());
                ageText.setText(age + "");
            } catch (Exception e) {
                e.printStackTrace();
            }

            sexText.setText(1 == infos.getSex() ? getString(R.string.gender_male) : getString(R.string.gender_female));
            signText.setText(infos.getSignature().toStringUtf8());
            emailText.setText(infos.getEmail());
            // "0" is treated as "no phone" and shown as an empty text.
            if (!"0".equals(infos.getTelphone())) {
                phoneText.setText(infos.getTelphone());
            } else {
                phoneText.setText("");
            }
            cityText.setText(infos.getCity().toStringUtf8());
            Log.e("mUserInfoUpdateReceiver", "onReceive " + infos.getSmallurl());
            showUserPhotos(infos);
            bindPhotoSlots(infos);
        }
    };

    private BroadcastReceiver photoModifyReceiver = new BroadcastReceiver() { // 图片操作成功
        @Override
        public void onReceive(Context context, Intent intent) {
            //修改页面内容
            Protocol.CUserModifyPhotoRes res = (Protocol.CUserModifyPhotoRes) intent.getExtras().get("res");
            Protocol.UserInfo infos = res.getInfo();
            Log.e("rrt", "mModifyPhotoReceiver: " + infos.toString());
            if (infos != null) {
                // Stored as the user's own info, which onResume shows again after another screen.
                HiloLiveApplication.getInstance().selfUserInfo = infos;
                //上传成功
                if (res.getType() == 1) {
                    // While photoAction is 1, the delete reply sent during an avatar swap is
                    // silent. The next type-1 reply then shows the replace toast and sets
                    // photoAction back to 0, so later uploads report as plain uploads.
                    if (photoAction == 0) {
                        ToastUtils.show("上传成功", R.mipmap.toast_icon_info);
                    } else if (photoAction == 1) {
                        ToastUtils.show("替换成功", R.mipmap.toast_icon_info);
                        photoAction = 0;
                    }
                    //删除成功
                } else if (res.getType() == 2) {
                    if (photoAction == 0) {
                        ToastUtils.show("删除成功", R.mipmap.toast_icon_info);
                    }
                }

                // Redraws the avatar and album from the returned info, then rebinds the slot
                // handlers so their photo counts match the new album.
                showUserPhotos(infos);
                bindPhotoSlots(infos);
            }
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
            String city = data.getStringExtra("picked_city");
            // Shows the picked city with a "current selection" prefix until new user info replaces
            // the text.
            cityText.setText("当前选择：" + city);
            //发送改信息
            HashMap<String, String> updateInfoMap = new HashMap<String, String>();
            updateInfoMap.put("city", city);
            //发送城市信息
            if (HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
                HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildUpdateUserInfoMessage(updateInfoMap), false);
            }
        }
        // Request code 0 from the city picker also reaches this switch and matches no case. The
        // camera and gallery cases both hand the image to cropping, and the crop case uploads it
        // (or, on the crop screen's error result, says what went wrong).
        if (RESULT_OK == resultCode || requestCode == PhotoCaptureHelper.REQUEST_CODE || (requestCode == Crop.REQUEST_CROP && resultCode == Crop.RESULT_ERROR)) {
            switch (requestCode) {
                //拍照
                case PhotoCaptureHelper.REQUEST_CODE:
                    // photoHelper exists here because takePhoto created it before launching the
                    // camera, or because onRestoreInstanceState rebuilt it if the activity was
                    // recreated meanwhile.
                    File photoFile = photoHelper.getPhotoFile();
                    if (photoFile != null) {
                        Log.i(TAG, "Picture path:" + photoFile.getAbsolutePath());
                        if (RESULT_OK == resultCode) {
                            cropPhoto(Uri.fromFile(photoFile));
                        } else { //点取消的时候可以删除当前图片文件;
                            if (photoFile.exists()) {
                                photoFile.delete();
                            }
                        }
                    }
                    break;
                case Crop.REQUEST_PICK:
                    //相册选择
                    //进入图片裁剪页面
                    cropPhoto(data.getData());
                    break;
                //图片裁剪
                case Crop.REQUEST_CROP:
                    handleCropResult(resultCode, data);
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.i(TAG, "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        // The camera app runs in front of this activity, so the activity can be destroyed while it
        // is open. Saving the helper's file lets onRestoreInstanceState hand it back, so the
        // camera result still finds the photo.
        if (photoHelper != null) {
            restorePhotoFile = photoHelper.getPhotoFile();
            Log.i(TAG, "onSaveInstanceState , mRestorePhotoFile: " + restorePhotoFile);
            if (restorePhotoFile != null) {
                outState.putSerializable("extra_restore_photo", restorePhotoFile);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.i(TAG, "onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
        if (photoHelper == null) {
            photoHelper = new PhotoCaptureHelper(this, StorageUtils.getStorageDir());
        }
        // Read back under the same key onSaveInstanceState used; it stays null when no camera file
        // was saved.
        restorePhotoFile = (File) savedInstanceState.getSerializable("extra_restore_photo");
        Log.i(TAG, "onRestoreInstanceState , mRestorePhotoFile: " + restorePhotoFile);
        photoHelper.restore(restorePhotoFile);
    }

    /**
     * Reuses an existing helper, so a file restored by onRestoreInstanceState is not replaced by a
     * new helper.
     */
    private void takePhoto() {
        if (photoHelper == null) {
            photoHelper = new PhotoCaptureHelper(this, StorageUtils.getStorageDir());
        }
        photoHelper.launchCamera();
    }

    /**
     * Runs on the upload thread started by handleCropResult, since network calls on the main
     * thread throw NetworkOnMainThreadException. It returns null from both the try and the catch;
     * its real result is the channel message sent after a 200 reply.
     */
    public String uploadAvatar(Bitmap bitmap, String urlServer) {
        int TIME_OUT = 10 * 1000;   //超时时间
        HttpURLConnection connection = null;
        try {
            Log.d("mUserInfoUpdateReceiver", "uploadImage");
            //输出流
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // Compressed as JPEG at quality 70 and sent as the multipart part "file", with a file
            // name made unique by the current time.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, outputStream);
            byte[] avatarByteData = outputStream.toByteArray();
            ByteArrayBody byteArrayBody = new ByteArrayBody(avatarByteData, "avatar" + System.currentTimeMillis() + ".png");
            MultipartEntity multipartEntity = new MultipartEntity(
                    HttpMultipartMode.BROWSER_COMPATIBLE);
            multipartEntity.addPart("file", byteArrayBody);
            URL url = new URL(NetUtils.serverUrl(urlServer));
            connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(TIME_OUT);
            // The read timeout is 10 seconds and the connect timeout is 10 + 5 = 15 seconds.
            connection.setConnectTimeout(TIME_OUT + 5000);
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true); //允许输出流
            connection.setRequestProperty("Connection", "Keep-Alive");
            // Length and content type (including the multipart boundary) are set before the output
            // stream is opened, because HttpURLConnection does not accept header changes once it
            // has connected.
            connection.addRequestProperty("Content-length", "" + multipartEntity.getContentLength());
            connection.addRequestProperty(multipartEntity.getContentType().getName(), multipartEntity.getContentType().getValue());
            //获取新的流
            OutputStream httpOutputStream = connection.getOutputStream();
            multipartEntity.writeTo(connection.getOutputStream());
            httpOutputStream.close();
            connection.connect();
            Log.d("mUserInfoUpdateReceiver", "1111");

            int resCode = connection.getResponseCode();
            if (resCode == 200) {
                Log.d("UPLOAD", "HTTP 200 OK.");
                //成功，
                InputStreamReader isr = new InputStreamReader(connection.getInputStream(), "UTF-8");
                Gson gson = new Gson();
                UploadHeaderResult uploadHeaderResult = gson.fromJson(isr, UploadHeaderResult.class);
                isr.close();
                String url_s = uploadHeaderResult.getUrl();
                String url_t = uploadHeaderResult.getUrl_t();

                //发送信息到服务器
                HashMap<String, String> updateMap = new HashMap<String, String>();
                updateMap.put("bigUrl", url_s);
                updateMap.put("smallUrl", url_t);

                if (HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
                    // An album add sends small then big URL with type 1 and clears the flag.
                    // Otherwise the pair goes to the avatar-status message with 1, the same
                    // builder the swap in setPhotoSlotClick calls with 0.
                    if (pendingAddPhoto == true) {
                        HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildModifyPhotoMessage(url_t, url_s, 1), false);
                        pendingAddPhoto = false;
                    } else {
                        HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildUpdateHpStatusMessage(updateMap, 1), false);
                    }

                }

            } else {
                // Any status other than 200 is only logged; the user sees the loading dialog close
                // without a message.
                Log.d("UPLOAD", "HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage() + ".");
            }
            return null;
        } catch (Exception e) {
            // 地址中带有会话cookie，不写入日志
            Log.d("UPLOAD_ERROR", "Multipart POST Error: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            loadingDialog.dismiss();
        }
    }

    /**
     * Every crop writes to the same "cropped" file in the cache directory, replacing the previous
     * crop. The square result comes back with Crop.REQUEST_CROP.
     */
    private void cropPhoto(Uri uri) {
        Uri destination = Uri.fromFile(new File(this.getCacheDir(), "cropped"));
        Crop.of(uri, destination).asSquare().start(InfoEditActivityNew.this);
    }

    private void handleCropResult(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            Log.i("handleCrop", "Crop picture success.");
            loadingDialog.show();
            Uri resultUri = Crop.getOutput(result);
            File f = new File(resultUri.getPath());
            // BitmapUtils.decodeSampledBitmap is given 1024 by 1024 as the requested size, and the
            // picture is rotated only when BitmapUtils.readDegree reports a non-zero angle.
            Bitmap bitmap = BitmapUtils.decodeSampledBitmap(f.getAbsolutePath(), 1024, 1024);
            if (null != bitmap) {
                int degree = BitmapUtils.readDegree(f.getAbsolutePath());
                if (0 != degree) {
                    bitmap = BitmapUtils.rotateBitmap(bitmap, degree);
                }
            }

            //将头像发送到服务器存储
            String btSessionKey = Uri.encode(Base64.encodeToString(HiloLiveApplication.getInstance().sessionKey.toByteArray(), Base64.NO_WRAP));
            final String newUrl = "https://upload.example/upload/upload.php?cookie=" + btSessionKey + "&fid=" + photoFileName + "&type=0";

            // The anonymous thread can only capture effectively final locals, and bitmap is
            // reassigned by the rotation above, so it gets a final copy.
            final Bitmap bitmap2 = bitmap;
            Thread uploadImageThread = new Thread() {
                @Override
                public void run() {
                    try {
                        uploadAvatar(bitmap2, newUrl);
                    } catch (Exception E) {
                        E.printStackTrace();
                    } finally {
                        loadingDialog.dismiss();
                    }
                }
            };
            uploadImageThread.start();

        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Make sure it's our original camera/storage request
        if (requestCode == 1) {
            if (grantResults.length > 0) {
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(this, "请同意所有权限", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                takePhoto();

            }
        }
    }

    //用户照片管理
    List<Map<String, String>> photoList = null;

    /**
     * 展示用户的相册
     * 显示优先级：审核通过的图片优先于未审核通过的图片
     * 带check标签的是正在审核的图片
     */
    private void showUserPhotos(Protocol.UserInfo infos) {
        //设置大头像
        if (infos.getHpcheckbigurl() != null && !"".equals(infos.getHpcheckbigurl())) {
            Log.e("xiaoming", "userInfo.getHpcheckbigurl()=" + infos.getHpcheckbigurl());
            Glide.with(this)
                    .load(infos.getHpcheckbigurl())
                    .placeholder(R.drawable.face)
                    .into(bigAvatar);
            bigCheckLabel.setVisibility(View.VISIBLE);
        } else {
            Log.e("xiaoming", infos.getHeadurl());
            Glide.with(this)
                    .load(infos.getHeadurl())
                    .placeholder(R.drawable.face)
                    .into(bigAvatar);
            bigCheckLabel.setVisibility(View.INVISIBLE);
        }

        //初始化photoList
        photoList = new ArrayList<Map<String, String>>();
        Log.e("xiaoming", "photoList.size()=" + infos.getPhotosList().size());
        Log.e("xiaoming", "checkPhotoList.size()=" + infos.getCheckphotosList().size());
        for (int i = 0; i < infos.getPhotosList().size(); i++) {
            Map<String, String> tempMap = new HashMap<String, String>();
            tempMap.put("check", "0");
            tempMap.put("bigurl", infos.getPhotosList().get(i).getBigurl());
            tempMap.put("smallurl", infos.getPhotosList().get(i).getSmallurl());
            tempMap.put("photoId", "" + infos.getPhotosList().get(i).getPhotoid());
            photoList.add(tempMap);
        }

        for (int i = 0; i < infos.getCheckphotosList().size(); i++) {
            Map<String, String> tempMap = new HashMap<String, String>();
            tempMap.put("check", "1");
            tempMap.put("bigurl", infos.getCheckphotosList().get(i).getBigurl());
            tempMap.put("smallurl", infos.getCheckphotosList().get(i).getSmallurl());
            tempMap.put("photoId", "" + infos.getCheckphotosList().get(i).getPhotoid());
            photoList.add(tempMap);
        }

        Log.e("xiaoming", "allSize=" + photoList.size());

        //加载相册1
        int size = photoList.size();
        if (size > 0) {
            loadPhotoSlot(photoList.get(0), avatar1, avatar1CheckLabel);
        } else {
            avatar1.setImageResource(R.mipmap.eidt_content_bg1);
        }
        //加载相册2
        if (size > 1) {
            loadPhotoSlot(photoList.get(1), avatar2, avatar2CheckLabel);
        } else {
            avatar2.setImageResource(R.mipmap.eidt_content_bg1);
        }
        //加载相册3
        if (size > 2) {
            loadPhotoSlot(photoList.get(2), avatar3, avatar3CheckLabel);
        } else {
            avatar3.setImageResource(R.mipmap.eidt_content_bg1);
        }
        //加载相册4
        if (size > 3) {
            loadPhotoSlot(photoList.get(3), avatar4, avatar4CheckLabel);
        } else {
            avatar4.setImageResource(R.mipmap.eidt_content_bg1);
        }
        //加载相册5
        if (size > 4) {
            loadPhotoSlot(photoList.get(4), avatar5, avatar5CheckLabel);
        } else {
            avatar5.setImageResource(R.mipmap.eidt_content_bg1);
        }
        //加载相册6
        if (size > 5) {
            loadPhotoSlot(photoList.get(5), avatar6, avatar6CheckLabel);
        } else {
            avatar6.setImageResource(R.mipmap.eidt_content_bg1);
        }
        //加载相册7
        if (size > 6) {
            loadPhotoSlot(photoList.get(6), avatar7, avatar7CheckLabel);
        } else {
            avatar7.setImageResource(R.mipmap.eidt_content_bg1);
        }
    }

    /**
     * 加载相册上的用户图片
     */
    public void loadPhotoSlot(Map<String, String> photo, ImageView photoIv, TextView checkTv) {
        // Each slot loads the photo's big URL, showing the default face until it arrives.
        Glide.with(this)
                .load(photo.get("bigurl"))
                .placeholder(R.drawable.face)
                .into(photoIv);
        if (photo.get("check") == "1") {
            checkTv.setVisibility(View.VISIBLE);
        } else {
            checkTv.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * 为各个图片绑定点击事件，实现上传和删除图片的逻辑
     */
    private void bindPhotoSlots(Protocol.UserInfo infos) {
        // Old listeners are dropped before rebinding, so each view ends up with one handler
        // holding the current info snapshot.
        bigAvatar.setOnClickListener(null);
        avatar1.setOnClickListener(null);
        avatar2.setOnClickListener(null);
        avatar3.setOnClickListener(null);
        avatar4.setOnClickListener(null);
        avatar5.setOnClickListener(null);
        avatar6.setOnClickListener(null);
        avatar7.setOnClickListener(null);

        // Index -1 marks the big avatar; indices 0–6 match photoList positions and the slot order
        // used by showUserPhotos.
        setPhotoSlotClick(bigAvatar, -1, infos);
        setPhotoSlotClick(avatar1, 0, infos);
        setPhotoSlotClick(avatar2, 1, infos);
        setPhotoSlotClick(avatar3, 2, infos);
        setPhotoSlotClick(avatar4, 3, infos);
        setPhotoSlotClick(avatar5, 4, infos);
        setPhotoSlotClick(avatar6, 5, infos);
        setPhotoSlotClick(avatar7, 6, infos);
    }

    private void setPhotoSlotClick(View photoView, final int index, Protocol.UserInfo infos) {

        // The handler uses the info passed at bind time. It stays current because every place that
        // redraws photos calls bindPhotoSlots again with the same info.
        final Protocol.UserInfo info = infos;
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (index == -1) {
                    final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(InfoEditActivityNew.this, R.style.CustomDialog);
                    View dialogView = LayoutInflater.from(InfoEditActivityNew.this).inflate(R.layout.popupwindow_avator_big, null);
                    dialogBuilder.setView(dialogView);
                    final AlertDialog dialog = dialogBuilder.create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    TextView tvUpdate = (TextView) dialogView.findViewById(R.id.tv_update);
                    TextView tvCancle = (TextView) dialogView.findViewById(R.id.tv_cancle);
                    tvUpdate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Refused while an avatar change awaits review, the same rule the
                            // add-avatar flow in onCreate applies.
                            if (info != null && !"".equals(info.getHpcheckbigurl())) {
                                Toast.makeText(InfoEditActivityNew.this, "当前头像正在审核，请审核完毕再试", Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            } else {
                                // The picture goes to the avatar (not the album), uploaded under the user's file name.
                                pendingAddPhoto = false;
                                photoFileName = info.getUid() + ".png";
                                Crop.pickImage(InfoEditActivityNew.this);
                                dialog.dismiss();
                            }

                        }
                    });
                    tvCancle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    });

                    dialogView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    });

                    Window window = dialog.getWindow();
                    window.setWindowAnimations(R.style.PopupWindowEaseInOutAnimation);
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    return;
                } else if (info.getPhotosList().size() + info.getCheckphotosList().size() > index) {
                    final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(InfoEditActivityNew.this, R.style.CustomDialog);
                    View dialogView = LayoutInflater.from(InfoEditActivityNew.this).inflate(R.layout.popupwindow_avator_normal, null);
                    dialogBuilder.setView(dialogView);
                    final AlertDialog dialog = dialogBuilder.create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    TextView tvToHeader = (TextView) dialogView.findViewById(R.id.tv_toHeader);
                    TextView tvDelete = (TextView) dialogView.findViewById(R.id.tv_delete);
                    TextView tvCancle = (TextView) dialogView.findViewById(R.id.tv_cancle);
                    //设置为头像
                    tvToHeader.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The swap is refused while the current avatar is in review, or while
                            // the chosen photo is.
                            if (info.getHpcheckbigurl() != null && !"".equals(info.getHpcheckbigurl())) {
                                //当前头像正在审核中，不能更改头像
                                Toast.makeText(InfoEditActivityNew.this, "当前头像正在审核，请审核完毕再试", Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            } else if (photoList.get(index).get("check").equals("1")) {
                                //正在审核中的图片不能更改为头像
                                Toast.makeText(InfoEditActivityNew.this, "当前相册正在审核，请审核完毕再试", Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            } else {
                                if (HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
                                    //修改头像标志
                                    photoAction = 1;
                                    //替换头像
                                    HashMap<String, String> updateMap = new HashMap<String, String>();
                                    updateMap.put("smallUrl", photoList.get(index).get("smallurl"));
                                    updateMap.put("bigUrl", photoList.get(index).get("bigurl"));
                                    HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildUpdateHpStatusMessage(updateMap, 0), false);
                                    //删除图片
                                    HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildModifyPhotoDetailMessage(2, Integer.parseInt(photoList.get(index).get("photoId")), "", ""), false);

                                    //新增新图片
                                    if (info.getSmallurl() != null)
                                        HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildModifyPhotoMessage(info.getSmallurl(), info.getHeadurl(), 0), false);
                                }
                                dialog.dismiss();
                            }

                        }
                    });
                    tvDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // In-review photos cannot be deleted. Otherwise a type-2 message
                            // carries the photo id, and photoModifyReceiver shows the delete toast
                            // when photoAction is 0.
                            if ("1".equals(photoList.get(index).get("check"))) {
                                Toast.makeText(InfoEditActivityNew.this, "当前相册正在审核，请审核完毕再试", Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            } else {
                                if (HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
                                    //删除图片
                                    HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildModifyPhotoDetailMessage(2, Integer.parseInt(photoList.get(index).get("photoId")), "", ""), false);
                                }
                                dialog.dismiss();
                            }

                        }
                    });
                    tvCancle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    });

                    dialogView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    });

                    Window window = dialog.getWindow();
                    window.setWindowAnimations(R.style.PopupWindowEaseInOutAnimation);
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }

            }
        });
    }

    /**
     * Only the server rejecting a sensitive nickname is acted on here: result code 201 with
     * nameStatus 1. Any other reply is ignored by this receiver.
     */
    private BroadcastReceiver updateInfoReceiver = new BroadcastReceiver() { // response to updating user's info
        @Override
        public void onReceive(Context context, Intent intent) {
            Protocol.CUpdateUserInfoRes res = (Protocol.CUpdateUserInfoRes) intent.getExtras().get("res");
            Log.e("rrt", "res: resCode=" + res.getResCode() + " nameStatus=" + res.getNameStatus());

            if (res != null && res.getResCode() == 201 && res.getNameStatus() == 1) {
                Toast.makeText(InfoEditActivityNew.this, "更新的用户名敏感，请重新填写或放弃", Toast.LENGTH_LONG).show();
            }

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("rrt", "InfoEditActivityNew onDestroy");
        // Removes the receiver registered in onCreate; the onResume pair has already been removed
        // in onPause.
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(updateInfoReceiver);
    }
}
