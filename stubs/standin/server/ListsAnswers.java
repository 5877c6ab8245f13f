// Stands in for the game server's lists and the main screen's other requests: the live rooms
// (an anchor asks to push with CLivePushReq and is granted a room; the room is live from its
// CLivePushNotify status 1 until status 4 or until the anchor's link closes), the live lists
// (followed anchors, hot, nearby by the distance between the login locations), the notices of
// the hot tab's banner (what the stand-in's operator published with addNotice), user search by
// nickname or id among the registered accounts, recommendations, the boards (charm and gold
// from the gifts State records, popularity from fans, game wins as the games record them with
// won()) and the tasks' rewards (CUserTaskSend, each once a day). Profiles, relations and follows
// are SocialAnswers'. Everything comes from what clients sent.
package standin.server;

import com.google.protobuf.ByteString;
import com.torrizo.hilolive.protocol.Protocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ListsAnswers {

    /** Granted to an anchor by CLivePushReq. */
    public static class Room {
        public final int roomId;
        public final int anchor;
        /** The game the room plays (0 none; 1 sangong, 2 hilo, 3 fish, 4 cow); the room's answers set it. */
        public volatile int gameId;
        /** Who is in the room now; the room's answers keep it. */
        public final Set<Integer> viewers = Collections.synchronizedSet(new HashSet<Integer>());
        /** Live (listed) from push status 1 until status 4. */
        public volatile boolean live;
        public volatile long liveSince;
        final Session session;

        Room(int roomId, int anchor, Session session) {
            this.roomId = roomId;
            this.anchor = anchor;
            this.session = session;
        }
    }

    /** The push refusal code the app checks (MainActivity.startVideoReceiver). */
    public static final int REFUSED = 301;

    private final ServerStandIn server;
    private final State state;
    private final SocialAnswers social;
    // Guarded by this; no lock of State or SocialAnswers is taken while holding it.
    private int nextRoomId = 1001;
    /** All rooms granted, oldest first. */
    private final List<Room> rooms = new ArrayList<Room>();
    private final List<Protocol.NoticeInfo> notices = new ArrayList<Protocol.NoticeInfo>();
    /** Epoch day -> uid -> value won in games. */
    private final Map<Long, Map<Integer, Long>> wins = new HashMap<Long, Map<Integer, Long>>();
    /** uid + ":" + tasktype + ":" + taskvalue -> epoch day the reward was given. */
    private final Map<String, Long> tasksDone = new HashMap<String, Long>();

    ListsAnswers(ServerStandIn server) {
        this.server = server;
        this.state = server.state();
        this.social = server.social;
        server.on(Protocol.CLivePushReq.class, this::livePush);
        server.on(Protocol.CLivePushNotify.class, this::livePushNotify);
        server.on(Protocol.CGetLiveListReq.class, this::liveList);
        server.on(Protocol.CGetNotice.class, this::notices);
        server.on(Protocol.CSearchUserInfo.class, this::search);
        server.on(Protocol.CUserRecommendReq.class, this::recommend);
        server.on(Protocol.CUserGetBoardReq.class, this::board);
        server.on(Protocol.CUserTaskSend.class, this::task);
    }

    static long today() {
        return System.currentTimeMillis() / 86400000L;
    }

    // ---- for the operator, the other answers and the tests ----

    /** Publishes a notice for the hot tab's banner: action 1 opens room actionValue, 2 the web page url. */
    public synchronized void addNotice(int action, String url, String description, int actionValue, String picUrl) {
        notices.add(Protocol.NoticeInfo.newBuilder().setAction(action).setTourl(url)
                .setDes(ByteString.copyFromUtf8(description)).setActionvalue(actionValue).setPicurl(picUrl).build());
    }

    /** The latest room granted to this anchor, or null. */
    public synchronized Room roomOf(int anchor) {
        for (int i = rooms.size() - 1; i >= 0; i--) {
            if (rooms.get(i).anchor == anchor) {
                return rooms.get(i);
            }
        }
        return null;
    }

    /** The room with this id, or null. */
    public synchronized Room room(int roomId) {
        for (Room r : rooms) {
            if (r.roomId == roomId) {
                return r;
            }
        }
        return null;
    }

    /** The rooms live now, newest first; a room whose anchor's link closed is no longer live. */
    public synchronized List<Room> liveRooms() {
        List<Room> list = new ArrayList<Room>();
        for (Room r : rooms) {
            if (r.live && !r.session.channel.isActive()) {
                r.live = false;
            }
            if (r.live) {
                list.add(r);
            }
        }
        Collections.reverse(list);
        return list;
    }

    /** Records what a player won in a game (the game board, type 4). */
    public synchronized void won(int uid, long value) {
        wins.computeIfAbsent(today(), d -> new HashMap<Integer, Long>()).merge(uid, value, Long::sum);
    }

    /** True when the uid took the login task's reward (tasktype 1) today. */
    public synchronized boolean loginTaskDone(int uid) {
        for (Map.Entry<String, Long> e : tasksDone.entrySet()) {
            if (e.getKey().startsWith(uid + ":1:") && e.getValue() == today()) {
                return true;
            }
        }
        return false;
    }

    private List<Integer> allUids() {
        synchronized (state) {
            List<Integer> uids = new ArrayList<Integer>(state.accountsByUid.keySet());
            Collections.sort(uids);
            return uids;
        }
    }

    // ---- answers ----

    /**
     * CLivePushReq: an anchor (anchorflag 1 on the server) is granted a new room and its push URL;
     * anyone else is refused with 301.
     */
    private void livePush(Session session, Protocol.CLivePushReq req) {
        Protocol.CLivePushRes.Builder res = Protocol.CLivePushRes.newBuilder()
                .setUid(req.getUid()).setSeqId(req.getSeqId());
        State.Account account = state.account(session.uid);
        boolean anchor;
        synchronized (state) {
            anchor = account != null && account.info.getAnchorflag() == 1;
        }
        if (!anchor) {
            ServerStandIn.log(session.port + ": push refused for uid " + session.uid + " (not an anchor)");
            res.setResCode(REFUSED);
        } else {
            Room room;
            synchronized (this) {
                room = new Room(nextRoomId++, session.uid, session);
                rooms.add(room);
            }
            res.setResCode(201).setRoomid(room.roomId).setPushUrl(pushUrl(room.roomId));
            ServerStandIn.log(session.port + ": push granted to uid " + session.uid + ", room " + room.roomId);
        }
        session.send(res.build());
    }

    private String pushUrl(int roomId) {
        return "rtmp://" + server.host() + "/live/" + roomId;
    }

    /**
     * CLivePushNotify: status 1 lists the anchor's room as live, 4 ends it (the reply then carries
     * the live's result); the reply echoes the status.
     */
    private void livePushNotify(Session session, Protocol.CLivePushNotify req) {
        Protocol.CLivePushNotifyRes.Builder res = Protocol.CLivePushNotifyRes.newBuilder()
                .setUid(req.getUid()).setSeqId(req.getSeqid()).setPushstatus(req.getPushStatus());
        Room room = req.getRoomid() != 0 ? room(req.getRoomid()) : roomOf(session.uid);
        if (room != null && room.anchor == session.uid) {
            synchronized (this) {
                if (req.getPushStatus() == 1 && !room.live) {
                    room.live = true;
                    room.liveSince = System.currentTimeMillis();
                } else if (req.getPushStatus() == 4 && room.live) {
                    room.live = false;
                    res.setLiveres(Protocol.LiveResult.newBuilder()
                            .setViewcount(room.viewers.size())
                            .setSeconds((int) ((System.currentTimeMillis() - room.liveSince) / 1000)));
                }
            }
        }
        session.send(res.build());
    }

    /**
     * CGetLiveListReq: type 1 the live rooms of the anchors the user follows, 2 all live rooms (most
     * viewers first), 3 the live rooms of others whose login location is known, nearest first, with
     * the distance in km from the user's login location (none when that is unknown). One page of
     * page_size from page_no (from 0); count is the total.
     */
    private void liveList(Session session, Protocol.CGetLiveListReq req) {
        int uid = session.uid;
        List<Room> list = new ArrayList<Room>();
        Map<Room, Double> distance = new HashMap<Room, Double>();
        State.Account me = state.account(uid);
        for (Room r : liveRooms()) {
            if (req.getType() == 1) {
                if ((social.relation(uid, r.anchor) & 1) != 0) {
                    list.add(r);
                }
            } else if (req.getType() == 3) {
                State.Account anchor = state.account(r.anchor);
                synchronized (state) {
                    if (me.located() && anchor.located() && r.anchor != uid) {
                        distance.put(r, km(me.lat, me.lng, anchor.lat, anchor.lng));
                        list.add(r);
                    }
                }
            } else {
                list.add(r);
            }
        }
        if (req.getType() == 3) {
            list.sort(Comparator.comparing(distance::get));
        } else if (req.getType() == 2) {
            list.sort((a, b) -> b.viewers.size() - a.viewers.size());
        }
        Protocol.CGetLiveListRes.Builder res = Protocol.CGetLiveListRes.newBuilder()
                .setUid(req.getUid()).setSeqId(req.getSeqId()).setType(req.getType()).setCount(list.size());
        int size = req.getPageSize() > 0 ? req.getPageSize() : 20;
        for (int i = Math.max(0, req.getPageNo()) * size; i < list.size() && res.getPlaysCount() < size; i++) {
            Room r = list.get(i);
            Protocol.CPlayInfo.Builder play = Protocol.CPlayInfo.newBuilder()
                    .setUid(r.anchor).setRoomId(r.roomId).setPlayUrl(pushUrl(r.roomId))
                    .setFlvurl(server.httpBase() + "/live/" + r.roomId + ".flv").setUseflv(0)
                    .setGameid(r.gameId).setInfo(social.profile(uid, r.anchor));
            if (distance.containsKey(r)) {
                play.setDistance(distance.get(r));
            }
            res.addPlays(play);
        }
        session.send(res.build());
    }

    /** Great-circle distance in km. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** CGetNotice: the published notices. */
    private void notices(Session session, Protocol.CGetNotice req) {
        Protocol.CGetNoticeRes.Builder res = Protocol.CGetNoticeRes.newBuilder();
        synchronized (this) {
            res.addAllInfos(notices);
        }
        session.send(res.build());
    }

    /** CSearchUserInfo: other accounts whose nickname contains the key (any case) or whose uid is the key; one page. */
    private void search(Session session, Protocol.CSearchUserInfo req) {
        String key = req.getKeyinfo().toStringUtf8().trim().toLowerCase();
        List<Integer> found = new ArrayList<Integer>();
        for (int uid : allUids()) {
            State.Account a = state.account(uid);
            String nickname;
            synchronized (state) {
                nickname = a.info.getNickname().toStringUtf8().toLowerCase();
            }
            if (!key.isEmpty() && uid != session.uid && (("" + uid).equals(key) || nickname.contains(key))) {
                found.add(uid);
            }
        }
        Protocol.CSearchUserInfoRes.Builder res = Protocol.CSearchUserInfoRes.newBuilder()
                .setUid(req.getUid()).setSeqid(req.getSeqid());
        int size = req.getPagesize() > 0 ? req.getPagesize() : 20;
        for (int i = Math.max(0, req.getPageno()) * size; i < found.size() && res.getInfosCount() < size; i++) {
            res.addInfos(social.profile(session.uid, found.get(i)));
        }
        session.send(res.build());
    }

    /**
     * CUserRecommendReq: up to 20 other users the user doesn't follow yet: the anchors live now
     * first, then those with the most fans.
     */
    private void recommend(Session session, Protocol.CUserRecommendReq req) {
        Set<Integer> live = new HashSet<Integer>();
        for (Room r : liveRooms()) {
            live.add(r.anchor);
        }
        List<Protocol.UserInfo> list = new ArrayList<Protocol.UserInfo>();
        for (int uid : allUids()) {
            Protocol.UserInfo info = social.profile(session.uid, uid);
            if (uid != session.uid && info != null && (info.getRelation() & 1) == 0) {
                list.add(info);
            }
        }
        list.sort(Comparator.comparing((Protocol.UserInfo u) -> !live.contains(u.getUid()))
                .thenComparing(u -> -u.getFansnum()).thenComparing(Protocol.UserInfo::getUid));
        Protocol.CUserRecommendRes.Builder res = Protocol.CUserRecommendRes.newBuilder()
                .setUid(req.getUid()).setSeqId(req.getSeqId());
        res.addAllInfos(list.subList(0, Math.min(20, list.size())));
        session.send(res.build());
    }

    /**
     * CUserGetBoardReq: boardtype 1 charm (the value of the gifts received), 2 popularity (fans),
     * 3 gold given, 4 game wins; datetype 1 today, 2 all days (popularity counts the fans now for
     * both). The top 50 with a value, highest first.
     */
    private void board(Session session, Protocol.CUserGetBoardReq req) {
        Map<Integer, Long> totals = new HashMap<Integer, Long>();
        int type = req.getBoardtype();
        boolean todayOnly = req.getDatetype() == 1;
        if (type == 1 || type == 3) {
            for (State.Gift g : state.gifts()) {
                if (!todayOnly || g.time / 86400L == today()) {
                    totals.merge(type == 1 ? g.to : g.from, g.value, Long::sum);
                }
            }
        } else if (type == 2) {
            for (int uid : allUids()) {
                totals.put(uid, (long) social.profile(uid, uid).getFansnum());
            }
        } else if (type == 4) {
            synchronized (this) {
                for (Map.Entry<Long, Map<Integer, Long>> day : wins.entrySet()) {
                    if (!todayOnly || day.getKey() == today()) {
                        day.getValue().forEach((uid, v) -> totals.merge(uid, v, Long::sum));
                    }
                }
            }
        }
        List<Integer> ranked = new ArrayList<Integer>();
        for (Map.Entry<Integer, Long> e : totals.entrySet()) {
            if (e.getValue() > 0 && state.account(e.getKey()) != null) {
                ranked.add(e.getKey());
            }
        }
        ranked.sort(Comparator.comparing((Integer u) -> -totals.get(u)).thenComparing(u -> u));
        Protocol.CUserGetBoardRes.Builder res = Protocol.CUserGetBoardRes.newBuilder()
                .setBoardtype(type).setDatetype(req.getDatetype());
        for (int i = 0; i < ranked.size() && i < 50; i++) {
            res.addInfos(Protocol.BoardInfo.newBuilder().setUinfo(social.profile(session.uid, ranked.get(i)))
                    .setInfovalue(totals.get(ranked.get(i))));
        }
        session.send(res.build());
    }

    /**
     * CUserTaskSend: a task's reward (sendvalue diamonds) is given once a day for each task type and
     * goal (tasktype 1 is the daily login task); 201 with the new balance, 301 with the balance
     * unchanged when it was given today already.
     */
    private void task(Session session, Protocol.CUserTaskSend req) {
        String key = session.uid + ":" + req.getTasktype() + ":" + req.getTaskvalue();
        boolean give;
        synchronized (this) {
            Long done = tasksDone.get(key);
            give = (done == null || done != today()) && req.getSendvalue() >= 0;
            if (give) {
                tasksDone.put(key, today());
            }
        }
        State.Account me = state.account(session.uid);
        long total;
        synchronized (state) {
            if (give) {
                me.info.setDiamond(me.info.getDiamond() + req.getSendvalue());
            }
            total = me.info.getDiamond();
        }
        session.send(Protocol.CUserTaskSendRes.newBuilder().setUid(req.getUid()).setSeqid(req.getSeqid())
                .setRescode(give ? 201 : 301).setTotalvalue(total).build());
    }
}
