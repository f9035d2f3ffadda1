/*
 * Builds and drives the pop-up view for questions shown at time points of a course video,
 * rendering one single- or multiple-choice question at a time and marking the chosen answer right
 * or wrong. Callers set the question list with setVideoTestQuestion, bind a QuestionInfo for the
 * current index with setQuestionInfo or getQuestionInfo, then call initQuestionView. clearView
 * resets the widgets and option tables between renders, and loadQuestion only moves the index.
 * Chosen answers persist across questions in optionMap, keyed by question id. Option images are
 * fetched through MyImageGetter and redrawn by MyHomeworkLoadimg once they arrive, and both share
 * per-option tables keyed by a row tag.
 */
package com.ralnoto.wisdomtree.course.course.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.course.homework.activity.HomeworkLoadImgUtil;
import com.ralnoto.wisdomtree.course.homework.activity.QuestionInfo;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.widget.HtmlView;
import com.ralnoto.wisdomtree.widget.MyPictureView1;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 视频测试题view
 */
public class CourseDirectoryExam {
    private Context context;
    /**
     * sel_, num_ and con_ hold the marker, letter and text views of the currently selected
     * single-choice row, so a click on another row can restore their unchecked look; clearView
     * nulls them.
     */
    private View leftArror, rightArror, close, sel_, state;
    private TextView name, type, con_, num_, curQuestion, totalQuestion;
    private MyPictureView1 mpv1;
    private MyPictureView1.OnPictureListener onPictureListener;
    private LinearLayout optionLayout, previous;
    /**
     * Filled by initMore from the comma-separated realAnswer and read by sortContent, so
     * sortContent only works after initMore has run for the current question.
     */
    private String[] realAnswerIds;// 正确答案
    public Map<String, QuestionInfo> qiMap;//存储答题历史
    /**
     * Keyed by question firstid. It holds the chosen option id for single choice, the ids joined
     * by commas with no trailing comma for multiple choice, or an empty string once every box is
     * cleared.
     */
    public Map<String, String> optionMap;//存储答题历史
    /**
     * Keyed by video time point: false once the questions for that point have been shown, true
     * when isExamState with type 1 re-arms it.
     */
    private Map<String, Boolean> examState;//存储弹出对话框的状态

    /**
     * These three tables are keyed by the option tag that initSingle and initMore assign.
     * drawables holds that option's loaded image, or null while none is loaded; textViews holds
     * the row's text view, and contents its HTML for re-rendering.
     */
    private HashMap<Integer, Drawable> drawables;
    private HashMap<Integer, TextView> textViews;
    private HashMap<Integer, String> contents;
    /**
     * Text colors for selected and unselected option letters and text.
     */
    private int check_, uncheck_;

    private QuestionInfo qi;
    private View examView;
    public int queIndex = 0;//当前题目
    public CourseDirectoryLocalActivity.VideoTestQuestion vtq;
    /**
     * Comma-terminated list of the ids ticked in the current multiple-choice question, e.g.
     * "5,7,"; the trailing comma lets a lookup wrap it as ",5,7," and match whole ids only.
     */
    private String optionIds = "";
    public String curTime;//当前时间点

    public CourseDirectoryExam(Context context, View.OnClickListener listener,
            MyPictureView1.OnPictureListener onPictureListener) {
        this.context = context;
        this.onPictureListener = onPictureListener;

        drawables = new HashMap<Integer, Drawable>();
        textViews = new HashMap<Integer, TextView>();
        contents = new HashMap<Integer, String>();

        check_ = context.getResources().getColor(R.color.course_text);
        uncheck_ = context.getResources().getColor(R.color.text_color3);

        qiMap = new HashMap<String, QuestionInfo>();
        optionMap = new HashMap<String, String>();
        examState = new HashMap<String, Boolean>();

        examView = View.inflate(context, R.layout.activity_course_directory_exam, null);
        initView(listener);
    }

    //获取视频测试题布局
    public View getExamView() {
        return examView;
    }

    //设置当前显示视频测试题
    public void setQuestionInfo(QuestionInfo qi) {
        this.qi = qi;
        // Stores the question under the id at queIndex, so setVideoTestQuestion must run first;
        // getQuestionInfo reads it back for that same index and yields null if none was stored.
        qiMap.put(vtq.ids[queIndex], qi);
    }

