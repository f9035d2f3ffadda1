/*
 * Wraps a SmallVideoPlayer from the new_style_video_player layout with a start button, a control
 * bar (play, pause, scale, seek bar, times), a cover image and a loading bar. Clicks drive the
 * state. The start button hides itself and asks the LoadNetInfoInter callback to start playback.
 * Play and pause swap the two control icons and drive the embedded player. Tapping the player area
 * shows or hides the control bar, which the handler hides again after a delay. The scale icon
 * flips isLandScape and notifies the matching listener, and onScale then sets full screen,
 * orientation and player size. getPlayerInstanse must run before any click that reaches
 * loadNetInfoInter, and both orientation listeners must be set before the scale icon is tapped.
 */
package com.ralnoto.wisdomtree.course.course.activity.introfragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.course.course.activity.SmallVideoPlayer;

public class NewStyleVideoPlayer extends RelativeLayout implements OnClickListener
{
    public Button            btnStart;
    public ImageView         ivPlayContro, ivPauseContro, ivScaleContro, ivPianHua;
    public SeekBar           sbContro;
    public TextView          tvPlayTime, tvTotleTime;
    public LinearLayout      llControll;
    public ProgressBar       pbCacheBar;

    private SmallVideoPlayer svpPlayer;

    private int              width, height;
    /**
     * Set to true by the start button; nothing in this class sets it back to false.
     */
    public boolean           isStartPlaying     = false;              // 当前是否正在播放
    public boolean           isStartPlayingPianHua = false;
    public boolean           isStopVideo        = false;
    /**
     * Toggled by the scale icon and read by onScale; it starts false, so the first tap goes to
     * landscape.
     */
    public boolean           isLandScape;                             // 是否是横屏
    private RelativeLayout   rlPlayer;
    public LandScapeListner  landScapeListner;
    public PortraitListner   portraitListner;
    /**
     * Set only in getPlayerInstanse. The handler and the rl_player and start-button clicks call it
     * without a null check.
     */
    private LoadNetInfoInter loadNetInfoInter;

    /**
     * Bound to the looper of the thread that builds the view. Message 1 is the auto-hide signal:
     * it hides the control bar and tells the host to hide its share button. Other message codes
     * are ignored.
     */
    @SuppressLint ("HandlerLeak")
    public Handler           handler            = new Handler()
                                                {
                                                    @SuppressLint ("HandlerLeak")
                                                    public void handleMessage(Message msg)
                                                    {

                                                        switch (msg.what)
                                                        {
                                                            case 1:
                                                            {
                                                                llControll.setVisibility(View.GONE);
                                                                loadNetInfoInter.showShareBtn(View.GONE);
                                                            }
                                                                break;

                                                            default:
                                                                break;
                                                        }
                                                    };
                                                };

