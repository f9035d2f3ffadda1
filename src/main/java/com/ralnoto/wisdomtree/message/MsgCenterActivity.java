/*
 * Shows the user's notifications as a paged list and lets them multi-select rows to delete, open
 * forum-related rows, and accept or decline invitation rows of type -110. Every server call goes
 * through ThreadPoolUtils with a request code, and handleMessage branches on msg.what: 1 adds a
 * page, 2 finishes a delete, 3 applies invitation states and 4 applies an accept or decline
 * result. A page containing invitation rows triggers the state query at once. The list nds, the
 * selection (isDel, ids, count) and pageNo are shared by the listeners, the adapter and these
 * handlers. An "MQTT_SEND" broadcast with a nonzero unread count reloads from the first page.
 */
package com.ralnoto.wisdomtree.message;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.course.forum.NEWBBSInfoActivity;
import com.ralnoto.wisdomtree.course.forum.NEWBBSInfoReplySecondActivity;
import com.ralnoto.wisdomtree.entity.NotificationDto;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.MQTTSharedPreferences;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.MyAlertDialog;
import com.ralnoto.wisdomtree.widget.MyListView;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

public class MsgCenterActivity extends BaseActivity implements View.OnClickListener {
	
	private PageTop pt;
	private MyListView listView;
	/**
	 * The adapter keeps this same list reference, so every change is made in place and then
	 * followed by notifyDataSetChanged.
	 */
	private ArrayList<NotificationDto> nds;
	private MsgAdapter adapter;
	private Type mrType;
	/**
	 * True while in selection mode: the adapter shows checkboxes, and item taps do not navigate.
	 */
	private boolean isDel;
	/**
	 * Ids of the selected rows, joined for the delete request; count is adjusted alongside it and
	 * only feeds the confirm dialog text.
	 */
	private ArrayList<Integer> ids;
	private MqttReceiver mRe;
	/**
	 * Scratch lists used only while reordering nds, so that unread or pending rows come first.
	 */
	private ArrayList<NotificationDto> read;
	private ArrayList<NotificationDto> unread;
	private String urlDelMess = IP.APP + "/app/notification/updateDelNotics.do";
	private String urlMessList = IP.APP + "/app/notification/myNotics.do";
	private String urlQuery = IP.ONLINE + "/onlineSchool/app/findStuInviteStatus";
	private String urlRefuse = IP.ONLINE + "/onlineSchool/app/updateInviteStatus";
	/**
	 * Number of pages already loaded; the request sends pageNo + 1, and the code 1 handler
	 * increments it after each page arrives.
	 */
	private int pageNo = 0;
	private int pageSize = 20;
	private int count = 0;
	/**
	 * Comma-joined recruit ids from the most recent page only, sent by queryState.
	 */
	private String recruitIds = "";
	/**
	 * Chosen action for the invitation: 1 agrees and 2 refuses; it is sent as "result".
	 */
	private int type;
	/**
	 * The row whose agree or refuse button was tapped last, read by actionCourse and by the code 4
	 * handler.
	 */
	private NotificationDto nfd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg);
		mRe = new MqttReceiver();
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		registerReceiver(mRe, new IntentFilter("MQTT_SEND"));
		init();
		listView.load();
		getMessage();
	}

	@Override
	protected void onResume() {
		super.onResume();
		adapter.notifyDataSetChanged();
		StatService.onResume(this);
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		MQTTSharedPreferences.getInstance().clearUnreadMsgCount("message");
		StatService.onPause(this);
	}

	public void init() {
		FileUtil.initImagePath(null);
		nds = new ArrayList<>();
		read = new ArrayList<>();
		unread = new ArrayList<>();
		ids = new ArrayList<>();
		// Target type used by gson to parse a list response into MessageResponse.
		mrType = new TypeToken<MessageResponse>() {
		}.getType();
		pt = (PageTop) findViewById(R.id.pt);
		pt.setText("消息中心");
		listView = (MyListView) findViewById(R.id.mlv);
		adapter = new MsgAdapter(this, nds);
		listView.setAdapter(adapter);
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Resetting pageNo makes the next code 1 result clear the list and the selection
				// before adding rows.
				pageNo = 0;
				listView.onLoadFinal();
				getMessage();
			}
		});
		listView.setOnFootClickListener(new MyListView.OnFootClickListener() {
			@Override
			public void onClick() {
				getMessage();
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				
				// A long press only starts selection mode, with the pressed row preselected; once
				// in selection mode it does nothing more. Returning false leaves the event
				// unconsumed.
				if (!isDel) {
					pt.getRightBtn1().setImageResource(R.drawable.btn_delete);
					isDel = true;
					// List positions run one higher than nds indices, so position 1 maps to
					// nds[0].
					ids.add(nds.get(position - 1).id);
					nds.get(position - 1).isDel=true;
					count++;
					adapter.notifyDataSetChanged();
				}
				return false;
			}
			
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Navigation happens only outside selection mode and only for types -116, -124 and
				// -125; the row is marked read locally before the screen opens.
				if (!isDel) {
					NotificationDto info = nds.get(position - 1);
					Intent it = new Intent();
					if("-116".equals(info.type+"")||"-124".equals(info.type+"")){
						info.isRead = "1";
						it.putExtra("bbsId", info.bbsId);
						it.putExtra("groupId", info.groupId);
						it.setClass(MsgCenterActivity.this, NEWBBSInfoActivity.class);
						startActivity(it);
					}else if("-125".equals(info.type+"")){
						info.isRead = "1";
						it.putExtra("bbsId", info.bbsId);
						it.putExtra("groupId", info.groupId);
						it.putExtra("returnType",info.returnType);
						// A returnType of "1" opens the thread screen; any other value, including
						// null, opens the second-level reply screen.
						it.setClass(MsgCenterActivity.this, "1".equals(info.returnType) ? NEWBBSInfoActivity.class : NEWBBSInfoReplySecondActivity.class);
						startActivity(it);
					}
				}
			}
		});
	}
	
	private void deleteDialog() {
		new AlertDialog.Builder(this).setTitle("删除信息").setMessage("确认删除这" + count + "条信息？").setPositiveButton("确定", new DialogInterface.OnClickListener() {// 设置"确定"按钮
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The progress dialog stays up until the code 2 response dismisses it.
						pd.show();
						delMessage();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}
	
	private void actionDialog() {
		new MyAlertDialog.Builder(this).setTitle("入课提示").setMessage("是否确认"+(type==1?"同意":"拒绝")+"加入课程？").setPositiveButton("确定", new DialogInterface.OnClickListener() {// 设置"确定"按钮
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						pd.show();
						actionCourse();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}
	
	private void getMessage() {
		hashMap.clear();
		hashMap.put("userId", AbleApplication.userId);
		hashMap.put("sourceId", "");
		// Fixed set of notification types requested on every page.
		hashMap.put("type", "-102,-103,-104,-105,-110,-111,-113,-117,-116,-118,-119,-120,-124,-125");
		hashMap.put("isRead", "");
		// The server counts pages from 1, so pageNo 0 is sent as "1".
		hashMap.put("pageNo", pageNo + 1 + "");
		hashMap.put("pageSize", pageSize + "");
		ThreadPoolUtils.execute(handler, urlMessList, hashMap, 1);
	}
	
	private void delMessage() {
		String id = "";
		// Builds a comma list, for example ids [5, 9, 12] becomes "5,9,12".
		for (int i : ids) {
			if ("".equals(id)) {
				id = i + "";
			} else {
				id += "," + i;
			}
		}
		hashMap.clear();
		hashMap.put("ids", id);
		ThreadPoolUtils.execute(handler, urlDelMess, hashMap, 2);
	}
	
	private void queryState() {
		hashMap.clear();
		hashMap.put("userId", AbleApplication.userId);
		hashMap.put("recruitIds", recruitIds);
		ThreadPoolUtils.execute(handler, urlQuery, hashMap, 3);
	}
	
	private void actionCourse() {
		hashMap.clear();
		// Only agreeing sends inviter, class and course name; both actions send userId, recruitId
		// and result.
		if (type == 1) {
			hashMap.put("inviterId", nfd.inviteId);
			hashMap.put("claId", nfd.classId);
			hashMap.put("courseName", nfd.courseName);
		}
		hashMap.put("userId", AbleApplication.userId);
		hashMap.put("recruitId", nfd.recruitId);
		hashMap.put("result", type + "");
		ThreadPoolUtils.execute(handler, urlRefuse, hashMap, 4);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Both loading indicators are stopped for every response code.
		listView.onRefreshComplete();
		listView.onLoadComplete();
		if (msg.what == 1) {
			// Post-increment compares the old value: only the first page (pageNo 0) clears the
			// list and the selection, and pageNo becomes 1.
			if (pageNo++ == 0) {
				isDel = false;
				ids.clear();
				count = 0;
				nds.clear();
			}
			// Reset for each page, so queryState asks only about this page's invitation rows.
			recruitIds = "";
			boolean ishave = false;
			MessageResponse json = gson.fromJson((String) msg.obj, mrType);
			for (NotificationDto nd : json.rt.notificationDtos) {
				// The raw message is shown unless a known type carries "@T@"-separated fields, in
				// which case the first part becomes the shown text.
				nd.content = nd.message;
				// extra fields are appended to the message, separated by "@T@"
				if (nd.type == -110 && nd.message.indexOf("@T@") != -1) {
					// Parts are read in the order text, recruitId, inviteId, classId, courseName;
					// a message with fewer parts throws an index exception.
					String[] s = nd.message.split("@T@");
					nd.content = s[0];
					nd.recruitId = s[1];
					nd.inviteId = s[2];
					nd.classId = s[3];
					nd.courseName = s[4];
					if (recruitIds.length() > 0) {
						recruitIds += ",";
					}
					recruitIds += s[1];
				}else if(nd.type==-124&&nd.message.indexOf("@T@")!=-1){
					String[] s = nd.message.split("@T@");
					nd.content = s[0];
					nd.bbsId = s[1];
					nd.groupId = s[2];
				}else if(nd.type==-116&&nd.message.indexOf("@T@")!=-1){
					String[] s = nd.message.split("@T@");
					nd.content = s[0];
					nd.bbsId = s[1];
					nd.groupId =s[2];
				}else if(nd.type==-125&&nd.message.indexOf("@T@")!=-1){
				    String[] s = nd.message.split("@T@");
					nd.content = s[0];
					nd.bbsId = s[1];
					nd.groupId =s[2];
					nd.returnType = s[3];
				}
				if ("0".equals(nd.isRead)) {
					ishave = true;
				} 
				nds.add(nd);
			}
			// When this page has any unread row, the whole list, including earlier pages, is
			// stably split into unread first: [R1, U2, R3, U4] becomes [U2, U4, R1, R3].
			if (ishave) {
				read.clear();
				unread.clear();
				for (NotificationDto nd : nds) {
					if ("0".equals(nd.isRead)) {
						unread.add(nd);
					} else {
						read.add(nd);
					}
				}
				nds.clear();
				nds.addAll(unread);
				nds.addAll(read);
			}
			// pageNo now counts loaded pages. With 45 in total, after page 2 the check 45 <= 40
			// fails, and after page 3 the check 45 <= 60 marks the end.
			if (json.rt.pagerDto.totalCount <= pageNo * pageSize) {
				listView.onLoadFinal();
			}
			adapter.notifyDataSetChanged();
			// The edit button is shown only when there are rows and nothing is selected.
			if (nds.size() > 0 && ids.size() == 0) {
				pt.setRightBtn1(R.drawable.btn_edit, this);
			}
			if (!TextUtils.isEmpty(recruitIds)) {
				// Returns here without reaching super.handleMessage; the state reply comes back as
				// code 3.
				queryState();
				return false;
			}
		} else if (msg.what == 2) {
			try {
				pd.dismiss();
				// Iterates backwards so that removing a row does not shift indices not yet
				// visited.
				for (int i = nds.size() - 1; i >= 0; i--) {
					for (int id : ids) {
						if (id == nds.get(i).id) {
							nds.remove(i);
							break;
						}
					}
				}
				JSONObject jo = new JSONObject(msg.obj.toString());
				// The "rt" field of the reply is the number of rows actually deleted.
				showToast("成功删除" + jo.getInt("rt") + "条消息");
				ids.clear();
				isDel = false;
				count = 0;
				pt.getRightBtn1().setImageResource(R.drawable.btn_edit);
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (msg.what == 3) {
			boolean isHave = false;
			try {
				boolean undo = false;
				JSONObject jo = new JSONObject(msg.obj.toString());
				for (int i = 0; i < nds.size(); i++) {
					NotificationDto nd = nds.get(i);
					// State 0 leaves the agree and refuse buttons active in the adapter.
					if (!TextUtils.isEmpty(nd.recruitId) && jo.has(nd.recruitId)) {
						isHave = true;
						// The response is keyed by recruitId. Rows whose key is missing, such as
						// those from earlier pages, keep their current state.
						int state = jo.getInt(nd.recruitId);
						nds.get(i).state = state;
						if (state == 0) {
							undo = true;
						}
					}
				}
				if (isHave) {
					// When any invitation is still pending, pending -110 rows move to the top,
					// replacing the unread-first order set by code 1.
					if (undo) {
						read.clear();
						unread.clear();
						for (NotificationDto nd : nds) {
							if (nd.type == -110 && nd.state == 0) {
								unread.add(nd);
							} else {
								read.add(nd);
							}
						}
						nds.clear();
						nds.addAll(unread);
						nds.addAll(read);
					}
					adapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (msg.what == 4) {
			try {
				JSONObject jo = new JSONObject(msg.obj.toString());
				// The reply is keyed by the row's recruitId: 0 shows a failure toast, 1 updates
				// the row, and 2 shows the enrollment-ended toast. A missing key throws and is
				// caught below.
				if (jo.getInt(nfd.recruitId) == 0) {
					showToast("操作失败");
				} else if (jo.getInt(nfd.recruitId) == 1) {
					for (int i = 0; i < nds.size(); i++) {
						NotificationDto nd = nds.get(i);
						// Rows are matched by id. Agreeing sets state 1, updates courseState and
						// sets result 202; refusing sets state 2.
						if (nd.id == nfd.id) {
							if (type == 1) {
								nds.get(i).state = 1;
								AbleApplication.courseState = 2;
								setResult(202);
							} else {
								nds.get(i).state = 2;
							}
						}
					}
					adapter.notifyDataSetChanged();
				} else if (jo.getInt(nfd.recruitId) == 2) {
					showToast("招生已结束");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return super.handleMessage(msg);
	}
	
	@Override
	public void onClick(View v) {
		// The edit button toggles selection mode. Inside the mode it asks for confirmation, or
		// shows a toast when nothing is chosen.
		if (isDel) {
			if (ids.size() == 0) {
				showToast("请选择消息");
			} else {
				deleteDialog();
			}
		} else {
			pt.getRightBtn1().setImageResource(R.drawable.btn_delete);
			isDel = true;
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mRe);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While selecting, Back leaves selection mode instead of closing the screen, and the event
		// is consumed. The rows' own isDel flags are cleared by getView as rows redraw.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && isDel) {
			isDel = false;
			ids.clear();
			count = 0;
			pt.getRightBtn1().setImageResource(R.drawable.btn_edit);
			adapter.notifyDataSetChanged();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}


	public class MsgAdapter extends BaseAdapter {

		/**
		 * View references cached in each row's tag so that recycled rows skip findViewById.
		 */
		public final class Holder {
			private View check;
			private ImageView headPic;
			private TextView name;
			private TextView content;
			private TextView createTime;
			private View newImg;
			private TextView sourceName;
			private LinearLayout actionLayout;
			private TextView agree;
			private TextView refuse;
			private TextView nameforum;
		}

		private ArrayList<NotificationDto> infos;

		public MsgAdapter(Context ctx, ArrayList<NotificationDto> infos) {
			this.infos = infos;
		}

		@Override
		public int getCount() {
			return infos.size();
		}

		@Override
		public Object getItem(final int position) {
			return infos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View v, ViewGroup parent) {
			// Inflates only when no recycled view is passed in.
			if (v == null) {
				final Holder h = new Holder();
				v = View.inflate(MsgCenterActivity.this, R.layout.msg_item, null);
				h.check = v.findViewById(R.id.checkImg);
				h.headPic = (ImageView) v.findViewById(R.id.fiv).findViewById(R.id.frame_image_view);
				h.name = (TextView) v.findViewById(R.id.name);
				h.content = (TextView) v.findViewById(R.id.content);
				h.sourceName = (TextView) v.findViewById(R.id.source);
				h.createTime = (TextView) v.findViewById(R.id.time);
				h.newImg = v.findViewById(R.id.newImg);
				h.actionLayout = (LinearLayout) v.findViewById(R.id.actionLayout);
				h.agree = (TextView) v.findViewById(R.id.agree);
				h.refuse = (TextView) v.findViewById(R.id.refuse);
				h.nameforum = (TextView) v.findViewById(R.id.nameforum);
				v.setTag(h);
			}
			final Holder h = (Holder) v.getTag();
			final NotificationDto info = infos.get(position);
			// The row is stored on actionLayout so the button listeners read the row bound at
			// click time, not at bind time.
			h.actionLayout.setTag(info);
			if("-116".equals(info.type+"")||"-124".equals(info.type+"")||"-125".equals(info.type+"")){
				h.nameforum.setVisibility(View.VISIBLE);
				h.nameforum.setText(info.realName);
			}else{
				h.nameforum.setVisibility(View.GONE);
			}
			if (isDel) {// 显示选择框
				h.check.setVisibility(View.VISIBLE);
				if (info.isDel) {
					h.check.setBackgroundResource(R.drawable.cb_checked);
				} else {
					h.check.setBackgroundResource(R.drawable.cb_unchecked);
				}
			} else {// 隐藏选择框
				// Outside selection mode, each row's selected flag is cleared lazily as the row is
				// drawn.
				infos.get(position).isDel = false;
				h.check.setVisibility(View.GONE);
				h.check.setBackgroundResource(R.drawable.cb_unchecked);
			}
			// Rebuilt on every bind because rows are recycled; it toggles the row's membership in
			// ids and adjusts count to match.
			h.check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (info.isDel) {
						for (int i = 0; i < ids.size(); i++) {
							if (ids.get(i) == info.id) {
								ids.remove(i);
								break;
							}
						}
						infos.get(position).isDel = false;
						h.check.setBackgroundResource(R.drawable.cb_unchecked);
						count--;
					} else {
						ids.add(info.id);
						infos.get(position).isDel = true;
						h.check.setBackgroundResource(R.drawable.cb_checked);
						count++;
					}
				}
			});
			if (info.headUrl != null) {
				// Head URLs that are not absolute http or https are prefixed with IP.BASE_IMG.
				AbleApplication.iLoader.displayImage(info.headUrl.startsWith("http://") || info.headUrl.startsWith("https://") ? info.headUrl : IP.BASE_IMG+ info.headUrl, h.headPic);
			}
			h.name.setText(info.realName);
			h.content.setText(Html.fromHtml(info.content));
			h.createTime.setText(DateFormat.format("yyyy-MM-dd", info.createTime));
			if ("0".equals(info.isRead)) {
				h.newImg.setVisibility(View.VISIBLE);
			} else if ("1".equals(info.isRead)) {
				h.newImg.setVisibility(View.GONE);
			}
			// Action buttons exist only for -110 rows. Both start hidden, then state picks the
			// view: 0 shows live agree and refuse buttons, 1 shows "agreed", 2 shows "refused" and
			// 3 shows "removed".
			if (info.type == -110) {
				h.actionLayout.setVisibility(View.VISIBLE);
				h.agree.setVisibility(View.GONE);
				h.refuse.setVisibility(View.GONE);
				if (info.state == 0) {
					h.agree.setVisibility(View.VISIBLE);
					h.agree.setText("同意");
					h.agree.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							nfd = (NotificationDto) h.actionLayout.getTag();
							type = 1;
							actionDialog();
						}
					});
					h.refuse.setVisibility(View.VISIBLE);
					h.refuse.setText("拒绝");
					h.refuse.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							nfd = (NotificationDto) h.actionLayout.getTag();
							type = 2;
							actionDialog();
						}
					});
				} else if (info.state == 1) {
					h.agree.setVisibility(View.VISIBLE);
					h.agree.setText("已同意");
				} else if (info.state == 2) {
					h.refuse.setVisibility(View.VISIBLE);
					h.refuse.setText("已拒绝");
				} else if (info.state == 3) {
					h.refuse.setVisibility(View.VISIBLE);
					h.refuse.setText("已除名");
				}
			} else {
				h.actionLayout.setVisibility(View.GONE);
			}
			return v;
		}
	}

	/**
	 * Matches a reply shaped as {"rt":{"notificationDtos":[...],"pagerDto":{...}}}.
	 */
	private class MessageResponse {
		public Rt rt;
	}

	public class Rt {
		public ArrayList<NotificationDto> notificationDtos;
		public PagerDto pagerDto;
	}

	public class PagerDto {
		public int page;
		public int pageSize;
		public int totalCount;
	}

	private class MqttReceiver extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        // Reloads only when the stored unread count is nonzero; resetting pageNo makes the
	        // result replace the list.
	        int msg = MQTTSharedPreferences.getInstance().getUnreadMsgCount("message");
	        //查询未读消息 
	        if (msg != 0){
				pageNo = 0;
	            getMessage();
	        }
	    }
	}
}
