/*
 * Shows the signed-in user's profile (avatar, nickname, gender, birth date, signature, email,
 * phone, city) and sends each change to the server as an update-user-info message over the
 * application channel. On each resume the fields are filled from the application-wide
 * selfUserInfo. While the screen is in front, a local broadcast carrying a fresh user-info reply
 * refreshes them again. Gender, birth date and the two built-in avatars are sent straight from
 * here; the text fields are edited in UserInfoEditTextFieldActivity. A custom avatar goes from an
 * album pick or a camera shot through a square crop, then is decoded, rotated and uploaded as
 * multipart on a worker thread, and the returned image URLs are sent as the update. Using the
 * camera on Android 6 and later first needs the storage permission, which is requested with code
 * 1.
 */
package com.torrizo.hilolive.ui;

import com.torrizo.hilolive.utils.NetUtils;
import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.torrizo.hilolive.HiloLiveApplication;
import com.torrizo.hilolive.R;
import com.torrizo.hilolive.databean.UploadHeaderResult;
import com.torrizo.hilolive.request.MessageBuilder;
import com.torrizo.hilolive.protocol.Protocol;
import com.torrizo.hilolive.ui.mine.UserInfoEditTextFieldActivity;
import com.torrizo.hilolive.utils.AppUtils;
import com.torrizo.hilolive.utils.BitmapUtils;
import com.torrizo.hilolive.utils.CommonUtils;
import com.torrizo.hilolive.utils.PhotoCaptureHelper;
import com.torrizo.hilolive.utils.StorageUtils;
import com.google.gson.Gson;
import com.soundcloud.android.crop.Crop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;

/**
 * Every view field is bound once in initView. The click listeners read selfUserInfo at the time of
 * the click instead of caching it, so they see values that broadcasts or other screens have
 * updated since.
 */
public class InfoEditActivity extends BaseActivity {
    private final static String TAG = InfoEditActivity.class.getSimpleName();

    ImageButton backButton;

    View avatarOptionItem;
    ImageView avatarView;
    ImageView sysAvatarView1;
    ImageView sysAvatarView2;
    ImageView selectedMark1;
    ImageView selectedMark2;
    View nameContainer;
    View sexContainer;
    View ageContainer;
    View signContainer;
    View mailContainer;
    View phoneContainer;
    View cityContainer;
    TextView nameText;
    TextView ageText;
    TextView sexText;
    TextView signText;
    TextView mailText;
    TextView phoneText;
    TextView cityText;

    private PopupWindow popupWindow;

    /**
     * Set to the user's uid plus ".png" each time the avatar option is tapped, and sent as the fid
     * query parameter of the upload in handleCrop. It must therefore be set before a crop result
     * arrives.
     */
    String avatarFileName;

    /**
     * 用户照相时的照片文件
     */
    private File restorePhotoFile;
    /**
     * Created on demand in openCamera, or recreated in onRestoreInstanceState after the activity
     * is rebuilt. onActivityResult reads the captured file from it, so it has to exist by the time
     * a camera result comes back.
     */
    private PhotoCaptureHelper photoHelper;

