/*
 * Lets the user choose classes for a forum filter and returns their ids to the caller. init reads
 * recruitId and the user's own classes from the intent and requests every school and class under
 * that recruit. handleMessage stores the reply and calls setPreson, which builds a tree of the
 * user's classes first, then the other schools with the user's classes removed. The confirm button
 * joins the selected leaf ids and returns them with result code 200.
 */
package com.ralnoto.wisdomtree.course.forum;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.entity.MyCourse;
import com.ralnoto.wisdomtree.entity.Node;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class NEWBBSSelectActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private ListView listView;
	/**
	 * The user's own classes from the "list" extra; they fill the "my classes" branch and are
	 * filtered out of the school groups.
	 */
	private ArrayList<MyCourse.MyClass> mList;
	private String recruitId;
	private String bbsUrl=IP.ONLINE+"/onlineSchool/app/findAllSchoolAndClassByRid2";
	/**
	 * Stays 1 in this class, so each reply replaces allList rather than adding to it.
	 */
	private int page=1;
	private Type type=new TypeToken<Json>() {
	}.getType();
	private ArrayList<SchoolBBSDtos> allList;
	private NEWBBSSelectListAdapter adapter;
	private int isTeacher;
	private Node root ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forum_select);
		init();
	}

	@SuppressWarnings("unchecked")
	private void init() {
		PageTop pt = (PageTop) findViewById(R.id.top_select);
		pt.setText("筛选");
		pt.setLeftBtn(R.drawable.cancle, pt);
		pt.setRightBtn1(R.drawable.btn_sure, this);
		listView = (ListView) findViewById(R.id.listView_select);
		listView.setOnItemClickListener(this);
		listView.setOnItemClickListener(this);
		recruitId=getIntent().getStringExtra("recruitId");
		mList=(ArrayList<MyCourse.MyClass>) getIntent().getSerializableExtra("list");
		allList=new ArrayList<SchoolBBSDtos>();
		getList();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		((NEWBBSSelectListAdapter) parent.getAdapter()).ExpandOrCollapse(position);
	}

	/**
	 * 构建班级树：我的班级在前，其余按学校分组
	 */
	private void setPreson() {
		// The root has no checkbox; the "my classes" node and each school node are flagged as
		// first-level nodes.
		root = new Node("班级列表");
		root.setCheckBox(false);
		Node n1 = new Node("我的班级");
		root.add(n1);
		n1.setParent(root);
		n1.setOne(true);
		n1.setMy(true);
		for(int i=0;i<mList.size();i++) {
			Node n11 = new Node(mList.get(i).className);
			n11.setId(mList.get(i).classId);
			n11.setMy(true);
			n1.add(n11);
			n11.setParent(n1);
		}
		if (allList != null) {
			// 从各学校的班级中去掉我的班级
			for (int i = 0; i < allList.size(); i++) {
				// For each school class, the user's classes are compared by id; a match is removed
				// and j is stepped back so the element that shifted into its slot is checked next.
				// Example: classDtos [a, b] with own class a removes a at j 0, j goes to -1, and
				// the loop then checks b at j 0.
				for(int j=0;j<allList.get(i).classDtos.size();j++){
					for(int k=0;k<mList.size();k++){
						String id1=mList.get(k).classId;
						String id2=allList.get(i).classDtos.get(j).id;
						if(id1.equals(id2)){
							allList.get(i).classDtos.remove(allList.get(i).classDtos.get(j));
							j--;
							break;
						}
						if(allList.get(i).classDtos.size()<=0)
							break;
					}
				}
			}
			for (int i = 0; i < allList.size(); i++) {
				// Schools left with no classes after filtering get no node.
				if(allList.get(i).classDtos.size()!=0){
					Node n2 = new Node(allList.get(i).name);
					root.add(n2);
					n2.setParent(root);
					n2.setOne(true);
					for (int j = 0; j < allList.get(i).classDtos.size(); j++) {
						Node n21 = new Node(allList.get(i).classDtos.get(j).name);
						n21.setId(allList.get(i).classDtos.get(j).id+"");
						n21.setParent(n2);
						n2.add(n21);
					}
				}
			}
		}
		adapter = new NEWBBSSelectListAdapter(this, root);
		adapter.setExpandLevel(2);
		listView.setAdapter(adapter);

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
	 * 获取招生任务下的学校和班级列表
	 */
	public void getList() {
		hashMap.clear();
		hashMap.put("bbsDto.recruit.id", recruitId);
		// Reply arrives in handleMessage as what 1.
		ThreadPoolUtils.execute(handler, bbsUrl, hashMap, 1);
	}

	private class Json {
		public ArrayList<SchoolBBSDtos> schoolBBSDtos;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			pd.dismiss();
			Json json = gson.fromJson((String) msg.obj, type);
			// On the first page the old list is cleared, so the tree is rebuilt only from this
			// reply.
			if (page == 1) {
				allList.clear();
			}
			allList.addAll(json.schoolBBSDtos);
			this.setPreson();
			if (page == 1) {
				// An empty school list hides dividers and header dividers; otherwise they are
				// shown one pixel high.
				if (allList.size() == 0) {
					listView.setHeaderDividersEnabled(false);
					listView.setDividerHeight(0);
				} else {
					listView.setHeaderDividersEnabled(true);
					listView.setDividerHeight(1);
				}
			}

			break;
		default:
			break;
		}
		return super.handleMessage(msg);
	}

	@Override
	public void onClick(View v) {
		NEWBBSSelectListAdapter adapter = (NEWBBSSelectListAdapter) listView.getAdapter();
		if (adapter == null) {
			return;
		}
		List<Node> nodes = adapter.getSeletedNodes();
    	
    	if(!nodes.isEmpty()){
    		String msg = "";
			for (int i = 0; i < nodes.size(); i++) {
				Node n = nodes.get(i);
				// Only leaves with an id are taken, so the group nodes and school headers are
				// skipped.
				if (n.isLeaf()&&n.getId()!=null) {
					msg=msg+n.getId();
					msg=msg+",";
				}
			}
			if(msg!=null&&!"".equals(msg)){
				// Ids are joined with a trailing comma and the last one cut off, e.g. 12 and 34
				// give "12,34".
				msg=msg.substring(0, msg.lastIndexOf(","));
				Intent intent = new Intent();
				intent.putExtra("isTeacher", isTeacher+"");
				intent.putExtra("bbsClassIds", msg);
				// Result code 200 carries isTeacher and the comma-separated bbsClassIds; when no
				// selected node is a leaf with an id, the screen stays open without a notice.
				setResult(200, intent);
				finish();
			}
    	}else{
    		showToast("请选择班级");
    	}
	}
}
