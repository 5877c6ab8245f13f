// Stands in for the game's servers, which are not part of this project: the LBS server (where
// the app registers/logs in and is told its linkd address) and the linkd server (where it
// stays connected), both on this machine, plus the HTTP server beside them (HttpStandIn).
// It speaks the app's TCP frames (Frames) and answers from in-memory State what clients sent.
// Start: main() (ports from args, defaults those the app uses), or start(...) in a test.
package standin.server;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;
import com.torrizo.hilolive.protocol.Protocol;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;

public class ServerStandIn {

    /** The ports the app names: LBS 22030 (TcpConnectionService), linkd 12030 (LaunchActivity). */
    public static final int LBS_PORT = 22030;
    public static final int LINKD_PORT = 12030;
    public static final int HTTP_PORT = 18080;

    /** Answers one kind of request on a session. */
    public interface Answer<T extends MessageLite> {
        void answer(Session session, T request) throws Exception;
    }

    private final State state = new State();
    /** The answers of each area, for the others and the tests. */
    public SocialAnswers social;
    public ListsAnswers lists;
    public RoomAnswers room;
    public GameAnswers games;
    private final String host;
    private final Map<Class<?>, Answer<?>> answers = new HashMap<Class<?>, Answer<?>>();
    private final Set<Session> sessions = ConcurrentHashMap.newKeySet();
    /** Every request received, in order (see received(type)). */
    private final List<MessageLite> received = new java.util.concurrent.CopyOnWriteArrayList<MessageLite>();
    private EventLoopGroup boss;
    private EventLoopGroup workers;
    private Channel lbsChannel;
    private Channel linkdChannel;
    private HttpStandIn http;
    private volatile Protocol.VersionUp versionUp;
    /** The appid the login reply gives; the app sends it back in its requests. */
    private final int appId = 1;

    private ServerStandIn(String host) {
        this.host = host;
        on(Protocol.CUserRegisterLogin.class, this::registerLogin);
        on(Protocol.CUserLinkdLogin.class, this::linkdLogin);
        on(Protocol.CUserPing.class, this::ping);
        on(Protocol.CGetUserInfo.class, this::getUserInfo);
        new PayAnswers(this, state);
        social = new SocialAnswers(this);
        lists = new ListsAnswers(this);
        // RoomAnswers adds to ListsAnswers' CLivePushNotify, so it comes after it.
        room = new RoomAnswers(this);
        games = new GameAnswers(this);
    }

    /** Starts the stand-ins on 127.0.0.1; a port of 0 takes a free port. */
    public static ServerStandIn start(int lbsPort, int linkdPort, int httpPort) throws Exception {
        return start("127.0.0.1", lbsPort, linkdPort, httpPort);
    }

    public static ServerStandIn start(String host, int lbsPort, int linkdPort, int httpPort) throws Exception {
        ServerStandIn server = new ServerStandIn(host);
        try {
            server.boss = new NioEventLoopGroup(1);
            server.workers = new NioEventLoopGroup(2);
            server.lbsChannel = server.listen("lbs", lbsPort);
            server.linkdChannel = server.listen("linkd", linkdPort);
            server.http = HttpStandIn.start(host, httpPort, server.state);
        } catch (Exception e) {
            server.stop();
            throw e;
        }
        return server;
    }

    public void stop() {
        if (http != null) {
            http.stop();
        }
        for (Channel c : new Channel[]{lbsChannel, linkdChannel}) {
            if (c != null) {
                c.close().syncUninterruptibly();
            }
        }
        for (Session s : sessions) {
            s.close();
        }
        if (workers != null) {
            workers.shutdownGracefully(0, 1, java.util.concurrent.TimeUnit.SECONDS).syncUninterruptibly();
        }
        if (boss != null) {
            boss.shutdownGracefully(0, 1, java.util.concurrent.TimeUnit.SECONDS).syncUninterruptibly();
        }
    }

    public String host() {
        return host;
    }

    public int lbsPort() {
        return ((InetSocketAddress) lbsChannel.localAddress()).getPort();
    }

    public int linkdPort() {
        return ((InetSocketAddress) linkdChannel.localAddress()).getPort();
    }

    public int httpPort() {
        return http.port();
    }

    /** http://host:port of the HTTP stand-in. */
    public String httpBase() {
        return http.base();
    }

    public State state() {
        return state;
    }

    /** Makes every later login reply carry this update offer (null: none, the default). */
    public void setVersionUp(Protocol.VersionUp versionUp) {
        this.versionUp = versionUp;
    }

    /** Adds (or replaces) the answer to one request type. */
    public final <T extends MessageLite> void on(Class<T> type, Answer<T> answer) {
        answers.put(type, answer);
    }

    /** The answer given to one request type so far, or null (for an answer that adds to it). */
    @SuppressWarnings("unchecked")
    public final <T extends MessageLite> Answer<T> answerTo(Class<T> type) {
        return (Answer<T>) answers.get(type);
    }

