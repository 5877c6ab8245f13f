// Stands in for the game server's record of one client connection (on the LBS or the linkd
// port): the channel, and the uid once a linkd login has succeeded on it.
package standin.server;

import com.google.protobuf.MessageLite;

import io.netty.channel.Channel;

public class Session {
    public final Channel channel;
    /** Which port the client came in on: "lbs" or "linkd". */
    public final String port;
    /** 0 until a linkd login succeeds; also written as the third header field of every reply. */
    public volatile int uid;

    Session(Channel channel, String port) {
        this.channel = channel;
        this.port = port;
    }

    public boolean loggedIn() {
        return uid != 0;
    }

    /** Sends one message to this client (a reply or a notify). */
    public void send(MessageLite msg) {
        channel.writeAndFlush(msg);
    }

    public void close() {
        channel.close();
    }
}
