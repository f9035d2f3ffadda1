/*
 * Builds homework answer views from QuestionInfo data for up to three question levels and keeps
 * the state those views need afterwards. initView chooses by type code between single or multiple
 * choice rows, a text box with file tiles, or nested child views, and appends a hidden answer,
 * analysis and remark panel for each. After building, updateSingleOption and updateMoreOption
 * toggle option rows, setCurrentAddImgObj followed by addDataImg or deleteDataImg edits a file
 * grid, and showAnswerView reveals the panels; answer changes go out through
 * onContentChangeListener. setActionLimit must run before building, since isShow fixes editability
 * and option shuffling.
 */
package com.ralnoto.wisdomtree.course.homework.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.utils.DisplayUtil;
import com.ralnoto.wisdomtree.widget.HtmlView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * 类名QuestionViewUtil
 * 布局工具类，用于新建答题界面时的控件的添加
 */
public class QuestionViewUtil extends BaseUtil {

    /**
     * These four strings are the answer kinds passed to onContentChangeListener and stored in
     * OptionLayoutObject.type: radio and checkbox come from option rows, input from the text box
     * and data from file tiles.
     */
    public static final String typeCheckbox = "checkbox";
    public static final String typeData = "data";
    public static final String typeInput = "input";
    public static final String typeRadio = "radio";

    /**
     * 是否为查看模式（不可编辑、显示答案解析）
     */
    private boolean isShow;

    /**
     * img文件类型后缀
     */
    private final String imgType = "jpg,jpeg,jpeg2000,png,bmp,gif,tif,tiff,psd,swf,svg,pcx,dxf,wmf,emf,lic,fli,flc,eps,tga";
    /**
     * 文件类型后缀
     */
    private final String documentType = "doc,docx,ppt,pptx,xls,xlsx";
    /**
     * 保存已添加的图片框对象
     * String ：问题id
     * ArrayList：该问题下的图片框对象，添加图片按钮不在其中
     */
    private HashMap<String, ArrayList<AddImgObject>> addImgObjMaps;
    /**
     * 存放选项框对象
     * String ：每道题生成id
     */
    private HashMap<String, OptionLayoutObject> optionLaoutObjMaps;
    /**
     * 存放每道多选题已选择的选择id
     * String:问题id
     * String:选项id以逗号隔开
     */
    private HashMap<String, String> questonIds;
    /**
     * 解析和答案的界面
     * String:id
     * View:解析控件
     */
    private HashMap<String, View> answerViewMap;
    /**
     * 当前点击选择的添加图片按钮
     * 用户选择完照片后，通过当前添加按钮，更新界面
     */
    private AddImgObject currentAddObj;
    /**
     * 选项随机排序的集合
     * Integer：题目位置
     * int[]：问题的选项排序
     */
    private HashMap<Integer, int[]> sortMap;
    /**
     * 白色
     */
    private int white;
    /**
     * 绿色
     */
    private int green;
    /**
     * 灰色
     */
    private int back6;
    /**
     * 选中框的背景色
     */
    private int selBg;
    /**
     * 未选中框的背景色
     */
    private int unSelBg;
    /**
     * 判断框选中背景色
     */
    private int judgeSelBg;

    public QuestionViewUtil(Context context, View.OnClickListener onClickListener, OnContentChangeListener onContentChangeListener) {
        super(context, onClickListener, onContentChangeListener);
        // Every lookup map is keyed by question id except sortMap, which is keyed by display
        // position.
        addImgObjMaps = new HashMap<String, ArrayList<AddImgObject>>();
        optionLaoutObjMaps = new HashMap<String, OptionLayoutObject>();
        questonIds = new HashMap<String, String>();
        answerViewMap = new HashMap<String, View>();
        sortMap = new HashMap<Integer, int[]>();
        // White and green paint a selected option and back6 an unselected one; the three drawable
        // ids are the matching backgrounds of the option letter, with judgeSelBg used for code 14
        // rows.
        white = Color.parseColor("#FFFFFF");
        green = Color.parseColor("#ff00c896");
        back6 = Color.parseColor("#666666");
        selBg = R.drawable.btn_item_done;
        unSelBg = R.drawable.btn_item;
        judgeSelBg = R.drawable.sel_btn_item;
    }

    /**
     * 方法功能描述
     * 是否可点击
     *
     * @param isShow true：不可编辑、需要显示答案解析等 false：可编辑
     */
    public void setActionLimit(boolean isShow) {
        // isShow is only read while views are built, so it must be set before initView; changing
        // it later does not alter views already created.
        this.isShow = isShow;
    }

    /**
     * 方法功能描述
     * 初始化标题添加音频
     *
     * @param voicePlayUtil 音频util对象
     * @param listenerUrl   音频url
     * @return 音频布局
     */
    public View initVoiceLyaout(VoicePlayUtil voicePlayUtil, String listenerUrl) {
        View voiceView = View.inflate(context, R.layout.course_homework_intellligent_voice, null);
        View pause = voiceView.findViewById(R.id.pause);
        pause.setOnClickListener(onClickListener);
        // The pause view carries the audio URL as its tag so the shared click listener can tell
        // what to play.
        pause.setTag(listenerUrl);
        TextView curTime = (TextView) voiceView.findViewById(R.id.current);
        SeekBar seekBar = (SeekBar) voiceView.findViewById(R.id.seekBar);
        // The seek bar is disabled so it only shows progress and cannot be dragged; voicePlayUtil
        // receives all four views to update during playback.
        seekBar.setEnabled(false);
        TextView totalTime = (TextView) voiceView.findViewById(R.id.total);
        voicePlayUtil.setTags(pause, curTime, seekBar, totalTime);
        return voiceView;
    }

