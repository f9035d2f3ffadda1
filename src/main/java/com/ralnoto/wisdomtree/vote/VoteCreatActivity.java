/*
 * Builds the vote-creation form and submits it. Three hidden ListViews let the user pick a
 * question count (1–20), an option count (2–20) and, only when the multi-select checkbox is
 * checked, a maximum selection count (2–20). Each pick is stored as an Integer tag on its row view
 * and echoed in red HTML text. The class selection comes back from VoteOptionRecruitActivity
 * through onActivityResult. The confirm button reads the tags, falling back to 1, 4 and 2, and
 * calls creatVote, which posts with message code 3. handleMessage then parses the reply and, on
 * success, returns result code 1, opens VoteResultActivity and finishes.
 */
package com.ralnoto.wisdomtree.vote;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;

public class VoteCreatActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv1,tv0,tv3,tv5; private View view0,view1,view3,view4,view5;private CheckBox cb;
	/**
	 * count is the number of classes returned by the recruit picker; while it is zero the confirm
	 * button refuses to submit.
	 */
	private int count;private String recruitId,recruitName,classList;
	/**
	 * ToOptionRecruit serves as both the request code and the expected result code for the recruit
	 * picker. CreateSucess is the result code VoteListActivity checks, with its request code 1,
	 * before reloading its first page.
	 */
	private static final int ToOptionRecruit=1,CreateSucess=1;private Intent intent; private PageTop title;
	private final String CreVoteUrl=IP.ONLINE+"/onlineSchool/app/stCreateVote";
	private String maxOption="-1";

	private ListView vote_num,option_num,option_limit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vote_create2);
		intent=new Intent();
		init();
	}

	private void init() {
		title=(PageTop) findViewById(R.id.title);
		title.setText("发起投票");
		title.setRightBtn1(R.drawable.btn_sure, this);
		
		view0=findViewById(R.id.view0);tv0=(TextView) findViewById(R.id.vote_tv0);
		view0.setOnClickListener(this);
		view1=findViewById(R.id.view1);tv1=(TextView) findViewById(R.id.vote_tv1);
		view1.setOnClickListener(this);
		view3=findViewById(R.id.view3);tv3=(TextView) findViewById(R.id.vote_tv3);
		view3.setOnClickListener(this);
		view4=findViewById(R.id.view4);
		view4.setOnClickListener(this);
		// The max-selection row starts hidden and is shown only while the checkbox is checked, so
		// a limit can be picked only in multi-select mode.
		view5=findViewById(R.id.view5);view5.setVisibility(View.GONE);
		tv5=(TextView) findViewById(R.id.vote_tv5);
		view5.setOnClickListener(this);
		
		// Unchecked at start, so a vote defaults to single choice unless the user toggles it.
		cb=(CheckBox) findViewById(R.id.f4);cb.setChecked(false);
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				view5.setVisibility(isChecked?View.VISIBLE:View.GONE);
			}
		});
		
		// These initial labels match the fallbacks used on submit when no tag has been set: 1
		// question, 4 options, at most 2.
		String str0="<font color=red>1</font>&nbsp;&nbsp;题";
		tv0.setText(Html.fromHtml(str0));
		
		String str3="<font color=red>4</font>&nbsp;&nbsp;个选项";
		tv3.setText(Html.fromHtml(str3));
		
		String str5="最多&nbsp;&nbsp;<font color=red>2</font>&nbsp;&nbsp;个";
		tv5.setText(Html.fromHtml(str5));
		
		vote_num=(ListView) findViewById(R.id.vote_num);
		// There are 20 entries, and position p means p+1 questions; for example, tapping position
		// 0 gives 1 and position 19 gives 20.
		String[] optsnum=new String[20];
		for (int i = 0; i < optsnum.length; i++) {
			optsnum[i]=(i+1)+"\t题";
		}
		ArrayAdapter<String> adapter0=new ArrayAdapter<String>(this, R.layout.vote_create_adapter_opts_num, R.id.tv,optsnum);
		vote_num.setAdapter(adapter0);
		// The list is sized to the full height of all its entries, so every choice shows at once
		// when it is expanded.
		setListViewHeightBasedOnChildren(vote_num);
		vote_num.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The Integer tag is what the confirm handler reads; the red label is only
				// display.
				view0.setTag(position+1);
				maxOption=(position+1)+"";
				tv0.setText(Html.fromHtml("<font color=red>"+maxOption+"</font>&nbsp;&nbsp;题"));
				vote_num.setVisibility(View.GONE);
			}
		});
		
		option_num=(ListView) findViewById(R.id.option_num);
		// There are 19 entries starting at 2, so position p means p+2 options; for example,
		// position 0 gives 2 and position 18 gives 20.
		String[] opts=new String[19];
		for (int i = 0; i < opts.length; i++) {
			opts[i]=(i+2)+"\t个选项";
		}
		ArrayAdapter<String> adapter3=new ArrayAdapter<String>(this, R.layout.vote_create_adapter_opts_num, R.id.tv,opts);
		option_num.setAdapter(adapter3);
		setListViewHeightBasedOnChildren(option_num);
		option_num.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				view3.setTag(position+2);
				maxOption=(position+2)+"";
				tv3.setText(Html.fromHtml("<font color=red>"+maxOption+"</font>&nbsp;&nbsp;个选项"));
				option_num.setVisibility(View.GONE);
			}
		});
		
		option_limit=(ListView) findViewById(R.id.option_limit);
		// Uses the same mapping as the option count: position p means at most p+2 selections,
		// covering 2 to 20.
		String[] optsmore=new String[19];
		for (int i = 0; i < optsmore.length; i++) {
			optsmore[i]="最多\t"+(i+2)+"\t个";
		}
		ArrayAdapter<String> adapter5=new ArrayAdapter<String>(this, R.layout.vote_create_adapter_opts_num, R.id.tv,optsmore);
		option_limit.setAdapter(adapter5);
		setListViewHeightBasedOnChildren(option_limit);
		option_limit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				view5.setTag(position+2);
				maxOption=(position+2)+"";
				tv5.setText(Html.fromHtml("最多&nbsp;&nbsp;<font color=red>"+maxOption+"</font>&nbsp;&nbsp;个"));
				option_limit.setVisibility(View.GONE);
			}
		});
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
	 * Clears the shared hashMap first so parameters from an earlier request cannot leak in. In
	 * single-choice mode, maxOption is forced to "1" whatever optionlimit holds. Message code 3
	 * must match the case in handleMessage.
	 */
	private void creatVote(int questionIndex,int optionNumber,int isMultiplt,int optionlimit) {
		pd.show();
		hashMap.clear();
		hashMap.put("userId", AbleApplication.userId);
		hashMap.put("recruitId", recruitId);
		hashMap.put("questionIndex", questionIndex+"");
		hashMap.put("recruitName", recruitName);
		hashMap.put("classIds", classList);
		hashMap.put("optionIndex", optionNumber+"");
		hashMap.put("isMutile", isMultiplt+"");
		if (isMultiplt==1) {
			hashMap.put("maxOption", optionlimit+"");
		}else {
			hashMap.put("maxOption", "1");
		}
		ThreadPoolUtils.execute(handler, CreVoteUrl, hashMap, 3);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case 3:
				pd.dismiss();
				// The reply is expected to look like {"result":{"state":…,"voteId":…}}; voteId is
				// forwarded to the result screen.
				CreateResult cr=gson.fromJson(msg.obj.toString(), new TypeToken<CreateResult>(){}.getType());
				if (cr.result.state) {
					showToast("创建成功！");
					Intent it=new Intent(this, VoteResultActivity.class);
					it.putExtra("voteId", cr.result.voteId);
					it.putExtra("type", "2");
					it.putExtra("from", "create");
					// The result is set before finish so the list screen receives code 1 and
					// refreshes. type "2" and from "create" tell VoteResultActivity how it was
					// opened.
					setResult(CreateSucess);
					startActivity(it);
					finish();
				}else {
					showToast("创建失败！");
				}
				break;
		}
		// Every message, handled or not, is also passed to the base class.
		return super.handleMessage(msg);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a reply whose request and result codes both equal 1 is accepted. If it reports zero
		// classes, the label resets to the prompt and submission stays blocked.
		if (requestCode==ToOptionRecruit&&resultCode==ToOptionRecruit) {
			count=data.getIntExtra("count", 0);
			classList=data.getStringExtra("classList");
			recruitId=data.getStringExtra("recruitId");
			recruitName=data.getStringExtra("recruitName");
			if (count==0) {
				tv1.setText("请选择招生");
			}else {
				String str="<font color=red>"+count+"</font>&nbsp;&nbsp;个班级";
				tv1.setText(Html.fromHtml(str));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.view1:
				// Reuses the intent field created in onCreate instead of building a new one per
				// click.
				intent.setClass(this,VoteOptionRecruitActivity.class);
				startActivityForResult(intent, ToOptionRecruit);
				break;
			case R.id.view3:
				if (option_num.getVisibility()==View.VISIBLE) {
					option_num.setVisibility(View.GONE);
				}else {
					option_num.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.view4:
				// The whole row toggles the checkbox, which in turn fires the listener that shows
				// or hides the max-selection row.
				cb.setChecked(!cb.isChecked());
				break;
			case R.id.view0:
				if (vote_num.getVisibility()==View.VISIBLE) {
					vote_num.setVisibility(View.GONE);
				}else {
					vote_num.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.view5:
				if (option_limit.getVisibility()==View.VISIBLE) {
					option_limit.setVisibility(View.GONE);
				}else {
					option_limit.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.rightBtn1:
				// Submission needs at least one selected class; otherwise only a toast is shown.
				if (count==0) {
					showToast("请选择招生和班级");
				}else{	
					int num,optionnum, isMul,optionlimit;
					// A null tag means the user never picked from that list, so the defaults shown
					// at start are used.
					if (view0.getTag()!=null) {
						num=(Integer) view0.getTag();
					}else {
						num=1;
					}
					if (view3.getTag()!=null) {
						optionnum=(Integer) view3.getTag();
					}else {
						optionnum=4;
					}
					if (cb.isChecked()) {
						isMul=1;
					}else {
						isMul=0;
					}
					// Single choice always sends a limit of 1. Multi-select uses the picked limit,
					// or 2 if none was picked.
					if (isMul==1) {//多选
						if (view5.getTag()!=null) {
							optionlimit=(Integer) view5.getTag();
						}else {
							optionlimit=2;
						}
					}else {//单选
						optionlimit=1;
					}
					creatVote(num,optionnum,isMul,optionlimit);
				}
				break;
		}
	}
	
	/**
	 * 根据所有子项的高度重新计算ListView的高度
	 * 
	 * @param listView
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		// Each item is inflated fresh with a null convertView. measure(0,0) passes an unspecified
		// spec, so each item reports its natural height.
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// The total is the item heights plus one divider between each pair; for example, 20 items
		// of 40px with a 1px divider give 800 + 19 = 819.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}
	
	/**
	 * Gson target for the create reply; state decides success and voteId identifies the new vote.
	 */
	public class CreateResult{
		public Result result;
	}
	public class Result{
		public boolean state;
		public String voteId;
	}
}
