// Stand-in for the Tencent IM SDK: the in-memory IM server shared by every client in this JVM (users, profiles, one-to-one histories, conversations, groups).
package com.tencent.imsdk.v2;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each call changes the state at once under one lock; the callbacks and listener events it causes
 * are posted to the main looper, in order. The public static methods at the end are the server
 * side: the REST backend stand-in and tests call them.
 */
public final class TimServer {
    public static final int ERR_SDK_NOT_INITIALIZED = 6013;
    public static final int ERR_SDK_NOT_LOGGED_IN = 6014;
    public static final int ERR_FILE_NOT_FOUND = 6022;
    public static final int ERR_INVALID_USER = 20003;
    public static final int ERR_NOT_SENDER = 20016;
    public static final int ERR_NOT_GROUP_MEMBER = 10007;
    public static final int ERR_GROUP_NOT_FOUND = 10010;
    public static final int ERR_SVR_GROUP_SHUTUP_DENY = 10017;
    public static final int ERR_USER_SIG_INVALID = 70001;
    public static final int ERR_USER_NOT_FOUND = 70107;

    static final String C2C_PREFIX = "c2c_";
    /** The status of a message filed locally without being sent. */
    static final int STATUS_LOCAL_IMPORTED = 5;
    static final Object LOCK = new Object();

