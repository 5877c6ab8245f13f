/*
 * Application object used as a process-wide singleton holding the app's shared mutable state:
 * connection and login flags, the socket channel, user and room ids, server URLs, and several maps
 * used as caches. onCreate sets the singleton first, then loads sounds, registers a local
 * reconnect receiver, and sets up the social-login SDKs, the request queue, crash reporting, the
 * image cache and an activity tracker. Connecting always goes through TcpConnectionService started
 * with a connType extra; getOrConnectChannel, disconnect and the reconnect receiver all request
 * the linkd connection (2). sendMessage can record each outgoing request in cachedMessages before
 * writing it to the channel.
 */
package com.torrizo.hilolive;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.torrizo.hilolive.database.Counter;
import com.torrizo.hilolive.dao.HiloLiveDaoMaster;
import com.torrizo.hilolive.dao.HiloLiveDaoSession;
import com.torrizo.hilolive.databean.ChipRequest;
import com.torrizo.hilolive.net.RequestQueueHolder;
import com.torrizo.hilolive.protocol.Protocol;
import com.torrizo.hilolive.request.MessageIdResolver;
import com.torrizo.hilolive.service.TcpConnectionService;
import com.torrizo.hilolive.ui.BoardState;
import com.torrizo.hilolive.ui.ScreenshotHelper;
import com.torrizo.hilolive.utils.ActivityTracker;
import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import io.netty.channel.socket.SocketChannel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;
import org.greenrobot.greendao.database.Database;

/**
 * Crash reports carry only the five listed fields, are sent by HTTP POST, and the user sees a
 * toast with crash_toast_text.
 */
@ReportsCrashes(mode = ReportingInteractionMode.TOAST, customReportContent = {ReportField.APP_VERSION_CODE, ReportField.APP_VERSION_NAME, ReportField.ANDROID_VERSION, ReportField.PHONE_MODEL, ReportField.STACK_TRACE}, httpMethod = HttpSender.Method.POST, resToastText = R.string.crash_toast_text, formUri = "http://203.0.113.10/rest/index.php")
public class HiloLiveApplication extends MultiDexApplication {
    public double latitude;
    public double longitude;
    public String facebookUserId;
    public String facebookName;
    public String qqOpenId;
    public String qqNickName;
    public String weixinUnionId;
    public String weixinNickName;
    public ByteString sessionKey;
    public String weiboNickName;
    public String weiboUid;
    public int verifyCode;
    public int appId;
    public int closeGame;
    // Set at the start of onCreate; getInstance returns null before that.
    private static HiloLiveApplication instance;
    // Only closed and nulled in this class; getOrConnectChannel and sendMessage read it, and
    // sendMessage skips the write while it is null.
    public SocketChannel socketChannel;
    public int selfUid;
    public int bankerUid;
    public Timer heartbeatTimer;
    public String deviceId;
    public String osVersion;
    public int currentRoomId;
    public int currentGameId;
    public String linkdIp;
    public int linkdPort;
    public String serverInfo;
    public String backupLinkdIp = "";
    public int backupLinkdPort;
    public int pendingActiveTime;
    public String phoneNumber = "";
    public int loginType;
    public int connType;
    public Protocol.UserInfo selfUserInfo;
    public Protocol.UserInfo anchorUserInfo;
    public Protocol.ConstConfig constConfig;
    public long downloadId;
    public int upgradeMode;
    // Set by getOrConnectChannel before it starts the service; while it stays true, later calls
    // request no second connection, and nothing in this class sets it back to false.
    public boolean connecting = false;
    public boolean reconnecting = false;
    public boolean connected = false;
    public boolean loggedIn = false;
    public boolean inRoom = false;
    public int lastStatTime;
    public com.torrizo.hilolive.utils.ImageCache imageCache;
    public IInAppBillingService billingService;
    public int diamondIconX;
    public int diamondIconY;
    private HashMap<Integer, Integer> soundIds;
    private SoundPool soundPool;
    private HashMap<Integer, Integer> pendingSoundIds = new HashMap<Integer, Integer>();
    public int loginDays = 0;
    public int msgCounter2 = 0;
    public int pingCounter2 = 0;
    public int loginTask = 0;
    public Protocol.CPlayInfo playInfo;
    public Protocol.GameMsgNotify gameMsgNotify;
    public boolean gameOpen = false;
    public boolean roundRunning = false;
    public Tencent tencentApi;
    public String pushToken = "";
    public boolean isAnchor = false;
    public boolean inVideoActivity = false;
    public boolean gameClosePending = false;
    public boolean liveClosePending = false;
    public boolean isLocked = false;
    public String loginToken = "";
    public String lastMsgDetail = "";
    public String questionUrl;
    public String protocolUrl;
    public String apkDownloadUrl;
    public String upgradeDescription;
    public String userCodeUrl;
    public String aboutUrl;
    public String payUrl;
    public boolean tcpConnecting = false;
    public String inviteCode;
    // Static and filled by initWxApi during onCreate, so it is null until the application has been
    // created.
    static public IWXAPI wxApi;
    public int serverRegion = 1;
    public static ActivityTracker activityTracker;

