/*
 * Renders a course directory as one list row per CourseDirInfo and keeps each row's download ring
 * in step with the download manager. Each row's dType picks one of five sections in a shared
 * layout; the other four are hidden. getView detaches the recycled holder, looks up the task for
 * the item's video URL, reattaches it only if the task belongs to this item, then fills the chosen
 * section. DirHolder receives download callbacks, writes the new downState back into the shared
 * CourseDirInfo and repaints the ring. Callbacks act only when the holder's list id equals
 * currentListViewId, so two lists sharing the same data do not both react.
 */
package com.ralnoto.wisdomtree.course.course.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.network.NetWorkUtils;
import com.ralnoto.wisdomtree.utils.GsonUtil;
import com.ralnoto.wisdomtree.widget.MyAlertDialog;
import com.ralnoto.wisdomtree.widget.RoundProgressBarNew;
import com.ralnoto.wisdomtree.xdownload.DownloadManager;
import com.ralnoto.wisdomtree.xdownload.DownloadState;
import com.ralnoto.wisdomtree.xdownload.DownloadTask;
import com.ralnoto.wisdomtree.xdownload.DownloadViewHolder;

import java.io.File;
import java.util.ArrayList;

public class CourseDirectoryDirAdapter extends BaseAdapter {
    /**
     * Position of the highlighted video, compared with each item's dIndex. It starts at -1, so no
     * row is highlighted until updateCurVideo runs, unless an item carries dIndex -1.
     */
    private int curIndex = -1;
    /**
     * The adapter writes downState into these items in place, both in getView and in the holder
     * callbacks, so the caller sees the updated states.
     */
    private ArrayList<CourseDirInfo> cdis;
    private Context context;
    /**
     * Overwritten at the start of every getView with the id of the list being drawn; the init
     * methods read it to choose colours and which views exist.
     */
    private int parentID = CourseDirectoryDirNew.dirList_show;

    /**
     * onDirectoryDirClick receives the item's own dType for row taps, and 6 for a tap on the note
     * icon.
     */
    public interface OnDirectoryDirListener {
        void onDirectoryDirClick(CourseDirInfo cdi, int type);

        void onDownVideo(CourseDirInfo mInfo);

        void onTouchChapter(View view, MotionEvent event, String region);
    }

    /**
     * One holder per inflated row, stored as the view's tag. It is reused for other positions as
     * the list recycles views, so mInfo and the attached task are reset on every getView.
     */
    public class DirHolder extends DownloadViewHolder {
        public LinearLayout item1;
        public LinearLayout item2;
        public LinearLayout item3;
        public LinearLayout item4;
        public LinearLayout item5;
        public ImageView status1;
        public TextView name1;
        public View status2;
        public TextView name2;
        public LinearLayout normal2;
        public RoundProgressBarNew logodown2;// 下载
        public View logonote2;// 笔记
        public View status3;
        public TextView name3;
        public LinearLayout normal3;
        public RoundProgressBarNew logodown3;// 下载
        public View status4;
        public TextView text4;
        public TextView text4State;
        public View status5;
        public TextView text5;
        public TextView text5State;
        public View line2;
        public View line3;

        public int position;// 当前位置
        /**
         * Field initialisers run while position is still 0, so this first holds the list's first
         * item until getView assigns the row's real item.
         */
        public CourseDirInfo mInfo = cdis.get(position);
        /**
         * Id of the list this row was inflated for, set once in initView; each callback compares
         * it with currentListViewId.
         */
        public int mParentId = -1;

        /**
         * Marks the item as downloading (state 2) and repaints whichever ring the row type uses;
         * only lesson (2) and sub-lesson (3) rows have one.
         */
        @Override
        protected void onWaiting() {
            if (mParentId == currentListViewId) {
                if (mInfo.downState != 2)
                    mInfo.downState = 2;

                if (mInfo.dType == 2) {
                    logodown2.setDownState(2);
                    logodown2.postInvalidate();
                } else if (mInfo.dType == 3) {
                    logodown3.setDownState(2);
                    logodown3.postInvalidate();
                }
            }
        }

