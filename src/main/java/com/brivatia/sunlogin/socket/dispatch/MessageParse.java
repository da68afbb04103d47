/*
 * Decodes binary socket frames into protobuf messages and forwards them to one registered
 * IMessageParse listener. A frame is a 14-byte fixed header, an optional length-prefixed flexible
 * header, and a protobuf Payload whose Metadata description chooses the route. Broker sessions and
 * standard errors are unpacked here; anything else is passed on with its raw body. WebSocketMQ
 * registers itself as the listener when constructed, and any parse failure is caught and logged,
 * so a bad frame is dropped after a log line.
 */
package com.brivatia.sunlogin.socket.dispatch;

import android.util.Log;

import com.brivatia.sunlogin.socket.constant.WebSocketDao;
import com.brivatia.sunlogin.socket.interfaces.IMessageParse;
import com.brivatia.sunlogin.util.DataConvertUtils;

import dto.Controlclient.FlexibleHeader;
import dto.Controlclient.Metadata;
import dto.Controlclient.Payload;
import dto.Controlclient.Session;
import errors.Error.StdError;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import okio.ByteString;

public class MessageParse {

    private static final boolean DEBUG = WebSocketDao.DEBUG;
    private static final String TAG = "WebSocketManager";

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private volatile static MessageParse instance;

    public static MessageParse getInstance() {
        if (instance == null) {
            synchronized (MessageParse.class) {
                if (instance == null) {
                    instance = new MessageParse();
                }
            }
        }
        return instance;
    }

    /**
     * Holds a single listener: a later setWebSocketMessageDispatch call replaces it, and null
     * stops delivery while parsing still runs.
     */
    private IMessageParse parse;

    private MessageParse() {

    }

    public void dispatchMessage(String message) {

    }

    public void dispatchMessage(ByteString byteString) {
        try {
            if (byteString == null || byteString.size() < WebSocketDao.CONSTANT_INFO.HEADER_SIZE) {
                return;
            }
            ByteBuffer buffer = byteString.asByteBuffer();
            byte[] serialNumBytes = new byte[8];
            byte[] dataTypeBytes = new byte[1];
            byte[] maskBytes = new byte[1];
            byte[] headerMaskBytes = new byte[4];
            // Relative gets advance the buffer position, so after these four reads it sits at byte
            // 14; payloadBuffer is the same buffer object, not a slice.
            ByteBuffer payloadBuffer = buffer.get(serialNumBytes, 0, 8)
                    .get(dataTypeBytes, 0, 1)
                    .get(maskBytes, 0, 1)
                    .get(headerMaskBytes, 0, 4);
            // 消息序列号
            long serialNumber = DataConvertUtils.byteArray2Int64(serialNumBytes, ByteOrder.BIG_ENDIAN);
            // 云平台数据类型
            byte dataType = dataTypeBytes[0];
            // 数据掩码
            byte mask = maskBytes[0];
            // 1: 表示WebSocket 响应消息头不为空 0：表示WebSocket响应消息头为空
            int headerMask = DataConvertUtils.byteArray2Int(headerMaskBytes, ByteOrder.BIG_ENDIAN);
            // 消息头部长度
            int headerLength = 0;
            // Only the exact value 1 enables the flexible header: a header mask of 0x00000001
            // reads a 4-byte length and then that many header bytes.
            if (headerMask == WebSocketDao.MSG_MASK.MaskFlexibleHeader) {
                // 动态消息头长度
                byte[] headerLengthBytes = new byte[WebSocketDao.CONSTANT_INFO.MASK_FLEXIBLE_HEADER_LENGTH_SIZE];
                payloadBuffer = payloadBuffer.get(headerLengthBytes, 0, WebSocketDao.CONSTANT_INFO.MASK_FLEXIBLE_HEADER_LENGTH_SIZE);
                int headLengthValue = DataConvertUtils.byteArray2Int(headerLengthBytes, ByteOrder.BIG_ENDIAN);
                // 动态消息头内容
                byte[] headerMessages = new byte[headLengthValue];
                // A length larger than the bytes that remain makes get throw
                // BufferUnderflowException, which the outer catch logs.
                payloadBuffer.get(headerMessages, 0, headLengthValue);
                FlexibleHeader flexibleHeader = FlexibleHeader.parseFrom(headerMessages);
                // Counts the 4-byte prefix plus the header body, so a 20-byte header gives 24.
                headerLength = WebSocketDao.CONSTANT_INFO.MASK_FLEXIBLE_HEADER_LENGTH_SIZE + headLengthValue;
            }

            // 消息内容长度
            int contentLength = payloadBuffer.limit() - WebSocketDao.CONSTANT_INFO.HEADER_SIZE - headerLength;
            byte[] contentByteBuffer = new byte[contentLength];
            payloadBuffer.get(contentByteBuffer, 0, contentLength);
            Payload payload = Payload.parseFrom(contentByteBuffer);
            Metadata metadata = payload.getMd();
            String msgDescription = metadata.getDescription();
            int metadataDataType = metadata.getDataType();
            int errorCode = metadata.getErrorCode();
            // Broker session and standard error bodies are decoded here; every other description
            // goes to the listener with its undecoded body and the frame's data-type byte, not the
            // metadata one.
            if (WebSocketDao.DESCRIPTION.BROKER_SESSION.equals(msgDescription)) {
                // 会话
                Session session = Session.parseFrom(payload.getBody());
                String sessionId = session.getSessionId();
                int ttl = session.getTtl();
                if (parse != null) {
                    parse.dispatchBrokerSession(serialNumber, sessionId, ttl);
                }
            } else if (WebSocketDao.DESCRIPTION.ERROR_STDERR.equals(msgDescription)) {
                StdError error = StdError.parseFrom(payload.getBody());
                int errCode = error.getStdCode();
                String errMsg = error.getMessage();
                if (parse != null) {
                    parse.dispatchLoginError(serialNumber, errCode, errMsg);
                }
            } else {
                if (parse != null) {
                    parse.dispatchMessage(serialNumber, msgDescription, dataType, payload.getBody());
                }
            }
        } catch (Exception e) {
            Log.i(TAG, "dispatchMessage fail  exception " + e.getMessage());
        }

    }

    public void setWebSocketMessageDispatch(IMessageParse parse) {
        this.parse = parse;
    }

}
