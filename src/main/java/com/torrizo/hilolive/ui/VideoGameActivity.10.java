package com.torrizo.hilolive.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.torrizo.hilolive.HiloLiveApplication;
import com.torrizo.hilolive.R;
import com.torrizo.hilolive.dao.DailyTaskDao;
import com.torrizo.hilolive.dao.ImSessionDao;
import com.torrizo.hilolive.dao.TaskLevelRewardDao;
import com.torrizo.hilolive.dao.UserDailyTasksDao;
import com.torrizo.hilolive.databean.DailyTask;
import com.torrizo.hilolive.databean.ImSession;
import com.torrizo.hilolive.databean.TaskLevelReward;
import com.torrizo.hilolive.databean.UserDailyTasks;
import com.torrizo.hilolive.request.MessageBuilder;
import com.torrizo.hilolive.ui.adapter.SessionListAdapter;
import com.torrizo.hilolive.ui.fishgame.Fish;
import com.torrizo.hilolive.utils.AppUtils;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import org.greenrobot.greendao.query.QueryBuilder;
import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;

/**
 * Screen for a live room game. Runs the timed stay-in-room tasks, the prize box button, gift
 * animations and the message session list, and receives the Weibo share result.
 */
public class VideoGameActivity extends BaseActivity implements WbShareCallback {
    Timer refreshTimer;
    String gameName;
    int gameType;
    // 登录房间任务领取鱼币时间
    CountDownTimer countDownTimer;
    int countDown = 0;
    ImageButton shareButton;
    TXLivePushConfig pushConfig;
    //房间任务剩余时间
    TextView countdownText;
    //房间任务奖励数量
    TextView countText;
    private AlertDialog exitDialog; // 退出房间对话框
    TXLivePlayConfig playConfig;
    TXCloudVideoView cloudVideoView;
    boolean isPushing = false;
    boolean isPlaying = false;
    RelativeLayout rootLayout;
    LinkedList<Fish> fishList = new LinkedList<>();
    GameController gameController;

    SangGongFragment sangGongFragment;

    ImageView cornerViewBk;
    SessionListAdapter sessionAdapter;

    // 正在计时的任务
    String taskId = null;
    // 计时结束、等待领取奖励的任务
    String rewardTaskId = null;

