package oray.sunlogin.remote_blacklist.service.entity;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

public final class RemoteUserClientBlacklistOuterClass {
    private RemoteUserClientBlacklistOuterClass() {
    }

    public static void registerAllExtensions(ExtensionRegistryLite extensionRegistryLite) {
    }

    public interface RemoteUserClientBlacklistOrBuilder extends MessageLiteOrBuilder {
        String getBlacklistClientId();

        ByteString getBlacklistClientIdBytes();

        long getBlacklistUserId();
    }

    public static final class RemoteUserClientBlacklist
            extends GeneratedMessageLite<RemoteUserClientBlacklist, RemoteUserClientBlacklist.Builder>
            implements RemoteUserClientBlacklistOrBuilder {
        public static final int BLACKLIST_CLIENT_ID_FIELD_NUMBER = 2;
        public static final int BLACKLIST_USER_ID_FIELD_NUMBER = 1;
        private static volatile Parser<RemoteUserClientBlacklist> PARSER;
        private static final RemoteUserClientBlacklist DEFAULT_INSTANCE = new RemoteUserClientBlacklist();
        private String blacklistClientId_ = "";
        private long blacklistUserId_;

        private RemoteUserClientBlacklist() {
        }

        private void clearBlacklistClientId() {
            this.blacklistClientId_ = getDefaultInstance().getBlacklistClientId();
        }

        private void clearBlacklistUserId() {
            this.blacklistUserId_ = 0;
        }

        public static RemoteUserClientBlacklist getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        @Override
        public String getBlacklistClientId() {
            return this.blacklistClientId_;
        }

        @Override
        public ByteString getBlacklistClientIdBytes() {
            return ByteString.copyFromUtf8(this.blacklistClientId_);
        }

        @Override
        public long getBlacklistUserId() {
            return this.blacklistUserId_;
        }

        private void setBlacklistClientId(String str) {
            str.getClass();
            this.blacklistClientId_ = str;
        }

        private void setBlacklistClientIdBytes(ByteString byteString) {
            checkByteStringIsUtf8(byteString);
            this.blacklistClientId_ = byteString.toStringUtf8();
        }

        private void setBlacklistUserId(long value) {
            this.blacklistUserId_ = value;
        }

        public static Parser<RemoteUserClientBlacklist> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        public static RemoteUserClientBlacklist parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
        }

