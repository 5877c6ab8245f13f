/*
 * Cuts the inbound Netty stream into frames and parses each body as a protobuf message. Each frame
 * starts with a 12-byte header of three big-endian ints: total length, message number and an
 * ignored third field. decode waits until a whole frame is available, then passes a slice of the
 * body to messageDecode. messageDecode picks a parser by message number and adds the parsed
 * message to out.
 */
package com.torrizo.hilolive.protocol;

import android.util.Log;

import com.torrizo.hilolive.request.MessageFactory;
import com.google.protobuf.MessageLite;
import com.google.protobuf.Parser;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.util.List;

public class FunnyDecoder extends ByteToMessageDecoder {

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf buf, List<Object> out) {
        try {
            if (buf.readableBytes() < 12) {
                return;
            }

            // 标记包头开始的index
            buf.markReaderIndex();

            // 读取包长度
            int length = buf.readInt();

            // 读取消息号
            int messageType = buf.readInt();

            // 包头第三个字段，不使用
            int seq = buf.readInt();
            Log.d("MessageType:", messageType + "");
            // The length field counts the header too, so a value of 30 means 18 body bytes must be
            // readable. If fewer are available, the reader index returns to the mark so the header
            // is read again when more bytes arrive.
            if (buf.readableBytes() < length - 12) {
                buf.resetReaderIndex();
                return;
            }
            length = length - 12;

            // readSlice moves past the body, so the next call starts on the following frame.
            messageDecode(ctx, buf.readSlice(length), out, messageType);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void messageDecode(ChannelHandlerContext ctx, ByteBuf buf, List<Object> out, int messageType) {
        try {
            MessageLite protoBuffer;

            int length = buf.readableBytes();
            // 解析包
            byte[] array;
            int offset;
            // A heap buffer is parsed in place from its backing array, starting at arrayOffset
            // plus readerIndex; any other buffer is first copied into a new array.
            if (buf.hasArray()) { // 是否有支持该缓冲区的byte数组
                array = buf.array();
                offset = buf.arrayOffset() + buf.readerIndex();
            } else {
                array = new byte[length];
                buf.getBytes(buf.readerIndex(), array, 0, length);
                offset = 0;
            }
            // 获取解析器
            Parser<?> parser = MessageFactory.createMessage(messageType).getParserForType();
            protoBuffer = (MessageLite) parser.parseFrom(array, offset, length);

            // 添加已解析的对象
            out.add(protoBuffer);
        } catch (Throwable e) {
            // A parse failure is printed and nothing is added to out. The body was already
            // consumed by readSlice, so the stream stays aligned on the next frame.
            e.printStackTrace();
        }
    }

}
