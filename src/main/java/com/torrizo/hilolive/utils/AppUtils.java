/*
 * Static helpers for an Android live-streaming app: reading manifest meta-data, saving bitmaps to
 * JPEG files, building QR code bitmaps, reshaping and recolouring images, loading avatars through
 * Glide, checking connectivity, and formatting durations, counts and relative times. Level-based
 * colours and backgrounds read resources through the application singleton rather than a passed
 * context. The class keeps only one piece of state, a shared Toast that showToast reuses.
 * getGiftList uses formatNumber for its labels, and checkNetwork wraps isNetworkAvailable with a
 * dialog.
 */
package com.torrizo.hilolive.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.torrizo.hilolive.HiloLiveApplication;
import com.torrizo.hilolive.R;
import com.torrizo.hilolive.databean.GiftEntity;
import com.torrizo.hilolive.database.FilterTransform;
import com.torrizo.hilolive.ui.customviews.OfflineDialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AppUtils {

    /**
     * Created on the first showToast call with that caller's context and reused afterwards, so a
     * rapid series of messages replaces the visible text instead of queuing one toast per call.
     */
    private static Toast toast = null;

    /***
     * 获取友盟渠道号
     */
    public static String getUmengChannel(Context ac) {
        // Reads the channel from the manifest meta-data key; when it is absent or the lookup
        // fails, the value falls back to "1".
        String channel = getMetaData(ac, "UMENG_CHANNEL");
        if (channel == null) {
            channel = "1";
        }
        return channel;

    }

    /***
     * 从Manifest中读取配置
     *
     * @param context
     * @param key
     * @return
     */
    private static String getMetaData(Context context, String key) {
        // Any exception, including a missing meta-data bundle or an unknown package, is swallowed
        // and reported as null; a present value of any type is returned through toString.
        try {
            String value = null;
            ApplicationInfo appi = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object obj = appi.metaData.get(key);
            if (obj != null) {
                value = obj.toString();
            }
            return value;
        } catch (Exception e) {
        }
        return null;

    }

    /***
     * 创建唯一标识字符串
     * @return
     */
    private static String createUuid() {
        return UUID.randomUUID().toString();
    }

    /*** 保存bitmap，并返回保存的文件路径
     * @param context
     * @param mBitmap
     * @return
     */
    public static String saveBitmap(Context context, Bitmap mBitmap) {
        String savePath;
        File file;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            savePath = "/sdcard/darkfst/pic/";
        } else {
            savePath = context.getApplicationContext().getFilesDir().getAbsolutePath()
                    + "/darkfst/pic/";
        }
        try {
            // A random UUID file name means repeated saves never overwrite earlier files in the
            // same folder.
            file = new File(savePath + createUuid() + ".jpg");
            if (!file.exists()) {
                // Creates the folder chain on first use; without it the FileOutputStream below
                // would fail with an IOException and the method would return null.
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting, trading file size for the least compression
            // loss.
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            // The caller receives the absolute path on success and null on any IOException.
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /***
     * 通过zxing制作二维码
     * @param url
     * @param width 二维码的宽度
     * @param height 二维码的高度
     * @return
     */
    public static Bitmap createQrCode(String url, int width, int height) {
        com.google.zxing.Writer writer = new QRCodeWriter();
        Bitmap bitmap = null;

        // Passing the character set as a hint lets non-ASCII text in the content be encoded as
        // UTF-8 rather than the library default.
        Map<EncodeHintType, String> hints = new HashMap<>();
        //设置编码方式
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");

        try {
            BitMatrix bm = writer.encode(url, BarcodeFormat.QR_CODE, width, height, hints);
            // Pixels are stored row by row, so for width 200 the module at x=3, y=2 lands at index
            // 2*200+3 = 403.
            int[] pixels = new int[width * height];

            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (bm.get(x, y)) {
                        // Set modules of the matrix get colour value 0 and unset ones white,
                        // giving dark modules on a white background.
                        pixels[y * width + x] = 0x00000000;//设置二维码颜色
                    } else {
                        pixels[y * width + x] = Color.WHITE;
                    }
                }
            }
            // On a WriterException the bitmap stays null, so callers must handle a null result.
            bitmap = Bitmap.createBitmap(pixels, 0, width, width, height, Bitmap.Config.RGB_565);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * 根据文本内容显示Toast
     * @param context
     * @param message
     */
    public static void showToast(Context context, String message) {
        // The toast is created with empty text once and only its text is changed on later calls.
        if (null == toast)
            toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        toast.setText(message);
        toast.show();
    }

    /***
     * 将秒数格式为**天**小时**分**秒
     * @param seconds 秒数
     */
    public static String formatDuration(long seconds) {
        String str = seconds + "秒";
        // The thresholds use strictly greater-than, so exactly 60 seconds stays "60秒" and exactly
        // 3600 seconds gives "60分0秒".
        if (seconds > 60) {
            long second = seconds % 60;
            long minute = seconds / 60;
            str = minute + "分" + second + "秒";
            // Once above an hour, minutes are recomputed modulo 60; for 3661 seconds that yields 1
            // hour, 1 minute, 1 second.
            if (minute > 60) {
                minute = seconds / 60 % 60;
                long hour = seconds / 60 / 60;
                str = hour + "小时" + minute + "分" + second + "秒";
                // Above 24 hours, hours are reduced modulo 24; 90061 seconds gives 1 day, 1 hour,
                // 1 minute, 1 second, with seconds still taken from the first step.
                if (hour > 24) {
                    hour = seconds / 60 / 60 % 24;
                    long day = (seconds / 60 / 60) / 24;
                    str = day + "天" + hour + "小时" + minute + "分" + second + "秒";
                }
            }
        }
        return str;
    }


    /***
     * 将方形图片转为圆形图片
     * @param bitmap
     * @param newLength 大小
     * @return
     */
    public static Bitmap toCircleBitmap(Bitmap bitmap, int newLength) {
        Paint paint = new Paint();

        paint.setAntiAlias(true);

        // A length of zero means use the shorter side, so a 300x200 bitmap gives a 200x200 result.
        if (newLength == 0) {
            if (bitmap.getHeight() > bitmap.getWidth()) {
                newLength = bitmap.getWidth();
            } else {
                newLength = bitmap.getHeight();
            }
        }

        // ARGB_8888 keeps an alpha channel, which the corners outside the circle need to stay
        // transparent.
        Bitmap circleBitmap = Bitmap.createBitmap(newLength, newLength, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circleBitmap);
        // Integer division sets centre and radius; for newLength 101 both are 50, so the circle is
        // one pixel short of the right and bottom edges.
        canvas.drawCircle(newLength / 2, newLength / 2, newLength / 2, paint);
        // SRC_IN keeps the bitmap's pixels only where the circle was already drawn, which is why
        // the circle must be drawn before the bitmap.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The source is drawn unscaled at the origin, so a source larger than newLength is cropped
        // to its top-left square rather than shrunk.
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return circleBitmap;
    }

    /**
     * dp 转 px
     * @param context context
     * @param dp      The value in dp
     * @return int
     */
    public static int dpToPx(Context context, float dp) {
        // Multiplies by the screen density and truncates toward zero; at density 1.5, 3.3dp
        // becomes 4.95 and then 4 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * sp 转 px
     * @param context context
     * @param sp      The value in sp
     * @return float
     */
    public static float spToPx(Context context, float sp) {
        // Scaled-pixel conversion also applies the user's font scale, and the result is kept as a
        // float without rounding.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static float getDensity(Context context) {

        // Converting 1dp returns the density factor itself, for example 3.0 on a 3x screen.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
    }

    /***
     * 加载头像，连接可以直接用，需要安卓系统中的头像则传"sys_avatar_1"和"sys_avatar_2"
     *
     * @param context
     * @param avatarImageView
     * @param headImage
     */
    public static void loadAvatar(Context context, ImageView avatarImageView, String headImage, int errorId) {
        if (context == null || avatarImageView == null)
            return;
        try {
            // Two fixed sentinel strings select bundled male and female images; any other
            // non-empty value is treated as a loadable URL or path.
            if (headImage != null && !TextUtils.isEmpty(headImage)) {
                if (("sys_avatar_1").equals(headImage)) {
                    avatarImageView.setImageResource(R.mipmap.sys_avatar_male);
                } else if (("sys_avatar_2").equals(headImage)) {
                    avatarImageView.setImageResource(R.mipmap.sys_avatar_female);
                } else {
                    // Remote avatars go through FilterTransform, are cached on disk in both
                    // original and transformed forms, and show errorId if loading fails.
                    Glide.with(context).load(headImage)
                            .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new FilterTransform(context)})
                            .skipMemoryCache(false)
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                            .error(errorId)
                            .dontAnimate().into(avatarImageView);
                }
            } else {
                // With no image given, the fallback resource itself is loaded through the same
                // transform so it looks like loaded avatars.
                Glide.with(context).load(Integer.valueOf(errorId))
                        .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new FilterTransform(context)})
                        .into(avatarImageView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadCircleImage(final Context context, final ImageView view, String url, final int errorResId) {
        if (context == null || view == null)
            return;
        // An empty or null url decodes the fallback resource directly and runs it through the same
        // colour filter as remote images.
        if (TextUtils.isEmpty(url)) {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), errorResId);
            view.setImageBitmap(applyColorFilter(bitmap, context.getApplicationContext()));
        } else {
            // Loading through the application context ties the request to the app lifecycle, and
            // the target's Integer.MIN_VALUE sizes ask Glide for the image at its original
            // dimensions.
            Glide.with(context.getApplicationContext()).load(url).asBitmap()
                    .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>(Integer.MIN_VALUE, Integer.MIN_VALUE) {
                @Override
                public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> animation) {
                    // The filtered copy is built in the callback, and posting to the view queues
                    // the setImageBitmap call on the view's message queue.
                    if (bitmap != null) {
                        final Bitmap temp = applyColorFilter(bitmap
                                , context.getApplicationContext());
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                view.setImageBitmap(temp);
                            }
                        });
                    }
                }
            });
        }
    }

    private static Bitmap applyColorFilter(Bitmap src, Context context) {
        // Draws the source into a new same-sized ARGB_8888 bitmap through a PorterDuff colour
        // filter of colour 0 in SRC_ATOP mode, with anti-aliasing and bitmap filtering enabled.
        Bitmap dest = Bitmap.createBitmap(src.getWidth(), src.getHeight()
                , Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dest);
        Paint paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        //设置ColorFilter
        paint.setColorFilter(new PorterDuffColorFilter(0x0, PorterDuff.Mode.SRC_ATOP));
        //绘制Bitmap对象
        canvas.drawBitmap(src, 0, 0, paint);
        return dest;
    }

    /***
     * 获取网络可用性
     *
     * @param context
     * @return
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            // Returns true only when there is an active network that reports itself connected and
            // whose state is CONNECTED; a missing service or no active network gives false.
            if (info != null && info.isConnected()) {
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /***
     * 获取等级颜色
     *
     * @param level
     * @return
     */
    public static int getLevelColor(int level) {
        // Levels map to colour bands in tens up to 49, then bands of 50-54, 55-64, 65-74, 75-84,
        // 85-94 and 95-100.
        if (level >= 1 && level <= 9) {
            return HiloLiveApplication.getInstance().getResources().getColor(R.color.level_1_9);
        } else if (level >= 10 && level <= 19) {
            return HiloLiveApplication.getInstance().getResources().getColor(R.color.level_10_19);
        } else if (level >= 20 && level <= 29) {
            return HiloLiveApplication.getInstance().getResources().getColor(R.color.level_20_29);
        } else if (level >= 30 && level <= 39) {
            return HiloLiveApplication.getInstance().getResources().getColor(R.color.level_30_39);
        } else if (level >= 40 && level <= 49) {
            return HiloLiveApplication.getInstance().getResources().getColor(R.color.level_40_49);
        } else if (level >= 50 && level <= 54) {
            return HiloLiveApplication.getInstance().getResources().getColor(R.color.level_50_54);
        } else if (level >= 55 && level <= 64) {
            return HiloLiveApplication.getInstance().getResources().getColor(R.color.level_55_64);
        } else if (level >= 65 && level <= 74) {
            return HiloLiveApplication.getInstance().getResources().getColor(R.color.level_65_74);
        } else if (level >= 75 && level <= 84) {
            return HiloLiveApplication.getInstance().getResources().getColor(R.color.level_75_84);
        } else if (level >= 85 && level <= 94) {
            return HiloLiveApplication.getInstance().getResources().getColor(R.color.level_85_94);
        } else if (level >= 95 && level <= 100) {
            return HiloLiveApplication.getInstance().getResources().getColor(R.color.level_95_100);
        }

        // Levels outside 1 to 100, including 0 and negatives, fall back to the colour of the 1-9
        // band.
        return HiloLiveApplication.getInstance().getResources().getColor(R.color.level_1_9);
    }

    /***
     * 获取评论弹幕的等级图片
     *
     * @param level
     * @return
     */
    public static int getLevelBackground(int level) {
        // Uses the same level bands as getLevelColor, and any level outside 1 to 100 keeps the 1-9
        // background set here.
        int resId = R.drawable.message_bg_1_9;
        if (level >= 1 && level <= 9) {
            resId = R.drawable.message_bg_1_9;
        } else if (level >= 10 && level <= 19) {
            resId = R.drawable.message_bg_10_19;
        } else if (level >= 20 && level <= 29) {
            resId = R.drawable.message_bg_20_29;
        } else if (level >= 30 && level <= 39) {
            resId = R.drawable.message_bg_30_39;
        } else if (level >= 40 && level <= 49) {
            resId = R.drawable.message_bg_40_49;
        } else if (level >= 50 && level <= 54) {
            resId = R.drawable.message_bg_50_54;
        } else if (level >= 55 && level <= 64) {
            resId = R.drawable.message_bg_55_64;
        } else if (level >= 65 && level <= 74) {
            resId = R.drawable.message_bg_65_74;
        } else if (level >= 75 && level <= 84) {
            resId = R.drawable.message_bg_75_84;
        } else if (level >= 85 && level <= 94) {
            resId = R.drawable.message_bg_85_94;
        } else if (level >= 95 && level <= 100) {
            resId = R.drawable.message_bg_95_100;
        }
        return resId;
    }

    /***
     * 格式化输出关注 热度等大数字
     *
     * @param number
     * @return
     */
    public static String formatNumber(long number) {
        String result;
        // Values with absolute size below 10,000 print unchanged, and the sign is kept in every
        // branch.
        if (number < 10000 && number > -10000) {
            result = String.valueOf(number);
        } else if (number < 100000000 && number > -100000000) {
            // Dividing by 100, rounding, then dividing by 100 again leaves two decimals in units
            // of ten thousand: 12345 becomes 123.45, rounds to 123, and prints as 1.23万.
            double data = Math.round(number / 100d) / 100d;

            result = data + "万";
        } else {
            // For a hundred million and above, 123456789 becomes 123.456789, rounds to 123, and
            // prints as 1.23亿.
            double data = Math.round(number / 1000000d) / 100d;

            result = data + "亿";
        }

        return result;
    }

    /***
     * 格式化输出关注 热度等大数字
     *
     * @param number
     * @return
     */
    public static String formatCount(long number) {
        // Same thresholds and rounding as formatNumber, so both give identical strings for any
        // input.
        String result;
        if (number < 10000 && number > -10000) {
            result = String.valueOf(number);
        } else if (number < 100000000 && number > -100000000) {
            double data = Math.round(number / 100d) / 100d;

            result = data + "万";
        } else {
            double data = Math.round(number / 1000000d) / 100d;

            result = data + "亿";
        }

        return result;
    }

    /***
     * 格式化输出关注 热度等大数字
     *
     * @param number
     * @return
     */
    public static String formatLargeNumber(long number) {
        // Same thresholds and rounding as formatNumber and formatCount.
        String result;
        if (number < 10000 && number > -10000) {
            result = String.valueOf(number);
        } else if (number < 100000000 && number > -100000000) {
            double data = Math.round(number / 100d) / 100d;

            result = data + "万";
        } else {
            double data = Math.round(number / 1000000d) / 100d;

            result = data + "亿";
        }

        return result;
    }

    /***
     * 检测网络是否可用，并提示用户
     *
     * @param activity
     */
    public static boolean checkNetwork(Activity activity) {
        boolean isCheckSuccess = true;
        // When offline, an OfflineDialog is shown on the given activity as a side effect before
        // false is returned.
        if (!isNetworkAvailable(activity)) {
            isCheckSuccess = false;
            OfflineDialog offlineDialog = new OfflineDialog(activity, "网络不可用，请检查网络", "我知道了");
            offlineDialog.show();
        }

        return isCheckSuccess;
    }

    /***
     * 将时间戳转换为发表时间
     *
     * @param time 单位秒
     * @return
     */
    public static String formatTimeAgo(int time) {
        String result;
        // 当前时间戳
        int now_time = (int) (new Date().getTime() / 1000L);
        // Both values are whole seconds since the epoch, and a timestamp in the future gives a
        // negative difference that falls into the first branch.
        int elapsed = now_time - time;
        // Five seconds or less, including future times, reads as just now; under a minute shows
        // seconds, then whole minutes, hours and days, each truncated.
        if (elapsed <= 5) {
            result = "刚刚";
        } else if (elapsed < 60) {
            result = elapsed + "秒前";
        } else if (elapsed < 3600) {
            result = elapsed / 60 + "分钟前";
        } else if (elapsed < 24 * 3600) {
            result = elapsed / 3600 + "小时前";
        } else if (elapsed < 24 * 3600 * 10) {
            result = elapsed / (24 * 3600) + "天前";
        } else {
            // At ten days or more the absolute date is shown, formatted in the device's default
            // time zone.
            result = "" + new SimpleDateFormat("yyyy-MM-dd").format(new Date(time * 1000L));
        }

        return result;
    }

    /***
     * 字符串超过8位，截取前8位
     *
     * @param str
     * @return
     */
    public static String truncateText(String str) {
        String result;
        // Null yields a fixed placeholder text; otherwise the first 8 chars are kept, counted in
        // UTF-16 units.
        if (str == null)
            result = "未知";
        else if (str.length() > 8)
            result = str.substring(0, 8);
        else
            result = str;

        return result;
    }

    /***
     * 获取下载礼物gif的文件名
     *
     * @param resId
     */
    public static String getGiftFileName(int resId) {
        String filename = null;
        // Only four gift image resources have file names; any other id returns null.
        if (resId == R.mipmap.gift_flower) {
            filename = "dkforest_flower.gif";
        } else if (resId == R.mipmap.ring) {
            filename = "dkforest_ring.gif";
        } else if (resId == R.mipmap.gift_car) {
            filename = "dkforest_car.gif";
        } else if (resId == R.mipmap.gift_ship) {
            filename = "dkforest_boat.gif";
        }

        return filename;
    }

    /*** 判断指定的包是否已安装
     * @param context
     * @param packageName 包名
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        // Scans the full installed-package list linearly; a null packageName never matches, so the
        // result is false.
        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String packName = packageInfos.get(i).packageName;
                if (packName.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取本地版本
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
            // A missing version name and a lookup failure both end as an empty string, so callers
            // never receive null.
            if (versionName == null || versionName.length() <= 0) {
                versionName = "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }

        return versionName;
    }

    /***
     * 根据钻石余额获取礼物列表
     *
     * @param diamond
     * @return
     */
    public static List<GiftEntity> getGiftList(long diamond) {
        List<GiftEntity> giftEntityList = new ArrayList<>();
        giftEntityList.clear();
        // Tiers are chosen by strict greater-than, so a balance of exactly 500000 falls into the
        // third tier and a balance of 0 or below returns an empty list.
        if (diamond > 2000000) {
            giftEntityList.add(new GiftEntity(9900, AppUtils.formatNumber(9900), R.mipmap.icon_xin, true, 1003));
            giftEntityList.add(new GiftEntity(201300, "20.13万", R.mipmap.gift_flower, false, 1005));
            giftEntityList.add(new GiftEntity(1990000, "199万", R.mipmap.gift_car, false, 1008));
        } else if (diamond > 500000) {
            giftEntityList.add(new GiftEntity(9900, AppUtils.formatNumber(9900), R.mipmap.icon_xin, true, 1003));
            giftEntityList.add(new GiftEntity(50000, "5万", R.mipmap.icon_wen, false, 1004));
            giftEntityList.add(new GiftEntity(500000, "50万", R.mipmap.ring, false, 1006));
        } else if (diamond > 100000) {
            giftEntityList.add(new GiftEntity(2000, AppUtils.formatNumber(2000), R.mipmap.icon_zan, true, 1002));
            giftEntityList.add(new GiftEntity(9900, AppUtils.formatNumber(9900), R.mipmap.icon_xin, false, 1003));
            giftEntityList.add(new GiftEntity(50000, "5万", R.mipmap.icon_wen, false, 1004));
        } else if (diamond > 0) {
            giftEntityList.add(new GiftEntity(1000, AppUtils.formatNumber(1000), R.mipmap.icon_tang, true, 1001));
            giftEntityList.add(new GiftEntity(2000, AppUtils.formatNumber(2000), R.mipmap.icon_zan, false, 1002));
            giftEntityList.add(new GiftEntity(9900, AppUtils.formatNumber(9900), R.mipmap.icon_xin, false, 1003));
        }
        // Each non-empty tier holds three entries in rising price order, with the boolean argument
        // true only on the first.
        return giftEntityList;
    }
}
