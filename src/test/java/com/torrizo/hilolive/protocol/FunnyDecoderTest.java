/*
 * Drives FunnyDecoder inside a Netty EmbeddedChannel: hand-built frames go in with writeInbound,
 * and parsed protobuf messages come out with readInbound. One test checks that a message id
 * selects the message type. The other splits one frame across writes and packs the rest of it
 * together with a second frame into one buffer.
 */
package com.torrizo.hilolive.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;

/** Frames built by hand: a 12-byte big-endian header (total length, message id, uid), then the body. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FunnyDecoderTest {

    /**
     * The length field counts the 12-byte header too. For example, a 10-byte body gives a length
     * of 22.
     */
    private static ByteBuf frame(int messageId, int uid, byte[] body) {
        ByteBuf buf = Unpooled.buffer();
        buf.writeInt(12 + body.length).writeInt(messageId).writeInt(uid).writeBytes(body);
        return buf;
    }

    @Test
    public void frameBecomesTheMessageOfItsId() {
        EmbeddedChannel channel = new EmbeddedChannel(new FunnyDecoder());
        byte[] body = Protocol.CSystemNotify.newBuilder()
                .setSysinfo(com.google.protobuf.ByteString.copyFromUtf8("maintenance")).build().toByteArray();
        // Id 1119 decodes as CSystemNotify; the uid 5 is not checked.
        channel.writeInbound(frame(1119, 5, body));
        Object msg = channel.readInbound();
        assertTrue(msg instanceof Protocol.CSystemNotify);
        assertEquals("maintenance", ((Protocol.CSystemNotify) msg).getSysinfo().toStringUtf8());
    }

    @Test
    public void partialFrameWaitsForTheRest() {
        EmbeddedChannel channel = new EmbeddedChannel(new FunnyDecoder());
        ByteBuf whole = frame(1008, 9, Protocol.CUserLinkdLoginRes.newBuilder().setResCode(201).build().toByteArray());
        ByteBuf second = frame(1024, 9, Protocol.CUserPingRes.newBuilder().setRescode(200).build().toByteArray());
        // The first 8 bytes hold only the length and the id, so the header is incomplete and
        // nothing is emitted.
        channel.writeInbound(whole.readRetainedSlice(8));
        assertNull(channel.readInbound());
        // Now the 12-byte header plus 2 body bytes have arrived, still short of the stated length.
        channel.writeInbound(whole.readRetainedSlice(6));
        assertNull(channel.readInbound());
        // Both slices moved whole's readerIndex forward, so only its remaining body bytes are
        // wrapped, followed by all of second.
        channel.writeInbound(Unpooled.wrappedBuffer(whole, second));
        assertEquals(201, ((Protocol.CUserLinkdLoginRes) channel.readInbound()).getResCode());
        assertEquals(200, ((Protocol.CUserPingRes) channel.readInbound()).getRescode());
        // Both frames were used up exactly, with no trailing bytes producing a further message.
        assertNull(channel.readInbound());
    }
}