        /**
         * Same state as waiting, plus the byte counts. For example, total 2000 and current 500
         * give the ring a quarter fill once both values are set.
         */
        @Override
        protected void onLoading(long total, long current) {
            if (mParentId == currentListViewId) {
                if (mInfo.downState != 2)
                    mInfo.downState = 2;

                if (mInfo.dType == 2) {
                    if (logodown2.getDownState() != 2) {
                        logodown2.setDownState(2);
                    }
                    logodown2.setProgress(current);
                    logodown2.setMaxSize(total);
                } else if (mInfo.dType == 3) {
                    if (logodown3.getDownState() != 2) {
                        logodown3.setDownState(2);
                    }
                    logodown3.setProgress(current);
                    logodown3.setMaxSize(total);
                }
            }
        }

        /**
         * State 4 is the finished state; getView also assigns it when the manager reports SUCCESS
         * for this item's task.
         */
        @Override
        protected void onSuccess() {
            if (mParentId == currentListViewId) {
                if (mInfo.downState != 4)
                    mInfo.downState = 4;
                if (mInfo.dType == 2) {
                    logodown2.setDownState(4);
                    logodown2.postInvalidate();
                } else if (mInfo.dType == 3) {
                    logodown3.setDownState(4);
                    logodown3.postInvalidate();
                }
            }
        }

        /**
         * Handles two cases. If the manager no longer holds a task for this URL, the item goes
         * back to state 1 with a retry toast. Otherwise the task is stopped and the item moves to
         * state 3.
         */
        @Override
        protected void onError() {
            if (mParentId == currentListViewId) {
                // The lookup is by videoUrl, the same key getView uses, so this reflects the
                // manager's current view rather than the holder's attached task.
                if (mDownloadManager.getDownloadTask(mInfo.videoUrl) == null) {
                    mInfo.downState = 1;
                    ((BaseActivity)context).showToast("下载失败,请尝试重新下载!");
                    if (mInfo.dType == 2) {
                        logodown2.setDownState(1);
                        logodown2.postInvalidate();
                    } else if (mInfo.dType == 3) {
                        logodown3.setDownState(1);
                        logodown3.postInvalidate();
                    }
                } else {
                    // task is the holder's inherited task. Marking it STOPPED and notifying the
                    // manager records the stop, so later lookups see it as stopped rather than
                    // running.
                    if (task != null) {
                        task.stop();
                        task.getDownloadInfo().setState(DownloadState.STOPPED);
                        mDownloadManager.updateAndNotify(task);
                    }

                    // The toast and permission checks run only on the first error while the item
                    // is not already at 3. A repeated error after a stop only repaints the ring.
                    if (mInfo.downState != 3) {
                        boolean isPermission = false;
                        // 0 is PackageManager.PERMISSION_GRANTED, so isPermission is true only
                        // when the app holds write access to external storage.
                        int p = context.getPackageManager().checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", context.getPackageName());
                        if (p == 0) {
                            isPermission = true;
                        }

                        if (!isPermission) {
                            // The dialog is built lazily, once per holder, and reused. The
                            // isShowing check keeps repeated errors from stacking a second copy.
                            if (mSdCardDialog == null) {
                                mSdCardDialog = new MyAlertDialog.Builder(context).setTitle("提示").setMessage("下载创建失败,请开启手机存储权限或SD卡读写权限!").setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).create();
                            }

                            if (!mSdCardDialog.isShowing()) {
                                mSdCardDialog.show();
                            }

                            // getPermission4Download casts the context to a specific activity
                            // type. The catch keeps an unexpected context from crashing the
                            // callback; it only prints the stack trace.
                            try {
                                getPermission4Download();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (task != null) {
                            // The message depends on whether a file with the task path plus ".pwd"
                            // exists and on the network type reported by NetWorkUtils. Only a
                            // missing file together with type 1 gives the storage-path message.
                            File pwdFile = new File(task.getDownloadInfo().getPath() + ".pwd");
                            if (!pwdFile.exists() && NetWorkUtils.getNetworkInfoType(context) == 1) {
                                ((BaseActivity)context).showToast("下载创建失败,请尝试更换存储路径!");
                            } else {
                                ((BaseActivity)context).showToast("下载出错,请检查网络!");
                            }
                        } else {
                            ((BaseActivity)context).showToast("下载出错,请检查网络");
                        }
                        // Set after the toasts so the guard above suppresses them for later errors
                        // on the same item.
                        mInfo.downState = 3;
                    }

                    // Runs in both the first and repeated error cases, so the ring always shows
                    // state 3 once a task still exists.
                    if (mInfo.dType == 2) {
                        logodown2.setDownState(3);
                        logodown2.postInvalidate();
                    } else if (mInfo.dType == 3) {
                        logodown3.setDownState(3);
                        logodown3.postInvalidate();
                    }
                }
            }
        }

        /**
         * Unlike onWaiting, this assigns state 3 unconditionally. getView then passes it to the
         * ring through setDownState(cdi.downState).
         */
        @Override
        protected void onStopped() {
            if (mParentId == currentListViewId) {
                mInfo.downState = 3;
                if (mInfo.dType == 2) {
                    logodown2.setDownState(3);
                    logodown2.postInvalidate();
                } else if (mInfo.dType == 3) {
                    logodown3.setDownState(3);
                    logodown3.postInvalidate();
                }
            }
        }

        /**
         * The body is empty, so having no task changes neither the item nor the ring.
         */
        @Override
        protected void onNoneTask() {
            if (mParentId != currentListViewId) {
            }
        }

        /**
         * Scoped to the holder, so each recycled row view keeps at most one storage-permission
         * dialog.
         */
        private MyAlertDialog mSdCardDialog;
    }

