package com.ralnoto.wisdomtree.livecourse.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.RadioGroup;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.livecourse.utils.TalkUtils;
import com.ralnoto.wisdomtree.livecourse.utils.VoteView;
import com.ralnoto.wisdomtree.vlc.VlcMediaPlayerView;
import com.ralnoto.wisdomtree.vote.VoteMess;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import java.util.ArrayList;

@SuppressLint({"HandlerLeak", "SimpleDateFormat"})
public class LiveSystemVideoPlayerActivityOld extends BaseActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener, View.OnTouchListener,
		LiveCourseSystemTalkAdapter.OnLiveClickListener, SurfaceHolder.Callback,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, DialogInterface.OnKeyListener, TextWatcher,
		VlcMediaPlayerView.MediaPlayStatusClickListener {

	private class BannerIM{
		private String msgType;
		private String bannedType;
		private String qId;
		private String userId;
	}
	private class Danmu{
		private String fullHeadPicPath;
		private String realName;
		private String userId;
		private String content;
	}
	
	private class SpfDanmu{
		private ArrayList<Danmu> danmus;
	}

	class MyOrientoinListener extends OrientationEventListener {
		public MyOrientoinListener(Context context) {
			super(context);
		}
		public MyOrientoinListener(Context context, int rate) {
			super(context, rate);
		}

		@Override
		public void onOrientationChanged(int orientation) {
			// Sensor angles of -1, 45, 135 to 225 and exactly 315 match no branch below, so those
			// readings change nothing.
			int currentOrientatin = getResources().getConfiguration().orientation;
			if ((orientation >= 0 && orientation < 45) || orientation > 315) {// 设置竖屏
				screen = 1;
				m = true;
				// n holds a screen value that blocks automatic rotation until the device is turned
				// back to that screen; reaching it clears n to 0.
				if (n == 1)
					n = 0;
				// Rotation runs only while n is 0, so a portrait reading is ignored while n is 2.
				if (currentOrientatin != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && n == 0) {
					isLandscape = false;
					newLauncher = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					changeLauncherAuto(newLauncher);
				}
			} else if (orientation > 225 && orientation < 315) { // 设置横屏
				screen = 2;
				m = true;
				if (n == 2)
					n = 0;
				if (currentOrientatin != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && n == 0) {
					isLandscape = true;
					newLauncher = 2;
					changeLauncherAuto(newLauncher);
				}
			} else if (orientation > 45 && orientation < 135) {// 设置反向横屏
				screen = 3;
				n = 0;
				// m is set only by the portrait or landscape branches, so reverse landscape cannot
				// trigger a rotation until one of them has run.
				if (currentOrientatin != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE && m) {
					isLandscape = true;
					newLauncher = 2;
					// This branch passes screen, which is 3, rather than newLauncher.
					changeLauncherAuto(screen);
				}
			}
		}
	}

	private class LiveLineJson {
		private LiveLine rt;
	}

	private class LiveLine {
		private ArrayList<Line> lines;
		private String uuid;
	}

	private class Line {
		private String lineID;
		private String lineName;
		private String lineUrl;
		private Boolean lineDefault;
	}

	private class ChangeLineJson {
		private String rt;
	}

	private class JsonSubmit {
		public boolean type;
	}

	public class IdsResponse {
		public VoteView.Problem problems;
	}

	private class InvestigateJson {
		private Integer rt;
		private String introduce;
		private Integer isShare;
	}

	private class StringJson {
		private String msgBody;
	}

	private class AskListJson {
		private String rt;
	}

	public class LiveTalkResponse {
		public String code;
		public String msg;
		public String message;
		public Datas datas;
	}

	public class Datas {
		ArrayList<ArrayList<DataInfo>> diss;
	}

	public class DataInfo {
		public int ID;
		public int POSTSID;
		public int COMMENTUSERID;
		public String photoUrl;
		public int POSTSUSERID;
		public String POSTSTYPE;
		public String COMMENTTYPE;
		public String COMMENT;
		public int OPTCOUNTER;
		public String ISDELETED;
		public CreateTime CREATETIME;
		public CreateTime UPDATETIME;
		public String APPROVALRESULTSTATUS;
		public CreateTime APPROVALRESULTTIME;
		public String APPROVALQUERYSTATUS;
		public int TARGETUSERID;
		public String commentRealName;
		public int DURATION;
		public ArrayList<ListReplyCommentDto> listReplyCommentDto;
		public boolean mine;
	}

	public class ListReplyCommentDto {
	}

	public class CreateTime {
		public int date;
		public int day;
		public int hours;
		public int minutes;
		public int month;
		public int nanos;
		public int seconds;
		public long time;
		public int timezoneOffset;

		public int year;
	}

	// 投票数据
	public class VoteListResponse {
		public long systemTime;
		public ArrayList<VoteMess> voteList;
	}

	public class ProblemResponse {
		public VoteView.OptionInfo optionList;
	}

	public class History {
		public String rt;
	}

	public class IMInfojson {
		public IMInfo rt;
	}

	// IM消息
	public class TextJson {
		public String realName;
		public String userId;
		public String qType;
		public String msgType;
		public String isDelete;
		public String userPhotoPath;
		public long msgTime;
		public String msgUUID;
		public String qId;

		public String schoolName;
		public String className;
	}

	public class IMInfo {
		public String userSig;
		public String identifier;
		public String accountType;
		public String groupId;
		public String sdkAppID;
		public String courseState;
		public boolean bannedType;
	}

	public class MsgContentJson {
		public String Text;
	}

	public class ContentMsg {
		public MsgContentJson MsgContent;
		public String MsgType;
	}

	public class WatchThread implements Runnable {

		@Override
		public void run() {
			// stopThread is checked only between one-second ticks, so stopping can take up to a
			// second.
			while (!stopThread) {
				if (isHome) {
					watchDataTime--;
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// A strict "< 0" means a count starting at 60 takes 61 ticks (60 down to -1)
					// before message 23 is sent.
					if (watchDataTime < 0) {
						handler.sendEmptyMessage(23);
						watchDataTime = 60;
					}
				}
			}
		}
	}

	public class TimeRecord implements Runnable {

		@Override
		public void run() {
			while (!stopThread) {
				if (isHome) {
					sendDataTime--;
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Unlike WatchThread, "<= 0" means a count of 60 sends message 10 after
					// exactly 60 ticks.
					if (sendDataTime <= 0) {
						handler.sendEmptyMessage(10);
						sendDataTime = 60;
					}
				}
			}
		}
	}

	private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
		}

		@Override
		public void onError(UiError e) {
		}

		@Override
		public void onCancel() {
		}
	}

	private Handler timeHandler;
	private boolean isBack;
	private float M;
	private long t4;
	private long t5;
	private long t6;
	private DivaideTime2 mDivaideTime2;
	
	public class DivaideTime2 implements Runnable {
		@Override
		public void run() {
			// t4 drops by 1000 per second until it reaches 0 or below, so 2500 gives three ticks
			// and ends at -500.
			while (t4 > 0) {
				t4 = t4 - 1000;
				t5 = t5 + 1000;
				t6 = t6 + 1000;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			t5 = 0;
			// t6 keeps counting across runs and is wrapped to 0 only once it passes 120000.
			if (t6 > 120000) {
				t6 = 0;
			}
			// Message 2 is posted only while isBack is false and M is under 100; otherwise the
			// runnable reference is cleared.
			if (isBack == false && !(M >= 100f)) {
				timeHandler.sendEmptyMessage(2);
			} else {
				Thread.interrupted();
				mDivaideTime2 = null;
			}
		}
	}

	private ArrayList<Line> lines;
	private ArrayList<TalkUtils> danmus;
	private boolean stopThread;
	private int sendDataTime;
	private int watchDataTime;// 每分钟发送一次观看数据
	private boolean m;
	private int n;
	private boolean isLandscape; // 是否是横屏，默认是竖屏
	private int newLauncher;
	private int screen;
}
