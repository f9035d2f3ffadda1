/*
 * Shows a course's ranking of users' notes, loaded from the server 50 rows per page, and lets the
 * user open a listed user's notes or change the current note's share setting. Requests go through
 * ThreadPoolUtils with the shared handler and hashMap, and replies come back to handleMessage:
 * what 1 carries a ranking page and what 2 carries the note's share flag. The header button first
 * fetches that flag and then opens NoteShareSetListActivity. A row tap opens the user's notes only
 * if that user shared them or is the current user. Whenever a child screen returns result code 1,
 * 2 or 3, the list reloads from page 1.
 */
package com.ralnoto.wisdomtree.course.note.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.course.note.adapter.NoteRankListAdapter;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.MyListView;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 笔记排行
 * 
 *
 */
public class NoteRankListActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {
    private PageTop pt;
    private MyListView mlv;
    private NoteRankListAdapter adapter;
    /**
     * Ranking endpoint, posted with userId, courseId, pageIndex and pageSize by getNoteRank.
     */
    private String urlRankList = IP.ONLINE
            + "/onlineSchool/app/noteApp/findNoteRank";
    private String urlShare = IP.ONLINE
            + "/onlineSchool/app/noteApp/findShareFlagByNoteId";
    private String recruitId;
    private String courseId;
    private String noteId;
    /**
     * Page numbers start at 1; the footer click increments this, and every reload after a child
     * screen returns sets it back to 1.
     */
    private int pageIndex = 1;
    /**
     * Also the end-of-list test: a reply with fewer rows than this is taken as the last page.
     */
    private int pageSize = 50;
    /**
     * Handed to the adapter in init and afterwards only cleared and appended to, never reassigned.
     */
    private ArrayList<Rank> ranks;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.note_rank_list);
        // Created before init because init passes this list to the adapter.
        ranks = new ArrayList<Rank>();
        Intent it = getIntent();
        recruitId = it.getStringExtra("recruitId");
        courseId = it.getStringExtra("courseId");
        noteId = it.getStringExtra("noteId");
        init();
        // The progress dialog stays up until handleMessage receives the first ranking reply.
        pd.show();
        getNoteRank();
    }

    private void init() {
        pt = (PageTop) findViewById(R.id.pt);
        pt.setText("排行榜");
        pt.setRightBtn1(R.drawable.note_settting_green,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getShare();
                    }
                });
        mlv = (MyListView) findViewById(R.id.mlv_note_rank);
        adapter = new NoteRankListAdapter(this, ranks);
        mlv.setAdapter(adapter);
        mlv.setOnFootClickListener(new MyListView.OnFootClickListener() {
            @Override
            public void onClick() {
                // Loads the next page; handleMessage appends it because pageIndex is now above 1.
                pageIndex++;
                getNoteRank();
            }
        });
        mlv.setOnItemClickListener(this);
    }

    protected void onDestroy() {
        super.onDestroy();
    }
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    private void getNoteRank() {
        // hashMap is shared by both requests, so it is cleared first; otherwise a noteId left over
        // from getShare would be sent with the ranking query.
        hashMap.clear();
        hashMap.put("userId", AbleApplication.userId);
        hashMap.put("courseId", courseId);
        hashMap.put("pageIndex", "" + pageIndex);
        hashMap.put("pageSize", "" + pageSize);
        // Request id 1 routes the reply to the ranking branch of handleMessage.
        ThreadPoolUtils.execute(handler, urlRankList, hashMap, 1);
    }


    private void getShare() {
        hashMap.clear();
        hashMap.put("noteId", noteId);
        // Request id 2 routes the reply to the share-flag branch, which opens the settings screen.
        ThreadPoolUtils.execute(handler, urlShare, hashMap, 2);
    }

    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                pd.dismiss();
                // The reply text is parsed into JsonRank, whose result list holds the rows of this
                // page.
                JsonRank json = gson.fromJson(msg.obj.toString(),
                        new TypeToken<JsonRank>() {
                        }.getType());
                if (pageIndex == 1) {//第一页时清空，上拉加载则追加。
                    ranks.clear();
                }
                ranks.addAll(json.result);
                // With pageSize 50, a reply of 50 rows calls onLoadComplete so another page can be
                // requested; a reply of 30 rows calls onLoadFinal.
                if (json.result.size() < pageSize) {
                    mlv.onLoadFinal();
                } else {
                    mlv.onLoadComplete();
                }
                mlv.onRefreshComplete();
                adapter.notifyDataSetChanged();
                break;
            case 2:
                JsonShare js = gson.fromJson(msg.obj.toString(),
                        new TypeToken<JsonShare>() {
                        }.getType());
                Intent intent = new Intent();
                intent.setClass(NoteRankListActivity.this,
                        NoteShareSetListActivity.class);
                // The settings screen starts from the server's current flag; the rank list reloads
                // when it returns result 1.
                intent.putExtra("shareFlag", js.shareFlag);
                intent.putExtra("noteId", noteId);
                startActivityForResult(intent, 2);
                break;
            default:
                break;
        }
        // The message is still passed on to the base class after being handled here.
        return super.handleMessage(msg);
    }
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The row's Rank is read from the clicked view's tag, not looked up by position.
        Rank r = (Rank) view.getTag();
        // The row is blocked only when both conditions hold: shareFlag is not 1 and the row is
        // another user's. The current user's own row always opens, shared or not.
        if(r.shareFlag != 1 && !r.userId.equals(AbleApplication.userId)){
            cancelToast(-1);
            showToast("用户未分享");
        }else{
            Intent intent = new Intent();
            intent.setClass(NoteRankListActivity.this,
                    NoteListActivity2.class);
            intent.putExtra("userId", r.userId);
            intent.putExtra("courseId", courseId);
            intent.putExtra("userName", r.userName);
            intent.putExtra("recruitId", recruitId);
            intent.putExtra("noteId", noteId);
            // isMy tells the notes screen whether the listed notes belong to the current user.
            if (r.userId.equals(AbleApplication.userId)) {
                intent.putExtra("isMy", 1);
            } else {
                intent.putExtra("isMy", 0);
            }
            startActivityForResult(intent, 1);
        }

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This switches on the result code, and the request code is ignored. Codes 1, 2 and 3 all
        // reload from page 1. Code 2 also passes data up to this screen's own caller with result
        // 4.
        switch (resultCode) {
            case 1:
                pd.show();
                pageIndex = 1;
                getNoteRank();
                break;
            case 2:
                pd.show();
                pageIndex = 1;
                getNoteRank();
                setResult(4, data);
                break;
            case 3:
                pd.show();
                pageIndex = 1;
                getNoteRank();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * One ranking row as parsed from JSON; the counts arrive as strings, and shareFlag 1 means the
     * user shares notes.
     */
    public class Rank implements Serializable {
        private static final long serialVersionUID = 1L;
        public String noteContentCollectionCount;
        public String noteContentCommentCount;
        public String noteContentPraiseCount;
        public String noteContentCount;
        public String userId;
        public String userName;
        public String userPic;
        public int shareFlag;
        public int activityScore;
    }

    /**
     * Wrapper matching the ranking reply, whose rows are under "result".
     */
    private class JsonRank {
        public ArrayList<Rank> result;
    }

    /**
     * Wrapper matching the share-flag reply.
     */
    private class JsonShare {
        public int shareFlag;
    }
}
