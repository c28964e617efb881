// Stand-in for the Rong IM SDK (io.rong.imlib.RongIMClient): a small working chat client. connect() fetches
// the notices the app's server queued for the token's user (POST http://app-server.example/im/pull
// {"token"}), on a background thread, and again every few seconds while connected; each notice is held
// here and handed to the receive listener on the main thread. The held messages answer unread counts,
// inserts and deletes. A conversation is named by what the app's info providers give for its id (asked when
// a message for an id not yet named arrives), else by the title its chat screen was opened with, else by its id.
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

public class RongIMClient {
    private static final String PULL_URL = "http://app-server.example/im/pull";
    private static final long PULL_INTERVAL_MS = 5000;

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    /**
     * Holds only the one code this stub reports; the Rong SDK's ErrorCode lists many more.
     */
    public enum ErrorCode {
        NET_UNAVAILABLE
    }

    public static abstract class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);

        public abstract void onTokenIncorrect();
    }

    // The app passes no callback to insertMessage.
    public static abstract class ResultCallback<T> {
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Message> messages = new ArrayList<>();
    private final Set<Integer> unreadIds = new HashSet<>();
    private final Map<String, String> titles = new HashMap<>();
    private final Map<String, String> names = new HashMap<>();
    private OnReceiveMessageListener receiveMessageListener;
    // Bumped by connect and disconnect, so replies and polls of an ended connection are dropped.
    private int session;
    private int nextMessageId = 1;

    public void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveMessageListener = listener;
    }

    public void connect(final String token, final ConnectCallback callback) {
        final int mySession = ++session;
        pull(token, mySession, callback);
    }

    public void disconnect() {
        session++;
        mainHandler.removeCallbacksAndMessages(null);
    }

    /** Forgets every message held (a fresh start of the application). */
    public void clear() {
        disconnect();
        messages.clear();
        unreadIds.clear();
        titles.clear();
        names.clear();
    }

    /** The name the providers gave for a conversation's id. */
    public void setName(Conversation.ConversationType conversationType, String targetId, String name) {
        names.put(conversationType + ":" + targetId, name);
    }

    public int getUnreadCount(Conversation.ConversationType conversationType) {
        return unreadCount(conversationType, null);
    }

    // Unread messages of one type, of one conversation when targetId is not null.
    private int unreadCount(Conversation.ConversationType conversationType, String targetId) {
        int count = 0;
        for (Message message : messages) {
            if (message.getConversationType() == conversationType && unreadIds.contains(message.getMessageId())
                    && (targetId == null || message.getTargetId().equals(targetId))) {
                count++;
            }
        }
        return count;
    }

    public void insertMessage(Conversation.ConversationType conversationType, String targetId, String senderUserId,
                              MessageContent content, ResultCallback<Message> callback) {
        // The callback is never called here, so nothing learns when the insert is done; the Rong
        // SDK answers it with the stored message.
        messages.add(new Message(conversationType, targetId, senderUserId, content, nextMessageId++));
    }

    public boolean deleteMessages(int[] messageIds) {
        boolean deleted = false;
        for (int id : messageIds) {
            for (int i = messages.size() - 1; i >= 0; i--) {
                if (messages.get(i).getMessageId() == id) {
                    messages.remove(i);
                    unreadIds.remove(id);
                    deleted = true;
                }
            }
        }
        return deleted;
    }

    /** The conversations of one type, newest first, as the chat list shows them. */
    public List<Conversation> getConversationList(Conversation.ConversationType conversationType) {
        LinkedHashMap<String, Message> latest = new LinkedHashMap<>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            Message message = messages.get(i);
            if (message.getConversationType() == conversationType && !latest.containsKey(message.getTargetId())) {
                latest.put(message.getTargetId(), message);
            }
        }
        for (String key : titles.keySet()) {
            String targetId = key.substring(key.indexOf(':') + 1);
            if (key.startsWith(conversationType + ":") && !latest.containsKey(targetId)) {
                latest.put(targetId, null);
            }
        }
        List<Conversation> conversations = new ArrayList<>();
        for (Map.Entry<String, Message> entry : latest.entrySet()) {
            String key = conversationType + ":" + entry.getKey();
            String title = names.containsKey(key) ? names.get(key) : titles.get(key);
            conversations.add(new Conversation(entry.getKey(), title == null ? entry.getKey() : title,
                    unreadCount(conversationType, entry.getKey()), entry.getValue() == null ? null : entry.getValue().getContent()));
        }
        return conversations;
    }

    /** Marks a conversation read and remembers its title; called when its chat screen opens. */
    public void clearMessagesUnreadStatus(Conversation.ConversationType conversationType, String targetId, String title) {
        if (title != null) {
            titles.put(conversationType + ":" + targetId, title);
        }
        for (Message message : messages) {
            if (message.getConversationType() == conversationType && message.getTargetId().equals(targetId)) {
                unreadIds.remove(message.getMessageId());
            }
        }
    }

    private void pull(final String token, final int mySession, final ConnectCallback callback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject reply = null;
                try {
                    reply = post(token);
                } catch (Exception e) {
                    // answered below as a network error
                }
                final JSONObject finalReply = reply;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPulled(token, mySession, callback, finalReply);
                    }
                });
            }
        }, "rong-stub-pull");
        thread.setDaemon(true);
        thread.start();
    }

    private void onPulled(final String token, final int mySession, ConnectCallback callback, JSONObject reply) {
        if (mySession != session) {
            return;
        }
        if (callback != null) {
            if (reply == null) {
                callback.onError(ErrorCode.NET_UNAVAILABLE);
                return;
            }
            // A reply that has no error field counts as a wrong token, as does error true; the
            // Rong SDK checks tokens on its own servers.
            if (reply.optBoolean("error", true)) {
                callback.onTokenIncorrect();
                return;
            }
            // The callback gets the token, where the Rong SDK passes the connected user's id, so
            // code that reads this argument as a user id sees the token here.
            callback.onSuccess(token);
        }
        JSONArray notices = reply == null ? null : reply.optJSONArray("result");
        if (notices != null) {
            for (int i = 0; i < notices.length() && mySession == session; i++) {
                JSONObject notice = notices.optJSONObject(i);
                TextMessage content = TextMessage.obtain(notice.optString("content", ""));
                content.setExtra(notice.isNull("extra") ? null : notice.optString("extra"));
                Message message = new Message(Conversation.ConversationType.valueOf(notice.optString("conversationType", "PRIVATE")),
                        notice.optString("targetId", ""), notice.optString("senderUserId", ""), content, nextMessageId++);
                messages.add(message);
                unreadIds.add(message.getMessageId());
                if (!names.containsKey(message.getConversationType() + ":" + message.getTargetId())) {
                    RongIM.getInstance().askName(message.getConversationType(), message.getTargetId());
                }
                if (receiveMessageListener != null) {
                    receiveMessageListener.onReceived(message, notices.length() - 1 - i);
                }
            }
        }
        if (mySession == session) {
            // Polling replaces the Rong SDK's pushed messages, so a notice can arrive up to 5
            // seconds late. Later pulls pass no callback, so a failed poll is reported nowhere and
            // is simply tried again 5 seconds later. The Rong SDK reports such connection changes
            // through a status listener, which this stub lacks.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mySession == session) {
                        pull(token, mySession, null);
                    }
                }
            }, PULL_INTERVAL_MS);
        }
    }

    private static JSONObject post(String token) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(PULL_URL).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            JSONObject body = new JSONObject();
            body.put("token", token);
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while (in != null && (n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            return new JSONObject(bytes.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }
}
