/*
 * Lets the user write a new course note with text and pictures, then saves it to the server
 * through a chain of requests. Each picture the user adds is stored as a map in images. On
 * confirm, pictures are uploaded one at a time in list order. Each returned path is registered as
 * an attachment, and the attachment id is kept in a DTO. uploadCount is the shared cursor: it
 * picks the next picture, offsets deletions in the picture view, and decides when the note itself
 * is saved with the DTO list as JSON.
 */
package com.ralnoto.wisdomtree.course.note.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.utils.UpLoadUtils;
import com.ralnoto.wisdomtree.widget.MyAlertDialog;
import com.ralnoto.wisdomtree.widget.MyPictureView1;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 笔记添加
 */
@SuppressLint("SimpleDateFormat")
public class NoteNewActivity extends BaseActivity implements View.OnClickListener, MyPictureView1.OnPictureListener {
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult; CAMERA
     * is a new photo and PHOTO is a gallery pick.
     */
    public static final int CAMERA = 1;
    public static final int PHOTO = 2;
    // 标题栏
    private PageTop title;
    // 布局添加
    private LinearLayout layout;
    private EditText noteContent;
    private View camera;
    private View photo;
    /**
     * Picture strip showing the chosen images; each picture is removed from its front once its
     * attachment is registered.
     */
    private MyPictureView1 note_datas;

    // 笔记本ID
    private String noteId;
    private String lessonId;
    private String lessonVideoId;
    private String courseId;

    // 输入法管理器
    private InputMethodManager imm;
    // 返回笔记详情需要
    private int groupPosition;
    /**
     * Carries the text from isContentNull to addNewNote.
     */
    private Note note;
    /**
     * Attachment records from successful uploads, in upload order; getDTOJson turns them into the
     * dataDtos request field.
     */
    private ArrayList<DTO> Dtos;
    /**
     * Server path of the latest upload, set by message 4 and read by both addNewNoteFile and the
     * case 0 handler.
     */
    private String uploadUrl;
    /**
     * One map per added picture, keyed by the name, url, size and nameSuffix constants, kept in
     * the same order as note_datas.
     */
    private ArrayList<Map<String, String>> images;

