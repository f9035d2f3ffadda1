// Stand-in for the EaseMob chat SDK: an in-process chat with no server; sign-in, contacts, black list, groups and conversations live in memory.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class EMContactManager {
    private static final EMContactManager instance = new EMContactManager();

    /** Each user's black list, by the name signed in with. */
    private final Hashtable<String, List<String>> blackLists = new Hashtable<String, List<String>>();

    private EMContactManager() {
    }

    public static EMContactManager getInstance() {
        return instance;
    }

    /** The signed-in user's black list (empty when no one is signed in). */
    public synchronized List<String> getBlackListUsernames() {
        return new ArrayList<String>(blackList(EMChatManager.getInstance().getCurrentUser()));
    }

    private List<String> blackList(String userName) {
        if (userName == null) {
            return new ArrayList<String>();
        }
        return blackLists.computeIfAbsent(userName, name -> new ArrayList<String>());
    }

    /** Whether userName's black list holds sender, so that sender's messages don't reach userName. */
    synchronized boolean blocks(String userName, String sender) {
        return blackList(userName).contains(sender);
    }

    /** Blocks a user's messages (both: also keep one's own from them); signed-in users only, as the SDK. */
    public synchronized void addUserToBlackList(String userName, boolean both) throws EaseMobException {
        if (EMChatManager.getInstance().getCurrentUser() == null) {
            throw new EaseMobException(-1001, "not logged in");
        }
        List<String> blackList = blackList(EMChatManager.getInstance().getCurrentUser());
        if (!blackList.contains(userName)) {
            blackList.add(userName);
        }
    }

    public synchronized void deleteUserFromBlackList(String userName) throws EaseMobException {
        if (EMChatManager.getInstance().getCurrentUser() == null) {
            throw new EaseMobException(-1001, "not logged in");
        }
        blackList(EMChatManager.getInstance().getCurrentUser()).remove(userName);
    }
}
