/*
 * Lets a user write a note with text, pictures and tags, then save it to the server in one of
 * three modes set by the "from" extra: a new note, an edit of a passed-in note, or a quick note
 * handed on to ChooseNotebookActivity. Saving is a chain driven by messages. Each pending picture
 * is uploaded, its URL is registered as an attachment, and the returned id is appended to
 * noteInfo.dataIds. Once uploadCount reaches the size of images, the note itself is added or
 * updated. The reply becomes a NoteInfo result and the screen closes. isUpdate records whether
 * unsaved work remains, and finish() asks for confirmation until it is -1.
 */
package com.ralnoto.wisdomtree.course.note.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.course.course.activity.CourseDirResult;
import com.ralnoto.wisdomtree.entity.NoteInfo;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.utils.UpLoadUtils;
import com.ralnoto.wisdomtree.widget.MyPictureView;
import com.ralnoto.wisdomtree.widget.MyTagView;
import com.ralnoto.wisdomtree.widget.NoteBottomView;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Handles clicks on the confirm button and the background layout, picture add and remove callbacks
 * from MyPictureView, and tag-type clicks from NoteBottomView.
 */
public class NoteDetailEditActivity extends BaseActivity implements
        View.OnClickListener, MyPictureView.PictureListener, NoteBottomView.NoteBottomListener {

    private MyPictureView pictureView;
    private PageTop title;
    private EditText noteContent;
    private MyTagView tagView;
    private NoteBottomView noteBottomView;
    private InputMethodManager imm;

    private NoteInfo noteInfo;

    /**
     * Screen mode, one of NOTE_NEW, NOTE_EDIT or NOTE_FAST; when the caller sets no extra it is 0,
     * which is NOTE_NEW.
     */
    private int from;// 来源 编辑

    // 编辑传数据
    private final String name = "name";
    /**
     * These keys index each images entry. url holds a local file path for a pending picture or the
     * remote URL for one loaded from an existing note. name, size and nameSuffix are set only for
     * pictures added on this screen.
     */
    private final String url = "url";
    private final String size = "size";
    private final String nameSuffix = "nameSuffix";
    /**
     * URL of the most recently uploaded file; set when the upload reports back, then used both for
     * the attachment request and for the DataApp added once that request succeeds.
     */
    private String uploadUrl;
    /**
     * Count of leading images entries already on the server; entries from index uploadCount onward
     * still need uploading, so the save chain always resumes at images.get(uploadCount).
     */
    private int uploadCount = 0;

    private String notebookId;
    private String courseId;
    private String courseName;
    private ArrayList<CourseDirResult.ChapterInfo> chapterInfos;
    /**
     * Pictures in display order, with uploaded ones first and pending ones appended after them by
     * updatePicture.
     */
    private ArrayList<Map<String, String>> images;
    /**
     * Single-entry list sent to the chapter picker; it starts as "0" and becomes "1" once either
     * tag screen returns a result.
     */
    private ArrayList<String> chapters;

    public NoteDetailEditActivity() {
    }

    public static final int NOTE_NEW = 0;// 新建
    public static final int NOTE_EDIT = 1;// 编辑
    public static final int NOTE_FAST = 2;// 快速

    /**
     * Gson shape of a reply whose rt is a plain string, read as the new attachment id.
     */
    private class Json {
        public String rt;
    }

    /**
     * Gson shape of the created note returned in rt after adding; its fields are copied one by one
     * into the result NoteInfo.
     */
    private class Note {
        private String id;
        private String content;
        private String createTime;
        private String updateTime;
        private Integer supplementCount;
        private String praiseCount;
        private String treadCount;
        private String dataId = "";
    }

    private class JsonNote {
        public Note rt;
    }

    /**
     * Types handed to gson.fromJson for the attachment reply and the new-note reply respectively.
     */
    private Type type = new TypeToken<Json>() {
    }.getType();
    private Type typeNote = new TypeToken<JsonNote>() {
    }.getType();

    private final String urlNewNote = IP.ONLINE + "/onlineSchool/app/addContent";

    private final String urlNewNoteFile = IP.ONLINE + "/onlineSchool/app/addOnlineData";

    public String urlDirectory = IP.ONLINE + "/CreateCourse/app/findPCourseCatalog";
    public String urlUpdateNote = IP.ONLINE + "/onlineSchool/app/updateNoteContent";

    private LinearLayout layout;
    /**
     * Id lists returned by the tag screens for custom tags and chapter tags; they stay null until
     * the matching screen returns OK, and each is sent only when non-empty.
     */
    private String addCoustoms;
    private String delCoustomIds;
    private String addChapterIds;
    private String delChapterIds;

    /**
     * Starts at 0, so leaving even an untouched screen prompts. It is set to 1 or 2 when a save
     * begins, which picks addNewNote or updateNote at the end of the upload chain, and to -1 after
     * success so finish() closes without asking.
     */
    private int isUpdate;// -1已保存 1添加笔记 2更新笔记

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.course_note_details_edit);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with StatService.onPause so the statistics library can time this page.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    private void init() {
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        Intent in = getIntent();
        // An absent extra yields 0, i.e. NOTE_NEW.
        from = in.getIntExtra("from", 0);

        images = new ArrayList<Map<String, String>>();
        chapters = new ArrayList<String>();
        chapters.add("0");
        noteInfo = new NoteInfo();
        title = (PageTop) findViewById(R.id.title);
        title.setRightBtn1(R.drawable.btn_sure, this);
        layout = (LinearLayout) findViewById(R.id.layout);
        // Tapping the background focuses the text and opens the keyboard, see onClick.
        layout.setOnClickListener(this);
        noteContent = (EditText) findViewById(R.id.noteContent);
        pictureView = (MyPictureView) findViewById(R.id.pictureView);
        pictureView.setOnClickListener(null);
        tagView = (MyTagView) findViewById(R.id.tagView);
        tagView.setOnClickListener(null);
        noteBottomView = (NoteBottomView) findViewById(R.id.noteBottomView);
        noteBottomView.setListener(this);

        if (from == NOTE_NEW) {
            title.setText("新建笔记");
            notebookId = in.getStringExtra("notebookId");
            Log.v("notebookId", notebookId);
            courseId = in.getStringExtra("courseId");
            courseName = in.getStringExtra("courseName");
            chapterInfos = (ArrayList<CourseDirResult.ChapterInfo>) in
                    .getSerializableExtra("chapterInfos");
            // A new note starts with empty attachment and tag lists, so later code can append to
            // them and iterate them.
            noteInfo.dataApps = new ArrayList<NoteInfo.DataApp>();
            noteInfo.noteContentChapterLessonDtos = new ArrayList<>();
            noteInfo.noteContentTagDtos = new ArrayList<NoteInfo.CustomTag>();
        } else if (from == NOTE_EDIT) {
            notebookId = in.getStringExtra("notebookId");
            Log.v("notebookId", notebookId);
            courseId = in.getStringExtra("courseId");
            courseName = in.getStringExtra("courseName");
            // The passed note replaces the blank NoteInfo created above; its dataApps and tag
            // lists must be non-null, since they are iterated right away.
            noteInfo = (NoteInfo) in.getSerializableExtra("NoteInfo");
            chapterInfos = (ArrayList<CourseDirResult.ChapterInfo>) in
                    .getSerializableExtra("chapterInfos");
            Map<String, String> map;
            // Existing attachments go into images with only their remote URL, and uploadCount
            // grows with each one, so the save chain treats them as uploaded. E.g. a note with 2
            // pictures starts at uploadCount 2 and uploads nothing unless more are added.
            for (NoteInfo.DataApp da : noteInfo.dataApps) {
                map = new HashMap<String, String>();
                map.put(url, da.url);
                images.add(map);
                uploadCount++;
            }
            tagView.setMaxW(getResources().getDimension(R.dimen.dp10),
                    getResources().getDimension(R.dimen.dp10));
            setTagData();
            title.setText("笔记详情");
            if (!TextUtils.isEmpty(courseName))
                title.setText2(courseName);
            noteContent.setText(noteInfo.content);
            // Places the cursor after the existing text.
            noteContent.setSelection(noteContent.getText().length());
        } else if (from == NOTE_FAST) {
            title.setText("快速笔记");
            noteBottomView.setVisiable(0, 0, 4, 4);
            // Quick notes get a fresh NoteInfo with only dataApps set; their text and pictures
            // travel by Intent to ChooseNotebookActivity rather than through noteInfo.
            noteInfo = new NoteInfo();
            noteInfo.dataApps = new ArrayList<NoteInfo.DataApp>();
        }

        // Hands the attachment list to the picture view and registers this activity for its add
        // and remove callbacks.
        pictureView.setData(noteInfo.dataApps);
        pictureView.initView(true, true);
        pictureView.setListener(this);
    }

    /**
     * Returns true and warns when the text, with spaces removed, is empty and no picture is
     * attached. Otherwise it stores the unstripped text in noteInfo.content for the request. E.g.
     * "  " with no images is empty, while " hi " is kept with its spaces. Only plain spaces are
     * stripped.
     */
    private boolean isContentNull() {
        boolean flag = false;
        String con = noteContent.getText().toString().replaceAll(" ", "");
        if (TextUtils.isEmpty(con) && images.size() == 0) {
            pd.dismiss();
            flag = true;
            showToast("笔记未添加任何内容");
        } else {
            noteInfo.content = noteContent.getText().toString();
        }
        return flag;
    }

    /**
     * Appends every tag to tagView, custom tag names first and then each chapter tag's number;
     * callers clear the view before re-adding, since this never removes anything.
     */
    private void setTagData() {
        for (NoteInfo.CustomTag ct : noteInfo.noteContentTagDtos) {
            tagView.setData(ct.name, true);
        }
        for (int i = 0; i < noteInfo.noteContentChapterLessonDtos.size(); i++) {
            tagView.setData(noteInfo.noteContentChapterLessonDtos.get(i).number,
                    true);
        }
    }

    /**
     * Uploads the picture at index uploadCount from its local path, keyed by its name suffix; the
     * caller must ensure images.size() > uploadCount. The upload's reply continues the chain in
     * handleMessage.
     */
    private void uploadImage() {
        HashMap<String, File> files = new HashMap<String, File>();
        files.put(images.get(uploadCount).get(nameSuffix), new File(images
                .get(uploadCount).get(url)));
        UpLoadUtils.upLoadFile(this, handler, files, 0, 0);
    }

    /**
     * Registers the just-uploaded file as attachment data, using the current image's name and size
     * and uploadUrl; the reply carries the attachment id. hashMap is shared by every request and
     * is cleared first so no earlier parameters leak in.
     */
    private void addNewNoteFile() {
        hashMap.clear();
        hashMap.put("name", images.get(uploadCount).get(name));
        hashMap.put("url", uploadUrl);
        hashMap.put("userId", AbleApplication.userId);
        hashMap.put("size", images.get(uploadCount).get(size));
        hashMap.put(
                "suffix",
                AbleApplication.config.getPicMess("imageSuffix", "")
                        .replace(".", ""));
        hashMap.put("dataType", "2");
        ThreadPoolUtils.execute(handler, urlNewNoteFile, hashMap, 0);
    }

    /**
     * Creates the note in the notebook with its text and comma-separated attachment ids; tag id
     * lists are added only when a tag screen supplied them. The final argument matches the
     * handleMessage case that takes the reply.
     */
    private void addNewNote() {
        hashMap.clear();
        hashMap.put("noteId", notebookId);
        hashMap.put("userId", AbleApplication.userId);
        hashMap.put("dataIds", noteInfo.dataIds);
        hashMap.put("content", noteInfo.content);
        if (!TextUtils.isEmpty(addCoustoms))
            hashMap.put("noteTagIdList", addCoustoms);
        if (!TextUtils.isEmpty(addChapterIds))
            hashMap.put("chapterLessonIdList", addChapterIds);
        ThreadPoolUtils.execute(handler, urlNewNote, hashMap, 1);
    }

    /**
     * Updates the note by its noteContentId, sending added and removed custom-tag and chapter ids
     * only when present; its reply arrives as case 3.
     */
    private void updateNote() {
        hashMap.clear();
        hashMap.put("userId", AbleApplication.userId);
        hashMap.put("noteId", notebookId);
        hashMap.put("noteContentId", noteInfo.noteContentId);
        hashMap.put("content", noteInfo.content);
        hashMap.put("dataIds", noteInfo.dataIds);
        if (!TextUtils.isEmpty(delCoustomIds))
            hashMap.put("delTagIds", delCoustomIds);
        if (!TextUtils.isEmpty(addCoustoms))
            hashMap.put("noteTagIdList", addCoustoms);
        if (!TextUtils.isEmpty(delChapterIds))
            hashMap.put("delChapterIdsAndLessonIds", delChapterIds);
        if (!TextUtils.isEmpty(addChapterIds))
            hashMap.put("chapterLessonIdList", addChapterIds);
        ThreadPoolUtils.execute(handler, urlUpdateNote, hashMap, 3);
    }

    @Override
    public boolean handleMessage(Message msg) {
        Intent in = new Intent();
        Json json;
        JsonNote jsonNote;
        NoteInfo info = new NoteInfo();
        switch (msg.what) {
            case 0:
                // attachment record saved, append its id
                json = gson.fromJson(msg.obj.toString(), type);
                NoteInfo.DataApp da = new NoteInfo().new DataApp();
                da.url = uploadUrl;
                da.dataId = json.rt;
                noteInfo.dataApps.add(da);
                // Joins ids with commas: dataIds "12" plus a new id "34" gives "12,34", and an
                // empty value gets no leading comma.
                if (!TextUtils.isEmpty(noteInfo.dataIds)) {
                    noteInfo.dataIds = noteInfo.dataIds + ",";
                }
                noteInfo.dataIds = noteInfo.dataIds + json.rt;
                // Marks this picture as uploaded and starts the next pending one if any remain.
                // Otherwise isUpdate 1 adds the note and any other value updates it. E.g. with 3
                // images and uploadCount now 3, the note request runs.
                uploadCount++;
                if (images.size() > uploadCount) {
                    uploadImage();
                } else {
                    if (isUpdate == 1)
                        addNewNote();
                    else
                        updateNote();
                }
                break;
            // The text in msg.obj is shown as is.
            case 5:
                showToast((String) msg.obj);
                break;
            case 4:
                // file uploaded, msg.obj holds its url
                uploadUrl = (String) msg.obj;
                addNewNoteFile();
                break;
            case 1:
                // Marked saved before finish() so the screen closes without the discard prompt.
                isUpdate = -1;
                jsonNote = gson.fromJson(msg.obj.toString(), typeNote);
                pd.dismiss();
                showToast("添加笔记成功！");
                // Text, counts, times and ids come from the server's created note, while
                // attachments and tags come from local state.
                info.content = jsonNote.rt.content;
                info.supplementCount = jsonNote.rt.supplementCount;
                info.createTime = jsonNote.rt.createTime;
                info.dataIds = jsonNote.rt.dataId;
                info.praiseCount = jsonNote.rt.praiseCount;
                info.updateTime = jsonNote.rt.updateTime;
                info.treadCount = jsonNote.rt.treadCount;
                info.noteContentId = jsonNote.rt.id;
                // Drops decoded thumbnails before the list travels in the result Intent.
                for (int i = 0; i < noteInfo.dataApps.size(); i++) {
                    noteInfo.dataApps.get(i).localBitmap = null;
                }
                info.dataApps = noteInfo.dataApps;
                info.noteContentTagDtos = noteInfo.noteContentTagDtos;
                info.noteContentChapterLessonDtos = noteInfo.noteContentChapterLessonDtos;
                in.putExtra("noteInfo", info);
                // Result code 3 follows an add, as opposed to 4 after an update.
                setResult(3, in);
                finish();
                break;
            // Update saved. Nothing is parsed from the reply, so the result is rebuilt from the
            // local noteInfo and returned as 4, the lists' code for a note changed in place.
            case 3:
                isUpdate = -1;
                pd.dismiss();
                info.content = noteInfo.content;
                info.supplementCount = noteInfo.supplementCount;
                info.createTime = noteInfo.createTime;
                info.dataIds = noteInfo.dataIds;
                info.praiseCount = noteInfo.praiseCount;
                info.updateTime = noteInfo.updateTime;
                info.treadCount = noteInfo.treadCount;
                info.noteContentId = noteInfo.noteContentId;
                for (int i = 0; i < noteInfo.dataApps.size(); i++) {
                    noteInfo.dataApps.get(i).localBitmap = null;
                }
                info.dataApps = noteInfo.dataApps;
                info.noteContentTagDtos = noteInfo.noteContentTagDtos;
                info.noteContentChapterLessonDtos = noteInfo.noteContentChapterLessonDtos;
                in.putExtra("noteInfo", info);
                setResult(4, in);
                finish();
                break;

            default:
                break;
        }
        return super.handleMessage(msg);
    }

    @Override
    public void onClick(View v) {
        // On confirm, a new note saves at once and an edit asks first. A quick note only checks
        // its content and moves on to choosing a notebook.
        if (v.getId() == R.id.rightBtn1) {
            if (from == NOTE_NEW) {
                if (!isContentNull()) {
                    // Pending pictures upload first; with none, the note is added directly.
                    isUpdate = 1;
                    pd.show();
                    if (images.size() > uploadCount)
                        uploadImage();
                    else
                        addNewNote();
                }
            } else if (from == NOTE_EDIT) {
                if (!isContentNull()) {
                    // Set before the dialog, so cancelling still leaves isUpdate at 2 and leaving
                    // the screen still asks before discarding.
                    isUpdate = 2;
                    new AlertDialog.Builder(this)
                            .setTitle("确定保存修改？")
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            pd.show();
                                            if (images.size() > uploadCount)
                                                uploadImage();
                                            else
                                                updateNote();
                                        }
                                    })
                            .setNegativeButton("取消",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            dialog.dismiss();
                                        }
                                    })
                            .setOnKeyListener(
                                    new DialogInterface.OnKeyListener() {

                                        @Override
                                        public boolean onKey(
                                                DialogInterface dialog,
                                                int keyCode, KeyEvent event) {
                                            // Back closes the dialog; returning false leaves the
                                            // key to the dialog's default handling as well.
                                            if (keyCode == KeyEvent.KEYCODE_BACK
                                                    && event.getAction() == KeyEvent.ACTION_DOWN) {
                                                dialog.dismiss();
                                            }
                                            return false;
                                        }
                                    }).show();
                }
            } else if (from == NOTE_FAST) {
                // Same emptiness rule as isContentNull, but the text is not written to noteInfo
                // because it travels by Intent instead.
                String content = noteContent.getText().toString()
                        .replaceAll(" ", "");
                if (TextUtils.isEmpty(content) && images.size() == 0) {
                    showToast("笔记还未添加内容");
                } else {
                    Intent intent = new Intent(NoteDetailEditActivity.this,
                            ChooseNotebookActivity.class);
                    intent.putExtra("content", noteContent.getText().toString());
                    intent.putExtra("images", images);
                    // Request 5 comes back to onActivityResult, which marks the note saved and
                    // closes.
                    intent.putExtra("flag", 2);
                    startActivityForResult(intent, 5);
                }
            }
        } else if (v.getId() == R.id.layout) {
            // Focuses the text field and forces the soft keyboard open.
            noteContent.requestFocus();
            imm.showSoftInput(noteContent, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * Keeps noteInfo and images in step with the picture view. A removal rebuilds dataIds from the
     * remaining attachments and deletes the matching images entry. An addition appends an entry
     * built from the picture info last stored in config.
     */
    @Override
    public void updatePicture(ArrayList<NoteInfo.DataApp> dataApps, int position,
                              boolean isAdd) {
        if (!isAdd) {
            // Positions past the end of dataApps leave it untouched. Otherwise dataIds is rebuilt
            // from scratch, so commas stay right: removing the middle of ids 1,2,3 gives "1,3".
            if (position < noteInfo.dataApps.size()) {
                noteInfo.dataApps.remove(position);
                noteInfo.dataIds = "";
                for (int i = 0; i < noteInfo.dataApps.size(); i++) {
                    if (i != 0)
                        noteInfo.dataIds = noteInfo.dataIds + ",";
                    noteInfo.dataIds = noteInfo.dataIds
                            + noteInfo.dataApps.get(i).dataId;
                }
            }
            Map<String, String> map;
            for (int i = 0; i < images.size(); i++) {
                map = images.get(i);
                // Matches on either the local path or the remote URL, since pending entries store
                // a path and uploaded ones a URL.
                if (map.get(url).equals(dataApps.get(position).localPath)
                        || map.get(url).equals(dataApps.get(position).url)) {
                    // Keeps uploadCount pointing at the first pending entry. E.g. take images
                    // A,B,C with uploadCount 2: removing A gives B,C with uploadCount 1, so C is
                    // still next. Removing C leaves uploadCount at 2.
                    if (i < uploadCount)
                        uploadCount--;
                    images.remove(map);
                    // Stops at the first match, so at most one entry is removed.
                    return;
                }
            }
        } else {
            Map<String, String> map = new HashMap<String, String>();
            // Name, path and suffix come from the last picture info saved in config; size is the
            // file length in bytes, which is 0 if the file does not exist.
            map.put(name, AbleApplication.config.getPicMess("imageName", ""));
            map.put(url, AbleApplication.config.getPicMess("imagePath", ""));
            map.put(nameSuffix,
                    AbleApplication.config.getPicMess("imageNameSuffix", ""));
            map.put(
                    size,
                    String.valueOf(new File(AbleApplication.config.getPicMess(
                            "imagePath", "")).length()));
            images.add(map);
        }
    }

    @Override
    public void noteBottomClick(int type) {
        Intent in = new Intent(this, NoteDetailEditTagActivity.class);
        if (type == 4) {
            in.putExtra("type", 4);
            in.putExtra("customs", noteInfo.noteContentTagDtos);
            startActivityForResult(in, 4);
        } else if (!TextUtils.isEmpty(courseId) && !courseId.equals("0")) {
            if (chapterInfos == null || chapterInfos.size() == 0) {
                showToast("暂无相关数据");
            } else {
                in.putExtra("type", 3);
                in.putStringArrayListExtra("chapterIds", chapters);
                in.putExtra("chapterInfos", chapterInfos);
                in.putExtra("chapterTags",
                        noteInfo.noteContentChapterLessonDtos);
                startActivityForResult(in, 3);
            }
        } else {
            showToast("暂无关联课程");
        }
    }

    /**
     * Decodes the image at path into a thumbnail bounded by 80 dp each way and adds it to the
     * picture view; any failure is only printed, so no picture is added.
     */
    private void addBitmapData(String path) {
        try {
            NoteInfo.DataApp da = new NoteInfo().new DataApp();
            da.localPath = path;
            da.localBitmap = FileUtil.getBitmap(path,
                    AbleApplication.disUtil.dip2px(80),
                    AbleApplication.disUtil.dip2px(80));
            pictureView.addPicture(da);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        if (isUpdate != -1) {
            new AlertDialog.Builder(this)
                    .setTitle("确定放弃编辑？")
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                    NoteDetailEditActivity.super.finish();
                                }
                            })
                    .setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            })
                    .setOnKeyListener(
                            new DialogInterface.OnKeyListener() {

                                @Override
                                public boolean onKey(DialogInterface dialog,
                                                     int keyCode, KeyEvent event) {
                                    if (keyCode == KeyEvent.KEYCODE_BACK
                                            && event.getAction() == KeyEvent.ACTION_DOWN) {
                                        dialog.dismiss();
                                    }
                                    return false;
                                }
                            }).show();
        } else {
            super.finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String path = AbleApplication.config.getPicMess("imagePath", "");
            if (!TextUtils.isEmpty(path)) {
                addBitmapData(path);
            } else {
                showToast("照片拍摄失败，请重新拍摄");
            }
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK &&
                data != null) {
            pictureView.showDialog("", "图片读取中...");
            addBitmapData(FileUtil.queryPicture(this, data));
        } else if (requestCode == 3
                && resultCode == Activity.RESULT_OK && data != null) {
            // The editor returns both the id changes and the full new tag list. The view is
            // cleared before setTagData, since that method only appends, and both tag kinds are
            // redrawn.
            delChapterIds = data.getStringExtra("delChapterIds");
            addChapterIds = data.getStringExtra("addChapterIds");
            noteInfo.noteContentChapterLessonDtos = (ArrayList) data
                    .getSerializableExtra("chapterTags");
            tagView.clearView();
            // Records in chapters that a tag screen has returned.
            chapters.set(0, "1");
            setTagData();
        } else if (requestCode == 4
                && resultCode == Activity.RESULT_OK && data != null) {
            delCoustomIds = data.getStringExtra("delCoustomIds");
            addCoustoms = data.getStringExtra("addCoustoms");
            noteInfo.noteContentTagDtos = (ArrayList<NoteInfo.CustomTag>) data
                    .getSerializableExtra("customs");
            tagView.clearView();
            chapters.set(0, "1");
            setTagData();
        } else if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
            // The quick note was handled by the notebook chooser, so no discard prompt is needed.
            isUpdate = -1;
            finish();
        }
    }
}
