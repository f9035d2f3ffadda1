/*
 * Shows two paged grids of notebooks in a ViewPager and keeps them in step with server calls. The
 * first grid fills mList from requests with noteType 1 and what code 1, keeping only entries whose
 * myNote is 0 and whose id is not already shown. The second grid fills nList from requests with
 * the courseId field, noteType 2 and what code 2. Each request is built in the inherited hashMap
 * and sent through ThreadPoolUtils.execute, and its reply comes back to handleMessage under its
 * what code. Codes 3 to 5 finish delete, collect and uncollect actions by updating isCollect and
 * the two lists.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioGroup;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseFragment;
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

public class NoteBookListFragment extends BaseFragment implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {

	/**
	 * nbUrl serves both grids; the kind of list returned depends only on the noteType parameter
	 * sent with it.
	 */
	private String courseId, nbUrl = IP.ONLINE + "/onlineSchool/app/findNoteList",
			delUrl = IP.ONLINE + "/onlineSchool/app/delNote",
			colUrl = IP.ONLINE + "/onlineSchool/app/collectNote";
	/**
	 * Sent with every list request; a reply with fewer rows than this is treated as the last page,
	 * e.g. 27 rows keeps loading open while 10 rows closes it.
	 */
	private int pageSize = 27;
	private PageTop pt;
	private LoadMoreGridView mGv, nGv;
	private NotebookListAdapter mAdapter, nAdapter;
	private Intent intent;
	private Dialog delSureDialog, collectDialog, menuDialog;
	private ViewPager vp;
	private ArrayList<View> vs = new ArrayList<View>();
	/**
	 * mPage and nPage start at 1, go out as the offset parameter and are raised by one after each
	 * reply for their grid.
	 */
	private int mPage = 1;
	private int nPage = 1;
	private ArrayList<NotebookInfo> mList = new ArrayList<NotebookInfo>(), nList = new ArrayList<NotebookInfo>();
	/**
	 * index is a position in mList read by the menu, delete and edit-result code; index_2 is an
	 * nList position saved on long-click, because the single collect dialog cannot take the
	 * position as an argument.
	 */
	private int index, index_2;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.course_note, null);
		init(v);
		// Only the first grid's opening page is requested here; in this code the second grid is
		// requested only from its load-more listener.
		getNotebooksList(null, mPage, 1, 1);
		return v;
	}

	private void init(View v) {
		intent = new Intent();
		pt = (PageTop) v.findViewById(R.id.pt);
		pt.setText("笔记");

		mGv = new LoadMoreGridView(ctx);
		mAdapter = new NotebookListAdapter(ctx, mList);
		mGv.setAdapter(mAdapter);
		mGv.setOnLoadMoreListener(new LoadMoreGridView.onLoadMoreListener() {
			@Override
			public void onLoadMore() {
				getNotebooksList(null, mPage, 1, 1);
			}
		});
		mGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row's NotebookInfo is taken from the view's tag rather than from the list by
				// position.
				NotebookInfo info = (NotebookInfo) view.getTag();
				// The one shared intent is reused for every launch; the NotebookInfo extra is
				// overwritten under the same key each time.
				intent.setClass(ctx, NoteListActivity.class);
				intent.putExtra("NotebookInfo", info);
				startActivity(intent);
			}
		});

		nGv = new LoadMoreGridView(ctx);
		nAdapter = new NotebookListAdapter(ctx, nList);
		nGv.setAdapter(nAdapter);
		nGv.setOnLoadMoreListener(new LoadMoreGridView.onLoadMoreListener() {
			@Override
			public void onLoadMore() {
				getNotebooksList(courseId, nPage, 2, 2);
			}
		});
		nGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NotebookInfo info = (NotebookInfo) view.getTag();
				intent.setClass(ctx, NoteListActivity.class);
				intent.putExtra("NotebookInfo", info);
				startActivity(intent);
			}
		});
		nGv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Saved before any dialog opens, because the collect dialog reads index_2 only
				// when confirmed.
				index_2 = position;
				NotebookInfo info = (NotebookInfo) view.getTag();
				// isCollect 0 means not yet collected, so collecting is offered (what 4);
				// otherwise a new uncollect dialog is built for this entry with what 5.
				if (info.isCollect == 0)
					collectDialog.show();
				else
					getDelCollectDialog(info, position, 5).show();
				return true;
			}
		});

		vs.add(mGv);
		vs.add(nGv);
		vp = (ViewPager) v.findViewById(R.id.vp);
		// Pages are the two prebuilt grids in vs, and views are matched by identity, so page 0 is
		// always mGv and page 1 nGv.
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
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return vs.size();
			}
		});

		vp.setOnPageChangeListener(this);
		// Built once and reused; their button handlers read index and index_2 at click time, not
		// at build time.
		delSureDialog = getSureDelDialog();
		menuDialog = getMenuDialog();
		collectDialog = getCollectDialog();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
	}

	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rightBtn1:
			intent.setClass(ctx, CreateNotebookActivity.class);
			// Request code 0; onActivityResult looks only at the result code.
			startActivityForResult(intent, 0);
			break;
		}
	}

	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// The reply body string is parsed into Json, of which only rt is read.
			Json mJson = gson.fromJson((String) msg.obj, nbType);
			if (null != mJson.rt && 0 != mJson.rt.size())
				for (NotebookInfo info : mJson.rt)
					if (0 == info.myNote) {
						// Entries already shown (shifted by earlier adds or removals) are not added twice.
						boolean seen = false;
						for (NotebookInfo old : mList)
							if (info.id != null && info.id.equals(old.id))
								seen = true;
						if (!seen)
							mList.add(info);
					}
			mAdapter.notifyDataSetChanged();
			// A null rt counts as the last page, the same as a short one.
			if (null == mJson.rt || mJson.rt.size() < pageSize)
				mGv.onLoadFinal();
			else
				mGv.onLoadComplete();
			// Raised even after the last page, so a later load-more asks for the page after it.
			mPage++;
			break;
		case 2:
			// Only the second grid's reply closes the progress dialog; the first grid's reply does
			// not.
			dialog.dismiss();
			Json nJson = gson.fromJson((String) msg.obj, nbType);
			if (null != nJson.rt)
				nList.addAll(nJson.rt);
			nAdapter.notifyDataSetChanged();
			if (null == nJson.rt || nJson.rt.size() < pageSize)
				nGv.onLoadFinal();
			else
				nGv.onLoadComplete();
			nPage++;
			break;
		case 3:
			// Delete reply: arg1 is the mList position given to delNotebook. The id is read before
			// removal so the same notebook in nList can be shown as not collected.
			String noteId = mList.get(msg.arg1).id;
			for (NotebookInfo info : nList)
				if (noteId.equals(info.id)) {
					info.isCollect = 0;
					break;
				}
			nAdapter.notifyDataSetChanged();
			mList.remove(msg.arg1);
			mAdapter.notifyDataSetChanged();
			// Later rows shifted back by one, so the previous page is requested again.
			if (mPage > 1)
				mPage--;
			dialog.dismiss();
			showToast("操作成功！");
			break;
		case 4:
			dialog.dismiss();
			// Collect reply: arg1 is an nList position, and the same object is put at the top of
			// mList, so both grids share one instance.
			NotebookInfo info = nList.get(msg.arg1);
			info.isCollect = 1;
			nAdapter.notifyDataSetChanged();
			mList.add(0, info);
			mAdapter.notifyDataSetChanged();
			showToast("收藏笔记本成功");
			break;
		case 5:
			dialog.dismiss();
			NotebookInfo info2 = nList.get(msg.arg1);
			info2.isCollect = 0;
			nAdapter.notifyDataSetChanged();
			// Matching is by id; the break right after the removal stops the loop before it steps
			// on the changed list.
			for (NotebookInfo infoTemp : mList) {
				if (info2.id.equals(infoTemp.id)) {
					mList.remove(infoTemp);
					if (mPage > 1)
						mPage--;
					break;
				}
			}
			mAdapter.notifyDataSetChanged();
			showToast("操作成功！");
			break;
		}
		// The base class still gets every message after the cases above.
		return super.handleMessage(msg);
	}

	/**
	 * Captures the Json type so gson can parse replies into it.
	 */
	private Type nbType = new TypeToken<Json>() {}.getType();

	public void onCheckedChanged(RadioGroup group, int checkedId) {
	}

	/**
	 * Clears the shared map first so parameters of an earlier request are not sent again; the
	 * first grid passes a null courseId, and a negative noteType sends null.
	 */
	private void getNotebooksList(String courseId, int page, int noteType, int what) {
		hashMap.clear();
		hashMap.put("userId", AbleApplication.userId);
		hashMap.put("courseId", courseId);
		if (noteType < 0)
			hashMap.put("noteType", null);
		else
			hashMap.put("noteType", String.valueOf(noteType));
		hashMap.put("offset", String.valueOf(page));
		hashMap.put("pageSize", String.valueOf(pageSize));
		ThreadPoolUtils.execute(handler, nbUrl, hashMap, what);
	}

	/**
	 * flag becomes isCollection: 0 from the delete confirm, 1 from the uncollect dialog; position
	 * is carried along and read back as msg.arg1.
	 */
	private void delNotebook(String noteId, int flag, int position, int what) {
		dialog.show();
		hashMap.clear();
		hashMap.put("noteId", noteId);
		hashMap.put("userId", AbleApplication.userId);
		hashMap.put("isCollection", String.valueOf(flag));
		ThreadPoolUtils.execute(handler, delUrl, hashMap, what, position);
	}

	/**
	 * Always replies under what 4 with the nList position.
	 */
	private void colNetebook(int position) {
		dialog.show();
		hashMap.clear();
		hashMap.put("userId", AbleApplication.userId);
		hashMap.put("noteId", nList.get(position).id);
		ThreadPoolUtils.execute(handler, colUrl, hashMap, 4, position);
	}

	/**
	 * Result 1 puts a new notebook at the top of mList; result 2 replaces the entry at index with
	 * the edited one.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		NotebookInfo info;
		switch (resultCode) {
		case 1:
			info = (NotebookInfo) data.getSerializableExtra("NotebookInfo");
			mList.add(0, info);
			mAdapter.notifyDataSetChanged();
			break;
		case 2:
			info = (NotebookInfo) data.getSerializableExtra("NotebookInfo");
			mList.remove(index);
			mList.add(index, info);
			mAdapter.notifyDataSetChanged();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Shape of a list reply; rt holds the notebooks and may be null.
	 */
	private class Json {
		public ArrayList<NotebookInfo> rt;
	}

	/**
	 * Built fresh on each use so the confirm button captures this info, position and what code.
	 */
	private Dialog getDelCollectDialog(final NotebookInfo info, final int position, final int what) {
		Dialog dialog = new AlertDialog.Builder(ctx).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				delNotebook(info.id, 1, position, what);
			}
		}).setNegativeButton("取消", null).setTitle("取消收藏").setMessage("是否取消收藏他人笔记？")
				.setIcon(android.R.drawable.ic_dialog_alert).setInverseBackgroundForced(false).create();
		return dialog;
	}

	/**
	 * The position comes from index_2, set by the long-click just before show.
	 */
	private Dialog getCollectDialog() {
		Dialog dialog = new AlertDialog.Builder(ctx).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				colNetebook(index_2);
			}
		}).setNegativeButton("取消", null).setTitle("收藏笔记").setMessage("是否收藏他人笔记？")
				.setIcon(android.R.drawable.ic_dialog_alert).setInverseBackgroundForced(false).create();
		return dialog;
	}

	/**
	 * The settings button opens the editor, whose result 2 replaces the entry; the delete button
	 * goes on only when source is 0.
	 */
	private Dialog getMenuDialog() {
		Dialog dialog = new AlertDialog.Builder(ctx).setPositiveButton("设置", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				NotebookInfo info = mList.get(index);
				intent.setClass(ctx, NotebookEditActivity.class);
				intent.putExtra("NotebookInfo", info);
				startActivityForResult(intent, 0);
			}
		}).setNegativeButton("删除", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				NotebookInfo info = mList.get(index);
				if (0 == info.source)
					delSureDialog.show();
				else
					showToast("课程自带笔记不能删除！");
			}
		}).setTitle("操作菜单").setMessage("选择所需的操作").setIcon(android.R.drawable.ic_dialog_alert)
				.setInverseBackgroundForced(false).create();
		return dialog;
	}

	/**
	 * Confirming deletes mList at index with flag 0 and reply code 3.
	 */
	private Dialog getSureDelDialog() {
		Dialog dialog = new AlertDialog.Builder(ctx).setMessage("确定要删除这个笔记本？").setTitle("删除")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						NotebookInfo info = mList.get(index);
						delNotebook(info.id, 0, index, 3);
					}
				}).setNegativeButton("取消", null).setIcon(android.R.drawable.ic_delete)
				.setInverseBackgroundForced(false).create();
		return dialog;
	}

}
