// Stands in for the game server's storage: the accounts, sessions and SMS verify codes the
// server keeps. Everything lives in memory and comes from what clients sent; nothing is seeded.
// Later answers (rooms, follows, messages, gifts, bets, orders) add their own maps here.
package standin.server;

import com.google.protobuf.ByteString;
import com.torrizo.hilolive.protocol.Protocol;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class State {

    /** One user of the app, made by the first register-login with a new identity. */
    public static class Account {
        public final int uid;
        public final int loginType;
        /** What identifies the account for its login type: token, phone or device id. */
        public final String identity;
        /** Given to the client in every register-login reply; an SMS login may come back with it. */
        public final String token;
        /** The latest cookie; the linkd login must present it. */
        public ByteString cookie;
        public Protocol.UserInfo.Builder info;
        /** Days (epoch days) on which the account logged in; their count is logindays. */
        public final Set<Long> loginDays = new HashSet<Long>();
        /** Where the latest register-login came from (lat, lng); 0, 0 when unknown. */
        public double lat, lng;

        Account(int uid, int loginType, String identity, String token) {
            this.uid = uid;
            this.loginType = loginType;
            this.identity = identity;
            this.token = token;
        }

        public boolean located() {
            return lat != 0 || lng != 0;
        }

        /** The cookie as the app's HTTP calls send it (Base64, no wrap). */
        public String cookieBase64() {
            return Base64.getEncoder().encodeToString(cookie.toByteArray());
        }
    }

    /** The uids start here, so a uid is never 0 (0 means "not logged in" to the app). */
    private final AtomicInteger nextUid = new AtomicInteger(100001);
    private final SecureRandom random = new SecureRandom();

    final Map<Integer, Account> accountsByUid = new HashMap<Integer, Account>();
    /** logintype + ":" + identity -> account. */
    final Map<String, Account> accountsByIdentity = new HashMap<String, Account>();
    /** The latest verify code issued per phone number. */
    final Map<String, Integer> verifyCodes = new HashMap<String, Integer>();
    /** Uploaded files by the name each was stored under (see putFile). */
    final Map<String, byte[]> files = new HashMap<String, byte[]>();
    /** Reports sent to reportWarn.php, as the JSON text sent. */
    final List<String> reports = new ArrayList<String>();
    /** Nicknames the sign-in stand-ins signed in with, by provider + ":" + id (code or uid). */
    final Map<String, String> socialNames = new HashMap<String, String>();

    /** Returns the account for this identity, making a new one the first time it is seen. */
    public synchronized Account accountFor(int loginType, String identity, ByteString nickname) {
        String key = loginType + ":" + identity;
        Account account = accountsByIdentity.get(key);
        if (account == null) {
            account = new Account(nextUid.getAndIncrement(), loginType, identity, randomHex(16));
            String name = nickname == null || nickname.isEmpty() ? "User " + account.uid : nickname.toStringUtf8();
            account.info = Protocol.UserInfo.newBuilder()
                    .setUid(account.uid)
                    .setNickname(ByteString.copyFromUtf8(name));
            addExp(account, 0);
            if (loginType == 6) {
                account.info.setTelphone(identity);
            }
            accountsByIdentity.put(key, account);
            accountsByUid.put(account.uid, account);
        }
        return account;
    }

    /** The experience at which each level begins: level 1 at LEVEL_EXP[0], level 2 at LEVEL_EXP[1], ... */
    static final long[] LEVEL_EXP = {0, 10, 50, 150, 400, 1000, 2500, 6000, 15000, 40000, 100000};

    /** Adds experience; the level and its bounds follow from LEVEL_EXP (at the top level the next level's is the level's own). */
    public synchronized void addExp(Account account, long exp) {
        long total = account.info.getExp() + exp;
        int level = 1;
        while (level < LEVEL_EXP.length && total >= LEVEL_EXP[level]) {
            level++;
        }
        account.info.setExp(total).setLevel(level).setLevelbeginexp((int) LEVEL_EXP[level - 1])
                .setNextlevelexp((int) LEVEL_EXP[Math.min(level, LEVEL_EXP.length - 1)]);
    }

    /** The bytes of the next cookie, when a test chooses them (taken by the next login); else cookies are random. */
    public volatile byte[] nextCookie;

    /** Starts a new login of the account: a fresh cookie, and today counted as a login day. */
    public synchronized ByteString newCookie(Account account) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        account.cookie = ByteString.copyFrom(nextCookie != null ? nextCookie : bytes);
        nextCookie = null;
        account.loginDays.add(System.currentTimeMillis() / 86400000L);
        return account.cookie;
    }

    public synchronized Account account(int uid) {
        return accountsByUid.get(uid);
    }

    /** The account whose token this is, among those of the given login type, or null. */
    public synchronized Account accountByToken(int loginType, String token) {
        for (Account account : accountsByUid.values()) {
            if (account.loginType == loginType && account.token.equals(token)) {
                return account;
            }
        }
        return null;
    }

    /** The account whose latest cookie is this Base64 text (as the app's HTTP calls send it), or null. */
    public synchronized Account accountByCookie(String cookieBase64) {
        for (Account account : accountsByUid.values()) {
            if (account.cookie != null && account.cookieBase64().equals(cookieBase64)) {
                return account;
            }
        }
        return null;
    }

    /** Issues a new 6-digit verify code (the app's code fields take 6) for the phone; it replaces any earlier one. */
    public synchronized int issueVerifyCode(String phone) {
        int code = 100000 + random.nextInt(900000);
        verifyCodes.put(phone, code);
        return code;
    }

    /** The latest code issued for the phone, or null. */
    public synchronized Integer verifyCode(String phone) {
        return verifyCodes.get(phone);
    }

    public synchronized boolean checkVerifyCode(String phone, int code) {
        Integer issued = verifyCodes.get(phone);
        return issued != null && issued == code;
    }

    /** Records the nickname a sign-in stand-in signed in with (provider "wechat" by code, "weibo" by uid). */
    public synchronized void putSocialName(String provider, String id, String nickname) {
        socialNames.put(provider + ":" + id, nickname);
    }

    public synchronized String socialName(String provider, String id) {
        return socialNames.get(provider + ":" + id);
    }

    /** Keeps an upload under a name of its own: the name sent, or when that is taken, a number and the name; returns it. */
    public synchronized String putFile(String name, byte[] bytes) {
        String stored = name;
        for (int n = 2; files.containsKey(stored); n++) {
            stored = n + "-" + name;
        }
        files.put(stored, bytes);
        return stored;
    }

    public synchronized byte[] file(String name) {
        return files.get(name);
    }

    public synchronized void addReport(String json) {
        reports.add(json);
    }

    public synchronized List<String> reports() {
        return new ArrayList<String>(reports);
    }

    /** One gift given in a room, as the room records it; the contribution boards add these up. */
    public static class Gift {
        public final int from;
        public final int to;
        public final long value;
        /** Seconds. */
        public final long time;

        public Gift(int from, int to, long value, long time) {
            this.from = from;
            this.to = to;
            this.value = value;
            this.time = time;
        }
    }

    /** One red packet, as the room records it (sent, then grabbed); the red packet histories read these. */
    public static class RedPacket {
        public final long id;
        public final int sender;
        public final int type;
        public final long value;
        public final int num;
        /** Seconds. */
        public final long time;
        /** Who grabbed how much, in grab order. */
        private final Map<Integer, Long> grabs = new java.util.LinkedHashMap<Integer, Long>();

        public RedPacket(long id, int sender, int type, long value, int num, long time) {
            this.id = id;
            this.sender = sender;
            this.type = type;
            this.value = value;
            this.num = num;
            this.time = time;
        }

        public synchronized void grab(int uid, long got) {
            grabs.put(uid, got);
        }

        public synchronized Map<Integer, Long> grabs() {
            return new java.util.LinkedHashMap<Integer, Long>(grabs);
        }
    }

    final List<Gift> gifts = new ArrayList<Gift>();
    final List<RedPacket> redPackets = new ArrayList<RedPacket>();

    public synchronized void addGift(Gift gift) {
        gifts.add(gift);
    }

    public synchronized List<Gift> gifts() {
        return new ArrayList<Gift>(gifts);
    }

    public synchronized void addRedPacket(RedPacket packet) {
        redPackets.add(packet);
    }

    public synchronized List<RedPacket> redPackets() {
        return new ArrayList<RedPacket>(redPackets);
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }
}
