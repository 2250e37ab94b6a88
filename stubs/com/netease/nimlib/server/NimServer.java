// Stand-in for the NetEase NIM SDK: the in-memory IM server shared by every client in this JVM (accounts, histories, recent contacts, chat rooms and their queues).
package com.netease.nimlib.server;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.chatroom.constant.MemberQueryType;
import com.netease.nimlib.sdk.chatroom.constant.MemberType;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomKickOutEvent;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomNotificationAttachment;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomQueueChangeAttachment;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.ChatRoomQueueChangeType;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.netease.nimlib.sdk.util.Entry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Each call changes the state at once under one lock; the callbacks and observers it causes are
 * posted to the main looper, in order. The public static methods below the client operations are
 * the server side: the REST backend stand-in and tests call them.
 */
public final class NimServer {
    public static final int CODE_UNAUTHORIZED = 302;
    public static final int CODE_FORBIDDEN = 403;
    public static final int CODE_NOT_FOUND = 404;
    public static final int CODE_NOT_LOGGED_IN = 1000;
    public static final int CODE_EXCEPTION = 1001;
    public static final int CODE_FILE_MISSING = 1002;
    public static final int CODE_MUTED = 13004;

    static final Object LOCK = new Object();

    private static final Map<String, String> tokens = new HashMap<>();
    private static final Map<String, NimUser> users = new HashMap<>();
    private static final Map<String, NimSession> online = new HashMap<>();
    /** account -> peer account -> that account's copies of their messages. */
    private static final Map<String, Map<String, List<IMMessage>>> histories = new HashMap<>();
    private static final Map<String, Map<String, RecentContact>> recents = new HashMap<>();
    private static final Map<String, Room> rooms = new HashMap<>();
    private static NimSession appSession;

    private static final class Room {
        final String creator;
        final Map<String, ChatRoomMember> members = new LinkedHashMap<>();
        final Map<String, NimSession> memberSessions = new HashMap<>();
        final Map<String, MemberType> types = new HashMap<>();
        final Map<String, Boolean> muted = new HashMap<>();
        final LinkedHashMap<String, String> queue = new LinkedHashMap<>();

        Room(String creator) {
            this.creator = creator;
        }
    }

    private NimServer() {
    }

