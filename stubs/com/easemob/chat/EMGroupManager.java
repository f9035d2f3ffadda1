// Stand-in for the EaseMob chat SDK: an in-process chat with no server; sign-in, contacts, black list, groups and conversations live in memory.
package com.easemob.chat;

import android.text.TextUtils;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

public class EMGroupManager {
    private static final EMGroupManager instance = new EMGroupManager();

    /** Each group's members: the user names that joined it. */
    private final Hashtable<String, Set<String>> members = new Hashtable<String, Set<String>>();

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
        members.computeIfAbsent(groupId, id -> new HashSet<String>()).add(EMChatManager.getInstance().getCurrentUser());
    }

    /** Whether the signed-in user joined the group. */
    synchronized boolean isJoined(String groupId) {
        return members(groupId).contains(EMChatManager.getInstance().getCurrentUser());
    }

    synchronized List<String> members(String groupId) {
        return members.containsKey(groupId) ? new ArrayList<String>(members.get(groupId)) : new ArrayList<String>();
    }
}