    public NewStyleVideoPlayer(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    /**
     * Builds the view without XML attributes and shares init with the other constructor.
     */
    public NewStyleVideoPlayer(Context context, WindowManager.LayoutParams params)
    {
        super(context);
        init();
    }

    private void init()
    {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.new_style_video_player, this);
        // Screen size is captured once here; onScale uses these two values as they are for
        // portrait and swaps them for landscape.
        width = AbleApplication.sWidth;
        height = AbleApplication.sHeight;

        btnStart = (Button) v.findViewById(R.id.btn_video_start);
        btnStart.setOnClickListener(this);

        llControll = (LinearLayout) v.findViewById(R.id.ll_controll);

        rlPlayer = (RelativeLayout) v.findViewById(R.id.rl_player);
        rlPlayer.setOnClickListener(this);

        // Looked up on this view instead of v; inflate with this as root returns this, so both
        // search the same tree.
        pbCacheBar = (ProgressBar) findViewById(R.id.pb_cacheBar);

        ivPlayContro = (ImageView) v.findViewById(R.id.iv_play_contro);
        ivPlayContro.setOnClickListener(this);
        ivPauseContro = (ImageView) v.findViewById(R.id.iv_pause_contro);
        ivPauseContro.setOnClickListener(this);
        ivScaleContro = (ImageView) v.findViewById(R.id.iv_scale_contro);
        ivScaleContro.setOnClickListener(this);

        sbContro = (SeekBar) v.findViewById(R.id.sb_contro);
        sbContro.setOnClickListener(this);

        tvPlayTime = (TextView) v.findViewById(R.id.tv_play_time);
        tvTotleTime = (TextView) v.findViewById(R.id.tv_totle_time);

        ivPianHua = (ImageView) v.findViewById(R.id.iv_pianhua);

        // getPlayerInstanse falls back to a new player when this lookup returns null.
        svpPlayer = (SmallVideoPlayer) v.findViewById(R.id.svp_small_video_player);
    }
    public void setPianHuaPic(String pianhuaUrl)
    {
        // Loads the cover image from the given URL through the application-wide image loader.
        AbleApplication.iLoader.displayImage(pianhuaUrl, ivPianHua);
    }
    /**
     * 获取SamllVideoplayer 对象
     * 
     * @param loadNetInfoInter 播放器事件回调
     * @return 布局中的播放器，布局中没有时新建一个
     */
    public SmallVideoPlayer getPlayerInstanse(LoadNetInfoInter loadNetInfoInter)
    {
        this.loadNetInfoInter = loadNetInfoInter;
        // The fallback player is not stored in svpPlayer, so the play and pause clicks still act
        // on the field.
        return svpPlayer != null ? svpPlayer : new SmallVideoPlayer(getContext());
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {

            case R.id.rl_player:
            {
                // Taps on the player area are ignored while the start button is visible, which
                // means before playback is first started.
                if (btnStart.getVisibility() == View.VISIBLE) return;
                if (llControll.getVisibility() == View.VISIBLE)
                {
                    llControll.setVisibility(View.GONE);
                    loadNetInfoInter.showShareBtn(View.GONE);
                }
                else
                {
                    llControll.setVisibility(View.VISIBLE);
                    loadNetInfoInter.showShareBtn(View.VISIBLE);
                    // Removing pending hide messages before posting a new one restarts the timer:
                    // two taps in a row hide the bar 4 s after the second tap, not the first.
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, 4000);
                }
            }
                break;
            case R.id.btn_video_start:
            {
                isStartPlaying = true;
                isStartPlayingPianHua=true;
                llControll.setVisibility(View.VISIBLE);
                loadNetInfoInter.showShareBtn(View.VISIBLE);
                btnStart.setVisibility(View.GONE);
                ivPlayContro.setVisibility(View.GONE);
                ivPauseContro.setVisibility(View.VISIBLE);
                // The bar is shown at start and hidden again after 1 s by message 1.
                handler.sendEmptyMessageDelayed(1, 1000);
                loadNetInfoInter.startPlayVideo();
            }
                break;
            case R.id.iv_play_contro:
            {
                // Play and pause swap which of the two icons is visible, so only the action that
                // applies is offered.
                svpPlayer.playerStart();
                ivPlayContro.setVisibility(View.GONE);
                btnStart.setVisibility(View.GONE);
                ivPauseContro.setVisibility(View.VISIBLE);
            }
                break;
            case R.id.iv_pause_contro:
            {
                ivPlayContro.setVisibility(View.VISIBLE);
                ivPauseContro.setVisibility(View.GONE);
                svpPlayer.playerPause();

            }
                break;
            case R.id.iv_scale_contro:
            {
                // The icon shows the orientation a tap will switch to. This branch only flips the
                // flag and calls the listener; window and size changes are made in onScale.
                if (isLandScape)
                {
                    isLandScape = false;
                    ivScaleContro.setImageDrawable(getResources().getDrawable(R.drawable.landscape));
                    portraitListner.portrait();
                }
                else
                {
                    ivScaleContro.setImageDrawable(getResources().getDrawable(R.drawable.portrait));
                    isLandScape = true;
                    landScapeListner.landScape();
                }
            }
                break;
            default:
                break;
        }
    }

    /**
     * Applies isLandScape to the window of ctx, which must be an Activity or the cast throws
     * ClassCastException. Because & binds before |, the landscape line computes (flags &
     * ~FORCE_NOT_FULLSCREEN) | FULLSCREEN; portrait does the reverse with the two flags swapped.
     */
    public void onScale(Context ctx, WindowManager.LayoutParams ps)
    {

        if (isLandScape)
        {

            ps.flags = ps.flags & ~WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN; // 全屏
            ((Activity) ctx).getWindow().setAttributes(ps);
            ((Activity) ctx).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // 屏幕为横向

            // The saved portrait sizes are swapped. With sWidth 1080 and sHeight 1920, the player
            // becomes 1920 wide and 1080 tall.
            ViewGroup.LayoutParams l = rlPlayer.getLayoutParams();
            l.height = width;
            l.width = height;
            rlPlayer.setLayoutParams(l);

            ivScaleContro.setImageDrawable(getResources().getDrawable(R.drawable.portrait));
        }
        else
        {

            ps.flags = ps.flags & ~WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN; // 取消全屏
            ((Activity) ctx).getWindow().setAttributes(ps);
            ((Activity) ctx).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 竖向

            // Portrait uses the saved sizes as they are, so the same screen gives a player 1080
            // wide and 1920 tall.
            ViewGroup.LayoutParams l = rlPlayer.getLayoutParams();
            l.height = height;
            l.width = width;
            rlPlayer.setLayoutParams(l);

            ivScaleContro.setImageDrawable(getResources().getDrawable(R.drawable.landscape));
        }

    }

    public void setLandScapeListner(LandScapeListner landScapeListner)
    {
        this.landScapeListner = landScapeListner;
    }

    public void setPortraitListner(PortraitListner portraitListner)
    {
        this.portraitListner = portraitListner;
    }

    /**
     * Implemented by the host; landScape is called when the scale icon switches to landscape,
     * before onScale applies the window changes.
     */
    public static interface LandScapeListner
    {
        public void landScape();
    }

    /**
     * Implemented by the host; portrait is called when the scale icon switches back from
     * landscape.
     */
    public static interface PortraitListner
    {
        public void portrait();
    }

}
