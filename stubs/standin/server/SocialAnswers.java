// Stands in for the game server's social part: profiles as each viewer sees them (relation,
// follow and fan counts), follows, private messages (delivered to the recipient's connected
// clients, and kept until acknowledged so the next unread request delivers them), profile and
// photo updates, the contribution boards (from the gifts State records) and the red packet
// histories (from the red packets State records). Everything comes from what clients sent.
package standin.server;

import com.google.protobuf.ByteString;
import com.torrizo.hilolive.protocol.Protocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SocialAnswers {
    /** The uids of the system notices and of customer service; they have no account. */
    public static final int SYSTEM = 10000;
    public static final int SERVICE = 10001;

    private final ServerStandIn server;
    private final State state;
    /** uid -> the uids it follows, in follow order. */
    private final Map<Integer, Set<Integer>> follows = new HashMap<Integer, Set<Integer>>();
    /** Private messages not yet acknowledged by their recipient, by recipient uid. */
    private final Map<Integer, List<Protocol.MsgInfo>> unread = new HashMap<Integer, List<Protocol.MsgInfo>>();
    /** Every private message accepted, in order. */
    private final List<Protocol.MsgInfo> messages = new ArrayList<Protocol.MsgInfo>();
    /** "owner:peer" -> the owner's session id for the conversation with peer (each side keeps its own). */
    private final Map<String, Long> sessionIds = new HashMap<String, Long>();
    private long nextMsgId = 1;
    private long nextSessionId = 1;
    private int nextPhotoId = 1;

    SocialAnswers(ServerStandIn server) {
        this.server = server;
        this.state = server.state();
        server.on(Protocol.CGetUserInfo.class, this::getUserInfo);
        server.on(Protocol.CUserFollow.class, this::follow);
        server.on(Protocol.CGetFollowUser.class, this::followList);
        server.on(Protocol.CUserImMsgSend.class, this::sendMessage);
        server.on(Protocol.CUserImMsgReq.class, this::unreadMessages);
        server.on(Protocol.CUserImMsgAck.class, this::ack);
        server.on(Protocol.CUpdateUserInfo.class, this::updateUserInfo);
        server.on(Protocol.CUserModifyPhotoReq.class, this::modifyPhoto);
        server.on(Protocol.CUserContributeListReq.class, this::contributeList);
        server.on(Protocol.CUserRedPacketHisReq.class, this::redPacketHistory);
    }

    // ---- what tests and other answers read ----

    /** The relation of other to viewer: 0 none, 1 viewer follows, 2 other follows viewer, 3 both. */
    public synchronized int relation(int viewer, int other) {
        return (following(viewer).contains(other) ? 1 : 0) | (following(other).contains(viewer) ? 2 : 0);
    }

    /** from follows to (what CUserFollow optype 1 does). */
    public synchronized void follow(int from, int to) {
        following(from).add(to);
    }

    /** A system notice (from uid 10000) to uid: pushed to its connected clients, kept until acknowledged. */
    public void sendNotice(int to, String text) {
        Protocol.MsgInfo info;
        synchronized (this) {
            info = Protocol.MsgInfo.newBuilder().setUid(SYSTEM).setTouid(to).setChatinfo(ByteString.copyFromUtf8(text))
                    .setMsgtype(1).setMsgid(nextMsgId++).setSessionid(sessionId(to, SYSTEM))
                    .setSendtime((int) (System.currentTimeMillis() / 1000)).build();
            messages.add(info);
            unreadList(to).add(info);
        }
        deliver(to, info);
    }

    /** The private messages accepted so far, oldest first. */
    public synchronized List<Protocol.MsgInfo> messages() {
        return new ArrayList<Protocol.MsgInfo>(messages);
    }

    /** The messages waiting for the recipient's acknowledgement. */
    public synchronized List<Protocol.MsgInfo> unread(int uid) {
        List<Protocol.MsgInfo> list = unread.get(uid);
        return list == null ? new ArrayList<Protocol.MsgInfo>() : new ArrayList<Protocol.MsgInfo>(list);
    }

    /** The profile of uid as viewer sees it (relation, counts), or null if there is no such account. */
    public Protocol.UserInfo profile(int viewer, int uid) {
        State.Account account = state.account(uid);
        if (account == null) {
            return null;
        }
        Protocol.UserInfo.Builder info;
        synchronized (state) {
            info = account.info.clone();
        }
        synchronized (this) {
            info.setFollownum(following(uid).size()).setFansnum(fans(uid).size());
            if (viewer != uid) {
                info.setRelation(relation(viewer, uid));
            }
        }
        return info.build();
    }

    // ---- answers ----

    /** CGetUserInfo: the profiles asked for that exist, in the order asked, as the asker sees them. */
    private void getUserInfo(Session session, Protocol.CGetUserInfo req) {
        Protocol.CGetUserInfoRes.Builder res = Protocol.CGetUserInfoRes.newBuilder()
                .setUid(req.getUid()).setSeqId(req.getSeqId());
        for (int uid : req.getUsersList()) {
            Protocol.UserInfo info = profile(session.uid, uid);
            if (info != null) {
                res.addInfos(info);
            }
        }
        session.send(res.build());
    }

    /** CUserFollow: optype 1 follows, 2 unfollows; 201 with the new relation, 404 for no such user. */
    private void follow(Session session, Protocol.CUserFollow req) {
        int to = req.getTouid();
        int rescode;
        int relation;
        synchronized (this) {
            if (state.account(to) == null || to == session.uid || (req.getOptype() != 1 && req.getOptype() != 2)) {
                rescode = 404;
            } else {
                if (req.getOptype() == 1) {
                    following(session.uid).add(to);
                } else {
                    following(session.uid).remove(to);
                }
                rescode = 201;
            }
            relation = relation(session.uid, to);
        }
        session.send(Protocol.CUserFollowRes.newBuilder().setUid(session.uid).setTouid(to)
                .setRelation(relation).setRescode(rescode).build());
    }

    /** CGetFollowUser: type 1 whom uid follows, 2 who follows uid; one page, newest first. */
    private void followList(Session session, Protocol.CGetFollowUser req) {
        int owner = req.getUid() != 0 ? req.getUid() : session.uid;
        List<Integer> uids;
        synchronized (this) {
            uids = new ArrayList<Integer>(req.getType() == 2 ? fans(owner) : following(owner));
        }
        Collections.reverse(uids);
        int size = req.getPagesize() > 0 ? req.getPagesize() : 20;
        Protocol.CGetFollowUserRes.Builder res = Protocol.CGetFollowUserRes.newBuilder()
                .setUid(req.getUid()).setSeqid(req.getSeqid()).setPageno(req.getPageno()).setTotal(uids.size());
        for (int i = req.getPageno() * size; i < uids.size() && i < (req.getPageno() + 1) * size; i++) {
            Protocol.UserInfo info = profile(session.uid, uids.get(i));
            if (info != null) {
                res.addInfos(info);
            }
        }
        session.send(res.build());
    }

    /**
     * CUserImMsgSend: to customer service or a user who follows the sender back (mutual follow,
     * as the app requires), not empty; the reply carries the message id and the sender's session
     * id, the recipient's connected clients get the notify (with the recipient's session id), and
     * it waits for the recipient's ack. Anything else gets no reply.
     */
    private void sendMessage(Session session, Protocol.CUserImMsgSend req) {
        int to = req.getTouid();
        Protocol.MsgInfo info;
        synchronized (this) {
            boolean allowed = to == SERVICE || (state.account(to) != null && relation(session.uid, to) == 3);
            if (!allowed || req.getChatinfo().isEmpty()) {
                // CUserImMsgSendRes has no result code: a refused message is simply not confirmed.
                ServerStandIn.log("private message " + session.uid + " -> " + to + " refused");
                return;
            }
            info = Protocol.MsgInfo.newBuilder()
                    .setUid(session.uid).setTouid(to).setChatinfo(req.getChatinfo())
                    .setMsgtype(req.getMsgtype()).setMsgid(nextMsgId++).setSessionid(sessionId(to, session.uid))
                    .setSendtime((int) (System.currentTimeMillis() / 1000)).build();
            messages.add(info);
            if (to != SERVICE) {
                unreadList(to).add(info);
            }
        }
        long ownSession;
        synchronized (this) {
            ownSession = sessionId(session.uid, to);
        }
        session.send(Protocol.CUserImMsgSendRes.newBuilder().setSeqid(req.getSeqid())
                .setMsgid(info.getMsgid()).setSessionid(ownSession).build());
        if (to != SERVICE) {
            deliver(to, info);
        }
    }

    /** Pushes the message to the recipient's connected clients, with the recipient's own profile (balance). */
    private void deliver(int to, Protocol.MsgInfo info) {
        Protocol.UserImMsgNotify.Builder notify = Protocol.UserImMsgNotify.newBuilder().setInfo(info);
        Protocol.UserInfo recipient = profile(to, to);
        if (recipient != null) {
            notify.setUserinfo(recipient);
        }
        for (Session s : server.sessionsOf(to)) {
            s.send(notify.build());
        }
    }

    /** CUserImMsgReq: up to pagesize of the asker's unacknowledged messages, oldest first. */
    private void unreadMessages(Session session, Protocol.CUserImMsgReq req) {
        Protocol.CUserImMsgRes.Builder res = Protocol.CUserImMsgRes.newBuilder();
        synchronized (this) {
            List<Protocol.MsgInfo> list = unreadList(session.uid);
            int size = req.getPagesize() > 0 ? req.getPagesize() : 20;
            res.addAllInfos(list.subList(0, Math.min(size, list.size())));
        }
        session.send(res.build());
    }

    /** CUserImMsgAck: the acknowledged messages are no longer unread. */
    private void ack(Session session, Protocol.CUserImMsgAck req) {
        synchronized (this) {
            List<Protocol.MsgInfo> list = unreadList(session.uid);
            for (int i = list.size() - 1; i >= 0; i--) {
                if (req.getMsgidsList().contains(list.get(i).getMsgid())) {
                    list.remove(i);
                }
            }
        }
    }

    /**
     * CUpdateUserInfo: the fields sent (nickname, signature, city, email, sex, age, the avatar as
     * headurl/bigUrl and smallurl/smallUrl, approved at once, telphone with the verify code issued
     * for it); 201, or 400 with nothing changed when a value is refused (empty nickname, bad sex,
     * a phone without its code).
     */
    private void updateUserInfo(Session session, Protocol.CUpdateUserInfo req) {
        State.Account account = state.account(session.uid);
        Map<String, String> info = req.getInfoMap();
        boolean ok = account != null;
        String phone = info.get("telphone");
        if (ok && phone != null && !state.checkVerifyCode(phone, req.getVerifycode())) {
            ok = false;
        }
        if (ok) {
            synchronized (state) {
                Protocol.UserInfo.Builder b = account.info.clone();
                for (Map.Entry<String, String> e : info.entrySet()) {
                    String v = e.getValue();
                    switch (e.getKey()) {
                        case "nickname": ok &= !v.trim().isEmpty(); b.setNickname(ByteString.copyFromUtf8(v)); break;
                        case "signature": b.setSignature(ByteString.copyFromUtf8(v)); break;
                        case "city": b.setCity(ByteString.copyFromUtf8(v)); break;
                        case "email": b.setEmail(v); break;
                        case "age": b.setAge(v); break;
                        case "headurl":
                        case "bigUrl": b.setHeadurl(v); break;
                        case "smallurl":
                        case "smallUrl": b.setSmallurl(v); break;
                        case "telphone": b.setTelphone(v); break;
                        case "sex":
                            ok &= v.equals("1") || v.equals("2");
                            if (ok) {
                                b.setSex(Integer.parseInt(v));
                            }
                            break;
                        default: break;
                    }
                }
                if (ok) {
                    account.info = b;
                }
            }
        }
        session.send(Protocol.CUpdateUserInfoRes.newBuilder().setUid(session.uid).setSeqId(req.getSeqid())
                .setResCode(ok ? 201 : 400).setNameStatus(0).build());
    }

    /** CUserModifyPhotoReq: type 1 adds an album photo (up to 7, approved at once), 2 deletes photo photoid; the reply carries the profile. */
    private void modifyPhoto(Session session, Protocol.CUserModifyPhotoReq req) {
        State.Account account = state.account(session.uid);
        int rescode = 400;
        if (account != null) {
            synchronized (state) {
                Protocol.UserInfo.Builder b = account.info;
                if (req.getType() == 1 && !req.getBigurl().isEmpty() && b.getPhotosCount() < 7) {
                    int id;
                    synchronized (this) {
                        id = nextPhotoId++;
                    }
                    b.addPhotos(Protocol.PhotoInfo.newBuilder().setPhotoid(id)
                            .setSmallurl(req.getSmallurl()).setBigurl(req.getBigurl()));
                    rescode = 201;
                } else if (req.getType() == 2) {
                    for (int i = 0; i < b.getPhotosCount(); i++) {
                        if (b.getPhotos(i).getPhotoid() == req.getPhotoid()) {
                            b.removePhotos(i);
                            rescode = 201;
                            break;
                        }
                    }
                }
            }
        }
        Protocol.UserInfo info = profile(session.uid, session.uid);
        Protocol.CUserModifyPhotoRes.Builder res = Protocol.CUserModifyPhotoRes.newBuilder()
                .setType(req.getType()).setRescode(rescode);
        if (info != null) {
            res.setInfo(info);
        }
        session.send(res.build());
    }

    /** CUserContributeListReq: who gave requid the most, type 1 today (UTC day), 2 all time, largest first. */
    private void contributeList(Session session, Protocol.CUserContributeListReq req) {
        long since = req.getType() == 1 ? System.currentTimeMillis() / 86400000L * 86400L : 0;
        final Map<Integer, Long> totals = new LinkedHashMap<Integer, Long>();
        for (State.Gift g : state.gifts()) {
            if (g.to == req.getRequid() && g.time >= since) {
                totals.put(g.from, (totals.containsKey(g.from) ? totals.get(g.from) : 0L) + g.value);
            }
        }
        List<Integer> givers = new ArrayList<Integer>(totals.keySet());
        givers.sort((a, b) -> Long.compare(totals.get(b), totals.get(a)));
        Protocol.CUserContributeListRes.Builder res = Protocol.CUserContributeListRes.newBuilder().setType(req.getType());
        for (int uid : givers) {
            Protocol.UserInfo info = profile(session.uid, uid);
            if (info != null) {
                res.addInfos(Protocol.UserContributeInfo.newBuilder().setInfo(info).setGoldcount(totals.get(uid)));
            }
        }
        session.send(res.build());
    }

    /**
     * CUserRedPacketHisReq: msgtype 1 the packets the asker grabbed from (with what they got and
     * whether it was the luckiest grab), 2 those the asker sent; totals; newest first.
     */
    private void redPacketHistory(Session session, Protocol.CUserRedPacketHisReq req) {
        int me = session.uid;
        Protocol.CUserRedPacketHisRes.Builder res = Protocol.CUserRedPacketHisRes.newBuilder()
                .setRescode(201).setMsgtype(req.getMsgtype());
        long total = 0;
        int count = 0;
        int lucky = 0;
        List<State.RedPacket> packets = state.redPackets();
        Collections.reverse(packets);
        for (State.RedPacket p : packets) {
            Map<Integer, Long> grabs = p.grabs();
            boolean mine = req.getMsgtype() == 2 ? p.sender == me : grabs.containsKey(me);
            if (!mine) {
                continue;
            }
            Protocol.RedPacketInfoUsers.Builder row = Protocol.RedPacketInfoUsers.newBuilder()
                    .setPacketid(p.id).setPackettype(p.type).setChargetime(p.time)
                    .setPktvalue(p.value).setPknum(p.num).setPkleftnum(p.num - grabs.size());
            Protocol.UserInfo sender = profile(me, p.sender);
            if (sender != null) {
                row.setInfo(sender);
            }
            if (req.getMsgtype() == 2) {
                total += p.value;
            } else {
                long got = grabs.get(me);
                boolean luckiest = grabs.size() == p.num && got == Collections.max(grabs.values());
                row.setGetvalue((int) got).setPkluckstatus(luckiest ? 1 : 0);
                total += got;
                lucky += luckiest ? 1 : 0;
            }
            count++;
            res.addPkinfousers(row);
        }
        session.send(res.setAllpkvalue(total).setAllpknum(count).setAllpklucknum(lucky).build());
    }

    // ---- state ----

    private Set<Integer> following(int uid) {
        Set<Integer> set = follows.get(uid);
        if (set == null) {
            set = new LinkedHashSet<Integer>();
            follows.put(uid, set);
        }
        return set;
    }

    private Set<Integer> fans(int uid) {
        Set<Integer> set = new LinkedHashSet<Integer>();
        for (Map.Entry<Integer, Set<Integer>> e : follows.entrySet()) {
            if (e.getValue().contains(uid)) {
                set.add(e.getKey());
            }
        }
        return set;
    }

    private List<Protocol.MsgInfo> unreadList(int uid) {
        List<Protocol.MsgInfo> list = unread.get(uid);
        if (list == null) {
            list = new ArrayList<Protocol.MsgInfo>();
            unread.put(uid, list);
        }
        return list;
    }

    private long sessionId(int owner, int peer) {
        String key = owner + ":" + peer;
        Long id = sessionIds.get(key);
        if (id == null) {
            id = nextSessionId++;
            sessionIds.put(key, id);
        }
        return id;
    }
}
