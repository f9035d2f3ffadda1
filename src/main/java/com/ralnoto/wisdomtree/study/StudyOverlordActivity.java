/*
 * Daily study-ranking screen for one course, taken from the "myCourse" extra. MyListView drives
 * paging. Pull-to-refresh resets page to 1, and the footer increments it, each time calling
 * getDailyRank. That method posts userId, recruitId, page and pageSize with code 1. handleMessage
 * parses the reply: on page 1 it clears the list and fills the own-rank header, and every page
 * appends rankList. A message with arg1 of 1 restores the header on page 1 or steps page back.
 * Avatars are drawn as circles with a white ring through GlideCircleTransform, which delegates to
 * getBitmap.
 */
package com.ralnoto.wisdomtree.study;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.DisplayUtil;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.MyListView;
import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;

/**
 * 学习之星界面
 *
 */
public class StudyOverlordActivity extends BaseActivity implements View.OnClickListener {

    private final String url = IP.HXAPP + "/app-web-service/student/home/findDailyRankList";
    /**
     * The what value that getDailyRank passes and handleMessage tests to recognise the ranking
     * reply.
     */
    private final int code1 = 1;

    private MyListView myListView;
    private TextView studyCount;
    private List<DailyRankInfo> studentList;
    private StudyOverlordAdapter adapter;
    /**
     * One-based page index shared by the refresh and footer listeners and by handleMessage.
     */
    private int page = 1;
    /**
     * Also the full-page size: a reply with fewer rows than this is treated as the last page.
     */
    private int pageSize = 20;
    private CourseEntity myCourse;
    private LinearLayout noDailyRankLayout; //没有排名后显示的布局
    private ImageView myHeadPic;
    private TextView myRanking;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_overlord);
        initDate();
        initView();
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

    private void initDate() {
        myCourse = (CourseEntity) getIntent().getSerializableExtra("myCourse");
        studentList = new ArrayList<>();
        adapter = new StudyOverlordAdapter();
    }

    /**
     * 日排名
     */
    private void getDailyRank() {
        // Without a course or a logged-in userId, no request is sent.
        if (myCourse == null || TextUtils.isEmpty(AbleApplication.userId)) {
            return;
        }
        hashMap.clear();
        hashMap.put("userId", AbleApplication.userId);
        hashMap.put("recruitId", myCourse.recruitId);
        hashMap.put("page", "" + page);
        hashMap.put("pageSize", "" + pageSize);

        ThreadPoolUtils.execute(handler, url, hashMap, code1, 1);
    }

    /**
     * 初始化View
     */
    private void initView() {
        myListView = (MyListView) findViewById(R.id.listview);
        studyCount = (TextView) findViewById(R.id.studyCount);
        noDailyRankLayout = (LinearLayout) findViewById(R.id.noDailyRankLayout);
        findViewById(R.id.finishbtn).setOnClickListener(this);
        myHeadPic = (ImageView) findViewById(R.id.myHeadPic);
        myRanking = (TextView) findViewById(R.id.myRanking);
        if (myCourse != null) {
            studyCount.setText("共有" + myCourse.studentCount + "人学习");
        }
        myListView.setAdapter(adapter);
        // Both listeners are set before doRefresh, so refreshes and footer taps reach getDailyRank
        // with the right page.
        myListView.setonRefreshListener(new MyListView.OnRefreshListener() {
            public void onRefresh() {
                page = 1;
                getDailyRank();
            }
        });
        myListView.setOnFootClickListener(new MyListView.OnFootClickListener() {
            public void onClick() {
                page++;
                getDailyRank();
            }
        });
        myListView.doRefresh();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.finishbtn) {
            finish();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Handles the ranking reply; a null reply, a parse error or a missing rt all go to
        // onLoadFinal without changing the list.
        if (msg.what == code1) {
            myListView.onRefreshComplete();
            // Clearing arg1 here keeps the arg1 == 1 block below from running for the same
            // message.
            msg.arg1 = -1;
            // 成功
            DailyRankResponse json;
            try {
                json = gson.fromJson(msg.obj.toString(), DailyRankResponse.class);
            } catch (JsonParseException e) {
                json = null;
            }
            if (json != null && json.rt != null) {
                // Only the first page resets the list and the own-rank header; later pages just
                // append.
                if (page == 1) {
                    studentList.clear();
                    if (json.rt.myRank != null) {
                        // An empty avatar URL in myRank falls back to the stored headPic of the
                        // user.
                        if (TextUtils.isEmpty(json.rt.myRank.userHeadPicUrl))
                            json.rt.myRank.userHeadPicUrl = AbleApplication.config
                                    .getUser("headPic");
                        Glide.with(this).load(json.rt.myRank.userHeadPicUrl).placeholder(
                                R.drawable.head_default).transform(
                                new GlideCircleTransform(this)).into(
                                myHeadPic);
                        // A rank of -1 means not ranked, so the header shows the not-ranked text
                        // with today's score instead of a position.
                        if(json.rt.myRank.rank == -1){
                            myRanking.setText("  未上榜      |      今日得分   "+json.rt.myRank.score+"   分");
                        }else{
                            myRanking.setText("第  "+json.rt.myRank.rank+"  名      |      今日得分   "+json.rt.myRank.score+"   分");
                        }
                    } else {
                        Glide.with(this).load(AbleApplication.config.getUser("headPic")).placeholder(
                                R.drawable.head_default).transform(
                                new GlideCircleTransform(this)).into(
                                myHeadPic);
                        myRanking.setText("  未上榜      |      今日得分   0   分");
                    }
                }
                if (json.rt.rankList != null) {
                    // For example, 13 rows with a pageSize of 20 means no more pages
                    // (onLoadFinal); exactly 20 calls onLoadComplete so the footer can ask for
                    // more.
                    if (json.rt.rankList.size() < pageSize)
                        myListView.onLoadFinal();
                    else
                        myListView.onLoadComplete();
                    studentList.addAll(json.rt.rankList);
                }
            } else
                myListView.onLoadFinal();
            adapter.notifyDataSetChanged();

            // The empty-state layout is visible only while the list holds no rows.
            if (studentList.size() == 0) {
                noDailyRankLayout.setVisibility(View.VISIBLE);
            } else {
                noDailyRankLayout.setVisibility(View.GONE);
            }
        }

        // arg1 of 1 arrives only on messages not handled above. On page 1 the header is reset to
        // the user's own avatar with no rank.
        if (msg.arg1 == 1) {
            myListView.onRefreshComplete();
            if (page == 1) {
                Glide.with(this).load(AbleApplication.config.getUser("headPic")).placeholder(
                        R.drawable.head_default).transform(
                        new GlideCircleTransform(this)).into(
                        myHeadPic);
                myRanking.setText("暂无排名   |  今日得分 0 分");
            }
            // Stepping back keeps page pointing at the last page that loaded: if page 3 fails,
            // page returns to 2, and the next footer tap asks for 3 again.
            if (page > 1) {
                page--;
            }

            if (studentList.size() == 0) {
                noDailyRankLayout.setVisibility(View.VISIBLE);
            } else {
                noDailyRankLayout.setVisibility(View.GONE);
            }
        }
        return super.handleMessage(msg);
    }

    /**
     * 圆形图片加外环（白色）
     *
     */
    public class GlideCircleTransform extends BitmapTransformation {

        /**
         * Glide transformation that always uses a 2dp white ring; the context is only passed to
         * the superclass.
         */
        public GlideCircleTransform(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // A null color makes getBitmap use white.
            return getBitmap(pool, toTransform, 2, null);
        }

        public String getId() {
            // In Glide 3 this id is the cache key for the transformed image, and the class name
            // makes it the same for every instance.
            return getClass().getName();
        }
    }

    /**
     * Crops source into a circle of radius r = half its shorter side, then centres that circle on
     * a colored disc borderDp wider. Example: a 120x80 source with borderDp 2 at density 2 gives r
     * = 40 and a 4px ring, so the output is 88x88. The photo circle has radius 40 at (44,44), on a
     * white disc of radius 44. A null source returns null.
     */
    public Bitmap getBitmap(BitmapPool pool, Bitmap source, int borderDp, String color) {
        if (source == null)
            return null;

        int size = Math.min(source.getWidth(), source.getHeight());

        int r = size / 2;

        // Gets a full-size ARGB scratch bitmap from the pool, or creates one if the pool has none.
        Bitmap bitmap = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The circle is centred at (r, r), so a non-square source is cropped from its top-left
        // part: a 120x80 source keeps x from 0 to 80.
        canvas.drawCircle(r, r, r, paint);
        // SRC_IN keeps source pixels only where the circle was drawn, so everything outside it
        // stays transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, 0, 0, paint);

        if (TextUtils.isEmpty(color)) {
            color = "white";
        }
        borderDp = DisplayUtil.dip2px(this, borderDp); // 边框的宽度
        Bitmap bitmap1;
        // The output is square, with side twice the ring radius plus twice the border.
        bitmap1 = Bitmap.createBitmap((r + borderDp) * 2, (r + borderDp) * 2, bitmap.getConfig());
        Canvas canvas1 = new Canvas(bitmap1);
        Paint paint1 = new Paint();
        paint1.setAntiAlias(true);
        paint1.setColor(Color.parseColor(color));
        canvas1.drawCircle(r + borderDp, r + borderDp, r + borderDp, paint1);
        // The cropped image is drawn offset by the border, so its circle sits centred on the
        // larger colored disc.
        canvas1.drawBitmap(bitmap, borderDp, borderDp, paint1);

        return bitmap1;
    }

    private class StudyOverlordAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return studentList.size();
        }

        @Override
        public Object getItem(int position) {
            return studentList.get(position);
        }

        @SuppressLint("NewApi")
        public View getView(int position, View view, ViewGroup arg2) {
            HolderView holder;
            // ViewHolder pattern: views are looked up once per inflated row, stored in the tag,
            // and reused when the list recycles the row.
            if (view == null) {
                holder = new HolderView();
                view = View.inflate(StudyOverlordActivity.this, R.layout.item_study_overlord, null);
                holder.name = (TextView) view.findViewById(R.id.name);
                holder.rankingBtn = (ImageView) view.findViewById(R.id.rankingBtn);
                holder.rankingTv = (TextView) view.findViewById(R.id.rankingTv);
                holder.studyImg = (ImageView) view.findViewById(R.id.studyImg);
                holder.studyScore = (TextView) view.findViewById(R.id.studyScore);

                view.setTag(holder);
            } else {
                holder = (HolderView) view.getTag();
            }
            DailyRankInfo dailyRankInfo = studentList.get(position);
            // 如果名字是自己的话就是橙色显示
            if (String.valueOf(dailyRankInfo.userId).equals(AbleApplication.userId)) {
                holder.name.setText(Html.fromHtml("<font color=#ff632c>" + dailyRankInfo.userRealName + "</font>"));
            } else {
                holder.name.setText(dailyRankInfo.userRealName);
            }

            // Visibility is reset on every bind because a recycled row may come from position 3 or
            // later, where the medal image was hidden.
            holder.rankingTv.setVisibility(View.GONE);
            holder.rankingBtn.setVisibility(View.VISIBLE);
            holder.studyScore.setText(Html.fromHtml("今日得分<font color=#00C896>" + dailyRankInfo.score + "</font>分"));
            Glide.with(StudyOverlordActivity.this).load(dailyRankInfo.userHeadPicUrl).placeholder(R.drawable.head_default).into(holder.studyImg);

            // Medals depend on list position, not on the rank field: rows 0 to 2 get the gold,
            // second and third backgrounds.
            if (position == 0) {
                holder.rankingBtn.setBackgroundResource(R.drawable.back_gold_one);
            } else if (position == 1) {
                holder.rankingBtn.setBackgroundResource(R.drawable.back_gold_two);
            } else if (position == 2) {
                holder.rankingBtn.setBackgroundResource(R.drawable.back_gold_three);
            } else {
                // From API 16 setBackground clears the background; older versions use
                // setBackgroundDrawable. The numeric rank then replaces the medal.
                if (android.os.Build.VERSION.SDK_INT >= 16) {
                    holder.rankingBtn.setBackground(null);
                } else {
                    holder.rankingBtn.setBackgroundDrawable(null);
                }
                holder.rankingBtn.setVisibility(View.GONE);
                holder.rankingTv.setVisibility(View.VISIBLE);
                holder.rankingTv.setText("" + dailyRankInfo.rank);
            }
            return view;
        }

        @Override
        public long getItemId(int arg0) {
            // Every row reports id 0.
            return 0;
        }

    }

    public class HolderView {
        public TextView name;
        public ImageView rankingBtn;
        public ImageView studyImg;
        public TextView studyScore;
        public TextView rankingTv;
    }

    /**
     * 今日排名
     *
     */
    public class DailyRankInfo {
        /**
         * Gson fills these fields by name from the ranking reply.
         */
        public int rank;   //临时排名, 未上榜时为-1
        public String userHeadPicUrl;
        public String userRealName;
        public int userId;
        public float score;  //临时分数
    }

    /**
     * 今日排名dto
     *
     */
    public class DailyRankDto {
        /**
         * The own-rank entry used only for the header on page 1, and may be null.
         */
        public DailyRankInfo myRank;  //我的学习排行
        public List<DailyRankInfo> rankList;
    }

    /**
     * 今日排名返回
     *
     */
    public class DailyRankResponse {
        public String status;
        public String msg;
        /**
         * The only part handleMessage reads; a null rt means the page load failed.
         */
        public DailyRankDto rt;
        public long currentTime;
    }
}
