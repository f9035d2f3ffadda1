/*
 * Screen for composing a new forum topic with a title, body text and attachments, which can be
 * photos from the camera or gallery or one recorded MP3 clip. Tapping save validates the input and
 * either posts the topic at once or first uploads each attachment in turn. In that chain,
 * uploadImage sends a file, message 4 returns its URL, addNewBbsFile registers it, and message 0
 * records a DTO and moves on. The images list mirrors the picture view through onUpdatePicture,
 * with uploadCount as the shared cursor. Recording runs MP3Recorder, while a polling thread feeds
 * volume levels to a handler.
 */
package com.ralnoto.wisdomtree.course.forum;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.course.note.activity.DTO;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.recordaudio.RecordPromptView;
import com.ralnoto.wisdomtree.utils.DisplayUtil;
import com.ralnoto.wisdomtree.utils.EmojiFilter;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.utils.UpLoadUtils;
import com.ralnoto.wisdomtree.widget.MyAlertDialog;
import com.ralnoto.wisdomtree.widget.MyPictureView1;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;
import com.kubility.demo.MP3Recorder;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 新建帖子
 */
public class NewBBSTopicActivity extends BaseActivity implements View.OnClickListener, MyPictureView1.OnPictureListener, View.OnTouchListener {
    public final static int CAMERA = 1;// 拍照
    public final static int PHOTO = 2;// 相册
    /**
     * Pictures already uploaded are removed from the front of this view during saving but stay in
     * images, so view indexes lag images indexes by uploadCount.
     */
    private MyPictureView1 bbs_datas; // 展示图片区
    private EditText title_topic, content_topic;
    private TextView select_plate;
    /**
     * One map per attachment, keyed by the constants on the line with dataType and the others;
     * dataType is "2" for a picture and "3" for audio.
     */
    private ArrayList<Map<String, String>> images;
    private RecordPromptView recordPromptView;
    private ImageButton mediaOrImg;
    private MyAlertDialog dialog;
    /**
     * Server-confirmed attachments, filled one per message 0 and serialised by getDTOJson into the
     * final save request.
     */
    private ArrayList<DTO> Dtos;
    private String courseId;
    private String bbsGroupId;
    private String title;
    private String chapterId;
    private String stuClassId;
    private String recruitId;
    private String bbsClassId;
    /**
     * Keeps the class ids passed in by the caller for the plate picker, while bbsClassId may be
     * replaced by the picker's result.
     */
    private String bbsClassIds;
    private String content;
    private String isTeacher;
    /**
     * Map keys for attachment entries; url2 holds "url" and is named so to avoid clashing with the
     * url request field.
     */
    private final String dataType = "dataType", name = "name", url2 = "url", size = "size", nameSuffix = "nameSuffix", suffix = "suffix";
    private String uploadUrl;
    /**
     * Index into images of the attachment being uploaded; reset to 0 before each save attempt and
     * after a status 300 reply.
     */
    private int uploadCount = 0;
    private Intent intent;
    private String from;
    /**
     * Shortest accepted recording in milliseconds; anything shorter is discarded by finishRecord.
     */
    private final long minTime = 1000L;
    private PopupWindow volumePop;
    private long startTime;
    private Button recordAdioBtn;

