/*
 * Plays back a recorded video chosen by the launching intent. When the "letvOrOther" extra is 1,
 * it initializes the LeCloud SDK and plays the "letvUnique" video through a VODPlayCenter view.
 * When it is 2, it forces landscape and plays "videoAddress" in a plain VideoView with media
 * controls. Either player is placed in a centered black LinearLayout. The resume, pause, stop and
 * destroy callbacks act only on the LeCloud player, gated by getLeState, and the SDK is torn down
 * in onDestroy only in mode 1.
 */
package com.ralnoto.wisdomtree.livecourse.activity;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.ralnoto.wisdomtree.base.BaseActivity;
import com.baidu.mobstat.StatService;
import com.lecloud.common.cde.LeCloud;
import com.lecloud.skin.vod.VODPlayCenter;

/**
 * 回播 乐视云 sdk
 */
public class RePlayActivity extends BaseActivity {
    private VODPlayCenter lePlay;//乐播放器
    private int letvOrOther;//1:乐视云 2:其他


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives 0, so neither branch runs and the screen stays an empty black
        // layout.
        letvOrOther = getIntent().getIntExtra("letvOrOther", 0);
        LinearLayout linearLayout = new LinearLayout(RePlayActivity.this);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setBackgroundColor(Color.BLACK);
        setContentView(linearLayout);
        if (letvOrOther == 1) {
            // The SDK is initialized before the VODPlayCenter is constructed, and onDestroy pairs
            // this with LeCloud.destory for the same mode.
            LeCloud.init(RePlayActivity.this);
            lePlay = new VODPlayCenter(RePlayActivity.this, true);
            linearLayout.addView(lePlay.getPlayerView());
            String name = getIntent().getStringExtra("name");
            String letvUnique = getIntent().getStringExtra("letvUnique");
            lePlay.playVideo("YOUR_LECLOUD_USER_ID", letvUnique, "", "", name, false);
        } else if (letvOrOther == 2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            String videoAddress = getIntent().getStringExtra("videoAddress");
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // The VideoView is held only as a local, so the lifecycle callbacks never pause or
            // stop it.
            VideoView videoView = new VideoView(this);
            linearLayout.addView(videoView, params1);
            videoView.setMediaController(new MediaController(this));
            videoView.setVideoPath(videoAddress);
            videoView.start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // In mode 2 lePlay stays null, so getLeState yields 0 and nothing is resumed.
        if (getLeState() != 0 && lePlay != null) {
            lePlay.resumeVideo();
        }
        StatService.onResume(this);//百度第三方统计
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (getLeState() != 0 && lePlay != null) {
            lePlay.pauseVideo();
        }
        StatService.onPause(this);//百度第三方统计
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (getLeState() != 0 && lePlay != null) {
            lePlay.stopVideo();
        }
    }

    @Override
    protected void onDestroy() {
        // The player is destroyed before the SDK-wide teardown and before super.onDestroy runs.
        if (getLeState() != 0 && lePlay != null) {
            lePlay.destroyVideo();
        }
        if (letvOrOther == 1) {
            LeCloud.destory();
        }
        super.onDestroy();
    }

    /**
     * Returns 0 when no LeCloud player exists, otherwise the player's current play state; the
     * lifecycle callbacks treat 0 as nothing to control.
     */
    public int getLeState() {
        return lePlay == null ? 0 : lePlay.getCurrentPlayState();
    }
}
