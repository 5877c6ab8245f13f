package com.torrizo.hilolive.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;
import com.torrizo.hilolive.protocol.FunnyDecoder;
import com.torrizo.hilolive.protocol.FunnyEncoder;
import com.torrizo.hilolive.protocol.Protocol;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import standin.server.ServerStandIn;
import standin.server.State;

/**
 * Another user's phone: a plain client on the stand-in's linkd port speaking the app's frames
 * (the app's FunnyEncoder/FunnyDecoder), for the jobs that take two users.
 */
final class Peer implements AutoCloseable {
    final int uid;
    private final EventLoopGroup group = new NioEventLoopGroup(1);
    private final Channel channel;
    private final LinkedBlockingQueue<Object> received = new LinkedBlockingQueue<Object>();
    private int seq = 1;

    private Peer(ServerStandIn server, State.Account account) throws Exception {
        uid = account.uid;
        channel = new Bootstrap().group(group).channel(NioSocketChannel.class)
                .handler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new FunnyDecoder()).addLast(new FunnyEncoder())
                                .addLast(new SimpleChannelInboundHandler<Object>() {
                                    @Override
                                    protected void channelRead0(ChannelHandlerContext ctx, Object msg) {
                                        received.add(msg);
                                    }
                                });
                    }
                }).connect(server.host(), server.linkdPort()).sync().channel();
    }

    /** A registered user (by phone) whose client is logged in to linkd. */
    static Peer logIn(ServerStandIn server, String phone, String nickname) throws Exception {
        State.Account account = server.state().accountFor(6, phone, ByteString.copyFromUtf8(nickname));
        ByteString cookie = server.state().newCookie(account);
        Peer peer = new Peer(server, account);
        peer.send(Protocol.CUserLinkdLogin.newBuilder().setUid(account.uid).setCookie(cookie).build());
        assertEquals(201, peer.await(Protocol.CUserLinkdLoginRes.class).getResCode());
        return peer;
    }

    void send(MessageLite msg) {
        channel.writeAndFlush(msg).syncUninterruptibly();
    }

    int nextSeq() {
        return seq++;
    }

    void follow(int touid) {
        send(Protocol.CUserFollow.newBuilder().setUid(uid).setSeqid(nextSeq()).setOptype(1).setTouid(touid).build());
        await(Protocol.CUserFollowRes.class);
    }

    Protocol.CUserImMsgSendRes sendText(int touid, String text) {
        send(Protocol.CUserImMsgSend.newBuilder().setUid(uid).setSeqid(nextSeq()).setMsgtype(1)
                .setTouid(touid).setChatinfo(ByteString.copyFromUtf8(text)).build());
        return await(Protocol.CUserImMsgSendRes.class);
    }

    /** The next message of this type received (those of other types before it are kept). */
    <T> T await(Class<T> type) {
        long end = System.currentTimeMillis() + 10000;
        List<Object> skipped = new ArrayList<Object>();
        try {
            while (System.currentTimeMillis() < end) {
                Object msg = received.poll(50, TimeUnit.MILLISECONDS);
                if (type.isInstance(msg)) {
                    received.addAll(skipped);
                    return type.cast(msg);
                }
                if (msg != null) {
                    skipped.add(msg);
                }
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        received.addAll(skipped);
        fail("peer " + uid + " got no " + type.getSimpleName() + " (got " + skipped + ")");
        return null;
    }

    @Override
    public void close() {
        channel.close().syncUninterruptibly();
        group.shutdownGracefully(0, 1, TimeUnit.SECONDS).syncUninterruptibly();
    }
}