    public HashMap<Integer, MessageLite> pendingMessages = new HashMap<Integer, MessageLite>();
    public HashMap<Integer, Protocol.UserInfo> userInfoCache = new HashMap<Integer, Protocol.UserInfo>();
    public HashMap<Integer, String> taskIdBySeq = new HashMap<Integer, String>();
    public HashMap<Integer, Object> objectCache = new HashMap<Integer, Object>();
    public Map<String, Integer> productIdByOrder = new HashMap<String, Integer>();
    public Map<Integer, Integer> productIdBySeq = new HashMap<Integer, Integer>();
    public Map<Integer, ChipRequest> chipRequests = new HashMap<Integer, ChipRequest>();

    public boolean launchLoginPending = false;
    public HiloLiveDaoMaster.UpgradeOpenHelper dbHelper;
    public Database database;
    public HiloLiveDaoSession daoSession;

    public boolean inBackground = false;
    // Outgoing requests keyed by "uid_seqId", each held in a BoardState whose fields are reused as
    // cacheMessage shows.
    public HashMap<String, BoardState> cachedMessages = new HashMap<String, BoardState>();

    // Initial capacity 500; each uid keeps only its latest UserInfo.
    public Map<Integer, Protocol.UserInfo> userInfoById = new HashMap<Integer, Protocol.UserInfo>(500);
    public Map<String, Integer> nameToSeq = new HashMap<String, Integer>();
    public Map<String, Integer> amountByOrder = new HashMap<String, Integer>();
    public Map<String, String> currencyByOrder = new HashMap<String, String>();

    // The key is "uid_seqId", e.g. uid 5 and seqId 2 give "5_2". Only the first message for a key
    // is kept, and later calls are ignored until removeCachedMessage drops it. Offset starts at 0,
    // and lastUpdate is wall-clock milliseconds.
    public void cacheMessage(int uid, int messageId, int seqId, MessageLite request){
        BoardState state = new BoardState();
        String key = uid + "_" + seqId;
        Log.d("look here","save key"+ key);

        // BoardState fields carry other values here: boardType holds the uid, limit the message
        // id, dateType the seqId and response the request itself.
        if(!cachedMessages.containsKey(key)){
            state.setBoardType(uid);
            state.setLimit(messageId);
            state.setDateType(seqId);
            state.setResponse(request);
            state.setOffset(0);
            state.setLastUpdate(System.currentTimeMillis());
            cachedMessages.put(key, state);
        }
    }

    // Takes the whole "uid_seqId" string built by cacheMessage, e.g. "5_2"; an absent key leaves
    // the map unchanged.
    public void removeCachedMessage(String key){
        if(cachedMessages.containsKey(key)){
            cachedMessages.remove(key);
        }
    }