    private static final Map<String, String> sigs = new HashMap<>();
    /** Users that exist on the server: registered ones and the accounts the server sends as. */
    private static final Set<String> known = new HashSet<>();
    private static final Map<String, V2TIMUserFullInfo> profiles = new HashMap<>();
    private static final Map<String, TimSession> online = new HashMap<>();
    /** user -> peer -> that user's copies of their messages, oldest first. */
    private static final Map<String, Map<String, List<V2TIMMessage>>> histories = new HashMap<>();
    /** user -> peer -> conversation state. */
    private static final Map<String, Map<String, Conversation>> conversations = new HashMap<>();
    /** group -> members, in joining order. */
    private static final Map<String, Map<String, TimSession>> groups = new HashMap<>();
    /** group -> members who may not send into it. */
    private static final Map<String, Set<String>> muted = new HashMap<>();
    /** session -> ids of group messages it filed locally before the server sent them. */
    private static final Map<TimSession, Set<String>> localGroupIds = new HashMap<>();
    private static final ExecutorService downloads = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "tim-download");
        thread.setDaemon(true);
        return thread;
    });
    private static TimSession appSession;

    private static final class Conversation {
        int unread;
        long orderKey;
    }

    private TimServer() {
    }

    /** The client that V2TIMManager.getInstance() stands for. */
    public static TimSession appSession() {
        synchronized (LOCK) {
            if (appSession == null) {
                appSession = new TimSession();
            }
            return appSession;
        }
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static void answer(V2TIMCallback callback, int code, String desc) {
        if (callback == null) {
            return;
        }
        post(() -> {
            if (code == 0) {
                callback.onSuccess();
            } else {
                callback.onError(code, desc);
            }
        });
    }

    static <T> void answer(V2TIMValueCallback<T> callback, T value) {
        if (callback != null) {
            post(() -> callback.onSuccess(value));
        }
    }

    static void fail(V2TIMValueCallback<?> callback, int code, String desc) {
        if (callback != null) {
            post(() -> callback.onError(code, desc));
        }
    }

    private static File storageDir() {
        File dir = new File(new File(System.getProperty("java.io.tmpdir"), "tim-stand-in"), "server");
        dir.mkdirs();
        return dir;
    }

    // ------------------------------------------------------------------ login and profiles

    static void initSDK(TimSession session, V2TIMSDKConfig config) {
        synchronized (LOCK) {
            session.initialized = true;
            session.config = config;
        }
        session.log(3, "initSDK");
        session.toSdk(V2TIMSDKListener::onConnecting);
        session.toSdk(V2TIMSDKListener::onConnectSuccess);
    }

    static void login(TimSession session, String userID, String userSig, V2TIMCallback callback) {
        synchronized (LOCK) {
            if (!session.initialized) {
                answer(callback, ERR_SDK_NOT_INITIALIZED, "sdk not initialized");
                return;
            }
            String sig = sigs.get(userID);
            // The signature is only compared with the string registered for the user. The IM
            // service instead checks a UserSig cryptographically against the app's key and refuses
            // it once it has expired.
            if (sig == null || !sig.equals(userSig)) {
                answer(callback, ERR_USER_SIG_INVALID, "userSig invalid");
                return;
            }
            if (session.loggedIn() != null && !userID.equals(session.userID)) {
                signOut(session);
            }
            TimSession other = online.get(userID);
            if (other != null && other != session) {
                signOut(other);
                other.toSdk(V2TIMSDKListener::onKickedOffline);
            }
            session.userID = userID;
            session.loginStatus = V2TIMManager.V2TIM_STATUS_LOGINED;
            online.put(userID, session);
            profile(userID);
        }
        session.log(3, "login " + userID);
        answer(callback, 0, null);
    }

    private static void signOut(TimSession session) {
        for (String groupID : new ArrayList<>(session.groups)) {
            leave(session, groupID);
        }
        online.remove(session.userID);
        session.loginStatus = V2TIMManager.V2TIM_STATUS_LOGOUT;
    }

    private static V2TIMUserFullInfo profile(String userID) {
        return profiles.computeIfAbsent(userID, id -> {
            V2TIMUserFullInfo info = new V2TIMUserFullInfo();
            info.userID = id;
            return info;
        });
    }

    static void setSelfInfo(TimSession session, V2TIMUserFullInfo info, V2TIMCallback callback) {
        V2TIMUserFullInfo updated;
        synchronized (LOCK) {
            String self = session.loggedIn();
            if (self == null) {
                answer(callback, ERR_SDK_NOT_LOGGED_IN, "not logged in");
                return;
            }
            V2TIMUserFullInfo stored = profile(self);
            if (info.getNickName() != null) {
                stored.setNickname(info.getNickName());
            }
            if (info.getFaceUrl() != null) {
                stored.setFaceUrl(info.getFaceUrl());
            }
            if (info.getCustomInfo() != null) {
                HashMap<String, byte[]> custom = stored.getCustomInfo() == null ? new HashMap<>() : stored.getCustomInfo();
                custom.putAll(info.getCustomInfo());
                stored.setCustomInfo(custom);
            }
            updated = stored.copy();
        }
        answer(callback, 0, null);
        session.toSdk(listener -> listener.onSelfInfoUpdated(updated));
    }

    static void getUsersInfo(TimSession session, List<String> userIDs, V2TIMValueCallback<List<V2TIMUserFullInfo>> callback) {
        synchronized (LOCK) {
            if (session.loggedIn() == null) {
                fail(callback, ERR_SDK_NOT_LOGGED_IN, "not logged in");
                return;
            }
            List<V2TIMUserFullInfo> list = new ArrayList<>();
            for (String userID : userIDs) {
                if (known.contains(userID)) {
                    list.add(profile(userID).copy());
                }
            }
            answer(callback, list);
        }
    }

    // ------------------------------------------------------------------ groups

    static void joinGroup(TimSession session, String groupID, V2TIMCallback callback) {
        synchronized (LOCK) {
            String self = session.loggedIn();
            Map<String, TimSession> members = groups.get(groupID);
            if (self == null || members == null) {
                answer(callback, self == null ? ERR_SDK_NOT_LOGGED_IN : ERR_GROUP_NOT_FOUND, "cannot join " + groupID);
                return;
            }
            if (members.get(self) != session) {
                members.put(self, session);
                session.groups.add(groupID);
                List<V2TIMGroupMemberInfo> entered = Collections.singletonList(memberInfo(self));
                for (TimSession member : members.values()) {
                    if (member != session) {
                        member.toGroups(listener -> listener.onMemberEnter(groupID, entered));
                    }
                }
            }
            answer(callback, 0, null);
        }
    }

    static void quitGroup(TimSession session, String groupID, V2TIMCallback callback) {
        synchronized (LOCK) {
            if (!session.groups.contains(groupID)) {
                answer(callback, ERR_NOT_GROUP_MEMBER, "not in " + groupID);
                return;
            }
            leave(session, groupID);
            answer(callback, 0, null);
        }
    }

    private static void leave(TimSession session, String groupID) {
        session.groups.remove(groupID);
        Map<String, TimSession> members = groups.get(groupID);
        if (members == null || members.get(session.userID) != session) {
            return;
        }
        members.remove(session.userID);
        V2TIMGroupMemberInfo left = memberInfo(session.userID);
        for (TimSession member : members.values()) {
            member.toGroups(listener -> listener.onMemberLeave(groupID, left));
        }
    }

    private static V2TIMGroupMemberInfo memberInfo(String userID) {
        return new V2TIMGroupMemberInfo(userID, profile(userID).getNickName());
    }

    // ------------------------------------------------------------------ messages

    static void sendMessage(TimSession session, V2TIMMessage message, String receiver, String groupID,
                            boolean onlineUserOnly, V2TIMSendCallback<V2TIMMessage> callback) {
        synchronized (LOCK) {
            String self = session.loggedIn();
            int refused = self == null ? ERR_SDK_NOT_LOGGED_IN
                    : isEmpty(groupID) ? (known.contains(receiver) ? 0 : ERR_INVALID_USER)
                    : !groups.containsKey(groupID) ? ERR_GROUP_NOT_FOUND
                    : !session.groups.contains(groupID) ? ERR_NOT_GROUP_MEMBER
                    : muted.containsKey(groupID) && muted.get(groupID).contains(self) ? ERR_SVR_GROUP_SHUTUP_DENY : 0;
            if (refused == 0 && !upload(message)) {
                refused = ERR_FILE_NOT_FOUND;
            }
            if (refused != 0) {
                message.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_FAIL;
                fail(callback, refused, "message not sent");
                return;
            }
            stamp(message, self, isEmpty(groupID) ? receiver : null, isEmpty(groupID) ? null : groupID);
            message.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC;
            if (isEmpty(groupID)) {
                deliverC2C(self, receiver, message, onlineUserOnly, false);
            } else {
                // Group messages reach only the members joined at this moment and are filed in no
                // history or conversation here. The IM service keeps group history and group
                // conversations.
                deliverGroup(groupID, message, session);
            }
            if (callback != null) {
                post(() -> {
                    // Progress is reported once, as 100, after delivery. The SDK reports upload
                    // progress in steps while a media message's files go up.
                    callback.onProgress(100);
                    callback.onSuccess(message);
                });
            }
        }
        session.log(3, "send " + message.getMsgID());
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    private static void stamp(V2TIMMessage message, String sender, String userID, String groupID) {
        message.sender = sender;
        message.nickName = profile(sender).getNickName();
        message.userID = userID;
        message.groupID = groupID;
        message.timestamp = System.currentTimeMillis() / 1000;
    }

    /** Stores a message's local files on the server and gives the message their URLs and ids. */
    private static boolean upload(V2TIMMessage message) {
        try {
            if (message.elem instanceof V2TIMImageElem) {
                V2TIMImageElem image = (V2TIMImageElem) message.elem;
                if (image.imageList.isEmpty()) {
                    File stored = store(image.path, message.getMsgID());
                    BitmapFactory.Options bounds = bounds(stored);
                    // Every image type in this loop gets the same stored file, byte size and
                    // dimensions here. The IM service serves scaled thumbnail and large versions
                    // beside the original.
                    for (int type = V2TIMImageElem.V2TIM_IMAGE_TYPE_ORIGIN; type <= V2TIMImageElem.V2TIM_IMAGE_TYPE_LARGE; type++) {
                        image.imageList.add(new V2TIMImageElem.V2TIMImage(message.getMsgID() + "_" + type, type,
                                stored.length(), bounds.outWidth, bounds.outHeight, stored.toURI().toString()));
                    }
                }
            } else if (message.elem instanceof V2TIMSoundElem) {
                V2TIMSoundElem sound = (V2TIMSoundElem) message.elem;
                if (sound.url == null) {
                    File stored = store(sound.path, message.getMsgID());
                    sound.uuid = message.getMsgID();
                    sound.dataSize = stored.length();
                    sound.url = stored.toURI().toString();
                }
            } else if (message.elem instanceof V2TIMVideoElem) {
                V2TIMVideoElem video = (V2TIMVideoElem) message.elem;
                if (video.videoUrl == null) {
                    File stored = store(video.videoPath, message.getMsgID());
                    video.videoUUID = message.getMsgID();
                    video.videoSize = stored.length();
                    video.videoUrl = stored.toURI().toString();
                    if (!isEmpty(video.snapshotPath)) {
                        File snapshot = store(video.snapshotPath, message.getMsgID() + "_snapshot");
                        BitmapFactory.Options bounds = bounds(snapshot);
                        video.snapshotUUID = message.getMsgID() + "_snapshot";
                        video.snapshotSize = snapshot.length();
                        video.snapshotWidth = bounds.outWidth;
                        video.snapshotHeight = bounds.outHeight;
                        video.snapshotUrl = snapshot.toURI().toString();
                    }
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static File store(String path, String id) throws IOException {
        if (isEmpty(path) || !new File(path).isFile()) {
            throw new IOException("no file at " + path);
        }
        File source = new File(path);
        File stored = new File(storageDir(), id + "_" + source.getName());
        Files.copy(source.toPath(), stored.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return stored;
    }

    private static BitmapFactory.Options bounds(File picture) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picture.getPath(), bounds);
        bounds.outWidth = Math.max(bounds.outWidth, 0);
        bounds.outHeight = Math.max(bounds.outHeight, 0);
        return bounds;
    }

    /**
     * Files the sender's and the receiver's copies and tells the receiver. A message the server
     * sends for a user is also shown to that user, unless the user already holds it locally.
     */
    private static void deliverC2C(String from, String to, V2TIMMessage message, boolean onlineOnly, boolean byServer) {
        TimSession receiver = online.get(to);
        if (onlineOnly && receiver == null) {
            return;
        }
        if (!onlineOnly) {
            V2TIMMessage held = find(history(from, to), message.getMsgID());
            if (held != null) {
                held.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC;
            } else {
                history(from, to).add(message);
                TimSession sender = online.get(from);
                if (byServer && sender != null) {
                    sender.toMessages(listener -> listener.onRecvNewMessage(message));
                }
            }
            touch(from, to, false);
        }
        V2TIMMessage copy = message.received(from);
        if (!onlineOnly) {
            history(to, from).removeIf(m -> m.getMsgID().equals(copy.getMsgID()));
            history(to, from).add(copy);
            touch(to, from, true);
        }
        if (receiver != null) {
            receiver.toMessages(listener -> listener.onRecvNewMessage(copy));
        }
    }

    /** Gives each group member but the sending client its own copy. */
    private static void deliverGroup(String groupID, V2TIMMessage message, TimSession sendingClient) {
        for (TimSession member : groups.get(groupID).values()) {
            Set<String> local = localGroupIds.get(member);
            if (member == sendingClient || (local != null && local.remove(message.getMsgID()))) {
                continue;
            }
            V2TIMMessage copy = message.received(null);
            copy.self = message.getSender().equals(member.userID);
            member.toMessages(listener -> listener.onRecvNewMessage(copy));
        }
    }

    private static V2TIMMessage find(List<V2TIMMessage> list, String msgID) {
        for (V2TIMMessage message : list) {
            if (message.getMsgID().equals(msgID)) {
                return message;
            }
        }
        return null;
    }

    private static List<V2TIMMessage> history(String user, String peer) {
        return histories.computeIfAbsent(user, k -> new HashMap<>()).computeIfAbsent(peer, k -> new ArrayList<>());
    }

    private static void touch(String user, String peer, boolean unread) {
        Conversation conversation = conversations.computeIfAbsent(user, k -> new LinkedHashMap<>())
                .computeIfAbsent(peer, k -> new Conversation());
        conversation.orderKey = System.currentTimeMillis();
        if (unread) {
            conversation.unread++;
        }
    }

    static void insertLocal(TimSession session, V2TIMMessage message, String userID, String groupID, String sender,
                            V2TIMValueCallback<V2TIMMessage> callback) {
        synchronized (LOCK) {
            String self = session.loggedIn();
            if (self == null) {
                fail(callback, ERR_SDK_NOT_LOGGED_IN, "not logged in");
                return;
            }
            stamp(message, sender, userID, groupID);
            message.self = self.equals(sender);
            message.status = STATUS_LOCAL_IMPORTED;
            if (groupID == null) {
                history(self, userID).removeIf(m -> m.getMsgID().equals(message.getMsgID()));
                history(self, userID).add(message);
                touch(self, userID, false);
            } else {
                localGroupIds.computeIfAbsent(session, k -> new HashSet<>()).add(message.getMsgID());
            }
            answer(callback, message);
        }
    }

    static void revoke(TimSession session, V2TIMMessage message, V2TIMCallback callback) {
        synchronized (LOCK) {
            String self = session.loggedIn();
            // Only the sender is checked, so a message of any age may be revoked here. The IM
            // service refuses a recall once the app's recall time limit has passed.
            if (self == null || !self.equals(message.getSender())) {
                answer(callback, self == null ? ERR_SDK_NOT_LOGGED_IN : ERR_NOT_SENDER, "cannot revoke");
                return;
            }
            V2TIMUserFullInfo operator = profile(self).copy();
            List<TimSession> told = new ArrayList<>();
            if (message.getGroupID() != null) {
                Map<String, TimSession> members = groups.get(message.getGroupID());
                if (members != null) {
                    told.addAll(members.values());
                }
            } else {
                String peer = message.getUserID();
                history(self, peer).removeIf(m -> m.getMsgID().equals(message.getMsgID()));
                history(peer, self).removeIf(m -> m.getMsgID().equals(message.getMsgID()));
                if (online.containsKey(peer)) {
                    told.add(online.get(peer));
                }
            }
            for (TimSession other : told) {
                if (other != session) {
                    other.toMessages(listener -> listener.onRecvMessageRevoked(message.getMsgID(), operator, ""));
                }
            }
            answer(callback, 0, null);
        }
    }

    static void clearHistory(TimSession session, String userID, V2TIMCallback callback) {
        synchronized (LOCK) {
            String self = session.loggedIn();
            if (self == null) {
                answer(callback, ERR_SDK_NOT_LOGGED_IN, "not logged in");
                return;
            }
            history(self, userID).clear();
            answer(callback, 0, null);
        }
    }

    static void deleteLocal(TimSession session, V2TIMMessage message, V2TIMCallback callback) {
        synchronized (LOCK) {
            String self = session.loggedIn();
            if (self == null) {
                answer(callback, ERR_SDK_NOT_LOGGED_IN, "not logged in");
                return;
            }
            if (message.getUserID() != null) {
                history(self, message.getUserID()).removeIf(m -> m.getMsgID().equals(message.getMsgID()));
            }
            answer(callback, 0, null);
        }
    }

    static void history(TimSession session, String userID, int count, V2TIMMessage lastMsg,
                        V2TIMValueCallback<List<V2TIMMessage>> callback) {
        synchronized (LOCK) {
            String self = session.loggedIn();
            if (self == null) {
                fail(callback, ERR_SDK_NOT_LOGGED_IN, "not logged in");
                return;
            }
            List<V2TIMMessage> all = history(self, userID);
            if (!known.contains(userID) && all.isEmpty()) {
                fail(callback, ERR_USER_NOT_FOUND, "no such user: " + userID);
                return;
            }
            int end = all.size();
            if (lastMsg != null) {
                V2TIMMessage anchor = find(all, lastMsg.getMsgID());
                end = anchor == null ? 0 : all.indexOf(anchor);
            }
            List<V2TIMMessage> page = new ArrayList<>(all.subList(Math.max(0, end - count), end));
            Collections.reverse(page);
            answer(callback, page);
        }
    }

    static void markRead(TimSession session, String userID, V2TIMCallback callback) {
        synchronized (LOCK) {
            String self = session.loggedIn();
            if (self == null) {
                answer(callback, ERR_SDK_NOT_LOGGED_IN, "not logged in");
                return;
            }
            Map<String, Conversation> mine = conversations.get(self);
            if (mine != null && mine.containsKey(userID)) {
                mine.get(userID).unread = 0;
            }
            answer(callback, 0, null);
        }
    }

    static void conversations(TimSession session, long nextSeq, int count, V2TIMValueCallback<V2TIMConversationResult> callback) {
        synchronized (LOCK) {
            String self = session.loggedIn();
            if (self == null) {
                fail(callback, ERR_SDK_NOT_LOGGED_IN, "not logged in");
                return;
            }
            List<V2TIMConversation> list = new ArrayList<>();
            Map<String, Conversation> mine = conversations.getOrDefault(self, Collections.emptyMap());
            for (Map.Entry<String, Conversation> entry : mine.entrySet()) {
                String peer = entry.getKey();
                List<V2TIMMessage> messages = history(self, peer);
                V2TIMUserFullInfo info = profile(peer);
                list.add(new V2TIMConversation(peer, info.getNickName() != null ? info.getNickName() : peer,
                        info.getFaceUrl() != null ? info.getFaceUrl() : "", messages.isEmpty() ? null : messages.get(messages.size() - 1),
                        entry.getValue().unread, entry.getValue().orderKey));
            }
            list.sort((a, b) -> Long.compare(b.getOrderKey(), a.getOrderKey()));
            // nextSeq is read as a plain index into the sorted list here. The SDK treats it as the
            // cursor returned with the previous page, starting from 0.
            int from = (int) Math.min(nextSeq, list.size());
            int to = (int) Math.min((long) from + count, list.size());
            answer(callback, new V2TIMConversationResult(new ArrayList<>(list.subList(from, to))));
        }
    }

    static void deleteConversation(TimSession session, String conversationID, V2TIMCallback callback) {
        synchronized (LOCK) {
            String self = session.loggedIn();
            if (self == null) {
                answer(callback, ERR_SDK_NOT_LOGGED_IN, "not logged in");
                return;
            }
            String peer = conversationID.startsWith(C2C_PREFIX) ? conversationID.substring(C2C_PREFIX.length()) : conversationID;
            if (conversations.containsKey(self)) {
                conversations.get(self).remove(peer);
            }
            if (histories.containsKey(self)) {
                histories.get(self).remove(peer);
            }
            answer(callback, 0, null);
        }
    }

    static void setPush(TimSession session, V2TIMOfflinePushConfig config, Boolean background, V2TIMCallback callback) {
        synchronized (LOCK) {
            if (session.loggedIn() == null) {
                answer(callback, ERR_SDK_NOT_LOGGED_IN, "not logged in");
                return;
            }
            // The settings are only recorded. Nothing here sends an offline push, and messages
            // still go straight to the client's listeners. The IM service pushes to a backgrounded
            // client through the vendor push channel instead.
            if (config != null) {
                session.pushConfig = config;
            }
            if (background != null) {
                session.inBackground = background;
            }
            answer(callback, 0, null);
        }
    }

    /** Copies a stored file (a file: URL, or an http: one such as the backend's store) to path. */
    static void download(String url, String path, V2TIMDownloadCallback callback) {
        downloads.execute(() -> {
            try {
                if (url == null) {
                    throw new IOException("nothing stored");
                }
                File target = new File(path);
                if (target.getParentFile() != null) {
                    target.getParentFile().mkdirs();
                }
                try (InputStream in = new URL(url).openStream()) {
                    Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                post(callback::onSuccess);
            } catch (IOException e) {
                post(() -> callback.onError(ERR_FILE_NOT_FOUND, String.valueOf(e.getMessage())));
            }
        });
    }

    // ------------------------------------------------------------------ server side

    /** Makes a user able to log in with this signature (the backend issues it). */
    public static void registerUser(String userID, String userSig) {
        synchronized (LOCK) {
            sigs.put(userID, userSig);
            known.add(userID);
            profile(userID);
        }
    }

    /** Opens a group (a room's chat) that users can then join. */
    public static void createGroup(String groupID) {
        synchronized (LOCK) {
            groups.putIfAbsent(groupID, new LinkedHashMap<>());
        }
    }

    /** Keeps a member from sending into a group, or lets them send again, as the server's mute of a group member does. */
    public static void setMuted(String groupID, String userID, boolean mute) {
        synchronized (LOCK) {
            if (mute) {
                // A mute here lasts until it is lifted. The SDK's muteGroupMember takes a duration
                // in seconds, after which the member may send again.
                muted.computeIfAbsent(groupID, id -> new HashSet<>()).add(userID);
            } else if (muted.containsKey(groupID)) {
                muted.get(groupID).remove(userID);
            }
        }
    }

    /** Initialises and logs in a second client at once, for a test or the backend acting for a user; null if refused. */
    public static TimSession loginPeer(String userID, String userSig) {
        TimSession session = new TimSession();
        synchronized (LOCK) {
            session.initialized = true;
            login(session, userID, userSig, null);
            return session.loggedIn() != null ? session : null;
        }
    }

    /**
     * Sends message as fromUserID, to toUserID or into groupID, as the server does for the backend
     * (system notices, room messages, pictures uploaded through the backend). Every member of the
     * group gets it, the sender's clients too, unless a client already filed it locally.
     */
    public static void sendMessage(String fromUserID, String toUserID, String groupID, V2TIMMessage message) {
        synchronized (LOCK) {
            known.add(fromUserID);
            if (!upload(message)) {
                return;
            }
            stamp(message, fromUserID, isEmpty(groupID) ? toUserID : null, isEmpty(groupID) ? null : groupID);
            message.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC;
            if (isEmpty(groupID)) {
                deliverC2C(fromUserID, toUserID, message, false, true);
            } else if (groups.containsKey(groupID)) {
                deliverGroup(groupID, message, null);
            }
        }
    }

    /**
     * Sends message as fromUserID to toUserID's client if it is online, kept in no history or conversation (an
     * online-only message), as the server does for the backend's signals.
     */
    public static void sendOnlineMessage(String fromUserID, String toUserID, V2TIMMessage message) {
        synchronized (LOCK) {
            known.add(fromUserID);
            stamp(message, fromUserID, toUserID, null);
            message.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC;
            deliverC2C(fromUserID, toUserID, message, true, true);
        }
    }

    /** Names an account and gives it a picture, as the server's console does for its service accounts. */
    public static void setProfile(String userID, String nickName, String faceUrl) {
        synchronized (LOCK) {
            profile(userID).setNickname(nickName);
            profile(userID).setFaceUrl(faceUrl);
        }
    }

    /** Sends message into groupID for one member alone (a targeted group message), as the server does for the backend. */
    public static void sendToMember(String fromUserID, String groupID, String memberID, V2TIMMessage message) {
        synchronized (LOCK) {
            known.add(fromUserID);
            stamp(message, fromUserID, null, groupID);
            message.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC;
            TimSession member = groups.containsKey(groupID) ? groups.get(groupID).get(memberID) : null;
            if (member != null) {
                V2TIMMessage copy = message.received(null);
                member.toMessages(listener -> listener.onRecvNewMessage(copy));
            }
        }
    }

    /** A picture message whose file the backend already stores at url; msgID may reuse the id the client gave it. */
    public static V2TIMMessage imageMessage(String msgID, String url, int width, int height) {
        V2TIMImageElem image = new V2TIMImageElem(null);
        for (int type = V2TIMImageElem.V2TIM_IMAGE_TYPE_ORIGIN; type <= V2TIMImageElem.V2TIM_IMAGE_TYPE_LARGE; type++) {
            image.imageList.add(new V2TIMImageElem.V2TIMImage(msgID + "_" + type, type, 0, width, height, url));
        }
        V2TIMMessage message = new V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE, image);
        message.msgID = msgID;
        return message;
    }

    /** A video message whose files the backend already stores; msgID may reuse the id the client gave it. */
    public static V2TIMMessage videoMessage(String msgID, String videoUrl, String snapshotUrl, int width, int height,
                                            int duration) {
        V2TIMVideoElem video = new V2TIMVideoElem(null, "mp4", duration, null);
        video.videoUUID = msgID;
        video.videoUrl = videoUrl;
        video.snapshotUUID = msgID + "_snapshot";
        video.snapshotUrl = snapshotUrl;
        video.snapshotWidth = width;
        video.snapshotHeight = height;
        V2TIMMessage message = new V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO, video);
        message.msgID = msgID;
        return message;
    }
}
