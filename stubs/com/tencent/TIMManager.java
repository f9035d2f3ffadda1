// Stand-in for the Tencent IM SDK (TIM): an in-process IM with no server; sign-in and group membership are kept here, and a group message handed to deliver() reaches the message listeners.
package com.tencent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TIMManager {
    /** ERR_INVALID_PARAMETERS and ERR_NOT_LOGGED_IN of the SDK. */
    static final int ERR_INVALID_PARAMETERS = 6017;
    static final int ERR_NOT_LOGGED_IN = 6014;

    private static final TIMManager instance = new TIMManager();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<TIMMessageListener> listeners = new ArrayList<TIMMessageListener>();
    private volatile TIMUser loginUser;

    private TIMManager() {
    }

    public static TIMManager getInstance() {
        return instance;
    }

    /** 0 is the production environment, 1 the test one; both are this process here. */
    public void setEnv(int env) {
    }

    public void init(Context context) {
    }

    public void init(Context context, int sdkAppId, String accountType) {
    }

    public synchronized void addMessageListener(TIMMessageListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeMessageListener(TIMMessageListener listener) {
        listeners.remove(listener);
    }

    /** Signs in when the user has an identifier and a signature; the answer comes on the main thread. */
    public void login(int sdkAppId, final TIMUser user, String userSig, final TIMCallBack callback) {
        final boolean valid = user != null && !TextUtils.isEmpty(user.getIdentifier()) && !TextUtils.isEmpty(userSig);
        if (valid) {
            loginUser = user;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (valid) {
                    callback.onSuccess();
                } else {
                    callback.onError(ERR_INVALID_PARAMETERS, "invalid user or signature");
                }
            }
        });
    }

    public void logout(final TIMCallBack callback) {
        loginUser = null;
        TIMGroupManager.getInstance().clear();
        main.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    boolean isLoggedIn() {
        return loginUser != null;
    }

    /**
     * The stand-in's inbound door: a message sent to a group (by the server stand-in, say) reaches
     * the listeners on the main thread when this user has joined the group.
     */
    public void deliver(String groupId, final TIMMessage message) {
        if (!isLoggedIn() || !TIMGroupManager.getInstance().isMember(groupId)) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                List<TIMMessageListener> copy;
                synchronized (TIMManager.this) {
                    copy = new ArrayList<TIMMessageListener>(listeners);
                }
                for (TIMMessageListener listener : copy) {
                    if (listener.onNewMessages(Collections.singletonList(message))) {
                        break;
                    }
                }
            }
        });
    }

    void answer(final TIMCallBack callback, final int code, final String desc) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (code == 0) {
                    callback.onSuccess();
                } else {
                    callback.onError(code, desc);
                }
            }
        });
    }
}