    /**
     * Keys for the maps held in images.
     */
    private final String name = "name";
    private final String url = "url";
    private final String size = "size";
    private final String nameSuffix = "nameSuffix";
    /**
     * Index of the next picture to upload, and also the count of pictures already registered. The
     * shown code never resets it, so a second confirm after a partial failure resumes from the
     * first unsent picture.
     */
    private int uploadCount = 0;
    private final String urlNewNote = IP.ONLINE + "/onlineSchool/app/noteApp/saveNoteContent";
    private final String urlNewNoteFile = IP.ONLINE + "/onlineSchool/app/addOnlineData";
    public String urlDirectory = IP.ONLINE + "/CreateCourse/app/findPCourseCatalog";
    /**
     * Gson target types for the attachment reply (case 0) and the note reply (case 1).
     */
    private Type type = new TypeToken<Json>() {
    }.getType();
    private Type typeNote = new TypeToken<JsonNote>() {
    }.getType();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.course_note_details_edit2);
        init();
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

    private void init() {
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        note = new Note();
        note.dataIds = "";
        Intent intent = getIntent();
        images = new ArrayList<Map<String, String>>();
        Dtos = new ArrayList<NoteNewActivity.DTO>();
        title = (PageTop) findViewById(R.id.title);
        title.setRightBtn1(R.drawable.btn_sure, this);
        layout = (LinearLayout) findViewById(R.id.layout);
        layout.setOnClickListener(this);
        noteContent = (EditText) findViewById(R.id.noteContent);
        note_datas = (MyPictureView1) findViewById(R.id.note_datas);
        note_datas.setMaxCount(9);
        note_datas.setOnPictureListener(this);
        note_datas.setHaveDel(true);
        camera = findViewById(R.id.camera);
        photo = findViewById(R.id.photo);
        camera.setOnClickListener(this);
        photo.setOnClickListener(this);
        title.setText("新建笔记");
        TextView time = (TextView) findViewById(R.id.time);
        time.setText(new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(new Date()));
        noteId = intent.getStringExtra("noteId");
        lessonId = intent.getStringExtra("lessonId");
        lessonVideoId = intent.getStringExtra("lessonVideoId");
        courseId = intent.getStringExtra("courseId");
        // This is -1 when the caller passes no position, and it is handed back unchanged on
        // success.
        groupPosition = intent.getIntExtra("groupPosition", -1);

    }

    // 判断文字是否为空
    private boolean isContentNull() {
        // Only space characters are stripped, so text made of spaces alone counts as empty; the
        // unstripped text is what gets saved.
        String con = noteContent.getText().toString().replaceAll(" ", "");
        // A note with no text but at least one picture still passes.
        if (TextUtils.isEmpty(con) && images.size() == 0) {
            pd.dismiss();
            showToast("笔记未添加任何内容");
            return true;
        } else {
            note.content = noteContent.getText().toString();
            return false;
        }
    }

    // 上传图片
    private void uploadImage() {
        HashMap<String, File> files = new HashMap<String, File>();
        // Compresses the current picture to fit 480 by 800. An empty result means there is no
        // compressed copy, so the original file is sent and the size recorded when it was added is
        // kept.
        String name = FileUtil.getCompressImagePath(images.get(uploadCount).get(url), 480, 800);
        if (TextUtils.isEmpty(name)) {
            files.put(images.get(uploadCount).get(nameSuffix), new File(images.get(uploadCount).get(url)));
        } else {
            // The recorded size is replaced by the compressed file's length, so the attachment
            // request reports what was actually uploaded.
            images.get(uploadCount).put(size, String.valueOf(new File(name).length()));
            files.put(images.get(uploadCount).get(nameSuffix), new File(name));
        }
        // The uploaded path is read back in handleMessage as message 4, which chains to
        // addNewNoteFile.
        UpLoadUtils.upLoadFile(this, handler, files, 0, 0);
    }

    // 上传附件
    private void addNewNoteFile() {
        // hashMap is shared by every request here, so it is cleared first to drop the previous
        // request's fields.
        hashMap.clear();
        hashMap.put("name", images.get(uploadCount).get(name));
        hashMap.put("url", uploadUrl.startsWith("http://") ? uploadUrl : (IP.BASE_IMG + uploadUrl));
        hashMap.put("userId", AbleApplication.userId);
        hashMap.put("size", images.get(uploadCount).get(size));
        hashMap.put("suffix", AbleApplication.config.getPicMess("imageSuffix", "").replace(".", ""));
        hashMap.put("dataType", "2");
        // Tag 0 matches case 0 in handleMessage, which records the attachment and moves on to the
        // next picture.
        ThreadPoolUtils.execute(handler, urlNewNoteFile, hashMap, 0);
    }

    // 新建笔记
    private void addNewNote() {
        hashMap.clear();
        hashMap.put("noteId", noteId);
        hashMap.put("lessonId", lessonId);
        hashMap.put("lessonVideoId", lessonVideoId);
        hashMap.put("courseId", courseId);
        hashMap.put("userId", AbleApplication.userId);
        // Empty text is sent as null, which is the case for a picture-only note.
        hashMap.put("content", TextUtils.isEmpty(note.content) ? null : note.content);
        // Null when no attachment was registered.
        hashMap.put("dataDtos", getDTOJson());
        // Tag 1 matches case 1 in handleMessage, which closes the screen.
        ThreadPoolUtils.execute(handler, urlNewNote, hashMap, 1);
    }

    // 上传附件成功 json
    /**
     * { "rt": "123" (附件ID) }
     */
    private class Json {
        /**
         * Attachment id from the server, stored as dto.interfaceDataId.
         */
        public String rt;
    }

    // 添加笔记成功
    /**
     * { "result": "string"
     * 
     * }
     */
    private class JsonNote {
        /**
         * Id of the saved note content, copied into note.noteContentId.
         */
        public String result;
    }

    /**
     * 附件: { "name": "string", "url": "string",
     * "size": "string", "dataType": "string", "suffix": "string",
     * "interfaceDataId": "string" }
     */
    public class DTO implements Serializable {
        private static final long serialVersionUID = 1L;
        public String name;
        public String url;
        public String size;
        /**
         * Set to "2" for every picture, matching the dataType that addNewNoteFile sends.
         */
        public String dataType;
        public String suffix;
        public String interfaceDataId;
    }

    /**
     * Builds the JSON array by hand: each DTO becomes an object followed by a comma, then the last
     * comma is cut and "]" is appended. With two DTOs, "[{...},{...}," becomes "[{...},{...}]". A
     * null field is written as the quoted text "null". An empty list returns null.
     */
    private String getDTOJson() {
        String dataJson = null;
        if (Dtos == null || Dtos.size() == 0) {
            dataJson = null;
        } else {
            dataJson = "[";
            for (DTO dto : Dtos) {
                String dtoJson = "{\"name\":\"" + dto.name + "\",\"url\":\"" + dto.url + "\",\"size\":\"" + dto.size
                        + "\",\"suffix\":\"" + dto.suffix + "\",\"dataType\":\"" + dto.dataType
                        + "\",\"interfaceDataId\":\"" + dto.interfaceDataId + "\"},";
                dataJson += dtoJson;
            }
            if (!TextUtils.isEmpty(dataJson)) {
                dataJson = dataJson.substring(0, dataJson.length() - 1) + "]";
            }
        }
        return dataJson;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Cases 0 and 1 answer the requests tagged with those values, 4 carries an uploaded path
        // and 5 brings up the partial-failure prompt. Every message also reaches the superclass.
        switch (msg.what) {
        case 0:
            Json json = gson.fromJson(msg.obj.toString(), type);
            DTO dto = new DTO();
            dto.dataType = "2";
            dto.interfaceDataId = json.rt;
            // uploadCount still points at the picture just registered; it only moves forward after
            // the DTO is filled.
            dto.name = images.get(uploadCount).get(name);
            dto.size = images.get(uploadCount).get(size);
            dto.suffix = AbleApplication.config.getPicMess("imageSuffix", "").replace(".", "");
            dto.url = uploadUrl.startsWith("http://") ? uploadUrl : (IP.BASE_IMG + uploadUrl);
            Dtos.add(dto);
            uploadCount++;
            showToast("添加第" + uploadCount + "个附件成功！");
            // The picture just registered is always at the front of the view, since pictures go in
            // order and each is dropped once saved. This is why onUpdatePicture adds uploadCount
            // to its index.
            note_datas.deletePicture(0);
            // Chains to the next picture, and saves the note once every picture is registered.
            if (images.size() > uploadCount) {
                uploadImage();
            } else {
                addNewNote();
            }
            break;
        case 1:
            JsonNote jsonNote = gson.fromJson(msg.obj.toString(), typeNote);
            pd.dismiss();
            showToast("添加笔记成功！");
            note.noteContentId = jsonNote.result;
            Intent intent = new Intent();
            intent.putExtra("groupPosition", groupPosition);
            // Result code 1 and groupPosition go back to the caller.
            setResult(1, intent);
            finish();
            break;
        case 4:
            uploadUrl = (String) msg.obj;
            // A null path skips the attachment request, so the chain stops at this picture.
            if (uploadUrl != null) {
                addNewNoteFile();
            }
            break;
        case 5:
            // Pictures before uploadCount succeeded and the rest did not. For example, with 3
            // pictures and 1 registered, the prompt shows 1 success and 2 failures.
            showAlertDialog(uploadCount, images.size() - uploadCount);
            break;
        }
        return super.handleMessage(msg);
    }

    /**
     * Confirm saves the note with only the attachments already registered. Cancel does nothing, so
     * pressing the confirm button again resumes the uploads from uploadCount.
     */
    private void showAlertDialog(int success, int fail) {
        new MyAlertDialog.Builder(this).setGravity(Gravity.CENTER_HORIZONTAL).setTitle("提示")
                .setMessage("成功上传<font color=#17B592>" + success + "</font>个附件," + "<font color=#fd5f5e>" + fail + "</font>个上传失败,确定要继续添加笔记吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        addNewNote();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create().show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rightBtn1) {
            // isContentNull also stores the text in note.content, which addNewNote reads later.
            if (!isContentNull()) {
                pd.show();
                // Uploads resume from uploadCount, so pictures already registered are not sent
                // again.
                if (images.size() > uploadCount) {
                    uploadImage();
                } else {
                    addNewNote();
                }
            }
        } else if (v.getId() == R.id.layout) {
            noteContent.requestFocus();
            imm.showSoftInput(noteContent, InputMethodManager.SHOW_FORCED);
        } else if (v.getId() == R.id.camera) {
            // The camera and gallery buttons both stop once 3 pictures have been added.
            if (note_datas.getAddCount() >= 3) {
                showToast("最多只能添加&nbsp;<font color='#17B592'>3</font>&nbsp;张图片哦!");
            } else if (!FileUtil.isSDCard()) {
                showToast("SD卡不可用");
            } else {
                makeCamera();
            }

        } else if (v.getId() == R.id.photo) {
            if (note_datas.getAddCount() >= 3) {
                showToast("最多只能添加&nbsp;<font color='#17B592'>3</font>&nbsp;张图片哦!");
            } else {
                makePhoto();
            }
        }
    }

    @Override
    public void onUpdatePicture(int picIndex, int mpvIndex, boolean isDel, String id) {
        if (isDel) {
            note_datas.deletePicture(picIndex);
            Map<String, String> map;
            // Removes the entry at picIndex, offset by the uploaded pictures already dropped from the
            // view, so images keeps the same order as the view. An index out of range removes nothing.
            for (int i = 0; i < images.size(); i++) {
                map = images.get(i);
                if (i == picIndex + uploadCount) {
                    images.remove(map);
                    return;
                }
            }
        } else {
            Map<String, String> map = new HashMap<String, String>();
            map.put(name, AbleApplication.config.getPicMess("imageName", ""));
            map.put(url, AbleApplication.config.getPicMess("imagePath", ""));
            map.put(nameSuffix, AbleApplication.config.getPicMess("imageNameSuffix", ""));
            map.put(size, String.valueOf(new File(AbleApplication.config.getPicMess("imagePath", "")).length()));
            images.add(map);
        }
    }

    @Override
    public void showPicture(Bitmap bm) {

    }

    @Override
    public void onAudioClick(int index, int id) {

    }

    /**
     * 拍摄图片
     */
    public void makeCamera() {
        // Prepares the image path in the config before the camera writes to it; onActivityResult
        // reads the same path afterwards.
        FileUtil.initImagePath(null);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(AbleApplication.config.getPicMess("imagePath", ""))));// 保存拍照的照片
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        startActivityForResult(intent, CAMERA);
    }

    /**
     * 从相册获取图片
     */
    public void makePhoto() {
        Intent photo_intent = new Intent(Intent.ACTION_PICK);
        photo_intent.setType("image/*");
        photo_intent.putExtra("crop", true);
        photo_intent.putExtra("return-data", true);
        startActivityForResult(photo_intent, PHOTO);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes at once when there is no text and no picture, and otherwise asks first.
        // Unlike isContentNull, spaces count as text here.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            String con = noteContent.getText().toString();
            if (TextUtils.isEmpty(con) && images.size() == 0) {
                finish();
            } else {
                showFinishDialog();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 确认是否放弃编辑 对话框
     */
    private void showFinishDialog() {
        new MyAlertDialog.Builder(this).setTitle("确定放弃编辑？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAMERA && resultCode == Activity.RESULT_OK) {
            String path = AbleApplication.config.getPicMess("imagePath", "");
            if (!TextUtils.isEmpty(path)) {
                // Uses the path prepared in makeCamera, not anything in the returned intent.
                note_datas.addLocalPicture(path);
            } else {
                showToast("照片拍摄失败，请重新拍摄");
            }
        } else if (requestCode == PHOTO && resultCode == Activity.RESULT_OK && data != null) {
            note_datas.addLocalPicture(FileUtil.queryPicture(this, data));
        } else if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

}