    public void cacheUserInfo(Protocol.UserInfo userInfo) {
        // toBuilder().build() stores a separately built message with the same content; a null
        // userInfo throws NullPointerException here.
        Protocol.UserInfo info = userInfo.toBuilder().build();
        int uid = userInfo.getUid();
        // A later call for the same uid replaces the earlier entry.
        userInfoById.put(uid, info);
    }

    public void cacheUserInfos(List<Protocol.UserInfo> userInfos) {
        // Entries are added in list order, so when a uid repeats the last one wins; a null list
        // throws.
        for (Protocol.UserInfo userInfo : userInfos) {
            cacheUserInfo(userInfo);
        }
    }

    public void removeUserInfo(int uid) {
        if (userInfoById.containsKey(uid)) {
            userInfoById.remove(uid);
        }
    }

    public SocketChannel getOrConnectChannel() {
        // A channel that is inactive or shut down is closed and dropped, so the check below sees
        // null and a new connection is requested.
        if (socketChannel != null && (!socketChannel.isActive() || socketChannel.isShutdown())) {
            socketChannel.close();       // remove the invalid Sink
            connected = false;
            socketChannel = null;
        }

        // startService only queues the start, so on the call that requests a connection the method
        // returns null, and callers must handle null.
        if (socketChannel == null && !connecting) {
            connecting = true;
            connectServer(2);
            Log.d("look here","again onConnectServer");
        }

        return socketChannel;
    }

    // Closes the channel but keeps the reference, and requests a linkd connection even when no
    // channel existed; it neither checks nor sets connecting.
    public void disconnect() {
        if (socketChannel != null) {
            socketChannel.close();
            connected = false;
        }
        connectServer(2);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("AppsFlyerLib", " sendTracking ");
        Log.d("HiloLiveApplication", "onCreate");
        // Must come first: the receiver registration below calls getInstance(), which would return
        // null before this assignment.
        instance = this;
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The device id is the hardware serial followed directly by the ANDROID_ID string, with no
        // separator.
        deviceId = Build.SERIAL + Settings.System.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        osVersion = Build.VERSION.RELEASE;
        Log.d("HiloLiveApplication", osVersion);
        // Loaded here so the sound ids exist before any playSound call.
        loadSounds();

        // register reconnect receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction("RECONNECT_ACTION");
        // Registered with LocalBroadcastManager, so only in-process broadcasts with action
        // "RECONNECT_ACTION" trigger a reconnect; this class never unregisters it.
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(reconnectReceiver, filter);

        initWxApi();  //*******  weichat SDK init  ******
        tencentApi = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        WbSdk.install(this,new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog," + "invitation_write"));

        RequestQueueHolder.initRequestQueue(this);

        //Bugly
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);

        imageCache = com.torrizo.hilolive.utils.ImageCache.get(this);

        // Init activity tracker
        activityTracker = new ActivityTracker();
        // Receives lifecycle callbacks for every activity from here on; being static, it is
        // reachable without the application instance.
        this.registerActivityLifecycleCallbacks(activityTracker);

        Log.e("rrt", "docode gif start time = " + System.currentTimeMillis());
        // decryptAllGifs runs on the main thread during startup, and the two timestamps log how
        // long it took.
        Log.e("rrt", "decode result = " + ScreenshotHelper.decryptAllGifs());
        Log.e("rrt", "decode gif end time=" + System.currentTimeMillis());


    }
    private void initWxApi() {
        // Creates the WeChat API object and registers the app id with it; both calls use the same
        // id string.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The super call must stay: MultiDexApplication loads the secondary dex files in
        // attachBaseContext, before classes from them are used.
        super.attachBaseContext(base);
    }

    // get singleton
    public static HiloLiveApplication getInstance() {
        return instance;
    }

    // Any type other than 1 requests the linkd connection, so 0 or 3 behave like 2; each call
    // sends another start intent, which a running service receives again.
    public void connectServer(int type) {
        Intent intent = new Intent(this, TcpConnectionService.class);

        // type: 1 => lbs connection, 2 => linkd connection
        if (type == 1) {
            intent.putExtra("connType", 1);
            Log.d("look here","connect lbs server iplbs.example port22030");
        } else {
            intent.putExtra("connType", 2);
            Log.d("look here","connect linkd server ip"+linkdIp+" port"+linkdPort);
        }

        this.startService(intent);
    }

