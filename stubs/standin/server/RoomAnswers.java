// Stands in for the game server's live rooms once they are live (ListsAnswers grants and lists
// them): who is in each room, the room's messages pushed to everyone in it (CUserMessageNotify:
// chat, barrage, gifts, follows, shares, guards, red packets, logins, leaves, the live's end),
// gifts and red packets paid from and to the balances, the room ping, the room's data and
// high-level users, and the anchor's game choice (CUserGameOpReq, pushed to the room as a
// GameMsgNotify). Gifts and red packets are recorded in State (the boards and histories read
// them). Everything comes from what clients sent; prices are those the app's own panels charge.
// Locks: State's is taken last (no ListsAnswers or SocialAnswers call is made while holding it).
package standin.server;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;
import com.torrizo.hilolive.protocol.Protocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class RoomAnswers {
    /** The level from which a user entering a room is announced as a high-level user (msgtype 3). */
    public static final int HIGH_LEVEL = 10;
    /** Gift prices by gift id, as GiftSelectorFragment shows and debits them. */
    static final Map<Integer, Long> GIFT_PRICES = new HashMap<Integer, Long>();
    /** Guard prices and the anchor's charm by option (WatchActivity's three choices). */
    static final long[] GUARD_PRICES = {0, 888800, 2388800, 8888800};
    static final long[] GUARD_CHARM = {0, 8888, 23888, 88888};
    static final int[] GUARD_DAYS = {0, 30, 90, 365};

    static {
        GIFT_PRICES.put(1001, 1000L);
        GIFT_PRICES.put(1002, 2000L);
        GIFT_PRICES.put(1003, 9900L);
        GIFT_PRICES.put(1004, 50000L);
        GIFT_PRICES.put(1005, 201300L);
        GIFT_PRICES.put(1006, 500000L);
        GIFT_PRICES.put(1008, 1999900L);
        GIFT_PRICES.put(1009, 3999900L);
    }

    /** Told when the anchor opens, changes (gameId) or closes (0) a room's game. */
    public interface GameSwitch {
        void switched(ListsAnswers.Room room, int gameId);
    }

    /** What this class keeps per live room beside ListsAnswers.Room. */
    static class Live {
        int shares;
        int follows;
        long income;
        /** Everyone who entered during this live. */
        final java.util.Set<Integer> seen = new java.util.HashSet<Integer>();
    }

    /** A red packet's undealt shares and where it was sent. */
    static class Packet {
        final State.RedPacket record;
        final int roomId;
        final LinkedList<Long> shares = new LinkedList<Long>();

        Packet(State.RedPacket record, int roomId) {
            this.record = record;
            this.roomId = roomId;
        }
    }

    private final ServerStandIn server;
    private final State state;
    private final Random random = new Random();
    private final Map<Integer, Live> lives = new HashMap<Integer, Live>();
    /** uid -> the room the user is in (as a viewer). */
    private final Map<Integer, Integer> whereIs = new HashMap<Integer, Integer>();
    private final Map<Long, Packet> packets = new HashMap<Long, Packet>();
    private long nextPacketId = 1;
    private final List<GameSwitch> gameSwitches = new ArrayList<GameSwitch>();

    RoomAnswers(ServerStandIn server) {
        this.server = server;
        this.state = server.state();
        server.on(Protocol.CUserLoginRoom.class, this::loginRoom);
        server.on(Protocol.CUserLogoutRoom.class, this::logoutRoom);
        server.on(Protocol.CUserRoomPing.class, this::ping);
        server.on(Protocol.RoomGameDataInitReq.class, this::roomData);
        server.on(Protocol.CGetRoomUserList.class, this::userList);
        server.on(Protocol.CUserMessageSend.class, this::message);
        server.on(Protocol.CUserRedPacketDetailReq.class, this::packetDetail);
        server.on(Protocol.CUserGameOpReq.class, this::gameOp);
        // Bets and banker requests (msgtype 1, 2) go to an earlier answer if any (GameAnswers,
        // constructed after this, passes msgtype 3 on to this one).
        final ServerStandIn.Answer<Protocol.CUserChipInReq> games = server.answerTo(Protocol.CUserChipInReq.class);
        server.on(Protocol.CUserChipInReq.class, (session, req) -> {
            if (req.getMsgtype() == 3) {
                grab(session, req);
            } else if (games != null) {
                games.answer(session, req);
            }
        });
        // The live's end (push status 4): the room is no longer listed (as ListsAnswers does it),
        // the anchor's reply carries the whole result (viewers, follows, shares, charm, time), and
        // everyone in the room is told. Other statuses are ListsAnswers'.
        final ServerStandIn.Answer<Protocol.CLivePushNotify> lists = server.answerTo(Protocol.CLivePushNotify.class);
        server.on(Protocol.CLivePushNotify.class, (session, req) -> {
            ListsAnswers.Room room = server.lists.roomOf(session.uid);
            if (req.getPushStatus() == 4 && room != null && room.live
                    && (req.getRoomid() == 0 || req.getRoomid() == room.roomId)) {
                room.live = false;
                Protocol.LiveResult result = ended(room);
                session.send(Protocol.CLivePushNotifyRes.newBuilder().setUid(req.getUid()).setSeqId(req.getSeqid())
                        .setPushstatus(4).setLiveres(result).build());
                return;
            }
            if (lists != null) {
                lists.answer(session, req);
            }
            if (room != null && req.getPushStatus() == 1) {
                synchronized (state) {
                    if (!lives.containsKey(room.roomId)) {
                        lives.put(room.roomId, new Live());
                    }
                }
            }
        });
    }

    // ---- for the tests and the other answers ----

    /** Adds a listener told when an anchor opens, changes or closes the room's game. */
    public void onGameSwitch(GameSwitch listener) {
        synchronized (state) {
            gameSwitches.add(listener);
        }
    }

    /** Everyone in the room now: the anchor first, then the viewers. */
    public List<Integer> people(ListsAnswers.Room room) {
        List<Integer> list = new ArrayList<Integer>();
        list.add(room.anchor);
        synchronized (room.viewers) {
            list.addAll(room.viewers);
        }
        return list;
    }

    /**
     * Tells the room a notify, with the anchor's profile as it is now (charm, fans), and the
     * sender's profile as each receiver sees it (their relation).
     */
    void tellRoom(ListsAnswers.Room room, Protocol.CUserMessageNotify.Builder notify) {
        Protocol.UserInfo anchor = server.social != null ? server.social.profile(0, room.anchor) : null;
        if (anchor != null) {
            notify.setAnchorinfo(anchor);
        }
        for (int uid : people(room)) {
            if (notify.hasInfo() && server.social != null) {
                notify.getInfoBuilder().setRelation(server.social.relation(uid, notify.getFromuid()));
            }
            Protocol.CUserMessageNotify msg = notify.build();
            for (Session s : server.sessionsOf(uid)) {
                s.send(msg);
            }
        }
    }

    /** Sends a message to every client of everyone in the room. */
    public void tellRoom(ListsAnswers.Room room, MessageLite msg) {
        for (int uid : people(room)) {
            for (Session s : server.sessionsOf(uid)) {
                s.send(msg);
            }
        }
    }

    /** The red packet with this id, as recorded, or null. */
    public State.RedPacket packet(long id) {
        synchronized (state) {
            Packet p = packets.get(id);
            return p == null ? null : p.record;
        }
    }

    // ---- answers ----

    /** CUserLoginRoom: 201 into a live room (announced to the room: msgtype 3 for high levels, else 2); 404 otherwise. */
    private void loginRoom(Session session, Protocol.CUserLoginRoom req) {
        ListsAnswers.Room room = server.lists.room(req.getRoomid());
        boolean ok = room != null && room.live && room.anchor != session.uid;
        boolean entered = false;
        Integer before = null;
        if (ok) {
            synchronized (state) {
                before = whereIs.put(session.uid, room.roomId);
                entered = room.viewers.add(session.uid);
                Live live = lives.get(room.roomId);
                if (live != null) {
                    live.seen.add(session.uid);
                }
            }
        }
        if (before != null && before != room.roomId) {
            leave(session.uid, before);
        }
        session.send(Protocol.CUserLoginRoomRes.newBuilder().setUid(req.getUid()).setSeqid(req.getSeqid())
                .setRescode(ok ? 201 : 404).build());
        if (entered) {
            int level;
            synchronized (state) {
                level = state.account(session.uid).info.getLevel();
            }
            tellRoom(room, notify(room, level >= HIGH_LEVEL ? 3 : 2, session.uid));
        }
    }

    /** CUserLogoutRoom: leaves the room (announced as msgtype 8); 201. */
    private void logoutRoom(Session session, Protocol.CUserLogoutRoom req) {
        synchronized (state) {
            Integer in = whereIs.get(session.uid);
            if (in != null && in == req.getRoomid()) {
                whereIs.remove(session.uid);
            }
        }
        leave(session.uid, req.getRoomid());
        session.send(Protocol.CUserLogoutRoomRes.newBuilder().setUid(req.getUid()).setSeqid(req.getSeqid())
                .setRescode(201).build());
    }

    private void leave(int uid, int roomId) {
        ListsAnswers.Room room = server.lists.room(roomId);
        if (room != null && room.viewers.remove(uid)) {
            tellRoom(room, notify(room, 8, uid));
        }
    }

    /** CUserRoomPing: 201 while the user is the live room's anchor or in it, 401 otherwise. */
    private void ping(Session session, Protocol.CUserRoomPing req) {
        ListsAnswers.Room room = server.lists.room(req.getRoomid());
        boolean in = room != null && room.live && (room.anchor == session.uid || room.viewers.contains(session.uid));
        session.send(Protocol.CUserRoomPingRes.newBuilder().setRescode(in ? 201 : 401).build());
    }

    /** RoomGameDataInitReq: the room's online count and game (the room asked, or the one the user is in). */
    private void roomData(Session session, Protocol.RoomGameDataInitReq req) {
        ListsAnswers.Room room = roomFor(session.uid, req.getRoomid());
        Protocol.RoomGameDataInitRes.Builder res = Protocol.RoomGameDataInitRes.newBuilder()
                .setUid(req.getUid()).setSeqid(req.getSeqid());
        if (room != null) {
            res.setCount(room.viewers.size()).setGameid(room.gameId);
        }
        session.send(res.build());
    }

    /** CGetRoomUserList: the high-level users in the room (201), or 404 for no such room. */
    private void userList(Session session, Protocol.CGetRoomUserList req) {
        ListsAnswers.Room room = roomFor(session.uid, req.getRoomid());
        Protocol.CGetRoomUserListRes.Builder res = Protocol.CGetRoomUserListRes.newBuilder()
                .setUid(req.getUid()).setSeqid(req.getSeqid()).setRescode(room == null ? 404 : 201);
        if (room != null) {
            synchronized (state) {
                for (int uid : people(room)) {
                    State.Account a = state.account(uid);
                    if (uid != room.anchor && a != null && a.info.getLevel() >= HIGH_LEVEL) {
                        res.addInfos(a.info.build());
                    }
                }
            }
        }
        session.send(res.build());
    }

    /**
     * CUserMessageSend, by msgtype: 0 chat, 1 barrage, 7 plain, 6 follow, 9 share are told to the
     * room; 4 a gift (its price from the sender's balance to the anchor's charm); 10 a guard of
     * the anchor (option 1-3 in giftid); 6 also makes the sender follow the anchor; 11 a red packet (packetdiamond shared among packetnum
     * grabs). 201 with the sender's balance; 301 when the balance is short; 404 outside a live room.
     */
    private void message(Session session, Protocol.CUserMessageSend req) {
        int type = req.getMsgtype();
        ListsAnswers.Room room = server.lists.room(req.getRoomid());
        boolean in = room != null && room.live && (room.anchor == session.uid || room.viewers.contains(session.uid));
        Protocol.CUserMessageSendRes.Builder res = Protocol.CUserMessageSendRes.newBuilder()
                .setUid(req.getUid()).setSeqid(req.getSeqid()).setMsgtype(type);
        Protocol.CUserMessageNotify.Builder notify = null;
        if (type == 6 && in && session.uid != room.anchor) {
            // The room's follow button sends only this: it is the viewer's follow of the anchor.
            server.social.follow(session.uid, room.anchor);
        }
        int relation = room == null ? 0 : server.social.relation(session.uid, room.anchor);
        synchronized (state) {
            State.Account me = state.account(session.uid);
            State.Account anchor = room == null ? null : state.account(room.anchor);
            Live live = room == null ? null : lives.get(room.roomId);
            res.setDiamond(me.info.getDiamond());
            if (!in || live == null) {
                res.setRescode(404);
            } else if (type == 4) {
                Long price = GIFT_PRICES.get(req.getGiftid());
                long cost = price == null ? -1 : price * Math.max(1, req.getGiftcount());
                if (cost < 0 || session.uid == room.anchor) {
                    res.setRescode(404);
                } else if (cost > me.info.getDiamond()) {
                    res.setRescode(301);
                } else {
                    me.info.setDiamond(me.info.getDiamond() - cost);
                    anchor.info.setIncomevalue(anchor.info.getIncomevalue() + cost);
                    live.income += cost;
                    state.addGift(new State.Gift(session.uid, room.anchor, cost, System.currentTimeMillis() / 1000));
                    res.setRescode(201).setDiamond(me.info.getDiamond());
                    notify = notify(room, 4, session.uid).setGiftid(req.getGiftid()).setTouid(room.anchor);
                }
            } else if (type == 10) {
                int option = req.getGiftid();
                if (option < 1 || option > 3 || session.uid == room.anchor) {
                    res.setRescode(404);
                } else if (GUARD_PRICES[option] > me.info.getDiamond()) {
                    res.setRescode(301);
                } else {
                    int now = (int) (System.currentTimeMillis() / 1000);
                    int end = Math.max(now, me.info.getProtectend()) + GUARD_DAYS[option] * 86400;
                    me.info.setDiamond(me.info.getDiamond() - GUARD_PRICES[option]).setProtect(1).setProtectend(end);
                    anchor.info.setIncomevalue(anchor.info.getIncomevalue() + GUARD_CHARM[option]);
                    live.income += GUARD_CHARM[option];
                    res.setRescode(201).setDiamond(me.info.getDiamond()).setProtectbegin(now).setProtectend(end)
                            .setRelation(relation);
                    notify = notify(room, 10, session.uid).setTouid(room.anchor)
                            .setMsginfo(ByteString.copyFromUtf8(me.info.getNickname().toStringUtf8()));
                }
            } else if (type == 11) {
                long value = req.getPacketdiamond();
                int num = req.getPacketnum();
                if (value < 10000 || num < 1 || num > 50 || value < num) {
                    res.setRescode(404);
                } else if (value > me.info.getDiamond()) {
                    res.setRescode(301);
                } else {
                    me.info.setDiamond(me.info.getDiamond() - value);
                    State.RedPacket record = new State.RedPacket(nextPacketId++, session.uid, req.getPackettype(),
                            value, num, System.currentTimeMillis() / 1000);
                    Packet packet = new Packet(record, room.roomId);
                    packet.shares.addAll(split(value, num, req.getPackettype() == 2));
                    packets.put(record.id, packet);
                    state.addRedPacket(record);
                    res.setRescode(201).setDiamond(me.info.getDiamond());
                    // The packet's id travels in incomevalue (the notify has no packet field).
                    notify = notify(room, 11, session.uid).setIncomevalue(record.id).setMsginfo(req.getPacketmsg());
                }
            } else if (type == 0 || type == 1 || type == 6 || type == 7 || type == 9) {
                if (type == 6) {
                    live.follows++;
                } else if (type == 9) {
                    live.shares++;
                }
                res.setRescode(201);
                notify = notify(room, type, session.uid).setMsginfo(req.getMsginfo());
                if (type == 6 || type == 9) {
                    notify.setTouid(room.anchor);
                }
            } else {
                res.setRescode(404);
            }
        }
        session.send(res.build());
        if (notify != null) {
            tellRoom(room, notify);
        }
    }

    /** Equal shares (the remainder to the first), or random shares of at least 1 each for a lucky packet. */
    private List<Long> split(long value, int num, boolean lucky) {
        List<Long> shares = new ArrayList<Long>();
        if (!lucky) {
            for (int i = 0; i < num; i++) {
                shares.add(value / num + (i == 0 ? value % num : 0));
            }
            return shares;
        }
        long left = value;
        for (int i = num; i > 1; i--) {
            long most = left - (i - 1);
            long share = 1 + (long) (random.nextDouble() * Math.min(most, 2 * left / i));
            share = Math.min(share, most);
            shares.add(share);
            left -= share;
        }
        shares.add(left);
        return shares;
    }

    /** CUserChipInReq msgtype 3: the next share of the packet (chipstatus 1, totalvalue the new balance), or 2 when none is left for the user. */
    private void grab(Session session, Protocol.CUserChipInReq req) {
        Protocol.CUserChipInRes.Builder res = Protocol.CUserChipInRes.newBuilder()
                .setUid(req.getUid()).setSeqid(req.getSeqid()).setMsgtype(3).setRescode(201);
        synchronized (state) {
            State.Account me = state.account(session.uid);
            Packet p = packets.get(req.getPacketid());
            if (p == null || p.shares.isEmpty() || p.record.grabs().containsKey(session.uid)
                    || p.roomId != req.getRoomid()) {
                res.setChipstatus(2);
            } else {
                long got = p.shares.removeFirst();
                p.record.grab(session.uid, got);
                me.info.setDiamond(me.info.getDiamond() + got);
                res.setChipstatus(1);
            }
            res.setTotalvalue(me.info.getDiamond());
        }
        session.send(res.build());
    }

    /** CUserRedPacketDetailReq: who grabbed how much, in grab order; the largest grab of a finished packet is marked lucky. */
    private void packetDetail(Session session, Protocol.CUserRedPacketDetailReq req) {
        Protocol.CUserRedPacketDetailRes.Builder res = Protocol.CUserRedPacketDetailRes.newBuilder();
        synchronized (state) {
            Packet p = packets.get(req.getPacketid());
            if (p == null) {
                res.setRescode(404);
            } else {
                res.setRescode(201);
                Map<Integer, Long> grabs = p.record.grabs();
                long best = grabs.size() == p.record.num ? java.util.Collections.max(grabs.values()) : -1;
                for (Map.Entry<Integer, Long> g : grabs.entrySet()) {
                    res.addInfos(Protocol.UserGetRedPacketInfo.newBuilder()
                            .setInfo(state.account(g.getKey()).info.build())
                            .setValue(g.getValue()).setPkluckstatus(g.getValue() == best ? 1 : 0));
                }
            }
        }
        session.send(res.build());
    }

    /**
     * CUserGameOpReq from the room's anchor: optype 1 opens and 3 changes the game, 2 closes it (the
     * room is told GameMsgNotify msgtype 2, game 0); 201 with the game. The GameSwitch listeners
     * (the games' rounds) are told; with none, the room is told msgtype 1 with the opened game.
     * Anyone else, or another room, gets 403.
     */
    private void gameOp(Session session, Protocol.CUserGameOpReq req) {
        ListsAnswers.Room room = server.lists.room(req.getRoomid());
        int op = req.getOptype();
        boolean ok = room != null && room.live && room.anchor == session.uid
                && ((op == 1 || op == 3) && req.getGameid() >= 1 && req.getGameid() <= 4 || op == 2);
        int game = op == 2 ? 0 : req.getGameid();
        Protocol.CUserGameOpRes.Builder res = Protocol.CUserGameOpRes.newBuilder()
                .setUid(req.getUid()).setSeqid(req.getSeqid()).setRescode(ok ? 201 : 403);
        List<GameSwitch> listeners;
        synchronized (state) {
            if (ok) {
                room.gameId = game;
            }
            res.setGameid(room == null ? 0 : room.gameId);
            listeners = new ArrayList<GameSwitch>(gameSwitches);
        }
        session.send(res.build());
        if (ok && (op == 2 || listeners.isEmpty())) {
            // An opened game's first notify is its round's start, which the game's answer sends.
            tellRoom(room, Protocol.GameMsgNotify.newBuilder().setUid(session.uid).setMsgtype(op == 2 ? 2 : 1)
                    .setGameid(game).build());
        }
        if (ok) {
            for (GameSwitch l : listeners) {
                l.switched(room, game);
            }
        }
    }

    /** The live's end: everyone in the room is told (msgtype 5, with the result) and leaves it; the result. */
    private Protocol.LiveResult ended(ListsAnswers.Room room) {
        Protocol.CUserMessageNotify.Builder notify;
        Protocol.LiveResult.Builder result;
        synchronized (state) {
            Live live = lives.remove(room.roomId);
            notify = notify(room, 5, room.anchor);
            result = Protocol.LiveResult.newBuilder()
                    .setViewcount(live == null ? room.viewers.size() : live.seen.size())
                    .setSeconds((int) ((System.currentTimeMillis() - room.liveSince) / 1000));
            if (live != null) {
                result.setFollownum(live.follows).setSharenum(live.shares).setIncome((int) live.income);
            }
            notify.setLiveres(result);
        }
        tellRoom(room, notify);
        synchronized (state) {
            for (int uid : people(room)) {
                Integer in = whereIs.get(uid);
                if (in != null && in == room.roomId) {
                    whereIs.remove(uid);
                }
            }
            room.viewers.clear();
        }
        return result.build();
    }

    /** A room notify from uid: its profile, the online count, the time (tellRoom adds the anchor's, and the relation). */
    private Protocol.CUserMessageNotify.Builder notify(ListsAnswers.Room room, int type, int from) {
        synchronized (state) {
            Protocol.CUserMessageNotify.Builder b = Protocol.CUserMessageNotify.newBuilder()
                    .setMsgtype(type).setRoomid(room.roomId).setFromuid(from)
                    .setUsercount(room.viewers.size()).setOptime((int) (System.currentTimeMillis() / 1000));
            State.Account a = state.account(from);
            if (a != null) {
                b.setInfo(a.info.build());
            }
            return b;
        }
    }

    /** The room asked for, or (none asked) the one the user is in or is the anchor of. */
    private ListsAnswers.Room roomFor(int uid, int roomId) {
        if (roomId != 0) {
            return server.lists.room(roomId);
        }
        Integer in;
        synchronized (state) {
            in = whereIs.get(uid);
        }
        return in != null ? server.lists.room(in) : server.lists.roomOf(uid);
    }
}
