package standin.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;
import com.torrizo.hilolive.protocol.FunnyDecoder;
import com.torrizo.hilolive.protocol.Protocol;
import com.torrizo.hilolive.request.MessageIdResolver;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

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

/**
 * The server stand-in on free ports, talked to by a plain Netty client with the app's FunnyDecoder
 * (frames to the server are written by hand in FunnyEncoder's layout, since FunnyEncoder needs the
 * app object): register-login on the LBS port, then linkd login, ping and user info on the linkd port.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerStandInTest {
    private ServerStandIn server;
    private EventLoopGroup group;

    @Before
    public void startServer() throws Exception {
        server = ServerStandIn.start(0, 0, 0);
        group = new NioEventLoopGroup(1);
    }

    @After
    public void stopServer() {
        group.shutdownGracefully(0, 1, TimeUnit.SECONDS).syncUninterruptibly();
        server.stop();
    }

    /** A connection to one port: sends as the app's FunnyEncoder does, reads with FunnyDecoder. */
    private class Client {
        final BlockingQueue<Object> received = new LinkedBlockingQueue<Object>();
        final Channel channel;
        int uid;

        Client(int port) throws InterruptedException {
            channel = new Bootstrap().group(group).channel(NioSocketChannel.class)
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
                    }).connect("127.0.0.1", port).sync().channel();
        }

        <T> T ask(MessageLite request, Class<T> replyType) throws InterruptedException {
            channel.writeAndFlush(request);
            Object reply = received.poll(5, TimeUnit.SECONDS);
            assertNotNull("no reply to " + request.getClass().getSimpleName(), reply);
            assertTrue("got " + reply.getClass().getSimpleName(), replyType.isInstance(reply));
            return replyType.cast(reply);
        }
    }

    private Protocol.CUserRegisterLoginRes registerLogin(Protocol.CUserRegisterLogin request) throws Exception {
        Client lbs = new Client(server.lbsPort());
        Protocol.CUserRegisterLoginRes res = lbs.ask(request, Protocol.CUserRegisterLoginRes.class);
        lbs.channel.close().sync();
        return res;
    }

    private static Protocol.CUserRegisterLogin.Builder deviceLogin(String deviceId) {
        return Protocol.CUserRegisterLogin.newBuilder().setSeqid(1).setLogintype(2).setDeviceId(deviceId)
                .setImei(deviceId).setNickname(ByteString.copyFromUtf8("Pixel 3")).setClientVersion(21).setSystem(1);
    }

    @Test
    public void deviceLoginThenLinkdLogin() throws Exception {
        Protocol.CUserRegisterLoginRes res = registerLogin(deviceLogin("device-1").build());
        assertNotEquals(0, res.getUid());
        assertFalse(res.getCookie().isEmpty());
        assertFalse(res.getToken().isEmpty());
        assertEquals(res.getUid(), res.getUinfo().getUid());
        assertEquals("Pixel 3", res.getUinfo().getNickname().toStringUtf8());
        assertEquals(1, res.getLogindays());
        assertFalse(res.hasVersionup());
        assertTrue(res.getConfig().getPayurl().startsWith(server.httpBase() + "/"));
        assertTrue(res.getConfig().getShareurl().toStringUtf8().startsWith(server.httpBase() + "/"));
        // One linkd: 127.0.0.1 as NetUtils.intToIp reads it (first octet lowest) -> the linkd port.
        assertEquals(1, res.getLinkdsCount());
        Map.Entry<Integer, Integer> linkd = res.getLinkdsMap().entrySet().iterator().next();
        assertEquals(0x0100007F, (int) linkd.getKey());
        assertEquals(server.linkdPort(), (int) linkd.getValue());

        // The same device gets its account back; another device gets a new one.
        assertEquals(res.getUid(), registerLogin(deviceLogin("device-1").build()).getUid());
        assertNotEquals(res.getUid(), registerLogin(deviceLogin("device-2").build()).getUid());
        res = registerLogin(deviceLogin("device-1").build());

        Client linkdClient = new Client(linkd.getValue());
        linkdClient.uid = res.getUid();
        Protocol.CUserLinkdLoginRes login = linkdClient.ask(Protocol.CUserLinkdLogin.newBuilder()
                .setUid(res.getUid()).setSeqid(2).setCookie(res.getCookie()).setDeviceId("device-1").build(),
                Protocol.CUserLinkdLoginRes.class);
        assertEquals(201, login.getResCode());

        assertEquals(201, linkdClient.ask(Protocol.CUserPing.newBuilder().setUid(res.getUid()).setSeqid(3).build(),
                Protocol.CUserPingRes.class).getRescode());

        Protocol.CGetUserInfoRes info = linkdClient.ask(Protocol.CGetUserInfo.newBuilder().setUid(res.getUid())
                .setSeqId(4).setAppid(res.getAppId()).setDetail(1).addUsers(res.getUid()).build(),
                Protocol.CGetUserInfoRes.class);
        assertEquals(res.getUid(), info.getUid());
        assertEquals(4, info.getSeqId());
        assertEquals(1, info.getInfosCount());
        assertEquals("Pixel 3", info.getInfos(0).getNickname().toStringUtf8());
    }

    @Test
    public void linkdLoginWithAnOldCookieIsRefused() throws Exception {
        Protocol.CUserRegisterLoginRes first = registerLogin(deviceLogin("device-3").build());
        Protocol.CUserRegisterLoginRes second = registerLogin(deviceLogin("device-3").build());
        Client linkdClient = new Client(server.linkdPort());
        assertNotEquals(201, linkdClient.ask(Protocol.CUserLinkdLogin.newBuilder().setUid(first.getUid())
                .setSeqid(1).setCookie(first.getCookie()).build(), Protocol.CUserLinkdLoginRes.class).getResCode());
        assertEquals(201, linkdClient.ask(Protocol.CUserLinkdLogin.newBuilder().setUid(second.getUid())
                .setSeqid(2).setCookie(second.getCookie()).build(), Protocol.CUserLinkdLoginRes.class).getResCode());
    }

    @Test
    public void smsLoginNeedsTheIssuedCode() throws Exception {
        String phone = "5550100";
        HttpURLConnection conn = (HttpURLConnection) new URL(server.httpBase()
                + "/recharege_callback/verify_code.php?mobile=" + phone).openConnection();
        assertEquals(200, conn.getResponseCode());
        InputStream in = conn.getInputStream();
        in.close();
        int code = server.state().verifyCode(phone);

        Protocol.CUserRegisterLogin.Builder sms = Protocol.CUserRegisterLogin.newBuilder().setSeqid(1)
                .setLogintype(6).setDeviceId("device-4").setTelphone(phone);
        for (int wrong : new int[]{0, code == 999999 ? 100000 : code + 1}) {
            Client lbs = new Client(server.lbsPort());
            Protocol.CSystemNotify notify = lbs.ask(sms.setVerifycode(wrong).build(), Protocol.CSystemNotify.class);
            assertFalse(notify.getSysinfo().isEmpty());
            assertTrue(lbs.channel.closeFuture().await(5, TimeUnit.SECONDS));
        }

        Protocol.CUserRegisterLoginRes res = registerLogin(sms.setVerifycode(code).build());
        assertNotEquals(0, res.getUid());
        assertEquals(phone, res.getUinfo().getTelphone());
        // Back with the saved token (no phone, no code): the same account.
        assertEquals(res.getUid(), registerLogin(Protocol.CUserRegisterLogin.newBuilder().setSeqid(2)
                .setLogintype(6).setToken(res.getToken()).build()).getUid());
    }

    @Test
    public void avatarUploadNeedsTheLoginCookie() throws Exception {
        Protocol.CUserRegisterLoginRes res = registerLogin(deviceLogin("device-5").build());
        String cookie = Base64.getEncoder().encodeToString(res.getCookie().toByteArray());
        byte[] picture = {1, 2, 3, 4, 5};
        MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        entity.addPart("file", new ByteArrayBody(picture, "avatar.png"));
        for (String c : new String[]{"bad", cookie}) {
            HttpURLConnection conn = (HttpURLConnection) new URL(server.httpBase() + "/upload/upload.php?cookie=" + c
                    + "&fid=" + res.getUid() + ".jpg&type=1").openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.addRequestProperty(entity.getContentType().getName(), entity.getContentType().getValue());
            entity.writeTo(conn.getOutputStream());
            if (c.equals("bad")) {
                assertEquals(403, conn.getResponseCode());
                continue;
            }
            assertEquals(200, conn.getResponseCode());
            JsonObject json = new JsonParser().parse(
                    new InputStreamReader(conn.getInputStream(), "UTF-8")).getAsJsonObject();
            String url = json.get("url").getAsString();
            assertEquals(server.httpBase() + "/files/" + res.getUid() + ".jpg", url);
            InputStream in = new URL(url).openStream();
            ByteArrayOutputStream got = new ByteArrayOutputStream();
            for (int b; (b = in.read()) >= 0; ) {
                got.write(b);
            }
            in.close();
            assertArrayEquals(picture, got.toByteArray());
        }
    }
}
