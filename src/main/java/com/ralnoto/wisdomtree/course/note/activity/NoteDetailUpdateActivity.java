/*
 * Edits a note passed in the launching intent under "note". The text is shown as plain text,
 * inline images from the note's HTML go into the imageurl view, and the note's server attachments
 * go into the note_datas view. New pictures from the camera or gallery are queued in addDatas and
 * datas, while deleted server attachments have their ids collected in deldataIds. On confirm,
 * pending pictures are uploaded one at a time and each upload is registered with a second request;
 * only after the last one is the note content sent. handleMessage drives this chain by message
 * code (4 carries an upload URL, 0 a registration, 1 the update), and on success the edited note
 * is returned with UPDATESUCCESS.
 */
package com.ralnoto.wisdomtree.course.note.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.utils.UpLoadUtils;
import com.ralnoto.wisdomtree.utils.img.PhotoViewAttacher;
import com.ralnoto.wisdomtree.widget.HtmlView;
import com.ralnoto.wisdomtree.widget.MyAlertDialog;
import com.ralnoto.wisdomtree.widget.MyPictureView1;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NoteDetailUpdateActivity extends BaseActivity implements View.OnClickListener, MyPictureView1.OnPictureListener {

    private static final int IMAGEURL = 1;
    private static final int NOTE_DATAS = 2;

    /**
     * Update request; its response is handled as message 1 in handleMessage.
     */
    private String updateUrl = IP.ONLINE + "/onlineSchool/app/noteApp/updateNoteContent";
    /**
     * Keys of the attachment maps in datas and addDatas. A map for an attachment already on the
     * server has an id, a newly added one has none, and onUpdatePicture uses this to tell them
     * apart.
     */
    private final String id = "id";
    private final String name = "name";
    private final String url = "url";
    private final String size = "size";
    private final String nameSuffix = "nameSuffix";
    private Note note;
    private EditText content;

    /**
     * One entry per successfully uploaded and registered picture, built in handleMessage case 0
     * and serialized by getDTOJson.
     */
    private ArrayList<DTO> Dtos;
    private MyPictureView1 imageurl;
    private PageTop pt;
    /**
     * Ids of server attachments removed while editing, sent as {"id":...} entries in dataDtos.
     */
    private ArrayList<String> deldataIds;
    public static final int PHOTO = 2;
    public static final int CAMERA = 1;
    public static final int UPDATESUCCESS = 100;
    /**
     * One map per inline image with key "url", kept in the same order as the pictures in imageurl;
     * getContent appends an img tag for each.
     */
    private ArrayList<Map<String, String>> images;
    private View camera;
    private View photo;
    private Intent intent;
    /**
     * URL returned by the most recent file upload, read by addNewNoteFile and handleMessage case
     * 0.
     */
    private String uploadUrl;
    /**
     * Registration request for an uploaded file; its response is handled as message 0.
     */
    private final String urlNewNoteFile = IP.ONLINE + "/onlineSchool/app/addOnlineData";
    /**
     * Set when a picture is added or removed in either view, so leaving asks for confirmation even
     * if the text is unchanged.
     */
    private boolean isUpdate = false;

    private LinearLayout noteBottomView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.course_note_detail);
        intent = getIntent();
        // The note must be present, since note.videoTime and note.content are read below without a
        // null check.
        note = (Note) intent.getSerializableExtra("note");
        pt = (PageTop) findViewById(R.id.pt);
        pt.setText("修改笔记");
        pt.setLeftBtn(R.drawable.cancle, this);
        pt.setRightBtn1(R.drawable.btn_sure, this);
        Dtos = new ArrayList<>();
        appDtos = new ArrayList<>();
        content = (EditText) findViewById(R.id.content);
        imageurl = (MyPictureView1) findViewById(R.id.imageurl);
        imageurl.setFlag(1);
        note_datas = (MyPictureView1) findViewById(R.id.note_datas);
        note_datas.setFlag(2);
        imageurl.setOnPictureListener(this);
        note_datas.setOnPictureListener(this);
        imageurl.setHaveDel(true);
        note_datas.setHaveDel(true);
        deldataIds = new ArrayList<>();
        images = new ArrayList<>();
        datas = new ArrayList<>();
        addDatas = new ArrayList<>();
        camera = findViewById(R.id.camera);
        noteBottomView = (LinearLayout) findViewById(R.id.noteBottomView);
        // The bottom bar is shown only when the note has no videoTime.
        if(TextUtils.isEmpty(note.videoTime)) {
            noteBottomView.setVisibility(View.VISIBLE);
        } else {
            noteBottomView.setVisibility(View.GONE);
        }
        photo = findViewById(R.id.photo);
        camera.setOnClickListener(this);
        photo.setOnClickListener(this);

        // Only the plain text goes into the editor; image sources are pulled out separately below,
        // so getContent can rebuild the HTML as text followed by img tags.
        content.setText(HtmlView.getTextFromHtml(note.content));
        content.setVisibility(View.VISIBLE);
        content.setSelection(content.getText().toString().length());

        // Each img src becomes a picture in imageurl and an entry in images at the same index,
        // which onUpdatePicture relies on when deleting by position.
        String[] urls = HtmlView.getImgSrcs(note.content);
        if (urls != null && urls.length != 0) {
            for (String url : urls) {
                imageurl.addNetPicture(url);
                Map<String, String> map = new HashMap<>();
                map.put("url", url);
                images.add(map);
            }
        }

        // Server attachments go into datas with their id but not into addDatas, so they are never
        // uploaded again; their order in datas matches their order in note_datas.
        if (note.appDtos != null && note.appDtos.size() != 0) {
            for (Note.DataAppDto dto : note.appDtos) {
                Map<String, String> map = new HashMap<>();
                map.put(id, dto.qDataId);
                map.put(name, dto.qDataName);
                map.put(url, dto.qDataUrl);
                map.put(nameSuffix, dto.qDataSuffix);
                datas.add(map);
                note_datas.setName(dto.qDataName, dto.qDataSuffix);
                note_datas.addNetPicture(dto.qDataUrl);

            }
        }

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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftBtn:
                // Leaves without asking only if no picture was added or deleted and the text still
                // equals the text of the stored content.
                if (!isUpdate && HtmlView.getTextFromHtml(note.content).toString().equals(content.getText().toString()) ){
                    finish();
                } else {
                    showFinishDialog();
                }
                break;
            case R.id.camera:
                // At most three added pictures in the attachment view; the limit is checked before
                // the camera is started.
                if (note_datas.getAddCount() >= 3) {
                    showToast("最多只能添加&nbsp;<font color='#17B592'>3</font>&nbsp;张图片哦!");
                } else {
                    if (FileUtil.isSDCard()) {
                        makeCamera();
                    } else {
                        showToast("SD卡不可用");
                    }
                }
                break;

            case R.id.photo:
                if (note_datas.getAddCount() >= 3) {
                    showToast("最多只能添加&nbsp;<font color='#17B592'>3</font>&nbsp;张图片哦!");
                } else {
                    makePhoto();
                }
                break;
            case R.id.rightBtn1:
                String strCon = getContent();
                // Saving is allowed when there is text or an inline image, or any attachment
                // remains or was added. For example, with empty text, no images and one server
                // attachment, strCon is "" but datas.size() is 1, so the note is still sent.
                if (!TextUtils.isEmpty(strCon) || datas.size() != 0 || addDatas.size() != 0) {
                    pd.show();
                    // uploadCount is the index of the next picture in addDatas to upload; if any
                    // remain, uploads run first and the chain ends in updateNote from
                    // handleMessage.
                    if (addDatas.size() > uploadCount) {
                        uploadImage();
                    } else {
                        updateNote(strCon);
                    }
                } else {
                    showToast("笔记没有任何内容");
                }
                break;
            default:
                break;
        }
    }

    public void makeCamera() {
        // The camera writes to the file at the configured imagePath, which onActivityResult and
        // onUpdatePicture read back.
        FileUtil.initImagePath(null);
        Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePicture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(AbleApplication.config.getPicMess("imagePath", ""))));
        takePicture.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        // Request code 1 equals CAMERA.
        startActivityForResult(takePicture, 1);
    }

    public void makePhoto() {
        // The chosen image's path is resolved in onActivityResult with FileUtil.queryPicture.
        Intent picture = new Intent(Intent.ACTION_PICK);
        picture.setType("image/*");
        picture.putExtra("crop", true);
        picture.putExtra("return-data", true);
        startActivityForResult(picture, PHOTO);
    }

    /**
     * Appends one img tag per inline image after the plain text. For example, text "abc" with
     * image urls u1 and u2 gives abc<img src="u1"><img src="u2">; with no text and no images it
     * returns "".
     */
    private String getContent() {
        String con = "";
        String text = content.getText().toString();
        if (images.size() != 0) {
            for (Map<String, String> map : images) {
                con += "<img src=\"" + map.get("url") + "\">";
            }
        }
        return text + con;
    }


    private void showFinishDialog() {
        new MyAlertDialog.Builder(this).setTitle("确定放弃编辑？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        NoteDetailUpdateActivity.super.finish();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }


    /**
     * 上传图片
     */
    private void uploadImage() {
        // Uploads the picture at index uploadCount. If a 480x800 compressed copy is produced, its
        // length replaces the stored size and the copy is sent; otherwise the original file is
        // sent. The file is keyed by its nameSuffix value.
        HashMap<String, File> files = new HashMap<>();
        String name = FileUtil.getCompressImagePath(addDatas.get(uploadCount).get(url), 480, 800);
        if (TextUtils.isEmpty(name)) {
            files.put(addDatas.get(uploadCount).get(nameSuffix), new File(addDatas.get(uploadCount).get(url)));
        } else {
            addDatas.get(uploadCount).put(size, String.valueOf(new File(name).length()));
            files.put(addDatas.get(uploadCount).get(nameSuffix), new File(name));
        }
        // The uploaded URL is handled through the handler as message 4 in handleMessage.
        UpLoadUtils.upLoadFile(this, handler, files, 0, 0);
    }

    private void addNewNoteFile() {
        // hashMap is shared with updateNote, so it is cleared before each request.
        hashMap.clear();
        hashMap.put("name", addDatas.get(uploadCount).get(name));
        hashMap.put("url", (uploadUrl.startsWith("http://") ? uploadUrl : IP.BASE_IMG + uploadUrl));
        hashMap.put("userId", AbleApplication.userId);
        hashMap.put("size", addDatas.get(uploadCount).get(size));
        hashMap.put("suffix", AbleApplication.config.getPicMess("imageSuffix", "").replace(".", ""));
        hashMap.put("dataType", 2 + "");
        ThreadPoolUtils.execute(handler, urlNewNoteFile, hashMap, 0);

    }

    /**
     * 修改笔记
     */
    private void updateNote(String con) {
        hashMap.clear();
        hashMap.put("userId", AbleApplication.userId);
        hashMap.put("noteContentId", note.noteContentId);
        // Empty content is sent as null rather than an empty string.
        hashMap.put("content", TextUtils.isEmpty(con) ? null : con);
        // Null when no attachment was added or deleted.
        hashMap.put("dataDtos", getDTOJson());
        ThreadPoolUtils.execute(handler, updateUrl, hashMap, 1);

    }

    /**
     * Registration response; rt is stored as the DTO's interfaceDataId.
     */
    private class Json {
        public String rt;
    }

    /**
     * Builds a JSON array of uploaded DTOs followed by deletion entries, or returns null when
     * nothing was added or deleted. For example, one uploaded picture and deleted id "7" give
     * [{"name":...,"interfaceDataId":...},{"id":"7"}]. If pictures were queued but none uploaded
     * and nothing was deleted, the result is "[]".
     */
    private String getDTOJson() {
        String s;
        if (addDatas.size() != 0 || deldataIds.size() != 0) {
            s = "[";
            for (DTO dto : Dtos) {
                String str = "{\"name\":" + quote(dto.name) + "," + "\"url\":" + quote(dto.url) + "," + "\"size\":" + quote(dto.size) + "," + "\"suffix\":" + quote(dto.suffix) + "," + "\"dataType\":" + quote(dto.dataType) + "," + "\"interfaceDataId\":" + quote(dto.interfaceDataId) + "},";
                s += str;
            }

            for (String id : deldataIds) {
                String ids = "{\"id\":\"" + id + "\"},";
                s += ids;
            }

            if (!TextUtils.isEmpty(s)) {
                // Drops the comma after the last entry before closing the array.
                s = (s.endsWith(",") ? s.substring(0, s.length() - 1) : s) + "]";
            }

        } else {
            s = null;
        }

        return s;
    }

    /**
     * Gson escapes the value as a JSON string; a null value becomes the quoted text "null", since
     * String.valueOf turns null into "null".
     */
    private String quote(String value) {
        return gson.toJson(String.valueOf(value));
    }

    /**
     * Update response; the edited note comes back under notecontent.
     */
    private class JsonNote {
        public Note notecontent;
    }

    /**
     * Also counts the pictures uploaded and registered so far.
     */
    private int uploadCount = 0;

    @SuppressWarnings("unchecked")
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // Registration succeeded: record the DTO for the current picture, advance to the
                // next one, and either upload it or send the note.
                Json json = gson.fromJson(msg.obj.toString(), new TypeToken<Json>() {
                }.getType());
                DTO dto = new DTO();
                dto.dataType = 2 + "";
                dto.interfaceDataId = json.rt;
                dto.name = addDatas.get(uploadCount).get(name);
                dto.size = addDatas.get(uploadCount).get(size);
                // The suffix is the configured imageSuffix without its dot, as in addNewNoteFile.
                dto.suffix = AbleApplication.config.getPicMess("imageSuffix", "").replace(".", "");
                dto.url = uploadUrl.startsWith("http://") ? uploadUrl : IP.BASE_IMG + uploadUrl;
                Dtos.add(dto);
                uploadCount++;
                showToast("添加第" + uploadCount + "个附件成功！");
                // Each success removes the uploaded picture, which follows the server attachments
                // in the attachment view.
                note_datas.deletePicture(datas.size() - addDatas.size());
                if (addDatas.size() > uploadCount) {
                    uploadImage();
                } else {
                    updateNote(getContent());
                }
                break;
            case 1:
                // Update succeeded: the server's attachments and content replace the note's own
                // before it is returned to the caller.
                pd.dismiss();
                JsonNote jn = gson.fromJson(msg.obj.toString(), new TypeToken<JsonNote>() {
                }.getType());
                note.appDtos = jn.notecontent.appDtos;
                note.content = jn.notecontent.content;
                showToast("修改成功！");
                intent.putExtra("note", note);
                setResult(UPDATESUCCESS, intent);
                finish();
                break;
            case 4:
                // A null URL skips registration, so nothing further is sent from here.
                uploadUrl = (String) msg.obj;
                if (uploadUrl != null) {
                    addNewNoteFile();
                }
                break;
            case 5:
                // The success count is uploadCount. The failure count is worked out from
                // addDatas.size().
                showAlertDialog(uploadCount, addDatas.size() - uploadCount);
                break;
        }
        // Every message is also passed to the base activity.
        return super.handleMessage(msg);
    }

    /**
     * Shows upload counts, for example 1 success and 2 failures out of 3 queued. Confirm sends the
     * note with the pictures uploaded so far; cancel only closes the dialog.
     */
    private void showAlertDialog(int success, int fail) {
        new MyAlertDialog.Builder(this).setGravity(Gravity.CENTER_HORIZONTAL).setTitle("提示").setMessage(
                "成功上传<font color=#17B592>" + success + "</font>个附件,<font color=#fd5f5e>" + fail + "</font>个上传失败,确定要继续添加笔记吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                updateNote(getContent());
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).create().show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean f;
        // Back uses the same unchanged-note check as the left button and consumes the key in both
        // cases.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (!isUpdate && HtmlView.getTextFromHtml(note.content).toString().equals(content.getText().toString()) ){
                finish();
            } else {
                showFinishDialog();
            }
            f = true;
        } else {
            f = super.onKeyDown(keyCode, event);
        }
        return f;
    }



    /**
     * Attachment view with flag 2; its pictures and datas share the same order.
     */
    private MyPictureView1 note_datas;
    /**
     * Every attachment in the view: server ones with an id, new ones without.
     */
    private ArrayList<Map<String, String>> datas;
    /**
     * New pictures not yet uploaded. These are the same map objects as in datas, so removing by
     * reference works on both lists.
     */
    private ArrayList<Map<String, String>> addDatas;
    /**
     * Server attachment entries removed from note.appDtos during deletion.
     */
    private ArrayList<Note.DataAppDto> appDtos;

    @Override
    public void onUpdatePicture(int picIndex, int mpvIndex, boolean isDel, String id) {
        switch (mpvIndex) {
            case 1:
                if (isDel) {
                    imageurl.deletePicture(picIndex);
                    for (int i = 0; i < images.size(); i++) {
                        Map<String, String> map = images.get(i);
                        if (i == picIndex) {
                            images.remove(map);
                            return;
                        }
                    }
                } else {
                    // A new inline image takes its path from the configured imagePath.
                    Map<String, String> map=new HashMap<>();
                    map.put("url", AbleApplication.config.getPicMess("imagePath", ""));
                    images.add(map);
                }
                isUpdate = true;
                break;
            case 2:
                if (isDel) {
                    note_datas.deletePicture(picIndex);
                    for (int i = 0; i < datas.size(); i++) {
                        Map<String, String> map = datas.get(i);
                        if (i == picIndex) {
                            String qid = map.get(this.id);
                            // A map without an id is a new local picture and is dropped from both
                            // lists. A map with an id is a server attachment whose id is queued
                            // for deletion.
                            if (qid==null) {
                                //说明是刚添加的
                                addDatas.remove(map);
                                datas.remove(map);
                            } else {
                                deldataIds.add(map.get(this.id));
                                datas.remove(map);
                            }
                            // Matching server entries are collected first and then removed from
                            // note.appDtos, which avoids changing the list while iterating over
                            // it.
                            if (note.appDtos != null) {
                                for (Note.DataAppDto d : note.appDtos) {
                                    if (d.qDataId.equals(map.get("id"))) {
                                        appDtos.add(d);
                                    }
                                }
                                note.appDtos.removeAll(appDtos);
                            }
                            return;
                        }
                    }
                } else {
                    // A new attachment has no id; its name, path and suffix come from the stored
                    // picture settings, and its size is the file length at imagePath.
                    Map<String, String> map=new HashMap<>();
                    map.put(name, AbleApplication.config.getPicMess("imageName", ""));
                    map.put(url, AbleApplication.config.getPicMess("imagePath", ""));
                    map.put(nameSuffix, AbleApplication.config.getPicMess("imageNameSuffix", ""));
                    map.put(size, String.valueOf(new File(AbleApplication.config.getPicMess("imagePath", "")).length()));
                    addDatas.add(map);
                    datas.add(map);
                }
                isUpdate = true;
                break;

        }
    }

    @Override
    public void showPicture(Bitmap bm) {
        // A null bitmap is ignored.
        if (bm != null) {
            showImage(bm);
        }
    }

    @Override
    public void onAudioClick(int moveIndex, int recordID) {

    }

    private Dialog imagedialog;

    private void showImage(Bitmap bm) {
        // The dialog is created once and reused; each call replaces its content with a new image
        // view.
        if (null == this.imagedialog) {
            this.imagedialog = new Dialog(this, R.style.dialogStyle);
        }
        ImageView image = new ImageView(this);
        image.setImageBitmap(bm);
        image.setBackgroundColor(Color.parseColor("#CC000000"));
        new PhotoViewAttacher(this, image);
        // The image view is sized to AbleApplication.sWidth by AbleApplication.sHeight.
        this.imagedialog.setContentView(image, new ViewGroup.LayoutParams(AbleApplication.sWidth, AbleApplication.sHeight));
        this.imagedialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera writes to the configured imagePath, so an empty path means there is no
        // picture to add.
        if (requestCode == CAMERA && resultCode == Activity.RESULT_OK) {
            String imagePth = AbleApplication.config.getPicMess("imagePath", "");
            if (!TextUtils.isEmpty(imagePth)) {
                note_datas.addLocalPicture(imagePth);

            } else {
                showToast("照片拍摄失败，请重新拍摄");
            }

        } else if (requestCode == PHOTO && resultCode == Activity.RESULT_OK && data != null) {
            // The gallery path is resolved from the returned intent and added to the attachment
            // view.
            note_datas.addLocalPicture(FileUtil.queryPicture(this, data));
        } else if (requestCode == 5 && resultCode == RESULT_OK) {
            finish();
        }
    }
}
