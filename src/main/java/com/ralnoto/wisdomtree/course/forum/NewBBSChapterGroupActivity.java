/*
 * Shows the chapter list for one recruit and reloads it from the server each time the screen
 * starts. getBBSList sends the request with tag 1, and handleMessage parses the reply into Chapter
 * and refills chapterDtoApps, the same list instance the adapter displays. A tapped chapter is
 * handled according to the from extra: "newtopic" sends the chapter back to the caller with result
 * 300 and closes, "main" opens TopicSelectActivity for result, and any other value does nothing.
 * When that child returns result 110, the list reloads and this screen reports 111 to its own
 * caller.
 */
package com.ralnoto.wisdomtree.course.forum;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.entity.MyClass;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.MyListView;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class NewBBSChapterGroupActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private String bbsUrl = IP.ONLINE + "/onlineSchool/app/findChapterList";
    private MyListView myListView;
    private NEWBBSChapterGroupAdapter adapter;
    /**
     * The anonymous TypeToken subclass captures the Chapter type so that gson can parse the reply
     * into it.
     */
    private Type type = new TypeToken<Chapter>() {
    }.getType();
    private String from, bbsClassIds, bbsClassId, isTeacher, courseId, assType;
    private String recruitId;
    public ArrayList<Chapter.ChapterDtoApps> chapterDtoApps;
    Chapter.ChapterDtoApps chapterDtoApp;
    public ArrayList<MyClass> classes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talk_plate);
        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading in onStart refreshes the list whenever the screen becomes visible again, not
        // only on first creation.
        getBBSList();
    }

    private void init() {
        PageTop pt = findViewById(R.id.pt_talk_plate);
        Intent intent = getIntent();
        from = intent.getStringExtra("from");
        recruitId = intent.getStringExtra("recruitId");
        bbsClassIds = intent.getStringExtra("bbsClassIds");
        bbsClassId = intent.getStringExtra("bbsClassId");
        isTeacher = intent.getStringExtra("isTeacher");
        courseId = intent.getStringExtra("courseId");
        assType = intent.getStringExtra("assType");
        classes = (ArrayList<MyClass>) intent.getSerializableExtra("classes");


        pt.setText("章节列表");
        recruitId = intent.getStringExtra("recruitId");
        chapterDtoApps = new ArrayList<>();
        myListView = findViewById(R.id.lv_talk_plate);

        myListView.setHeaderDividersEnabled(false);
        myListView.setRefreshable(false);
        myListView.onLoadComplete();

        myListView.setOnItemClickListener(this);
        // Clicking the footer repeats the same request for the whole list; no page number is sent.
        myListView.setOnFootClickListener(new MyListView.OnFootClickListener() {

            @Override
            public void onClick() {
                getBBSList();
            }
        });
        adapter = new NEWBBSChapterGroupAdapter(this);
        myListView.setAdapter(adapter);


    }

    @Override
    protected void onResume() {
        super.onResume();
        /**
         * 页面统计  
         */
        StatService.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        /**
         * 页面统计  
         */
        StatService.onPause(this);
    }

    public void getBBSList() {
        pd.show();
        // The shared request map is cleared first, so the recruit id is the only parameter sent.
        hashMap.clear();
        hashMap.put("bbsDto.recruit.id", recruitId);
        // The trailing 1 matches case 1 in handleMessage, where the response is parsed.
        ThreadPoolUtils.execute(handler, bbsUrl, hashMap, 1);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                Chapter json = gson.fromJson((String) msg.obj, type);
                // Clearing and refilling, instead of assigning a new list, keeps the same list
                // instance that was passed to the adapter.
                this.chapterDtoApps.clear();
                this.chapterDtoApps.addAll(json.chapterDtoApps);
                myListView.onLoadFinal();
                adapter.setData(chapterDtoApps);
                break;
            case 2:
                showToast("删除成功");
                this.chapterDtoApps.remove(this.chapterDtoApp);
                adapter.notifyDataSetChanged();
                break;
        }
        return super.handleMessage(msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 100 is the TopicSelectActivity launch in onItemClick; its result 110 triggers a
        // reload and is passed up as 111.
        if (requestCode == 100 && resultCode == 110) {
            getBBSList();
            setResult(111);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
        Intent intent = new Intent();
        intent.putExtra("bbsGroupId", getIntent().getStringExtra("bbsGroupId"));
        // The code treats list position 1 as the first chapter, offsetting one leading row of
        // MyListView, so tapping that row reads chapterDtoApps.get(0).
        intent.putExtra("chapterId", chapterDtoApps.get(postion - 1).id + "");
        intent.putExtra("name", chapterDtoApps.get(postion - 1).name);
        if ("newtopic".equals(from)) {
            intent.putExtra("recruitId", recruitId);
            intent.putExtra("bbsClassId", bbsClassId);
            intent.putExtra("chineseOrderNumber", chapterDtoApps.get(postion - 1).chineseOrderNumber);
            // The "chap" marker and the chapter's order number go back with result 300, together
            // with the recruit and class ids received by this screen.
            intent.putExtra("chapOrplate", "chap");
            setResult(300, intent);
            finish();
        } else if ("main".equals(from)) {
            intent.setClass(this, TopicSelectActivity.class);
            intent.putExtra("recruitId", recruitId);
            intent.putExtra("courseId", courseId);
            intent.putExtra("bbsClassIds", bbsClassIds);
            intent.putExtra("isTeacher", isTeacher);
            // The context extras received in init are forwarded unchanged, so TopicSelectActivity
            // sees the same recruit, course, class and role data.
            intent.putExtra("classes", classes);
            intent.putExtra("assType", assType);
            intent.putExtra("from", from);
            startActivityForResult(intent, 100);

        }
    }
}
