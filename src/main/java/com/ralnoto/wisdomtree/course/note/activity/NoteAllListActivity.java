/*
 * Shows one course's outline as an expandable list of chapters, lessons and sections, each
 * carrying the user's notes. The outline comes from the "DirectoryResponse" intent extra or, if
 * that has no chapter list, from a request handled as what 1. toSwitch flattens it into
 * chapterNotes, which GroupListAdapter2 renders, and then note counts are fetched as what 3.
 * Expanding a group, tapping "more", or returning from the add or detail screens requests a page
 * of notes as what 2. Every request shares the inherited hashMap and handler. The last open group
 * is saved to config in onDestroy and re-expanded by initView next time.
 */
package com.ralnoto.wisdomtree.course.note.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.course.course.activity.DirectoryResponse;
import com.ralnoto.wisdomtree.course.note.adapter.GroupListAdapter2;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.OpenNetFileTool;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.utils.img.PhotoViewAttacher;
import com.ralnoto.wisdomtree.widget.GroupListView;
import com.ralnoto.wisdomtree.widget.MyPictureView1;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * 笔记大列表
 */
public class NoteAllListActivity extends BaseActivity implements GroupListAdapter2.OnAddClickListener,
        GroupListAdapter2.OnMoreClickListener, MyPictureView1.OnPictureListener, View.OnClickListener {
    private PageTop pt;
    /**
     * Static, so it outlives this instance. It is set to the same value as noteId whenever the
     * outline loads.
     */
    public static String notebookId;//参赛者在授课老师那里拿到的笔记本id
    private String recruitId;
    private String courseId;
    private String courseName;
    private GroupListAdapter2 adapter;
    private GroupListView mlv;
    /**
     * Notes per page. A reply with fewer notes than this marks the group as fully loaded (type 2).
     */
    private int pageSize = 20;
    /**
     * onResume checks these statics. When isChange is 1 and position is a group index, page 1 of
     * that group is reloaded and both values are reset.
     */
    public static int isChange = 0;
    public static int position = -1;
    /**
     * The flattened outline. Its indices are the group positions used by the list view, the
     * adapter, and the group argument of note requests.
     */
    private ArrayList<ChapterNote> chapterNotes;
    private DirectoryResponse directoryR;
    private String urlDirInfo = IP.HXAPP + "/appstudent/appserver/student/getCourseInfo";//获取课件列表
    private String nList = IP.ONLINE + "/onlineSchool/app/noteApp/noteList";//根据课件和小节查找笔记列表
    private String noteCountUrl = IP.ONLINE + "/onlineSchool/app/noteApp/findLessonNoteCountByNoteId";//根据课件和小节查找笔记个数
    private Dialog imagedialog;
    public String noteId;
    public OpenNetFileTool openUtil;
    /**
     * The index of the group opened most recently, or -1. onDestroy saves it.
     */
    private int lastPosition = -1;//最后一次打开的组号码

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.note_list);
        // initData runs before initView, so an outline passed in the intent already fills
        // chapterNotes when initView restores the saved group. A fetched outline arrives later, so
        // for it the restore finds nothing to expand.
        initData();
        initView();
    }

    private void initData() {
        openUtil = new OpenNetFileTool(this);
        chapterNotes = new ArrayList<ChapterNote>();
        Intent intent = getIntent();
        recruitId = intent.getStringExtra("recruitId");
        courseId = intent.getStringExtra("courseId");
        courseName = intent.getStringExtra("courseName");
        directoryR = (DirectoryResponse) intent.getSerializableExtra("DirectoryResponse");
        // Any missing level of the extra (the response, rt, or chapterList) sends the activity to
        // fetch the outline instead.
        if (directoryR == null || directoryR.rt == null || directoryR.rt.chapterList == null) {
            pd.show();
            getChapter();
        } else {
            // noteId is converted to a string here because it is sent as a request parameter.
            notebookId = directoryR.rt.noteId + "";
            noteId = directoryR.rt.noteId + "";
            toSwitch(directoryR.rt.chapterList);//转换数据
            getNoteCount();
        }
    }

    private void initView() {
        pt = (PageTop) findViewById(R.id.pt);
        pt.setText("笔记");
        pt.getLeftBtn().setOnClickListener(this);
        pt.setRightBtn1(R.drawable.note_rank_green, this);
        init();

        // null, "-1" and "0" all mean nothing to restore, so group 0 is never re-expanded this
        // way.
        String noteString = AbleApplication.config.getNotePosition("note");
        if (noteString == null || "-1".equals(noteString) || "0".equals(noteString)) {
            return;
        }
        int position = Integer.parseInt(noteString);
        // The saved key "note" is the same for every course, so the stored index is checked
        // against this outline's size before it is used.
        if (chapterNotes.size() > position) {
            mlv.expandGroup(position);
            adapter.setGroupClickStatus(position, 1);
            mlv.setSelectedGroup(position);
            ChapterNote chapterNote = chapterNotes.get(position);
            // A lessonSmallId of 0 is sent as null, so lesson-level rows are queried without a
            // section id. The same conversion is used at every getNoteList call.
            getNoteList("" + chapterNote.lessonId, chapterNote.lessonSmallId == 0 ? null : "" + chapterNote.lessonSmallId,//课件id，小节id
                    position, 1);
        }
    }

    /**
     * 初始化UI
     */
    private void init() {
        mlv = (GroupListView) findViewById(R.id.home_expandableListView);
        View v = View.inflate(this, R.layout.group_header, null);
        mlv.setHeaderView(v, v.findViewById(R.id.addnote), 0);
        mlv.setOACListener(this);
        // The adapter receives the same chapterNotes list that toSwitch and handleMessage change,
        // and each change is followed by notifyDataSetChanged.
        adapter = new GroupListAdapter2(mlv, this, chapterNotes);
        adapter.setOPListener(this);
        adapter.setOnMoreClickListener(this);
        mlv.setAdapter(adapter);
        mlv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // The row's tag is read as its ChapterNote.
                ChapterNote cn = (ChapterNote) v.getTag();
                //叶子节点和（大课件视频）不让点击
                if (cn.level == 1 || (cn.level == 2 && cn.isLessonSmall == 1)) {
                } else {
                    // Only reached for plain lessons and for sections. Clicks on chapters (level
                    // 1) and on lessons that have sections (level 2 with isLessonSmall 1) do
                    // nothing.
                    if (parent.isGroupExpanded(groupPosition)) {
                        // lastPosition is cleared only when the group being closed is the
                        // remembered one, so onDestroy does not store a closed group.
                        if (lastPosition == groupPosition) {
                            lastPosition = -1;
                        }
                        //会关闭本组所有子节点
                        parent.collapseGroup(groupPosition);
                        adapter.setGroupClickStatus(groupPosition, 0);//0:未展开
                    } else {
                        lastPosition = groupPosition;
                        // Notes are fetched only once per group. Later expansions show the cached
                        // notes until a refresh reloads page 1.
                        if (!cn.isGetNote) {
                            getNoteList("" + cn.lessonId, cn.lessonSmallId == 0 ? null : "" + cn.lessonSmallId,//课件id，小节id
                                    groupPosition, 1);
                        }
                        //展开当前组
                        parent.expandGroup(groupPosition);
                        adapter.setGroupClickStatus(groupPosition, 1);//1: 展开
                    }
                }
                // Returning true consumes the click, so the list's default toggle does not also
                // expand or collapse the group.
                return true;
            }
        });
        mlv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                                        long id) {
                Object tag = v.getTag();
                // A child tagged with an Integer is not a note and is ignored. Any other tag is
                // cast to Note.
                if (!tag.getClass().getName().equals("java.lang.Integer")) {
                    Note note = (Note) v.getTag();
                    if (note != null) {
                        Intent it = new Intent(NoteAllListActivity.this, NoteDetailActivity2.class);
                        it.putExtra("Note", note);
                        it.putExtra("noteId", noteId);
                        // Request code 100. onActivityResult branches on the result code and uses
                        // the returned groupPosition to reload that group.
                        it.putExtra("groupPosition", groupPosition);//传入以便回来更新
                        it.putExtra("childPosition", childPosition);
                        it.putExtra("isMy", 1);//等于1表示可移动按钮
                        it.putExtra("userId", AbleApplication.userId);
                        startActivityForResult(it, 100);
                    }
                }
                return true;
            }
        });

    }

    @Override
    public void onDestroy() {
        if (imagedialog != null) {
            imagedialog.dismiss();
            imagedialog = null;
        }
        // -1 is stored when no group is open, and initView treats that as nothing to restore.
        AbleApplication.config.setNotePosition("note", lastPosition + "");
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
        if (isChange == 1 && position != -1) {
            // Page 1 is reloaded for the flagged group, and the flags are then reset so the reload
            // runs once.
            ChapterNote cn = chapterNotes.get(position);
            getNoteList("" + cn.lessonId, cn.lessonSmallId == 0 ? null : "" + cn.lessonSmallId, position, 1);
            isChange = 0;
            position = -1;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    /**
     * 转换目录数据
     *
     * @param chapterInfos
     */
    public void toSwitch(ArrayList<DirectoryResponse.ChapterInfo> chapterInfos) {
        // Appends to chapterNotes and never clears it. index advances only for chapters whose rank
        // is above 0; a chapter with rank 0 or below is labelled "绪论" and index stays the same.
        // Lessons are numbered after that increment. For example, the first ranked chapter leaves
        // index at 1, so its lessons become "1.1" and "1.2", and the sections of the second lesson
        // become "1.2.1", "1.2.2". Lessons under an unranked chapter placed before any ranked one
        // become "0.1" and so on.
        int index = 0;
        int indexLesson = 1;
        int indexSection = 1;
        for (int i = 0; i < chapterInfos.size(); i++) {
            DirectoryResponse.ChapterInfo ci = chapterInfos.get(i);
            ChapterNote cn = new ChapterNote();
            cn.level = 1;
            cn.lessonId = ci.id;
            cn.lessonSmallId = 0;
            cn.chapterName = ci.name;
            cn.isLessonSmall = 0;
            if (ci.rank > 0) {
                cn.number = FileUtil.getTextNumber(this, 0, index);
                index++;
            } else {
                cn.number = "绪论";
            }
            indexLesson = 1;
            cn.notes = new ArrayList<Note>();
            chapterNotes.add(cn);

            if (ci.lessonList != null) {
                for (int j = 0; j < ci.lessonList.size(); j++) {
                    DirectoryResponse.LessonInfo li = ci.lessonList.get(j);
                    cn = new ChapterNote();
                    cn.level = 2;
                    cn.lessonId = li.id;
                    cn.lessonSmallId = 0;
                    cn.chapterName = li.name;
                    cn.number = index + "." + indexLesson++;
                    cn.notes = new ArrayList<Note>();
                    // A lesson with sections is added with isLessonSmall 1, directly followed by
                    // its level-3 sections. Each section keeps the lesson's id in lessonId and its
                    // own id in lessonSmallId.
                    if (li.sectionList != null && li.sectionList.size() > 0) {
                        indexSection = 1;
                        cn.isLessonSmall = 1;
                        chapterNotes.add(cn);
                        for (int k = 0; k < li.sectionList.size(); k++) {
                            DirectoryResponse.SectionInfo si = li.sectionList.get(k);
                            cn = new ChapterNote();
                            cn.level = 3;
                            cn.lessonId = li.id;
                            cn.isLessonSmall = 0;
                            cn.lessonSmallId = si.id;
                            cn.chapterName = si.name;
                            // indexLesson has already been advanced by the lesson's own "++", so
                            // indexLesson - 1 is that lesson's number.
                            cn.number = index + "." + (indexLesson - 1) + "." + indexSection++;
                            cn.notes = new ArrayList<Note>();
                            chapterNotes.add(cn);
                        }
                    } else {
                        cn.isLessonSmall = 0;
                        chapterNotes.add(cn);
                    }
                }
            }
        }
    }

    private void showImage(Bitmap bitmap) {
        // A single dialog is kept and reused. Each call sets a new ImageView sized to
        // AbleApplication.sWidth by sHeight with a translucent black background.
        if (imagedialog == null) {
            imagedialog = new Dialog(this, R.style.dialogStyle);
        }
        ImageView image = new ImageView(this);
        image.setImageBitmap(bitmap);
        image.setBackgroundColor(Color.parseColor("#CC000000"));
        new PhotoViewAttacher(NoteAllListActivity.this, image);
        imagedialog.setContentView(image,
                new ViewGroup.LayoutParams(AbleApplication.sWidth, AbleApplication.sHeight));
        imagedialog.show();
    }

    /**
     * 获取课件目录
     */
    private void getChapter() {
        hashMap.clear();
        hashMap.put("recruitId", recruitId);
        hashMap.put("courseId", courseId);
        hashMap.put("userId", AbleApplication.userId);
        ThreadPoolUtils.execute(handler, urlDirInfo, hashMap, 1);
    }

    /**
     * 获取笔记列表
     *
     * @param lessonId
     * @param lessonVideoId
     * @param groupPosition
     * @param pageIndex
     */
    private void getNoteList(String lessonId, String lessonVideoId, int groupPosition, int pageIndex) {
        hashMap.clear();
        hashMap.put("userId", AbleApplication.userId);
        hashMap.put("lessonId", lessonId);
        hashMap.put("lessonVideoId", lessonVideoId);
        hashMap.put("pageIndex", "" + pageIndex);
        hashMap.put("pageSize", "" + pageSize);
        hashMap.put("noteContentKind", "2");
        hashMap.put("noteId", noteId);
        // groupPosition is passed with the request, and case 2 of handleMessage reads it back as
        // msg.arg1 to find the group to update.
        ThreadPoolUtils.execute(handler, nList, hashMap, 2, groupPosition);
    }

    /**
     * 获取笔记个数
     */
    private void getNoteCount() {
        hashMap.clear();
        hashMap.put("noteId", noteId);
        // The count request is keyed only by noteId and covers every lesson and section at once.
        ThreadPoolUtils.execute(handler, noteCountUrl, hashMap, 3);
    }

    @Override
    public boolean handleMessage(Message msg) {
        pd.dismiss();
        switch (msg.what) {
            case 1:
                directoryR = gson.fromJson(msg.obj.toString(), DirectoryResponse.class);
                // The directory is sorted before toSwitch so that the numbering follows the sorted
                // order.
                if (directoryR != null && directoryR.rt != null && directoryR.rt.chapterList != null) {
                    notebookId = directoryR.rt.noteId + "";
                    noteId = directoryR.rt.noteId + "";
                    FileUtil.sortDirectory(directoryR.rt.chapterList, null, null);
                    toSwitch(directoryR.rt.chapterList);//转换数据
                    getNoteCount();
                    adapter.notifyDataSetChanged();
                }
                break;
            case 2:
                JsonNoteList json = gson.fromJson((String) msg.obj, new TypeToken<JsonNoteList>() {
                }.getType());
                // The server's page index replaces the local one. Page 1 replaces the cached notes
                // and later pages append to them.
                chapterNotes.get(msg.arg1).isGetNote = true;
                chapterNotes.get(msg.arg1).pageIndex = json.pageIndex;
                if (chapterNotes.get(msg.arg1).pageIndex == 1) {
                    chapterNotes.get(msg.arg1).notes.clear();
                }
                chapterNotes.get(msg.arg1).notes.addAll(json.result);
                // For example, with pageSize 20, a full page of 20 sets type 1 (a "more" footer),
                // while 7 notes sets type 2 (the end-of-list divider).
                if (json.result.size() < pageSize) {
                    chapterNotes.get(msg.arg1).type = 2;
                } else {
                    chapterNotes.get(msg.arg1).type = 1;
                }
                adapter.notifyDataSetChanged();
                break;
            case 3:
                NoteCouJson ncj = gson.fromJson((String) msg.obj, new TypeToken<NoteCouJson>() {
                }.getType());
                if (ncj.result != null) {
                    for (int i = 0; i < chapterNotes.size(); i++) {
                        chapterNotes.get(i).count = 0;
                        for (int j = 0; j < ncj.result.size(); j++) {
                            // lessonId is compared as a string and lessonVideoId as an int against
                            // lessonSmallId. An entry with lessonVideoId 0 therefore matches
                            // lesson-level rows. For example, {lessonId "12", lessonVideoId 0,
                            // count 3} sets 3 on the rows whose lessonId is 12 and lessonSmallId
                            // is 0, and not on the sections of that lesson.
                            if (ncj.result.get(j).lessonId.equals(chapterNotes.get(i).lessonId + "")) {
                                if (ncj.result.get(j).lessonVideoId == chapterNotes.get(i).lessonSmallId) {
                                    chapterNotes.get(i).count = ncj.result.get(j).count;
                                    break;
                                }
                            }
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                break;
        }
        return super.handleMessage(msg);
    }

    @Override
    public void onUpdatePicture(int picIndex, int mpvIndex, boolean isDel, String imgUrl) {
    }

    @Override
    public void showPicture(Bitmap bitmap) {
        // A null bitmap is ignored, so no empty dialog opens.
        if (bitmap != null) {
            showImage(bitmap);
        }
    }

    @Override
    public void onAudioClick(int which, int groupPosition) {
    }

    @Override
    public void onAddClick(int groupPosition) {
        // Opens the note editor with request code 3. A result code of 1 that carries groupPosition
        // reloads page 1 of that group and expands it.
        ChapterNote cn = chapterNotes.get(groupPosition);
        Intent it = new Intent(this, NoteNewActivity.class);
        it.setClass(this, NoteNewActivity.class);
        it.putExtra("noteId", noteId);
        int lessonId = cn.lessonId;
        it.putExtra("courseId", courseId);
        it.putExtra("courseName", courseName);
        it.putExtra("lessonId", "" + lessonId);
        it.putExtra("lessonVideoId", cn.lessonSmallId == 0 ? null : "" + cn.lessonSmallId);//课件id，小节id
        it.putExtra("chapter", cn);
        it.putExtra("groupPosition", groupPosition);
        startActivityForResult(it, 3);
    }

    @Override
    public void onMoreClick(int groupPosition) {
        ChapterNote cn = chapterNotes.get(groupPosition);
        // pageIndex is advanced before the request is sent. handleMessage then replaces it with
        // the page index the server returns.
        cn.pageIndex++;//页码自增
        NoteAllListActivity.this.getNoteList("" + cn.lessonId,
                cn.lessonSmallId == 0 ? null : "" + cn.lessonSmallId,//课件id，小节id
                groupPosition, cn.pageIndex);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The branch is chosen by result code. Codes 2, 4 and 5 refresh the returned group no
        // matter which request code started the activity.
        switch (resultCode) {
            case 1:
                if (requestCode == 3) {
                    // -1 is the default when the extra is missing, and the reload is then skipped.
                    int groupPosition = data.getIntExtra("groupPosition", -1);
                    if (groupPosition != -1) {
                        ChapterNote cn = chapterNotes.get(groupPosition);
                        getNoteList("" + cn.lessonId, cn.lessonSmallId == 0 ? null : "" + cn.lessonSmallId,//课件id，小节id
                                groupPosition, 1);
                        lastPosition = groupPosition;
                        mlv.expandGroup(groupPosition);
                        adapter.setGroupClickStatus(groupPosition, 1);
                    }
                }
                break;
            case 2:
                //普通删除
                getRefresh(data);
                break;
            case 4:
                //普通更新
                getRefresh(data);
                break;
            case 5:
                //分享或转存
                getRefresh(data);
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void getRefresh(Intent data) {
        int groupPosition = data.getIntExtra("groupPosition", -1);
        // Bounds-checks groupPosition against chapterNotes, then reloads page 1 of that group and
        // all note counts.
        if (groupPosition != -1 && chapterNotes != null && groupPosition < chapterNotes.size()) {
            ChapterNote cn = chapterNotes.get(groupPosition);
            getNoteList("" + cn.lessonId, cn.lessonSmallId == 0 ? null : "" + cn.lessonSmallId,//课件id，小节id
                    groupPosition, 1);
            getNoteCount();
        }
    }

    private class JsonNoteList {
        public ArrayList<Note> result;
        public int pageIndex;
    }

    private class NoteCouJson {
        public ArrayList<LessonNoteCount> result;
    }

    /**
     * lessonId arrives as a string while lessonVideoId is an int, which is why the matching in
     * case 3 converts only the lesson id.
     */
    private class LessonNoteCount {
        public String lessonId;
        public int lessonVideoId;
        public int count;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftBtn:
                // Result code 3 is set both here and on the back key, so the caller sees the same
                // result for either way of leaving.
                setResult(3);
                finish();
                break;
            case R.id.rightBtn1:
                Intent intent = new Intent(this, NoteRankListActivity.class);
                intent.putExtra("courseId", courseId);
                intent.putExtra("noteId", noteId);
                intent.putExtra("recruitId", recruitId);
                // Opens the ranking list with request code 4. Its result is handled only through
                // the result-code cases in onActivityResult.
                startActivityForResult(intent, 4);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back key press finishes the activity with result 3 instead of going through the
        // default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            setResult(3);
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
