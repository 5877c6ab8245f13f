package com.torrizo.hilolive.jobs;

import static org.junit.Assert.assertEquals;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;
import com.torrizo.hilolive.protocol.FunnyDecoder;
import com.torrizo.hilolive.protocol.Protocol;
import com.torrizo.hilolive.request.MessageIdResolver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.MessageToByteEncoder;
import standin.server.ServerStandIn;
import standin.server.State;

/**
 * Another user's phone, for the jobs that take more than one user: a plain client of the stand-in
 * that logs in (with a cookie from the stand-in's State, on the LBS port with a location, or on the
 * LBS port by phone with the code the stand-in issued), then stays on the linkd port; sends the
 * app's frames with its own uid in the header and keeps all it is sent (read with the app's
 * FunnyDecoder).
 */
final class Peer implements AutoCloseable {
    private final EventLoopGroup group = new NioEventLoopGroup(1);
    private final List<Object> received = new CopyOnWriteArrayList<Object>();
    private final ServerStandIn server;
    private Channel channel;
    private int seq = 1;
    private int roomId;
    int uid;

    private Peer(ServerStandIn server) {
        this.server = server;
    }

    /** A registered user (by phone) whose client logs in to linkd with a cookie from the stand-in's State. */
    static Peer logIn(ServerStandIn server, String phone, String nickname) {
        State.Account account = server.state().accountFor(6, phone, ByteString.copyFromUtf8(nickname));
        return new Peer(server).linkdLogIn(account.uid, server.state().newCookie(account));
    }

    /** A user who logs in on the LBS port with a device (login type 2) from this location. */
    static Peer logInWithLocation(ServerStandIn server, String nickname, double lat, double lng) {
        return new Peer(server).lbsLogIn(Protocol.CUserRegisterLogin.newBuilder().setLogintype(2)
                .setDeviceId("device-" + nickname).setImei("device-" + nickname)
                .setNickname(ByteString.copyFromUtf8(nickname)).setLat(lat).setLng(lng));
    }

    /** A user who logs in on the LBS port by phone with the verify code the stand-in issued. */
    static Peer logInWithVerifyCode(ServerStandIn server, String phone) {
        int code = server.state().issueVerifyCode(phone);
        return new Peer(server).lbsLogIn(Protocol.CUserRegisterLogin.newBuilder().setLogintype(6)
                .setDeviceId("other-" + phone).setTelphone(phone).setVerifycode(code));
    }

    private Peer lbsLogIn(Protocol.CUserRegisterLogin.Builder login) {
        channel = connect(server.lbsPort());
        Protocol.CUserRegisterLoginRes res = ask(login.setSeqid(nextSeq()).build(), Protocol.CUserRegisterLoginRes.class);
        channel.close().syncUninterruptibly();
        return linkdLogIn(res.getUid(), res.getCookie());
    }

    private Peer linkdLogIn(int uid, ByteString cookie) {
        this.uid = uid;
        channel = connect(server.linkdPort());
        assertEquals(201, ask(Protocol.CUserLinkdLogin.newBuilder().setUid(uid).setSeqid(nextSeq()).setCookie(cookie)
                .build(), Protocol.CUserLinkdLoginRes.class).getResCode());
        return this;
    }

    private Channel connect(int port) {
        return new Bootstrap().group(group).channel(NioSocketChannel.class)
                .handler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new FunnyDecoder()).addLast(new MessageToByteEncoder<MessageLite>() {
                            @Override
                            protected void encode(ChannelHandlerContext ctx, MessageLite msg, ByteBuf out) {
                                byte[] body = msg.toByteArray();
                                out.writeInt(12 + body.length).writeInt(MessageIdResolver.getMessageId(msg))
                                        .writeInt(uid).writeBytes(body);
                            }
                        }).addLast(new ChannelInboundHandlerAdapter() {
                            @Override
                            public void channelRead(ChannelHandlerContext ctx, Object msg) {
                                received.add(msg);
                            }
                        });
                    }
                }).connect(server.host(), port).syncUninterruptibly().channel();
    }

    int nextSeq() {
        return seq++;
    }

    /** The operator makes this user an anchor; they ask to push and report the push begun. Returns the room id. */
    int goLive() {
        synchronized (server.state()) {
            server.state().account(uid).info.setAnchorflag(1);
        }
        Protocol.CLivePushRes res = ask(Protocol.CLivePushReq.newBuilder().setUid(uid).setSeqId(nextSeq()).build(),
                Protocol.CLivePushRes.class);
        assertEquals(201, res.getResCode());
        roomId = res.getRoomid();
        ask(Protocol.CLivePushNotify.newBuilder().setUid(uid).setSeqid(nextSeq()).setRoomid(roomId).setPushStatus(1).build(),
                Protocol.CLivePushNotifyRes.class);
        return roomId;
    }

    void endLive() {
        ask(Protocol.CLivePushNotify.newBuilder().setUid(uid).setSeqid(nextSeq()).setRoomid(roomId).setPushStatus(4).build(),
                Protocol.CLivePushNotifyRes.class);
    }

    void enter(int room) {
        roomId = room;
        assertEquals(201, ask(Protocol.CUserLoginRoom.newBuilder().setUid(uid).setSeqid(nextSeq()).setRoomid(room).build(),
                Protocol.CUserLoginRoomRes.class).getRescode());
    }

    Protocol.CUserMessageSendRes say(int type, String text) {
        return ask(Protocol.CUserMessageSend.newBuilder().setUid(uid).setSeqid(nextSeq()).setRoomid(roomId)
                .setMsgtype(type).setMsginfo(ByteString.copyFromUtf8(text)).build(), Protocol.CUserMessageSendRes.class);
    }

    void follow(int touid) {
        assertEquals(201, ask(Protocol.CUserFollow.newBuilder().setUid(uid).setSeqid(nextSeq()).setOptype(1)
                .setTouid(touid).build(), Protocol.CUserFollowRes.class).getRescode());
    }

    Protocol.CUserImMsgSendRes sendText(int touid, String text) {
        return ask(Protocol.CUserImMsgSend.newBuilder().setUid(uid).setSeqid(nextSeq()).setMsgtype(1)
                .setTouid(touid).setChatinfo(ByteString.copyFromUtf8(text)).build(), Protocol.CUserImMsgSendRes.class);
    }

    void send(MessageLite msg) {
        channel.writeAndFlush(msg).syncUninterruptibly();
    }

    /** Sends a request and takes the first reply of this type received. */
    <T> T ask(MessageLite request, Class<T> replyType) {
        send(request);
        return await(replyType);
    }

    /** Waits for a received message of this type and takes it off the list. */
    <T> T await(Class<T> type) {
        return await(type, r -> true);
    }

    /** Waits (up to 10 s) for a received message of this type that matches, and takes it off the list. */
    <T> T await(Class<T> type, Predicate<T> match) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            for (Object o : received) {
                if (type.isInstance(o) && match.test(type.cast(o))) {
                    received.remove(o);
                    return type.cast(o);
                }
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " for uid " + uid + "; got " + received);
    }

    <T> int count(Class<T> type, Predicate<T> match) {
        int n = 0;
        for (Object o : received) {
            if (type.isInstance(o) && match.test(type.cast(o))) {
                n++;
            }
        }
        return n;
    }

    @Override
    public void close() {
        channel.close().syncUninterruptibly();
        group.shutdownGracefully(0, 1, TimeUnit.SECONDS).syncUninterruptibly();
    }
}
