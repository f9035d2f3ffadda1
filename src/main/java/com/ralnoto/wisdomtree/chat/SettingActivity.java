/*
 * Runs the chat settings screen, which opens the black list screen and toggles a do-not-disturb
 * state kept in the app config under USER_HX_STATE. A tap reads the stored state and posts the
 * opposite value to the status endpoint through the shared thread pool. handleMessage saves the
 * new value and swaps the switch icon only when the reply reports success, so the icon and the
 * stored state change together.
 */
package com.ralnoto.wisdomtree.chat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;

/**
 * Description: 聊天设置
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private ImageView disturbSwitch;
    /**
     * Cached state value; 1 is drawn with img_radio and every other value, including 0, with
     * img_checkbox.
     */
    private int userHXState;
    private final String hxDisturbStateString = IP.HXAPP + "/app-web-service/appserver/openapi/updateUserStatus";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_setting);
        initView();
    }

    private void initView() {
        ((PageTop) findViewById(R.id.pt)).setText("设置");
        findViewById(R.id.blackmenu).setOnClickListener(this);
        disturbSwitch = (ImageView) findViewById(R.id.disturbSwitch);
        disturbSwitch.setOnClickListener(this);
        // The icon shows the value stored when the screen opens, before any request is made.
        userHXState = AbleApplication.config.getUserHXS("USER_HX_STATE");
        if (userHXState == 1) {
            disturbSwitch.setBackgroundResource(R.drawable.img_radio);
        } else {
            disturbSwitch.setBackgroundResource(R.drawable.img_checkbox);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public void onClick(View v) {
        Intent intentBlack = null;
        switch (v.getId()) {
            case R.id.blackmenu:
                intentBlack = new Intent(this, ChatBlackActivity.class);
                startActivity(intentBlack);
                break;
            case R.id.disturbSwitch:
                // The value is read again from the config rather than taken from the field,
                // because only the reply handler writes the config. 1 becomes 2, and any other
                // value becomes 1.
                userHXState = AbleApplication.config.getUserHXS("USER_HX_STATE");
                //切换状态
                if (userHXState == 1) {
                    changeHXState(2);
                } else {
                    changeHXState(1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing when no user id is known. The requested state is passed as the last argument,
     * and handleMessage reads it back from msg.arg1 and stores it; what 1 routes the reply.
     */
    private void changeHXState(int state) {
        if (AbleApplication.userId != null) {
            pd.show();
            // hashMap is shared with the base activity, so it is cleared first to drop keys left
            // by any earlier request.
            hashMap.clear();
            hashMap.put("status", String.valueOf(state));
            hashMap.put("userId", AbleApplication.userId);
            ThreadPoolUtils.execute(handler, hxDisturbStateString, hashMap, 1, state);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                JsonHXState jsonHXState = gson.fromJson(msg.obj.toString(), new TypeToken<JsonHXState>() {
                }.getType());
                // A false rt leaves both the stored state and the icon unchanged.
                if (jsonHXState.rt) {
                    AbleApplication.config.setUserHXState("USER_HX_STATE", msg.arg1);
                    if(msg.arg1 == 1){
                        disturbSwitch.setBackgroundResource(R.drawable.img_radio);
                    }else {
                        disturbSwitch.setBackgroundResource(R.drawable.img_checkbox);
                    }
                }
                break;
        }
        return super.handleMessage(msg);
    }

    /**
     * Gson target for the status reply; only the rt success flag is read.
     */
    private class JsonHXState {
        private boolean rt;
    }
}