    private void loadSounds() {
        // At most three streams play at once, all on the music stream.
        this.soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
        this.soundIds = new HashMap<Integer, Integer>();

        // Maps each raw resource id to the SoundPool sound id that playSound looks up; loading is
        // asynchronous, so a play issued before a load ends may make no sound.
        soundIds.put(R.raw.boat, soundPool.load(this.getApplicationContext(), R.raw.boat, 1));
        soundIds.put(R.raw.house, soundPool.load(this.getApplicationContext(), R.raw.house, 1));
        soundIds.put(R.raw.money, soundPool.load(this.getApplicationContext(), R.raw.money, 1));
        soundIds.put(R.raw.neck, soundPool.load(this.getApplicationContext(), R.raw.neck, 1));
        soundIds.put(R.raw.plane, soundPool.load(this.getApplicationContext(), R.raw.plane, 1));
        soundIds.put(R.raw.ring, soundPool.load(this.getApplicationContext(), R.raw.ring, 1));
        soundIds.put(R.raw.sportscarsound, soundPool.load(this.getApplicationContext(), R.raw.sportscarsound, 1));
        soundIds.put(R.raw.poker, soundPool.load(this.getApplicationContext(), R.raw.poker, 1));
        soundIds.put(R.raw.begin, soundPool.load(this.getApplicationContext(), R.raw.begin, 1));
    }

    // Silent when isAnchor is set. soundId must be a resource loaded in loadSounds, because any other
    // id unboxes null and throws. Volume is current over max music volume, e.g. 7/15 ≈ 0.47 on
    // both channels. loop follows SoundPool: 0 plays once and -1 repeats.
    public void playSound(int soundId, int loop){
        if(!isAnchor){
            AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            float currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            float volume = currentVolume / maxVolume;
            soundPool.play(soundIds.get(soundId), volume, volume, 1, loop, 1.0f);
        }
    }

    // Does the same as connectServer(2) but starts the service directly, without the log or the
    // connecting flag.
    public BroadcastReceiver reconnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("PINGING", "reconnectReceiver");
            Intent service = new Intent(HiloLiveApplication.this, TcpConnectionService.class);
            service.putExtra("connType", 2); // 2 means connect linkd server
            HiloLiveApplication.this.startService(service);
        }
    };

    // billingService is set from the binder when the billing service connects and cleared on
    // disconnect, so users of billingService must allow for null.
    public ServiceConnection billingConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            billingService = IInAppBillingService.Stub.asInterface(service);
            Log.d("Billing", "onServiceConnected");
        }
    };

    public Map<Integer, Protocol.ChargeProduct> chargeProducts = new HashMap<Integer, Protocol.ChargeProduct>();

    public long lastSyncTime = 0;

    public void sendMessage(MessageLite request, boolean needCache) {
        // Without a channel the request is not sent, but it is still cached when needCache is set.
        // It is cached before it is written, so a quick reply always finds (and clears) its entry.
        if(needCache){
            // cache the message
            int message_id = MessageIdResolver.getMessageId(request);
            // The cache key is built from selfUid and the Counter value, and the message id is
            // stored as the limit.
            HiloLiveApplication.getInstance().cacheMessage(HiloLiveApplication.getInstance().selfUid,
                    message_id, Counter.getInstance().getCount(), request);
        }
        // The check is only for null: a closed but still referenced channel, e.g. after
        // disconnect, still gets the write, and Netty then fails that write's future.
        if (HiloLiveApplication.getInstance().socketChannel != null) {
            HiloLiveApplication.getInstance().socketChannel.writeAndFlush(request);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Android calls onTerminate only in emulated processes, never on production devices, so
        // this log does not appear there.
        Log.e("HiloLiveApplication", "程序终止执行");
    }
}
