// Stands in for the game server's room games, which are not part of this project: a plain round
// of the game the anchor opened in a room (RoomAnswers tells it), for everyone in the room
// (RoomAnswers.people). Cow (4) and SangGong (1): start (GameMsgNotify msgtype 1, the betting
// countdown and the first cards), bets (CUserChipInReq msgtype 1, each told to the room as
// msgtype 3), result (msgtype 4: the hands, each area's win or loss, each player's settlement),
// waiting (msgtype 6), then the next start. Hilo (2) the same with three dice. Fish (3) has no
// round: each bet is a cast that catches what a plain draw gives. The stand-in deals and decides
// by its own plain rules (below); balances change only by the bets it received. Bankers (msgtype
// 2) need BANKER_MIN (the config's bankermin) and take the table at the next round. A player who
// enters a room in the middle of a round is told the round (msgtype 5, with their own stakes).
// Round, game and banker histories answer CGameResultRecodReq from the rounds played.
// Rounds run by the clock (seconds()) and can be moved on at once with next(roomId) (tests).
package standin.server;

import com.google.protobuf.ByteString;
import com.torrizo.hilolive.protocol.Protocol;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class GameAnswers {
    /** The system banker's uid (the app draws its own avatar for it) and its bank. */
    public static final int SYSTEM_BANKER = 10010;
    public static final long SYSTEM_BANK = 100000000L;
    /** The least balance to apply as banker; the login config's bankermin. */
    public static final long BANKER_MIN = 1000000L;
    /** Rounds kept in the histories. */
    static final int HISTORY = 20;

    public static final int WAITING = 6;
    public static final int BETTING = 1;
    public static final int RESULT = 4;

    /** Hilo areas: 1 small (total 4-10), 2 big (11-17), neither on a triple; 3 any triple; 4-17 that total. */
    static final int HILO_AREAS = 17;

    /** One room's table. */
    public static class Table {
        public final int roomId;
        public final int gameId;
        public int phase;
        public int round;
        long phaseEnds;
        /** Cow/SangGong: hands[0] the banker's, hands[1..3] the areas'; Hilo: hands[0] the dice. */
        int[][] hands;
        /** uid -> area -> stake, in bet order. */
        final Map<Integer, Map<Integer, Long>> bets = new LinkedHashMap<Integer, Map<Integer, Long>>();
        final Map<Integer, Long> totals = new TreeMap<Integer, Long>();
        int banker = SYSTEM_BANKER;
        long systemBank = SYSTEM_BANK;
        boolean bankerChanged;
        boolean bankerLeaving;
        final LinkedList<Integer> queue = new LinkedList<Integer>();
        final LinkedList<Protocol.ResultRecord> records = new LinkedList<Protocol.ResultRecord>();
        final LinkedList<Protocol.BankerRecord> bankerRecords = new LinkedList<Protocol.BankerRecord>();
        /** The last result as told to each player (uid -> notify). */
        final Map<Integer, Protocol.GameMsgNotify> lastResults = new HashMap<Integer, Protocol.GameMsgNotify>();
        ScheduledFuture<?> timer;

        Table(int roomId, int gameId) {
            this.roomId = roomId;
            this.gameId = gameId;
        }

        public int banker() {
            return banker;
        }

        public List<Integer> queue() {
            return new ArrayList<Integer>(queue);
        }

        /** The rounds' results, newest first. */
        public List<Protocol.ResultRecord> records() {
            return new ArrayList<Protocol.ResultRecord>(records);
        }
    }

    private final ServerStandIn server;
    private final State state;
    private final Map<Integer, Table> tables = new HashMap<Integer, Table>();
    private final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "game-stand-in");
        t.setDaemon(true);
        return t;
    });
    private Random random = new Random();
    private int waitSeconds = 5;
    private int betSeconds = 20;
    private int showSeconds = 12;

    GameAnswers(ServerStandIn server) {
        this.server = server;
        this.state = server.state();
        // RoomAnswers keeps red packet grabs (msgtype 3) and passes the rest on to the answer it found.
        final ServerStandIn.Answer<Protocol.CUserChipInReq> before = server.answerTo(Protocol.CUserChipInReq.class);
        server.on(Protocol.CUserChipInReq.class, (session, req) -> {
            if (req.getMsgtype() == 1) {
                bet(session, req);
            } else if (req.getMsgtype() == 2) {
                bankerOp(session, req);
            } else if (before != null) {
                before.answer(session, req);
            }
        });
        server.on(Protocol.CGameResultRecodReq.class, this::records);
        final ServerStandIn.Answer<Protocol.CUserLoginRoom> login = server.answerTo(Protocol.CUserLoginRoom.class);
        if (login != null) {
            server.on(Protocol.CUserLoginRoom.class, (session, req) -> {
                login.answer(session, req);
                // A moment later, as the room's screens are up by then (the app waits 100 ms for it too);
                // only if the round is still where the player found it (see joined).
                Object found = moment(req.getRoomid());
                clock.schedule(() -> joined(session, req.getRoomid(), found), 300, TimeUnit.MILLISECONDS);
            });
        }
        if (server.room != null) {
            server.room.onGameSwitch(this::switched);
        }
    }

    // ---- for the tests and the operator ----

    /** The countdowns the rounds run by (the clock moves a round on when one ends). */
    public synchronized void seconds(int waiting, int betting, int showing) {
        waitSeconds = waiting;
        betSeconds = betting;
        showSeconds = showing;
    }

    /** Makes the deals repeatable. */
    public synchronized void seed(long seed) {
        random = new Random(seed);
    }

    /** The room's table, or null when its game has no round. */
    public synchronized Table table(int roomId) {
        return tables.get(roomId);
    }

    /** Moves the room's round on to its next phase now (betting -> result -> waiting -> betting). */
    public void next(int roomId) {
        Table t;
        synchronized (this) {
            t = tables.get(roomId);
        }
        if (t != null) {
            step(t);
        }
    }

    /** The areas that win this round (known once dealt). */
    public synchronized List<Integer> winningAreas(int roomId) {
        Table t = tables.get(roomId);
        List<Integer> list = new ArrayList<Integer>();
        if (t != null && t.hands != null) {
            for (int area : areas(t)) {
                if (wins(t, area)) {
                    list.add(area);
                }
            }
        }
        return list;
    }

    /** The last result this player was told in the room, or null. */
    public synchronized Protocol.GameMsgNotify lastResult(int roomId, int uid) {
        Table t = tables.get(roomId);
        return t == null ? null : t.lastResults.get(uid);
    }

    // ---- the round ----

    /** RoomAnswers: the anchor opened (or changed to) a game, or closed it (0). */
    private void switched(ListsAnswers.Room room, int gameId) {
        Table old;
        synchronized (this) {
            old = tables.remove(room.roomId);
            if (old != null && old.timer != null) {
                old.timer.cancel(false);
            }
        }
        if (old != null && old.phase == BETTING) {
            refund(old);
        }
        if (gameId == 1 || gameId == 2 || gameId == 4) {
            Table t = new Table(room.roomId, gameId);
            synchronized (this) {
                if (old != null && old.gameId == gameId) {
                    t.banker = old.banker;
                    t.systemBank = old.systemBank;
                    t.queue.addAll(old.queue);
                }
                tables.put(room.roomId, t);
            }
            start(t);
        } else if (gameId == 3) {
            // Fish has no round: the room is only told the game, so the viewers switch to it.
            tell(room, Protocol.GameMsgNotify.newBuilder().setUid(room.anchor).setMsgtype(1).setGameid(3).build());
        }
    }

    private void step(Table t) {
        int phase;
        ListsAnswers.Room room = server.lists.room(t.roomId);
        synchronized (this) {
            if (tables.get(t.roomId) != t) {
                return;
            }
            phase = t.phase;
            if (room == null || !room.live) {
                // The live ended: the table closes, and stakes still on it go back.
                tables.remove(t.roomId);
            }
        }
        if (room == null || !room.live) {
            if (phase == BETTING) {
                refund(t);
            }
            return;
        }
        if (phase == BETTING) {
            result(t);
        } else if (phase == RESULT) {
            waiting(t);
        } else {
            start(t);
        }
    }

    private void schedule(Table t, int seconds) {
        synchronized (this) {
            if (t.timer != null) {
                t.timer.cancel(false);
            }
            t.phaseEnds = System.currentTimeMillis() + seconds * 1000L;
            t.timer = clock.schedule(() -> step(t), seconds, TimeUnit.SECONDS);
        }
    }

    /** Betting opens: a new banker takes the table if one is due, then the cards (or dice) are dealt. */
    private void start(Table t) {
        ListsAnswers.Room room = server.lists.room(t.roomId);
        Protocol.GameMsgNotify.Builder n;
        synchronized (this) {
            t.round++;
            t.phase = BETTING;
            t.bets.clear();
            t.totals.clear();
            changeBanker(t);
            deal(t);
            n = roundNotify(t, BETTING).setSeconds(betSeconds);
            if (t.bankerChanged) {
                n.setBanker(5);
                t.bankerChanged = false;
            }
        }
        schedule(t, betSeconds);
        tell(room, n.build());
    }

    /** The round's common part: game, banker, and the first cards (Cow, SangGong). */
    private Protocol.GameMsgNotify.Builder roundNotify(Table t, int msgtype) {
        Protocol.GameMsgNotify.Builder n = Protocol.GameMsgNotify.newBuilder().setMsgtype(msgtype).setGameid(t.gameId);
        if (t.gameId != 2) {
            n.setBanker(1).setBankerinfo(bankerInfo(t)).setBankervalue(bankerMoney(t));
            if (t.hands != null) {
                n.setGameinit(Protocol.GameInit.newBuilder().setBankercard(t.hands[0][0])
                        .setCard1(t.hands[1][0]).setCard2(t.hands[2][0]).setCard3(t.hands[3][0]));
            }
        }
        return n;
    }

    private void waiting(Table t) {
        ListsAnswers.Room room = server.lists.room(t.roomId);
        Protocol.GameMsgNotify n;
        synchronized (this) {
            t.phase = WAITING;
            n = roundNotify(t, WAITING).clearGameinit().setSeconds(waitSeconds).build();
        }
        schedule(t, waitSeconds);
        tell(room, n);
    }

    /** Betting closes: each area's result, each player's settlement, the banker's, the histories. */
    private void result(Table t) {
        ListsAnswers.Room room = server.lists.room(t.roomId);
        List<Integer> people = room == null ? new ArrayList<Integer>() : server.room.people(room);
        Map<Integer, Protocol.GameMsgNotify> told = new LinkedHashMap<Integer, Protocol.GameMsgNotify>();
        synchronized (this) {
            t.phase = RESULT;
            Protocol.GameMsgNotify.Builder common = roundNotify(t, RESULT).clearGameinit().setSeconds(showSeconds);
            Protocol.ResultRecord.Builder record = Protocol.ResultRecord.newBuilder();
            if (t.gameId == 2) {
                Protocol.HiloResult.Builder dice = Protocol.HiloResult.newBuilder()
                        .setHilo1(t.hands[0][0]).setHilo2(t.hands[0][1]).setHilo3(t.hands[0][2]);
                for (int area : areas(t)) {
                    if (wins(t, area)) {
                        dice.addWininfos(Protocol.HiloInfo.newBuilder().setArea(area));
                    }
                }
                common.setHiloresult(dice);
                record.setHilo1(t.hands[0][0]).setHilo2(t.hands[0][1]).setHilo3(t.hands[0][2])
                        .setTotalvalue(t.hands[0][0] + t.hands[0][1] + t.hands[0][2]);
            } else {
                common.setGameresult(Protocol.GameResult.newBuilder().setBankercard(hand(t, 0))
                        .setCard1(hand(t, 1)).setCard2(hand(t, 2)).setCard3(hand(t, 3)));
                record.setWinarea1(wins(t, 1) ? 1 : 0).setWinarea2(wins(t, 2) ? 1 : 0).setWinarea3(wins(t, 3) ? 1 : 0);
            }
            // Settle every bet received: a win gives the stake back with its odds, a loss keeps it.
            Map<Integer, Protocol.ChipResult> results = new HashMap<Integer, Protocol.ChipResult>();
            long bankerNet = 0;
            synchronized (state) {
                for (Map.Entry<Integer, Map<Integer, Long>> e : t.bets.entrySet()) {
                    int uid = e.getKey();
                    State.Account a = state.account(uid);
                    long net = 0;
                    long staked = 0;
                    long back = 0;
                    Protocol.ChipResult.Builder r = Protocol.ChipResult.newBuilder();
                    for (Map.Entry<Integer, Long> b : e.getValue().entrySet()) {
                        long stake = b.getValue();
                        long areaNet = wins(t, b.getKey()) ? stake * odds(t, b.getKey()) : -stake;
                        if (areaNet > 0) {
                            back += stake + areaNet;
                        }
                        staked += stake;
                        net += areaNet;
                        r.addArearesults(Protocol.ChipAreaResult.newBuilder().setArea(b.getKey()).setWinvalue(areaNet));
                    }
                    a.info.setDiamond(a.info.getDiamond() + back);
                    bankerNet -= net;
                    // Hilo reads winvalue's sign; Cow and SangGong read chipresult (1 won) and the amount.
                    r.setTotalvalue(a.info.getDiamond()).setChipresult(net > 0 ? 1 : 2)
                            .setWinvalue(t.gameId == 2 ? net : Math.abs(net));
                    results.put(uid, r.build());
                    Protocol.UserCHipResult row = Protocol.UserCHipResult.newBuilder().setNickname(a.info.getNickname())
                            .setWinvalue(Math.abs(net)).setChipvalue(staked).build();
                    if (net > 0) {
                        common.addUserwins(row);
                        server.lists.won(uid, net);
                    } else {
                        common.addUserloses(row);
                    }
                }
                if (t.gameId != 2) {
                    if (t.banker == SYSTEM_BANKER) {
                        t.systemBank += bankerNet;
                    } else {
                        State.Account b = state.account(t.banker);
                        b.info.setDiamond(b.info.getDiamond() + bankerNet);
                    }
                    long money = bankerMoney(t);
                    common.setBankervalue(money).setBankerinfo(bankerInfo(t))
                            .setBankerresult(Protocol.ChipResult.newBuilder().setTotalvalue(money)
                                    .setWinvalue(Math.abs(bankerNet)).setChipresult(bankerNet >= 0 ? 1 : 2));
                    Protocol.cardInfo bankerHand = hand(t, 0);
                    t.bankerRecords.addFirst(Protocol.BankerRecord.newBuilder().setResult(bankerHand.getResult())
                            .setCount(bankerHand.getCount()).setValue(bankerNet).build());
                    trim(t.bankerRecords);
                    if (t.banker != SYSTEM_BANKER && money < BANKER_MIN) {
                        t.bankerLeaving = true;
                    }
                }
            }
            t.records.addFirst(record.build());
            trim(t.records);
            for (int uid : people) {
                Protocol.GameMsgNotify.Builder n = common.clone().setUid(uid);
                if (results.containsKey(uid)) {
                    n.setResult(results.get(uid));
                }
                told.put(uid, n.build());
            }
            t.lastResults.putAll(told);
        }
        schedule(t, showSeconds);
        for (Map.Entry<Integer, Protocol.GameMsgNotify> e : told.entrySet()) {
            for (Session s : server.sessionsOf(e.getKey())) {
                s.send(e.getValue());
            }
        }
    }

    private static <T> void trim(LinkedList<T> list) {
        while (list.size() > HISTORY) {
            list.removeLast();
        }
    }

    /** A banker who stepped down (or went broke) leaves; the first in the queue who can still afford it takes over. */
    private void changeBanker(Table t) {
        if (t.gameId == 2) {
            return;
        }
        if (t.banker != SYSTEM_BANKER && !t.bankerLeaving) {
            return;
        }
        int before = t.banker;
        t.banker = SYSTEM_BANKER;
        t.bankerLeaving = false;
        synchronized (state) {
            while (!t.queue.isEmpty()) {
                int uid = t.queue.removeFirst();
                State.Account a = state.account(uid);
                if (a != null && a.info.getDiamond() >= BANKER_MIN) {
                    t.banker = uid;
                    break;
                }
            }
        }
        if (t.banker != before) {
            t.bankerChanged = true;
            t.bankerRecords.clear();
        }
    }

    private Protocol.UserInfo bankerInfo(Table t) {
        if (t.banker == SYSTEM_BANKER) {
            return Protocol.UserInfo.newBuilder().setUid(SYSTEM_BANKER)
                    .setNickname(ByteString.copyFromUtf8("System banker")).setDiamond(t.systemBank).build();
        }
        synchronized (state) {
            return state.account(t.banker).info.build();
        }
    }

    private long bankerMoney(Table t) {
        if (t.banker == SYSTEM_BANKER) {
            return t.systemBank;
        }
        synchronized (state) {
            return state.account(t.banker).info.getDiamond();
        }
    }

    /** Closing a game in the middle of betting gives the stakes back. */
    private void refund(Table t) {
        synchronized (state) {
            for (Map.Entry<Integer, Map<Integer, Long>> e : t.bets.entrySet()) {
                long sum = 0;
                for (long v : e.getValue().values()) {
                    sum += v;
                }
                State.Account a = state.account(e.getKey());
                a.info.setDiamond(a.info.getDiamond() + sum);
            }
        }
    }

    // ---- the plain rules ----

    /**
     * Cards are ids 1..52 (the app's p1..p52 faces): suit (id-1)/13, rank (id-1)%13+1 (1 ace ..
     * 13 king). Cow deals 5 a hand, SangGong 3, from one shuffled deck; Hilo throws 3 dice.
     */
    private void deal(Table t) {
        if (t.gameId == 2) {
            t.hands = new int[][]{{1 + random.nextInt(6), 1 + random.nextInt(6), 1 + random.nextInt(6)}};
            return;
        }
        List<Integer> deck = new ArrayList<Integer>();
        for (int id = 1; id <= 52; id++) {
            deck.add(id);
        }
        Collections.shuffle(deck, random);
        int size = t.gameId == 4 ? 5 : 3;
        t.hands = new int[4][size];
        for (int h = 0; h < 4; h++) {
            for (int c = 0; c < size; c++) {
                t.hands[h][c] = deck.get(h * size + c);
            }
        }
    }

    private static int rank(int id) {
        return (id - 1) % 13 + 1;
    }

    private static int suit(int id) {
        return (id - 1) / 13;
    }

    private static List<Integer> areas(Table t) {
        List<Integer> list = new ArrayList<Integer>();
        int n = t.gameId == 2 ? HILO_AREAS : 3;
        for (int a = 1; a <= n; a++) {
            list.add(a);
        }
        return list;
    }

    /** What a winning stake earns beside itself: 1 to 1, but Hilo's triple 24 and totals 6. */
    private static long odds(Table t, int area) {
        if (t.gameId != 2 || area <= 2) {
            return 1;
        }
        return area == 3 ? 24 : 6;
    }

    private static boolean wins(Table t, int area) {
        if (t.gameId == 2) {
            int[] d = t.hands[0];
            int sum = d[0] + d[1] + d[2];
            boolean triple = d[0] == d[1] && d[1] == d[2];
            if (area == 1) {
                return !triple && sum <= 10;
            } else if (area == 2) {
                return !triple && sum >= 11;
            } else if (area == 3) {
                return triple;
            }
            return sum == area;
        }
        if (area < 1 || area > 3) {
            return false;
        }
        return strength(t, t.hands[area]) > strength(t, t.hands[0]);
    }

    /** A hand's strength: its type, then its count, then its highest card (rank, then suit). */
    private static long strength(Table t, int[] cards) {
        Protocol.cardInfo info = t.gameId == 4 ? cow(cards) : sanGong(cards);
        int high = 0;
        for (int id : cards) {
            high = Math.max(high, rank(id) * 4 + suit(id));
        }
        return (info.getResult() * 100L + info.getCount()) * 100 + high;
    }

    private Protocol.cardInfo hand(Table t, int h) {
        Protocol.cardInfo info = t.gameId == 4 ? cow(t.hands[h]) : sanGong(t.hands[h]);
        Protocol.cardInfo.Builder b = info.toBuilder();
        for (int id : t.hands[h]) {
            b.addCards(id);
        }
        if (h > 0) {
            b.setWin(wins(t, h) ? 1 : 0);
        }
        return b.build();
    }

    /**
     * Cow, as the app names the types: 6 five small cards (all under 5, 10 points at most), 5 four
     * of a kind, 4 five picture cards, 3 cow-cow (three cards and the other two both make tens),
     * 2 cow 1-9 (three cards make tens; count is the other two's points mod 10), 1 no cow.
     * Picture cards count 10 points.
     */
    static Protocol.cardInfo cow(int[] cards) {
        Protocol.cardInfo.Builder b = Protocol.cardInfo.newBuilder();
        int[] counts = new int[14];
        int points = 0;
        boolean small = true;
        boolean pictures = true;
        for (int id : cards) {
            int r = rank(id);
            counts[r]++;
            points += Math.min(r, 10);
            small &= r < 5;
            pictures &= r > 10;
        }
        boolean four = false;
        for (int c : counts) {
            four |= c == 4;
        }
        if (small && points <= 10) {
            return b.setResult(6).build();
        } else if (four) {
            return b.setResult(5).build();
        } else if (pictures) {
            return b.setResult(4).build();
        }
        for (int i = 0; i < 5; i++) {
            for (int j = i + 1; j < 5; j++) {
                for (int k = j + 1; k < 5; k++) {
                    int three = Math.min(rank(cards[i]), 10) + Math.min(rank(cards[j]), 10) + Math.min(rank(cards[k]), 10);
                    if (three % 10 == 0) {
                        int rest = (points - three) % 10;
                        return rest == 0 ? b.setResult(3).setCount(10).build() : b.setResult(2).setCount(rest).build();
                    }
                }
            }
        }
        return b.setResult(1).build();
    }

    /**
     * SangGong, as the app's badges name the types: 6 three of a kind, 5 straight flush, 4 flush,
     * 3 straight, 2 pair, 1 single; count is the highest rank (ace high).
     */
    static Protocol.cardInfo sanGong(int[] cards) {
        int[] r = new int[3];
        for (int i = 0; i < 3; i++) {
            r[i] = rank(cards[i]) == 1 ? 14 : rank(cards[i]);
        }
        java.util.Arrays.sort(r);
        boolean flush = suit(cards[0]) == suit(cards[1]) && suit(cards[1]) == suit(cards[2]);
        boolean straight = r[1] == r[0] + 1 && r[2] == r[1] + 1 || r[0] == 2 && r[1] == 3 && r[2] == 14;
        int type;
        if (r[0] == r[2]) {
            type = 6;
        } else if (straight && flush) {
            type = 5;
        } else if (flush) {
            type = 4;
        } else if (straight) {
            type = 3;
        } else if (r[0] == r[1] || r[1] == r[2]) {
            type = 2;
        } else {
            type = 1;
        }
        return Protocol.cardInfo.newBuilder().setResult(type).setCount(r[2]).build();
    }

    // ---- answers ----

    /**
     * CUserChipInReq msgtype 1, a bet. Fish: any time while the room plays fish. Cow, SangGong,
     * Hilo: while betting is open, on an area of the game, not by the banker; chipstatus 2 when
     * the balance is short, 1 when the banker could not pay every bet on the table, 3 when betting
     * is closed. A bet taken lowers the balance at once (totalvalue) and is told to the room.
     */
    private void bet(Session session, Protocol.CUserChipInReq req) {
        Protocol.CUserChipInRes.Builder res = Protocol.CUserChipInRes.newBuilder().setUid(req.getUid())
                .setSeqid(req.getSeqid()).setMsgtype(1).setRescode(403);
        ListsAnswers.Room room = server.lists.room(req.getRoomid());
        if (room != null && room.gameId == 3 && req.getGameid() == 3) {
            fish(session, req, res);
            session.send(res.build());
            return;
        }
        int uid = session.uid;
        long stake = req.getChipvalue();
        Protocol.GameMsgNotify told = null;
        synchronized (this) {
            Table t = tables.get(req.getRoomid());
            boolean inRoom = room != null && (room.viewers.contains(uid) || room.anchor == uid);
            if (t == null || t.phase != BETTING || t.gameId != req.getGameid() || !inRoom) {
                res.setChipstatus(3);
            } else if (!areas(t).contains(req.getChiparea()) || stake <= 0 || uid == t.banker) {
                res.setChipstatus(0);
            } else {
                long onTable = stake;
                for (long v : t.totals.values()) {
                    onTable += v;
                }
                synchronized (state) {
                    State.Account a = state.account(uid);
                    res.setTotalvalue(a.info.getDiamond());
                    if (a.info.getDiamond() < stake) {
                        res.setChipstatus(2);
                    } else if (t.gameId != 2 && bankerMoney(t) < onTable) {
                        res.setChipstatus(1);
                    } else {
                        a.info.setDiamond(a.info.getDiamond() - stake);
                        res.setRescode(201).setTotalvalue(a.info.getDiamond());
                        Map<Integer, Long> mine = t.bets.computeIfAbsent(uid, k -> new TreeMap<Integer, Long>());
                        mine.merge(req.getChiparea(), stake, Long::sum);
                        t.totals.merge(req.getChiparea(), stake, Long::sum);
                        Protocol.GameMsgNotify.Builder n = Protocol.GameMsgNotify.newBuilder().setMsgtype(3)
                                .setGameid(t.gameId).setUid(uid);
                        for (Map.Entry<Integer, Long> e : t.totals.entrySet()) {
                            n.addChipinfos(Protocol.ChipInfo.newBuilder().setChiparea(e.getKey()).setChipvalue(e.getValue()));
                        }
                        n.addUserchips(Protocol.UserChipInfo.newBuilder().setUid(uid).setChiparea(req.getChiparea())
                                .setChipvalue(stake).setChiptotal(mine.get(req.getChiparea())));
                        told = n.build();
                    }
                }
            }
            // Sent while the round cannot step, so a bet is never told after the round's result.
            session.send(res.build());
            if (told != null) {
                tell(room, told);
            }
        }
    }

    /**
     * Fish: a cast catches up to 2 fish, each with an even chance of one of six kinds, worth the
     * stake times 1 (yellowfish), 2 (rudd, coralfish), 3 (stripfish), 5 (sequoia) or 10 (shark);
     * an empty hook loses the stake. The area (1 straight down, 2 aside) makes a catch likelier
     * straight down (1 in 2 a fish against 1 in 3).
     */
    private void fish(Session session, Protocol.CUserChipInReq req, Protocol.CUserChipInRes.Builder res) {
        long stake = req.getChipvalue();
        Protocol.FishResult.Builder f = Protocol.FishResult.newBuilder();
        long times = 0;
        synchronized (this) {
            int chance = req.getChiparea() == 1 ? 2 : 3;
            for (int i = 0; i < 2; i++) {
                if (random.nextInt(chance) != 0) {
                    continue;
                }
                switch (random.nextInt(6)) {
                    case 0: f.setYellowfish(f.getYellowfish() + 1); times += 1; break;
                    case 1: f.setRudd(f.getRudd() + 1); times += 2; break;
                    case 2: f.setCoralfish(f.getCoralfish() + 1); times += 2; break;
                    case 3: f.setStripfish(f.getStripfish() + 1); times += 3; break;
                    case 4: f.setSequoia(f.getSequoia() + 1); times += 5; break;
                    default: f.setShark(f.getShark() + 1); times += 10; break;
                }
            }
        }
        long win = stake * times;
        synchronized (state) {
            State.Account a = state.account(session.uid);
            if (stake <= 0 || a.info.getDiamond() < stake) {
                res.setChipstatus(2).setTotalvalue(a.info.getDiamond());
                return;
            }
            a.info.setDiamond(a.info.getDiamond() - stake + win);
            res.setRescode(201).setChipstatus(0).setFishresult(f).setTotalvalue(a.info.getDiamond());
        }
        if (win > stake) {
            server.lists.won(session.uid, win - stake);
        }
    }

    /**
     * CUserChipInReq msgtype 2: banker 1 applies (needs BANKER_MIN; queued, banker 3 with 201, and
     * takes the table at the next round when the table is free), banker 2 steps down (leaves the
     * queue, or the table after this round; 201). Anything else: 403 with the banker asked.
     */
    private void bankerOp(Session session, Protocol.CUserChipInReq req) {
        int uid = session.uid;
        Protocol.CUserChipInRes.Builder res = Protocol.CUserChipInRes.newBuilder().setUid(req.getUid())
                .setSeqid(req.getSeqid()).setMsgtype(2).setBanker(req.getBanker()).setRescode(403);
        synchronized (this) {
            Table t = tables.get(req.getRoomid());
            if (t != null && t.gameId != 2) {
                if (req.getBanker() == 1 && uid != t.banker && !t.queue.contains(uid)) {
                    long balance;
                    synchronized (state) {
                        balance = state.account(uid).info.getDiamond();
                    }
                    if (balance >= BANKER_MIN) {
                        t.queue.add(uid);
                        res.setBanker(3).setRescode(201);
                    }
                } else if (req.getBanker() == 2 && t.queue.remove((Integer) uid)) {
                    res.setRescode(201);
                } else if (req.getBanker() == 2 && uid == t.banker) {
                    t.bankerLeaving = true;
                    res.setRescode(201);
                }
            }
        }
        session.send(res.build());
    }

    /**
     * CGameResultRecodReq: msgtype 1 the banker's rounds (newest first), 2 the banker and the
     * queue (the banker first), otherwise the rounds' results (newest first).
     */
    private void records(Session session, Protocol.CGameResultRecodReq req) {
        Protocol.CGameResultRecodRes.Builder res = Protocol.CGameResultRecodRes.newBuilder().setMsgtype(req.getMsgtype());
        synchronized (this) {
            Table t = tables.get(req.getRoomid());
            if (t != null && (t.gameId == req.getGameid() || req.getGameid() == 0)) {
                if (req.getMsgtype() == 1) {
                    res.addAllBankerrecs(t.bankerRecords);
                } else if (req.getMsgtype() == 2) {
                    List<Integer> bankers = new ArrayList<Integer>();
                    bankers.add(t.banker);
                    bankers.addAll(t.queue);
                    for (int uid : bankers) {
                        Protocol.UserInfo info = uid == t.banker ? bankerInfo(t) : state.account(uid).info.build();
                        res.addBankers(Protocol.BankerInfo.newBuilder().setUid(uid).setNickname(info.getNickname())
                                .setValue(uid == t.banker ? bankerMoney(t) : info.getDiamond()));
                    }
                } else {
                    res.addAllRecords(t.records);
                }
            }
        }
        session.send(res.build());
    }

    /** The room's table and the phase its round is in (a new value at each step), or null. */
    private synchronized Object moment(int roomId) {
        Table t = tables.get(roomId);
        return t == null ? null : Arrays.asList(t, t.round, t.phase);
    }

    /**
     * After a login into a room: the running round (msgtype 5 with the player's own stakes), or the
     * wait (msgtype 6). Not when the round has moved on since the login (found): the player, in the
     * room by then, was told that step as it came, and this would come after it.
     */
    private void joined(Session session, int roomId, Object found) {
        ListsAnswers.Room room = server.lists.room(roomId);
        if (room == null || !room.viewers.contains(session.uid)) {
            return;
        }
        Protocol.GameMsgNotify n;
        synchronized (this) {
            Table t = tables.get(roomId);
            if (t == null || !moment(roomId).equals(found)) {
                return;
            }
            int left = (int) Math.max(0, (t.phaseEnds - System.currentTimeMillis() + 999) / 1000);
            if (t.phase == BETTING) {
                Protocol.GameMsgNotify.Builder b = roundNotify(t, 5).setSeconds(left).setUid(session.uid);
                for (Map.Entry<Integer, Long> e : t.totals.entrySet()) {
                    b.addChipinfos(Protocol.ChipInfo.newBuilder().setChiparea(e.getKey()).setChipvalue(e.getValue()));
                }
                Map<Integer, Long> mine = t.bets.get(session.uid);
                if (mine != null) {
                    for (Map.Entry<Integer, Long> e : mine.entrySet()) {
                        b.addUserchips(Protocol.UserChipInfo.newBuilder().setUid(session.uid)
                                .setChiparea(e.getKey()).setChiptotal(e.getValue()));
                    }
                }
                n = b.build();
            } else {
                n = roundNotify(t, WAITING).clearGameinit().setSeconds(left).build();
            }
            // Sent while the round cannot step, so it goes out before the next step's notify.
            session.send(n);
        }
    }

    private void tell(ListsAnswers.Room room, Protocol.GameMsgNotify n) {
        if (room != null) {
            server.room.tellRoom(room, n);
        }
    }
}
