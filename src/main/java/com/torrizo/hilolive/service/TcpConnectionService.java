/*
 * Keeps one long-lived TCP connection to the server with Netty on a background thread, and sends a
 * usage heartbeat every five minutes while a channel exists. onStartCommand drops new starts while
 * the application's tcpConnecting flag is set. Otherwise a worker thread starts the heartbeat
 * timer and runs initNetwork, which picks an address by connType, tries it, and on failure tries
 * one fallback. connectToServer blocks that worker until the channel closes, so the thread lives
 * as long as the connection. The channel, timer and connection flags live in the application
 * singleton, which onUnbind and onDestroy clear to end the connection.
 */
package com.torrizo.hilolive.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.torrizo.hilolive.HiloLiveApplication;
import com.torrizo.hilolive.request.MessageBuilder;
import com.torrizo.hilolive.protocol.FunnyDecoder;
import com.torrizo.hilolive.protocol.FunnyEncoder;
import com.torrizo.hilolive.protocol.ProtobufClientHandler;
import com.torrizo.hilolive.utils.NetUtils;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.timeout.IdleStateHandler;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 *TCP Socket长连接Service
 */
public class TcpConnectionService extends Service {

    /**
     * Returned to every binding client; its getService hands back this instance so the client can
     * call the service directly.
     */
    private final IBinder binder = new LocalBinder();
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        Log.i("TcpConnectionService", "Received start id " + startId + ": " + intent);

        // A start intent without the extra is treated as type 2, the cached linkd address; type 1
        // goes to the LBS host.
        final int connType = intent.getIntExtra("connType", 2);

        // 如果当前正在连接，后续连接请求将忽略
        if (HiloLiveApplication.getInstance().tcpConnecting){
            Log.e("TcpConnectionService", "当前有tcp正在连接");
            return START_NOT_STICKY;
        }else {
            // Set before the worker starts, so a second start request arriving during the connect
            // attempt is dropped; connectToServer clears it once the channel is up.
            HiloLiveApplication.getInstance().tcpConnecting = true;
        }

        new Thread(){
            @Override
            public void run() {
                startHeartbeat();
                initNetwork(connType);
            }
        }.start();

        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * 网络初始化
     * netty连线服务器。
     */
    public void initNetwork(int connType){
        String server_address;
        Integer server_port;
        HiloLiveApplication.getInstance().connType = connType;
        if (connType == 1){
            server_address = NetUtils.serverHost("lbs.example");
            server_port = NetUtils.serverLbsPort(22030);
        }else{
            server_address = HiloLiveApplication.getInstance().imageCache.getString("linkDIP");
            String linkdPort = HiloLiveApplication.getInstance().imageCache.getString("linkDPort");
            server_port = linkdPort == null ? 0 : Integer.valueOf(linkdPort);
        }

        Log.d("look here", "initNetwork ip"+server_address+" port "+server_port+" connType "+connType);
        // connectToServer returns true only after a connection was made and later closed, so the
        // fallback runs only when the first connect fails. Type 2 falls back to the backup linkd
        // address when one is set, type 1 to a second LBS host; the fallback's result is not
        // checked.
        if (!this.connectToServer(server_address,server_port))
        {
            if (connType == 2){
                server_address = HiloLiveApplication.getInstance().backupLinkdIp;
                server_port = HiloLiveApplication.getInstance().backupLinkdPort;
                if (server_address != "" && server_port != 0){
                    this.connectToServer(server_address,server_port);
                }
            }else {
                this.connectToServer(NetUtils.serverHost("203.0.113.20"),NetUtils.serverLbsPort(22030));
            }
        }

        // Cleared on every path, including when both attempts fail, so the next start request is
        // accepted.
        HiloLiveApplication.getInstance().tcpConnecting = false;
        HiloLiveApplication.getInstance().connecting = false;
    }