    /**
     * 方法功能描述
     * 初始化问题
     *
     * @param queInfo 题目实体
     * @param id      题目构造实体
     * @return 布局界面
     */
    public View initView(QuestionInfo queInfo, HomeworkMakeActivity.QuestionId id) {
        View queView = View.inflate(context, R.layout.activity_homework_make_que, null);
        View topLine = queView.findViewById(R.id.topLine);
        // A top-level question hides its top divider; children show theirs except the first one.
        topLine.setVisibility(View.GONE);
        TextView queType = (TextView) queView.findViewById(R.id.queType);
        TextView queName = (TextView) queView.findViewById(R.id.queName);
        RelativeLayout imgLayout = (RelativeLayout) queView.findViewById(R.id.imgLayout);
        LinearLayout contentLayout = (LinearLayout) queView.findViewById(R.id.contentLayout);
        View bottomLine = queView.findViewById(R.id.bottomLine);
        bottomLine.setVisibility(View.VISIBLE);
        // Images embedded in the HTML title are extracted apart from its plain text, so they can
        // be laid out as tiles beside the attachments.
        String[] paths = HtmlView.getImgSrcs(queInfo.firstname);
        String title = HtmlView.getTextFromHtml(queInfo.firstname);
        // The title row is hidden when the text is empty, or for type code 4 when the text is the
        // word null in any letter case.
        if (TextUtils.isEmpty(title) || ("4".equals(queInfo.firsttype) && "null".equals(title.toLowerCase()))) {
            queName.setVisibility(View.GONE);
        } else {
            queName.setText(Html.fromHtml(title));
        }
        // The image grid appears when the title holds images or the question has attached files;
        // both kinds share one grid.
        if ((paths != null && paths.length > 0) || (queInfo.firstFileList != null && queInfo.firstFileList.size() > 0)) {
            imgLayout.setVisibility(View.VISIBLE);
            initTitleImg(imgLayout, paths, queInfo.firstFileList, id.questionId);
        }
        // The score suffix is shown only when qscore is non-empty and not "0"; position 3, type
        // name X and score 5 give "3  X。 (5分)".
        if (!TextUtils.isEmpty(queInfo.qscore) && !"0".equals(queInfo.qscore)) {
            queType.setText(id.position + "  " + queInfo.questionTypeName + "。 (" + queInfo.qscore + "分)");
        } else {
            queType.setText(id.position + "  " + queInfo.questionTypeName + "。");
        }

        // Codes 2 and 14 are choice questions answered directly; any other code is a composite
        // with child questions or a fill-in answered with text and files.
        if ("2".equals(queInfo.firsttype) || "14".equals(queInfo.firsttype)) {
            // Options are shuffled only in edit mode, and the result replaces optionList so the
            // answer letters built below follow the order on screen.
            if (!isShow) {
                queInfo.optionList = getRandoms(id.position, queInfo.optionList);
            }
            // An inputtype of radio gives single-choice rows; any other value, including an empty
            // one, gives multiple-choice rows.
            if (typeRadio.equals(queInfo.inputtype)) {
                initSingleView(contentLayout, queInfo.optionList, queInfo.firstid, queInfo.userAnswer, id.position, queInfo.firsttype);
                // Code 14 maps to answer type 4, whose panel shows the matching option's text
                // instead of a letter.
                int type = 1;
                if ("14".equals(queInfo.firsttype)) {
                    type = 4;
                }
                View ansView = initAnswerView(type, queInfo.firstid, queInfo.realAnswer, queInfo.optionList, true, queInfo.remark, true, queInfo.analysis, true, false);
                contentLayout.addView(ansView);
            } else {
                initMoreView(contentLayout, queInfo.optionList, queInfo.firstid, queInfo.userAnswer, id.position);
                View ansView = initAnswerView(2, queInfo.firstid, queInfo.realAnswer, queInfo.optionList, true, queInfo.remark, true, queInfo.analysis, true, false);
                contentLayout.addView(ansView);
            }
        } else {
            // A composite gets one child view per child, then a single panel without the
            // correct-answer row (isAnswer false) but with the analysis header turned on.
            if (queInfo.childList != null && queInfo.childList.size() > 0) {
                for (int i = 0; i < queInfo.childList.size(); i++) {
                    QuestionInfo.Child child = queInfo.childList.get(i);
                    // A choice child (code 2 or 14) with an empty inputtype is skipped, yet
                    // numbering still uses i + 1, so the children after it keep their original
                    // numbers.
                    if (!(("2".equals(child.sectype) || "14".equals(child.sectype)) && TextUtils.isEmpty(child.inputtype))) {
                        contentLayout.addView(initChildView(child, id.position, i + 1));
                    }
                }
                View ansView = initAnswerView(3, queInfo.firstid, queInfo.realAnswer, null, false, queInfo.remark, true, queInfo.analysis, true, true);
                contentLayout.addView(ansView);
            } else {
                // Without children the question itself is a fill-in: a text box with its file
                // tiles, then a panel that does show the correct answer.
                contentLayout.addView(initInputView(queInfo.firstid, queInfo.dataList, queInfo.userAnswer, id.position));
                View ansView = initAnswerView(3, queInfo.firstid, queInfo.realAnswer, null, true, queInfo.remark, true, queInfo.analysis, true, false);
                contentLayout.addView(ansView);
            }
        }
        return queView;
    }

    /**
     * 方法功能描述
     * 子问题的问题展示 界面
     * 子问题：如完型、综合等大题中所包含的问题
     *
     * @param oneIndex 大题的位置
     * @param curIndex 当前子问题位置
     * @return 布局
     */
    private View initChildView(QuestionInfo.Child child, int oneIndex, int curIndex) {
        View childView = View.inflate(context, R.layout.activity_homework_make_que, null);
        View topLine = childView.findViewById(R.id.topLine);
        // Only the first child hides its top divider, so dividers sit between consecutive
        // children.
        if (curIndex == 1) {
            topLine.setVisibility(View.GONE);
        }
        TextView queType = (TextView) childView.findViewById(R.id.queType);
        TextView queName = (TextView) childView.findViewById(R.id.queName);
        RelativeLayout imgLayout = (RelativeLayout) childView.findViewById(R.id.imgLayout);
        LinearLayout contentLayout = (LinearLayout) childView.findViewById(R.id.contentLayout);
        String[] paths = HtmlView.getImgSrcs(child.name);
        String title = HtmlView.getTextFromHtml(child.name);
        if (TextUtils.isEmpty(title)) {
            queName.setVisibility(View.GONE);
        } else {
            queName.setVisibility(View.VISIBLE);
            queName.setText(Html.fromHtml(title));
        }
        if ((paths != null && paths.length > 0) || (child.secFileList != null && child.secFileList.size() > 0)) {
            imgLayout.setVisibility(View.VISIBLE);
            initTitleImg(imgLayout, paths, child.secFileList, child.secid);
        }

        // Only code 2 is laid out as choice here; a child with code 14 falls through to the
        // fill-in branch below.
        if ("2".equals(child.sectype)) {
            // The shuffle key is the parent position oneIndex, so every choice child of one parent
            // reads and writes the same sortMap entry.
            if (!isShow) {
                child.optionList = getRandoms(oneIndex, child.optionList);
            }
            if (typeRadio.equals(child.inputtype)) {
                // The score suffix appears only when jihua is non-empty and not "0"; parent 2,
                // child 3 and jihua 4 give "2.3) 单选题。(4分)".
                if (!TextUtils.isEmpty(child.jihua) && !"0".equals(child.jihua)) {
                    queType.setText(oneIndex + "." + curIndex + ") 单选题。(" + child.jihua + "分)");
                } else {
                    queType.setText(oneIndex + "." + curIndex + ") 单选题。");
                }
                // Choice rows report to the listener under the parent position oneIndex, not the
                // child number.
                initSingleView(contentLayout, child.optionList, child.secid, child.userAnswer, oneIndex, child.sectype);
                View ansView = initAnswerView(1, child.secid, child.realAnswer, child.optionList, true, child.remark, true, child.analysis, false, false);
                contentLayout.addView(ansView);
            } else {
                if (!TextUtils.isEmpty(child.jihua) && !"0".equals(child.jihua)) {
                    queType.setText(oneIndex + "." + curIndex + ") 多选题。(" + child.jihua + "分)");
                } else {
                    queType.setText(oneIndex + "." + curIndex + ") 多选题。");
                }
                initMoreView(contentLayout, child.optionList, child.secid, child.userAnswer, oneIndex);
                View ansView = initAnswerView(2, child.secid, child.realAnswer, child.optionList, true, child.remark, true, child.analysis, false, false);
                contentLayout.addView(ansView);
            }
        } else {
            // An empty qTypeName leaves only the number and the optional score in the label.
            if (TextUtils.isEmpty(child.qTypeName)) {
                if (!TextUtils.isEmpty(child.jihua) && !"0".equals(child.jihua)) {
                    queType.setText(oneIndex + "." + curIndex + ") (" + child.jihua + "分)");
                } else {
                    queType.setText(oneIndex + "." + curIndex + ")");
                }
            } else {
                if (!TextUtils.isEmpty(child.jihua) && !"0".equals(child.jihua)) {
                    queType.setText(oneIndex + "." + curIndex + ")" + child.qTypeName + "。(" + child.jihua + "分)");
                } else {
                    queType.setText(oneIndex + "." + curIndex + ")" + child.qTypeName + "。");
                }
            }
            // A child with third-level questions lists them in order, numbered from 1, then adds
            // one panel without the correct-answer row.
            if (child.thirdchild != null && child.thirdchild.size() > 0) {
                for (int i = 0; i < child.thirdchild.size(); i++) {
                    QuestionInfo.ThirdChild thirdChild = child.thirdchild.get(i);
                    contentLayout.addView(initThirdView(thirdChild, oneIndex, curIndex, i + 1));
                }
                View ansView = initAnswerView(3, child.secid, child.realAnswer, null, false, child.remark, true, child.analysis, false, false);
                contentLayout.addView(ansView);
            } else {
                // A child without third-level questions is itself a fill-in, with its file tiles
                // and a panel that shows the correct answer.
                contentLayout.addView(initInputView(child.secid, child.dataList, child.userAnswer, oneIndex));
                View ansView = initAnswerView(3, child.secid, child.realAnswer, null, true, child.remark, true, child.analysis, false, false);
                contentLayout.addView(ansView);
            }
        }
        return childView;
    }

