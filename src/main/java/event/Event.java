package event;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class Event {

   private Event() {
   }

   public static void registerAllExtensions(ExtensionRegistryLite registry) {
   }

   public interface RemoteStateOrBuilder
      extends MessageLiteOrBuilder {
      /**
       * <code>int64 remote_id = 1;</code>
       * @return The remoteId.
       */
      long getRemoteId();

      /**
       * <code>string fastcode = 2;</code>
       * @return The fastcode.
       */
      String getFastcode();

      /**
       * <code>string fastcode = 2;</code>
       * @return The bytes for fastcode.
       */
      ByteString getFastcodeBytes();

      /**
       * <code>int32 state = 3;</code>
       * @return The state.
       */
      int getState();

      /**
       * <code>string addr = 4;</code>
       * @return The addr.
       */
      String getAddr();

      /**
       * <code>string addr = 4;</code>
       * @return The bytes for addr.
       */
      ByteString getAddrBytes();

      /**
       * <code>string version = 5;</code>
       * @return The version.
       */
      String getVersion();

      /**
       * <code>string version = 5;</code>
       * @return The bytes for version.
       */
      ByteString getVersionBytes();

      /**
       * <code>string os_name = 6;</code>
       * @return The osName.
       */
      String getOsName();

      /**
       * <code>string os_name = 6;</code>
       * @return The bytes for osName.
       */
      ByteString getOsNameBytes();

      /**
       * <code>string ip = 7;</code>
       * @return The ip.
       */
      String getIp();

      /**
       * <code>string ip = 7;</code>
       * @return The bytes for ip.
       */
      ByteString getIpBytes();

      /**
       * <code>string server_ip = 8;</code>
       * @return The serverIp.
       */
      String getServerIp();

      /**
       * <code>string server_ip = 8;</code>
       * @return The bytes for serverIp.
       */
      ByteString getServerIpBytes();
   }

   /**
    * Protobuf type {@code RemoteState}
    */
   public  static final class RemoteState extends
      GeneratedMessageLite<RemoteState, RemoteState.Builder> implements
      RemoteStateOrBuilder {
      private RemoteState() {
         fastcode_ = "";
         addr_ = "";
         version_ = "";
         osName_ = "";
         ip_ = "";
         serverIp_ = "";
      }

      public static final int REMOTE_ID_FIELD_NUMBER = 1;
      private long remoteId_;
      /**
       * <code>int64 remote_id = 1;</code>
       * @return The remoteId.
       */
      @Override
      public long getRemoteId() {
         return remoteId_;
      }

      /**
       * <code>int64 remote_id = 1;</code>
       * @param value The remoteId to set.
       */
      private void setRemoteId(long value) {
         remoteId_ = value;
      }

      /**
       * <code>int64 remote_id = 1;</code>
       */
      private void clearRemoteId() {

         remoteId_ = 0L;
      }

      public static final int FASTCODE_FIELD_NUMBER = 2;
      private String fastcode_;
      /**
       * <code>string fastcode = 2;</code>
       * @return The fastcode.
       */
      @Override
      public String getFastcode() {
         return fastcode_;
      }
      /**
       * <code>string fastcode = 2;</code>
       * @return The bytes for fastcode.
       */
      @Override
      public ByteString
      getFastcodeBytes() {
         return ByteString.copyFromUtf8(fastcode_);
      }
      /**
       * <code>string fastcode = 2;</code>
       * @param value The fastcode to set.
       */
      private void setFastcode(
         String value) {
         value.getClass();

         fastcode_ = value;
      }
      /**
       * <code>string fastcode = 2;</code>
       */
      private void clearFastcode() {

         fastcode_ = getDefaultInstance().getFastcode();
      }
      /**
       * <code>string fastcode = 2;</code>
       * @param value The bytes for fastcode to set.
       */
      private void setFastcodeBytes(
         ByteString value) {
         checkByteStringIsUtf8(value);
         fastcode_ = value.toStringUtf8();

      }

      public static final int STATE_FIELD_NUMBER = 3;
      private int state_;
      /**
       * <code>int32 state = 3;</code>
       * @return The state.
       */
      @Override
      public int getState() {
         return state_;
      }

      /**
       * <code>int32 state = 3;</code>
       * @param value The state to set.
       */
      private void setState(int value) {
         state_ = value;
      }

      /**
       * <code>int32 state = 3;</code>
       */
      private void clearState() {

         state_ = 0;
      }

      public static final int ADDR_FIELD_NUMBER = 4;
      private String addr_;
      /**
       * <code>string addr = 4;</code>
       * @return The addr.
       */
      @Override
      public String getAddr() {
         return addr_;
      }
      /**
       * <code>string addr = 4;</code>
       * @return The bytes for addr.
       */
      @Override
      public ByteString
      getAddrBytes() {
         return ByteString.copyFromUtf8(addr_);
      }
      /**
       * <code>string addr = 4;</code>
       * @param value The addr to set.
       */
      private void setAddr(
         String value) {
         value.getClass();

         addr_ = value;
      }
      /**
       * <code>string addr = 4;</code>
       */
      private void clearAddr() {

         addr_ = getDefaultInstance().getAddr();
      }
      /**
       * <code>string addr = 4;</code>
       * @param value The bytes for addr to set.
       */
      private void setAddrBytes(
         ByteString value) {
         checkByteStringIsUtf8(value);
         addr_ = value.toStringUtf8();

      }

      public static final int VERSION_FIELD_NUMBER = 5;
      private String version_;
      /**
       * <code>string version = 5;</code>
       * @return The version.
       */
      @Override
      public String getVersion() {
         return version_;
      }
      /**
       * <code>string version = 5;</code>
       * @return The bytes for version.
       */
      @Override
      public ByteString
      getVersionBytes() {
         return ByteString.copyFromUtf8(version_);
      }
      /**
       * <code>string version = 5;</code>
       * @param value The version to set.
       */
      private void setVersion(
         String value) {
         value.getClass();

         version_ = value;
      }
      /**
       * <code>string version = 5;</code>
       */
      private void clearVersion() {

         version_ = getDefaultInstance().getVersion();
      }
      /**
       * <code>string version = 5;</code>
       * @param value The bytes for version to set.
       */
      private void setVersionBytes(
         ByteString value) {
         checkByteStringIsUtf8(value);
         version_ = value.toStringUtf8();

      }

      public static final int OS_NAME_FIELD_NUMBER = 6;
      private String osName_;
      /**
       * <code>string os_name = 6;</code>
       * @return The osName.
       */
      @Override
      public String getOsName() {
         return osName_;
      }
      /**
       * <code>string os_name = 6;</code>
       * @return The bytes for osName.
       */
      @Override
      public ByteString
      getOsNameBytes() {
         return ByteString.copyFromUtf8(osName_);
      }
      /**
       * <code>string os_name = 6;</code>
       * @param value The osName to set.
       */
      private void setOsName(
         String value) {
         value.getClass();

         osName_ = value;
      }
      /**
       * <code>string os_name = 6;</code>
       */
      private void clearOsName() {

         osName_ = getDefaultInstance().getOsName();
      }
      /**
       * <code>string os_name = 6;</code>
       * @param value The bytes for osName to set.
       */
      private void setOsNameBytes(
         ByteString value) {
         checkByteStringIsUtf8(value);
         osName_ = value.toStringUtf8();

      }

      public static final int IP_FIELD_NUMBER = 7;
      private String ip_;
      /**
       * <code>string ip = 7;</code>
       * @return The ip.
       */
      @Override
      public String getIp() {
         return ip_;
      }
      /**
       * <code>string ip = 7;</code>
       * @return The bytes for ip.
       */
      @Override
      public ByteString
      getIpBytes() {
         return ByteString.copyFromUtf8(ip_);
      }
      /**
       * <code>string ip = 7;</code>
       * @param value The ip to set.
       */
      private void setIp(
         String value) {
         value.getClass();

         ip_ = value;
      }
      /**
       * <code>string ip = 7;</code>
       */
      private void clearIp() {

         ip_ = getDefaultInstance().getIp();
      }
      /**
       * <code>string ip = 7;</code>
       * @param value The bytes for ip to set.
       */
      private void setIpBytes(
         ByteString value) {
         checkByteStringIsUtf8(value);
         ip_ = value.toStringUtf8();

      }

      public static final int SERVER_IP_FIELD_NUMBER = 8;
      private String serverIp_;
      /**
       * <code>string server_ip = 8;</code>
       * @return The serverIp.
       */
      @Override
      public String getServerIp() {
         return serverIp_;
      }
      /**
       * <code>string server_ip = 8;</code>
       * @return The bytes for serverIp.
       */
      @Override
      public ByteString
      getServerIpBytes() {
         return ByteString.copyFromUtf8(serverIp_);
      }
      /**
       * <code>string server_ip = 8;</code>
       * @param value The serverIp to set.
       */
      private void setServerIp(
         String value) {
         value.getClass();

         serverIp_ = value;
      }
      /**
       * <code>string server_ip = 8;</code>
       */
      private void clearServerIp() {

         serverIp_ = getDefaultInstance().getServerIp();
      }
      /**
       * <code>string server_ip = 8;</code>
       * @param value The bytes for serverIp to set.
       */
      private void setServerIpBytes(
         ByteString value) {
         checkByteStringIsUtf8(value);
         serverIp_ = value.toStringUtf8();

      }

      public static RemoteState parseFrom(
         ByteBuffer data)
         throws InvalidProtocolBufferException {
         return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
      }
      public static RemoteState parseFrom(
         ByteBuffer data,
         ExtensionRegistryLite extensionRegistry)
         throws InvalidProtocolBufferException {
         return GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, data, extensionRegistry);
      }
      public static RemoteState parseFrom(
         ByteString data)
         throws InvalidProtocolBufferException {
         return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
      }
      public static RemoteState parseFrom(
         ByteString data,
         ExtensionRegistryLite extensionRegistry)
         throws InvalidProtocolBufferException {
         return GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, data, extensionRegistry);
      }
      public static RemoteState parseFrom(byte[] data)
         throws InvalidProtocolBufferException {
         return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
      }
      public static RemoteState parseFrom(
         byte[] data,
         ExtensionRegistryLite extensionRegistry)
         throws InvalidProtocolBufferException {
         return GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, data, extensionRegistry);
      }
      public static RemoteState parseFrom(InputStream input)
         throws IOException {
         return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
      }
      public static RemoteState parseFrom(
         InputStream input,
         ExtensionRegistryLite extensionRegistry)
         throws IOException {
         return GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, input, extensionRegistry);
      }
      public static RemoteState parseDelimitedFrom(InputStream input)
         throws IOException {
         return parseDelimitedFrom(DEFAULT_INSTANCE, input);
      }
      public static RemoteState parseDelimitedFrom(
         InputStream input,
         ExtensionRegistryLite extensionRegistry)
         throws IOException {
         return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
      }
      public static RemoteState parseFrom(CodedInputStream input)
         throws IOException {
         return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
      }
      public static RemoteState parseFrom(
         CodedInputStream input,
         ExtensionRegistryLite extensionRegistry)
         throws IOException {
         return GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, input, extensionRegistry);
      }

      public static Builder newBuilder() {
         return DEFAULT_INSTANCE.createBuilder();
      }
      public static Builder newBuilder(RemoteState prototype) {
         return DEFAULT_INSTANCE.createBuilder(prototype);
      }

      /**
       * Protobuf type {@code RemoteState}
       */
      public static final class Builder extends
         GeneratedMessageLite.Builder<
            RemoteState, Builder> implements
         RemoteStateOrBuilder {
         // Construct using Event.RemoteState.newBuilder()
         private Builder() {
            super(DEFAULT_INSTANCE);
         }


         /**
          * <code>int64 remote_id = 1;</code>
          * @return The remoteId.
          */
         @Override
         public long getRemoteId() {
            return instance.getRemoteId();
         }
         /**
          * <code>int64 remote_id = 1;</code>
          * @param value The remoteId to set.
          * @return This builder for chaining.
          */
         public Builder setRemoteId(long value) {
            copyOnWrite();
            instance.setRemoteId(value);
            return this;
         }
         /**
          * <code>int64 remote_id = 1;</code>
          * @return This builder for chaining.
          */
         public Builder clearRemoteId() {
            copyOnWrite();
            instance.clearRemoteId();
            return this;
         }

         /**
          * <code>string fastcode = 2;</code>
          * @return The fastcode.
          */
         @Override
         public String getFastcode() {
            return instance.getFastcode();
         }
         /**
          * <code>string fastcode = 2;</code>
          * @return The bytes for fastcode.
          */
         @Override
         public ByteString
         getFastcodeBytes() {
            return instance.getFastcodeBytes();
         }
         /**
          * <code>string fastcode = 2;</code>
          * @param value The fastcode to set.
          * @return This builder for chaining.
          */
         public Builder setFastcode(
            String value) {
            copyOnWrite();
            instance.setFastcode(value);
            return this;
         }
         /**
          * <code>string fastcode = 2;</code>
          * @return This builder for chaining.
          */
         public Builder clearFastcode() {
            copyOnWrite();
            instance.clearFastcode();
            return this;
         }
         /**
          * <code>string fastcode = 2;</code>
          * @param value The bytes for fastcode to set.
          * @return This builder for chaining.
          */
         public Builder setFastcodeBytes(
            ByteString value) {
            copyOnWrite();
            instance.setFastcodeBytes(value);
            return this;
         }

         /**
          * <code>int32 state = 3;</code>
          * @return The state.
          */
         @Override
         public int getState() {
            return instance.getState();
         }
         /**
          * <code>int32 state = 3;</code>
          * @param value The state to set.
          * @return This builder for chaining.
          */
         public Builder setState(int value) {
            copyOnWrite();
            instance.setState(value);
            return this;
         }
         /**
          * <code>int32 state = 3;</code>
          * @return This builder for chaining.
          */
         public Builder clearState() {
            copyOnWrite();
            instance.clearState();
            return this;
         }

         /**
          * <code>string addr = 4;</code>
          * @return The addr.
          */
         @Override
         public String getAddr() {
            return instance.getAddr();
         }
         /**
          * <code>string addr = 4;</code>
          * @return The bytes for addr.
          */
         @Override
         public ByteString
         getAddrBytes() {
            return instance.getAddrBytes();
         }
         /**
          * <code>string addr = 4;</code>
          * @param value The addr to set.
          * @return This builder for chaining.
          */
         public Builder setAddr(
            String value) {
            copyOnWrite();
            instance.setAddr(value);
            return this;
         }
         /**
          * <code>string addr = 4;</code>
          * @return This builder for chaining.
          */
         public Builder clearAddr() {
            copyOnWrite();
            instance.clearAddr();
            return this;
         }
         /**
          * <code>string addr = 4;</code>
          * @param value The bytes for addr to set.
          * @return This builder for chaining.
          */
         public Builder setAddrBytes(
            ByteString value) {
            copyOnWrite();
            instance.setAddrBytes(value);
            return this;
         }

         /**
          * <code>string version = 5;</code>
          * @return The version.
          */
         @Override
         public String getVersion() {
            return instance.getVersion();
         }
         /**
          * <code>string version = 5;</code>
          * @return The bytes for version.
          */
         @Override
         public ByteString
         getVersionBytes() {
            return instance.getVersionBytes();
         }
         /**
          * <code>string version = 5;</code>
          * @param value The version to set.
          * @return This builder for chaining.
          */
         public Builder setVersion(
            String value) {
            copyOnWrite();
            instance.setVersion(value);
            return this;
         }
         /**
          * <code>string version = 5;</code>
          * @return This builder for chaining.
          */
         public Builder clearVersion() {
            copyOnWrite();
            instance.clearVersion();
            return this;
         }
         /**
          * <code>string version = 5;</code>
          * @param value The bytes for version to set.
          * @return This builder for chaining.
          */
         public Builder setVersionBytes(
            ByteString value) {
            copyOnWrite();
            instance.setVersionBytes(value);
            return this;
         }

         /**
          * <code>string os_name = 6;</code>
          * @return The osName.
          */
         @Override
         public String getOsName() {
            return instance.getOsName();
         }
         /**
          * <code>string os_name = 6;</code>
          * @return The bytes for osName.
          */
         @Override
         public ByteString
         getOsNameBytes() {
            return instance.getOsNameBytes();
         }
         /**
          * <code>string os_name = 6;</code>
          * @param value The osName to set.
          * @return This builder for chaining.
          */
         public Builder setOsName(
            String value) {
            copyOnWrite();
            instance.setOsName(value);
            return this;
         }
         /**
          * <code>string os_name = 6;</code>
          * @return This builder for chaining.
          */
         public Builder clearOsName() {
            copyOnWrite();
            instance.clearOsName();
            return this;
         }
         /**
          * <code>string os_name = 6;</code>
          * @param value The bytes for osName to set.
          * @return This builder for chaining.
          */
         public Builder setOsNameBytes(
            ByteString value) {
            copyOnWrite();
            instance.setOsNameBytes(value);
            return this;
         }

         /**
          * <code>string ip = 7;</code>
          * @return The ip.
          */
         @Override
         public String getIp() {
            return instance.getIp();
         }
         /**
          * <code>string ip = 7;</code>
          * @return The bytes for ip.
          */
         @Override
         public ByteString
         getIpBytes() {
            return instance.getIpBytes();
         }
         /**
          * <code>string ip = 7;</code>
          * @param value The ip to set.
          * @return This builder for chaining.
          */
         public Builder setIp(
            String value) {
            copyOnWrite();
            instance.setIp(value);
            return this;
         }
         /**
          * <code>string ip = 7;</code>
          * @return This builder for chaining.
          */
         public Builder clearIp() {
            copyOnWrite();
            instance.clearIp();
            return this;
         }
         /**
          * <code>string ip = 7;</code>
          * @param value The bytes for ip to set.
          * @return This builder for chaining.
          */
         public Builder setIpBytes(
            ByteString value) {
            copyOnWrite();
            instance.setIpBytes(value);
            return this;
         }

         /**
          * <code>string server_ip = 8;</code>
          * @return The serverIp.
          */
         @Override
         public String getServerIp() {
            return instance.getServerIp();
         }
         /**
          * <code>string server_ip = 8;</code>
          * @return The bytes for serverIp.
          */
         @Override
         public ByteString
         getServerIpBytes() {
            return instance.getServerIpBytes();
         }
         /**
          * <code>string server_ip = 8;</code>
          * @param value The serverIp to set.
          * @return This builder for chaining.
          */
         public Builder setServerIp(
            String value) {
            copyOnWrite();
            instance.setServerIp(value);
            return this;
         }
         /**
          * <code>string server_ip = 8;</code>
          * @return This builder for chaining.
          */
         public Builder clearServerIp() {
            copyOnWrite();
            instance.clearServerIp();
            return this;
         }
         /**
          * <code>string server_ip = 8;</code>
          * @param value The bytes for serverIp to set.
          * @return This builder for chaining.
          */
         public Builder setServerIpBytes(
            ByteString value) {
            copyOnWrite();
            instance.setServerIpBytes(value);
            return this;
         }
      }
      @Override
      @SuppressWarnings({"unchecked", "fallthrough"})
      protected final Object dynamicMethod(
         MethodToInvoke method,
         Object arg0, Object arg1) {
         switch (method) {
            case NEW_MUTABLE_INSTANCE: {
               return new RemoteState();
            }
            case NEW_BUILDER: {
               return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
               Object[] objects = new Object[] {
                  "remoteId_",
                  "fastcode_",
                  "state_",
                  "addr_",
                  "version_",
                  "osName_",
                  "ip_",
                  "serverIp_",
               };
               String info =
                  "\u0000\b\u0000\u0000\u0001\b\b\u0000\u0000\u0000\u0001\u0002\u0002\u0208\u0003" +
                     "\u0004\u0004\u0208\u0005\u0208\u0006\u0208\u0007\u0208\b\u0208";
               return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
               return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
               com.google.protobuf.Parser<RemoteState> parser = PARSER;
               if (parser == null) {
                  synchronized (RemoteState.class) {
                     parser = PARSER;
                     if (parser == null) {
                        parser =
                           new DefaultInstanceBasedParser<RemoteState>(
                              DEFAULT_INSTANCE);
                        PARSER = parser;
                     }
                  }
               }
               return parser;
            }
            case GET_MEMOIZED_IS_INITIALIZED: {
               return (byte) 1;
            }
            case SET_MEMOIZED_IS_INITIALIZED: {
               return null;
            }
         }
         throw new UnsupportedOperationException();
      }


      private static final RemoteState DEFAULT_INSTANCE;
      static {
         RemoteState defaultInstance = new RemoteState();
         // New instances are implicitly immutable so no need to make
         // immutable.
         DEFAULT_INSTANCE = defaultInstance;
         GeneratedMessageLite.registerDefaultInstance(
            RemoteState.class, defaultInstance);
      }

      public static RemoteState getDefaultInstance() {
         return DEFAULT_INSTANCE;
      }

      private static volatile com.google.protobuf.Parser<RemoteState> PARSER;

      public static com.google.protobuf.Parser<RemoteState> parser() {
         return DEFAULT_INSTANCE.getParserForType();
      }
   }

}