    private void startTaskTimer() {
        // Task timing runs only when not pushing. The pending reward is cleared first so a stale
        // one is not kept if no task is found below.
        if(!isPushing){
            rewardTaskId = null;
            try {
                Log.d("LoginRoomTaskBegin","start" );
                final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date date = new Date();
                try {
                    // The format/parse round trip cuts the time to midnight of today in the
                    // device's default zone. The task queries below compare LastUpdateDate against
                    // that midnight value.
                    date = dateFormat.parse(dateFormat.format(date));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                SharedPreferences sharedPreferences = HiloLiveApplication.getInstance().getSharedPreferences("task", Context.MODE_PRIVATE);
                final SharedPreferences.Editor editor = sharedPreferences.edit();
                // The key is "yyyy-MM-dd_T000n" and holds the seconds left for that task today.
                // Defaults are 300, 360, 480, 600, 720 and 900 seconds (5, 6, 8, 10, 12, 15
                // minutes). A value of 0 means the time ran out and the reward is pending.
                int t0001Value =sharedPreferences.getInt(dateFormat.format(date) + "_T0001",300);
                int t0002Value =sharedPreferences.getInt(dateFormat.format(date) + "_T0002",60*6);
                int t0003Value =sharedPreferences.getInt(dateFormat.format(date) + "_T0003",60*8);
                int t0004Value =sharedPreferences.getInt(dateFormat.format(date) + "_T0004",60*10);
                int t0005Value =sharedPreferences.getInt(dateFormat.format(date) + "_T0005",60*12);
                int t0006Value=sharedPreferences.getInt(dateFormat.format(date) + "_T0006",60*15);
                Log.d("LoginRoomTaskBegin"," t0001Value:"+t0001Value );
                Log.d("LoginRoomTaskBegin"," t0002Value:"+t0002Value );
                Log.d("LoginRoomTaskBegin"," t0003Value:"+t0003Value );
                Log.d("LoginRoomTaskBegin"," t0004Value:"+t0004Value );
                Log.d("LoginRoomTaskBegin"," t0005Value:"+t0005Value );
                Log.d("LoginRoomTaskBegin"," t0006Value:"+t0006Value );
                int uid = HiloLiveApplication.getInstance().currentSeq;
                // Each count is 1 when today's row for that task is marked IsComplete = 1. The
                // chain below treats that as claimed.
                long t0001 = HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().queryBuilder().where(UserDailyTasksDao.Properties.uid.eq(uid)
                        ,UserDailyTasksDao.Properties.lastUpdateDate.eq(date.getTime())
                        ,UserDailyTasksDao.Properties.taskId.eq("T0001")
                        , UserDailyTasksDao.Properties.completed.eq(1)).count();
                long t0002 = HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().queryBuilder().where(UserDailyTasksDao.Properties.uid.eq(uid)
                        ,UserDailyTasksDao.Properties.lastUpdateDate.eq(date.getTime())
                        ,UserDailyTasksDao.Properties.taskId.eq("T0002")
                        , UserDailyTasksDao.Properties.completed.eq(1)).count();

                long t0003 = HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().queryBuilder().where(UserDailyTasksDao.Properties.uid.eq(uid)
                        ,UserDailyTasksDao.Properties.lastUpdateDate.eq(date.getTime())
                        ,UserDailyTasksDao.Properties.taskId.eq("T0003")
                        , UserDailyTasksDao.Properties.completed.eq(1)).count();

                long t0004 = HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().queryBuilder().where(UserDailyTasksDao.Properties.uid.eq(uid)
                        ,UserDailyTasksDao.Properties.lastUpdateDate.eq(date.getTime())
                        ,UserDailyTasksDao.Properties.taskId.eq("T0004")
                        , UserDailyTasksDao.Properties.completed.eq(1)).count();

                long  t0005 = HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().queryBuilder().where(UserDailyTasksDao.Properties.uid.eq(uid)
                        ,UserDailyTasksDao.Properties.lastUpdateDate.eq(date.getTime())
                        ,UserDailyTasksDao.Properties.taskId.eq("T0005")
                        , UserDailyTasksDao.Properties.completed.eq(1)).count();

                long t0006 = HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().queryBuilder().where(UserDailyTasksDao.Properties.uid.eq(uid)
                        ,UserDailyTasksDao.Properties.lastUpdateDate.eq(date.getTime())
                        ,UserDailyTasksDao.Properties.taskId.eq("T0006")
                        , UserDailyTasksDao.Properties.completed.eq(1)).count();
                // T0001 always comes first. A later task starts only if the one before it was
                // claimed and its stored seconds are in (0, default]. For example, T0002 with 200
                // stored and T0001 claimed counts down 3:20. If no task qualifies, the countdown
                // text is hidden.
                if(t0001Value > 0 && t0001Value <= 60*5){
                    countDown = t0001Value;
                    taskId ="T0001";
                }else{
                    if(1 == t0001  && t0002Value > 0 && t0002Value <= 60*6){
                        countDown = t0002Value;
                        taskId = "T0002";
                    }else if(1 == t0002 && t0003Value > 0 && t0003Value <= 60*8){
                        countDown = t0003Value;
                        taskId = "T0003";
                    }else if(1 == t0003 && t0004Value > 0 && t0004Value <= 60*10){
                        countDown = t0004Value;
                        taskId = "T0004";
                    }else if(1 == t0004 && t0005Value > 0 && t0005Value <= 60*12){
                        countDown = t0005Value;
                        taskId = "T0005";
                    }else if(1 == t0005 && t0006Value > 0 && t0006Value <= 60*15){
                        countDown = t0006Value;
                        taskId = "T0006";
                    }else {
                        countdownText.setVisibility(View.INVISIBLE);
                    }
                }
                boolean hasReward = false;
                // Only the first task whose time ran out and that is not claimed becomes the
                // pending reward. Later ones wait for a later call.
                if(t0001Value == 0 && t0001 == 0) {
                    countdownText.setVisibility(View.VISIBLE);
                    countdownText.setText(getString(R.string.room_go_to_get));
                    rewardTaskId = "T0001";
                    hasReward = true;
                }else if(t0002Value ==0 && t0002 == 0){
                    countdownText.setVisibility(View.VISIBLE);
                    countdownText.setText(getString(R.string.room_go_to_get));
                    rewardTaskId = "T0002";
                    hasReward = true;
                }else if(t0003Value ==0 && t0003 == 0){
                    countdownText.setVisibility(View.VISIBLE);
                    countdownText.setText(getString(R.string.room_go_to_get));
                    rewardTaskId = "T0003";
                    hasReward = true;
                }
                else if(t0004Value ==0 && t0004 == 0){
                    countdownText.setVisibility(View.VISIBLE);
                    countdownText.setText(getString(R.string.room_go_to_get));
                    rewardTaskId = "T0004";
                    hasReward = true;
                }
                else if(t0005Value ==0 && t0005 == 0){
                    countdownText.setVisibility(View.VISIBLE);
                    countdownText.setText(getString(R.string.room_go_to_get));
                    rewardTaskId = "T0005";
                    hasReward = true;
                }
                else if(t0006Value ==0 && t0006 == 0){
                    countdownText.setVisibility(View.VISIBLE);
                    countdownText.setText(getString(R.string.room_go_to_get));
                    rewardTaskId = "T0006";
                    hasReward = true;
                }


                // The reward amount depends only on the user's level. greenDAO unique() returns
                // null when no row matches and throws when more than one does. The outer catch
                // takes any exception here.
                TaskLevelReward reward = HiloLiveApplication.getInstance().daoSession.getTaskLevelRewardDao().queryBuilder().where(TaskLevelRewardDao.Properties.level.eq(HiloLiveApplication.getInstance().selfUserInfo.getLevel())).unique();
                if(hasReward){
                    countText.setText(""+reward.getReward());
                }
                if(taskId != null){
                    countdownText.setVisibility(View.VISIBLE);
                    // The timer is built once per activity. Later calls reuse the running one and
                    // do not restart it with a new task. Example: countDown 360 gives 360000 ms
                    // with a tick every second.
                    if (countDownTimer == null){
                        countDownTimer = new CountDownTimer(countDown*1000, 1000) {

                            @Override
                            public void onTick(long millisUntilFinished) {
                                // Example: 125000 ms gives l = 125, minutes "02", seconds "05",
                                // shown as "02:05". Values below 10 are padded to two digits.
                                long l = millisUntilFinished/1000;
                                long m = l /60;
                                String minute =m >=10?m+"":"0"+m;
                                m = l%60;
                                String second = m>=10?m+"":"0"+m;
                                countdownText.setText(minute+":"+second);
                                // This keeps the remaining whole seconds in step with the display.
                                countDown = (int) (millisUntilFinished/1000);
                            }
                            @Override
                            public void onFinish() {
                                // taskId is null after a finish, so a second onFinish does
                                // nothing.
                                if(taskId !=null){
                                    countdownText.setText(getString(R.string.room_go_to_get));
                                    // The key uses the date at finish time, not the date when the
                                    // timer started. 0 marks the task as waiting to be claimed.
                                    editor.putInt(dateFormat.format(new Date()) + "_"+ taskId, 0);
                                    editor.commit();
                                    final UserDailyTasks userDailyTask = new UserDailyTasks();
                                    userDailyTask.setUid(HiloLiveApplication.getInstance().currentSeq);
                                    userDailyTask.setCompleted(0);
                                    userDailyTask.setLastUpdateDate(new Date().getTime());
                                    userDailyTask.setTaskId(taskId);
                                    // insertOrReplace overwrites any row with the same key instead
                                    // of failing on a duplicate.
                                    HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(userDailyTask);
                                    TaskLevelReward reward = HiloLiveApplication.getInstance().daoSession.getTaskLevelRewardDao().queryBuilder().where(TaskLevelRewardDao.Properties.level.eq(HiloLiveApplication.getInstance().selfUserInfo.getLevel())).unique();
                                    countText.setText(""+reward.getReward());
                                    // The task moves from running to pending reward. taskId must
                                    // be cleared after it is copied.
                                    rewardTaskId =taskId;
                                    taskId =null;
                                }
                            }
                        };
                        countDownTimer.start();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Opens the prize box icon when any of today's unclaimed user tasks has reached its goal.
     * Tasks of type 5 are left out.
     */
    private void updateBoxButton(){
        try{
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date date = new Date();
            try {
                date = dateFormat.parse(dateFormat.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            int uid = HiloLiveApplication.getInstance().currentSeq;
            QueryBuilder<DailyTask> builder = HiloLiveApplication.getInstance().daoSession.getDailyTaskDao().queryBuilder();
	    boolean havePrizeBox = false;
            builder.where(DailyTaskDao.Properties.type.notEq(5));
            List<DailyTask> dailyTasks =builder.list();
            HashMap<String,Integer> taskIds = new HashMap();
            for(DailyTask task:dailyTasks){
                // This maps task id to goal. If a task id repeats, the last one read wins.
                taskIds.put(task.getTaskId(),task.getGoal());
            }
            List<UserDailyTasks> userDailyTasks = HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().queryBuilder().where(UserDailyTasksDao.Properties.lastUpdateDate.eq(date.getTime()),UserDailyTasksDao.Properties.completed.notEq(1),UserDailyTasksDao.Properties.uid.eq(uid)).list();
            for(UserDailyTasks userDailyTask:userDailyTasks){
                // A task id missing from the map unboxes null and throws NullPointerException.
                // That is caught below, and the button keeps its current background. Only exact
                // equality with the goal counts.
                int goolProgress = taskIds.get(userDailyTask.getTaskId());
                if(goolProgress == userDailyTask.getProgress()){
                    havePrizeBox = true;
                    break;
                }
            }
            if(havePrizeBox){
                shareButton.setBackgroundResource(R.mipmap.icon_live_baoxiang_open);
            }else{
                shareButton.setBackgroundResource(R.drawable.btn_live_box);
            }
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onWbShareSuccess() {
        // The daily task is recorded only on success. Cancel and failure just show a toast.
        recordDailyTask();
        Toast.makeText(this,"微博分享成功",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onWbShareCancel() {
        Toast.makeText(this,"取消了微博分享",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onWbShareFail() {
        Toast.makeText(this,"微博分享失败",Toast.LENGTH_SHORT).show();
    }

    @TargetApi(Build.VERSION_CODES.N)
    @SuppressWarnings("deprecation")
    public Spanned getHtmlText(int resId) {
        Spanned spanned;
        // From API 24 the flag overload is used. Older releases only have the deprecated
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = Html.fromHtml(getResources().getString(resId), Html.FROM_HTML_MODE_COMPACT);
        } else {
            spanned = Html.fromHtml(getResources().getString(resId));
        }
        return spanned;
    }

    /**
     * Returns false and shows a blocking dialog when there is no network. Returns true otherwise.
     */
    public boolean checkNetworkOrShowDialog(String dialogTitle) {
        boolean isNetworkAvailable = true;
        if (!AppUtils.isNetworkAvailable(this)) {
            // 修改客户端UI提示网络不可用
            if (exitDialog == null) {
                AlertDialog.Builder exitBuilder = new AlertDialog.Builder(this, R.style.CustomDialog);
                LayoutInflater inflater = LayoutInflater.from(this);
                View contentView = inflater.inflate(R.layout.offline_dialog, null);
                TextView dialogTitleTextView = (TextView) contentView.findViewById(R.id.tips);
                dialogTitleTextView.setText(dialogTitle);
                TextView confirmExitTextView = (TextView) contentView.findViewById(R.id.btn_ok);
                confirmExitTextView.setText("返回大厅");
                confirmExitTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitDialog.dismiss();
                        exitDialog = null;
                        finish();
                    }
                });
                exitBuilder.setView(contentView);
                exitDialog = exitBuilder.create();
                // The dialog cannot be cancelled, so the only way out is the button, which
                // finishes the activity.
                exitDialog.setCancelable(false);
            }
            exitDialog.show();
            isNetworkAvailable = false;
        }
        return isNetworkAvailable;
    }

    public List<Integer> giftIds = null;
    public boolean isGiftPanelShown = false;

    public String getGiftName(int giftId){
        // Any id other than 1 or 4 gets "未知".
        String name = "未知";
        switch (giftId){
            case 1:
                name = "逗三花";
                break;
            case 4:
                name = "开心牛仔";
                break;
            default:break;
        }
        return name;
    }

    /**
     * Plays one gift animation centred in rootLayout. The next one waits in giftIds until this one
     * completes.
     */
    public void showGiftEffect(int resId) {
        isGiftPanelShown = true;
        final ImageView giftView = new ImageView(this);
        try {
            GifDrawable gifDrawable = new GifDrawable(getResources(), resId);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            giftView.setImageDrawable(gifDrawable);
            // A sound plays only for these four resources. Other gifts animate silently.
            if(R.mipmap.ring == resId){
                HiloLiveApplication.getInstance().playSound(R.raw.ring,0);
            }else if (R.mipmap.gift_ship == resId){
                HiloLiveApplication.getInstance().playSound(R.raw.boat,0);
            }else if (R.mipmap.gift_plane == resId){
                HiloLiveApplication.getInstance().playSound(R.raw.plane,0);
            }else if (R.mipmap.gift_car == resId){
                HiloLiveApplication.getInstance().playSound(R.raw.sportscarsound,0);
            }
            // 播放结束后移除并继续播放队列中的下一个
            gifDrawable.addAnimationListener(new AnimationListener() {
				@Override
                public void onAnimationCompleted(int loopNumber)
                {
                    rootLayout.removeView(giftView);
                    isGiftPanelShown = false;
                    // giftIds must be non-null here. The head is read, shown, and only then
                    // removed, which keeps the queue in order. The recursive call sets
                    // isGiftPanelShown back to true.
                    if(VideoGameActivity.this.giftIds.size() > 0){
                        showGiftEffect(VideoGameActivity.this.giftIds.get(0));
                        VideoGameActivity.this.giftIds.remove(0);
                    }
                }
            });
            rootLayout.addView(giftView, params);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private boolean hasHeaderItem = false;
    private boolean hasSystemSession = false;
    private boolean allowAllMessages = false;

    public void refreshImSessions() {
        // Stays empty when daoSession is null. The adapter is then cleared and the empty marker
        // shown.
        List<ImSession> imSessionList = new LinkedList<>();
        if (HiloLiveApplication.getInstance().daoSession != null) {
            imSessionList = HiloLiveApplication.getInstance().daoSession.getImSessionDao().queryBuilder()
                    .where(ImSessionDao.Properties.recipientId.notEq(10000), ImSessionDao.Properties.uid.eq(HiloLiveApplication.getInstance().currentSeq)).list(); // 过滤系统消息
            // hasHeaderItem keeps its old value when the list is empty.
            if (imSessionList != null && imSessionList.size() > 0) {
                if (imSessionList.get(0).getRecipientId() == 10001) {
                    hasHeaderItem = true;
                } else {
                    hasHeaderItem = false;
                }
            }
            ImSession systemImSession = HiloLiveApplication.getInstance().daoSession.getImSessionDao().queryBuilder()
                    .where(ImSessionDao.Properties.recipientId.eq(10000), ImSessionDao.Properties.uid.eq(HiloLiveApplication.getInstance().currentSeq)).unique();
            // unique() needs at most one system session per sender.
            if (systemImSession != null) {
                hasSystemSession = true;
            } else {
                hasSystemSession = false;
            }
        }
        if (imSessionList != null && imSessionList.size() > 0) {
            cornerViewBk.setVisibility(View.INVISIBLE);
            syncSessionUsers(imSessionList);
        } else {
            cornerViewBk.setVisibility(View.VISIBLE);
        }
        // The list is replaced in full, not merged.
        sessionAdapter.clear();
        sessionAdapter.addAll(imSessionList);
        sessionAdapter.notifyDataSetChanged();
    }

    public void syncSessionUsers(List<ImSession> sessions) {
        List<Integer> userSeqs = new ArrayList<>();
        for (int i = 0;i < sessions.size(); i++) {
            // Sessions with recipient 10000 are skipped here too, because callers may pass lists
            // that were not filtered.
            if (sessions.get(i).getRecipientId() != 10000) {
                userSeqs.add(sessions.get(i).getRecipientId());
            }
        }
        // User info is requested only when a channel is available. The login and room flags are
        // set only in that case.
        if (HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
            HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildUserInfoRequestMessage(userSeqs), true);
            HiloLiveApplication.getInstance().loggedIn = true;
            HiloLiveApplication.getInstance().inRoom = true;
            allowAllMessages = false;
        }
    }
}
