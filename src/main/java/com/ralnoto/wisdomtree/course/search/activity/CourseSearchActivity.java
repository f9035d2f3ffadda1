/*
 * Shows a paged list of courses from one of four search sources, chosen by the "flag" intent
 * extra. onCreate reads the extras, sets the first page number and fetches it. The search button
 * clears the list and refetches with the typed keyword, and the footer click fetches the next
 * page. getJson picks a request builder by flag; each builder fills the shared hashMap and passes
 * it to ThreadPoolUtils.execute with code 1 to 4. handleMessage sends each reply, by msg.what, to
 * a parser that appends courses, tells mlv whether more pages remain, refreshes the adapter and
 * calls pd.dismiss(). Tapping a course opens CourseDetailActivity.
 */
package com.ralnoto.wisdomtree.course.search.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.login.CourseDetailActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.MyListView;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.ralnoto.wisdomtree.widget.SearchBar;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseSearchActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	
	private MyListView mlv;
	private CourseAdapter adapter;
	
	/**
	 * Expected to be UNION, COURSE_TYPE, SCHOOL or COMPANY; any other value, such as -1 when the
	 * extra is absent, makes getJson send nothing.
	 */
	private int flag;
	private String title;
	private String alliances;
	/**
	 * The same extra serves as the label, school or company id, depending on flag.
	 */
	private String lableId;
	private String keyword;
	
	private SearchBar sb;

	private String uUrl = IP.MYUNI + "/json/appInterface_listCourseRecruit.action";//联盟课程
	private String cUrl = IP.ONLINE + "/CreateCourse/app/queryCourseByNameOrLableId";//课程类别
	private String sUrl = IP.ONLINE + "/CreateCourse/app/querySchoolAllCourseBySidOrSNameOrCName";//学校课程
	private String pUrl = IP.ONLINE + "/onlineSchool/app/findCourses";//企业课程
	
	/**
	 * The union source numbers pages from 0 and the other sources from 1, so both the search reset
	 * and onCreate choose the start by flag.
	 */
	private int page;
	private int pageSize = 20;
	
	/**
	 * Gson target type for union replies, whose courses sit under courseRecruitList.
	 */
	private Type type = new TypeToken<Json>(){}.getType();
	
	public static final int UNION = 1;
	public static final int COURSE_TYPE = 2;
	public static final int SCHOOL = 3;
	public static final int COMPANY = 4;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_search_course_list_final);
		
		Intent intent = getIntent();
		flag = intent.getIntExtra("flag", -1);
		title = intent.getStringExtra("title");
		alliances = intent.getStringExtra("alliances");
		lableId = intent.getStringExtra("lableId");
		keyword = intent.getStringExtra("keyword");
		
		list = new ArrayList<Course>();
		
		PageTop pt = (PageTop) findViewById(R.id.pt);
		pt.setText(title);
		
		sb = (SearchBar) findViewById(R.id.search_bar);
		sb.setHint("在" + title + "中搜索");
		sb.setText(keyword);
		sb.setOnSearchBtnClickListener(new SearchBar.OnSearchBtnClickListener() {
			@Override
			public void onClick(EditText editText) {
				if (flag == UNION) {
					page = 0;
				} else {
					page = 1;
				}
				// The list is cleared before fetching, so results for the new keyword replace the
				// old ones instead of being appended.
				list.clear();
				adapter.notifyDataSetChanged();
				keyword = editText.getText().toString();
				pd.show();
				getJson();
			}
		});
		
		mlv = (MyListView) findViewById(R.id.mlv);
		adapter = new CourseAdapter();
		mlv.setAdapter(adapter);
		mlv.setOnItemClickListener(this);
		mlv.setOnFootClickListener(new MyListView.OnFootClickListener() {
			@Override
			public void onClick() {
				// The page is incremented before the request; the parser appends that page after
				// the current rows.
				page++;
				getJson();
			}
		});
		
		if (flag == UNION) {
			page = 0;
		} else {
			page = 1;
		}
		
		getJson();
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
	
	private ArrayList<Course> list;
	
	public class Course implements Serializable {
		private static final long serialVersionUID = 1L;
	
		public String courseOnlineId;
		public String img;
		public String name;
		public String schoolName;
		public String subjectCategory;
		public String money;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list index is the position minus one, so position 1 opens list.get(0).
		Course item = list.get(position - 1);
		Intent intent = new Intent(this, CourseDetailActivity.class);
		intent.putExtra("courseId", item.courseOnlineId);
		intent.putExtra("teaHeadUrl", "");
		startActivity(intent);
	}
	
	private class CourseAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return list.size();
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(CourseSearchActivity.this, R.layout.search_course_item_1, null);
			}
			
			Course item = list.get(position);
			
			ImageView img = (ImageView) convertView.findViewById(R.id.imgFrame).findViewById(R.id.frame_image_view);
			AbleApplication.iLoader.displayImage(item.img, img);
			
			TextView courseName = (TextView) convertView.findViewById(R.id.textView1);
			courseName.setText(item.name);
			
			TextView schoolName = (TextView) convertView.findViewById(R.id.textView2);
			schoolName.setText(item.schoolName);
			
			TextView subjectCategory = (TextView) convertView.findViewById(R.id.textView3);
			subjectCategory.setText(item.subjectCategory);
			
			TextView money = (TextView) convertView.findViewById(R.id.textView4);
			// A price of "0.0", "0", "" or null shows a fixed label; any other value is shown as
			// received. Calling equals on the literals keeps a null price from throwing.
			if ("0.0".equals(item.money) || "0".equals(item.money) || "".equals(item.money) || item.money == null) {
				money.setText("免费");
			} else {
				money.setText(item.money);
			}
			
			return convertView;
		}
	}
	
	private void getJson() {
		switch (flag) {
		case UNION:
			getJsonByUnion("", alliances);
			break;
		case COURSE_TYPE:
			getJsonByCourseType();
			break;
		case SCHOOL:
			getJsonBySchool();
			break;
		case COMPANY:
			getJsonByCompany();
			break;
		default:
			break;
		}
	}
	
	private void getJsonByUnion(String schoolId, String alliances) {
		pd.show();
		
		// The map is shared by all four builders and cleared first, so keys from an earlier
		// request are not sent again. The trailing codes 1, 2, 3 and 4 in the builders line up
		// with the msg.what cases in handleMessage.
		hashMap.clear();
		hashMap.put("currPage", page + "");
		hashMap.put("pageLimit", pageSize + "");
		hashMap.put("keyword", keyword);
		// getJson always passes "" for schoolId.
		hashMap.put("schoolId", schoolId);
		hashMap.put("alliances", alliances);
		
		ThreadPoolUtils.execute(handler, uUrl, hashMap, 1);
	}
	
	private void getJsonByCourseType() {
		pd.show();
		
		hashMap.clear();
		hashMap.put("lableId", lableId);		
		hashMap.put("courseName", keyword);
		hashMap.put("pageNo", page + "");
		hashMap.put("pageSize", pageSize + "");
		
		ThreadPoolUtils.execute(handler, cUrl, hashMap, 2);
	}
	
	private void getJsonBySchool() {
		pd.show();
		
		hashMap.clear();
		hashMap.put("schoolId", lableId);		
		hashMap.put("courseName", keyword);
		hashMap.put("pageNo", page + "");
		hashMap.put("pageSize", pageSize + "");
		
		ThreadPoolUtils.execute(handler, sUrl, hashMap, 3);
	}
	
	private void getJsonByCompany() {
		pd.show();
		
		hashMap.clear();
		hashMap.put("companyId", lableId);		
		hashMap.put("courseName", keyword);
		hashMap.put("pageNo", page + "");
		hashMap.put("pageSize", pageSize + "");
		
		ThreadPoolUtils.execute(handler, pUrl, hashMap, 4);
	}
	
	private void handleUnion(Message msg) {
		// A null courseRecruitList shows a toast and stops paging. Otherwise, a page shorter than
		// pageSize ends paging: 20 rows keep the footer, 13 rows end it.
		Json json = gson.fromJson((String) msg.obj, type);
		if (json.courseRecruitList != null) {
			list.addAll(json.courseRecruitList);
			if (json.courseRecruitList.size() < pageSize) {
				mlv.onLoadFinal();
			} else {
				mlv.onLoadComplete();
			}
		} else {
			showToastLong("没有相关课程！");
			mlv.onLoadFinal();
		}
		adapter.notifyDataSetChanged();
		pd.dismiss();
	}
	
	private void handleSchool(Message msg) {
		try {
			JSONObject obj = new JSONObject((String) msg.obj);
			// A missing "rt" array or any missing field throws JSONException, which stops paging;
			// courses added before the bad entry stay in the list.
			JSONArray array = obj.getJSONArray("rt");
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				Course c = new Course();
				c.courseOnlineId = o.getString("courseId");
				c.img = o.getString("img");
				c.name = o.getString("courseName");
				c.money = o.getString("price");
				c.schoolName = o.getString("schoolName");
				c.subjectCategory = o.getString("courseTypeName");
				list.add(c);
			}
			if (array.length() < pageSize) {
				mlv.onLoadFinal();
			} else {
				mlv.onLoadComplete();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			
			mlv.onLoadFinal();
		}
		adapter.notifyDataSetChanged();
		pd.dismiss();
	}
	
	private void handleCompany(Message msg) {
		try {
			JSONObject obj = new JSONObject((String) msg.obj);
			JSONArray array = obj.getJSONArray("rt");
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				Course c = new Course();
				c.courseOnlineId = o.getString("courseId");
				c.img = o.getString("img");
				c.name = o.getString("courseName");
				// payType 0 takes companyPayMoney; any other value takes personalPayMoney.
				int payType = o.getInt("payType");
				if (payType == 0) {
					c.money = o.getString("companyPayMoney");
				} else {
					c.money = o.getString("personalPayMoney");
				}
				c.schoolName = o.getString("companyName");
				// Company results carry no category, so a fixed label fills that line.
				c.subjectCategory = "企业课程";
				list.add(c);
			}
			if (array.length() < pageSize) {
				mlv.onLoadFinal();
			} else {
				mlv.onLoadComplete();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			
			mlv.onLoadFinal();
		}
		adapter.notifyDataSetChanged();
		pd.dismiss();
	}
	
	private class Json {
		public ArrayList<Course> courseRecruitList;
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// onLoadFinal runs before each parser, which then calls onLoadFinal or onLoadComplete for
		// its own reply. Codes 2 and 3 both go to handleSchool, so course-type replies are read
		// with the same "rt" fields as school replies.
		mlv.onLoadFinal();
		switch (msg.what) {
		case 1:
			handleUnion(msg);
			break;
		case 2:
			handleSchool(msg);
			break;
		case 3:
			handleSchool(msg);
			break;
		case 4:
			handleCompany(msg);
			break;
		default:
			break;
		}
		return super.handleMessage(msg);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When a child started with request code 101 returns 1, this activity returns 1 to its own
		// caller and closes.
		if (requestCode == 101 && resultCode == 1) {
			setResult(1);
			finish();
		}
	}
	
}
