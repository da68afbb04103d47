/*
 * Shared constants for the socket layer: message description strings that route incoming payloads,
 * JSON field and HTTP header names, error codes, binary frame sizes and mask flags.
 */
package com.brivatia.sunlogin.socket.constant;

public interface WebSocketDao {

    /**
     * Copied into the DEBUG fields of MessageParse and WebSocketMQ.
     */
    boolean DEBUG = false;

    /**
     * Matched against Metadata descriptions in MessageParse and WebSocketMQ to choose how a
     * payload is handled.
     */
    interface DESCRIPTION {
        String SECURITY_DISCONNECT = "security/Disconnect";
        String CLIENT_MESSAGE = "client-message/ClientMessage";
        String BROKER_SESSION = "broker/Session";
        String ERROR_STDERR = "errors/StdErr";
        String UPDATE_REMOTE_BLACKLIST = "remote-blacklist/UserClientBlacklists";
    }

    interface CONSTANT_INFO {
        String SECRET = "secret";
        String LOGIN_TARGET = "login_target";
        String CLIENT_ID = "client_id";
        String CLIENT_AUTH = "client_auth";
        String EX_CLIENT_ID = "EX-Clientid";
        String EX_CLIENT_AUTH = "EX-Client-Auth";
        int INVALID_AUTHORIZATION = 16408581;
        String RETRY_AFTER = "Retry-After";
        String PARSE_JSON_ERROR_MSG = "parse_json_error_msg";
        String USER_AGENT = "User-Agent";
        String REQUEST_TIME = "request_time";
        String WSS_LOGIN_INFO = "Wss-Login-Info";
        String END_POINT = "endpoint";
        String AUTH = "auth";
        String EXPIRE_TTL = "expire_ttl";
        /**
         * Together with PARSE_JSON_ERROR_MSG, this builds the ApiException that
         * WebSocketUtils.error emits.
         */
        int PARSE_JSON_ERROR_CODE = 1010;

        /**
         * Fixed frame header read by MessageParse: 8 bytes of serial number, 1 of data type, 1 of
         * mask and 4 of header mask, totalling 14; shorter frames are dropped.
         */
        int HEADER_SIZE = 14;
        /**
         * Width of the big-endian length prefix that comes before a flexible header.
         */
        int MASK_FLEXIBLE_HEADER_LENGTH_SIZE = 4;
    }

    interface LOGIN_TYPE {
        String TYPE_WS = "ws";
        String TYPE_WSS = "wss";
    }

    interface  DISPATCH_MESSAGE {
        String DISPATCH_P2P_ADDR = "remote-access/DispatchP2PServerResponse";
    }

    interface FEATURE_TYPE {
        String TYPE_2 = "type_2";
    }

    interface MSG_MASK {
        /**
         * Compared with the 4-byte header mask field; only 1 means a flexible header follows.
         */
        int MaskFlexibleHeader = 1;
        int NoMaskFlexibleHeader = 0;
        int MaskResponse = 1 << 1;
    }

}