    /** The connected sessions logged in as this uid (for notifies). */
    public List<Session> sessionsOf(int uid) {
        List<Session> list = new ArrayList<Session>();
        for (Session s : sessions) {
            if (s.uid == uid) {
                list.add(s);
            }
        }
        return list;
    }

    /** Sends a notify (e.g. CSystemNotify, CUserLogoutNotify) to every linkd link of this uid; returns how many. */
    public int push(int uid, MessageLite notify) {
        List<Session> list = sessionsOf(uid);
        for (Session s : list) {
            s.send(notify);
        }
        return list.size();
    }

    /** Closes every link of this uid, as a dropped connection would; returns how many. */
    public int drop(int uid) {
        List<Session> list = sessionsOf(uid);
        for (Session s : list) {
            s.channel.close().syncUninterruptibly();
        }
        log("dropped " + list.size() + " link(s) of uid " + uid);
        return list.size();
    }

    /** The requests of this type clients have sent so far, in order (what the server saw). */
    public <T extends MessageLite> List<T> received(Class<T> type) {
        List<T> list = new ArrayList<T>();
        for (MessageLite m : received) {
            if (type.isInstance(m)) {
                list.add(type.cast(m));
            }
        }
        return list;
    }

    static void log(String text) {
        System.out.println("[server stand-in] " + text);
    }

