/*
 * Shows a notebook's notes in a paged list and opens the note editor for new or tapped notes. When
 * the notebook has a course, the course catalog is fetched first (message 2), its chapters and
 * lessons get text numbers, and only then is the first page of notes fetched (message 1);
 * otherwise notes are fetched directly. Both requests run on a thread pool and come back through
 * handleMessage. The editor's results then edit the shown list in place.
 */
package com.ralnoto.wisdomtree.course.note.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.course.course.activity.CourseDirResult;
import com.ralnoto.wisdomtree.course.note.adapter.NoteListAdapter;
import com.ralnoto.wisdomtree.entity.NoteInfo;
import com.ralnoto.wisdomtree.entity.NotebookInfo;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.OpenNetFileTool;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.MyListView;
import com.ralnoto.wisdomtree.widget.NoteImageView;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class NoteListActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, NoteImageView.OnImageClickListener {

    private MyListView mlv;
    private ArrayList<NoteInfo> nis;
    private NoteListAdapter adapter;
    private String nList;
    /**
     * One-based page number sent as pageNum; the footer click advances it before loading.
     */
    private int page = 1;
    private int pageSize = 20;
    /**
     * Index into nis of the last tapped note, used by onActivityResult to remove or update that
     * note.
     */
    private int position;
    private NotebookInfo nbinfo;
    private PageTop pt;
    private Intent intent;
    /**
     * Course catalog with text numbers filled in; empty when the notebook has no course, and
     * passed to the editor as chapterInfos.
     */
    private ArrayList<CourseDirResult.ChapterInfo> cis;
    private String urlChapter = IP.ONLINE + "/CreateCourse/app/findPCourseCatalog2";
    public OpenNetFileTool openUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.course_note_list);
        init();
        // A courseId that is empty or "0" means no linked course, so the catalog request is
        // skipped.
        if (TextUtils.isEmpty(nbinfo.courseId) || "0".equals(nbinfo.courseId)) {
            getNoteList();
        } else {
            getChapter();
        }

    }

    private void init() {
        nList = IP.ONLINE + "/onlineSchool/app/findNoteContentList";
        nis = new ArrayList<>();
        openUtil = new OpenNetFileTool(this);
        cis = new ArrayList<>();
        intent = this.getIntent();
        nbinfo = (NotebookInfo) intent.getSerializableExtra("NotebookInfo");
        // The received intent is reused to start the edit screen for a new note and for a tapped
        // one, so all its extras, including "NotebookInfo", are passed on.
        intent.putExtra("from", 0);
        intent.putExtra("notebookId", nbinfo.id);
        intent.putExtra("courseId", nbinfo.courseId);
        intent.putExtra("courseName", nbinfo.courceName);
        pt = (PageTop) findViewById(R.id.pt);
        pt.setText(nbinfo.name);
        if (TextUtils.isEmpty(nbinfo.courceName)) {
            pt.setText2("无关联课程");
        } else {
            pt.setText2(nbinfo.courceName);
        }
        // The add button is shown only when myNote is 0; it opens the editor in new-note mode with
        // request code 3.
        if (nbinfo.myNote == 0) {
            pt.setRightBtn1(R.drawable.btn_add_white, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    intent.setClass(NoteListActivity.this, NoteDetailEditActivity.class);
                    intent.putExtra("from", NoteDetailEditActivity.NOTE_NEW);
                    intent.putExtra("chapterInfos", cis);
                    startActivityForResult(intent, 3);
                }
            });
        }
        mlv = (MyListView) findViewById(R.id.mlv);
        adapter = new NoteListAdapter(this, nis, this);
        mlv.setAdapter(adapter);
        mlv.setOnFootClickListener(new MyListView.OnFootClickListener() {
            @Override
            public void onClick() {
                page++;
                getNoteList();
            }
        });
        mlv.setOnItemClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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

    private void getChapter() {
        // hashMap is shared by both requests, so it is cleared before filling; the last argument
        // to execute is the msg.what that handleMessage dispatches on.
        hashMap.clear();
        hashMap.put("courseId", nbinfo.courseId);
        hashMap.put("userId", AbleApplication.userId);
        ThreadPoolUtils.execute(handler, urlChapter, hashMap, 2);
    }

    private void getNoteList() {
        hashMap.clear();
        hashMap.put("noteId", nbinfo.id);
        hashMap.put("pageNum", String.valueOf(page));
        hashMap.put("pageSz", String.valueOf(pageSize));
        ThreadPoolUtils.execute(handler, nList, hashMap, 1);
    }

    @Override
    public boolean handleMessage(Message msg) {
        String info;
        if (msg.what == 1) {
            info = (String) msg.obj;
            Json json = gson.fromJson(info, new TypeToken<Json>() {
            }.getType());
            // Appends the new page, then relabels the chapter tags of every note loaded so far.
            // Order numbers are one-based, so chapterOrderNumber 2 and lessonOrderNumber 3 are
            // passed to getTextNumber as 1 and 2.
            nis.addAll(json.rt);
            for (int i = 0; i < nis.size(); i++) {
                ArrayList<NoteInfo.ChapterTag> cts = nis.get(i).noteContentChapterLessonDtos;
                for (int j = 0; cts != null && j < cts.size(); j++) {
                    nis.get(i).noteContentChapterLessonDtos.get(j).number = FileUtil.getTextNumber(this, 0, (cts.get(j).chapterOrderNumber - 1))
                            + "-" + FileUtil.getTextNumber(this, 1, (cts.get(j).lessonOrderNumber - 1));
                }
            }
            // a page shorter than pageSize is the last one
            if (json.rt.size() < pageSize) {
                mlv.onLoadFinal();
            } else {
                mlv.onLoadComplete();
            }
            adapter.setData(nis);
        } else if (msg.what == 2) {

            info = (String) msg.obj;
            JsonChapter jc = gson.fromJson(info,
                    new TypeToken<JsonChapter>() {
                    }.getType());
            // E.g. chapters with orderNumber 0, 1, 2: the second and third get indices 0 and 1,
            // and all three still go into cis.
            int index = 0;
            for (int i = 0; i < jc.rt.chapterWebApps.size(); i++) {
                CourseDirResult.ChapterInfo cwa = jc.rt.chapterWebApps.get(i);
                // index counts only chapters with a nonzero orderNumber; those with orderNumber 0
                // get no txtNum. Lessons are numbered from 0 within their chapter.
                if (cwa.orderNumber != 0) {
                    cwa.txtNum = FileUtil.getTextNumber(this, 0, index++);
                    ArrayList<CourseDirResult.LessonInfo> llas = cwa.lessonListApps;
                    for (int j = 0; llas != null && j < llas.size(); j++) {
                        cwa.lessonListApps.get(j).txtNum = FileUtil.getTextNumber(this, 1, j);
                    }
                }
                cis.add(cwa);
            }
            // The first note page is requested only after the catalog has been processed.
            getNoteList();
        } else {
            // Any other message code ends both the footer loading and the pull refresh.
            mlv.onLoadFinal();
            mlv.onRefreshComplete();
        }
        return super.handleMessage(msg);
    }

    private class Json {
        public ArrayList<NoteInfo> rt;
    }

    public class JsonChapter {
        public CourseDirResult rt;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int index, long arg3) {
        // position is the row index minus one, so row 3 maps to nis.get(2); the note itself is
        // read from the view's tag.
        position = index - 1;
        NoteInfo ni = (NoteInfo) view.getTag(R.id.tag_1);
        intent.putExtra("NoteInfo", ni);
        intent.putExtra("chapterInfos", cis);
        intent.putExtra("from", NoteDetailEditActivity.NOTE_EDIT);
        intent.setClass(this, NoteDetailEditActivity.class);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v("onActivityResult", resultCode + "");
        // Dispatches on resultCode only. -1 is RESULT_OK and, like 2, removes the tapped note,
        // while 1 copies back its supplementCount.
        switch (resultCode) {
            case -1: // 删除数据
                nis.remove(position);
                adapter.notifyDataSetChanged();
                break;
            case 1:
                NoteInfo ni = (NoteInfo) data.getSerializableExtra("NoteInfo");
                nis.get(position).supplementCount = ni.supplementCount;
                adapter.notifyDataSetChanged();
                break;
            case 2:
                Log.v("onActivityResult", "onActivityResult");
                nis.remove(position);
                adapter.notifyDataSetChanged();
                break;
            // Case 3 puts the new note first and has no break, so it runs on into case 4, which
            // finds that note again by noteContentId and sets it once more. Case 4 alone replaces
            // the note whose noteContentId matches.
            case 3:
                nis.add(0, (NoteInfo) data.getSerializableExtra("noteInfo"));
                adapter.notifyDataSetChanged();
            case 4:// 更新数据
                NoteInfo info = (NoteInfo) data.getSerializableExtra("noteInfo");
                for (int i = 0; i < nis.size(); i++) {
                    if (nis.get(i).noteContentId.equals(info.noteContentId)) {
                        nis.set(i, info);
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
                break;

            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void OnImageClick(String url, int pos) {
        // Image taps open the URL through OpenNetFileTool; pos is not used.
        openUtil.openNetDocumentFile(url);
    }

}