    private ObtainDecibelThread mThread;
    private ShowVolumeHandler mVolumeHandler;
    /**
     * Length of the held recording in milliseconds, or -1 when none is held; a positive value
     * blocks a second recording.
     */
    private long intervalTime = -1;
    /**
     * Tells onUpdatePicture whether a newly added entry is audio or a picture, so it is set before
     * each addLocalPicture call.
     */
    private boolean isAudio = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_topic_new);
        // The recorder is built once and reused for every recording on this screen.
        recorder = new MP3Recorder(8000);
        mVolumeHandler = new ShowVolumeHandler();
        recordPromptView = new RecordPromptView(this);
        init();
        // The attachment lists are created after init(), which only reads the intent and wires
        // views and never touches them.
        images = new ArrayList<Map<String, String>>();
        Dtos = new ArrayList<DTO>();
    }

    private RelativeLayout imgRL, mediaRL;

    private void init() {
        PageTop pt = (PageTop) findViewById(R.id.pt);
        pt.setRightBtn1(R.drawable.btn_sure, this);
        imgRL = (RelativeLayout) findViewById(R.id.imgRL);
        mediaRL = (RelativeLayout) findViewById(R.id.mediaRL);
        recordAdioBtn = (Button) findViewById(R.id.recordAdioBtn);
        recordAdioBtn.setOnTouchListener(this);
        intent = getIntent();
        courseId = intent.getStringExtra("courseId");
        recruitId = intent.getStringExtra("recruitId");
        stuClassId = intent.getStringExtra("stuClassId");
        chapterId = intent.getStringExtra("chapterId");
        bbsClassIds = intent.getStringExtra("bbsClassIds");
        // Both class id fields start from the same "bbsClassIds" extra; only bbsClassId is
        // overwritten when a plate is picked.
        bbsClassId = intent.getStringExtra("bbsClassIds");
        bbsGroupId = intent.getStringExtra("bbsGroupId");
        isTeacher = intent.getStringExtra("isTeacher");
        from = intent.getStringExtra("from");
        findViewById(R.id.selectImgRL).setVisibility(View.VISIBLE);
        LinearLayout selectImgRL = (LinearLayout) findViewById(R.id.selectImgRL);
        selectImgRL.setVisibility(View.VISIBLE);
        View line = findViewById(R.id.line);
        line.setVisibility(View.VISIBLE);
        findViewById(R.id.cameraBtn).setOnClickListener(this);
        findViewById(R.id.phoneBtn).setOnClickListener(this);
        mediaOrImg = (ImageButton) findViewById(R.id.mediaOrImg);
        mediaOrImg.setOnClickListener(this);
        bbs_datas = (MyPictureView1) findViewById(R.id.note_datas);
        // The view itself allows 9 items, but the camera, gallery and record handlers refuse new
        // items once getAddCount reaches 3.
        bbs_datas.setMaxCount(9);
        bbs_datas.setOnPictureListener(this);
        bbs_datas.setHaveDel(true);
        title_topic = (EditText) findViewById(R.id.title_topic);
        content_topic = (EditText) findViewById(R.id.content_topic);
        findViewById(R.id.tv_warn).setVisibility(View.VISIBLE);
        findViewById(R.id.line_plate_top).setVisibility(View.VISIBLE);
        pt.setText("新建话题");
        title_topic.setHint("请输入标题");
        content_topic.setHint("[温馨提示]请大家不要恶意刷帖，一经查出会扣分或关闭其发帖功能。");
        select_plate = (TextView) findViewById(R.id.select_plate);
        // Opened from "main", the plate selector is hidden, so the topic keeps the ids passed in
        // the intent.
        if (from != null && "main".equals(from)) {
            select_plate.setVisibility(View.GONE);
        } else {
            select_plate.setVisibility(View.VISIBLE);
            select_plate.setOnClickListener(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 300 comes from the plate picker and is checked before requestCode, so it
        // wins whatever request started it.
        if (resultCode == 300) {
            bbsGroupId = data.getStringExtra("bbsGroupId");
            bbsClassId = data.getStringExtra("bbsClassId");
            chapterId = data.getStringExtra("chapterId");
            String chapOrplate = data.getStringExtra("chapOrplate");
            String name = data.getStringExtra("name");
            String chineseOrderNumber = data.getStringExtra("chineseOrderNumber");
            // The label changes only when at least one id came back, so an empty result leaves the
            // previous choice shown.
            if (!(bbsGroupId == null && bbsClassId == null && chapterId == null)) {
                if ("chap".equals(chapOrplate)) {
                    if (TextUtils.isEmpty(chineseOrderNumber)) {
                        select_plate.setText(name);
                    } else {
                        // A chapter with order number "三" and name "Intro" is shown as 第三章(Intro).
                        select_plate.setText("第" + chineseOrderNumber + "章(" + name + ")");
                    }
                } else {
                    select_plate.setText(name);
                }
            }
        } else if (requestCode == CAMERA && resultCode == RESULT_OK) {
            // The camera wrote to the path that makeCamera stored under "imagePath", so the same
            // key is read back here.
            String path = AbleApplication.config.getPicMess("imagePath", "");
            if (!TextUtils.isEmpty(path)) {
                if (bbs_datas.getVisibility() == View.GONE) {
                    bbs_datas.setVisibility(View.VISIBLE);
                }
                isAudio = false;
                bbs_datas.addLocalPicture(path);
            } else {
                showToast("照片拍摄失败，请重新拍摄");
            }
        } else if (requestCode == PHOTO && resultCode == RESULT_OK && data != null) {
            isAudio = false;
            // Gallery results are resolved to a file path by FileUtil.queryPicture from the
            // returned intent.
            bbs_datas.addLocalPicture(FileUtil.queryPicture(this, data));
            bbs_datas.setVisibility(View.VISIBLE);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onStop() {
        // The dialog is dropped on stop so showBbsInfoDialog builds a fresh one the next time it
        // is needed.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    /**
     * Sends the follow-up request for a topic made in role "2", using the new topic's id; the
     * reply arrives as message 6, which handleMessage ignores.
     */
    private void afterNewBBS(NEWBBSTopic bbsDtoApp) {
        hashMap.clear();
        hashMap.put("enterIntoType", isTeacher);
        hashMap.put("userId", AbleApplication.userId);
        hashMap.put("recruitId", recruitId);
        hashMap.put("bbsId", String.valueOf(bbsDtoApp.id));
        hashMap.put("groupId", bbsGroupId);
        hashMap.put("courseId", courseId);
        ThreadPoolUtils.execute(handler, afterNewBBS, hashMap, 6);
    }

    /**
     * Posts a topic with no attachments; the reply is handled as message 1. The shared hashMap is
     * cleared first because every request in this class refills it.
     */
    private void creatTopic() {
        hashMap.clear();
        hashMap.put("bbsDto.title", title);
        hashMap.put("bbsDto.bbsShare.recruit.id", recruitId);
        hashMap.put("bbsDto.user.id", AbleApplication.userId);
        hashMap.put("bbsDto.course.courseId", courseId);
        // The student class id is sent only when isTeacher is "1".
        if ("1".equals(isTeacher)) {
            hashMap.put("bbsDto.stuClass.id", stuClassId);
        }
        hashMap.put("bbsDto.bbsClass.id", bbsClassId);
        hashMap.put("bbsDto.bbsShare.bbsGroup.id", bbsGroupId);
        hashMap.put("bbsDto.bbsShare.chapter.id", chapterId);
        hashMap.put("bbsDto.isTeacher", isTeacher);
        hashMap.put("bbsDto.content", content);
        ThreadPoolUtils.execute(handler, url, hashMap, 1);
    }

    /**
     * Same fields as creatTopic plus jsonData listing the uploaded attachments; the reply arrives
     * as message 2 after the last upload.
     */
    private void addNewBbs() {
        hashMap.clear();
        hashMap.put("bbsDto.title", title);
        hashMap.put("bbsDto.bbsShare.recruit.id", recruitId);
        hashMap.put("bbsDto.user.id", AbleApplication.userId);
        hashMap.put("bbsDto.course.courseId", courseId);
        if ("1".equals(isTeacher)) {
            hashMap.put("bbsDto.stuClass.id", stuClassId);
        }
        hashMap.put("bbsDto.bbsClass.id", bbsClassId);
        hashMap.put("bbsDto.bbsShare.bbsGroup.id", bbsGroupId);
        hashMap.put("bbsDto.bbsShare.chapter.id", chapterId);
        hashMap.put("bbsDto.isTeacher", isTeacher);
        hashMap.put("bbsDto.content", content);
        hashMap.put("jsonData", getDTOJson());
        ThreadPoolUtils.execute(handler, url, hashMap, 2);
    }

    /**
     * Builds a JSON array by string concatenation and returns null when there are no DTOs. With
     * two DTOs the loop yields "[{...},{...}," and the last character is then replaced by "]".
     */
    private String getDTOJson() {
        String json;
        if (Dtos == null || Dtos.size() == 0) {
            json = null;
        } else {
            json = "[";
            for (DTO dto : Dtos) {
                String strs = "{\"name\":\"" + dto.name + "\",\"url\":\"" + dto.url + "\",\"size\":\"" + dto.size + "\",\"suffix\":\"" + dto.suffix + "\",\"dataType\":\"" + dto.dataType + "\",\"interfaceDataId\":\"" + dto.interfaceDataId + "\"},";
                json = json + strs;
            }
            if (!TextUtils.isEmpty(json))
                json = json.substring(0, json.length() - 1) + "]";
        }
        return json;
    }

    /**
     * Registers one uploaded file with the server; its reply, handled as message 0, carries the id
     * kept as interfaceDataId.
     */
    private final String urlNewBbsFile = IP.ONLINE + "/onlineSchool/app/addOnlineData";

    private void addNewBbsFile() {
        hashMap.clear();
        hashMap.put(name, images.get(uploadCount).get("name"));
        hashMap.put(url2, uploadUrl.startsWith("http://") ? uploadUrl : IP.BASE_IMG + uploadUrl);
        hashMap.put("userId", AbleApplication.userId);
        hashMap.put("size", images.get(uploadCount).get("size"));
        hashMap.put("suffix", images.get(uploadCount).get("suffix"));
        hashMap.put("dataType", images.get(uploadCount).get("dataType"));
        ThreadPoolUtils.execute(handler, urlNewBbsFile, hashMap, 0);
    }

    /**
     * Uploads only the attachment at uploadCount; the next one starts when message 0 arrives, so
     * uploads never overlap.
     */
    private void uploadImage() {
        HashMap<String, File> files = new HashMap<String, File>();
        if (uploadCount <= images.size() - 1) {
            // The file is compressed to fit 480 by 800; if no compressed path comes back, the
            // original file at "url" is sent unchanged.
            String imgPath = FileUtil.getCompressImagePath(images.get(uploadCount).get("url"), 480, 800);
            if (TextUtils.isEmpty(imgPath)) {
                files.put(images.get(uploadCount).get("nameSuffix"), new File(images.get(uploadCount).get("url")));
            } else {
                // The stored size is updated to the compressed file's length so that later
                // requests report the bytes actually sent.
                images.get(uploadCount).put(size, String.valueOf(new File(imgPath).length()));
                files.put(images.get(uploadCount).get("nameSuffix"), new File(imgPath));
            }
            // The file is sent under its nameSuffix key, such as "BBS.mp3" for a recording.
            UpLoadUtils.upLoadFile(this, handler, files, 0, 0);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Any reply ends the progress dialog first, including replies that start another upload
        // step.
        if (pd.isShowing()) {
            pd.dismiss();
        }
        Json json;
        switch (msg.what) {
            // Status 300 drops the confirmed attachment entries and resets the counter before
            // showing the wait dialog, so the next save uploads every attachment again. Returning
            // here skips super.handleMessage.
            case -2:
                if (msg.obj != null) {
                    String jsonStr = msg.getData().getString("json");
                    // On this path msg.obj is only null-checked, and the status is read from the
                    // "json" string in the message's data bundle.
                    JsonSendBBS jsonSenndBBS = gson.fromJson(jsonStr, new TypeToken<JsonSendBBS>() {
                    }.getType());
                    if (jsonSenndBBS.status == 300) {
                        Dtos.clear();
                        uploadCount = 0;
                        showBbsInfoDialog();
                    } else {
                        // For any other status, msg.obj itself is shown as a toast.
                        showToast((String) msg.obj);
                    }
                    return false;
                }
                break;
            case 4:
                // obj is read as the uploaded file's URL; a null URL or an index past the list
                // stops the chain here.
                uploadUrl = (String) msg.obj;
                if (uploadUrl != null && uploadCount < images.size()) {
                    addNewBbsFile();
                }
                break;
            case 0:
                // rt in the reply becomes the attachment's interfaceDataId.
                json = gson.fromJson(msg.obj.toString(), type);
                DTO dto = new DTO();
                dto.dataType = images.get(uploadCount).get("dataType");
                dto.interfaceDataId = json.rt;
                dto.name = images.get(uploadCount).get(name);
                dto.size = images.get(uploadCount).get("size");
                dto.suffix = images.get(uploadCount).get("suffix");
                dto.url = uploadUrl.startsWith("http://") ? uploadUrl : IP.BASE_IMG + uploadUrl;
                Dtos.add(dto);
                // Incremented only after the DTO is built, because every lookup above still needs
                // the current index.
                uploadCount++;
                showToast("添加第" + uploadCount + "个附件成功！");
                // Removes the uploaded picture from the front of the view. For example, after 2 of
                // 3 uploads the view holds only the third picture, which is images[2].
                bbs_datas.deletePicture(0);
                // With 3 attachments, uploadCount goes 1, 2, 3, and at 3 the loop stops and the
                // topic is saved.
                if (images.size() > uploadCount) {
                    uploadImage();
                } else {
                    addNewBbs();
                }
                break;
            case 1:
                if (!isFinishing()) {
                    pd.dismiss();
                }
                showToast("创建成功！");
                json = gson.fromJson((String) msg.obj, type);
                // The reply's topic is completed locally with the submitted fields and the current
                // user, and then returned to the caller.
                json.bbsDtoApp.isTeacher = Integer.parseInt(isTeacher);
                json.bbsDtoApp.bbsClassId = bbsClassId;
                json.bbsDtoApp.content = content;
                json.bbsDtoApp.title = title;
                json.bbsDtoApp.recruitId = recruitId;
                // createTimeLong is formatted as month-day/24-hour time, for example 03-07/14:05.
                json.bbsDtoApp.createTime = DateFormat.format("MM-dd/kk:mm", json.bbsDtoApp.createTimeLong).toString();
                json.bbsDtoApp.user = json.bbsDtoApp.new User();
                json.bbsDtoApp.user.realName = AbleApplication.config.getUser("realName");
                json.bbsDtoApp.user.id = AbleApplication.userId;
                json.bbsDtoApp.user.headPicUrl = AbleApplication.config.getUser("headPic");
                json.bbsDtoApp.bbsGroup = json.bbsDtoApp.new BBSGroup();
                json.bbsDtoApp.bbsGroup.id = bbsGroupId;
                // The result reuses the intent that started this activity, so it also carries the
                // caller's original extras besides "Topic".
                intent.putExtra("Topic", json.bbsDtoApp);
                // Role "2" also triggers the follow-up request in afterNewBBS before the screen
                // closes.
                if (isTeacher.equals("2")) {
                    afterNewBBS(json.bbsDtoApp);
                }
                setResult(600, intent);
                finish();
                break;
            case 2:
                json = gson.fromJson((String) msg.obj, type);
                if (isTeacher.equals("2")) {
                    afterNewBBS(json.bbsDtoApp);
                }
                // Unlike message 1, the attachment path returns result 600 with no topic data.
                setResult(600);
                finish();
                break;
            default:
                break;
        }
        return super.handleMessage(msg);
    }

    /**
     * The dialog is built once and reused until onStop clears it; its button only closes it.
     */
    private void showBbsInfoDialog() {
        if (!isFinishing()) {
            if (dialog == null) {
                dialog = new MyAlertDialog.Builder(this).setTitle("提示")
                        .setMessage("这么快又有话要说？先喝杯茶喘口气吧。")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create();
            }
            dialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Title and content are trimmed before the emoji and empty checks, so input made only
            // of spaces counts as empty.
            case R.id.rightBtn1:// 保存
                title = title_topic.getText().toString().trim();
                content = content_topic.getText().toString().trim();
                if (EmojiFilter.containsEmoji(title) || EmojiFilter.containsEmoji(content)) {
                    showToast("暂不支持表情，请重新输入");
                } else {
                    if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
                        showToast("请填写完整！");
                    } else if (from != null && "new".equals(from) && (bbsGroupId == null)) {
                        showToast("请先选择板块！");
                        Intent intent = new Intent(this, NewBBSTalkPlateActivity.class);
                        intent.putExtra("from", "newtopic");
                        intent.putExtra("recruitId", recruitId);
                        intent.putExtra("bbsClassIds", bbsClassIds);
                        intent.putExtra("courseId", courseId);
                        startActivityForResult(intent, 300);
                        if (!isFinishing()) {
                            pd.dismiss();
                        }
                    } else {
                        if (!isFinishing()) {
                            pd.show();
                        }
                        // Starting from index 0 with an empty DTO list means a retried save
                        // uploads every attachment again.
                        if (images.size() > 0) {
                            Dtos.clear();
                            uploadCount = 0;
                            uploadImage();
                        } else {
                            creatTopic();
                        }
                    }
                }
                break;
            case R.id.select_plate:// 版块
                Intent intent = new Intent(this, NewBBSTalkPlateActivity.class);
                intent.putExtra("from", "newtopic");
                intent.putExtra("recruitId", recruitId);
                intent.putExtra("bbsClassIds", bbsClassIds);
                intent.putExtra("courseId", courseId);
                startActivityForResult(intent, 300);
                break;
            case R.id.mediaOrImg:// 图片和音频切换
                if (imgRL.getVisibility() == View.VISIBLE) {
                    imgRL.setVisibility(View.GONE);
                    mediaRL.setVisibility(View.VISIBLE);
                    mediaOrImg.setBackgroundResource(R.drawable.note_bottom_photo);
                } else {
                    imgRL.setVisibility(View.VISIBLE);
                    mediaRL.setVisibility(View.GONE);
                    mediaOrImg.setBackgroundResource(R.drawable.audio_reply);
                }
                break;
            case R.id.cameraBtn:// 拍照
                // The camera needs storage; the limit check comes first, and a missing SD card
                // ends the click with a toast.
                if (bbs_datas.getAddCount() >= 3) {
                    showToast("最多只能添加&nbsp;<font color='#17B592'>3</font>&nbsp;个附件哦!");
                } else {
                    if (!FileUtil.isSDCard()) {
                        showToast("SD卡不可用");
                        return;
                    }
                    makeCamera();
                }
                break;
            case R.id.phoneBtn:// 相册
                if (bbs_datas.getAddCount() >= 3) {
                    showToast("最多只能添加&nbsp;<font color='#17B592'>3</font>&nbsp;个附件哦!");
                } else {
                    makePhoto();
                }
                break;
        }
    }

    // 打开照相机
    public void makeCamera() {
        FileUtil.initImagePath(null);
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(AbleApplication.config.getPicMess("imagePath", ""))));
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        startActivityForResult(intent, CAMERA);
    }

    // 打开相册
    public void makePhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        intent.putExtra("crop", true);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTO);
    }

    @Override
    public void showPicture(Bitmap bm) {

    }

    /**
     * 更新图片状态
     *
     * @param picIndex 图片的位置
     * @param isDel    是否是删除
     */
    @Override
    public void onUpdatePicture(int picIndex, int mpvIndex, boolean isDel, String id) {
        if (isDel) {// 删除
            bbs_datas.deletePicture(picIndex);
            for (int i = 0; i < images.size(); i++) {
                Map<String, String> imageMap = images.get(i);
                if (i == picIndex + uploadCount) {
                    // Deleting the recording resets intervalTime to -1 so a new clip can be
                    // recorded.
                    if (imageMap.get(suffix).equals("mp3")) {
                        intervalTime = -1;
                    }
                    images.remove(imageMap);
                    if (images.size() == 0 && bbs_datas.getVisibility() == View.VISIBLE) {
                        bbs_datas.setVisibility(View.GONE);
                    }
                    break;
                }
            }
        } else {
            // New entries take their details from the config values written when the picture was
            // taken or chosen, or from the fixed recording path when isAudio is set.
            Map<String, String> imageMap = new HashMap<String, String>();
            if (isAudio) {
                imageMap.put(name, "BBS");
                imageMap.put(url2, MP3Recorder.FILEPATH);
                imageMap.put(nameSuffix, "BBS.mp3");
                // For audio, size holds the clip length in milliseconds rather than bytes; a 3500
                // ms clip stores "3500".
                imageMap.put(size, intervalTime + "");
                imageMap.put(dataType, "3");
                imageMap.put(suffix, "mp3");
            } else {
                imageMap.put(name, AbleApplication.config.getPicMess("imageName", ""));
                imageMap.put(url2, AbleApplication.config.getPicMess("imagePath", ""));
                imageMap.put(nameSuffix, AbleApplication.config.getPicMess("imageNameSuffix", ""));
                imageMap.put(size, String.valueOf(new File(AbleApplication.config.getPicMess("imagePath", "")).length()));
                imageMap.put(dataType, "2");
                imageMap.put(suffix, AbleApplication.config.getPicMess("imageSuffix", "").replace(".", ""));
            }
            images.add(imageMap);
        }
    }

    @Override
    public void onAudioClick(int position, int mpvIndex) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN://按下
                if (bbs_datas.getAddCount() >= 3) {
                    showToast("最多只能添加&nbsp;<font color='#17B592'>3</font>&nbsp;个附件哦!");
                } else {
                    // A positive intervalTime means a clip is already attached, and only one
                    // recording is allowed.
                    if (intervalTime > 0) {
                        showToast("一次只能上传&nbsp;<font color='#17B592'>1</font>&nbsp;个语音附件哦!");
                        return false;
                    }
                    startTime = System.currentTimeMillis();
                    recordAdioBtn.setText("松开，发送");
                    recordAdioBtn.setBackgroundResource(R.drawable.recording_audio_bt_style);
                    initDialogAndStartRecord();
                    recordPromptView.mVolumeLay.setVisibility(View.VISIBLE);
                    recordPromptView.mExitLay.setVisibility(View.GONE);
                }
                break;
            case MotionEvent.ACTION_MOVE://移动
                // Move, up and cancel repeat the down conditions, so they act only when a
                // recording could have been started.
                if (bbs_datas.getAddCount() < 3 && intervalTime <= 0) {
                    // 上滑出按钮即取消录音
                    if (event.getY() < -10) {
                        recordAdioBtn.setText("语音回复，按住说话");
                        mIsCancel = true;
                        recordPromptView.mExitLay.setVisibility(View.VISIBLE);
                        recordPromptView.mVolumeLay.setVisibility(View.GONE);
                    } else {
                        mIsCancel = false;
                        recordPromptView.mExitLay.setVisibility(View.GONE);
                        recordPromptView.mVolumeLay.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case MotionEvent.ACTION_UP://离开
                if (bbs_datas.getAddCount() < 3 && intervalTime <= 0) {
                    recordAdioBtn.setText("语音回复，按住说话");
                    volumePop.dismiss();
                    recordAdioBtn.setBackgroundResource(R.drawable.record_audio_bt_style);
                    if (!mIsCancel) {
                        finishRecord();
                    } else {
                        cancelRecord();
                    }
                    mIsCancel = false;
                }
                break;
            case MotionEvent.ACTION_CANCEL://cancel
                if (bbs_datas.getAddCount() < 3 && intervalTime <= 0) {
                    recordAdioBtn.setText("语音回复，按住说话");
                    recordAdioBtn.setBackgroundResource(R.drawable.record_audio_bt_style);
                    cancelRecord();
                }
                break;

        }
        return false;
    }

    private void initDialogAndStartRecord() {
        // The popup is square, 200 dp on each side, and is built once and shown again for later
        // recordings.
        int height = DisplayUtil.dip2px(this, 200);

        if (volumePop == null) {
            volumePop = new PopupWindow(recordPromptView.createContentView());
            volumePop.setHeight(height);
            volumePop.setWidth(height);
        }
        startRecording();
        volumePop.showAtLocation(content_topic, Gravity.CENTER, 0, 0);
    }

    /**
     * Duration is measured from the touch-down time; a 600 ms press is under minTime, so its file
     * is deleted and intervalTime goes back to -1.
     */
    private void finishRecord() {
        stopRecording();
        volumePop.dismiss();

        intervalTime = System.currentTimeMillis() - startTime;
        if (intervalTime < minTime) {
            showToast("时间太短！");
            File file = new File(MP3Recorder.FILEPATH);
            intervalTime = -1;
            file.delete();

        } else {
            if (bbs_datas.getVisibility() == View.GONE) {
                bbs_datas.setVisibility(View.VISIBLE);
            }
            isAudio = true;
            // The view is given the name and suffix of the recording before the file is added.
            bbs_datas.setName("BBS", "mp3");
            bbs_datas.addLocalPicture(MP3Recorder.FILEPATH);
        }
    }

    /**
     * Stops the recorder and deletes its file without touching intervalTime, so an earlier valid
     * clip is not affected.
     */
    private void cancelRecord() {
        stopRecording();
        volumePop.dismiss();
        showToast("取消录音！");
        File file = new File(MP3Recorder.FILEPATH);
        file.delete();
    }


    @SuppressLint("HandlerLeak")
    class ShowVolumeHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            int volume = msg.what;
            recordPromptView.mVolumeViewer.setVolumeValue(volume);
        }
    }

    /******************************
     * 录音相关
     *******************************/
    private MP3Recorder recorder;
    /**
     * Set while the finger is slid above the record button; release then discards the clip instead
     * of keeping it.
     */
    private boolean mIsCancel = false;


    /**
     * The recorder is started before the polling thread, so the first poll 200 ms later reads a
     * running recorder.
     */
    private void startRecording() {
        recorder.start();
        mThread = new ObtainDecibelThread();
        mThread.start();
    }

    /**
     * The thread is stopped only through its flag, so it may finish one more sleep and poll before
     * exiting.
     */
    private void stopRecording() {
        if (mThread != null) {
            mThread.exit();
            mThread = null;
        }
        if (recorder != null) {
            recorder.stop();
        }
    }

    /**
     * Polls the recorder about every 200 ms and forwards non-zero levels to mVolumeHandler; a
     * level of 0 is not sent.
     */
    private class ObtainDecibelThread extends Thread {

        /**
         * volatile so that exit(), called on the UI thread, is seen by the polling loop.
         */
        private volatile boolean running = true;

        public void exit() {
            running = false;
        }

        @Override
        public void run() {
            while (running) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                int volume = recorder.getVolumn();

                if (volume != 0) {
                    mVolumeHandler.sendEmptyMessage(volume);
                }
            }
        }
    }

    /**
     * Reply shape read on message -2, where status 300 triggers the wait-before-posting dialog.
     */
    public class JsonSendBBS {
        public int status;
        public String msg;
    }

    /**
     * Gson type used to parse upload, save and create replies into Json.
     */
    private Type type = new TypeToken<Json>() {
    }.getType();

    /**
     * rt carries the id of a registered attachment, and bbsDtoApp carries the topic returned by a
     * save.
     */
    private class Json {
        public String rt;
        private NEWBBSTopic bbsDtoApp;
    }

    /**
     * Save endpoint shared by creatTopic and addNewBbs; afterNewBBS is the follow-up endpoint for
     * role "2".
     */
    private String url = IP.ONLINE + "/onlineSchool/app/saveOrUpdateBBS2";
    private String afterNewBBS = IP.ONLINE + "/onlineSchool/app/bbsApp/PushMessageOrNotice";
}
