/*
 * Shows a paged list of comments for one course and lets a user enrolled in it post a new one.
 * Both requests go through ThreadPoolUtils with the shared hashMap and handler. The reply comes
 * back to handleMessage tagged 1 for a page of comments or 2 for a posted comment. A page reply is
 * parsed by Gson into Json, then Rt, then CommentDto entries, which the inner adapter renders from
 * list. A post reply is not followed by a refetch; a locally built entry is inserted at the top
 * instead.
 */
package com.ralnoto.wisdomtree.course.course.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.CommonWisdom;
import com.ralnoto.wisdomtree.utils.StringToImg;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.MyListView;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;

public class CourseCommentActivity extends BaseActivity implements View.OnClickListener {
    private String courseId, courseName, comment;
    private LayoutInflater inflater;
    private PageTop pt;
    private MyListView lv;
    private ArrayList<CommentDto> list = new ArrayList<>();
    private CourseCommentAdapter adapter;
    private Button btn;
    /**
     * Number of pages already received. It is sent as pageNo and only advanced in handleMessage,
     * so a request that never answers leaves it unchanged.
     */
    private int page = 0;
    private String url = IP.ONLINE + "/CreateCourse/app/findCourseComment";
    private EditText et;
    private String cUrl = IP.ONLINE + "/CreateCourse/app/saveComment";
    /**
     * Gson target type for a page reply, captured once through an anonymous TypeToken subclass.
     */
    private Type type = new TypeToken<Json>() {
    }.getType();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.course_comment);
        courseId = getIntent().getStringExtra("courseId");
        inflater = LayoutInflater.from(this);
        pt = (PageTop) findViewById(R.id.pt);
        pt.setText("评论");
        courseName = getIntent().getStringExtra("courseName");
        pt.setText2(courseName);
        lv = (MyListView) findViewById(R.id.mlv);
        adapter = new CourseCommentAdapter();
        lv.setAdapter(adapter);
        // Pull-to-refresh restarts from page 0, while the footer click asks for the page after the
        // last one received.
        lv.setonRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 0;
                list.clear();
                getCourseComment();
            }
        });
        lv.setOnFootClickListener(new MyListView.OnFootClickListener() {
            @Override
            public void onClick() {
                getCourseComment();
            }
        });
        btn = (Button) findViewById(R.id.btn);
        btn.setOnClickListener(this);
        et = (EditText) findViewById(R.id.et);
        // A null result from isMyCourse is treated as not enrolled, so the input box is disabled;
        // onClick repeats the same check before posting.
        if (CommonWisdom.isMyCourse(courseId, null) == null) {
            et.setEnabled(false);
        }
        getCourseComment();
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
            case R.id.btn:
                if (CommonWisdom.isMyCourse(courseId, null) == null) {
                    showToast("请先报名再发表评论");
                } else {
                    // Kept in the field because handleMessage reads it back when the post
                    // succeeds, to build the new row.
                    comment = et.getText().toString();
                    // Only the exact empty string is rejected; text of spaces alone is still
                    // posted.
                    if ("".equals(comment)) {
                        showToast("请输入评论内容！");
                    } else showTalk(comment);
                }
                break;
        }
    }

    /**
     * Asks for page number page with 20 comments per page; handleMessage uses the same 20 to
     * decide whether more pages exist.
     */
    private void getCourseComment() {
        // hashMap is shared with showTalk, so it is cleared first to drop the other request's
        // keys.
        hashMap.clear();
        hashMap.put("courseId", courseId);
        hashMap.put("pageNo", String.valueOf(page));
        hashMap.put("pageSize", String.valueOf(20));
        ThreadPoolUtils.execute(handler, url, hashMap, 1);
    }

    private void showTalk(String comment) {
        // The progress dialog stays up until a reply tagged 2 arrives and dismisses it.
        pd.show();
        hashMap.clear();
        hashMap.put("userId", AbleApplication.userId);
        hashMap.put("courseId", courseId);
        hashMap.put("commentContent", comment);
        hashMap.put("postsType", String.valueOf(6));
        ThreadPoolUtils.execute(handler, cUrl, hashMap, 2);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Both list indicators are reset on every message, whichever request it answers.
        lv.onRefreshComplete();
        lv.onLoadComplete();
        switch (msg.what) {
            case 1:
                // The first page, on open or after a refresh, replaces the list, and later pages
                // are appended. page advances here, after the reply, so the next request asks for
                // the following page.
                if (page++ == 0) {
                    list.clear();
                }
                Json json = gson.fromJson((String) msg.obj, type);
                list.addAll(json.rt.commentDtos);
                // A short page marks the end. A full page of 20 leaves the footer able to load
                // more, while a page of 7 switches it to the final state.
                if (json.rt.commentDtos.size() < 20) lv.onLoadFinal();
                else lv.onLoadComplete();
                lv.onRefreshComplete();
                adapter.notifyDataSetChanged();
                break;
            case 2:
                // The new comment is built from the stored user's name and photo and the current
                // time, in the yyyy-MM-dd layout the adapter slices. It goes in at position 0 so
                // it shows first.
                CommentDto cd = new CommentDto();
                cd.comment = new Comment();
                cd.comment.comment = comment;
                cd.commentRealName = AbleApplication.config.getUser("realName");
                cd.photoUrl = AbleApplication.config.getUser("headPic");
                cd.comment.createTimeStr = DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()).toString();
                list.add(0, cd);
                adapter.notifyDataSetChanged();
                showToast("发表评论成功！");
                et.setText("");
                pd.dismiss();
                break;
        }
        return super.handleMessage(msg);
    }

    /**
     * Gson model of a page reply; only rt.commentDtos is read.
     */
    private class Json {
        public Rt rt;
    }

    private class Rt {
        public ArrayList<CommentDto> commentDtos;
    }

    public class CommentDto {
        public String commentRealName, photoUrl;
        public Comment comment;
    }

    public class Comment {
        public String comment, createTimeStr;
    }

    private class CourseCommentAdapter extends BaseAdapter {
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
            CommentDto cd = list.get(position);
            // A recycled convertView is reused, and every child is set on each call so no value
            // from another row stays.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.course_comment_item, null);
            }
            ImageView iv = (ImageView) convertView.findViewById(R.id.frame_image_view);
            // Relative photo paths get IP.BASE_IMG in front, and absolute http or https URLs pass
            // through. A null path is still handed to the loader rather than skipped.
            if (cd.photoUrl != null)
                AbleApplication.iLoader.displayImage(cd.photoUrl.startsWith("http://") || cd.photoUrl.startsWith("https://") ? cd.photoUrl : IP.BASE_IMG + cd.photoUrl, iv);
            else AbleApplication.iLoader.displayImage(null, iv);
            TextView name = (TextView) convertView.findViewById(R.id.name);
            name.setText(cd.commentRealName);
            TextView content = (TextView) convertView.findViewById(R.id.content);
            content.setText(StringToImg.formatString(cd.comment.comment, CourseCommentActivity.this));
            TextView time = (TextView) convertView.findViewById(R.id.time);
            // Characters 5 to 9 of a yyyy-MM-dd string are the MM-dd part, so only month and day
            // show; the string must be at least 10 characters long.
            time.setText(cd.comment.createTimeStr.substring(5, 10));
            return convertView;
        }
    }
}
