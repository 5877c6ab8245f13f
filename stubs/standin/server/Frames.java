// Stands in for the game server's side of the app's TCP frames: the layout
// com.torrizo.hilolive.protocol.FunnyDecoder/FunnyEncoder read and write (a 12-byte big-endian
// header: total length including the header, message id, uid; then the protobuf body).
package standin.server;

import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.MessageLite;
import com.torrizo.hilolive.protocol.Protocol;
import com.torrizo.hilolive.request.MessageFactory;
import com.torrizo.hilolive.request.MessageIdResolver;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.MessageToByteEncoder;
import io.netty.handler.codec.MessageToMessageDecoder;

public final class Frames {

    /**
     * Wire id -> message type, for what clients send. The app's FunnyEncoder numbers a message with
     * MessageIdResolver, so the inverse of that mapping reads exactly what a client writes. (Its
     * request-only ids such as 1041 or 1057 are not in MessageFactory, and MessageFactory logs
     * through android.util.Log, which a plain JVM cannot call; it is asked only for ids the
     * resolver does not give.)
     */
    private static final Map<Integer, MessageLite> TYPES = new HashMap<Integer, MessageLite>();

    static {
        for (Class<?> c : Protocol.class.getDeclaredClasses()) {
            if (!GeneratedMessageV3.class.isAssignableFrom(c)) {
                continue;
            }
            try {
                MessageLite instance = (MessageLite) c.getMethod("getDefaultInstance").invoke(null);
                int id = MessageIdResolver.getMessageId(instance);
                if (id != 0 && !TYPES.containsKey(id)) {
                    TYPES.put(id, instance);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private Frames() {
    }

    /** The type a client's frame with this id carries, or null. */
    public static MessageLite typeOf(int id) {
        MessageLite type = TYPES.get(id);
        if (type == null) {
            try {
                type = MessageFactory.createMessage(id);
            } catch (Throwable t) {
                // outside Robolectric android.util.Log cannot run; the id stays unknown
            }
        }
        return type;
    }

    /** One inbound frame: its header fields and the parsed body. */
    public static final class Frame {
        public final int id;
        public final int uid;
        public final MessageLite body;

        Frame(int id, int uid, MessageLite body) {
            this.id = id;
            this.uid = uid;
            this.body = body;
        }
    }

    /** Cuts the byte stream into whole frames (the length field counts the header too). */
    public static LengthFieldBasedFrameDecoder splitter() {
        return new LengthFieldBasedFrameDecoder(16 * 1024 * 1024, 0, 4, -4, 0);
    }

    /**
     * The id MessageFactory reads a reply type under, for the few replies (CUserLoginRoomRes,
     * CUserTaskSendRes, RoomGameDataInitRes) MessageIdResolver does not list, since the app never
     * sends them; 0 when there is none (or MessageFactory cannot run here).
     */
    static int replyId(MessageLite msg) {
        for (int id = 1001; id <= 1200; id++) {
            MessageLite type = typeOf(id);
            if (type != null && type.getClass() == msg.getClass()) {
                return id;
            }
        }
        return 0;
    }

    /** Parses one whole frame into a {@link Frame}; an unknown id or a bad body is logged and dropped. */
    public static final class Decoder extends MessageToMessageDecoder<ByteBuf> {
        @Override
        protected void decode(ChannelHandlerContext ctx, ByteBuf buf, List<Object> out) throws Exception {
            buf.readInt();
            int id = buf.readInt();
            int uid = buf.readInt();
            byte[] body = new byte[buf.readableBytes()];
            buf.readBytes(body);
            MessageLite type = typeOf(id);
            if (type == null) {
                ServerStandIn.log("unknown message id " + id + " from uid " + uid + ", dropped");
                return;
            }
            out.add(new Frame(id, uid, type.getParserForType().parseFrom(body)));
        }
    }

    /** Writes a reply as FunnyDecoder reads it, with the id MessageIdResolver gives its type. */
    public static final class Encoder extends MessageToByteEncoder<MessageLite> {
        private final Session session;

        public Encoder(Session session) {
            this.session = session;
        }

        @Override
        protected void encode(ChannelHandlerContext ctx, MessageLite msg, ByteBuf out) {
            int id = MessageIdResolver.getMessageId(msg);
            if (id == 0) {
                id = replyId(msg);
            }
            if (id == 0) {
                ServerStandIn.log("no message id for " + msg.getClass().getSimpleName() + "; the app cannot read it");
            }
            byte[] body = msg.toByteArray();
            out.writeInt(12 + body.length);
            out.writeInt(id);
            out.writeInt(session.uid);
            out.writeBytes(body);
        }
    }
}