    /**
     * 链接服务器
     * 1、初始化 Bootstrap 对象、NioSocketChannel 对象、pipeline 等。
     * 2、Wait for channel establishment to finish. 等待网络连接完成，然后取得 NioSocketChannel 实例。
     * 3、When channel.closeFuture().sync() returns, the connection has closed， 关闭网络
     */
    private boolean connectToServer(String server_address, Integer server_port) {
        // Each attempt owns its own event loop group, shut down in finally once the connect fails
        // or the channel closes.
        EventLoopGroup eventLoopGroup = new NioEventLoopGroup();
        try {
            Bootstrap bootstrap = new Bootstrap();
            // A connect taking longer than 10000 ms fails; keep-alive and no-delay are set on the
            // socket.
            bootstrap
                    .group(eventLoopGroup)
                    .channel(NioSocketChannel.class)
                    .option( ChannelOption.SO_KEEPALIVE, true)
                    .option( ChannelOption.TCP_NODELAY, true)
                    .option( ChannelOption.CONNECT_TIMEOUT_MILLIS, 10000)
                    .remoteAddress(server_address, server_port)
                    .handler( new ChannelInitializer() {
                        @Override
                        protected void initChannel(Channel ch) {
                            initPipeline((SocketChannel) ch);
                        }

                        // Inbound bytes pass the idle handler, FunnyDecoder and then
                        // ProtobufClientHandler; outbound writes go back through FunnyEncoder.
                        // IdleStateHandler(20,3,0) raises an event after 20 s without a read or 3
                        // s without a write, with the all-idle check off; handling those events is
                        // left to the later handlers.
                        protected void initPipeline(SocketChannel channel) {
                            channel.pipeline()
                                    .addLast(new IdleStateHandler(20,3,0))
                                    .addLast(new FunnyDecoder())
                                    .addLast(new FunnyEncoder())
                                    .addLast(new ProtobufClientHandler());
                        }
                    });
            Log.d("TcpConnectionService", "start to connect to server");
            // sync() waits for the connect and rethrows its failure, which the catch logs before
            // false is returned.
            ChannelFuture f = bootstrap.connect(server_address, server_port).sync();

            if (f.isSuccess()) {
                HiloLiveApplication.getInstance().socketChannel = (SocketChannel) f.channel();
                Log.d("TcpConnectionService", "connect server  成功---------");
                // Cleared before blocking, so these flags cover only the connect phase, not the
                // open connection.
                HiloLiveApplication.getInstance().tcpConnecting = false;
                HiloLiveApplication.getInstance().connecting = false;
                // Blocks this worker thread until the channel closes, for example when onUnbind or
                // onDestroy call close().
                f.channel().closeFuture().sync();
                Log.d("TcpConnectionService", "Fishish connect to server");
                // Stopping the timer once the connection ends lets a later startHeartbeat create a
                // fresh one.
                if (HiloLiveApplication.getInstance().heartbeatTimer != null){
                    HiloLiveApplication.getInstance().heartbeatTimer.cancel();
                    HiloLiveApplication.getInstance().heartbeatTimer = null;
                }
                return true;
            }else {
                Log.d("look here", "connect server  失败---------");
                HiloLiveApplication.getInstance().tcpConnecting = false;
                HiloLiveApplication.getInstance().connecting = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            eventLoopGroup.shutdownGracefully();
        }
        return false;
    }

    /**
     * 启动心跳计数器
     */
    public void startHeartbeat(){
        // A new timer is made only while the application holds none; the field is cleared after a
        // connection ends and in onDestroy.
        if (HiloLiveApplication.getInstance().heartbeatTimer == null){
            Timer heartbeatTimer = new Timer();
            TimerTask timerTaskHeartbeat = new TimerTask() {
                @Override
                public void run() {
                    // 心跳请求
                    if (HiloLiveApplication.getInstance().socketChannel != null){
                        int activeTime = 0;
                        // In the background, the seconds since lastStatTime are added to the
                        // pending total and lastStatTime moves on: pending 30, lastStatTime 1000
                        // and now 1300 send 330 and set lastStatTime to 1300. In the foreground
                        // only the pending total is sent. Either way it is reset to 0.
                        if (HiloLiveApplication.getInstance().inBackground){
                            //当前时间数1970年1月1号到现在
                            int nowSeconds = (int) (new Date().getTime()/1000);
                            activeTime = HiloLiveApplication.getInstance().pendingActiveTime + (nowSeconds - HiloLiveApplication.getInstance().lastStatTime);
                            HiloLiveApplication.getInstance().lastStatTime = nowSeconds;
                        }else{
                            activeTime = HiloLiveApplication.getInstance().pendingActiveTime;
                        }
                        HiloLiveApplication.getInstance().pendingActiveTime = 0;
                        HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildUserTimeStatMessage(activeTime), false);
                    }
                }
            };
            HiloLiveApplication.getInstance().heartbeatTimer = heartbeatTimer;
            // First run five minutes after scheduling, then every five minutes.
            heartbeatTimer.schedule(timerTaskHeartbeat, 1000 * 60 * 5, 1000 * 60 * 5); // 5分钟发送一次心跳
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Closing the channel lets closeFuture().sync() in connectToServer return, which ends the
        // worker thread and stops the heartbeat.
        if (null != HiloLiveApplication.getInstance().socketChannel) {
            HiloLiveApplication.getInstance().socketChannel.close();
        }
        HiloLiveApplication.getInstance().socketChannel = null;
        return super.onUnbind(intent);
    }


    public class LocalBinder extends Binder{

        public TcpConnectionService getService() {
            return TcpConnectionService.this;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != HiloLiveApplication.getInstance().socketChannel) {
            HiloLiveApplication.getInstance().socketChannel.close();
        }
        HiloLiveApplication.getInstance().socketChannel = null;
        Log.e("TcpConnectionService", "TCP onDestroy");
        if (HiloLiveApplication.getInstance().heartbeatTimer != null){
            HiloLiveApplication.getInstance().heartbeatTimer.cancel();
            HiloLiveApplication.getInstance().heartbeatTimer = null;
        }

    }
}
