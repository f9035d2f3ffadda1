/*
 * Shows a course's catalog as an expandable list of chapters, lessons and sub-lessons, where
 * opening a group loads that group's notes from the server one page at a time. The catalog comes
 * either from the hosting StudyGroupFragment's cr field or from a network request. toSwitch
 * flattens it into chaps, the list the adapter also renders. Server replies arrive in
 * handleMessage: what 1 carries the catalog, and what 2 carries a note page for the group index in
 * arg1. The static isChange and position fields let other screens ask for one group to be reloaded
 * on resume, and lastPosition is saved on destroy and re-expanded in onCreateView.
 */
package com.ralnoto.wisdomtree.course.note.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseFragment;
import com.ralnoto.wisdomtree.course.course.activity.CourseDirResult;
import com.ralnoto.wisdomtree.course.course.activity.StudyGroupFragment;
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

public class NoteListFragement2 extends BaseFragment implements GroupListAdapter2.OnAddClickListener,
        GroupListAdapter2.OnMoreClickListener, MyPictureView1.OnPictureListener {
    /**
     * Static copy of the notebook id taken from the catalog, so it is shared by every instance;
     * noteId holds the same value as a string for requests and extras.
     */
    public static int notebookId;
    private GroupListView mlv;
    private ArrayList<ChapterNote> chaps;
    private GroupListAdapter2 adapter;
    private String urlChapter = IP.ONLINE + "/CreateCourse/app/findPCourseCatalog2";
    private String nList = IP.ONLINE + "/onlineSchool/app/noteApp/noteList";
    /**
     * 为1时，onResume中重新获取position对应章节的笔记
     */
    public static int isChange = 0;
    /**
     * 笔记对应的笔记本
     */
    public String noteId;
    private int pageSize = 20;
    /**
     * Catalog currently shown, taken from the host activity when it already has one.
     */
    private CourseDirResult chr;
    private String courseId, courseName;
    private View view;
    private PageTop pt;
    /**
     * Single reusable intent for opening the detail and new-note screens; setClass is called
     * before each launch.
     */
    private Intent it;
    public OpenNetFileTool openUtil;
    public static int position = -1;
    private Dialog imagedialog;
    /**
     * Index of the group most recently expanded by the user, or -1; it is persisted in onDestroy.
     */
    private int lastPosition = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        it = new Intent();
        openUtil = new OpenNetFileTool(getActivity());
        chaps = new ArrayList<ChapterNote>();
        Intent intent = getActivity().getIntent();
        courseId = intent.getStringExtra("courseId");
        courseName = intent.getStringExtra("courseName");
    }

    /**
     * 初始化章节数据
     */
    private void initChapter() {
        // The catalog is only loaded when the host is a StudyGroupFragment; otherwise chaps stays
        // empty.
        if (getActivity() instanceof StudyGroupFragment) {
            chr = ((StudyGroupFragment) getActivity()).cr;
            if (chr != null) { // 若已有数据则，直接切换，不从网络获取了
                notebookId = chr.noteId;
                noteId = chr.noteId + "";
                toSwitch(chr);
            } else {
                getDialog().show(); // 从网络获取章节
                getChapter();
            }
        }
    }

    /**
     * 将章节目录拆分为章、节、小节三级列表数据
     *
     * @param chapt 源数据
     */
    public void toSwitch(CourseDirResult chapt) {
        // Clears chaps first, so calling this again rebuilds the catalog instead of duplicating it.
        chaps.clear();
        // Order is depth-first (chapter, its lessons, each lesson's sub-lessons), which keeps
        // group indexes stable for the saved position.
        for (CourseDirResult.ChapterInfo cw : chapt.chapterWebApps) {
            // Level 1 is a chapter heading; chapters are not expanded on click and carry no
            // lesson-level note filter.
            ChapterNote chap1 = new ChapterNote();
            chap1.level = 1;
            chap1.lessonId = cw.chapterId;
            chap1.lessonSmallId = 0;
            chap1.chapterName = cw.chapterName;
            chap1.isLessonSmall = 0;
            // An orderNumber of 0 or less labels the chapter "绪论"; otherwise, for orderNumber 3,
            // the label comes from FileUtil.getTextNumber(ctx, 0, 2).
            chap1.number = cw.orderNumber > 0 ? FileUtil.getTextNumber(ctx, 0, cw.orderNumber - 1) : "绪论";
            chap1.notes = new ArrayList<Note>();
            chaps.add(chap1);
            for (CourseDirResult.LessonInfo la : cw.lessonListApps) {
                ChapterNote chap2 = new ChapterNote();
                chap2.level = 2;
                chap2.lessonId = la.lessonId;
                chap2.lessonSmallId = 0;
                chap2.chapterName = la.lessonName;
                // isLessonSmall becomes 1 only when the lesson has sub-lessons, which makes the
                // lesson a plain heading in onGroupClick.
                if (la.childrenLessonApps == null || la.childrenLessonApps.size() == 0)
                    chap2.isLessonSmall = 0;
                else
                    chap2.isLessonSmall = 1;
                // For chapter order 2 and lesson order 3 this gives "2.3".
                chap2.number = cw.orderNumber + "." + la.orderNumber;
                chap2.notes = new ArrayList<Note>();
                chaps.add(chap2);
                if (la.childrenLessonApps != null)
                    for (int i = 0; i < la.childrenLessonApps.size(); i++) {
                        ChapterNote chap3 = new ChapterNote();
                        chap3.level = 3;
                        // Sub-lessons keep their parent lessonId and are told apart by
                        // lessonSmallId, which requests send as lessonVideoId.
                        chap3.lessonId = la.lessonId;
                        chap3.isLessonSmall = 0;
                        chap3.lessonSmallId = la.childrenLessonApps.get(i).id;
                        chap3.chapterName = la.childrenLessonApps.get(i).name;
                        chap3.number = cw.orderNumber + "." + la.orderNumber + "."
                                + la.childrenLessonApps.get(i).orderNumber;
                        chap3.notes = new ArrayList<Note>();
                        chaps.add(chap3);
                    }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.note_list, null);
        pt = (PageTop) view.findViewById(R.id.pt);
        pt.setText("笔记");
        pt.setRightBtn1(R.drawable.note_rank, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ctx, NoteRankListActivity.class);
                intent.putExtra("courseId", courseId);
                intent.putExtra("noteId", noteId);
                startActivity(intent);
            }
        });
        initChapter();
        init();
        // Restores the group saved by onDestroy; this runs after initChapter, so it only finds
        // groups when the catalog was already available.
        final String recordPosition = AbleApplication.config.getNotePosition("note");
        if (recordPosition != null) {
            // "-1" means nothing was open; "0" is skipped as well, so group 0 is never restored.
            if ("-1".equals(recordPosition) || "0".equals(recordPosition)) {
                return view;
            }
            final int p = Integer.parseInt(recordPosition);
            // Guards the saved index against a shorter or still-empty catalog, for example while
            // the network load is pending.
            if (chaps.size() > p) {
                mlv.expandGroup(p);
                adapter.setGroupClickStatus(p, 1);
                mlv.setSelectedGroup(p);
                ChapterNote c = chaps.get(p);
                getNoteList(c.lessonId + "", c.lessonSmallId == 0 ? null : c.lessonSmallId + "", p, 1);
            }
        }
        return view;
    }

    /**
     * 初始化列表
     */
    private void init() {
        mlv = (GroupListView) view.findViewById(R.id.home_expandableListView);
        View v = View.inflate(getActivity(), R.layout.group_header, null);
        mlv.setOACListener(this);
        // The adapter is created over the same chaps list that toSwitch and handleMessage modify,
        // so changes show after notifyDataSetChanged.
        mlv.setHeaderView(v, v.findViewById(R.id.addnote), 0);
        adapter = new GroupListAdapter2(mlv, ctx, chaps);
        adapter.setOPListener(this);
        adapter.setOnAddClickListener(this);
        adapter.setOnMoreClickListener(this);
        mlv.setAdapter(adapter);
        mlv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // The group view's tag is read as its ChapterNote to decide whether it is a
                // heading or holds notes.
                ChapterNote chapter = (ChapterNote) v.getTag();
                // Chapters and lessons with sub-lessons only act as headings, so clicks on them do
                // nothing.
                if (chapter.level == 1 || (chapter.level == 2 && chapter.isLessonSmall == 1)) {
                } else {
                    if (parent.isGroupExpanded(groupPosition)) {
                        // Collapsing the group that was last opened clears lastPosition, so
                        // onDestroy saves -1 and nothing reopens later.
                        if (lastPosition == groupPosition) {
                            lastPosition = -1;
                        }
                        parent.collapseGroup(groupPosition);
                        adapter.setGroupClickStatus(groupPosition, 0);
                    } else {
                        lastPosition = groupPosition;
                        // isGetNote is set when a page arrives, so reopening a loaded group shows
                        // its cached notes without another request.
                        if (!chapter.isGetNote) {
                            getNoteList(chapter.lessonId + "",
                                    chapter.lessonSmallId == 0 ? null : chapter.lessonSmallId + "", groupPosition, 1);
                        }
                        parent.expandGroup(groupPosition);
                        adapter.setGroupClickStatus(groupPosition, 1);
                    }
                }
                // Returning true consumes the click, so the list's own toggle doesn't run a second
                // time after the manual expand or collapse.
                return true;
            }

        });
        mlv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Object tag = v.getTag();
                // Children tagged with an Integer are skipped; only rows tagged with a Note open
                // the detail screen.
                if (!tag.getClass().getName().equals("java.lang.Integer")) {
                    Note note = (Note) v.getTag();
                    if (note != null) {
                        it.setClass(ctx, NoteDetailActivity2.class);
                        it.putExtra("Note", note);
                        it.putExtra("noteId", noteId + "");
                        it.putExtra("groupPosition", groupPosition);
                        it.putExtra("childPosition", childPosition);
                        it.putExtra("isMy", 1);
                        it.putExtra("userId", AbleApplication.userId);
                        // Request code 100 doesn't affect handling: onActivityResult only checks
                        // the request code when the result is 1.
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
        // Saved as a string and read back with getNotePosition in onCreateView.
        AbleApplication.config.setNotePosition("note", lastPosition + "");
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
        // Another screen sets the static isChange and position; both are reset after one reload so
        // the refresh happens only once.
        if (isChange == 1 && position != -1) {
            // position must index into chaps, because it is used without a bounds check.
            ChapterNote chap = chaps.get(position);
            getNoteList(chap.lessonId + "", chap.lessonSmallId == 0 ? null : chap.lessonSmallId + "", position, 1);
            isChange = 0;
            position = -1;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public void onUpdatePicture(int picIndex, int mpvIndex, boolean isDel, String id) {

    }

    @Override
    public void showPicture(Bitmap bm) {
        if (bm != null) {
            showImage(bm);

        }
    }

    /**
     * 展示大图
     */
    private void showImage(Bitmap bm) {
        // The dialog is created once and reused for later pictures, then dismissed and released in
        // onDestroy.
        if (imagedialog == null) {
            imagedialog = new Dialog(getCtx(), R.style.dialogStyle);
        }
        ImageView image = new ImageView(getCtx());
        image.setImageBitmap(bm);
        // ARGB colour with alpha CC, a mostly opaque black backdrop behind the picture.
        image.setBackgroundColor(Color.parseColor("#CC000000"));
        new PhotoViewAttacher(getCtx(), image);

        // Fills the dialog with the screen size stored in AbleApplication.
        imagedialog.setContentView(image, new ViewGroup.LayoutParams(AbleApplication.sWidth, AbleApplication.sHeight));
        imagedialog.show();

    }

    @Override
    public void onAudioClick(int index, int id) {

    }

    /**
     * 获取章节
     */
    private void getChapter() {
        // The request map is shared, so it is cleared before filling to drop keys left by the
        // other request.
        hashMap.clear();
        hashMap.put("courseId", courseId);
        hashMap.put("userId", AbleApplication.userId);
        ThreadPoolUtils.execute(handler, urlChapter, hashMap, 1);
    }

    private void getNoteList(String lessonId, String lessonVideoId, int p, int pageIndex) {
        hashMap.clear();
        hashMap.put("userId", AbleApplication.userId);
        hashMap.put("lessonId", lessonId);
        // lessonVideoId is null for chapter and lesson groups and holds the sub-lesson id for
        // level 3 groups.
        hashMap.put("lessonVideoId", lessonVideoId);
        hashMap.put("pageIndex", pageIndex + "");
        hashMap.put("pageSize", pageSize + "");
        hashMap.put("noteContentKind", "2");
        hashMap.put("noteId", noteId + "");
        // Uses message code 2 and passes the group index p, which handleMessage reads back as
        // msg.arg1 to update that group.
        ThreadPoolUtils.execute(handler, nList, hashMap, 2, p);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Dismisses the loading dialog for every reply, including note pages loaded without it
        // being shown.
        getDialog().dismiss();
        switch (msg.what) {
            case 1:
                JsonChapter jc = gson.fromJson((String) msg.obj, new TypeToken<JsonChapter>() {
                }.getType());
                // The catalog reply also supplies the notebook id used by later note requests and
                // by the rank screen.
                notebookId = jc.rt.noteId;
                noteId = jc.rt.noteId + "";
                toSwitch(jc.rt);
                adapter.notifyDataSetChanged();
                break;
            case 2:
                JsonNoteList json = gson.fromJson((String) msg.obj, new TypeToken<JsonNoteList>() {
                }.getType());
                chaps.get(msg.arg1).isGetNote = true;
                // The server's page index replaces the local one, overriding the increment made in
                // onMoreClick.
                chaps.get(msg.arg1).pageIndex = json.pageIndex;
                // Page 1 replaces the group's notes, so a reload after adding or editing doesn't
                // duplicate entries.
                if (chaps.get(msg.arg1).pageIndex == 1) {
                    chaps.get(msg.arg1).notes.clear();
                }
                chaps.get(msg.arg1).notes.addAll(json.result);
                // A short page marks the end: with pageSize 20, 12 results set type 2 and 20
                // results set type 1, since more may follow.
                if (json.result.size() < pageSize)
                    chaps.get(msg.arg1).type = 2;
                else
                    chaps.get(msg.arg1).type = 1;
                adapter.notifyDataSetChanged();
                break;
        }
        // The message is still passed to the base class after local handling.
        return super.handleMessage(msg);
    }

    /**
     * 章节目录Json
     */
    public class JsonChapter {
        public CourseDirResult rt;

    }

    /**
     * Shape of a note-list reply: the page of notes and the page index it belongs to.
     */
    private class JsonNoteList {
        public ArrayList<Note> result;
        public int pageIndex;
    }

    @Override
    public void onAddClick(int groupPosition) {
        // groupPosition is sent with the new-note screen so the result can name the group to
        // refresh.
        ChapterNote chapter = chaps.get(groupPosition);
        it.setClass(ctx, NoteNewActivity.class);
        it.putExtra("noteId", noteId);
        it.putExtra("courseId", courseId);
        it.putExtra("courseName", courseName);
        it.putExtra("lessonId", chapter.lessonId + "");
        it.putExtra("lessonVideoId", chapter.lessonSmallId == 0 ? null : chapter.lessonSmallId + "");
        it.putExtra("chapter", chapter);
        it.putExtra("groupPosition", groupPosition);
        // Request code 3 marks the new-note flow, which onActivityResult checks when the result is
        // 1.
        startActivityForResult(it, 3);
    }

    @Override
    public void onMoreClick(int groupPosition) {
        ChapterNote chap = chaps.get(groupPosition);
        // Increments the page before requesting it; with pageIndex 1 loaded, this asks for page 2.
        chap.pageIndex++;
        getNoteList(chap.lessonId + "", chap.lessonSmallId == 0 ? null : chap.lessonSmallId + "", groupPosition,
                chap.pageIndex);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v("onActivityResult", resultCode + "");
        // Branches on the result code: 1 after adding a note reloads the group and expands it, and
        // 2 from any screen only reloads page 1.
        switch (resultCode) {
            case 1:
                if (requestCode == 3) {
                    int groupPosition = data.getIntExtra("groupPosition", -1);
                    if (groupPosition != -1) {
                        ChapterNote chapter = chaps.get(groupPosition);
                        getNoteList(chapter.lessonId + "", chapter.lessonSmallId == 0 ? null : chapter.lessonSmallId
                                + "", groupPosition, 1);
                        // Recording the group here means onDestroy saves it, as if the user had
                        // opened it.
                        lastPosition = groupPosition;
                        mlv.expandGroup(groupPosition);
                        adapter.setGroupClickStatus(groupPosition, 1);
                    }
                }
                break;
            case 2:
                int groupPosition = data.getIntExtra("groupPosition", -1);
                if (groupPosition != -1) {
                    ChapterNote cha = chaps.get(groupPosition);
                    getNoteList(cha.lessonId + "", cha.lessonSmallId == 0 ? null : cha.lessonSmallId + "",
                            groupPosition, 1);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
