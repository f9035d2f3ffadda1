/*
 * Lists a course's comments one page at a time in a MyListView with pull-to-refresh and a footer
 * that loads more. init must run before the view is created, because ctx is handed to the adapter
 * and courseDet supplies the course id for every request. firstLoadInfoFromNet calls
 * loadNetInfoInter with 2 and fetches the current page. Each reply is handled in handleMessage
 * under what 1, which appends the comments, advances pageNo and switches the footer to its final
 * state once a page returns fewer than pageSize items.
 */
package com.ralnoto.wisdomtree.course.course.activity.introfragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.BaseFragment;
import com.ralnoto.wisdomtree.entity.JsonComment;
import com.ralnoto.wisdomtree.entity.JsonComment.CommentDto;
import com.ralnoto.wisdomtree.entity.MainCourseInfoJson.CourseList;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.MyListView;
import com.ralnoto.wisdomtree.widget.MyListView.OnFootClickListener;
import com.ralnoto.wisdomtree.widget.MyListView.OnRefreshListener;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * <p>
 * 课程评论碎片
 * </p>
 *
 */
@SuppressLint("ValidFragment")
public class CourseCommentoFragment extends BaseFragment implements OnFootClickListener {


    /** 课程评论列表 */
    private MyListView lvCourseComment;
    /** 评论列表 */
    private ArrayList< CommentDto> commentList;
    /** 评论适配器使用的上下文 */
    private Context ctx;
    /** 获取评论信息的Url */
    private final String COMMENT_URL =IP.ONLINE+ "/CreateCourse/app/findCourseComment";
    /** 课程评论列表 适配器*/
    private CourseComentAdapter commentAdapter;
    /** 请求参数*/
    private CourseList courseDet;
    /**
     * Receives firstLoadNetInfo(2) when the first load starts.
     */
    private LoadNetInfoInter loadNetInfoInter;

    /**
     * Next page to request; reset to 1 on refresh and advanced after every reply.
     */
    private int pageNo = 1;
    private int pageSize = 20;

    public void init( CourseList courseDet, Context ctx, LoadNetInfoInter loadNetInfoInter) {
        this.courseDet =courseDet;
        this.ctx = ctx;

        this.loadNetInfoInter = loadNetInfoInter;

    }


@Override
 public void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);

 }

 @Override
 public View onCreateView(LayoutInflater inflater, ViewGroup container,
   Bundle savedInstanceState) {

  View view = View.inflate(getActivity(), R.layout.course_comment_fragment, null);


  lvCourseComment = (MyListView) view.findViewById(R.id.lv_course_comment);
  lvCourseComment.setonRefreshListener(new OnRefreshListener() {
            /**
             * 下拉刷新
             */
            @Override
            public void onRefresh() {
                // Going back to page 1 makes the reply clear the old list before adding the new
                // comments.
                pageNo = 1;
                pageSize = 20;
                findCourseComment(pageNo, pageSize);
            }
        });
        lvCourseComment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        lvCourseComment.setOnFootClickListener(new OnFootClickListener() {
            @Override
            public void onClick() {
                // pageNo was already advanced by the previous reply, so this requests the
                // following page.
                findCourseComment(pageNo, pageSize);
            }
        });
        commentList=new ArrayList<CommentDto>();
        commentAdapter = new CourseComentAdapter(ctx, commentList);
        lvCourseComment.setAdapter(commentAdapter);
        lvCourseComment.setFootVisibility(View.VISIBLE);
   
  return view;
 }

 @Override
 public void onStart() {
  super.onStart();
 }

 /** 连网获取Info */
    public void  firstLoadInfoFromNet(){
        loadNetInfoInter.firstLoadNetInfo(2);
        findCourseComment(pageNo, pageSize);
    }

    /**
     * 获取评论
     */
    private void findCourseComment(int pageNo, int pageSize) {
        // The loading dialog is shown only while an activity is attached and not finishing.
        if(getActivity()!=null && !getActivity().isFinishing()){
            if(getDialog() !=null){
                getDialog().show();
            }
        }
        hashMap.clear();
        // courseDet comes from init; the course id is sent as a string along with the page
        // parameters.
        hashMap.put("courseId", String.valueOf(courseDet.courseId));
        hashMap.put("pageNo", pageNo + "");
        hashMap.put("pageSize", pageSize + "");
        ThreadPoolUtils.execute(handler, COMMENT_URL, hashMap,1,1);
    }

    @Override
    public boolean handleMessage(Message msg) {
 switch (msg.what) {
 case 1:
  msg.arg1 = -1;
     
                // Clearing on page 1 is what makes a refresh replace the list rather than extend
                // it.
                if (pageNo == 1) {
                    commentList.clear();
                }
                // Advances even when the reply is empty. With pageSize 20: page 1 returns 20
                // comments, pageNo becomes 2 and loading stays open; page 2 returns 7, pageNo
                // becomes 3, and since 7 < 20 the list is marked final.
                pageNo++;
                JsonComment info = gson.fromJson((String) msg.obj,
                        new TypeToken<JsonComment>() {
                        }.getType());
                // An empty or missing page removes the footer view and adds nothing.
                if (info.rt == null || info.rt.commentDtos == null || info.rt.commentDtos.size() <= 0) {
                    lvCourseComment.moveFootView();
                } else {
                    for (CommentDto comment : info.rt.commentDtos) {
                        commentList.add(comment);
                    }

                }

                if (info.rt == null || info.rt.commentDtos == null
                        || info.rt.commentDtos.size() < pageSize) {
                    lvCourseComment.onLoadFinal();
                    lvCourseComment.setFootVisibility(View.VISIBLE);
                } else {
                    lvCourseComment.onLoadComplete();
                }

                lvCourseComment.onRefreshComplete();
                commentAdapter.notifyDataSetChanged();

  break;

    default:
     break;
    }

  if(getActivity()!=null && !getActivity().isFinishing()){
   if(getDialog() !=null){
    getDialog().show();
   }
  }

  // Case 1 sets arg1 to -1, so this acts only on other messages whose arg1 is 1, ending both the
  // load and refresh states.
  if(msg.arg1==1){
            lvCourseComment.onLoadFinal();
            lvCourseComment.onRefreshComplete();
        }

 return super.handleMessage(msg);
 }

 @Override
 public void onDestroy() {
  super.onDestroy();
 }

 /**
  * Same as the footer listener: fetches the page that pageNo points to.
  */
 @Override
    public void onClick() {
        findCourseComment(pageNo, pageSize);
    }
}