    private Channel listen(final String name, int port) throws InterruptedException {
        ServerBootstrap bootstrap = new ServerBootstrap()
                .group(boss, workers)
                .channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        Session session = new Session(ch, name);
                        ch.pipeline()
                                .addLast(Frames.splitter())
                                .addLast(new Frames.Decoder())
                                .addLast(new Frames.Encoder(session))
                                .addLast(new Handler(session));
                    }
                });
        return bootstrap.bind(host, port).sync().channel();
    }

    /** Requests a client may send before its linkd login. */
    private static boolean open(Class<?> type) {
        return type == Protocol.CUserRegisterLogin.class || type == Protocol.CUserLinkdLogin.class
                || type == Protocol.CUserPing.class;
    }

    private class Handler extends SimpleChannelInboundHandler<Frames.Frame> {
        private final Session session;

        Handler(Session session) {
            this.session = session;
        }

        @Override
        public void channelActive(ChannelHandlerContext ctx) {
            sessions.add(session);
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            sessions.remove(session);
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void channelRead0(ChannelHandlerContext ctx, Frames.Frame frame) throws Exception {
            Class<?> type = frame.body.getClass();
            received.add(frame.body);
            Answer<MessageLite> answer = (Answer<MessageLite>) answers.get(type);
            if (answer == null) {
                log(session.port + ": no answer yet for " + type.getSimpleName() + " (" + frame.id + ")");
            } else if (!session.loggedIn() && !open(type)) {
                log(session.port + ": " + type.getSimpleName() + " before a linkd login, dropped");
            } else {
                answer.answer(session, frame.body);
            }
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            log(session.port + ": " + cause);
            ctx.close();
        }
    }

    // ---- answers ----

    /**
     * CUserRegisterLogin, every login type: 1 Facebook, 3 WeChat, 4 QQ, 5 Weibo by the token sent;
     * 2 by the device id; 6 by the phone and the verify code the HTTP stand-in issued for it, or
     * (no phone sent) by the token an earlier SMS login was given. A new identity makes a new
     * account, a known one gets its account back. A refusal sends a CSystemNotify saying why and
     * closes the link (CUserRegisterLoginRes has no result code).
     */
    private void registerLogin(Session session, Protocol.CUserRegisterLogin req) throws Exception {
        int type = req.getLogintype();
        State.Account account = null;
        String refusal = null;
        if (type == 2) {
            if (req.getDeviceId().isEmpty()) {
                refusal = "No device id.";
            } else {
                account = state.accountFor(2, req.getDeviceId(), req.getNickname());
            }
        } else if (type == 6) {
            if (!req.getTelphone().isEmpty()) {
                if (state.checkVerifyCode(req.getTelphone(), req.getVerifycode())) {
                    account = state.accountFor(6, req.getTelphone(), req.getNickname());
                } else {
                    refusal = "Wrong verification code.";
                }
            } else {
                account = state.accountByToken(6, req.getToken());
                if (account == null) {
                    refusal = "Phone login expired, please log in again.";
                }
            }
        } else if (type == 1 || type == 3 || type == 4 || type == 5) {
            if (req.getToken().isEmpty()) {
                refusal = "No sign-in token.";
            } else {
                account = state.accountFor(type, req.getToken(), req.getNickname());
            }
        } else {
            refusal = "Unknown login type " + type + ".";
        }
        if (account == null) {
            log(session.port + ": register-login type " + type + " refused: " + refusal);
            session.channel.writeAndFlush(Protocol.CSystemNotify.newBuilder()
                    .setSysinfo(ByteString.copyFromUtf8(refusal)).build())
                    .addListener(ChannelFutureListener.CLOSE);
            return;
        }
        ByteString cookie = state.newCookie(account);
        Protocol.CUserRegisterLoginRes.Builder res = Protocol.CUserRegisterLoginRes.newBuilder();
        synchronized (state) {
            res.setUid(account.uid)
                    .setAppId(appId)
                    .setCookie(cookie)
                    .setUinfo(account.info.build())
                    .setLogindays(account.loginDays.size())
                    .setToken(account.token);
            account.lat = req.getLat();
            account.lng = req.getLng();
        }
        res.setLogintask(lists.loginTaskDone(account.uid) ? 1 : 0);
        res.putLinkds(linkdAddress(host), linkdPort());
        String base = httpBase();
        res.setConfig(Protocol.ConstConfig.newBuilder()
                .setPayurl(base + "/page/pay")
                .setBankermin(GameAnswers.BANKER_MIN)
                .setQuestionurl(base + "/page/question")
                .setProtocolurl(base + "/page/protocol")
                .setUsercodeurl(base + "/page/usercode")
                .setAbouturl(base + "/page/about")
                .setShareurl(ByteString.copyFromUtf8(base + "/page/share")));
        Protocol.VersionUp up = versionUp;
        if (up != null) {
            res.setVersionup(up);
        }
        log(session.port + ": register-login type " + type + " -> uid " + account.uid);
        session.send(res.build());
    }

    /** CUserLinkdLogin: 201 when uid and cookie are those of the account's latest login, else 401. */
    private void linkdLogin(Session session, Protocol.CUserLinkdLogin req) {
        State.Account account = state.account(req.getUid());
        boolean ok;
        synchronized (state) {
            ok = account != null && account.cookie != null && account.cookie.equals(req.getCookie());
        }
        if (ok) {
            session.uid = account.uid;
        }
        log(session.port + ": linkd login uid " + req.getUid() + (ok ? " ok" : " refused"));
        session.send(Protocol.CUserLinkdLoginRes.newBuilder().setResCode(ok ? 201 : 401).build());
    }

    /** CUserPing: 201 on a logged-in link, 401 otherwise. */
    private void ping(Session session, Protocol.CUserPing req) {
        session.send(Protocol.CUserPingRes.newBuilder().setRescode(session.loggedIn() ? 201 : 401).build());
    }

    /** CGetUserInfo: the profiles of the requested uids that exist, in the order asked, with the echo. */
    private void getUserInfo(Session session, Protocol.CGetUserInfo req) {
        Protocol.CGetUserInfoRes.Builder res = Protocol.CGetUserInfoRes.newBuilder()
                .setUid(req.getUid())
                .setSeqId(req.getSeqId());
        synchronized (state) {
            for (int uid : req.getUsersList()) {
                State.Account account = state.account(uid);
                if (account != null) {
                    res.addInfos(account.info.build());
                }
            }
        }
        session.send(res.build());
    }

    /**
     * The linkds key for this address, in the order com.torrizo.hilolive.utils.NetUtils.intToIp
     * reads it back: the first octet in the lowest byte (127.0.0.1 is 0x0100007F).
     */
    static int linkdAddress(String host) throws Exception {
        byte[] b = InetAddress.getByName(host).getAddress();
        return (b[0] & 0xff) | ((b[1] & 0xff) << 8) | ((b[2] & 0xff) << 16) | ((b[3] & 0xff) << 24);
    }

    /**
     * Starts the stand-ins: args [lbsPort [linkdPort [httpPort]]] (defaults 22030 12030 18080;
     * 0 takes a free port). -Dstandin.host sets the address (default 127.0.0.1);
     * -Dstandin.versionup.url (with .version, .force, .description) makes logins offer an update.
     */
    public static void main(String[] args) throws Exception {
        int lbs = args.length > 0 ? Integer.parseInt(args[0]) : LBS_PORT;
        int linkd = args.length > 1 ? Integer.parseInt(args[1]) : LINKD_PORT;
        int httpPort = args.length > 2 ? Integer.parseInt(args[2]) : HTTP_PORT;
        final ServerStandIn server = start(System.getProperty("standin.host", "127.0.0.1"), lbs, linkd, httpPort);
        String url = System.getProperty("standin.versionup.url");
        if (url != null) {
            server.setVersionUp(Protocol.VersionUp.newBuilder()
                    .setVersion(Integer.getInteger("standin.versionup.version", 22))
                    .setForce(Integer.getInteger("standin.versionup.force", 2))
                    .setDownurl(url)
                    .setDescription(ByteString.copyFromUtf8(System.getProperty("standin.versionup.description", "")))
                    .build());
        }
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("LBS " + server.host() + ":" + server.lbsPort()
                + "  linkd " + server.host() + ":" + server.linkdPort()
                + "  HTTP " + server.httpBase());
    }
}