    private OnDirectoryDirListener listener;
    /**
     * When 1, download and note icons are shown on every qualifying row; otherwise each item's
     * isShow flag decides.
     */
    private int isJumpChapter;

    public void setIsJumpChapter(int isJumpChapter) {
        this.isJumpChapter = isJumpChapter;
    }

    /**
     * Must be set to the id of the list whose rows should react to download callbacks. Rows of any
     * other list ignore them.
     */
    private int currentListViewId;

    public void setCurrentListViewId(int currentListViewId) {
        this.currentListViewId = currentListViewId;
    }

    public void setOnDirectoryDirListener(OnDirectoryDirListener listener) {
        this.listener = listener;
    }

    private DownloadManager mDownloadManager;
    private int courseType;

    /**
     * curColor is the background of the current row in the non-video list; otherColor is the plain
     * row background.
     */
    public CourseDirectoryDirAdapter(Context context, DownloadManager downManger, ArrayList<CourseDirInfo> cdis, int courseType, int isJumpChapter) {
        this.context = context;
        mDownloadManager = downManger;
        this.cdis = cdis;
        curColor = Color.parseColor("#FFFFFFDC");
        otherColor = context.getResources().getColor(R.color.white);
        this.courseType = courseType;
        this.isJumpChapter = isJumpChapter;
    }

    public void setCourseType(int courseType) {
        this.courseType = courseType;
    }

    @Override
    public int getCount() {
        return cdis.size();
    }