    public QuestionInfo getQuestionInfo() {
        qi = qiMap.get(vtq.ids[queIndex]);
        return qi;
    }

    public void setVideoTestQuestion(String curTime, CourseDirectoryLocalActivity.VideoTestQuestion vtq) {
        this.curTime = curTime;
        this.vtq = vtq;
        // A new question set always starts at its first question.
        queIndex = 0;
    }

    public void clearView() {
        // Must run before rendering another question: the option tables are emptied so new tags
        // start again at 0, and the single-choice selection references are dropped so they no
        // longer point at rows of the old question.
        drawables.clear();
        textViews.clear();
        contents.clear();

        sel_ = null;
        num_ = null;
        con_ = null;

        name.setText("");
        mpv1.clearView();
        mpv1.setVisibility(View.GONE);
        type.setText("");
        optionLayout.removeAllViews();

        state.setVisibility(View.GONE);
    }

    public void clearMap() {
        // Forgets every stored answer and every time-point flag, so all questions and time points
        // count as unseen again.
        qiMap.clear();
        optionMap.clear();
        examState.clear();
    }

    /**
     * Reports whether the questions for a time point should pop up. Type 1 re-arms every time
     * point already seen and returns false. Type 2 returns true the first time a point is asked
     * about, or when it was re-armed, and then marks it shown. For example, "90" asked with type 2
     * gives true, asked again gives false, and after a type 1 call gives true once more. Any other
     * type returns false and changes nothing.
     */
    public boolean isExamState(String time, int type) {
        if (type == 1) {
            //将所有时间点的状态置为true
            Object[] times = examState.keySet().toArray();
            for (int i = 0; i < times.length; i++) {
                examState.put(times[i].toString(), true);
            }
        } else if (type == 2) {
            if (!examState.containsKey(time)) {
                examState.put(time, false);
                return true;
            } else if (examState.get(time) == true) {
                examState.put(time, false);
                return true;
            }
        }
        return false;
    }

    /**
     * Looks up the widgets inside examView and routes the two arrows and the close button to the
     * caller's listener, while picture events go to the picture listener.
     */
    private void initView(View.OnClickListener listener) {
        state = examView.findViewById(R.id.state);
        type = (TextView) examView.findViewById(R.id.type);
        name = (TextView) examView.findViewById(R.id.name);
        mpv1 = (MyPictureView1) examView.findViewById(R.id.mpv1);
        optionLayout = (LinearLayout) examView.findViewById(R.id.optionLayout);

        leftArror = examView.findViewById(R.id.leftArror);
        rightArror = examView.findViewById(R.id.rightArror);
        curQuestion = (TextView) examView.findViewById(R.id.curQuestion);
        totalQuestion = (TextView) examView.findViewById(R.id.totalQuestion);

        close = examView.findViewById(R.id.close);

        mpv1.setOnPictureListener(onPictureListener);
        leftArror.setOnClickListener(listener);
        rightArror.setOnClickListener(listener);
        close.setOnClickListener(listener);
    }

    /**
     * 初始化视频测试题
     */
    public void initQuestionView() {
        // An answer already in optionMap wins over the server's userAnswer, so a choice made
        // earlier in this session survives returning to the question.
        if (!optionMap.keySet().contains(qi.firstid)) {
            optionMap.put(qi.firstid, qi.userAnswer);
        }
        // Upper-case image tags are lowered and border=0 is stripped before HtmlView extracts the
        // image sources; the remaining text becomes the numbered title.
        qi.firstname = qi.firstname.replace("<IMG", "<img").replace("border=0", "");
        String[] paths = HtmlView.getImgSrcs(qi.firstname);
        String content = HtmlView.getTextFromHtml(qi.firstname);

        name.setText(Html.fromHtml((queIndex + 1) + "、" + content));

        // The picture strip shows if the stem has inline images or attached files, though only the
        // inline image paths are added to it here.
        if ((paths != null && paths.length > 0) || (qi.firstFileList != null && qi.firstFileList.size() > 0)) {
            mpv1.setVisibility(View.VISIBLE);
        }

        for (int i = 0; paths != null && i < paths.length; i++) {
            mpv1.addNetPicture(paths[i]);
        }

        curQuestion.setText((queIndex + 1) + "");
        totalQuestion.setText("/" + vtq.ids.length);

        // Any inputtype other than "radio" or "checkbox" leaves the type label empty and builds no
        // options.
        if ("radio".equals(qi.inputtype)) {
            type.setText("单选题");
            initSingle();
        } else if ("checkbox".equals(qi.inputtype)) {
            type.setText("多选题");
            initMore();
        }
    }