        public static RemoteUserClientBlacklist parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
        }

        public static RemoteUserClientBlacklist parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistryLite);
        }

        public static RemoteUserClientBlacklist parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistryLite);
        }

        public static RemoteUserClientBlacklist parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes);
        }

        public static RemoteUserClientBlacklist parseFrom(byte[] bytes, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes, extensionRegistryLite);
        }

        public static RemoteUserClientBlacklist parseFrom(InputStream inputStream) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static RemoteUserClientBlacklist parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
        }

        public static RemoteUserClientBlacklist parseDelimitedFrom(InputStream inputStream) throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static RemoteUserClientBlacklist parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
        }

        public static RemoteUserClientBlacklist parseFrom(CodedInputStream codedInputStream) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
        }

        public static RemoteUserClientBlacklist parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream, extensionRegistryLite);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }

        public static Builder newBuilder(RemoteUserClientBlacklist remoteUserClientBlacklist) {
            return (Builder) DEFAULT_INSTANCE.createBuilder(remoteUserClientBlacklist);
        }

        @Override
        protected final Object dynamicMethod(MethodToInvoke methodToInvoke, Object arg0, Object arg1) {
            switch (methodToInvoke) {
                case NEW_MUTABLE_INSTANCE:
                    return new RemoteUserClientBlacklist();
                case NEW_BUILDER:
                    return new Builder();
                case BUILD_MESSAGE_INFO: {
                    Object[] fieldNames = {"blacklistUserId_", "blacklistClientId_"};
                    // Encoded schema: field 1 int64, field 2 UTF-8 checked string
                    return newMessageInfo(DEFAULT_INSTANCE,
                            "\0\u0002\0\0\u0001\u0002\u0002\0\0\0\u0001\u0002\u0002\u0208", fieldNames);
                }
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER: {
                    Parser<RemoteUserClientBlacklist> parser = PARSER;
                    if (parser == null) {
                        synchronized (RemoteUserClientBlacklist.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                }
                case GET_MEMOIZED_IS_INITIALIZED:
                    return (byte) 1;
                case SET_MEMOIZED_IS_INITIALIZED:
                    return null;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        static {
            GeneratedMessageLite.registerDefaultInstance(RemoteUserClientBlacklist.class, DEFAULT_INSTANCE);
        }

        public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<RemoteUserClientBlacklist, Builder> implements RemoteUserClientBlacklistOrBuilder {
            private Builder() {
                super(RemoteUserClientBlacklist.DEFAULT_INSTANCE);
            }

            @Override
            public long getBlacklistUserId() {
                return this.instance.getBlacklistUserId();
            }

            public Builder clearBlacklistUserId() {
                copyOnWrite();
                ((RemoteUserClientBlacklist) this.instance).clearBlacklistUserId();
                return this;
            }

            public Builder setBlacklistUserId(long value) {
                copyOnWrite();
                ((RemoteUserClientBlacklist) this.instance).setBlacklistUserId(value);
                return this;
            }

            @Override
            public String getBlacklistClientId() {
                return this.instance.getBlacklistClientId();
            }

            @Override
            public ByteString getBlacklistClientIdBytes() {
                return this.instance.getBlacklistClientIdBytes();
            }

            public Builder setBlacklistClientId(String str) {
                copyOnWrite();
                ((RemoteUserClientBlacklist) this.instance).setBlacklistClientId(str);
                return this;
            }

            public Builder clearBlacklistClientId() {
                copyOnWrite();
                ((RemoteUserClientBlacklist) this.instance).clearBlacklistClientId();
                return this;
            }

            public Builder setBlacklistClientIdBytes(ByteString byteString) {
                copyOnWrite();
                ((RemoteUserClientBlacklist) this.instance).setBlacklistClientIdBytes(byteString);
                return this;
            }
        }
    }

    public interface RemoteUserClientBlacklistsOrBuilder extends MessageLiteOrBuilder {
        String getClients(int i);

        ByteString getClientsBytes(int i);

        int getClientsCount();

        List<String> getClientsList();

        long getPollingTime();

        long getUsers(int i);

        int getUsersCount();

        List<Long> getUsersList();
    }

    public static final class RemoteUserClientBlacklists
            extends GeneratedMessageLite<RemoteUserClientBlacklists, RemoteUserClientBlacklists.Builder>
            implements RemoteUserClientBlacklistsOrBuilder {
        public static final int CLIENTS_FIELD_NUMBER = 2;
        private static final RemoteUserClientBlacklists DEFAULT_INSTANCE = new RemoteUserClientBlacklists();
        private static volatile Parser<RemoteUserClientBlacklists> PARSER = null;
        public static final int POLLING_TIME_FIELD_NUMBER = 3;
        public static final int USERS_FIELD_NUMBER = 1;
        private Internal.ProtobufList<String> clients_ = GeneratedMessageLite.emptyProtobufList();
        private long pollingTime_;
        private int usersMemoizedSerializedSize = -1;
        private Internal.LongList users_ = GeneratedMessageLite.emptyLongList();

        private RemoteUserClientBlacklists() {
        }

        private void addAllClients(Iterable<String> iterable) {
            ensureClientsIsMutable();
            AbstractMessageLite.addAll(iterable, this.clients_);
        }

        private void addAllUsers(Iterable<? extends Long> iterable) {
            ensureUsersIsMutable();
            AbstractMessageLite.addAll(iterable, this.users_);
        }

        private void addClients(String str) {
            str.getClass();
            ensureClientsIsMutable();
            this.clients_.add(str);
        }

        private void addClientsBytes(ByteString byteString) {
            checkByteStringIsUtf8(byteString);
            ensureClientsIsMutable();
            this.clients_.add(byteString.toStringUtf8());
        }

        private void addUsers(long value) {
            ensureUsersIsMutable();
            this.users_.addLong(value);
        }

        private void clearClients() {
            this.clients_ = GeneratedMessageLite.emptyProtobufList();
        }

        private void clearPollingTime() {
            this.pollingTime_ = 0;
        }

        private void clearUsers() {
            this.users_ = GeneratedMessageLite.emptyLongList();
        }

        private void ensureClientsIsMutable() {
            Internal.ProtobufList<String> protobufList = this.clients_;
            if (!protobufList.isModifiable()) {
                this.clients_ = GeneratedMessageLite.mutableCopy(protobufList);
            }
        }

        private void ensureUsersIsMutable() {
            Internal.LongList longList = this.users_;
            if (!longList.isModifiable()) {
                this.users_ = GeneratedMessageLite.mutableCopy(longList);
            }
        }

        public static RemoteUserClientBlacklists getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        private void setClients(int i, String str) {
            str.getClass();
            ensureClientsIsMutable();
            this.clients_.set(i, str);
        }

        private void setPollingTime(long value) {
            this.pollingTime_ = value;
        }

        private void setUsers(int i, long value) {
            ensureUsersIsMutable();
            this.users_.setLong(i, value);
        }

        public static Parser<RemoteUserClientBlacklists> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        @Override
        public String getClients(int i) {
            return this.clients_.get(i);
        }

        @Override
        public ByteString getClientsBytes(int i) {
            return ByteString.copyFromUtf8(this.clients_.get(i));
        }

        @Override
        public int getClientsCount() {
            return this.clients_.size();
        }

        @Override
        public List<String> getClientsList() {
            return this.clients_;
        }

        @Override
        public long getPollingTime() {
            return this.pollingTime_;
        }

        @Override
        public long getUsers(int i) {
            return this.users_.getLong(i);
        }

        @Override
        public int getUsersCount() {
            return this.users_.size();
        }

        @Override
        public List<Long> getUsersList() {
            return this.users_;
        }

        public static RemoteUserClientBlacklists parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
        }

        public static RemoteUserClientBlacklists parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
        }

        public static RemoteUserClientBlacklists parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistryLite);
        }

        public static RemoteUserClientBlacklists parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistryLite);
        }

        public static RemoteUserClientBlacklists parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes);
        }

        public static RemoteUserClientBlacklists parseFrom(byte[] bytes, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes, extensionRegistryLite);
        }

        public static RemoteUserClientBlacklists parseFrom(InputStream inputStream) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static RemoteUserClientBlacklists parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
        }

        public static RemoteUserClientBlacklists parseDelimitedFrom(InputStream inputStream) throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static RemoteUserClientBlacklists parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
        }

        public static RemoteUserClientBlacklists parseFrom(CodedInputStream codedInputStream) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
        }

        public static RemoteUserClientBlacklists parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream, extensionRegistryLite);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }

        public static Builder newBuilder(RemoteUserClientBlacklists remoteUserClientBlacklists) {
            return (Builder) DEFAULT_INSTANCE.createBuilder(remoteUserClientBlacklists);
        }

        @Override
        protected final Object dynamicMethod(MethodToInvoke methodToInvoke, Object arg0, Object arg1) {
            switch (methodToInvoke) {
                case NEW_MUTABLE_INSTANCE:
                    return new RemoteUserClientBlacklists();
                case NEW_BUILDER:
                    return new Builder();
                case BUILD_MESSAGE_INFO: {
                    Object[] fieldNames = {"users_", "clients_", "pollingTime_"};
                    // Encoded schema: field 1 packed int64 list, field 2 UTF-8 checked string list, field 3 int64
                    return newMessageInfo(DEFAULT_INSTANCE,
                            "\0\u0003\0\0\u0001\u0003\u0003\0\u0002\0\u0001%\u0002\u021a\u0003\u0002", fieldNames);
                }
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER: {
                    Parser<RemoteUserClientBlacklists> parser = PARSER;
                    if (parser == null) {
                        synchronized (RemoteUserClientBlacklists.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                }
                case GET_MEMOIZED_IS_INITIALIZED:
                    return (byte) 1;
                case SET_MEMOIZED_IS_INITIALIZED:
                    return null;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        static {
            GeneratedMessageLite.registerDefaultInstance(RemoteUserClientBlacklists.class, DEFAULT_INSTANCE);
        }

        public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<RemoteUserClientBlacklists, Builder> implements RemoteUserClientBlacklistsOrBuilder {
            private Builder() {
                super(RemoteUserClientBlacklists.DEFAULT_INSTANCE);
            }

            @Override
            public List<Long> getUsersList() {
                return Collections.unmodifiableList(((RemoteUserClientBlacklists) this.instance).getUsersList());
            }

            @Override
            public int getUsersCount() {
                return this.instance.getUsersCount();
            }

            @Override
            public long getUsers(int i) {
                return this.instance.getUsers(i);
            }

            public Builder setUsers(int i, long value) {
                copyOnWrite();
                ((RemoteUserClientBlacklists) this.instance).setUsers(i, value);
                return this;
            }

            public Builder addUsers(long value) {
                copyOnWrite();
                ((RemoteUserClientBlacklists) this.instance).addUsers(value);
                return this;
            }

            public Builder addAllUsers(Iterable<? extends Long> iterable) {
                copyOnWrite();
                ((RemoteUserClientBlacklists) this.instance).addAllUsers(iterable);
                return this;
            }

            public Builder clearUsers() {
                copyOnWrite();
                ((RemoteUserClientBlacklists) this.instance).clearUsers();
                return this;
            }

            @Override
            public List<String> getClientsList() {
                return Collections.unmodifiableList(((RemoteUserClientBlacklists) this.instance).getClientsList());
            }

            @Override
            public int getClientsCount() {
                return this.instance.getClientsCount();
            }

            @Override
            public String getClients(int i) {
                return this.instance.getClients(i);
            }

            @Override
            public ByteString getClientsBytes(int i) {
                return this.instance.getClientsBytes(i);
            }

            public Builder setClients(int i, String str) {
                copyOnWrite();
                ((RemoteUserClientBlacklists) this.instance).setClients(i, str);
                return this;
            }

            public Builder addClients(String str) {
                copyOnWrite();
                ((RemoteUserClientBlacklists) this.instance).addClients(str);
                return this;
            }

            public Builder addAllClients(Iterable<String> iterable) {
                copyOnWrite();
                ((RemoteUserClientBlacklists) this.instance).addAllClients(iterable);
                return this;
            }

            public Builder clearClients() {
                copyOnWrite();
                ((RemoteUserClientBlacklists) this.instance).clearClients();
                return this;
            }

            public Builder addClientsBytes(ByteString byteString) {
                copyOnWrite();
                ((RemoteUserClientBlacklists) this.instance).addClientsBytes(byteString);
                return this;
            }

            @Override
            public long getPollingTime() {
                return this.instance.getPollingTime();
            }

            public Builder setPollingTime(long value) {
                copyOnWrite();
                ((RemoteUserClientBlacklists) this.instance).setPollingTime(value);
                return this;
            }

            public Builder clearPollingTime() {
                copyOnWrite();
                ((RemoteUserClientBlacklists) this.instance).clearPollingTime();
                return this;
            }
        }
    }
}