    /**
     * 方法功能描述
     * 子问题的问题展示 界面
     * 第三级问题：根据子问题继续添加的问题，一般均为填空题
     *
     * @param oneIndex 大题的位置
     * @param twoIndex 小题的位置
     * @param curIndex 当前问题位置
     * @return 布局
     */
    private View initThirdView(QuestionInfo.ThirdChild third, int oneIndex, int twoIndex, int curIndex) {
        View childView = View.inflate(context, R.layout.activity_homework_make_que, null);
        View topLine = childView.findViewById(R.id.topLine);
        // The first third-level question hides its top divider, as the first child does.
        if (curIndex == 1) {
            if (curIndex == 1) {
                topLine.setVisibility(View.GONE);
            }
        }
        TextView queType = (TextView) childView.findViewById(R.id.queType);
        TextView queName = (TextView) childView.findViewById(R.id.queName);
        RelativeLayout imgLayout = (RelativeLayout) childView.findViewById(R.id.imgLayout);
        LinearLayout contentLayout = (LinearLayout) childView.findViewById(R.id.contentLayout);
        String[] paths = HtmlView.getImgSrcs(third.name);
        String title = HtmlView.getTextFromHtml(third.name);
        if (TextUtils.isEmpty(title)) {
            queName.setVisibility(View.GONE);
        } else {
            queName.setVisibility(View.VISIBLE);
            queName.setText(Html.fromHtml(title));
        }
        // Labels carry three levels: positions 1, 2 and 3 with no type name and jihua 5 give
        // "1.2.3) (5分)".
        if (TextUtils.isEmpty(third.qTypeName)) {
            if (!TextUtils.isEmpty(third.jihua) && !"0".equals(third.jihua)) {
                queType.setText(oneIndex + "." + twoIndex + "." + curIndex + ") (" + third.jihua + "分)");
            } else {
                queType.setText(oneIndex + "." + twoIndex + "." + curIndex + ")");
            }
        } else {
            if (!TextUtils.isEmpty(third.jihua) && !"0".equals(third.jihua)) {
                queType.setText(oneIndex + "." + twoIndex + "." + curIndex + ")" + third.qTypeName + "。(" + third.jihua + "分)");
            } else {
                queType.setText(oneIndex + "." + twoIndex + "." + curIndex + ")" + third.qTypeName + "。");
            }
        }
        // Only images from the HTML title are tiled here; no attachment list is passed.
        if (paths != null && paths.length > 0) {
            imgLayout.setVisibility(View.VISIBLE);
            initTitleImg(imgLayout, paths, null, third.thirdid);
        }
        contentLayout.addView(initInputView(third.thirdid, third.dataList, third.userAnswer, oneIndex));
        // Third-level panels show the correct answer but never the remark or the analysis, since
        // isRemark and isAnalysis are false.
        View ansView = initAnswerView(3, third.thirdid, third.realAnswer, null, true, third.remark, false, third.analysis, false, false);
        contentLayout.addView(ansView);
        return childView;
    }

    /**
     * 方法功能描述
     * 单选界面添加
     *
     * @param contentLayout 选项的父布局
     * @param options       选项列表
     * @param qid           问题id
     * @param userAnswer    用户答案
     * @param position      问题位置
     */
    private void initSingleView(LinearLayout contentLayout, ArrayList<QuestionInfo.Option> options, String qid,
                                String userAnswer, final int position, String firsttype) {
        // A null option list adds no rows and makes no listener call.
        if (options != null) {
            for (int i = 0; i < options.size(); i++) {
                final QuestionInfo.Option op = options.get(i);
                final OptionLayoutObject optionObj = new OptionLayoutObject();
                View v = View.inflate(context, R.layout.activity_homework_make_choose, null);
                LinearLayout optionLayout = (LinearLayout) v.findViewById(R.id.optionLayout);
                // The row's tag is its OptionLayoutObject, so the shared click listener can hand
                // it back to updateSingleOption.
                optionLayout.setTag(optionObj);
                TextView optionNum = (TextView) v.findViewById(R.id.optionNum);
                final TextView opContent = (TextView) v.findViewById(R.id.optionContent);
                // Letters are drawn only for code 2, so judge rows (code 14) get none. Indices 0
                // to 25 map to A to Z through i + 65, and any later option shows a dot.
                if ("2".equals(firsttype)) {
                    if (i > 25) {
                        optionNum.setText(String.valueOf("."));
                    } else {
                        char c = Character.toChars(i + 65)[0];
                        optionNum.setText(String.valueOf(c));
                    }
                }
                // Paragraph tags are stripped so the option renders inline, and "<α" becomes
                // "&lt;α" so Html.fromHtml does not read it as the start of a tag. The cleaned
                // text is written back into the option, where the judge answer panel later reads
                // it.
                op.content = op.content.replace("</p>", "").replace("<p>", "").replace("<\\/p>", "").replace("<α", "&lt;α");
                // MyImageGetter is the image getter Html.fromHtml calls for img tags in the option
                // HTML.
                opContent.setText(Html.fromHtml(op.content, new MyImageGetter(opContent, op.content), null));
                optionLayout.setOnClickListener(onClickListener);


                // A long press shows the option's image in a dialog when drawables holds one for
                // this text view; with no entry or no drawable it returns false and leaves the
                // event unconsumed. The casts require a BitmapDrawable and a HomeworkMakeActivity
                // context.
                optionLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (drawables.get(opContent) == null) return false;
                        Drawable draw = drawables.get(opContent).get();
                        if (draw == null) return false;
                        Bitmap bm = ((BitmapDrawable) draw).getBitmap();
                        ((HomeworkMakeActivity) context).showImageDialog(bm);
                        return true;
                    }
                });

