/*
 * Shows the list of live-course categories and opens AllLivecourseListActivity either for a typed
 * search or for a tapped category. onCreateView builds the search bar and list, then requests the
 * categories for today. The reply comes back through handleMessage, which parses it into json,
 * adds a "全部" row in front whose count is the sum of all the others, and binds the list to it.
 * onItemClick indexes that same json.rt, so list positions and list indices stay aligned. One
 * Intent is reused for every launch, so extras set earlier stay on it unless they are overwritten
 * or removed.
 */
package com.ralnoto.wisdomtree.livecourse.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.BaseFragment;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.SearchBar;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;

/**
 * 全部直播分类列表
 *
 */
public class LiveFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private ListView lv;
    private String urlAllLiveType = IP.ADMIN
            + "/zhsmanage/json/vedioApp_findCategoryVideo.action";
    private SearchBar sb;
    private Json json;
    /**
     * Created once per view and reused; each launch only changes its extras.
     */
    private Intent intent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.livecourse_alllive_type,
                container, false);
        intent = new Intent(ctx, AllLivecourseListActivity.class);
        sb = (SearchBar) view.findViewById(R.id.sb);
        sb.setHint("在全部中搜索");
        sb.setOnSearchBtnClickListener(new SearchBar.OnSearchBtnClickListener() {

            @Override
            public void onClick(EditText et) {
                // Trimmed, so input of only spaces counts as empty and shows the prompt instead.
                String v = et.getText().toString().trim();
                if (!TextUtils.isEmpty(v)) {
                    intent.putExtra("keyword", v);
                    intent.putExtra("typeName", "全部");
                    startActivity(intent);
                } else {
                    showToast("请输入搜索内容");
                }
            }
        });

        lv = (ListView) view.findViewById(R.id.lv);
        lv.setOnItemClickListener(this);
        this.getAllLiveType();

        return view;
    }

    private void getAllLiveType() {
        dialog.show();
        hashMap.clear();
        // Sends today's date as yyyy-MM-dd followed by 00:00:00, the start of the current day.
        String time = DateFormat.format("yyyy-MM-dd", new Date()).toString();
        hashMap.put("liveTime", time + " 00:00:00");
        // handleMessage processes what == 1, the value given as the last argument here.
        ThreadPoolUtils.execute(handler, urlAllLiveType, hashMap, 1);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // 获取全部直播分类列表成功
                json = gson.fromJson(msg.obj.toString(), new TypeToken<Json>() {
                }.getType());
                int sum = 0;
                // Each count arrives as a string; one that Integer.parseInt cannot read throws
                // NumberFormatException here. Example: counts "3" and "5" give sum 8, so the added
                // row shows 全部 with count "8".
                for (LiveTypeInfo lti : json.rt) {
                    sum += (Integer.parseInt(lti.count));
                }
                LiveTypeInfo lti = new LiveTypeInfo();
                lti.count = sum + "";
                lti.name = "全部";
                // Inserted at index 0 so the total row comes first; its type stays null, and
                // onItemClick passes that null as liveType.
                json.rt.add(0, lti);
                TypeAdapter ta = new TypeAdapter(json.rt);
                lv.setAdapter(ta);
                dialog.dismiss();
                break;
        }
        return super.handleMessage(msg);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Reads json.rt, the same list the adapter holds, so position 0 is the 全部 row.
        LiveTypeInfo lti = json.rt.get(position);
        intent.putExtra("typeName", lti.name);
        intent.putExtra("liveType", lti.type);
        // Removed so a keyword left from an earlier search does not travel with a category launch.
        intent.removeExtra("keyword");
        startActivity(intent);
    }

    /**
     * 解析json的类
     */
    @SuppressWarnings("unused")
    private class Json {
        // 直播分类
        private ArrayList<LiveTypeInfo> rt;
    }

    /**
     * One category row from the reply; count is kept as text and parsed only when summing.
     */
    public class LiveTypeInfo {
        public String type;
        public String name;
        public String count;
    }

    private class TypeAdapter extends BaseAdapter {

        private ArrayList<LiveTypeInfo> rt;

        public TypeAdapter(ArrayList<LiveTypeInfo> rt) {
            super();
            this.rt = rt;
        }

        @Override
        public int getCount() {
            return rt.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId are stubs; clicks read json.rt by position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(getActivity(),
                        R.layout.simple_text_2_item, null);
            }
            LiveTypeInfo ti = rt.get(position);
            TextView text1 = (TextView) convertView.findViewById(R.id.text1);
            text1.setText(ti.name);
            RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) text1.getLayoutParams();
            // -1 is RelativeLayout.TRUE, which pins the name to the parent's left edge.
            lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
            text1.setLayoutParams(lp1);
            TextView text2 = (TextView) convertView.findViewById(R.id.text2);
            // The count is wrapped in full-width parentheses, e.g. "（8）".
            text2.setText("（" + ti.count + "）");

            return convertView;
        }

    }
}
