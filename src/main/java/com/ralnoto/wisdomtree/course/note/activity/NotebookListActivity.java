/*
 * Shows two paged notebook grids in a ViewPager. The first grid lists notebooks requested with
 * noteType 1 and no course. The second lists notebooks requested with noteType 2 for the incoming
 * courseId. Every network call goes through ThreadPoolUtils with the shared handler, and the
 * results come back to handleMessage keyed by a `what` code: 1 and 2 append pages, 3 removes a row
 * from the first grid, 4 collects and 5 un-collects. The long-press listeners store the pressed
 * position in index or index_2 before showing a dialog, and the dialog buttons read that field
 * when clicked.
 */
package com.ralnoto.wisdomtree.course.note.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioGroup;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.course.note.adapter.NotebookListAdapter;
import com.ralnoto.wisdomtree.entity.NotebookInfo;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.LoadMoreGridView;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class NotebookListActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {
	/**
	 * Endpoints for listing, for deleting or un-collecting, and for collecting; all three are
	 * built on IP.ONLINE.
	 */
	private String	nbUrl	= IP.ONLINE + "/onlineSchool/app/findNoteList", delUrl = IP.ONLINE + "/onlineSchool/app/delNote", colUrl = IP.ONLINE + "/onlineSchool/app/collectNote";
	
	private String	courseId;
	
	private ViewPager	vp;
	
	private LoadMoreGridView	mGv;
	
	private NotebookListAdapter mAdapter;
	
	private LoadMoreGridView	nGv;
	
	private NotebookListAdapter nAdapter;
	
	private Intent	intent;
	
	private PageTop	pt;
	
	private ArrayList<View>	vs	= new ArrayList<View>();
	
	/**
	 * index is the last long-pressed position in the first grid and index_2 in the second; the
	 * dialogs built once in onCreate read these fields at click time, so the fields must be set
	 * before show().
	 */
	private int												index, index_2;
	
	private Dialog	menuDialog, delSureDialog, collectDialog;
	
	/**
	 * Sent as the page size and also compared with the returned row count: 12 rows means the last
	 * page (onLoadFinal), while 27 rows allows another load.
	 */
	private int															pageSize	= 27;
	
	/**
	 * Next page to request for the first grid; each page result raises it and each removal from
	 * mList lowers it, never below 1.
	 */
	private int															mPage		= 1;
	
	private ArrayList<NotebookInfo>	mList		= new ArrayList<NotebookInfo>();
	
	private int															nPage		= 1;
	
	private ArrayList<NotebookInfo>	nList		= new ArrayList<NotebookInfo>();
	
	/**
	 * Gson target type for the Json wrapper whose rt list holds the notebooks.
	 */
	private Type												nbType		= new TypeToken<Json>() {
																				}.getType();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_note);
		courseId = getIntent().getStringExtra("courseId");
		intent = new Intent();
		
		pt = (PageTop) findViewById(R.id.pt);
		pt.setRightBtn1(R.drawable.btn_add_white, this);
		pt.setText("笔记");
		
		mGv = new LoadMoreGridView(this);
		mAdapter = new NotebookListAdapter(this, mList);
		mGv.setAdapter(mAdapter);
		mGv.setOnLoadMoreListener(new LoadMoreGridView.onLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				// Result code 1 routes the response to the first grid's branch in handleMessage;
				// courseId is passed as null.
				getNotebooksList(null, mPage, 1, 1);
			}
		});
		mGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked notebook is read from the cell's tag rather than from mList.
				NotebookInfo info = (NotebookInfo) view.getTag();
				// The single intent field is reused, so each launch overwrites its class and its
				// NotebookInfo extra.
				intent.setClass(NotebookListActivity.this, NoteListActivity.class);
				intent.putExtra("NotebookInfo", info);
				startActivity(intent);
			}
		});
		mGv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				index = position;
				
				NotebookInfo info = mList.get(position);
				// A notebook with myNote 1 is offered un-collecting, answered with code 3; any
				// other opens the settings/delete menu, which reads index.
				if (info.myNote == 1)
					getDelCollectDialog(info, position, 3).show();
				else
					menuDialog.show();
				// Returning true consumes the long press, so the item click does not also fire.
				return true;
			}

		});
		
		nGv = new LoadMoreGridView(this);
		nAdapter = new NotebookListAdapter(this, nList);
		nGv.setAdapter(nAdapter);
		nGv.setOnLoadMoreListener(new LoadMoreGridView.onLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				// Second grid: filtered by courseId with noteType 2, and its responses come back
				// as code 2.
				getNotebooksList(courseId, nPage, 2, 2);
			}
		});
		nGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NotebookInfo info = (NotebookInfo) view.getTag();
				intent.setClass(NotebookListActivity.this, NoteListActivity.class);
				intent.putExtra("NotebookInfo", info);
				startActivity(intent);
			}
		});
		nGv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				index_2 = position;
				
				NotebookInfo info = (NotebookInfo) view.getTag();
				// Not yet collected (isCollect 0) opens the collect dialog, which reads index_2;
				// otherwise un-collecting is offered with code 5.
				if (info.isCollect == 0)
					collectDialog.show();
				else
					getDelCollectDialog(info, position, 5).show();
				return true;
			}
		});
		
		vs.add(mGv);
		vs.add(nGv);
		vp = (ViewPager) findViewById(R.id.vp);
		// Serves the two prebuilt grids; instantiateItem adds the same view instance each time, so
		// isViewFromObject can compare by identity.
		vp.setAdapter(new PagerAdapter() {
			
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView(vs.get(position));
				super.destroyItem(container, position, object);
			}
			
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(vs.get(position));
				return vs.get(position);
			}
			
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}
			
			@Override
			public int getCount() {
				return vs.size();
			}
		});
		vp.setOnPageChangeListener(this);
		
		// Built only after both grids and lists exist, because their button handlers read mList,
		// nList and the index fields.
		delSureDialog = getSureDelDialog();
		menuDialog = getMenuDialog();
		collectDialog = getCollectDialog();
		
		// Only the first grid is requested here; the only code-2 request is made in the second
		// grid's load-more listener.
		getNotebooksList(null, mPage, 1, 1);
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
		switch (v.getId()) {
			case R.id.rightBtn1:
				intent.setClass(this, CreateNotebookActivity.class);
				// Request code 0 is also used by the settings screen; onActivityResult tells the
				// two apart by resultCode.
				startActivityForResult(intent, 0);
				break;
			
			default:
				break;
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case 1: {
				Json mJson = gson.fromJson((String) msg.obj, nbType);
				// Entries already shown (shifted by earlier adds or removals) are not added twice.
				for (NotebookInfo nb : mJson.rt) {
					boolean seen = false;
					for (NotebookInfo old : mList) {
						if (nb.id != null && nb.id.equals(old.id)) {
							seen = true;
							break;
						}
					}
					if (!seen)
						mList.add(nb);
				}
				mAdapter.notifyDataSetChanged();

				// A short page means the server has no more rows, so load-more is switched off.
				if (mJson.rt.size() < pageSize)
					mGv.onLoadFinal();
				else
					mGv.onLoadComplete();
				// Advances even when every row was a duplicate, so the next request moves on.
				mPage++;
			}
				break;
			case 2: {
				// Dismissed here although the list request never showed pd.
				pd.dismiss();
				
				Json nJson = gson.fromJson((String) msg.obj, nbType);
				nList.addAll(nJson.rt);
				nAdapter.notifyDataSetChanged();
				if (nJson.rt.size() < pageSize)
					nGv.onLoadFinal();
				else
					nGv.onLoadComplete();
				nPage++;
			}
				break;
			case 3: {
				// arg1 is the position handed to delNotebook; the id must be read before the row
				// is removed, so the matching nList entry can be shown as not collected.
				String noteId = mList.get(msg.arg1).id;
				for (NotebookInfo info : nList) {
					if (noteId.equals(info.id)) {
						info.isCollect = 0;
						break;
					}
				}
				nAdapter.notifyDataSetChanged();

				mList.remove(msg.arg1);
				mAdapter.notifyDataSetChanged();
				// Later rows shifted back by one, so the previous page is requested again.
				if (mPage > 1)
					mPage--;
				
				pd.dismiss();
				showToast("操作成功！");
			}
				break;
			
			case 4: {
				pd.dismiss();
				
				// The same NotebookInfo object is put at the top of mList, so both lists share the
				// instance.
				NotebookInfo info = nList.get(msg.arg1);
				info.isCollect = 1;
				nAdapter.notifyDataSetChanged();
				
				mList.add(0, info);
				mAdapter.notifyDataSetChanged();
				showToast("收藏笔记本成功");
			}
				break;

			case 5: {
				pd.dismiss();
				// The notebook is found in mList by id rather than by position, and its removal
				// shifts paging back one page, as in case 3.
				NotebookInfo collected = nList.get(msg.arg1);
				collected.isCollect = 0;
				nAdapter.notifyDataSetChanged();

				for (NotebookInfo infoTemp : mList) {
					if (collected.id.equals(infoTemp.id)) {
						mList.remove(infoTemp);
						if (mPage > 1)
							mPage--;
						break;
					}
				}
				mAdapter.notifyDataSetChanged();
				showToast("操作成功！");
			}
				break;
			
			default:
				break;
		}
		// Every code, handled or not, is also passed to the base handler.
		return super.handleMessage(msg);
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
	}
	/**
	 * 获取笔记本列表
	 * 
	 * @param courseId
	 * @param page
	 *            页码
	 * @param noteType
	 *            笔记本类型，1为我的笔记本、2为大家笔记本, <0为不限制
	 */
	private void getNotebooksList(String courseId, int page, int noteType, int what) {
		// The hashMap field is shared by every request, so it is cleared first to drop the
		// previous call's keys.
		hashMap.clear();
		hashMap.put("userId", AbleApplication.userId);
		hashMap.put("courseId", courseId);
		// A negative type sends null to mean no restriction; the callers here pass only 1 or 2.
		if (noteType < 0)
			hashMap.put("noteType", null);
		else
			hashMap.put("noteType", String.valueOf(noteType));
		// The page number itself is sent as offset, e.g. page 2 goes out as "2".
		hashMap.put("offset", String.valueOf(page));
		hashMap.put("pageSize", String.valueOf(pageSize));
		ThreadPoolUtils.execute(handler, nbUrl, hashMap, what);
	}
	
	/**
	 * 删除（取消收藏、删除）笔记本
	 * 
	 * @param noteId
	 *            笔记本ID
	 * @param flag
	 *            0为删除，1为取消收藏
	 * @param position
	 *            在列表中的位置
	 */
	private void delNotebook(String noteId, int flag, int position, int what) {
		pd.show();
		
		hashMap.clear();
		hashMap.put("noteId", noteId);
		hashMap.put("userId", AbleApplication.userId);
		hashMap.put("isCollection", String.valueOf(flag));
		// The position travels with the request, and handleMessage reads it back as msg.arg1.
		ThreadPoolUtils.execute(handler, delUrl, hashMap, what, position);
	}
	
	/**
	 * 收藏他人笔记本
	 * 
	 * @param position
	 */
	private void colNetebook(int position) {
		pd.show();
		hashMap.clear();
		hashMap.put("userId", AbleApplication.userId);
		hashMap.put("noteId", nList.get(position).id);
		// Always answered with code 4, which marks the nList row collected and prepends it to
		// mList.
		ThreadPoolUtils.execute(handler, colUrl, hashMap, 4, position);
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {}
	
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {}
	
	@Override
	public void onPageSelected(int arg0) {}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 1 prepends a newly created notebook; result 2 replaces the row at index, which
		// the long press set before the settings screen opened.
		switch (resultCode) {
			case 1: {
				NotebookInfo info = (NotebookInfo) data.getSerializableExtra("NotebookInfo");
				mList.add(0, info);
				mAdapter.notifyDataSetChanged();
			}
				break;
			case 2:{
				NotebookInfo info2 = (NotebookInfo) data.getSerializableExtra("NotebookInfo");
				mList.remove(index);
				mList.add(index, info2);
				mAdapter.notifyDataSetChanged();
			}
				break;

			default:
				break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private Dialog getDelCollectDialog(final NotebookInfo info, final int position, final int what) {
		AlertDialog dialog = new AlertDialog.Builder(this).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Always sends flag 1 (un-collect); `what` picks the list the handler updates, 3
				// for the first grid and 5 for the second.
				delNotebook(info.id, 1, position, what);
			}
		}).setNegativeButton("取消", null).setTitle("取消收藏").setMessage("是否取消收藏他人笔记？").setIcon(android.R.drawable.ic_dialog_alert).setInverseBackgroundForced(false).create();
		return dialog;
	}
	
	private Dialog getCollectDialog() {
		AlertDialog dialog = new AlertDialog.Builder(this).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// index_2 is read when the button is clicked, not when the dialog was built.
				colNetebook(index_2);
			}
		}).setNegativeButton("取消", null).setTitle("收藏笔记").setMessage("是否收藏他人笔记？").setIcon(android.R.drawable.ic_dialog_alert).setInverseBackgroundForced(false).create();
		return dialog;
	}
	
	private Dialog getMenuDialog() {
		AlertDialog dialog = new AlertDialog.Builder(this).setPositiveButton("设置", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				NotebookInfo info = mList.get(index);
				intent.setClass(NotebookListActivity.this, NotebookEditActivity.class);
				intent.putExtra("NotebookInfo", info);
				startActivityForResult(intent, 0);
			}
		}).setNegativeButton("删除", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				 //课程自带笔记本不能删除
				NotebookInfo info = mList.get(index);
				// Only notebooks whose source is 0 reach the delete confirmation.
				if (info.source == 0)
					delSureDialog.show();
				else{
					showToast("课程自带笔记不能删除！");
				}
			}
		}).setTitle("操作菜单").setMessage("选择所需的操作").setIcon(android.R.drawable.ic_dialog_alert).setInverseBackgroundForced(false).create();
		return dialog;
	}
	
	private Dialog getSureDelDialog() {
		Dialog dialog = new AlertDialog.Builder(this).setMessage("确定要删除这个笔记本？").setTitle("删除").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				NotebookInfo info = mList.get(index);
				// Flag 0 deletes, and code 3 reuses the same removal path as un-collecting from
				// the first grid.
				delNotebook(info.id, 0, index, 3);
			}
		}).setNegativeButton("取消", null).setIcon(android.R.drawable.ic_delete).setInverseBackgroundForced(false).create();
		return dialog;
	}
	
	/**
	 * Gson maps the response onto this wrapper; only its rt list is read.
	 */
	private class Json {
		public ArrayList<NotebookInfo>	rt;
	}
}