                optionObj.optionNum = optionNum;
                optionObj.optionContent = opContent;
                optionObj.qid = qid;
                optionObj.opId = op.optionid;
                optionObj.type = typeRadio;
                optionObj.position = position;
                // The question code is kept on the number view so updateSingleOption can choose
                // the judge background for code 14.
                optionObj.optionNum.setTag(firsttype);
                // The row matching the saved answer is selected with isInit true, which paints it
                // without sending an update back to the listener.
                if (!TextUtils.isEmpty(userAnswer) && userAnswer.equals(op.optionid)) {
                    updateSingleOption(optionObj, true);
                }
                // initContent runs once per option row with the same arguments, reporting the
                // saved answer under the radio kind.
                onContentChangeListener.initContent(qid, userAnswer, typeRadio, position);
                contentLayout.addView(v);
            }
        }
    }

    /**
     * 方法功能描述
     * 多选界面添加
     *
     * @param contentLayout 选项的父布局
     * @param options       选项列表
     * @param qid           问题id
     * @param userAnswer    用户答案
     * @param position      问题位置
     */
    private void initMoreView(LinearLayout contentLayout, ArrayList<QuestionInfo.Option> options, String qid,
                              String userAnswer, final int position) {
        if (options != null) {
            // The selection string restarts empty here; updateMoreOption needs this seed, and the
            // preselection below rebuilds it from the saved answer.
            questonIds.put(qid, "");
            for (int i = 0; i < options.size(); i++) {
                final QuestionInfo.Option op = options.get(i);
                final OptionLayoutObject optionObj = new OptionLayoutObject();
                View v = View.inflate(context, R.layout.activity_homework_make_choose, null);
                LinearLayout optionLayout = (LinearLayout) v.findViewById(R.id.optionLayout);
                optionLayout.setTag(optionObj);
                TextView optionNum = (TextView) v.findViewById(R.id.optionNum);
                final TextView opContent = (TextView) v.findViewById(R.id.optionContent);

                // Unlike single choice, every multiple-choice row gets a letter: A to Z for
                // indices 0 to 25, then a dot.
                if (i > 25) {
                    optionNum.setText(String.valueOf("."));
                } else {
                    char c = Character.toChars(i + 65)[0];
                    optionNum.setText(String.valueOf(c));
                }
                op.content = op.content.replace("</p>", "").replace("<p>", "").replace("<\\/p>", "").replace("<α", "&lt;α");
                opContent.setText(Html.fromHtml(op.content, new MyImageGetter(opContent, op.content), null));
                optionLayout.setOnClickListener(onClickListener);

                optionLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (drawables.get(opContent) == null) return false;
                        Drawable draw = drawables.get(opContent).get();
                        if (draw == null) return false;
                        Bitmap bm = ((BitmapDrawable) draw).getBitmap();
                        ((HomeworkMakeActivity) context).showImageDialog(bm);
                        return true;
                    }
                });

                optionObj.optionNum = optionNum;
                optionObj.optionContent = opContent;
                optionObj.qid = qid;
                optionObj.opId = op.optionid;
                optionObj.type = typeCheckbox;
                optionObj.position = position;
                // An option starts out selected when its whole id is one of the saved answer's
                // comma-separated ids.
                if (!TextUtils.isEmpty(userAnswer) && ("," + userAnswer + ",").contains("," + op.optionid + ",")) {
                    // Preselection goes through updateMoreOption with isInit true, so questonIds
                    // gains each saved id without notifying the listener.
                    updateMoreOption(optionObj, true);
                }
                onContentChangeListener.initContent(qid, userAnswer, typeCheckbox, position);
                contentLayout.addView(v);
            }
        }
    }

    /**
     * 方法功能描述
     * 填空输入框的添加
     *
     * @param qid        问题id
     * @param dataList   数据背景列表集合
     * @param userAnswer 用户答案
     * @param position   问题位置
     * @return 布局view
     */
    private View initInputView(final String qid, final List<QuestionInfo.FileData> dataList, String userAnswer, final int position) {
        View v = View.inflate(context, R.layout.activity_homework_make_que_input, null);
        EditText queInput = (EditText) v.findViewById(R.id.queInput);
        // Stripping the HTML only tests for emptiness; the box itself receives the rendered HTML
        // of the original answer.
        String tempAnswer = HtmlView.getTextFromHtml(userAnswer);
        //Show表示显示答案界面，不可编辑，若答案为空，则显示未填写答案（灰色）
        if (isShow) {
            queInput.setEnabled(false);
            if (TextUtils.isEmpty(tempAnswer)) {
                queInput.setHint("未填写答案");
                queInput.setHintTextColor(Color.parseColor("#C6C6C6"));
            }
        }
        if (!TextUtils.isEmpty(tempAnswer)) {
            queInput.setText(Html.fromHtml(userAnswer));
        }

        // The watcher is attached after the initial setText, so filling in the saved answer is not
        // reported; each later edit sends the whole current text as an input answer.
        queInput.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {//编辑框内容改变
                String content = s.toString();
                onContentChangeListener.updateContent(qid, content, typeInput, position);
            }
        });
        RelativeLayout imgsLayout = (RelativeLayout) v.findViewById(R.id.imgsLayout);
        // The grid's tag holds the id the next tile will take; it starts at 1000 and is rewritten
        // once the saved tiles are placed.
        imgsLayout.setTag(1000);
        LinearLayout dataLayout = (LinearLayout) v.findViewById(R.id.dataLayout);
        // In view mode the upload area is hidden; in edit mode the grid is always shown so the add
        // button has somewhere to go.
        if (isShow) {
            dataLayout.setVisibility(View.GONE);
        } else {
            imgsLayout.setVisibility(View.VISIBLE);
        }
        // Tile k has id 1000 + k; it sits right of tile k - 1 unless it starts a row, and below
        // tile k - count once past the first row. With count 3, id 1004 is k = 4: 4 % 3 = 1, so
        // right of 1003, and 4 > 2, so below 1001.
        int id = 1000;
        int count;//每行所显示的个数
        // A w above 600 gives four tiles per row, otherwise three.
        if (w > 600) {
            count = 4;
        } else {
            count = 3;
        }
        int space = DisplayUtil.dip2px(context, 10);
        if (dataList != null && dataList.size() > 0) {
            imgsLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < dataList.size(); i++) {
                QuestionInfo.FileData data = dataList.get(i);
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                if ((id - 1000) % count != 0) {
                    param.leftMargin = space;
                    param.addRule(RelativeLayout.RIGHT_OF, id - 1);
                }
                if (id - 1000 > count - 1) {
                    param.topMargin = space;
                    param.addRule(RelativeLayout.BELOW, id - count);
                }
                // Saved files become deletable tiles (isDel true) whose index is their place in
                // dataList, which matches their child position.
                View imgView = initImgView(imgsLayout, qid, data.id, data.url, data.name, data.interfaceDataId, i, true, position);
                imgView.setId(id++);
                imgsLayout.addView(imgView, param);
            }
            // The data kind is reported, with an empty value, only when there are saved files.
            onContentChangeListener.initContent(qid, "", typeData, position);
        }
        // After the loop the tag is 1000 plus the number of saved tiles, which addDataImg uses as
        // the next tile id.
        imgsLayout.setTag(id);
        // The add button takes the next grid slot but gets no id; addDataImg and deleteDataImg
        // both require it to be the last child.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if ((id - 1000) % count != 0) {
            param.leftMargin = space;
            param.addRule(RelativeLayout.RIGHT_OF, id - 1);
        }
        if (id - 1000 > count - 1) {
            param.topMargin = space;
            param.addRule(RelativeLayout.BELOW, id - count);
        }
        if (!isShow) {
            // View mode gets no add button, so its grid holds only tiles.
            imgsLayout.addView(initAddImgView(imgsLayout, qid, position), param);
        }
        // This call comes after any data call, so the listener receives the text answer last.
        onContentChangeListener.initContent(qid, userAnswer, typeInput, position);
        return v;
    }

    /**
     * 方法功能描述
     * 标题图片及附件的添加
     *
     * @param imgLayout 父布局
     * @param paths     html中的图片地址
     * @param datas     附件数据列表
     * @param qid       问题id
     */
    private void initTitleImg(RelativeLayout imgLayout, String[] paths, ArrayList<QuestionInfo.FileData> datas, String qid) {
        int count;//每行所显示的个数
        if (w > 600) {
            count = 4;
        } else {
            count = 3;
        }
        int space = DisplayUtil.dip2px(context, 10);
        // Title tiles are numbered from id 1000 with the same row rule as the answer grids, HTML
        // images first and attachments after them.
        int id = 1000;
        int num = 0;
        if (paths != null) {
            num = paths.length;
        }
        // num is the HTML image count plus the attachment count; 2 images and 3 attachments make 5
        // tiles, and tile i = 3 is attachment 3 - 2 = 1.
        num = (datas != null ? datas.size() : 0) + num;
        for (int i = 0; i < num; i++) {
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            if ((id - 1000) % count != 0) {
                param.leftMargin = space;
                param.addRule(RelativeLayout.RIGHT_OF, id - 1);
            }
            if (id - 1000 > count - 1) {
                param.topMargin = space;
                param.addRule(RelativeLayout.BELOW, id - count);
            }
            String path;
            String name;
            int interfaceDataId = -1;
            //没有html图片地址时，只显示附件数据
            if (paths == null) {
                path = datas.get(i).url;
                name = datas.get(i).name;
                interfaceDataId = datas.get(i).interfaceDataId;
            } else {
                if (i < paths.length) {
                    path = paths[i];
                    // HTML images take their name from the last path segment and keep the default
                    // interfaceDataId of -1.
                    name = path.substring(path.lastIndexOf("/") + 1);
                } else {
                    path = datas.get(i - paths.length).url;
                    name = datas.get(i - paths.length).name;
                    interfaceDataId = datas.get(i - paths.length).interfaceDataId;
                }
            }
            // Title tiles are never deletable and report position 0 with an empty data id.
            View v = initImgView(imgLayout, qid, "", path, name, interfaceDataId, i, false, 0);
            v.setId(id++);
            imgLayout.addView(v, param);
        }
    }

    /**
     * 方法功能描述
     * 初始化已添加的图片框的添加
     *
     * @param imgsLayout 父布局
     * @param qid        问题id
     * @param imgPath    图片路径
     * @param index      当前图片框在父布局中的位置
     * @param position   问题位置
     * @return View图片框
     */
    private View initImgView(RelativeLayout imgsLayout, String qid, String dataId, String imgPath, String fileName,
                             int interfaceDataId, int index, boolean isDel, int position) {
        ArrayList<AddImgObject> imgViewObj;
        // Each tile's object is appended to its question's list in addImgObjMaps, which is created
        // on first use; add buttons are never stored here.
        if (addImgObjMaps.containsKey(qid)) {
            imgViewObj = addImgObjMaps.get(qid);
        } else {
            imgViewObj = new ArrayList<AddImgObject>();
            addImgObjMaps.put(qid, imgViewObj);
        }
        AddImgObject obj = new AddImgObject();
        imgViewObj.add(obj);
        View v = View.inflate(context, R.layout.activity_homework_make_que_img, null);
        ImageView addImg = (ImageView) v.findViewById(R.id.addImg);
        // The image and its delete button carry the same AddImgObject, so either click hands the
        // click listener the tile's full state.
        addImg.setTag(obj);
        View deleteImg = v.findViewById(R.id.deleteImg);
        deleteImg.setTag(obj);
        deleteImg.setOnClickListener(onClickListener);
        TextView view = (TextView) v.findViewById(R.id.text);
        if (!TextUtils.isEmpty(imgPath) && !imgPath.startsWith("http")) {
            imgPath = "file://" + imgPath;
        }
        String suffix = "null";
        // The suffix is everything after the last dot; with no dot lastIndexOf gives -1, so the
        // whole path is used. An empty path keeps null as its suffix.
        if (!TextUtils.isEmpty(imgPath)) {
            suffix = imgPath.substring(imgPath.lastIndexOf(".") + 1);
        }

        // imgType and documentType are comma-joined lists checked with String.contains, so a
        // suffix matches when it appears anywhere in the list text. Branches are tried in order
        // image, office document, pdf, audio, video, other, and only image, audio and video tiles
        // respond to clicks.
        if (imgType.contains(suffix.toLowerCase())) {
            //加载图片
            addImg.setOnClickListener(onClickListener);
            AbleApplication.iLoader.displayImage(imgPath, addImg);
        } else if (documentType.contains(suffix)) {
            //文档图标
            addImg.setImageResource(R.drawable.homework_pic_word);
        } else if (imgPath.toLowerCase().endsWith("pdf")) {
            addImg.setImageResource(R.drawable.homework_pic_word);
        } else if (imgPath.toLowerCase().endsWith("mp3")
                || imgPath.toLowerCase().endsWith("wma")) {
            addImg.setOnClickListener(onClickListener);
            addImg.setImageResource(R.drawable.document_audio);
        } else if (imgPath.toLowerCase().endsWith("avi")
                || imgPath.toLowerCase().endsWith("mkv")
                || imgPath.toLowerCase().endsWith("mov")
                || imgPath.toLowerCase().endsWith("wmv")
                || imgPath.toLowerCase().endsWith("mp4")) {
            addImg.setOnClickListener(onClickListener);
            addImg.setImageResource(R.drawable.document_video);
        } else {
            addImg.setImageResource(R.drawable.document_other_file);
        }
        // The delete button shows only on deletable tiles in edit mode.
        if (!isDel || isShow) {
            deleteImg.setVisibility(View.GONE);
        }
        obj.parentView = imgsLayout;
        obj.qid = qid;
        // isAdd false marks a file tile; index is its child position, which deleteDataImg removes
        // and renumbers.
        obj.isAdd = false;
        obj.imgPath = imgPath;
        obj.position = position;
        obj.index = index;
        obj.dataId = dataId;
        obj.interfaceDataId = interfaceDataId;
        return v;
    }

    /**
     * 方法功能描述
     * 添加图片按钮的添加
     *
     * @param imgsLayout 父布局
     * @param qid        问题id
     * @param position   当前问题位置
     * @return View添加按钮
     */
    private View initAddImgView(RelativeLayout imgsLayout, String qid, int position) {
        AddImgObject obj = new AddImgObject();
        View v = View.inflate(context, R.layout.activity_homework_make_que_img, null);
        ImageView addImg = (ImageView) v.findViewById(R.id.addImg);
        addImg.setTag(obj);
        addImg.setOnClickListener(onClickListener);
        View deleteImg = v.findViewById(R.id.deleteImg);
        deleteImg.setVisibility(View.GONE);
        obj.parentView = imgsLayout;
        obj.qid = qid;
        // isAdd true marks the add button rather than a file tile; unlike tiles, it is not added
        // to addImgObjMaps.
        obj.isAdd = true;
        obj.position = position;
        // The child count before this view is added equals the position it takes when appended
        // last.
        obj.index = imgsLayout.getChildCount();
        return v;
    }

    /**
     * 方法功能描述
     * 返回答案的界面
     *
     * @param type       问题类型（1：单选，2：多选，3：填空，4：判断）
     * @param qid        问题id
     * @param realAnswer 正确答案
     * @param remark     老师点评
     * @param ops        问题选项
     * @param isAnswer   是否显示真实答案区域
     * @param isRemark   是否显示老师点评
     * @param isAnalysis 是否显示老师解析
     * @return 布局view
     */
    private View initAnswerView(int type, final String qid, String realAnswer, ArrayList<QuestionInfo.Option> ops,
                                boolean isAnswer, String remark, boolean isRemark, String ansAnalysis, boolean isAnalysis,
                                boolean isAnalysisTop) {
        // One panel has up to three parts chosen by isAnswer, isAnalysis and isRemark, and the
        // whole panel starts hidden until showAnswerView.
        View v = View.inflate(context, R.layout.activity_homework_make_que_answer, null);
        View answerLayout = v.findViewById(R.id.answerLayout);
        final TextView answer = (TextView) v.findViewById(R.id.realAnswer);
        View analysisTop = v.findViewById(R.id.analysisTop);
        View analysisLayout = v.findViewById(R.id.analysisLayout);
        TextView analysis = (TextView) v.findViewById(R.id.analysis);
        RelativeLayout imgsLayout = (RelativeLayout) v.findViewById(R.id.imgsLayout);
        View commentLayout = v.findViewById(R.id.commentLayout);
        TextView comment = (TextView) v.findViewById(R.id.comment);
        if (isAnswer) {
            // An answer whose HTML strips to nothing shows a grey placeholder whatever the type.
            String tempAnswer = HtmlView.getTextFromHtml(realAnswer);
            if (TextUtils.isEmpty(tempAnswer)) {
                answer.setText("未设置正确答案");
                answer.setTextColor(Color.parseColor("#C6C6C6"));
            } else if (type == 4) {
                String ans = "";
                // ops must be non-null for types 1, 2 and 4 once the answer is non-empty, because
                // these loops read its size.
                for (int i = 0; i < ops.size(); i++) {
                    QuestionInfo.Option op = ops.get(i);
                    // For a judge question, the answer shown is the content of the first option
                    // whose whole id is one of realAnswer's comma-separated ids.
                    if (("," + realAnswer + ",").contains("," + op.optionid + ",")) {
                        ans = op.content;
                        answer.setText(Html.fromHtml(ans));

                        break;
                    }
                }
            } else if (type == 3) {
                // A fill-in answer is shown as its stripped text rendered again as HTML.
                answer.setText(Html.fromHtml(tempAnswer));
            } else {
                String ans = "";
                // Letters follow the option list as passed, so after shuffling they match the
                // letters on screen. With options x, y, z and realAnswer "z,x", type 2 gives
                // "A,C", while type 1 stops at the first match and gives "A".
                for (int i = 0; i < ops.size(); i++) {
                    QuestionInfo.Option op = ops.get(i);
                    if (("," + realAnswer + ",").contains("," + op.optionid + ",")) {
                        char c = Character.toChars(i + 65)[0];
                        if (type == 1) {
                            // Indices past 25 show a dot, as the option rows do.
                            if (i > 25) {
                                ans = ".";
                            } else {
                                ans = String.valueOf(c);
                            }
                            break;
                        } else {
                            if (ans.length() != 0) {
                                ans += ",";
                            }
                            if (i > 25) {
                                ans += ".";
                            } else {
                                ans += String.valueOf(c);
                            }
                        }
                    }
                }
                answer.setText(Html.fromHtml(ans));
            }
            answerLayout.setVisibility(View.VISIBLE);
        }
        if (isAnalysis) {
            // An analysis with neither text nor images after parsing counts as empty and gets the
            // grey placeholder.
            if (!TextUtils.isEmpty(ansAnalysis)) {
                String analysisText = HtmlView.getTextFromHtml(ansAnalysis);
                String[] analysisImg = HtmlView.getImgSrcs(ansAnalysis);
                if (TextUtils.isEmpty(analysisText) && (analysisImg == null || analysisImg.length == 0)) {
                    analysis.setText("未填写答案解析");
                    analysis.setTextColor(Color.parseColor("#C6C6C6"));
                    analysis.setVisibility(View.VISIBLE);
                } else {
                    // Text and images are shown independently, so an image-only analysis hides the
                    // text view and fills imgsLayout through initTitleImg.
                    if (!TextUtils.isEmpty(analysisText)) {
                        analysis.setText(analysisText);
                        analysis.setVisibility(View.VISIBLE);
                    } else {
                        analysis.setVisibility(View.GONE);
                    }
                    if (analysisImg != null && analysisImg.length > 0) {
                        imgsLayout.setVisibility(View.VISIBLE);
                        initTitleImg(imgsLayout, analysisImg, null, qid);
                    }
                }
            } else {
                analysis.setText("未填写答案解析");
                analysis.setTextColor(Color.parseColor("#C6C6C6"));
                analysis.setVisibility(View.VISIBLE);
            }
            analysisLayout.setVisibility(View.VISIBLE);
        }
        // initView turns on the analysis header only for composite questions.
        if (isAnalysisTop) {
            analysisTop.setVisibility(View.VISIBLE);
        }
        if (isRemark) {
            // An empty remark shows a grey placeholder instead of hiding the remark area.
            if (TextUtils.isEmpty(remark)) {
                comment.setText("未填写评语");
                comment.setTextColor(Color.parseColor("#C6C6C6"));
            } else {
                comment.setText(remark);
            }
            comment.setVisibility(View.VISIBLE);
            commentLayout.setVisibility(View.VISIBLE);
        }
        // The panel stays GONE until showAnswerView changes it; its AnswerLayoutObject tag keeps
        // the parts and flags for later updates.
        v.setVisibility(View.GONE);
        AnswerLayoutObject obj = new AnswerLayoutObject();
        obj.answerLayout = answerLayout;
        obj.answer = answer;
        obj.analysisLayout = analysisLayout;
        obj.analysis = analysis;
        obj.imgsLayout = imgsLayout;
        obj.commentLayout = commentLayout;
        obj.comment = comment;
        obj.qid = qid;
        obj.isAnswer = isAnswer;
        obj.isRemark = isRemark;
        obj.isAnalysis = isAnalysis;
        v.setTag(obj);
        // One panel per id: a later panel for the same id replaces the earlier one in the map, and
        // showAnswerView then reaches only the newer one.
        answerViewMap.put(qid, v);
        return v;
    }

    /**
     * 方法功能描述
     * 单选项的点击
     *
     * @param optionObj 选项框对象
     */
    public void updateSingleOption(OptionLayoutObject optionObj, boolean isInit) {
        // optionLaoutObjMaps holds the selected row per question, so clicking the selected row
        // again does nothing, and clicking another row greys the old one before highlighting the
        // new one.
        OptionLayoutObject obj = optionLaoutObjMaps.get(optionObj.qid);
        if (obj != optionObj) {
            if (obj != null) {
                obj.optionNum.setTextColor(back6);
                obj.optionNum.setBackgroundResource(unSelBg);
                obj.optionContent.setTextColor(back6);
            }
            // The tag set in initSingleView is the question code; code 14 gets the judge
            // background.
            String type = (String) optionObj.optionNum.getTag();
            optionObj.optionNum.setTextColor(white);
            if ("14".equals(type)) {
                optionObj.optionNum.setBackgroundResource(judgeSelBg);
            } else {
                optionObj.optionNum.setBackgroundResource(selBg);
            }
            optionObj.optionContent.setTextColor(green);
            optionLaoutObjMaps.put(optionObj.qid, optionObj);
            // With isInit true the row is only painted during building; a click also reports the
            // chosen option id.
            if (!isInit) {
                onContentChangeListener.updateContent(optionObj.qid, optionObj.opId, typeRadio, optionObj.position);
            }
        }
    }

    /**
     * 方法功能描述
     * 多选项的点击
     *
     * @param optionObj 选项框对象
     */
    public void updateMoreOption(OptionLayoutObject optionObj, boolean isInit) {
        // The stored string lists selected ids, each preceded by a comma, starting from the empty
        // string initMoreView seeds, so this must only run for questions initMoreView has built.
        // Adding a trailing comma lets ",id," match any entry, first or last.
        String opIds = questonIds.get(optionObj.qid);
        if ((opIds + ",").contains("," + optionObj.opId + ",")) {
            optionObj.optionNum.setTextColor(back6);
            optionObj.optionNum.setBackgroundResource(unSelBg);
            optionObj.optionContent.setTextColor(back6);
            // Deselecting replaces ",id," with one comma and drops the trailing comma: removing b
            // from ",a,b" goes ",a,b," then ",a," then ",a".
            opIds = (opIds + ",").replace("," + optionObj.opId + ",", ",");
            opIds = opIds.substring(0, opIds.length() - 1);
        } else {
            optionObj.optionNum.setTextColor(white);
            optionObj.optionNum.setBackgroundResource(selBg);
            optionObj.optionContent.setTextColor(green);
            // Selecting appends: "" becomes ",a", then ",a,b".
            opIds = opIds + "," + optionObj.opId;
        }
        questonIds.put(optionObj.qid, opIds);
        if (!isInit) {
            // The listener receives only the toggled option id, with no sign of whether it was
            // added or removed.
            onContentChangeListener.updateContent(optionObj.qid, optionObj.opId, typeCheckbox, optionObj.position);
        }
    }

    /**
     * 方法功能描述
     * 当前添加照片的选中，用户选择完毕后，通过当前选中状态，来填充界面
     *
     * @param obj 当前添加图片框对象
     */
    public void setCurrentAddImgObj(AddImgObject obj) {
        // addDataImg and deleteDataImg both act on this object, so it must point at the clicked
        // add button or tile before either runs.
        this.currentAddObj = obj;
    }

    /**
     * 方法功能描述
     * 照片的填充
     * （1）删除添加图片按钮
     * （2）生成图片显示框，填入添加界面父布局
     * （3）生成添加按钮，填入添加界面父布局
     *
     * @param path 照片地址
     */
    public void addDataImg(String path) {
        // Without a current object nothing changes and the listener is not called.
        if (currentAddObj != null) {
            int i;//每行所显示的个数
            if (w > 600) {
                i = 4;
            } else {
                i = 3;
            }
            int space = DisplayUtil.dip2px(context, 10);
            RelativeLayout imgsLayout = currentAddObj.parentView;
            // The add button is always the last child, so removing it frees its slot for the new
            // tile.
            imgsLayout.removeViewAt(imgsLayout.getChildCount() - 1);
            // The grid's tag holds the next tile id, as left by initInputView or an earlier add or
            // delete.
            int id = Integer.parseInt(imgsLayout.getTag().toString());
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            if ((id - 1000) % i != 0) {
                param.leftMargin = space;
                param.addRule(RelativeLayout.RIGHT_OF, id - 1);
            }
            if (id - 1000 > i - 1) {
                param.topMargin = space;
                param.addRule(RelativeLayout.BELOW, id - i);
            }
            String name = "null";
            if (!TextUtils.isEmpty(path)) {
                // name receives the extension after the last dot rather than the file name; with
                // no dot it is the whole path.
                name = path.substring(path.lastIndexOf(".") + 1);
            }
            // With the add button gone, the child count equals the new tile's child position,
            // which becomes its index.
            View v = initImgView(imgsLayout, currentAddObj.qid, "", path, name, -1, imgsLayout.getChildCount(), true, currentAddObj.position);
            v.setId(id++);
            // With three per row and tag 1002, the tile gets 1002 (right of 1001, first row), the
            // tag becomes 1003, and the add button at k = 3 starts a new row below 1000.
            imgsLayout.setTag(id);
            imgsLayout.addView(v, param);
            RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            if ((id - 1000) % i != 0) {
                param1.leftMargin = space;
                param1.addRule(RelativeLayout.RIGHT_OF, id - 1);
            }
            if (id - 1000 > i - 1) {
                param1.topMargin = space;
                param1.addRule(RelativeLayout.BELOW, id - i);
            }
            imgsLayout.addView(initAddImgView(imgsLayout, currentAddObj.qid, currentAddObj.position), param1);
            onContentChangeListener.updateContent(currentAddObj.qid, path, typeData, currentAddObj.position);
        }
    }

    /**
     * 方法功能描述
     * 照片的删除
     */
    @SuppressLint("NewApi")
    public void deleteDataImg() {
        if (currentAddObj != null) {
            int count;//每行所显示的个数
            if (w > 600) {
                count = 4;
            } else {
                count = 3;
            }
            int space = DisplayUtil.dip2px(context, 10);
            RelativeLayout imgsLayout = currentAddObj.parentView;
            // The add button, the last child, is removed, then the tile at currentAddObj.index,
            // which must equal that tile's child position.
            imgsLayout.removeViewAt(imgsLayout.getChildCount() - 1);
            imgsLayout.removeViewAt(currentAddObj.index);
            // childs now counts only tiles, so the loop below never touches the add button.
            int childs = imgsLayout.getChildCount();
            // Tiles before the removed one keep ids 1000 + position; from the removed index on,
            // each tile takes the id of its new position and has its rules rebuilt.
            int id = currentAddObj.index + 1000;
            imgsLayout.setTag(id);
            for (int i = currentAddObj.index; i < childs; i++) {
                View v = imgsLayout.getChildAt(i);
                ImageView addImg = (ImageView) v.findViewById(R.id.addImg);
                View deleteImg = v.findViewById(R.id.deleteImg);
                AddImgObject addObj = (AddImgObject) addImg.getTag();
                // Each shifted tile's AddImgObject gets its new child index so a later delete
                // removes the right view.
                addObj.index = i;
                addImg.setTag(addObj);
                deleteImg.setTag(addObj);
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) v.getLayoutParams();
                // Old margins and rules are cleared first, since a tile that moves to the start of
                // a row must lose its RIGHT_OF rule.
                param.leftMargin = 0;
                param.topMargin = 0;
                // removeRule needs API level 17, which the NewApi suppression on this method
                // covers.
                param.removeRule(RelativeLayout.RIGHT_OF);
                param.removeRule(RelativeLayout.BELOW);
                if ((id - 1000) % count != 0) {
                    param.leftMargin = space;
                    param.addRule(RelativeLayout.RIGHT_OF, id - 1);
                }
                if (id - 1000 > count - 1) {
                    param.topMargin = space;
                    param.addRule(RelativeLayout.BELOW, id - count);
                }
                // With three per row and tiles 1000 to 1003, deleting index 1 renumbers the old
                // 1002 and 1003 as 1001 and 1002, the tag ends at 1003, and the add button goes
                // below 1000.
                v.setId(id++);
                imgsLayout.setTag(id);
                v.setLayoutParams(param);
            }
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            if ((id - 1000) % count != 0) {
                param.leftMargin = space;
                param.addRule(RelativeLayout.RIGHT_OF, id - 1);
            }
            if (id - 1000 > count - 1) {
                param.topMargin = space;
                param.addRule(RelativeLayout.BELOW, id - count);
            }
            imgsLayout.addView(initAddImgView(imgsLayout, currentAddObj.qid, currentAddObj.position), param);
            // currentAddObj still refers to the deleted tile here, so the listener gets that
            // tile's data id and index.
            onContentChangeListener.deleteData(currentAddObj.qid, currentAddObj.dataId, currentAddObj.index, currentAddObj.position);
        }
    }

    /**
     * 方法功能描述
     * 显示所有的题的答案和解析
     *
     * @param showState 显示状态（View的可见性值）
     */
    public void showAnswerView(int showState, String analysis) {
        // showState, such as View.VISIBLE or View.GONE, is applied to every panel registered in
        // answerViewMap at all levels.
        Object[] keys = answerViewMap.keySet().toArray();
        for (int i = 0; i < keys.length; i++) {
            View v = answerViewMap.get(keys[i].toString());
            v.setVisibility(showState);
        }
    }

    /**
     * 方法功能描述
     * 选项乱序
     * <p/>
     * 如果是第一个初始化，则创建乱序的list
     * 如果不是第一个，则依次选择list中的数字进行添加
     *
     * @param position 当前问题位置
     * @param ops      问题选项列表
     * @return 乱序后的选项列表
     */
    private ArrayList<QuestionInfo.Option> getRandoms(int position, ArrayList<QuestionInfo.Option> ops) {
        // temp is copied before ops is changed, so the catch can return the options in their
        // original order.
        ArrayList<QuestionInfo.Option> temp = new ArrayList<QuestionInfo.Option>();
        try {
            temp.addAll(ops);
            if (sortMap == null) {
                sortMap = new HashMap<Integer, int[]>();
            }
            ArrayList<QuestionInfo.Option> list = new ArrayList<QuestionInfo.Option>();
            // sortNum holds original indices in shuffled order and is reused by every later call
            // with the same position, so rebuilt views keep one order.
            int[] sortNum = sortMap.get(position);
            int count = ops.size();
            if (sortNum == null || sortNum.length <= 0) {
                sortNum = new int[count];
                ArrayList<Integer> nums = new ArrayList<Integer>();
                for (int n = 0; n < ops.size(); n++) {
                    nums.add(n);
                }
                Random random = new Random();
                // ops and nums shrink together, so nums.get(index) is the original index of
                // ops.get(index). With A, B, C and picks 1, 1, 0, list becomes B, C, A and sortNum
                // becomes [1, 2, 0].
                for (int i = 0; i < count; i++) {
                    int index = random.nextInt(ops.size());
                    sortNum[i] = nums.get(index);
                    nums.remove(index);
                    list.add(ops.get(index));
                    // This empties the caller's list, so callers must keep the returned list, as
                    // initView and initChildView do by assigning it back.
                    ops.remove(index);
                }
                sortMap.put(position, sortNum);
            } else {
                for (int i = 0; i < count; i++) {
                    // Replay reads ops at the stored indices; an index outside ops or past the end
                    // of sortNum throws, and the catch returns temp unchanged.
                    list.add(ops.get(sortNum[i]));
                }
                return list;
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return temp;
        }
    }

}
