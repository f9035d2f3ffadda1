// Stand-in for the EaseMob chat SDK: an in-process chat with no server; sign-in, contacts, black list, groups and conversations live in memory.
package com.easemob.chat;

import android.content.Context;

public class EMChat {
    private static final EMChat instance = new EMChat();

    private EMChat() {
    }

    public static EMChat getInstance() {
        return instance;
    }

    public void init(Context context) {
    }

    public void setAppInited() {
    }

    public void setDebugMode(boolean debugMode) {
    }

    public boolean isLoggedIn() {
        return EMChatManager.getInstance().getCurrentUser() != null;
    }
}
