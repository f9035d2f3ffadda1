// Stand-in for the Tencent IM SDK (TIM): an in-process IM with no server; sign-in and group membership are kept here, and a group message handed to deliver() reaches the message listeners.
package com.tencent;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

public class TIMGroupManager {
    /** ERR_SVR_GROUP_NOT_MEMBER of the SDK. */
    private static final int ERR_NOT_MEMBER = 10007;

    private static final TIMGroupManager instance = new TIMGroupManager();

    private final Set<String> groups = new HashSet<String>();

    private TIMGroupManager() {
    }

    public static TIMGroupManager getInstance() {
        return instance;
    }

    public void applyJoinGroup(String groupId, String reason, TIMCallBack callback) {
        TIMManager manager = TIMManager.getInstance();
        if (!manager.isLoggedIn()) {
            manager.answer(callback, TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
        } else if (TextUtils.isEmpty(groupId)) {
            manager.answer(callback, TIMManager.ERR_INVALID_PARAMETERS, "no group id");
        } else {
            synchronized (this) {
                groups.add(groupId);
            }
            manager.answer(callback, 0, null);
        }
    }

    public void quitGroup(String groupId, TIMCallBack callback) {
        boolean removed;
        synchronized (this) {
            removed = groups.remove(groupId);
        }
        TIMManager.getInstance().answer(callback, removed ? 0 : ERR_NOT_MEMBER, removed ? null : "not a member");
    }

    synchronized boolean isMember(String groupId) {
        return groups.contains(groupId);
    }

    synchronized void clear() {
        groups.clear();
    }
}
