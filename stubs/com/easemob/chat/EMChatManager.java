// Stand-in for the EaseMob chat SDK: a chat with no server that delivers messages in-process; each signed-in user's conversations, groups and black list live in memory.
package com.easemob.chat;

import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

public class EMChatManager {
    /** EMError.INVALID_PASSWORD_USERNAME of the SDK. */
    private static final int INVALID_PASSWORD_USERNAME = -1005;
    /** The code the stand-in answers a send before sign-in with (as joinGroup does). */
    private static final int NOT_LOGGED_IN = -1001;

    private static final EMChatManager instance = new EMChatManager();

    /** Each user's conversations, by the name signed in with; the signed-in user's are in view (none: empty). */
    private final Hashtable<String, Hashtable<String, EMConversation>> userConversations = new Hashtable<String, Hashtable<String, EMConversation>>();
    private volatile Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();
    /** Messages that reached a user while another was signed in, handed over at that user's sign-in. */
    private final Hashtable<String, List<EMMessage>> offline = new Hashtable<String, List<EMMessage>>();
    private final List<EMConnectionListener> connectionListeners = new ArrayList<EMConnectionListener>();
    private final List<EMEventListener> eventListeners = new ArrayList<EMEventListener>();
    private volatile String currentUser;
    private String currentUserNick;

    private EMChatManager() {
    }

    public static EMChatManager getInstance() {
        return instance;
    }

    /**
     * Signs in on a worker thread, as the SDK does; a user name and a password are required. The user's own
     * conversations come into view, and after the success the messages held for the user arrive one by one.
     */
    public void login(final String userName, final String password, final EMCallBack callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
                    callback.onError(INVALID_PASSWORD_USERNAME, "user name or password is empty");
                    return;
                }
                List<EMMessage> held;
                synchronized (EMChatManager.this) {
                    held = offline.remove(userName);
                    currentUser = userName;
                    conversations = userConversations.computeIfAbsent(userName, name -> new Hashtable<String, EMConversation>());
                }
                for (EMConnectionListener listener : listeners()) {
                    listener.onConnected();
                }
                callback.onSuccess();
                for (EMMessage message : held == null ? Collections.<EMMessage>emptyList() : held) {
                    deliver(userName, message);
                }
            }
        }, "EMChatManager-login").start();
    }

    public synchronized void logout() {
        currentUser = null;
        currentUserNick = null;
        conversations = new Hashtable<String, EMConversation>();
    }

    public void logout(EMCallBack callback) {
        logout();
        if (callback != null) {
            callback.onSuccess();
        }
    }

    private synchronized List<EMConnectionListener> listeners() {
        return new ArrayList<EMConnectionListener>(connectionListeners);
    }

    private synchronized List<EMEventListener> eventListeners() {
        return new ArrayList<EMEventListener>(eventListeners);
    }

    public synchronized void addConnectionListener(EMConnectionListener listener) {
        if (listener != null && !connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public synchronized void registerEventListener(EMEventListener listener) {
        if (listener != null && !eventListeners.contains(listener)) {
            eventListeners.add(listener);
        }
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public boolean updateCurrentUserNick(String nick) {
        if (currentUser == null) {
            return false;
        }
        currentUserNick = nick;
        return true;
    }

    /** Conversations live in memory only, so there is nothing more to load. */
    public void loadAllConversations() {
    }

    /** The conversation with a user or group, begun empty the first time. */
    public EMConversation getConversation(String userName) {
        Hashtable<String, EMConversation> mine = conversations;
        synchronized (mine) {
            EMConversation conversation = mine.get(userName);
            if (conversation == null) {
                conversation = new EMConversation(userName, EMGroupManager.getInstance().isJoined(userName));
                mine.put(userName, conversation);
            }
            return conversation;
        }
    }

    /**
     * A message reaches userName as received: in the conversation with its sender (or group) and one
     * EventNewMessage to the listeners while userName is signed in, else held until userName signs in.
     */
    private void deliver(String userName, EMMessage message) {
        synchronized (this) {
            if (!userName.equals(currentUser)) {
                offline.computeIfAbsent(userName, name -> new ArrayList<EMMessage>()).add(message);
                return;
            }
        }
        getConversation(message.getChatType() == EMMessage.ChatType.GroupChat ? message.getTo() : message.getFrom()).addMessage(message);
        EMNotifierEvent event = new EMNotifierEvent(EMNotifierEvent.Event.EventNewMessage, message);
        for (EMEventListener listener : eventListeners()) {
            listener.onEvent(event);
        }
    }

    /**
     * Keeps the message in its conversation and answers on a worker thread, as the SDK does; it reaches
     * the group's other members, or the recipient, unless the reader's black list holds the sender.
     */
    public void sendMessage(final EMMessage message, final EMCallBack callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (currentUser == null) {
                    if (callback != null) {
                        callback.onError(NOT_LOGGED_IN, "not logged in");
                    }
                    return;
                }
                getConversation(message.getTo()).addMessage(message);
                List<String> readers = message.getChatType() == EMMessage.ChatType.GroupChat
                        ? EMGroupManager.getInstance().members(message.getTo()) : Collections.singletonList(message.getTo());
                for (String reader : readers) {
                    if (!reader.equals(message.getFrom()) && !EMContactManager.getInstance().blocks(reader, message.getFrom())) {
                        deliver(reader, message.received());
                    }
                }
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        }, "EMChatManager-send").start();
    }

    public Hashtable<String, EMConversation> getAllConversations() {
        return conversations;
    }

    public int getUnreadMsgsCount() {
        int count = 0;
        Hashtable<String, EMConversation> mine = conversations;
        synchronized (mine) {
            for (EMConversation conversation : mine.values()) {
                count += conversation.getUnreadMsgCount();
            }
        }
        return count;
    }

    public boolean clearConversation(String userName) {
        EMConversation conversation = conversations.get(userName);
        if (conversation == null) {
            return false;
        }
        conversation.clear();
        return true;
    }

    public boolean deleteAllConversation() {
        conversations.clear();
        return true;
    }
}
