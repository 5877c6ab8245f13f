/*
 * Turns an outgoing protobuf message or builder into one framed buffer in the layout FunnyDecoder
 * reads. The frame is three big-endian ints followed by the serialized body: the total length
 * including the 12 header bytes, the message number from MessageIdResolver, and the application's
 * selfUid. A builder is built before it is sized and written. Input that is neither a message nor
 * a builder adds nothing to out.
 */
package com.torrizo.hilolive.protocol;

import android.util.Log;

import com.torrizo.hilolive.HiloLiveApplication;
import com.torrizo.hilolive.request.MessageIdResolver;
import com.google.protobuf.MessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageEncoder;

import java.nio.ByteBuffer;
import java.util.List;

public class FunnyEncoder extends MessageToMessageEncoder<MessageLiteOrBuilder> {
    private static final String TAG = "FunnyEncoder";

    @Override
    protected void encode(ChannelHandlerContext ctx, MessageLiteOrBuilder msg, List<Object> out) {
        try {
            Log.d(TAG, "encode");
            // 获取消息号
            int messageType = MessageIdResolver.getMessageId(msg);
            Log.d(TAG, messageType + "");
            ByteBuffer byteBuffer = null;
            if (msg instanceof MessageLite) {
                Log.d(TAG, "encode MessageLite");
                int length = ((MessageLite) msg).getSerializedSize();
                // The frame size is the body plus 12 header bytes; for example, a 20-byte body
                // gives a 32-byte buffer with a length field of 32.
                byteBuffer = ByteBuffer.allocate(12 + length);
                // 消息包长度
                byteBuffer.putInt(12 + length);
                // 消息号
                byteBuffer.putInt(messageType);
                // 包头第三个字段
                byteBuffer.putInt(HiloLiveApplication.getInstance().selfUid);
                // 消息体数据
                byteBuffer.put(((MessageLite) msg).toByteArray());
                // The buffer is full at this point, so wrapping its whole backing array emits
                // exactly one frame.
                out.add(Unpooled.wrappedBuffer(byteBuffer.array()));
            } else if (msg instanceof MessageLite.Builder) {
                Log.d(TAG, "encode MessageLite.Builder");
                int length = ((MessageLite.Builder) msg).build().getSerializedSize();
                byteBuffer = ByteBuffer.allocate(12 + length);
                // 消息包长度
                byteBuffer.putInt(12 + length);
                // 消息号
                byteBuffer.putInt(messageType);
                // 包头第三个字段
                byteBuffer.putInt(HiloLiveApplication.getInstance().selfUid);
                // 消息体数据
                byteBuffer.put(((MessageLite.Builder) msg).build().toByteArray());
                out.add(Unpooled.wrappedBuffer(byteBuffer.array()));
            }

        } catch (Throwable e) {
            // Any throwable is printed, and nothing reaches out for this message.
            e.printStackTrace();
        }
    }

}
