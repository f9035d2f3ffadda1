// Stand-in for the Getui push SDK: no push server is reached; registration gives this install a client id, pushes come only as broadcasts the run sends.
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {

    /** PushConsts.SETTAG_SUCCESS and SETTAG_ERROR_NULL of the SDK. */
    private static final int SETTAG_SUCCESS = 0;
    private static final int SETTAG_ERROR_NULL = 20006;
    private static final String PREFS = "getui_stand_in";

    private static final PushManager instance = new PushManager();

    private PushManager() {
    }

    public static PushManager getInstance() {
        return instance;
    }

    /** Registers this install: it gets a client id of its own, kept across starts. */
    public void initialize(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getString("clientid", null) == null) {
            prefs.edit().putString("clientid", UUID.randomUUID().toString().replace("-", "")).apply();
        }
    }

    /** The client id once initialize has run, else null as the SDK gives before registration. */
    public String getClientid(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("clientid", null);
    }

    public int setTag(Context context, Tag[] tags, String sn) {
        if (tags == null || tags.length == 0) {
            return SETTAG_ERROR_NULL;
        }
        StringBuilder names = new StringBuilder();
        for (Tag tag : tags) {
            if (tag == null || tag.getName() == null) {
                return SETTAG_ERROR_NULL;
            }
            names.append(tag.getName()).append(',');
        }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("tags", names.toString()).apply();
        return SETTAG_SUCCESS;
    }
}
