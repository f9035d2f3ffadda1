// Stand-in for the EaseMob chat SDK: an in-process chat with no server; sign-in, contacts, black list, groups and conversations live in memory.
package com.easemob.chat;

import android.text.TextUtils;

import com.easemob.exceptions.EaseMobException;

import java.util.HashSet;
import java.util.Set;

public class EMGroupManager {
    private static final EMGroupManager instance = new EMGroupManager();

    private final Set<String> joinedGroups = new HashSet<String>();

    private EMGroupManager() {
    }

    public static EMGroupManager getInstance() {
        return instance;
    }

    /** Groups live in memory only, so there is nothing more to load. */
    public void loadAllGroups() {
    }

    public synchronized void joinGroup(String groupId) throws EaseMobException {
        if (EMChatManager.getInstance().getCurrentUser() == null) {
            throw new EaseMobException(-1001, "not logged in");
        }
        if (TextUtils.isEmpty(groupId)) {
            throw new EaseMobException(-1, "no group id");
        }
        joinedGroups.add(groupId);
    }
}
