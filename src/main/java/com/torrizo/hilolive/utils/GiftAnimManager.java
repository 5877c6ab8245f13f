/*
 * Shows a feed of gift animations in a vertical LinearLayout, using a static queue and a timer.
 * Callers first pass init an Activity, because UI work is posted through runOnUiThread on that
 * context, and then supply the container. After that, enqueueGift or appendGift adds to the queue
 * and starts a 400 ms timer if none is running. Each tick on the timer thread removes views older
 * than their type's duration, then dispatches the head of the queue. New views go in at the top
 * only while fewer than three are shown. Repeat sends of types 1001–1004 close together in send
 * time are merged into one view with a running count. release stops the timer and clears all of
 * this state.
 */
package com.torrizo.hilolive.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.torrizo.hilolive.R;
import com.torrizo.hilolive.databean.GiftAnimMessage;
import com.torrizo.hilolive.ui.component.LPGiftViewNew;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class GiftAnimManager {
    /**
     * Built views use this context, and it is cast to Activity for every posted UI change. It is
     * null before init and after release.
     */
    private static Context context;

    /**
     * New gift views are inserted at index 0, so the newest is on top. Expiry and matching read
     * each child's tag as a GiftAnimMessage.
     */
    private static LinearLayout container;

    /**
     * Holds messages waiting for a slot in the container. The head is index 0, and enqueueGift
     * with first set jumps a message to the head.
     */
    private static ArrayList<GiftAnimMessage> pendingGifts = new ArrayList<>();//定义消息列表
    /**
     * Keyed by "uid_giftRes". Each entry holds the latest merged message for that sender and gift
     * resource, carrying the running count and the send time of the last merge.
     */
    private static Map<String, GiftAnimMessage> lastGiftMessages = new HashMap<>();//最后一条消息

    /**
     * This is non-null while ticking. A new timer is started only when this is null, and it is
     * cleared by an idle tick or by release.
     */
    private static Timer timer;

    private static Animation giftOutAnimation;

    /**
     * While false, a tick skips its expiry-and-dispatch pass. A posted show clears it, and the end
     * of dispatchNextGift sets it back.
     */
    private static boolean canHandleTimeTask = true;


    /**
     * Must run before any gift can be shown. It also re-enables tick handling after an earlier
     * release.
     */
    public static void init(Context context) {
        GiftAnimManager.context = context;
        giftOutAnimation = AnimationUtils.loadAnimation(context, R.anim.lp_gift_out);
        canHandleTimeTask = true;
    }

    /**
     * On rejection the previous container is kept and nothing else changes.
     */
    public static boolean setContainer(LinearLayout container) {

        if (container == null || container.getOrientation() == LinearLayout.HORIZONTAL) {//容器不能是水平排列的LinearLayout
            return false;
        }
        GiftAnimManager.container = container;
        return true;
    }

    /**
     * The timer starts only after both init and setContainer have run. A gift queued earlier waits
     * until a later enqueue starts the timer.
     */
    public static synchronized void enqueueGift(GiftAnimMessage message, boolean first) {
        if (message == null)
            return;
        Log.e("devuser", "message=" + message.toString());
        if (first) {//入队头部
            pendingGifts.add(0, message);
        } else {
            pendingGifts.add(message);
        }

        if (timer == null && container != null && context != null) {
            scheduleTimer();
        }
    }

    /**
     * Always appends at the tail. Even a null message can start the timer once setup is done.
     */
    public static synchronized void appendGift(GiftAnimMessage message) {
        if (message != null) {
            pendingGifts.add(message);
        }
        if (timer == null && container != null && context != null) {
            scheduleTimer();
        }
    }

    private static View createGiftView(GiftAnimMessage message) {
        return new LPGiftViewNew(context, message);
    }

    /**
     * 让完成的礼物（不再显示combo或者游艇等等的礼物）移出容器。
     */
    private static void removeGiftViewAt(final int index) {

        // The index comes from a timer-thread snapshot, so it is checked again on the UI thread
        // before removal. Any failure falls back to clearing every view.
        if (index < container.getChildCount()) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // release may have run since this was posted.
                    if (container == null) return;
                    try {
                        Log.e("devuser", "181 index=" + index + " childCount=" + container.getChildCount());
                        if (index < container.getChildCount()) {
                            container.removeViewAt(index);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        container.removeAllViews();
                    }
                }
            });
        }
    }

    /**
     * 从容器中移除过期的动画
     */
    public static void removeExpiredViews() {
        try{
            // Runs on the timer thread. Children are walked from last to first so that posted
            // removals run from the highest index down and do not shift the indices still queued.
            // For example, with three children where 0 and 2 are expired, this removes 2 and then
            // 0. In forward order, index 2 would be out of range after 0 went and would be
            // skipped.
            int childCount = container.getChildCount();
            Log.e("devuser", "---------------------f");
            for (int i = childCount - 1; i >= 0; --i) {
                View giftView = container.getChildAt(i);
                GiftAnimMessage giftMessage = (GiftAnimMessage) giftView.getTag();
                // Age is measured from the message's update time. A type 1001 gift updated 2600 ms
                // ago has expired (its limit is 2500), while a type 7 gift of the same age stays
                // until 3000.
                if (System.currentTimeMillis() - giftMessage.getUpdateTime() >= getGiftDuration(giftMessage.getGiftType())) {
                    removeGiftViewAt(i);
                }
            }
            Log.e("devuser", "---------------------g");
            dispatchNextGift();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private static void scheduleTimer() {
        // Starts with no delay and repeats every 400 ms on the Timer's own background thread.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                synchronized (GiftAnimManager.class) {
                    // release has run: this tick was already under way when it cancelled the timer.
                    if (container == null) return;
                    // Stops ticking only when nothing is queued and nothing is shown. The expiry
                    // pass below still runs on this tick.
                    if (pendingGifts.size() == 0 && container.getChildCount() == 0) {
                        if (timer != null) {
                            Log.e("devuser", "---------------------h");
                            timer.cancel();
                            timer = null;
                            Log.e("devuser", "giftClearTimer");
                        }
                    }
                }
                Log.e("devuser", "---------------------i canHandleTimeTask=" + canHandleTimeTask);

                if (canHandleTimeTask)
                    removeExpiredViews();
            }
        }, 0, 400);
    }

    /**
     * Called from the timer thread, and again on the UI thread after each show, so the queue
     * drains until three views are visible. When the container is full, the head may still merge
     * into a matching view that is already shown.
     */
    public static void dispatchNextGift() {
        Log.e("devuser", "---------------------a");
        if (pendingGifts.size() > 0) {
            Log.e("devuser", "---------------------b");
            if (container.getChildCount() < 3) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.e("devuser", "---------------------c");
                            showGift(pendingGifts.get(0));
                            pendingGifts.remove(0);
                            Log.e("devuser", "mGiftList.size= " + pendingGifts.size());
                            canHandleTimeTask = false;
                            dispatchNextGift();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                Log.e("devuser", "---------------------d");
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mergeQueuedGift();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
        Log.e("devuser", "---------------------e");
        // This runs right after the UI work is posted, usually before that work executes.
        canHandleTimeTask = true;
    }

    //查找容器中有没有与当前送出的礼物相同礼物，如果有礼物以及numbs已经在容器中，则直接更新文字，无需创建新的

    private static View findMatchingView(GiftAnimMessage message) {
        View mLPAnimView = null;
        String giftName, userName;
        for (int i = 0; i < container.getChildCount(); ++i) {

            GiftAnimMessage mLPAnimation = (GiftAnimMessage) container.getChildAt(i).getTag();
            userName = mLPAnimation.getUserName();
            giftName = mLPAnimation.getGiftName();

            if (userName.equals(message.getUserName()) && giftName.equals(message.getGiftName()) && message.getUid() == mLPAnimation.getUid()) {
                mLPAnimView = container.getChildAt(i);
                break;
            }
        }
        return mLPAnimView;
    }

    private static void showGift(GiftAnimMessage message) {
        Log.e("devuser", "---------------------1");
        View mLPAnimView = findMatchingView(message);

        if (message.getGiftType() == 1001 ||
                message.getGiftType() == 1002 ||
                message.getGiftType() == 1003 ||
                message.getGiftType() == 1004) {//如果是超级大礼物
            Log.e("devuser", "---------------------2");
            // The merge history is keyed by sender and gift resource, while the view match above
            // also compares user and gift names.
            String key = message.getUid() + "_" + message.getGiftRes();
            GiftAnimMessage mLastMessage = lastGiftMessages.get(key);
            if (mLPAnimView != null) {
                if (mLastMessage != null) {
                    Log.e("devuser", "---------------------3 mlastMessage .size = " + mLastMessage.getGiftNum());
                    Log.e("devuser", "mlastMessage != null " + (mLastMessage != null) + " mLastMessage.getSendTime()= " + mLastMessage.getSendTime() + " toTime=" + (message.getSendTime() - mLastMessage.getSendTime()));
                }

                // Merges when the last send time is non-zero and no more than 5 behind. With a
                // last send time of 100, a send at 104 raises the count from 3 to 4 on the shown
                // view. A send at 106 instead gets a new view and starts a new history entry.
                if (mLastMessage != null && mLastMessage.getSendTime() != 0 && (message.getSendTime() - mLastMessage.getSendTime()) <= 5) {
                    mLastMessage.setSendTime(message.getSendTime());
                    mLastMessage.setGiftNum(mLastMessage.getGiftNum() + 1);
                    lastGiftMessages.put(key, mLastMessage);
                    GiftAnimMessage message2 = (GiftAnimMessage) mLPAnimView.getTag();
                    message2.setGiftNum(mLastMessage.getGiftNum());
                    mLPAnimView.setTag(message2);//更新
                    Log.e("devuser", "LPAnimation message.giftNum= " + mLastMessage.getGiftNum() + " ," + message2.getGiftNum());
                    // The combo animation is replayed only after the previous one has finished.
                    // Otherwise only the tag's count changes.
                    if (message2.isComboAnimationOver()) {
                        Log.e("devuser", "----------isComboAnimationOver");
                        ((LPGiftViewNew) mLPAnimView).playGiftCombo();
                    }
                } else {

                    Log.e("devuser", "----------容器中还有动画，但是时间不对要新增-----------5");
                    // The history now points at this message, so later merges count from it.
                    lastGiftMessages.put(key, message);
                    View giftView = createGiftView(message);
                    container.addView(giftView, 0);
                    container.invalidate();
                }

            } else {
                Log.e("devuser", "---------------------6");
                // The earlier view has already expired, but the send is within the window. A new
                // view is built from the stored message with its count, so a run at 4 continues as
                // 5 instead of restarting.
                if (mLastMessage != null && mLastMessage.getSendTime() != 0 && (message.getSendTime() - mLastMessage.getSendTime()) <= 5) {
                    Log.e("devuser", "---------------------7");
                    mLastMessage.setSendTime(message.getSendTime());
                    mLastMessage.setGiftNum(mLastMessage.getGiftNum() + 1);
                    lastGiftMessages.put(key, mLastMessage);
                    LPGiftViewNew mLPAnimation = new LPGiftViewNew(context, mLastMessage, mLastMessage.getGiftNum());
                    container.addView(mLPAnimation, 0);
                    container.invalidate();
                } else {
                    Log.e("devuser", "---------------------8");
                    lastGiftMessages.put(key, message);
                    Log.e("devuser", "add num" + message.getGiftNum());
                    View giftView = createGiftView(message);
                    container.addView(giftView, 0);
                    container.invalidate();
                }
            }
        } else {
            // Other gift types never merge; each one gets its own view.
            View giftView = createGiftView(message);
            container.addView(giftView, 0);
            container.invalidate();
        }
    }

    /**
     * Runs on the UI thread when the container is full. The head is removed only when it merges
     * into a shown view under the same 5-unit rule as showGift. Otherwise, and for all other gift
     * types, it stays queued until a slot frees.
     */
    public static void mergeQueuedGift() {
        GiftAnimMessage message = pendingGifts.get(0);
        View mLPAnimView = findMatchingView(message);
        if (message.getGiftType() == 1001 ||
                message.getGiftType() == 1002 ||
                message.getGiftType() == 1003 ||
                message.getGiftType() == 1004) {
            String key = message.getUid() + "_" + message.getGiftRes();
            GiftAnimMessage mLastMessage = lastGiftMessages.get(key);
            if (mLPAnimView != null && mLastMessage != null && mLastMessage.getSendTime() != 0 && (message.getSendTime() - mLastMessage.getSendTime()) <= 5) {

                pendingGifts.remove(0);
                mLastMessage.setSendTime(message.getSendTime());
                mLastMessage.setGiftNum(mLastMessage.getGiftNum() + 1);
                lastGiftMessages.put(key, mLastMessage);
                GiftAnimMessage message2 = (GiftAnimMessage) mLPAnimView.getTag();
                message2.setGiftNum(mLastMessage.getGiftNum());
                mLPAnimView.setTag(message2);//更新
                Log.e("devuser", "LPAnimation message.giftNum= " + mLastMessage.getGiftNum() + " ," + message2.getGiftNum());
                if (message2.isComboAnimationOver()) {
                    Log.e("devuser", "----------isComboAnimationOver");
                    ((LPGiftViewNew) mLPAnimView).playGiftCombo();
                }
            }
        }
    }


    /**
     * Afterwards, init and setContainer must be called again before gifts can show. A tick or UI
     * task already under way checks for a null container and stops.
     */
    public static synchronized void release() {
        try {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            pendingGifts.clear();
            lastGiftMessages.clear();
            if (container != null) {
                container.removeAllViews();
                container = null;
            }

            giftOutAnimation = null;
            context = null;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Types 1001–1006 stay for 2500 ms and every other type stays for 3000 ms, counted from the
     * message's update time.
     */
    public static int getGiftDuration(int giftType) {
        switch (giftType) {
            case 1001:
            case 1002:
            case 1003:
            case 1004:
            case 1005:
            case 1006:
                return 2500;
            default:
                return 3000;
        }
    }

}
