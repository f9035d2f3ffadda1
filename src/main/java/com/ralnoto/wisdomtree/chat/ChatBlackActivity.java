/*
 * Shows the signed-in chat user's blacklist and lets them take one user or all users off it.
 * onCreate reads the blacklisted usernames from EMContactManager, using an empty list when not
 * logged in or on any exception, and if there are any, getUserInfoByUserNames asks the server for
 * their profiles. The reply reaches handleMessage, which fills studentList with ChatUser rows and
 * only then builds the adapter in initView. A row's cancel button or the clear-all dialog calls
 * removeOutBlacklist, which makes the SDK calls on a pool thread and edits studentList on the UI
 * thread only after they succeed. studentList is the one list shared by the activity, the adapter
 * and that worker thread.
 */
package com.ralnoto.wisdomtree.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.chat.StudentsActivity.StuJson;
import com.ralnoto.wisdomtree.chat.StudentsActivity.Student;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.MyAlertDialog;
import com.baidu.mobstat.StatService;
import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChatBlackActivity extends BaseActivity implements OnClickListener {

	/**
	 * Base endpoint for the profile lookup; getUserInfoByUserNames appends one userName query
	 * parameter per blacklisted username.
	 */
	private String userInfoByHXUrl = IP.HXAPP + "/app-web-service/appserver/openapi/getEasemobUsersByUserNames";
	private ListView blackmenulist;
	private List<String> blackMenu; //环信id数组
	/**
	 * Rows shown in the list, in reverse server order; cleared and refilled by handleMessage and
	 * shrunk in place by removeOutBlacklist, so the adapter holding this same list sees every
	 * change.
	 */
	private List<ChatUser> studentList;
	private BlackMenuAdapter blackMenuAdapter;
	/**
	 * Built on the first clear-all tap and reused for later taps.
	 */
	private MyAlertDialog clearDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_blackmenu);
		studentList = new ArrayList<ChatUser>();
		findViewById(R.id.backMenu).setOnClickListener(this);
		findViewById(R.id.cancelAll).setOnClickListener(this);
		blackmenulist = (ListView) findViewById(R.id.blackmenulist);
		// The SDK is asked for the blacklist only with a live session; any exception from the
		// lookup also yields an empty list.
		try {
			if(HXChatHelper.getInstance().isLogined()){
				blackMenu = EMContactManager.getInstance().getBlackListUsernames();
			}else{
				blackMenu = new ArrayList<String>();
			}
		} catch (Exception e) {
			blackMenu = new ArrayList<String>();
		}
		// With nothing blacklisted no request is sent, so handleMessage and initView never run and
		// the list gets no adapter.
		if(blackMenu != null && blackMenu.size() > 0){
			getUserInfoByUserNames(blackMenu);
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

	/**
	 * 初始化数据
	 */
	private void initView() {
		// The adapter keeps a reference to studentList itself, so later clear or remove calls on
		// that list show up after notifyDataSetChanged.
		blackMenuAdapter = new BlackMenuAdapter(this, studentList);
		blackMenuAdapter.setBlackClickListener(new OnBlackClickListener() {
			
			@Override
			public void onBlackClickListener(int position) {
				// The row stays listed until the SDK call succeeds; it is then removed by username.
				String userName = studentList.get(position).getUsername();
				removeOutBlacklist(false,userName);
			}
		});
		blackmenulist.setAdapter(blackMenuAdapter);
	}
	
	/**
	 * 根据用户名数组来获取用户列表
	 * @param userNames
	 */
	private void getUserInfoByUserNames(List<String> userNames){
		pd.show();
		StringBuffer urlSb = new StringBuffer();
		urlSb.append(userInfoByHXUrl);
		// Builds the query as ?userName=a&userName=b; e.g. names [u1, u2] give
		// base?userName=u1&userName=u2.
		if(userNames != null && userNames.size() > 0){
			for (int i = 0; i < userNames.size(); i++) {
				if(i == 0){
					urlSb.append("?");
				}else{
					urlSb.append("&");
				}
				urlSb.append("userName=" + userNames.get(i));
			}
		}
		// The last argument, 1, matches the case in handleMessage that parses the reply.
		ThreadPoolUtils.execute(handler, urlSb.toString(), null, 1);
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// Parses the reply as StuJson; its rt list holds one Student per user found.
			StuJson json = gson.fromJson(msg.obj.toString(), new TypeToken<StuJson>() {
			}.getType());
			// An empty or missing rt leaves studentList as it was, but initView below still runs,
			// so the list still gets an adapter.
			if(json.rt != null && json.rt.size() > 0){
				if(studentList != null && studentList.size() > 0){
					studentList.clear();
				}
				for (Student item : json.rt) {
					if(item != null){
						ChatUser user = new ChatUser();
						user.headPicUrl = "";
						if(item.headPicUrl != null){
							// Relative avatar paths get IP.BASE_IMG prepended; absolute http or
							// https URLs are kept, and a null path stays empty.
							user.headPicUrl = (item.headPicUrl.startsWith("http://") || item.headPicUrl.startsWith("https://"))? item.headPicUrl : (IP.BASE_IMG + item.headPicUrl);
						}
						user.userId = item.userId ;
						user.status = item.status;
						user.setNick(item.realName);
						user.setUsername(item.username);
						studentList.add(user);
					}
				}
				// Rows show in the opposite order to the server reply; e.g. reply [A, B, C] is
				// listed C, B, A.
				Collections.reverse(studentList);
			}
			// Creates a new adapter on every reply, replacing any earlier one.
			initView();
			break;

		default:
			break;
		}
		// The message is always passed on to the base class after this class's own handling.
		return super.handleMessage(msg);
	}
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.backMenu:
			finish();
			break;
		case R.id.cancelAll:
			showClearDialog();
			break;
		default:
			break;
		}
	}
	
	private void showClearDialog() {
		if(clearDialog == null){
			clearDialog = new MyAlertDialog.Builder(this).setTitle("清除").setMessage("确认取消全部黑名单？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// With no rows listed, confirming does nothing and no progress dialog appears.
					if(studentList != null && studentList.size() > 0){
						removeOutBlacklist(true,null);
					}
				}
			}).setNegativeButton("取消", null).create();
		}
		clearDialog.show();
	}
	
	/**
	 * isAll true removes every listed user and ignores userName, while false removes only
	 * userName. On success the local list is edited to match; on EaseMobException the list is left
	 * untouched and a failure toast is shown.
	 */
	private void removeOutBlacklist(final boolean isAll,final String userName) {
		pd.show();
		ThreadPoolUtils.execute(new Runnable() {
			
			@Override
			public void run() {
				try {
					if(isAll){
						// An exception for any user skips the remaining users and goes to the
						// failure path, which leaves studentList as it was.
						for (ChatUser user : studentList) {
							EMContactManager.getInstance().deleteUserFromBlackList(user.getUsername());
						}
					}else{
						EMContactManager.getInstance().deleteUserFromBlackList(userName);
					}
					// The list edit and adapter refresh are posted to the UI thread, because the
					// ListView's data must change on the thread that draws it.
					runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							// A single removal takes out only the row with the matching username.
							if(isAll){
								studentList.clear();
							}else{
								// Stops at the first match; a username not in the list changes
								// nothing.
								for (int i = 0; i < studentList.size(); i++) {
									if(userName != null && userName.equals(studentList.get(i).getUsername())){
										studentList.remove(i);
										break;
									}
								}
							}
							blackMenuAdapter.notifyDataSetChanged();
							showToast("移除黑名单成功");
						}
					});
				} catch (EaseMobException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							showToast("移除黑名单失败");
						}
					});
				}
			}
		});
	}
	
	/**
	 * Callback the adapter uses to pass a tapped cancel button's row position to the activity.
	 */
	public interface OnBlackClickListener{
		void onBlackClickListener(int position);
	}
	
	/**
	 * Adapter over the shared studentList; each row shows a nickname and an avatar, and its cancel
	 * button reports the row position through OnBlackClickListener.
	 */
	public class BlackMenuAdapter extends BaseAdapter implements OnClickListener {

		private List<ChatUser> data;
		private Context context;
		private DisplayImageOptions options;
		
		private OnBlackClickListener listener;

		public BlackMenuAdapter(Context context, List<ChatUser> data) {
			this.data = data;
			this.context = context;
			// Avatars are cached in memory and on disk and decoded as RGB_565; chat_pic_default is
			// shown while loading, for an empty URL and on failure.
			options = new DisplayImageOptions.Builder()
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
					.cacheInMemory(true).cacheOnDisc(true)
					.showStubImage(R.drawable.chat_pic_default)// 正在加载时显示的图片
					.showImageForEmptyUri(R.drawable.chat_pic_default) // 当图片地址为空时显示的图片
					.showImageOnFail(R.drawable.chat_pic_default)// 图片加载失败时显示的图片
					.bitmapConfig(Bitmap.Config.RGB_565).build();
		}

		@Override
		public int getCount() {
			// Returns 0 for a null list.
			return (data == null || data.size() == 0) ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			return data == null ? null : data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			StudentsHolder sholder;
			// Recycled rows reuse the holder stored in the tag, so the cancel listener is set only
			// once, when a row is first inflated.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.blackmenu_item, null);
				sholder = new StudentsHolder();
				sholder.tx = (TextView) convertView.findViewById(R.id.realname);
				sholder.phoneImg = (ImageView) convertView.findViewById(R.id.iv_userhead);
				sholder.cancelButton = (Button) convertView.findViewById(R.id.cancelButton);
				sholder.cancelButton.setOnClickListener(this);
				convertView.setTag(sholder);
			} else {
				sholder = (StudentsHolder) convertView.getTag();
			}
			// The button tag is reset on every bind, so a recycled row reports its current
			// position, which onClick reads back.
			sholder.cancelButton.setTag(position);
			ChatUser item = data.get(position);
			sholder.tx.setText(item.getNick());
			// Prefixes IP.BASE_IMG to a relative path and writes the result back into the item, so
			// later binds see an absolute URL and add no second prefix.
			if(!TextUtils.isEmpty(item.headPicUrl) && !item.headPicUrl.startsWith("http://") && !item.headPicUrl.startsWith("https://")){
				item.headPicUrl = IP.BASE_IMG + item.headPicUrl;
			}
			AbleApplication.iLoader.displayImage(item.headPicUrl, sholder.phoneImg, options);
			return convertView;
		}
		
		public void setBlackClickListener(OnBlackClickListener listener) {
			this.listener = listener;
		}

		@Override
		public void onClick(View v) {
			if(listener != null){
				// The tag is the Integer position set in getView.
				listener.onBlackClickListener((Integer)v.getTag());
			}
		}

	}
	
	/**
	 * View holder kept on each row through setTag.
	 */
	private class StudentsHolder {
		private ImageView phoneImg;
		private TextView tx;
		private Button cancelButton;
	}

}