    @Override
    public Object getItem(int position) {
        return cdis.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private int curColor;
    private int otherColor;

    /**
     * The context must be a BaseActivity, because error callbacks show toasts through it. The
     * listener must be set before rows can be tapped, because click handlers call it directly.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Stored on the adapter before any init method runs, so all branches below see the list
        // currently being drawn.
        parentID = parent.getId();
        if (convertView == null) {
            convertView = initView(parent);
        }
        DirHolder holder = (DirHolder) convertView.getTag();
        final CourseDirInfo cdi = cdis.get(position);
        holder.position = position;
        holder.mInfo = cdis.get(position);
        // Detaching first keeps a recycled holder from receiving callbacks for the item it showed
        // before.
        holder.updateDownloadTask(null);
        // 再次获取下载状态
        DownloadTask task = mDownloadManager.getDownloadTask(cdi.videoUrl);
        // Only a task owned by this item and not yet finished is attached. A finished one sets
        // state 4, and a task under this URL owned by another item resets this item to 1.
        if (task != null) {
            if (isOwnTask(task, cdi)) {
                if (task.getDownloadInfo().getState() != DownloadState.SUCCESS) {
                    holder.updateDownloadTask(task);
                } else {
                    cdi.downState = 4;
                }
            } else {
                cdi.downState = 1;
            }
        }
        // All sections are hidden first, so a recycled view never keeps the section of its
        // previous item visible.
        holder.item1.setVisibility(View.GONE);
        holder.item2.setVisibility(View.GONE);
        holder.item3.setVisibility(View.GONE);
        holder.item4.setVisibility(View.GONE);
        holder.item5.setVisibility(View.GONE);
        if (cdi.dType == 1) {
            initChapter(holder, cdi);
        } else if (cdi.dType == 2) {
            initLesson(holder, cdi, position);
        } else if (cdi.dType == 3) {
            initLittle(holder, cdi, position);
        } else if (cdi.dType == 4 && parentID == CourseDirectoryDirNew.dirList_show) {
            initChapterExam(holder, cdi);
        } else if (cdi.dType == 5 && parentID == CourseDirectoryDirNew.dirList_show) {
            initCourseExam(holder, cdi);
        }
        return convertView;
    }

    /**
     * Builds a holder and binds every section's views. The id of the list decides the layout, and
     * only the video-list layout binds line2.
     */
    private View initView(ViewGroup viewGroup) {
        final DirHolder h = new DirHolder();
        View convertView = null;
        // In the other layout line2 stays null. initLesson touches it only when parentID is
        // videoListView_show, which relies on that pairing.
        if (viewGroup.getId() == CourseDirectoryDirNew.videoListView_show) {
            convertView = View.inflate(context, R.layout.course_details_directory_item2, null);
            h.line2 = convertView.findViewById(R.id.line2);
        } else {
            convertView = View.inflate(context, R.layout.course_details_directory_item, null);
        }
        h.mParentId = viewGroup.getId();
        h.item1 = (LinearLayout) convertView.findViewById(R.id.item1);
        h.status1 = (ImageView) convertView.findViewById(R.id.status1);
        h.name1 = (TextView) convertView.findViewById(R.id.name1);
        h.item2 = (LinearLayout) convertView.findViewById(R.id.item2);
        h.normal2 = (LinearLayout) convertView.findViewById(R.id.normal2);
        h.status2 = convertView.findViewById(R.id.status2);
        h.name2 = (TextView) convertView.findViewById(R.id.name2);
        h.logonote2 = convertView.findViewById(R.id.logonote);
        h.logodown2 = (RoundProgressBarNew) convertView.findViewById(R.id.logodown2);
        h.item3 = (LinearLayout) convertView.findViewById(R.id.item3);
        h.normal3 = (LinearLayout) convertView.findViewById(R.id.normal3);
        h.status3 = convertView.findViewById(R.id.status3);
        h.name3 = (TextView) convertView.findViewById(R.id.name3);
        h.logodown3 = (RoundProgressBarNew) convertView.findViewById(R.id.logodown3);
        h.item4 = (LinearLayout) convertView.findViewById(R.id.item4);
        h.status4 = convertView.findViewById(R.id.status4);
        h.text4 = (TextView) convertView.findViewById(R.id.text4);
        h.text4State = (TextView) convertView.findViewById(R.id.text4State);
        h.item5 = (LinearLayout) convertView.findViewById(R.id.item5);
        h.status5 = convertView.findViewById(R.id.status5);
        h.text5 = (TextView) convertView.findViewById(R.id.text5);
        h.text5State = (TextView) convertView.findViewById(R.id.text5State);
        convertView.setTag(h);
        return convertView;
    }

    /**
     * With courseType 1 the header shows the number and name. Otherwise it shows a fixed title
     * shifted by the dp10 margin.
     */
    private void initChapter(final DirHolder holder, final CourseDirInfo cdi) {
        holder.item1.setVisibility(View.VISIBLE);
        if (courseType == 1) {
            holder.name1.setText(cdi.txtNum + " " + cdi.name);
        } else {
            holder.name1.setText("课程目录");
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.name1.getLayoutParams();
            params.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.dp10);
            holder.name1.setLayoutParams(params);
        }
        if (parentID == CourseDirectoryDirNew.videoListView_show) {
            holder.name1.setTextColor(Color.WHITE);
            holder.item1.setBackgroundColor(Color.TRANSPARENT);
        } else {
            holder.item1.setBackgroundColor(otherColor);
            holder.name1.setTextColor(context.getResources().getColor(R.color.chat_name_text));
        }
    }