    /**
     * 初始化单选
     */
    public void initSingle() {
        optionLayout.removeAllViews();

        for (int i = 0; i < qi.optionList.size(); i++) {
            final QuestionInfo.Option op = qi.optionList.get(i);

            final LinearLayout layout = (LinearLayout) View.inflate(context, R.layout.view_course_details_directory_video_item, null);

            final View sel = layout.findViewById(R.id.select);
            sel.setBackgroundResource(R.drawable.vote_uncheck);

            final TextView num = (TextView) layout.findViewById(R.id.option);
            // Letter from the index: 0 gives 'A', 2 gives 'C'.
            char c = (char) ('A' + i);
            c = Character.toChars(c)[0];
            num.setText(String.valueOf(c));

            final TextView con = (TextView) layout.findViewById(R.id.content);
            // The tag equals the number of option views registered so far, and MyImageGetter
            // registers this one, so the options get 0, 1, 2 and so on until clearView empties the
            // tables.
            con.setTag(textViews.size());
            // Paragraph tags, including the escaped closing form, are stripped so the option
            // renders inline after its letter.
            op.content = op.content.replace("</p>", "").replace("<p>", "").replace("<\\/p>", "");
            con.setText(Html.fromHtml(op.content, new MyImageGetter(con, op.content), null));

            // Restores a saved choice: the matching row is drawn as checked, the right/wrong mark
            // is shown, and the row becomes the current selection.
            if (optionMap.keySet().contains(qi.firstid) && optionMap.get(qi.firstid).equals(op.optionid)) {
                if (op.optionid.equals(qi.realAnswer)) {
                    state.setBackgroundResource(R.drawable.videoque_yes);
                } else {
                    state.setBackgroundResource(R.drawable.videoque_no);
                }

                state.setVisibility(View.VISIBLE);
                sel.setBackgroundResource(R.drawable.vote_check);
                num.setTextColor(check_);
                con.setTextColor(check_);

                previous = layout;
                sel_ = sel;
                num_ = num;
                con_ = con;
            }

            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the row already selected does nothing. Otherwise the previous
                    // selection is unchecked, this row is checked, the choice is marked against
                    // realAnswer, and it is saved to optionMap.
                    if (previous != layout) {
                        if (sel_ != null)
                            sel_.setBackgroundResource(R.drawable.vote_uncheck);
                        if (num_ != null)
                            num_.setTextColor(uncheck_);
                        if (con_ != null)
                            con_.setTextColor(uncheck_);

                        sel.setBackgroundResource(R.drawable.vote_check);
                        num.setTextColor(check_);
                        con.setTextColor(check_);

                        previous = layout;
                        sel_ = sel;
                        num_ = num;
                        con_ = con;

                        if (qi.realAnswer.equals(op.optionid)) {
                            state.setBackgroundResource(R.drawable.videoque_yes);
                        } else {
                            state.setBackgroundResource(R.drawable.videoque_no);
                        }

                        state.setVisibility(View.VISIBLE);
                        optionMap.put(qi.firstid, op.optionid);
                    }
                }
            });

            layout.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View arg0) {
                    boolean isExist = false;
                    // The tag finds the option's loaded image; a row whose image hasn't arrived
                    // has a null drawable, so the long click is not consumed.
                    int tag = Integer.parseInt(con.getTag().toString());
                    if (drawables.size() <= tag || tag < 0)
                        return false;

                    Drawable draw = drawables.get(tag);
                    if (draw != null) {
                        // The loaded drawable is shown enlarged through the host activity, so the
                        // context must be a CourseDirectoryNewActivity for this cast.
                        Bitmap bm = ((BitmapDrawable) draw).getBitmap();
                        ((CourseDirectoryNewActivity) CourseDirectoryExam.this.context).showImageDialog(bm);
                        isExist = true;
                    }
                    return isExist;
                }
            });

            optionLayout.addView(layout);
        }
    }

    /**
     * 初始化多选
     */
    public void initMore() {
        // optionIds and realAnswerIds are rebuilt for this question before any row is drawn; e.g.
        // realAnswer "3,5" splits to {"3","5"}.
        optionIds = "";
        realAnswerIds = qi.realAnswer.split(",");
        optionLayout.removeAllViews();

        for (int i = 0; i < qi.optionList.size(); i++) {
            final QuestionInfo.Option op = qi.optionList.get(i);

            final LinearLayout layout = (LinearLayout) View.inflate(context, R.layout.view_course_details_directory_video_item, null);

            final View sel = layout.findViewById(R.id.select);
            sel.setBackgroundResource(R.drawable.cb_uncheck);

            final TextView num = (TextView) layout.findViewById(R.id.option);
            char c = (char) ('A' + i);
            c = Character.toChars(c)[0];
            num.setText(String.valueOf(c));

            final TextView con = (TextView) layout.findViewById(R.id.content);
            con.setTag(textViews.size());
            op.content = op.content.replace("</p>", "").replace("<p>", "").replace("<\\/p>", "");
            con.setText(Html.fromHtml(op.content, new MyImageGetter(con, op.content), null));

            // Commas around both sides match whole ids only: with a saved "12,3", option 3 matches
            // ",12,3," but option 2 does not. Each matching row is checked and appended to
            // optionIds.
            if (optionMap.keySet().contains(qi.firstid) && ("," + optionMap.get(qi.firstid) + ",").contains("," + op.optionid + ",")) {
                sel.setBackgroundResource(R.drawable.cb_check);
                num.setTextColor(check_);
                con.setTextColor(check_);
                optionIds += op.optionid + ",";
            }

            // After the last row, every saved tick is in optionIds, so sortContent can show the
            // mark for the restored answer.
            if (i == qi.optionList.size() - 1) {
                sortContent();
            }

            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (("," + optionIds).contains("," + op.optionid + ",")) {
                        sel.setBackgroundResource(R.drawable.cb_uncheck);
                        num.setTextColor(uncheck_);
                        con.setTextColor(uncheck_);
                        // Unticking cuts the id out of the comma-wrapped list: "5,7," with 5
                        // removed goes ",5,7," to ",7," to "7,", which keeps the trailing comma.
                        optionIds = ("," + optionIds).replace("," + op.optionid + ",", ",").substring(1);
                    } else {
                        sel.setBackgroundResource(R.drawable.cb_check);
                        num.setTextColor(check_);
                        con.setTextColor(check_);
                        optionIds += op.optionid + ",";
                    }

                    // Every toggle re-grades the question and saves the answer.
                    sortContent();
                }
            });

            layout.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View arg0) {
                    boolean isExist = false;
                    int tag = Integer.parseInt(con.getTag().toString());
                    if (drawables.size() <= tag || tag < 0)
                        return false;

                    Drawable draw = drawables.get(tag);
                    if (draw != null) {
                        Bitmap bm = ((BitmapDrawable) draw).getBitmap();
                        ((CourseDirectoryNewActivity) CourseDirectoryExam.this.context).showImageDialog(bm);
                        isExist = true;
                    }
                    return isExist;
                }
            });

            optionLayout.addView(layout);
        }
    }

    /**
     * 整理选项
     */
    private void sortContent() {
        // Saves the ticked ids without the trailing comma, then counts how many real answers are
        // ticked. The answer is right only if all of them are ticked and nothing else is: real
        // {1,3} with "1,3,4," gives a count of 2 but three ticks, so it is marked wrong.
        if (!TextUtils.isEmpty(optionIds)) {
            optionMap.put(qi.firstid, optionIds.substring(0, optionIds.length() - 1));
            int count = 0;
            for (int i = 0; i < realAnswerIds.length; i++) {
                if (("," + optionIds).contains("," + realAnswerIds[i] + ",")) {
                    count++;
                }
            }

            String[] user = optionIds.substring(0, optionIds.length() - 1).split(",");
            if (count == realAnswerIds.length && user.length == count) {
                state.setBackgroundResource(R.drawable.videoque_yes);
            } else {
                state.setBackgroundResource(R.drawable.videoque_no);
            }

            state.setVisibility(View.VISIBLE);
        } else {
            // With nothing ticked, the mark is hidden and an empty answer is saved, which
            // initQuestionView then keeps in place of userAnswer.
            state.setVisibility(View.GONE);
            optionMap.put(qi.firstid, "");
        }
    }

    /**
     * 载入测试题
     */
    public boolean loadQuestion(boolean isNext) {
        // Only moves queIndex and the counter text; the caller binds and renders the new question.
        // With three questions, next from index 2 and previous from index 0 both return false and
        // leave the index unchanged.
        boolean isLoad = false;

        if (isNext) {
            //下一题
            if (queIndex + 1 != vtq.ids.length) {
                queIndex += 1;
                curQuestion.setText((queIndex + 1) + "");
                isLoad = true;
            }
        } else {
            //上一题
            if (queIndex > 0) {
                queIndex += -1;
                curQuestion.setText((queIndex + 1) + "");
                isLoad = true;
            }
        }

        return isLoad;
    }

    /**
     * Html.ImageGetter for one option row. The constructor registers the row's view, its HTML and
     * a null image under the row's tag, which also resets any image stored there before.
     */
    protected class MyImageGetter implements Html.ImageGetter {
        private int tag;

        public MyImageGetter(TextView tv, String content) {
            this.tag = Integer.parseInt(tv.getTag().toString());

            textViews.put(tag, tv);
            drawables.put(tag, null);
            contents.put(tag, content);
        }

        @Override
        public Drawable getDrawable(String source) {
            Drawable d = null;
            try {
                if (FileUtil.isSDCard()) {
                    // Cached images are files in the homework image folder, named by the hashCode
                    // of the source string.
                    String path = FileUtil.getPath4HomeworkImg() + source.hashCode();
                    File f = new File(path);
                    if (f.exists()) {
                        Bitmap bm = BitmapFactory.decodeFile(path);
                        int w = bm.getWidth();
                        int h = bm.getHeight();

                        d = new BitmapDrawable(bm);

                        drawables.put(tag, d);
                        // Wide images are scaled to half the screen width with the ratio kept: on
                        // a 1080-wide screen, an 800x400 image gets bounds of 540x270.
                        if (w > AbleApplication.sWidth / 2) {
                            d.setBounds(0, 0, AbleApplication.sWidth / 2, AbleApplication.sWidth * h / 2 / w);
                        } else {
                            d.setBounds(0, 0, w, h);
                        }
                    } else if (drawables.get(tag) == null) {
                        // With no file and no image in memory, an asynchronous load starts with
                        // this tag and null is returned, so this render omits the image until
                        // loadComplete redraws the row.
                        new HomeworkLoadImgUtil(new MyHomeworkLoadimg(), source, tag);
                    } else {
                        d = drawables.get(tag);
                    }
                } else {
                    if (drawables.get(tag) == null) {
                        new HomeworkLoadImgUtil(new MyHomeworkLoadimg(), source, tag);
                    } else {
                        d = drawables.get(tag);
                    }
                }
            } catch (Exception e) {
                // Any failure, such as a file that doesn't decode, leaves d null, so the image is
                // simply not drawn.
                e.printStackTrace();
            }

            return d;
        }
    }

    protected class MyHomeworkLoadimg implements HomeworkLoadImgUtil.HomeworkLoadImgListener {

        @Override
        public void loadError() {
            ((BaseActivity) context).showToast("图片加载失败");
        }

        @Override
        public void loadComplete(Drawable drawable, Object... tag) {
            // The first extra argument is read as the option tag, which selects the text view and
            // HTML to redraw.
            int mtag = Integer.parseInt(tag[0].toString());
            drawables.put(mtag, drawable);

            // 刷新数据
            TextView curTextView = textViews.get(mtag);
            String content = contents.get(mtag).replace("</p>", "").replace("<p>", "").replace("<\\/p>", "");
            // Building a new getter resets this tag's drawable to null, so the drawable is stored
            // again on the next line; setText then renders the content with that image available
            // in memory.
            MyImageGetter getter = new MyImageGetter(curTextView, content);
            drawables.put(mtag, drawable);
            curTextView.setText(Html.fromHtml(content, getter, null));
        }
    }
}