    /** The client the app's NIMClient stands for. */
    public static NimSession appSession() {
        synchronized (LOCK) {
            if (appSession == null) {
                appSession = new NimSession();
            }
            return appSession;
        }
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Where clients keep their downloaded files and the server its stored ones. */
    public static File localFileDir() {
        File dir = new File(System.getProperty("java.io.tmpdir"), "nim-stand-in");
        dir.mkdirs();
        return dir;
    }

    // ------------------------------------------------------------------ client operations

    public static NimFuture<LoginInfo> login(NimSession session, LoginInfo info) {
        synchronized (LOCK) {
            String token = tokens.get(info.getAccount());
            if (token == null || !token.equals(info.getToken())) {
                if (session.status != StatusCode.LOGINED) {
                    setStatus(session, StatusCode.PWD_ERROR);
                }
                return NimFuture.failure(CODE_UNAUTHORIZED);
            }
            if (session.status == StatusCode.LOGINED && !info.getAccount().equals(session.account)) {
                logout(session);
            }
            NimSession other = online.get(info.getAccount());
            // Any other session of the same account is kicked out, whatever kind of device it is.
            // The real server lets clients on different kinds of platform stay online together.
            if (other != null && other != session) {
                leaveRooms(other);
                setStatus(other, StatusCode.KICKOUT);
            }
            session.account = info.getAccount();
            online.put(session.account, session);
            // Login succeeds at once, so only LOGINING and LOGINED are emitted. The real SDK also
            // reports the connecting and data-sync states along the way.
            setStatus(session, StatusCode.LOGINING);
            setStatus(session, StatusCode.LOGINED);
            session.log.add(System.currentTimeMillis() + " login " + session.account);
            return NimFuture.success(info);
        }
    }

    public static void logout(NimSession session) {
        synchronized (LOCK) {
            if (session.account != null && online.get(session.account) == session) {
                online.remove(session.account);
            }
            leaveRooms(session);
            session.log.add(System.currentTimeMillis() + " logout " + session.account);
            setStatus(session, StatusCode.LOGOUT);
        }
    }

    private static void setStatus(NimSession session, StatusCode status) {
        session.status = status;
        session.emit(NimSession.STATUS, status);
    }

    private static String loggedIn(NimSession session) {
        return session.status == StatusCode.LOGINED ? session.account : null;
    }

    public static NimFuture<Void> sendMessage(NimSession session, IMMessage message) {
        if (message instanceof ChatRoomMessage) {
            return sendRoomMessage(session, (ChatRoomMessage) message);
        }
        synchronized (LOCK) {
            String from = loggedIn(session);
            if (from == null) {
                return failSend(session, message, CODE_NOT_LOGGED_IN);
            }
            if (message.getSessionType() != SessionTypeEnum.P2P || !tokens.containsKey(message.getSessionId())) {
                return failSend(session, message, CODE_NOT_FOUND);
            }
            message.setFromAccount(from);
            if (!upload(session, message)) {
                return failSend(session, message, CODE_FILE_MISSING);
            }
            message.setStatus(MsgStatusEnum.success);
            session.emit(NimSession.MSG_STATUS, message);
            session.log.add(message.getTime() + " send " + message.getUuid() + " to " + message.getSessionId());
            deliverP2P(from, message);
            return NimFuture.success(null);
        }
    }

    private static NimFuture<Void> failSend(NimSession session, IMMessage message, int code) {
        message.setStatus(MsgStatusEnum.fail);
        session.emit(NimSession.MSG_STATUS, message);
        return NimFuture.failure(code);
    }

    /** Stores the message's file on the server and gives the message its URL. */
    private static boolean upload(NimSession session, IMMessage message) {
        if (!(message.getAttachment() instanceof FileAttachment)) {
            return true;
        }
        FileAttachment attachment = (FileAttachment) message.getAttachment();
        if (attachment.getUrl() != null) {
            return true;
        }
        File source = attachment.getPath() == null ? null : new File(attachment.getPath());
        if (source == null || !source.isFile()) {
            message.setAttachStatus(AttachStatusEnum.fail);
            return false;
        }
        File stored = new File(new File(localFileDir(), "server"), message.getUuid() + "_" + source.getName());
        try {
            copy(source, stored);
        } catch (IOException e) {
            message.setAttachStatus(AttachStatusEnum.fail);
            return false;
        }
        // The URL is a file: URI for the copy under localFileDir()/server, not the HTTP address
        // the real server gives.
        attachment.setUrl(stored.toURI().toString());
        message.setAttachStatus(AttachStatusEnum.transferred);
        // There is one progress event, sent after the copy, with the transferred size equal to the
        // total. The real SDK reports progress while the upload runs.
        session.emit(NimSession.PROGRESS, new AttachmentProgress(message.getUuid(), stored.length(), stored.length()));
        return true;
    }

    private static void copy(File source, File target) throws IOException {
        target.getParentFile().mkdirs();
        Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** Files the sender's copy and the receiver's copy, and tells the receiver if it is online. */
    private static void deliverP2P(String from, IMMessage message) {
        String to = message.getSessionId();
        CustomMessageConfig config = message.getConfig();
        boolean keep = config == null || config.enableHistory;
        boolean countUnread = config == null || config.enableUnreadCount;
        if (keep) {
            store(from, to, message);
        }
        recent(from, to).update(message, false);

        NimSession receiver = online.get(to);
        IMMessage copy = new IMMessage(message, from, user(from).getName());
        if (copy.getAttachment() instanceof FileAttachment) {
            FileAttachment received = ((FileAttachment) copy.getAttachment()).copy();
            received.setPath(null);
            copy.setAttachment(received);
            download(to, copy);
        }
        if (keep) {
            store(to, from, copy);
        }
        boolean reading = receiver != null && from.equals(receiver.chattingAccount);
        recent(to, from).update(copy, countUnread && !reading);
        // A receiver that is offline gets no event, either now or at its next login, because login
        // emits none. Its copy is kept only in its history and recent contacts. The real SDK hands
        // offline messages to the receive observer after login.
        if (receiver != null) {
            receiver.emit(NimSession.RECEIVE, Collections.singletonList(copy));
        }
    }

    /** Copies a message's stored file into the account's own folder. */
    private static boolean download(String account, IMMessage message) {
        FileAttachment attachment = (FileAttachment) message.getAttachment();
        try {
            File stored = new File(java.net.URI.create(attachment.getUrl()));
            File local = new File(new File(localFileDir(), account), stored.getName());
            copy(stored, local);
            attachment.setPath(local.getPath());
            message.setAttachStatus(AttachStatusEnum.transferred);
            return true;
        } catch (IOException | IllegalArgumentException e) {
            message.setAttachStatus(AttachStatusEnum.fail);
            return false;
        }
    }

    private static void store(String account, String peer, IMMessage message) {
        List<IMMessage> list = histories.computeIfAbsent(account, k -> new HashMap<>())
                .computeIfAbsent(peer, k -> new ArrayList<>());
        for (Iterator<IMMessage> it = list.iterator(); it.hasNext(); ) {
            if (it.next().isTheSame(message)) {
                it.remove();
            }
        }
        list.add(message);
        list.sort(Comparator.comparingLong(IMMessage::getTime));
    }

    private static RecentContact recent(String account, String peer) {
        return recents.computeIfAbsent(account, k -> new LinkedHashMap<>())
                .computeIfAbsent(peer, k -> new RecentContact(peer, SessionTypeEnum.P2P));
    }

    private static List<IMMessage> history(String account, String peer) {
        Map<String, List<IMMessage>> byPeer = histories.get(account);
        List<IMMessage> list = byPeer == null ? null : byPeer.get(peer);
        return list == null ? new ArrayList<>() : list;
    }

    public static NimFuture<Void> revokeMessage(NimSession session, IMMessage message) {
        synchronized (LOCK) {
            String from = loggedIn(session);
            if (from == null) {
                return NimFuture.failure(CODE_NOT_LOGGED_IN);
            }
            // Only the sender check applies here; any message can be revoked at any age. The real
            // server refuses a revoke once a time limit after sending has passed.
            if (!from.equals(message.getFromAccount())) {
                return NimFuture.failure(CODE_FORBIDDEN);
            }
            String to = message.getSessionId();
            history(from, to).removeIf(m -> m.isTheSame(message));
            IMMessage received = null;
            for (Iterator<IMMessage> it = history(to, from).iterator(); it.hasNext(); ) {
                IMMessage m = it.next();
                if (m.isTheSame(message)) {
                    received = m;
                    it.remove();
                }
            }
            NimSession receiver = online.get(to);
            if (receiver != null) {
                receiver.emit(NimSession.REVOKE, new RevokeMsgNotification(received != null ? received : message));
            }
            return NimFuture.success(null);
        }
    }

    public static void clearHistory(NimSession session, String peer) {
        synchronized (LOCK) {
            String account = loggedIn(session);
            if (account != null) {
                history(account, peer).clear();
            }
        }
    }

    public static void deleteMessage(NimSession session, IMMessage message) {
        synchronized (LOCK) {
            String account = loggedIn(session);
            if (account != null) {
                history(account, message.getSessionId()).removeIf(m -> m.isTheSame(message));
            }
        }
    }

    public static void clearAll(NimSession session, boolean clearRecent) {
        synchronized (LOCK) {
            String account = loggedIn(session);
            if (account == null) {
                return;
            }
            histories.remove(account);
            if (clearRecent) {
                recents.remove(account);
            }
        }
    }

    public static void setChattingAccount(NimSession session, String account) {
        synchronized (LOCK) {
            session.chattingAccount = account;
            String self = loggedIn(session);
            if (self != null && account != null && recents.containsKey(self)) {
                RecentContact contact = recents.get(self).get(account);
                if (contact != null) {
                    contact.clearUnreadCount();
                }
            }
        }
    }

    public static void clearUnreadCount(NimSession session, String peer) {
        synchronized (LOCK) {
            String self = loggedIn(session);
            RecentContact contact = self == null || !recents.containsKey(self) ? null : recents.get(self).get(peer);
            if (contact != null) {
                contact.clearUnreadCount();
            }
        }
    }

    public static NimFuture<List<IMMessage>> queryMessages(NimSession session, IMMessage anchor, MsgTypeEnum type,
                                                   QueryDirectionEnum direction, int limit, boolean ascending) {
        synchronized (LOCK) {
            String account = loggedIn(session);
            if (account == null) {
                return NimFuture.failure(CODE_NOT_LOGGED_IN);
            }
            long time = anchor.getTime();
            boolean old = direction == QueryDirectionEnum.QUERY_OLD;
            List<IMMessage> matching = new ArrayList<>();
            for (IMMessage m : history(account, anchor.getSessionId())) {
                if (m.isTheSame(anchor) || (type != null && m.getMsgType() != type)) {
                    continue;
                }
                if (old ? (time == 0 || m.getTime() <= time) : m.getTime() >= time) {
                    matching.add(m);
                }
            }
            int size = Math.max(0, Math.min(limit, matching.size()));
            List<IMMessage> page = old
                    ? new ArrayList<>(matching.subList(matching.size() - size, matching.size()))
                    : new ArrayList<>(matching.subList(0, size));
            if (!ascending) {
                Collections.reverse(page);
            }
            return NimFuture.success(page);
        }
    }

    public static NimFuture<List<RecentContact>> queryRecentContacts(NimSession session) {
        synchronized (LOCK) {
            String account = loggedIn(session);
            if (account == null) {
                return NimFuture.failure(CODE_NOT_LOGGED_IN);
            }
            Map<String, RecentContact> map = recents.get(account);
            List<RecentContact> list = map == null ? new ArrayList<>() : new ArrayList<>(map.values());
            list.sort((a, b) -> Long.compare(b.getTime(), a.getTime()));
            return NimFuture.success(list);
        }
    }

    public static void deleteRecentContact(NimSession session, String peer) {
        synchronized (LOCK) {
            String account = loggedIn(session);
            if (account != null && recents.containsKey(account)) {
                recents.get(account).remove(peer);
            }
        }
    }

    public static NimFuture<Void> sendReceipt(NimSession session, String peer) {
        synchronized (LOCK) {
            if (loggedIn(session) == null) {
                return NimFuture.failure(CODE_NOT_LOGGED_IN);
            }
            NimSession other = online.get(peer);
            if (other != null) {
                other.emit(NimSession.RECEIPT, Collections.singletonList(new MessageReceipt()));
            }
            return NimFuture.success(null);
        }
    }

    public static NimFuture<Void> saveLocal(NimSession session, IMMessage message, boolean notify, long time) {
        synchronized (LOCK) {
            String account = loggedIn(session);
            if (account == null) {
                return NimFuture.failure(CODE_NOT_LOGGED_IN);
            }
            message.setTime(time);
            store(account, message.getSessionId(), message);
            if (notify) {
                session.emit(NimSession.RECEIVE, Collections.singletonList(message));
            }
            return NimFuture.success(null);
        }
    }

    public static NimFuture<Void> downloadAttachment(NimSession session, IMMessage message) {
        synchronized (LOCK) {
            String account = loggedIn(session);
            if (account == null) {
                return NimFuture.failure(CODE_NOT_LOGGED_IN);
            }
            if (!(message.getAttachment() instanceof FileAttachment)
                    || ((FileAttachment) message.getAttachment()).getUrl() == null) {
                return NimFuture.failure(CODE_NOT_FOUND);
            }
            message.setAttachStatus(AttachStatusEnum.transferring);
            boolean done = download(account, message);
            session.emit(NimSession.MSG_STATUS, message);
            return done ? NimFuture.success(null) : NimFuture.failure(CODE_FILE_MISSING);
        }
    }

    public static NimFuture<String> zipLogs(NimSession session) {
        synchronized (LOCK) {
            File zip = new File(localFileDir(), "nim_logs_" + System.currentTimeMillis() + ".zip");
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
                out.putNextEntry(new ZipEntry("nim.log"));
                out.write(String.join("\n", session.log).getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            } catch (IOException e) {
                return NimFuture.failure(CODE_EXCEPTION);
            }
            return NimFuture.success(zip.getPath());
        }
    }

    // ------------------------------------------------------------------ users

    private static NimUser user(String account) {
        return users.computeIfAbsent(account, NimUser::new);
    }

    public static NimFuture<List<NimUserInfo>> fetchUsers(NimSession session, List<String> accounts) {
        synchronized (LOCK) {
            if (loggedIn(session) == null) {
                return NimFuture.failure(CODE_NOT_LOGGED_IN);
            }
            List<NimUserInfo> list = new ArrayList<>();
            for (String account : accounts) {
                if (tokens.containsKey(account)) {
                    list.add(user(account));
                }
            }
            return NimFuture.success(list);
        }
    }

    public static NimUserInfo getUser(String account) {
        synchronized (LOCK) {
            return tokens.containsKey(account) ? user(account) : null;
        }
    }

    @SuppressWarnings("unchecked")
    public static NimFuture<Void> updateUser(NimSession session, Map<UserInfoFieldEnum, Object> fields) {
        synchronized (LOCK) {
            String account = loggedIn(session);
            if (account == null) {
                return NimFuture.failure(CODE_NOT_LOGGED_IN);
            }
            NimUser user = user(account);
            for (Map.Entry<UserInfoFieldEnum, Object> field : fields.entrySet()) {
                Object value = field.getValue();
                switch (field.getKey()) {
                    case Name:
                        user.name = value == null ? null : value.toString();
                        break;
                    case AVATAR:
                        user.avatar = value == null ? null : value.toString();
                        break;
                    case EXTEND:
                        user.extension = value instanceof Map ? new HashMap<>((Map<String, Object>) value) : new HashMap<>();
                        break;
                }
            }
            List<NimUserInfo> changed = Collections.singletonList(user);
            for (NimSession client : online.values()) {
                client.emit(NimSession.USER_INFO, changed);
            }
            return NimFuture.success(null);
        }
    }

    // ------------------------------------------------------------------ chat rooms

    public static NimFuture<EnterChatRoomResultData> enterRoom(NimSession session, EnterChatRoomData data) {
        synchronized (LOCK) {
            String account;
            if (data.getIndependentAccount() != null) {
                account = data.getIndependentAccount();
                String token = tokens.get(account);
                if (token == null || !token.equals(data.getIndependentToken())) {
                    return NimFuture.failure(CODE_UNAUTHORIZED);
                }
            } else {
                account = loggedIn(session);
                if (account == null) {
                    return NimFuture.failure(CODE_NOT_LOGGED_IN);
                }
            }
            Room room = rooms.get(data.getRoomId());
            if (room == null) {
                return NimFuture.failure(CODE_NOT_FOUND);
            }
            MemberType type = account.equals(room.creator) ? MemberType.CREATOR
                    : room.types.getOrDefault(account, MemberType.GUEST);
            ChatRoomMember member = new ChatRoomMember(data.getRoomId(), account, data.getNick(), data.getAvatar(),
                    data.getExtension(), type, Boolean.TRUE.equals(room.muted.get(account)), System.currentTimeMillis());
            room.members.remove(account);
            room.members.put(account, member);
            room.memberSessions.put(account, session);
            session.rooms.add(data.getRoomId());
            broadcast(room, notification(data.getRoomId(), account, new ChatRoomNotificationAttachment(
                    NotificationType.ChatRoomMemberIn, account, data.getNick(), data.getNotifyExtension())), null);
            return NimFuture.success(new EnterChatRoomResultData(data.getRoomId()));
        }
    }

    public static void exitRoom(NimSession session, String roomId) {
        synchronized (LOCK) {
            Room room = rooms.get(roomId);
            session.rooms.remove(roomId);
            if (room == null) {
                return;
            }
            String account = memberOf(room, session);
            if (account != null) {
                ChatRoomMember member = room.members.remove(account);
                room.memberSessions.remove(account);
                broadcast(room, notification(roomId, account, new ChatRoomNotificationAttachment(
                        NotificationType.ChatRoomMemberExit, account, member.getNick(), null)), null);
            }
        }
    }

    private static void leaveRooms(NimSession session) {
        for (String roomId : new ArrayList<>(session.rooms)) {
            exitRoom(session, roomId);
        }
    }

    private static String memberOf(Room room, NimSession session) {
        for (Map.Entry<String, NimSession> entry : room.memberSessions.entrySet()) {
            if (entry.getValue() == session) {
                return entry.getKey();
            }
        }
        return null;
    }

    public static NimFuture<List<Entry<String, String>>> fetchQueue(NimSession session, String roomId) {
        synchronized (LOCK) {
            Room room = rooms.get(roomId);
            if (room == null) {
                return NimFuture.failure(CODE_NOT_FOUND);
            }
            if (memberOf(room, session) == null) {
                return NimFuture.failure(CODE_FORBIDDEN);
            }
            List<Entry<String, String>> list = new ArrayList<>();
            for (Map.Entry<String, String> item : room.queue.entrySet()) {
                list.add(new Entry<>(item.getKey(), item.getValue()));
            }
            return NimFuture.success(list);
        }
    }

    public static NimFuture<List<ChatRoomMember>> fetchMembers(NimSession session, String roomId, MemberQueryType type,
                                                       long time, int limit) {
        synchronized (LOCK) {
            Room room = rooms.get(roomId);
            if (room == null) {
                return NimFuture.failure(CODE_NOT_FOUND);
            }
            if (memberOf(room, session) == null) {
                return NimFuture.failure(CODE_FORBIDDEN);
            }
            List<ChatRoomMember> list = new ArrayList<>();
            for (ChatRoomMember member : room.members.values()) {
                boolean guest = member.getMemberType() == MemberType.GUEST;
                if ((type == MemberQueryType.GUEST) == guest && (time == 0 || member.getEnterTime() < time)) {
                    list.add(member);
                }
            }
            list.sort((a, b) -> Long.compare(b.getEnterTime(), a.getEnterTime()));
            return NimFuture.success(new ArrayList<>(list.subList(0, Math.min(limit, list.size()))));
        }
    }

    public static NimFuture<Void> kickMember(NimSession session, String roomId, String account) {
        synchronized (LOCK) {
            Room room = rooms.get(roomId);
            if (room == null) {
                return NimFuture.failure(CODE_NOT_FOUND);
            }
            String operator = memberOf(room, session);
            MemberType operatorType = operator == null ? null : room.members.get(operator).getMemberType();
            if (operatorType != MemberType.CREATOR && operatorType != MemberType.ADMIN) {
                return NimFuture.failure(CODE_FORBIDDEN);
            }
            if (!room.members.containsKey(account)) {
                return NimFuture.failure(CODE_NOT_FOUND);
            }
            String operatorNick = room.members.get(operator).getNick();
            kickOut(room, roomId, account, ChatRoomKickOutEvent.ChatRoomKickOutReason.KICK_OUT_BY_MANAGER);
            broadcast(room, notification(roomId, operator, new ChatRoomNotificationAttachment(
                    NotificationType.ChatRoomMemberKicked, operator, operatorNick, null)), null);
            return NimFuture.success(null);
        }
    }

    private static void kickOut(Room room, String roomId, String account, ChatRoomKickOutEvent.ChatRoomKickOutReason reason) {
        room.members.remove(account);
        NimSession target = room.memberSessions.remove(account);
        if (target != null) {
            target.rooms.remove(roomId);
            target.emit(NimSession.KICK_OUT, new ChatRoomKickOutEvent(roomId, reason));
        }
    }

    public static NimFuture<Void> sendRoomMessage(NimSession session, ChatRoomMessage message) {
        synchronized (LOCK) {
            Room room = rooms.get(message.getSessionId());
            String from = room == null ? null : memberOf(room, session);
            if (from == null) {
                return failSend(session, message, room == null ? CODE_NOT_FOUND : CODE_FORBIDDEN);
            }
            if (room.members.get(from).isMuted()) {
                return failSend(session, message, CODE_MUTED);
            }
            message.setFromAccount(from);
            if (!upload(session, message)) {
                return failSend(session, message, CODE_FILE_MISSING);
            }
            message.setStatus(MsgStatusEnum.success);
            session.emit(NimSession.MSG_STATUS, message);
            // Room messages are only handed to the members present now and are kept nowhere. A
            // member who enters later cannot get them, unlike the real server's chat-room history.
            broadcast(room, message, from);
            return NimFuture.success(null);
        }
    }

    private static ChatRoomMessage notification(String roomId, String operator, ChatRoomNotificationAttachment attachment) {
        ChatRoomMessage message = new ChatRoomMessage(UUID.randomUUID().toString(), roomId, operator,
                MsgTypeEnum.notification, System.currentTimeMillis());
        message.setAttachment(attachment);
        message.setStatus(MsgStatusEnum.success);
        return message;
    }

    /** Gives each member but the sender its own copy of a room message. */
    private static void broadcast(Room room, ChatRoomMessage message, String sender) {
        String account = message.getFromAccount();
        ChatRoomMember from = account == null ? null : room.members.get(account);
        String nick = from != null ? from.getNick() : account == null ? null : user(account).getName();
        for (Map.Entry<String, NimSession> entry : room.memberSessions.entrySet()) {
            if (!entry.getKey().equals(sender)) {
                entry.getValue().emit(NimSession.ROOM_RECEIVE, Collections.singletonList(new ChatRoomMessage(message, nick)));
            }
        }
    }

    // ------------------------------------------------------------------ server side

    /** Makes an account able to log in with this token (the backend issues the token). */
    public static void registerAccount(String account, String token) {
        synchronized (LOCK) {
            tokens.put(account, token);
            user(account);
        }
    }

    /** Logs a second client in at once, for a test or the backend acting for a user; null if refused. */
    public static NimSession loginPeer(String account, String token) {
        NimSession session = new NimSession();
        synchronized (LOCK) {
            login(session, new LoginInfo(account, token));
            return session.status == StatusCode.LOGINED ? session : null;
        }
    }

    /** Delivers a message that fromAccount sends to message.getSessionId(), as the server sending for that account. */
    public static void deliverMessage(String fromAccount, IMMessage message) {
        synchronized (LOCK) {
            user(fromAccount);
            message.setFromAccount(fromAccount);
            message.setStatus(MsgStatusEnum.success);
            deliverP2P(fromAccount, message);
        }
    }

    /** Sends a command notice (not kept in history) to an account that is online. */
    public static void sendCustomNotification(String fromAccount, String toAccount, String content) {
        synchronized (LOCK) {
            NimSession receiver = online.get(toAccount);
            if (receiver != null) {
                receiver.emit(NimSession.COMMAND, new CustomNotification(fromAccount, content));
            }
        }
    }

    /** Names an account and gives it a picture, as the server's console does for its service accounts. */
    public static void setProfile(String account, String name, String avatar) {
        synchronized (LOCK) {
            user(account).name = name;
            user(account).avatar = avatar;
        }
    }

    /** Opens a chat room; its creator gets the creator role when entering. */
    public static void createRoom(String roomId, String creatorAccount) {
        synchronized (LOCK) {
            if (!rooms.containsKey(roomId)) {
                rooms.put(roomId, new Room(creatorAccount));
            }
        }
    }

    /** Closes a chat room; everyone in it gets the room-invalid kick-out. */
    public static void closeRoom(String roomId) {
        synchronized (LOCK) {
            Room room = rooms.remove(roomId);
            if (room != null) {
                for (String account : new ArrayList<>(room.members.keySet())) {
                    kickOut(room, roomId, account, ChatRoomKickOutEvent.ChatRoomKickOutReason.CHAT_ROOM_INVALID);
                }
            }
        }
    }

    /** Sets an account's role in a room (kept if it leaves and enters again) and whether it may send. */
    public static void setMemberRole(String roomId, String account, MemberType type, boolean muted) {
        synchronized (LOCK) {
            Room room = rooms.get(roomId);
            if (room == null) {
                return;
            }
            room.types.put(account, type);
            room.muted.put(account, muted);
            ChatRoomMember member = room.members.get(account);
            if (member != null) {
                member.setMemberType(type);
                member.setMuted(muted);
            }
        }
    }

    /** Posts a custom message into a room from fromAccount, to every member but fromAccount. */
    public static void sendRoomMessage(String roomId, String fromAccount, MsgAttachment attachment) {
        synchronized (LOCK) {
            Room room = rooms.get(roomId);
            if (room == null) {
                return;
            }
            ChatRoomMessage message = new ChatRoomMessage(UUID.randomUUID().toString(), roomId, fromAccount,
                    MsgTypeEnum.custom, System.currentTimeMillis());
            message.setAttachment(attachment);
            message.setStatus(MsgStatusEnum.success);
            broadcast(room, message, fromAccount);
        }
    }

    /** Adds or replaces one queue item and tells the room. */
    public static void updateQueue(String roomId, String key, String value) {
        changeQueue(roomId, ChatRoomQueueChangeType.OFFER, key, value, null);
    }

    /** Removes one queue item and tells the room. */
    public static void pollQueue(String roomId, String key) {
        changeQueue(roomId, ChatRoomQueueChangeType.POLL, key, null, null);
    }

    /** Empties the queue and tells the room. */
    public static void dropQueue(String roomId) {
        changeQueue(roomId, ChatRoomQueueChangeType.DROP, null, null, null);
    }

    /** Sets several queue items at once and tells the room. */
    public static void batchUpdateQueue(String roomId, Map<String, String> items) {
        changeQueue(roomId, ChatRoomQueueChangeType.BATCH_UPDATE, null, null, items);
    }

    private static void changeQueue(String roomId, ChatRoomQueueChangeType type, String key, String value,
                                    Map<String, String> items) {
        synchronized (LOCK) {
            Room room = rooms.get(roomId);
            if (room == null) {
                return;
            }
            switch (type) {
                case OFFER:
                    room.queue.put(key, value);
                    break;
                case POLL:
                    value = room.queue.remove(key);
                    break;
                case DROP:
                    room.queue.clear();
                    break;
                case BATCH_UPDATE:
                    room.queue.putAll(items);
                    break;
            }
            ChatRoomQueueChangeAttachment attachment = new ChatRoomQueueChangeAttachment(type, key, value,
                    items == null ? null : new LinkedHashMap<>(items));
            broadcast(room, notification(roomId, room.creator, attachment), null);
        }
    }
}
