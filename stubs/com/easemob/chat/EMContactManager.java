// Stand-in for the EaseMob chat SDK: an in-process chat with no server; sign-in, contacts, black list, groups and conversations live in memory.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.List;

public class EMContactManager {
    private static final EMContactManager instance = new EMContactManager();

    private final List<String> blackList = new ArrayList<String>();

    private EMContactManager() {
    }

    public static EMContactManager getInstance() {
        return instance;
    }

    public synchronized List<String> getBlackListUsernames() {
        return new ArrayList<String>(blackList);
    }

    /** Blocks a user's messages (both: also keep one's own from them); signed-in users only, as the SDK. */
    public synchronized void addUserToBlackList(String userName, boolean both) throws EaseMobException {
        if (EMChatManager.getInstance().getCurrentUser() == null) {
            throw new EaseMobException(-1001, "not logged in");
        }
        if (!blackList.contains(userName)) {
            blackList.add(userName);
        }
    }

    public synchronized void deleteUserFromBlackList(String userName) throws EaseMobException {
        if (EMChatManager.getInstance().getCurrentUser() == null) {
            throw new EaseMobException(-1001, "not logged in");
        }
        blackList.remove(userName);
    }
}
