/*
 * A screen for reporting a forum post or a reply. It reads the target from the intent extras,
 * shows a preview with the author name coloured, and lists seven reasons as checkboxes in a
 * two-column grid. The chosen reasons are kept in reportSet, which both sets the report button's
 * background and supplies the request content. Tapping the button when at least one reason is
 * chosen sends the post or comment report through ThreadPoolUtils. handleMessage then shows a
 * thank-you or acknowledgement toast, or a failure toast.
 */
package com.ralnoto.wisdomtree.newforum;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.newforum.bean.SmallTreeBaseReply;
import com.ralnoto.wisdomtree.newforum.bean.SmallTreeTopic;
import com.ralnoto.wisdomtree.utils.GsonUtil;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;

import java.util.HashSet;

public class BBsReportActivity extends BaseActivity { 
  /**
   * These URLs are built from IP.HXAPP when the activity instance is created, so any IP.initURL
   * change made after that is not seen here.
   */
  private String REPORT_TZ_URL=IP.HXAPP+"/appstudent/student/bbs/informPost";
  private String REPORT_REPLY_URL=IP.HXAPP+"/appstudent/student/bbs/informComment";
  
  private RecyclerView mRecyclerView;
  private TextView mJubao;
  private SmallTreeTopic mTopic;
  /**
   * The reason labels serve both as the displayed text and as the entries in reportSet. Their
   * count must match the 7 returned by getItemCount.
   */
  private String arr[]={"垃圾营销","不实信息","有害信息","违法信息","淫秽色情","人身攻击我","违规有奖活动"};
  /**
   * handleMessage uses these to tell the post reply (code1) from the comment reply (code2).
   */
  private final int code1=1;
  private final int code2=2;
  private SmallTreeBaseReply mReply;
  private String mTitle;
  private String mContent;
  private boolean mIsTZ;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_bbs_report);

    NewForumTopView forumTopView = (NewForumTopView) findViewById(R.id.topview);
    forumTopView.setFirstTitle("举报");
    forumTopView.setSubTitleVisible(false);
    forumTopView.setSubTitleVisible(false);
    
    initData();
    
    initRecycleView();
    
    initView();
    
    initListener();
    
  }
  
  
  /**
   * 初始化数据
   */
  private void initData(){
    mTopic = (SmallTreeTopic) getIntent().getSerializableExtra("topic");
    mReply = (SmallTreeBaseReply) getIntent().getSerializableExtra("reply");
    // When the "type" extra is true, the "topic" extra must be present. Otherwise the "reply"
    // extra must be present, because each branch reads only its own object.
    mIsTZ = getIntent().getBooleanExtra("type", false);
    if(mIsTZ){
      mTitle="举报@"+mTopic.userName+"的帖子:";
      mContent=mTopic.userName+": "+(mTopic.content==null?"":mTopic.content);
      int len = 0;
      if(mTopic.listData!=null){
        len =mTopic.listData.size();
      }
      // One [图片] marker is added per entry in listData. For example, two images give "name:
      // text[图片][图片]". A null listData adds none.
      for (int i = 0; i < len; i++) {
        mContent+="[图片]";
      }
      
    }else{
      mTitle="举报@"+mReply.getName()+"的评论:";
      mContent=mReply.getName()+": "+ (mReply.getContent()==null?"":mReply.getContent());
   }
  }
  private TextView text, content;
  private void initView(){
    text = (TextView) findViewById(R.id.title);
    SpannableString spannableString = new SpannableString(mTitle);
    int start =2;
    int end = 0;
    if(mIsTZ){
      // The span skips the two characters 举报 and covers the @ plus the name. For the name abc, the
      // title 举报@abc的帖子: is coloured over indices 2 to 6, which is @abc.
      end=2+mTopic.userName.length()+1;
    }else{
      end=2+mReply.getName().length()+1;
    }
    spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common)), start, end, 0);
    text.setText(spannableString);
    
    content = (TextView) findViewById(R.id.content);
    SpannableString spannableString2 = new SpannableString(mContent);
    int start2 =0;
    int end2 =0;
    if(mIsTZ){
      // This covers the name and the colon that follows it. For abc: hi, the end is 4, which
      // colours abc:.
      end2=mTopic.userName.length()+1;
    }else{
      end2=mReply.getName().length()+1;
    }
    spannableString2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common)), start2, end2, 0);
    content.setText(spannableString2);
    
    mJubao = (TextView) findViewById(R.id.jubao_btn);
    // The button starts with the normal background and switches to the selector only once
    // reportSet becomes non-empty.
    mJubao.setBackgroundResource(R.drawable.bbs_jubao_normal);
  }
  
  private void initListener(){
    mJubao.setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
        // With no reason chosen, a tap does nothing and no request is sent.
        if(reportSet.size()!=0){
          pd.show();
          if(mIsTZ){
            hashMap.clear();
            hashMap.put("userId", AbleApplication.userId);
            hashMap.put("postId", mTopic.id+"");
            // HashSet.toString gives something like [a, b], and removing the brackets sends a, b.
            // The order of the reasons is not defined.
            hashMap.put("content", reportSet.toString().replace("[", "").replace("]", ""));
            ThreadPoolUtils.execute(handler, REPORT_TZ_URL,hashMap,1,code1);
            
          }else{
            pd.show();
           hashMap.clear();
           hashMap.put("userId", AbleApplication.userId);
           // The commentId parameter is filled from getReplyZanId.
           hashMap.put("commentId", mReply.getReplyZanId()+"");
           hashMap.put("content", reportSet.toString().replace("[", "").replace("]", ""));
           ThreadPoolUtils.execute(handler, REPORT_REPLY_URL,hashMap,2,code2);
           }
        }
        
      }
    });
  }
  private int currentSelectedPosition=-1;
  private HashSet<String> reportSet = new HashSet<String>();
  private void initRecycleView(){
    RecyclerView.LayoutManager mLayoutManager=null;
    mLayoutManager=new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
    mRecyclerView = (RecyclerView) findViewById(R.id.recycleview);
    mRecyclerView.setLayoutManager(mLayoutManager);
    MyRecycleViewAdapter myRecycleViewAdapter = new MyRecycleViewAdapter();
    mRecyclerView.setAdapter(myRecycleViewAdapter);
    
    myRecycleViewAdapter.setRecycleViewItemClickListener(new OnRecycleViewItemClickListener() {
      
      @Override
      public void onItemClick(View view, int position) {
        // 切换点击项的选中状态，并同步举报按钮背景
        MyRecycleViewAdapter.RecvViewHolder viewHolder = (MyRecycleViewAdapter.RecvViewHolder) mRecyclerView.findViewHolderForAdapterPosition(position);
        // findViewHolderForAdapterPosition returns null for an item that is not laid out, and in
        // that case the tap changes nothing.
        if(viewHolder!=null){
          CheckBox checkBox = viewHolder.button;
          checkBox.setChecked(!checkBox.isChecked());
          // The row text is used as the set key, so it matches the arr strings that
          // onBindViewHolder looks up to restore the checked state.
          String content =(String) viewHolder.content.getText();
          if(!checkBox.isChecked()){
            reportSet.remove(content);
            // The background changes only when the set goes between empty and non-empty. Adding a
            // second reason, or removing one while others remain, leaves it as it is.
            if(reportSet.size()==0){
              mJubao.setBackgroundResource(R.drawable.bbs_jubao_normal);
            }
          }else{
            reportSet.add(content);
            if(reportSet.size()==1){
              mJubao.setBackgroundResource(R.drawable.selector_course_login_bg);
            }
          }
          
        }
        
      }
    });
    
    
  }
  
  class MyRecycleViewAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private OnRecycleViewItemClickListener mRecycleViewItemClickListener;
    
    public void setRecycleViewItemClickListener(OnRecycleViewItemClickListener l){
      this.mRecycleViewItemClickListener=l;
    }
    
    public MyRecycleViewAdapter() {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      RecvViewHolder recvViewHolder;
      final View view=  LayoutInflater.from(BBsReportActivity.this).inflate(R.layout.item_bbs_report, parent,false);
      recvViewHolder=new RecvViewHolder(view);
      return recvViewHolder;
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
      final RecvViewHolder h=(RecvViewHolder) holder;
      h.content.setText(arr[position]);
      
      
      // Holders are reused while scrolling, so the checked state is reapplied from reportSet on
      // every bind rather than left from an earlier row.
      if(reportSet.contains(arr[position])){
        h.button.setChecked(true);
      }else{
        h.button.setChecked(false);
      }
      // The click handler is attached only if a listener was set before the row is bound.
      // initRecycleView sets it right after setAdapter, before any layout pass.
      if(mRecycleViewItemClickListener!=null){
        h.rootView.setOnClickListener(new View.OnClickListener() {
          
          @Override
          public void onClick(View v) {
            // The position is read when the tap happens rather than taken from the bind-time
            // value.
            mRecycleViewItemClickListener.onItemClick(v, h.getLayoutPosition());
          }
        });
      }
    }
    
    @Override
    public int getItemCount() {
      return 7;
    }

    public class RecvViewHolder extends RecyclerView.ViewHolder {
      private View rootView;
      public TextView content;//内容
      public CheckBox button;//按钮
      public RecvViewHolder(final View itemView) {
        super(itemView);
        rootView=itemView;
        content=(TextView)itemView.findViewById(R.id.report_content);
        button=(CheckBox)itemView.findViewById(R.id.report_checkbox);
      }
    }

  }

  public interface OnRecycleViewItemClickListener {
    public void onItemClick(View view, int position);
  }
  
  @Override
  public boolean handleMessage(Message msg) {
    // The progress dialog is dismissed first, whatever the result.
    pd.dismiss();
    switch (msg.what) {
    case code1:
      if(msg.obj!=null){
        Json json = GsonUtil.parseJsonToBean((String)msg.obj, Json.class);
        if(json!=null){
          // Both values of rt count as handled and return true here. Only a null message object or
          // a failed parse falls through to the failure check below.
          if(json.rt){
            showToast("谢谢您的举报!");
          }else{
            showToastLong("您的反馈我们已经收到,我们会尽快处理");
          }
          return true;
        }
      }
      break;

    case code2:
      if(msg.obj!=null){
         Json json = GsonUtil.parseJsonToBean((String)msg.obj, Json.class);
         if(json!=null){
           if(json.rt){
             showToast("谢谢您的举报!");
           }else{
             showToastLong("您的反馈我们已经收到,我们会尽快处理");
           }
           return true;
         }
       }
      break;
    default:
      break;
    }
    
    // After a fall-through, the failure toast appears only when arg1 is 1 or 2. The message is
    // then passed on to the superclass.
    if(msg.arg1==1||msg.arg1==2){
      showToast("举报失败,请稍后再试");
    }
    return super.handleMessage(msg);
  }

  /**
   * GsonUtil maps the report reply into this type, and only rt is read.
   */
  public class Json {
    public boolean rt;
    public String msg;
    public long currentTime;
  }

}
