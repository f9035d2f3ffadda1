/*
 * Shows a user's course notes in an expandable list grouped by chapter, lesson and section.
 * onCreate requests the course directory, and the reply is flattened into the shared chaps list
 * that the adapter displays; a request for per-item note counts follows. When a leaf group is
 * first expanded, notes are fetched in pages of pageSize. Every request shares the inherited
 * hashMap and handler, and replies come back through handleMessage, keyed by msg.what 1, 2 or 3.
 * Results from the note detail screen trigger a reload of the affected group and are passed back
 * to the caller with result code 2.
 */
package com.ralnoto.wisdomtree.course.note.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.course.course.activity.DirectoryResponse;
import com.ralnoto.wisdomtree.course.note.adapter.NoteListAdapter2;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.OpenNetFileTool;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.GroupListView;
import com.ralnoto.wisdomtree.widget.NoteImageView;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class NoteListActivity2 extends BaseActivity implements NoteImageView.OnImageClickListener, NoteListAdapter2.OnMoreClickListener {
    public OpenNetFileTool openUtil;
    public String userId;
    private String recruitId, courseId, userName, noteId;
    private int isMy;
    /**
     * getChapter posts to this endpoint, getNoteList to nList and getNoteCount to noteCountUrl.
     */
    private String urlDirInfo = IP.HXAPP+"/appstudent/appserver/student/getCourseInfo";
    private String nList = IP.ONLINE+"/onlineSchool/app/noteApp/noteList";
    private String noteCountUrl = IP.ONLINE+"/onlineSchool/app/noteApp/findLessonNoteCountByNoteId";
    private GroupListView mlv;
    /**
     * Flat list of chapter, lesson and section rows in display order, so a group position is a
     * direct index into it; the adapter is given this same list instance.
     */
    private ArrayList<ChapterNote> chaps;
    private PageTop pt;
    private NoteListAdapter2 adapter;
    /**
     * Notebook id taken from the directory reply; it stays 0 until that reply arrives, and both
     * note requests send it as "noteId".
     */
    private int notebookId;
    /**
     * A page shorter than this marks the group as fully loaded in handleMessage.
     */
    private int pageSize = 20;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.note_list);
        openUtil = new OpenNetFileTool(this);
        chaps = new ArrayList<ChapterNote>();
        Intent intent = getIntent();
        recruitId = intent.getStringExtra("recruitId");
        courseId = intent.getStringExtra("courseId");
        userId = intent.getStringExtra("userId");
        userName = intent.getStringExtra("userName");
        noteId = intent.getStringExtra("noteId");
        isMy=intent.getIntExtra("isMy",0);
        pt = (PageTop) findViewById(R.id.pt);
        pt.setText("笔记");
        pt.setText2(userName);
        // init runs after the request is queued and binds the adapter to the still-empty chaps;
        // rows appear once the directory reply fills chaps and calls notifyDataSetChanged.
        getChapter();
        init();
    }

    /**
     * Reply for one page of notes; pageIndex is copied back onto the group so that onMoreClick
     * continues from it.
     */
    private class Json {
        public ArrayList<Note> result;
        public int pageIndex;
    }

    private class NoteCouJson {
        public ArrayList<LessonNoteCount> result;
    }

    /**
     * One count entry, matched to a row when lessonId equals the row's lessonId as text and
     * lessonVideoId equals its lessonSmallId.
     */
    private class LessonNoteCount {
        public String lessonId;
        public int lessonVideoId;
        public int count;
    }

    /**
     * Appends to chaps rather than replacing it, in depth-first order: each chapter (level 1),
     * then each of its lessons (level 2), each followed by its sections (level 3). For example,
     * chapter rank 2, lesson rank 3 with one section of rank 1 yields the rows numbered "2.3" and
     * then "2.3.1".
     */
    public void toSwitch(ArrayList<DirectoryResponse.ChapterInfo> chapterInfos) {
        DirectoryResponse.ChapterInfo chapterInfo;
        DirectoryResponse.LessonInfo lessonInfo;
        DirectoryResponse.SectionInfo sectionInfo;
        ChapterNote chapterNote;
        for (int i = 0; i < chapterInfos.size(); i++) {//章
            chapterInfo = chapterInfos.get(i);
            chapterNote = new ChapterNote();
            chapterNote.level = 1;
            chapterNote.lessonId = chapterInfo.id;
            // A lessonSmallId of 0 means "no section"; request code turns it into a null
            // lessonVideoId.
            chapterNote.lessonSmallId = 0;
            chapterNote.chapterName = chapterInfo.name;
            chapterNote.isLessonSmall = 0;
            chapterNote.number = FileUtil.getTextNumber(this, 0, chapterInfo.rank - 1);
            chapterNote.notes = new ArrayList<Note>();
            chaps.add(chapterNote);
            for (int j = 0; chapterInfo.lessonList != null && j < chapterInfo.lessonList.size(); j++) {//节
                lessonInfo = chapterInfo.lessonList.get(j);
                chapterNote = new ChapterNote();
                chapterNote.level = 2;
                chapterNote.lessonId = lessonInfo.id;
                chapterNote.lessonSmallId = 0;
                chapterNote.chapterName = lessonInfo.name;
                // A lesson with sections becomes a header row (isLessonSmall 1) that holds no
                // notes of its own; a lesson without sections is itself a leaf.
                if (lessonInfo.sectionList != null && lessonInfo.sectionList.size() > 0) {
                    chapterNote.isLessonSmall = 1;
                    chapterNote.number = chapterInfo.rank + "." + lessonInfo.rank;
                    chapterNote.notes = new ArrayList<Note>();
                    chaps.add(chapterNote);
                    for (int k = 0; k < lessonInfo.sectionList.size(); k++) {//课
                        sectionInfo = lessonInfo.sectionList.get(k);
                        chapterNote = new ChapterNote();
                        chapterNote.level = 3;
                        // Section rows keep the parent lesson's id and put their own id in
                        // lessonSmallId, so lesson and section together identify them in requests
                        // and count matching.
                        chapterNote.lessonId = lessonInfo.id;
                        chapterNote.isLessonSmall = 0;
                        chapterNote.lessonSmallId = sectionInfo.id;
                        chapterNote.chapterName = sectionInfo.name;
                        chapterNote.number = chapterInfo.rank + "." + lessonInfo.rank + "." + sectionInfo.rank;
                        chapterNote.notes = new ArrayList<Note>();
                        chaps.add(chapterNote);
                    }
                } else {
                    chapterNote.isLessonSmall = 0;
                    chapterNote.number = chapterInfo.rank + "." + lessonInfo.rank;
                    chapterNote.notes = new ArrayList<Note>();
                    chaps.add(chapterNote);
                }
            }
        }
    }

    private void init() {
        mlv = (GroupListView) findViewById(R.id.home_expandableListView);
        View v = View.inflate(this, R.layout.group_header, null);
        mlv.setHeaderView(v, v.findViewById(R.id.addnote), 0);
        adapter = new NoteListAdapter2(mlv, this, chaps, this, userId);
        adapter.setOnMoreClickListener(this);
        mlv.setAdapter(adapter);
        mlv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                ChapterNote chapter = (ChapterNote) v.getTag();
                // Chapter rows and lessons with sections only act as headers: the click is
                // consumed without expanding. All other rows toggle, and the adapter is told the
                // new state, 1 for expanded and 0 for collapsed.
                if (!(chapter.level == 1 || (chapter.level == 2 && chapter.isLessonSmall == 1))) {
                    if (parent.isGroupExpanded(groupPosition)) {
                        parent.collapseGroup(groupPosition);
                        adapter.setGroupClickStatus(groupPosition, 0);
                    } else {
                        // Notes are fetched only on the first expansion; later expansions reuse
                        // what is loaded until onActivityResult forces a reload.
                        if (!chapter.isGetNote) {
                            getNoteList(chapter.lessonId + "", chapter.lessonSmallId == 0 ? null : chapter.lessonSmallId + "", groupPosition, 1);
                        }
                        parent.expandGroup(groupPosition);
                        adapter.setGroupClickStatus(groupPosition, 1);
                    }
                }
                return true;
            }
        });
        mlv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Object tag = v.getTag();
                // Child views tagged with an Integer are ignored here; only views tagged with a
                // Note open the detail screen.
                if (!(tag.getClass().getName().equals("java.lang.Integer"))) {
                    Note note = (Note) v.getTag();
                    if (note != null) {
                        Intent it = new Intent(NoteListActivity2.this, NoteDetailActivity2.class);
                        it.putExtra("Note", note);
                        it.putExtra("userName", userName);
                        it.putExtra("userId", userId);
                        it.putExtra("noteId", noteId + "");
                        it.putExtra("groupPosition", groupPosition);
                        it.putExtra("childPosition", childPosition);
                        it.putExtra("isMy",isMy);
                        // Request code 1; the detail screen's result is handled in
                        // onActivityResult by its result code.
                        startActivityForResult(it, 1);
                    }
                }
                return true;
            }
        });
    }

    @Override
    public void onDestroy() {
        // Lets the adapter dismiss its dialog before the activity is torn down.
        adapter.desDialog();
        super.onDestroy();
    }

    public void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    private void getChapter() {
        // The map is shared by all requests, so each builder clears it before filling in its own
        // parameters.
        hashMap.clear();
        hashMap.put("recruitId", recruitId);
        hashMap.put("courseId", courseId);
        hashMap.put("userId", userId);
        ThreadPoolUtils.execute(handler, urlDirInfo, hashMap, 1);
    }

    private void getNoteList(String lessonId, String lessonVideoId, int groupPosition, int pageIndex) {
        hashMap.clear();
        hashMap.put("userId", userId);
        hashMap.put("lessonId", lessonId);
        // May be null for a lesson without sections.
        hashMap.put("lessonVideoId", lessonVideoId);
        hashMap.put("pageIndex", pageIndex + "");
        hashMap.put("pageSize", pageSize + "");
        hashMap.put("noteContentKind", 2 + "");
        hashMap.put("noteId", notebookId + "");
        ThreadPoolUtils.execute(handler, nList, hashMap, 2, groupPosition);
    }

    private void getNoteCount() {
        hashMap.clear();
        hashMap.put("noteId", notebookId + "");
        ThreadPoolUtils.execute(handler, noteCountUrl, hashMap, 3);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // Case 1: directory reply. Nothing changes unless rt and chapterList are present.
                DirectoryResponse directoryRespons = gson.fromJson(msg.obj.toString(), DirectoryResponse.class);
                if (directoryRespons != null && directoryRespons.rt != null && directoryRespons.rt.chapterList != null) {
                    notebookId = directoryRespons.rt.noteId;
                    // Sorted before flattening so that the rows of chaps come out in display
                    // order.
                    FileUtil.sortDirectory(directoryRespons.rt.chapterList, null, null);
                    toSwitch(directoryRespons.rt.chapterList);
                    // Counts are requested only after toSwitch has built the rows they are matched
                    // against.
                    getNoteCount();
                    adapter.notifyDataSetChanged();
                }
                break;
            case 2:
                Json json = gson.fromJson(msg.obj.toString(), new TypeToken<Json>() {
                }.getType());
                // Case 2: a page of notes for the group at index msg.arg1, matching the
                // groupPosition that getNoteList passes along. If the group's pageIndex is 1, this
                // is a fresh load, so old notes are dropped before the page is added; otherwise
                // the page is appended.
                if (chaps.get(msg.arg1).pageIndex == 1) {
                    chaps.get(msg.arg1).notes.clear();
                }
                chaps.get(msg.arg1).notes.addAll(json.result);
                // Sets type 2 for a short page (e.g. 7 of 20, no more to load) and type 1 for a
                // full page of 20, where more may follow.
                if (json.result.size() < pageSize) {
                    chaps.get(msg.arg1).type = 2;
                } else {
                    chaps.get(msg.arg1).type = 1;
                }
                adapter.notifyDataSetChanged();
                chaps.get(msg.arg1).isGetNote = true;
                chaps.get(msg.arg1).pageIndex = json.pageIndex;
                break;
            case 3:
                // Case 3: every row's count is reset to 0 and then set from the first matching
                // entry, so rows absent from the reply show 0.
                NoteCouJson ncj = gson.fromJson((String) msg.obj, new TypeToken<NoteCouJson>() {
                }.getType());
                if (ncj.result != null) {
                    for (int i = 0; i < chaps.size(); i++) {
                        chaps.get(i).count = 0;
                        for (int j = 0; j < ncj.result.size(); j++) {
                            if (ncj.result.get(j).lessonId.equals("" + chaps.get(i).lessonId) && ncj.result.get(j).lessonVideoId == chaps.get(i).lessonSmallId) {
                                chaps.get(i).count = ncj.result.get(j).count;
                                break;
                            }
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                break;
        }
        // Every case also passes the message on to the base class.
        return super.handleMessage(msg);
    }

    @Override
    public void OnImageClick(String url, int index) {
        // Image taps from note views open the image URL as a network document.
        openUtil.openNetDocumentFile(url);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case 1:
                // Result code 1 forwards groupPosition, read as a String, to this activity's
                // caller with result code 2.
                String groupPosition = data.getStringExtra("groupPosition");
                Intent intent = new Intent();
                intent.putExtra("groupPosition", groupPosition);
                setResult(2, intent);
                break;
            case 5:
                int groupPosition1 = data.getIntExtra("groupPosition", -1);
                // Result code 5 reloads page 1 of the given group (resetting pageIndex so the
                // reply replaces its notes) and refreshes counts, if the position is within chaps;
                // the result is forwarded either way.
                if (groupPosition1 >= 0 && chaps.size() > 0 && groupPosition1 < chaps.size()) {
                    ChapterNote cha = chaps.get(groupPosition1);
                    cha.pageIndex = 1;
                    getNoteList(cha.lessonId + "", cha.lessonSmallId == 0 ? null : cha.lessonSmallId + "", groupPosition1, 1);
                    getNoteCount();
                }
                setResult(2, data);
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onMoreClick(int groupPosition) {
        // Requests the page after the one last stored; the reply's pageIndex then overwrites this
        // incremented value.
        ChapterNote chap = chaps.get(groupPosition);
        chap.pageIndex++;
        getNoteList("" + chap.lessonId, chap.lessonSmallId == 0 ? null : "" + chap.lessonSmallId, groupPosition, chap.pageIndex);
    }
}