    /**
     * For video lessons it sets the learn-state icon, the current-row highlight, the row click and
     * the download ring with its visibility. For other lessons it hides the icon, ring and click.
     * The note icon follows isData in both cases.
     */
    private void initLesson(final DirHolder holder, final CourseDirInfo cdi, final int position) {
        holder.item2.setVisibility(View.VISIBLE);
        holder.name2.setText(cdi.txtNum + " " + cdi.name);
        if (cdi.isVideo) {
            if (cdi.learnState == 0) {
                holder.status2.setBackgroundResource(R.drawable.course_directory_unlearn);
            } else if (cdi.learnState == 1) {
                holder.status2.setBackgroundResource(R.drawable.course_directory_learned);
            } else if (cdi.learnState == 2) {
                holder.status2.setBackgroundResource(R.drawable.course_directory_no_see);
            }
            // The current row gets a green title on the transparent video-list background, or
            // curColor elsewhere. It shows the learning icon unless it is already learned (state
            // 1).
            if (curIndex == cdi.dIndex) {
                if (parentID == CourseDirectoryDirNew.videoListView_show) {
                    holder.name2.setTextColor(context.getResources().getColor(R.color.green));
                    holder.item2.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    holder.name2.setTextColor(context.getResources().getColor(R.color.gray_color));
                    holder.item2.setBackgroundColor(curColor);
                }
                if (cdi.learnState != 1) {
                    holder.status2.setBackgroundResource(R.drawable.icon_learning);
                }
            } else {
                holder.name2.setTextColor(context.getResources().getColor(R.color.gray_color));
                if (parentID == CourseDirectoryDirNew.videoListView_show) {
                    holder.item2.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    holder.item2.setBackgroundColor(otherColor);
                }
            }
            holder.status2.setVisibility(View.VISIBLE);
            // The first item in the list carries the last-learned position. lastType 0 refers to a
            // lesson here, and initLittle checks lastType 1 for sub-lessons.
            if (cdis.get(0).lastType == 0 && cdis.get(0).lastId == cdi.id) {
                if (cdi.learnState != 1) {
                    holder.status2.setBackgroundResource(R.drawable.icon_learning);
                }
            }
            holder.normal2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDirectoryDirClick(cdi, cdi.dType);
                }
            });
            // The stored downState is applied first. A live task can then raise it to 4 if its
            // byte counts show completion.
            holder.logodown2.setDownState(cdi.downState);
            DownloadTask task = mDownloadManager.getDownloadTask(cdi.videoUrl);
            // The ownership check repeats getView's test, so progress from a task owned by another
            // item with the same URL is never drawn.
            if (task != null && isOwnTask(task, cdi) && task.getDownloadInfo().getState() != DownloadState.SUCCESS) {
                long maxSize = task.getDownloadInfo().getTotal();
                long percent = task.getDownloadInfo().getCurrent();
                holder.logodown2.setMaxSize(maxSize);
                holder.logodown2.setProgress(percent);
                // Completion is judged by the counts: total 1000 and current 1000 gives state 4,
                // while 0 and 0 leaves the stored state.
                if (maxSize == percent && percent != 0)
                    holder.logodown2.setDownState(4);
            } else {
                // With no live task of this item, or one already succeeded, the progress ring is
                // cleared so a recycled view shows no stale progress.
                holder.logodown2.setMaxSize(0L);
                holder.logodown2.setProgress(0L);
            }
            holder.logodown2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDownVideo(cdi);
                }
            });

            // isJumpChapter 1 shows the ring on every video lesson. Otherwise cdi.isShow decides.
            if (isJumpChapter == 1) {
                holder.logodown2.setVisibility(View.VISIBLE);
            } else {
                if (cdi.isShow) {
                    holder.logodown2.setVisibility(View.VISIBLE);
                } else {
                    holder.logodown2.setVisibility(View.GONE);
                }
            }

            if (parentID == CourseDirectoryDirNew.videoListView_show) {
                holder.line2.setVisibility(View.VISIBLE);
            }
        } else {
            // Non-video lessons in the video list also hide the divider line. In the other list
            // only the background is reset.
            if (parentID == CourseDirectoryDirNew.videoListView_show) {
                holder.line2.setVisibility(View.GONE);
                holder.name2.setTextColor(context.getResources().getColor(R.color.gray_color));
            } else {
                holder.item2.setBackgroundColor(otherColor);
            }
            holder.status2.setVisibility(View.GONE);
            holder.normal2.setOnClickListener(null);
            holder.logodown2.setVisibility(View.GONE);
        }
        // isData is treated as a flag: any non-zero value shows the note icon, subject to the same
        // isJumpChapter/isShow rule as the ring.
        if (cdi.isData != 0) {
            holder.logonote2.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The type 6 lets the listener tell a note tap apart from a row tap, which
                    // passes the item's dType.
                    listener.onDirectoryDirClick(cdi, 6);
                }
            });
            if (isJumpChapter == 1) {
                holder.logonote2.setVisibility(View.VISIBLE);
            } else {
                if (cdi.isShow) {
                    holder.logonote2.setVisibility(View.VISIBLE);
                } else {
                    holder.logonote2.setVisibility(View.GONE);
                }
            }
        } else {
            holder.logonote2.setVisibility(View.GONE);
        }
    }

    /**
     * Sub-lesson rows follow initLesson, except the status icon and row click are set whether or
     * not the item is a video; only the ring depends on isVideo.
     */
    private void initLittle(DirHolder holder, final CourseDirInfo cdi, final int position) {
        holder.item3.setVisibility(View.VISIBLE);
        holder.name3.setText(cdi.txtNum + " " + cdi.name);
        if (cdi.learnState == 0) {
            holder.status3.setBackgroundResource(R.drawable.course_directory_unlearn);
        } else if (cdi.learnState == 1) {
            holder.status3.setBackgroundResource(R.drawable.course_directory_learned);
        } else if (cdi.learnState == 2) {
            holder.status3.setBackgroundResource(R.drawable.course_directory_no_see);
        }
        if (curIndex == cdi.dIndex) {
            if (parentID == CourseDirectoryDirNew.videoListView_show) {
                holder.name3.setTextColor(context.getResources().getColor(R.color.green));
                holder.item3.setBackgroundColor(Color.TRANSPARENT);
            } else {
                holder.name3.setTextColor(context.getResources().getColor(R.color.gray_color));
                holder.item3.setBackgroundColor(curColor);
            }
            if (cdi.learnState != 1) {
                holder.status3.setBackgroundResource(R.drawable.icon_learning);
            }
        } else {
            holder.name3.setTextColor(context.getResources().getColor(R.color.gray_color));
            if (parentID == CourseDirectoryDirNew.videoListView_show) {
                holder.item3.setBackgroundColor(Color.TRANSPARENT);
            } else {
                holder.item3.setBackgroundColor(otherColor);
            }
        }
        holder.status3.setVisibility(View.VISIBLE);
        // The last-learned marker applies here only when the first item's lastType is 1.
        if (cdis.get(0).lastType == 1 && cdis.get(0).lastId == cdi.id) {
            if (cdi.learnState != 1) {
                holder.status3.setBackgroundResource(R.drawable.icon_learning);
            }
        }
        // The row is clickable even when there is no video, unlike lesson rows, which clear their
        // click listener.
        holder.normal3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDirectoryDirClick(cdi, cdi.dType);
            }
        });
        // The ring state and progress are applied as in initLesson, including state 4 when the
        // task's total equals its non-zero current count.
        if (cdi.isVideo) {
            holder.logodown3.setDownState(cdi.downState);
            DownloadTask task = mDownloadManager.getDownloadTask(cdi.videoUrl);
            if (task != null && isOwnTask(task, cdi) && task.getDownloadInfo().getState() != DownloadState.SUCCESS) {
                long maxSize = task.getDownloadInfo().getTotal();
                long percent = task.getDownloadInfo().getCurrent();
                holder.logodown3.setMaxSize(maxSize);
                holder.logodown3.setProgress(percent);
                if (maxSize == percent && percent != 0)
                    holder.logodown3.setDownState(4);
            } else {
                holder.logodown3.setMaxSize(0L);
                holder.logodown3.setProgress(0L);
            }
            holder.logodown3.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onDownVideo(cdi);
                }
            });
            if (isJumpChapter == 1) {
                holder.logodown3.setVisibility(View.VISIBLE);
            } else {
                if (cdi.isShow) {
                    holder.logodown3.setVisibility(View.VISIBLE);
                } else {
                    holder.logodown3.setVisibility(View.GONE);
                }
            }
        } else {
            holder.logodown3.setVisibility(View.GONE);
        }
    }

    /**
     * Chapter tests use a fixed label and the plain background; a tap passes dType 4 to the
     * listener.
     */
    private void initChapterExam(final DirHolder holder, final CourseDirInfo cdi) {
        holder.item4.setVisibility(View.VISIBLE);
        holder.item4.setBackgroundColor(otherColor);
        holder.status4.setVisibility(View.VISIBLE);
        holder.text4.setText("单元测试");
        holder.item4.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onDirectoryDirClick(cdi, cdi.dType);
            }
        });
    }

    private void initCourseExam(final DirHolder holder, final CourseDirInfo cdi) {
        holder.item5.setVisibility(View.VISIBLE);
        holder.item5.setBackgroundColor(otherColor);
        holder.status5.setVisibility(View.VISIBLE);
        // An empty or null name falls back to the default course-exam label.
        holder.text5.setText(TextUtils.isEmpty(cdi.name) ? "结业考试" : cdi.name);
        holder.item5.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onDirectoryDirClick(cdi, cdi.dType);
            }
        });
    }

    /**
     * Redraws every visible row, so the old current row loses its highlight and the row whose
     * dIndex matches gains it.
     */
    public void updateCurVideo(int curIndex) {
        this.curIndex = curIndex;
        notifyDataSetChanged();
    }

    /**
     * Ownership is a substring test on the label's "unique" entry. Id 37 matches a unique of "v37"
     * and also "137". The label must parse as JSON with a string "unique" value.
     */
    private boolean isOwnTask(DownloadTask task, CourseDirInfo cdi) {
        String id = (String) GsonUtil.parseJsonToMap(task.getDownloadInfo().getLabel()).get("unique");
        return id.contains("" + cdi.id);
    }

    /**
     * 下载动态获取读写权限
     */
    private void getPermission4Download() {
        //大于等于23 动态权限
        if (Build.VERSION.SDK_INT >= 23) {
            // Runtime permission requests exist from API 23. The context is cast to the directory
            // video activity, which receives the result under request code 100.
            ActivityCompat.requestPermissions((CourseDirectoryVideoActivityNew) context,
                    new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                    100);
        }

    }
}