    //progress dialog
    ProgressDialog progressDialog;
    /**
     * Shown by handleCrop when an upload begins and dismissed in the finally blocks of both
     * uploadImage and the upload thread.
     */
    Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_edit);

        // Created before any listener is attached, because handleCrop and uploadImage use it
        // without a null check.
        loadingDialog = CommonUtils.createLoadingDialog(this);

        // Must run before the listeners below, because they are attached to the views that
        // initView looks up.
        initView();

        Protocol.UserInfo selfUserInfo = HiloLiveApplication.getInstance().selfUserInfo;
        // Every later step dereferences selfUserInfo, so the screen closes at once when no user is
        // loaded.
        if(null == selfUserInfo) {
            Log.d("look here", "userinfo is null in InfoEditActivity");
            finish();
            return;
        }
        AppUtils.loadAvatar(this, avatarView, selfUserInfo.getSmallurl(), R.drawable.face);
        // The check marks on the built-in avatars reflect the current small URL. For a custom
        // uploaded avatar both marks are hidden.
        updateAvatarSelection(selfUserInfo.getSmallurl());

        avatarOptionItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Protocol.UserInfo selfUserInfo = HiloLiveApplication.getInstance().selfUserInfo;
                // Recomputed on every tap so that the upload file id always follows the current
                // uid.
                avatarFileName = selfUserInfo.getUid() + ".png";
                AlertDialog.Builder builder = new AlertDialog.Builder(InfoEditActivity.this);
                builder.setTitle(getString(R.string.mine_change_avatar));
                builder.setItems(new String[]{getString(R.string.mine_choose_from_album), getString(R.string.mine_take_photo)},
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The values of which follow the order of the items array: 0 is
                                // the album entry and 1 is the camera entry.
                                switch (which) {
                                    case 0:
                                        // 选择本地照片
                                        Crop.pickImage(InfoEditActivity.this);
                                        break;
                                    case 1:
                                        // 照相
                                        //检查权限（NEED_PERMISSION）是否被授权 PackageManager.PERMISSION_GRANTED表示同意授权
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            // Only write-external-storage is checked. When it is
                                            // missing, the request result arrives in
                                            // onRequestPermissionsResult, which then opens the
                                            // camera or explains the denial.
                                            int checkCallPhonePermission = ActivityCompat.checkSelfPermission(InfoEditActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                            if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
                                                Log.i(TAG, "denied permission!");
                                                if (ActivityCompat.shouldShowRequestPermissionRationale(InfoEditActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                                    Log.i(TAG, "should show request permission rationale!");
                                                }
                                                //申请权限
                                                requestStoragePermission();
                                            } else {
                                                Log.i(TAG, "granted permission!");
                                                openCamera();
                                            }
                                        } else {
                                            //SDK小于23，不需要权限验证
                                            openCamera();
                                        }
                                        break;
                                }
                            }
                        });
                builder.create().show();
            }
        });

        sysAvatarView1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // No message is sent when this avatar is already the current one. Both bigUrl and
                // smallUrl are set to the same marker string, which updateAvatarSelection
                // recognises.
                if(!"sys_avatar_1".equals(HiloLiveApplication.getInstance().selfUserInfo.getSmallurl())) {
                    Map params = new HashMap<>();
                    params.put("bigUrl", "sys_avatar_1");
                    params.put("smallUrl", "sys_avatar_1");
                    // The message is sent only when a channel is available. The check mark below
                    // moves either way, and the user-info broadcast later sets it again from the
                    // server reply.
                    if(HiloLiveApplication.getInstance().getOrConnectChannel() != null){
                        HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildUpdateUserInfoMessage(params), false);
                    }
                    // Updates the marks right away, without waiting for the server to reply.
                    updateAvatarSelection("sys_avatar_1");
                }
            }
        });

        sysAvatarView2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the first built-in avatar, but with the second marker string.
                if(!"sys_avatar_2".equals(HiloLiveApplication.getInstance().selfUserInfo.getSmallurl())) {
                    Map params = new HashMap<>();
                    params.put("bigUrl", "sys_avatar_2");
                    params.put("smallUrl", "sys_avatar_2");
                    if(HiloLiveApplication.getInstance().getOrConnectChannel() != null){
                        HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildUpdateUserInfoMessage(params), false);
                    }
                    updateAvatarSelection("sys_avatar_2");
                }
            }
        });

        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);

        // Passes the field key, its title and its current value to the shared text editor screen.
        // The edited value shows up here again through onResume when that screen closes.
        nameContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Protocol.UserInfo selfUserInfo = HiloLiveApplication.getInstance().selfUserInfo;
                Intent intent = new Intent(InfoEditActivity.this, UserInfoEditTextFieldActivity.class);
                intent.putExtra("fieldName", "nickname");
                intent.putExtra("fieldTitle", getString(R.string.mine_nickname));
                // Nickname, signature and city are byte strings in the protocol and are turned
                // into text as UTF-8. Email is already a String.
                intent.putExtra("fieldValue", selfUserInfo.getNickname().toStringUtf8());
                startActivity(intent);
            }
        });

        sexContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // A new menu and a new PopupWindow are built on every tap, and the popupWindow
                // field is replaced each time. The button handlers dismiss whichever popup the
                // field holds when they run.
                View menuView = LayoutInflater.from(InfoEditActivity.this).inflate(R.layout.popupwindow_choose_gender, null, false);
                Button maleBtn = (Button) menuView.findViewById(R.id.dialog_male_btn);
                maleBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Map params = new HashMap<>();
                        // The gender code is sent as text: "1" for male and "2" for female. The
                        // display treats 1 as male and any other value as female.
                        params.put("sex", "1");
                        if(HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
                            HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildUpdateUserInfoMessage(params), false);
                        }
                        popupWindow.dismiss();
                    }
                });
                Button femaleBtn = (Button) menuView.findViewById(R.id.dialog_female_btn);
                femaleBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Map params = new HashMap<>();
                        params.put("sex", "2");
                        if(HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
                            HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildUpdateUserInfoMessage(params), false);
                        }
                        popupWindow.dismiss();
                    }
                });
                // The menu fills the whole screen, so a tap anywhere outside the two buttons
                // reaches this handler and closes the popup without changing anything.
                menuView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                    }
                });
                // The popup is full-screen with a transparent background and is anchored at the
                // bottom of the root view. The animation style controls how it slides in.
                popupWindow = new PopupWindow(menuView);
                popupWindow.setWidth(LayoutParams.MATCH_PARENT);
                popupWindow.setHeight(LayoutParams.MATCH_PARENT);
                popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                popupWindow.setOutsideTouchable(true);
                popupWindow.setAnimationStyle(R.style.PopupWindowEaseInOutAnimation);
                popupWindow.showAtLocation((View) findViewById(R.id.userinfo_edit_view), Gravity.BOTTOM, 0, 0);
            }
        });

        ageContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                Protocol.UserInfo selfUserInfo = HiloLiveApplication.getInstance().selfUserInfo;
                // The stored age value is a date string: the picker preselects it and
                // CommonUtils.getAge turns it into a number for display.
                String age = selfUserInfo.getAge();
                // When no date is stored, the picker opens at 1990-01-01.
                if (age == null || age.isEmpty()) {
                    age = "1990-01-01";
                }

                com.bruce.pickerview.popwindow.DatePickerPopWin pickerView = new com.bruce.pickerview.popwindow.DatePickerPopWin.Builder(
                        InfoEditActivity.this, new com.bruce.pickerview.popwindow.DatePickerPopWin.OnDatePickedListener() {

                    @Override
                    public void onDatePickCompleted(int year, int month, int day, String content) {
                        Map params = new HashMap<>();
                        // The formatted date text from the picker is sent unchanged as the new age
                        // value.
                        params.put("age", content);
                        if(HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
                            HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildUpdateUserInfoMessage(params), false);
                        }
                    }
                })
                        .textConfirm(InfoEditActivity.this.getString(R.string.ok))
                        .textCancel(InfoEditActivity.this.getString(R.string.cancel))
                        .btnTextSize(16)
                        .viewTextSize(25)
                        .colorCancel(Color.parseColor("#414141"))
                        .colorConfirm(Color.parseColor("#414141"))
                        .minYear(1900)
                        .maxYear(2050)
                        .showDayMonthYear(true)
                        .dateChose(age)
                        .build();

                // Cancelling the picker sends nothing; only onDatePickCompleted sends an update.
                pickerView.showPopWin(InfoEditActivity.this);
            }
        });

        signContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Protocol.UserInfo selfUserInfo = HiloLiveApplication.getInstance().selfUserInfo;
                Intent intent = new Intent(InfoEditActivity.this, UserInfoEditTextFieldActivity.class);
                intent.putExtra("fieldName", "signature");
                intent.putExtra("fieldTitle", getString(R.string.mine_signature));
                intent.putExtra("fieldValue", selfUserInfo.getSignature().toStringUtf8());
                startActivity(intent);
            }
        });

        mailContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Protocol.UserInfo selfUserInfo = HiloLiveApplication.getInstance().selfUserInfo;
                Intent intent = new Intent(InfoEditActivity.this, UserInfoEditTextFieldActivity.class);
                intent.putExtra("fieldName", "email");
                intent.putExtra("fieldTitle", getString(R.string.mine_email));
                intent.putExtra("fieldValue", selfUserInfo.getEmail());
                startActivity(intent);
            }
        });

        phoneContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Protocol.UserInfo selfUserInfo = HiloLiveApplication.getInstance().selfUserInfo;
                Intent intent = new Intent(InfoEditActivity.this, UserInfoEditTextFieldActivity.class);
                intent.putExtra("fieldName", "telphone");
                intent.putExtra("fieldTitle", getString(R.string.mine_cellphone));
                // The string concatenation turns the telephone value into the text extra that the
                // editor expects.
                intent.putExtra("fieldValue", "" + selfUserInfo.getTelphone());
                startActivity(intent);
            }
        });

        cityContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Protocol.UserInfo selfUserInfo = HiloLiveApplication.getInstance().selfUserInfo;
                Intent intent = new Intent(InfoEditActivity.this, UserInfoEditTextFieldActivity.class);
                intent.putExtra("fieldName", "city");
                intent.putExtra("fieldTitle", getString(R.string.mine_city));
                intent.putExtra("fieldValue", selfUserInfo.getCity().toStringUtf8());
                startActivity(intent);
            }
        });

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the screen unregisters the receiver through onPause.
                finish();
            }
        });
    }

    /**
     * Binds every view field by its layout id. It must run after setContentView, or each lookup
     * returns null.
     */
    private void initView() {
        avatarView = (ImageView) findViewById(R.id.face0);
        sysAvatarView1 = (ImageView) findViewById(R.id.face1);
        sysAvatarView2 = (ImageView) findViewById(R.id.face2);
        selectedMark1 = (ImageView) findViewById(R.id.face1_selected);
        selectedMark2 = (ImageView) findViewById(R.id.face2_selected);
        nameText = (TextView) findViewById(R.id.edit_info_name);
        ageText = (TextView) findViewById(R.id.edit_info_age);
        sexText = (TextView) findViewById(R.id.edit_info_sex);
        signText = (TextView) findViewById(R.id.edit_info_sign);
        mailText = (TextView) findViewById(R.id.edit_info_mail);
        phoneText = (TextView) findViewById(R.id.edit_info_phone);
        cityText = (TextView) findViewById(R.id.edit_info_city);
        backButton = (ImageButton) findViewById(R.id.back_btn);

        avatarOptionItem = findViewById(R.id.avartar_option_item);
        nameContainer = findViewById(R.id.info_name_container);
        sexContainer = findViewById(R.id.info_sex_container);
        ageContainer = findViewById(R.id.info_age_container);
        signContainer = findViewById(R.id.info_sign_container);
        mailContainer = findViewById(R.id.info_mail_container);
        phoneContainer = findViewById(R.id.info_phone_container);
        cityContainer = findViewById(R.id.info_city_container);
    }

    /**
     * Registered only between onResume and onPause, so replies that arrive while the screen is
     * hidden are missed here. onResume then reloads everything from selfUserInfo.
     */
    private BroadcastReceiver userInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("mUserInfoUpdateReceiver", "onReceive");
            // Expects a CGetUserInfoRes under the "res" extra and reads only its first user entry.
            Protocol.CGetUserInfoRes res = (Protocol.CGetUserInfoRes) intent.getExtras().get("res");
            Protocol.UserInfo userInfo = res.getInfos(0);
            Log.d("mUserInfoUpdateReceiver", userInfo.getNickname().toStringUtf8());
            nameText.setText(userInfo.getNickname().toStringUtf8());
            try {
                // When the date cannot be turned into an age, the exception is logged and the
                // previous age text stays on screen.
                int age = CommonUtils.getAge(userInfo.getAge());
                ageText.setText("" + age);
            } catch (Exception e) {
                e.printStackTrace();
            }
            sexText.setText(1 == userInfo.getSex() ? getString(R.string.gender_male) : getString(R.string.gender_female));
            signText.setText(userInfo.getSignature().toStringUtf8());
            mailText.setText(userInfo.getEmail());
            // A telephone value of "0" means no number is set, so the field is shown empty in that
            // case.
            if (!"0".equals(userInfo.getTelphone())) {
                phoneText.setText(userInfo.getTelphone());
            } else {
                phoneText.setText("");
            }
            cityText.setText(userInfo.getCity().toStringUtf8());
            Log.d("mUserInfoUpdateReceiver", "onReceive " + userInfo.getSmallurl());
            AppUtils.loadAvatar(InfoEditActivity.this, avatarView, userInfo.getSmallurl(), R.drawable.face);
            // Loads the new avatar and moves the check marks to match it, so that a built-in
            // avatar choice is confirmed by the server reply.
            updateAvatarSelection(userInfo.getSmallurl());

        }
    };

    /**
     * Fills every field from selfUserInfo each time the screen comes to the front. This also picks
     * up values changed in UserInfoEditTextFieldActivity.
     */
    @Override
    protected void onResume() {
        super.onResume();

        Protocol.UserInfo selfUserInfo = HiloLiveApplication.getInstance().selfUserInfo;
        AppUtils.loadAvatar(this, avatarView, selfUserInfo.getSmallurl(), R.drawable.face);
        nameText.setText(selfUserInfo.getNickname().toStringUtf8());
        try {
            int age = CommonUtils.getAge(selfUserInfo.getAge());
            ageText.setText("" + age);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sexText.setText(1 == selfUserInfo.getSex() ? getString(R.string.gender_male) : getString(R.string.gender_female));
        mailText.setText(selfUserInfo.getEmail());
        if(!"0".equals(selfUserInfo.getTelphone())) {
            phoneText.setText(selfUserInfo.getTelphone());
        } else {
            phoneText.setText("");
        }
        signText.setText(selfUserInfo.getSignature().toStringUtf8());
        cityText.setText(selfUserInfo.getCity().toStringUtf8());


        //register user info update action
        IntentFilter filter = new IntentFilter();
        filter.addAction("GET_USER_INFO_ACTION");
        // Registered on the application-context LocalBroadcastManager. It must be matched by the
        // unregister in onPause so that the receiver is never registered twice and never outlives
        // the visible screen.
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(userInfoReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //stop listening user info update action
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(userInfoReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The block runs when the result is OK, or for camera and crop results whatever their
        // result code. A cancelled album pick is ignored, while a cancelled camera shot still
        // reaches its case so the empty photo file can be removed.
        if (resultCode == Activity.RESULT_OK || requestCode == PhotoCaptureHelper.REQUEST_CODE || requestCode == Crop.REQUEST_CROP) {
            switch (requestCode) {
                case Crop.REQUEST_PICK:
                    // The picked image URI goes straight to the cropper; its result comes back
                    // under Crop.REQUEST_CROP.
                    startCrop(data.getData());
                    break;
                case PhotoCaptureHelper.REQUEST_CODE:
                    // After the activity has been rebuilt, this file comes from the helper
                    // restored in onRestoreInstanceState.
                    File imageFile = photoHelper.getPhotoFile();
                    if (imageFile != null) {
                        Log.i(TAG, "Picture path:" + imageFile.getAbsolutePath());
                        // Only a successful capture is cropped. For example, if the user cancels
                        // the camera, resultCode is RESULT_CANCELED and the file prepared for the
                        // photo is deleted.
                        if (resultCode == RESULT_OK) {
                            startCrop(Uri.fromFile(imageFile));
                        } else {
                            if (imageFile.exists()) {
                                imageFile.delete();
                            }
                        }
                    }
                    break;
                case Crop.REQUEST_CROP:
                    // handleCrop itself tells success apart from a crop error.
                    handleCrop(resultCode, data);
                    break;
                default:
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.i(TAG, "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        // Saves the pending photo file while the camera app is in front, so that the path survives
        // if the system destroys and rebuilds this activity.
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
        // The helper has to exist again before the camera result is delivered, because
        // onActivityResult asks it for the photo file.
        if (photoHelper == null) {
            photoHelper = new PhotoCaptureHelper(this, StorageUtils.getStorageDir());
        }
        // This is null when no photo was pending at save time, and the value is passed to restore
        // as it is.
        restorePhotoFile = (File) savedInstanceState.getSerializable("extra_restore_photo");
        Log.i(TAG, "onRestoreInstanceState , mRestorePhotoFile: " + restorePhotoFile);
        photoHelper.restore(restorePhotoFile);
    }

    /**
     * Creates the helper on first use and starts capture. The result comes back to
     * onActivityResult under PhotoCaptureHelper.REQUEST_CODE.
     */
    private void openCamera() {
        if (photoHelper == null) {
            photoHelper = new PhotoCaptureHelper(this, StorageUtils.getStorageDir());
        }
        photoHelper.launchCamera();
    }

    private void requestStoragePermission() {
        // Request code 1 is the value that onRequestPermissionsResult checks for.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
    }


    /**
     * Blocking network call, run on the worker thread started in handleCrop. It encodes the
     * bitmap, POSTs it as one multipart part named "file", and on HTTP 200 reads the JSON reply
     * and sends the returned big and small URLs as an update. Every path returns null, so the
     * outcome reaches the user only through the update message and the later broadcast.
     */
    public String uploadImage(final Bitmap bitmap, final String uploadServerUrl) {
        HttpURLConnection connection = null;
        try {
            Log.d("mUserInfoUpdateReceiver", "uploadImage");
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // JPEG at quality 70 keeps the upload smaller than a lossless encoding would.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
            byte[] bytes = baos.toByteArray();

            // The timestamp gives each upload its own part file name.
            ByteArrayBody byteArrayBody = new ByteArrayBody(bytes,
                    "avatar" + System.currentTimeMillis() + ".png");

            MultipartEntity reqEntity = new MultipartEntity(
                    HttpMultipartMode.BROWSER_COMPATIBLE);
            reqEntity.addPart("file", byteArrayBody);

            URL url = new URL(NetUtils.serverUrl(uploadServerUrl));
            connection = (HttpURLConnection) url.openConnection();
            // Times out after 15 seconds without a connection or 10 seconds without read data;
            // either failure lands in the catch block.
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestProperty("Connection", "Keep-Alive");
            // The length and the content type, which carries the multipart boundary, are taken
            // from the entity, so the headers match the body written below.
            connection.addRequestProperty("Content-length", reqEntity.getContentLength() + "");
            connection.addRequestProperty(reqEntity.getContentType().getName(), reqEntity.getContentType().getValue());

            OutputStream os = connection.getOutputStream();
            reqEntity.writeTo(connection.getOutputStream());
            os.close();
            connection.connect();
            Log.d("mUserInfoUpdateReceiver", "1111");
            // Only status 200 is parsed. Any other status is just logged and no update is sent.
            if (connection.getResponseCode() == 200) {
                Log.d("UPLOAD", "HTTP 200 OK.");
                InputStreamReader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
                UploadHeaderResult result = new Gson().fromJson(reader, UploadHeaderResult.class);
                reader.close();
                // url is used as the big image and url_t as the small one, matching the keys of
                // the update message.
                String bigUrl = result.getUrl();
                String smallUrl = result.getUrl_t();

                Map params = new HashMap<>();
                params.put("bigUrl", bigUrl);
                params.put("smallUrl", smallUrl);
                // Without an available channel, the upload succeeds but the profile is not pointed
                // at the new image.
                if(HiloLiveApplication.getInstance().getOrConnectChannel() != null){
                    HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildUpdateUserInfoMessage(params), false);
                }

            } else {
                Log.d("UPLOAD",
                        "HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage() + ".");
            }

        } catch (Exception e) {
            // the upload URL carries the session cookie, so it is not logged
            Log.d("UPLOAD_ERROR", "Multipart POST Error: " + e);
            return null;
        } finally {
            // Runs on success, on error and on an early return, so the connection is released and
            // the loading dialog closed in every case.
            if (connection != null) {
                connection.disconnect();
            }
            //dismiss upload progress dialog
            loadingDialog.dismiss();
        }


        return null;
    }

    /**
     * Writes a square crop into the same cache file each time, replacing the previous crop. The
     * result arrives under Crop.REQUEST_CROP.
     */
    private void startCrop(Uri uri) {
        Crop.of(uri, Uri.fromFile(new File(getCacheDir(),
                "cropped"))).asSquare().start(InfoEditActivity.this);
    }


    /**
     * On success it decodes the cropped file, fixes its rotation, builds the upload URL and
     * uploads on a new thread. On a crop error it shows the cropper's message; any other result
     * does nothing.
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            Log.i("handleCrop", "Crop picture success.");

            // The dialog is shown before the thread starts, and both finally blocks dismiss it
            // when the upload ends.
            loadingDialog.show();
            File croppedImageFile = new File(Crop.getOutput(result).getPath());
            // Decodes a sampled-down copy bounded by 1024 by 1024 to limit memory use. The result
            // is null when the file cannot be decoded.
            Bitmap bitmap = BitmapUtils.decodeSampledBitmap(croppedImageFile.getAbsolutePath(), 1024, 1024);
            if (bitmap != null) {
                // When the degree read from the file is nonzero, the bitmap is rotated by that
                // amount so that it is stored upright.
                int orientation = BitmapUtils.readDegree(croppedImageFile.getAbsolutePath());
                if (orientation != 0) {
                    bitmap = BitmapUtils.rotateBitmap(bitmap, orientation);
                }
            }

            // The session key bytes are Base64-encoded on one line (NO_WRAP) and then URI-encoded,
            // so characters such as + / = survive the query string. fid is the avatar file name
            // and type is 0.
            final String uploadServerUrl = "https://upload-server.example/upload/upload.php" +
                    "?cookie=" + Uri.encode(Base64.encodeToString(HiloLiveApplication.getInstance().sessionKey.toByteArray(), Base64.NO_WRAP)) +
                    "&fid=" + avatarFileName +
                    "&type=" + 0;

            // A final copy is needed because the anonymous thread can only capture final locals,
            // and bitmap may have been reassigned above.
            final Bitmap uploadBitmap = bitmap;
            // The upload runs off the main thread because Android forbids network I/O there.
            new Thread() {
                @Override
                public void run() {
                    try {
                        uploadImage(uploadBitmap, uploadServerUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        //dismiss upload progress dialog
                        loadingDialog.dismiss();
                    }
                }
            }.start();
        } else if (resultCode == Crop.RESULT_ERROR) {
            // Crop.getError reads the error that the cropper stored in the result intent.
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Answers the storage request made in requestStoragePermission. Only the
        // write-external-storage entry is looked at, matched by name rather than by position.
        if (requestCode == 1) {//存储权限请求返回
            for (int i = 0; i < permissions.length; i++) {
                if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        Log.i(TAG, "onRequestPermissionsResult: permission is granted!");
                        //权限授予，打开相机
                        openCamera();
                    } else {
                        //权限被拒绝
                        showPermissionDeniedDialog();
                    }
                }
            }
        }
    }

    /**
     * Explains that the camera needs the permission. Cancel only shows a toast; Settings opens
     * this app's settings page so the user can grant the permission there.
     */
    private void showPermissionDeniedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.help);
        builder.setMessage(R.string.help_content);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(InfoEditActivity.this, R.string.camera_open_error, Toast.LENGTH_SHORT).show();
            }
        });
        builder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openAppSettings();
            }
        });
        builder.show();
    }

    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI makes the settings screen open the details of this app in particular.
        Uri uri = Uri.parse("package:" + getPackageName());
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Only the two built-in marker strings light a check mark. A null, empty or uploaded-image URL
     * hides both marks; for example, an uploaded URL reaches the last branch.
     */
    private void updateAvatarSelection(String smallUrl) {
        if(smallUrl == null || TextUtils.isEmpty(smallUrl)) {
            selectedMark1.setVisibility(View.INVISIBLE);
            selectedMark2.setVisibility(View.INVISIBLE);
        } else if("sys_avatar_1".equals(smallUrl)) {
            selectedMark1.setVisibility(View.VISIBLE);
            selectedMark2.setVisibility(View.INVISIBLE);
        } else if("sys_avatar_2".equals(smallUrl)) {
            selectedMark1.setVisibility(View.INVISIBLE);
            selectedMark2.setVisibility(View.VISIBLE);
        } else {
            selectedMark1.setVisibility(View.INVISIBLE);
            selectedMark2.setVisibility(View.INVISIBLE);
        }
    }
}
