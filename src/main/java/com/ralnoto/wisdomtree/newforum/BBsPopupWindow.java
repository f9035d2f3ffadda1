/*
 * A small popup menu of post actions (copy, delete, report and, for admins, gag). Each action's
 * visibility is set by the caller. A tap on an action dismisses the popup and reports the view
 * along with one of the TYPE_ constants to the single OnBBsPopupWindowClickListener. The content
 * view is inflated in the constructor, so the visibility and text setters can be used straight
 * after construction.
 */
package com.ralnoto.wisdomtree.newforum;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;

public class BBsPopupWindow extends PopupWindow implements android.view.View.OnClickListener {

  private TextView mCopyBtn, mDeleteBtn,mReportBtn,mGagBtn;
  private View mDevider,mDevider2;

  /**
   * Kept because init inflates the layout and converts the 50dp height with this context's
   * resources.
   */
  private Context context;

  public static final int TYPE_COPY=1;
  public static final int TYPE_DELETE=2;
  public static final int TYPE_REPORT=3;
  public static final int TYPE_GAG=4;
  public BBsPopupWindow(Context context){
    this(context,null);
  }
  
  public BBsPopupWindow(Context context, AttributeSet attrs) {
    this(context, attrs,0);
  }

  public BBsPopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.context=context;
    init();
    initListener();
  }

  private void init() {
    // v is assigned only here, and addAdminIcon later uses it to reach admin1, which has no field
    // of its own.
    v=LayoutInflater.from(context).inflate(R.layout.bbs_delete_copy_popup_bg, null, false);
    setContentView(v);  
    setHeight((int) TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources().getDisplayMetrics()));
    setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
    // Setting the popup focusable and giving it a non-null (transparent) background lets the popup
    // close on outside touches and on the back key.
    setFocusable(true);
    setBackgroundDrawable(new ColorDrawable(0x00000000));
    setAnimationStyle(R.style.PopupAnimation);
    mCopyBtn = (TextView) v.findViewById(R.id.copy);
    mDeleteBtn = (TextView) v.findViewById(R.id.delete);
    mReportBtn = (TextView) v.findViewById(R.id.report);
    mDevider = v.findViewById(R.id.devider);
    mDevider2=v.findViewById(R.id.devider2);
    
    mGagBtn=(TextView) v.findViewById(R.id.admin2);
  }

  private View v;
  
  
  public void addAdminIcon(){
    v.findViewById(R.id.admin1).setVisibility(View.VISIBLE);
    // Only admin2 is mapped to TYPE_GAG in onClick. The admin1 view is shown here but has no click
    // handler.
    mGagBtn.setVisibility(View.VISIBLE);
  }
  
  public void setGagBtnText(String text){
    mGagBtn.setText(text);
  }
  
  private void initListener() {
    mCopyBtn.setOnClickListener(this);
    mDeleteBtn.setOnClickListener(this);
    mReportBtn.setOnClickListener(this);
    mGagBtn.setOnClickListener(this);
  }
  
  private OnBBsPopupWindowClickListener listener;
  
  @Override
  public void onClick(View v) {
    // When no listener is set, taps are ignored entirely and the popup stays open.
    if(listener!=null){
      this.dismiss();
      switch (v.getId()) {
      case R.id.copy:
        listener.onBBsPopupWindowClick(v,TYPE_COPY);
        break;
      case R.id.delete:
        listener.onBBsPopupWindowClick(v,TYPE_DELETE);
        break;
      case R.id.report:
        listener.onBBsPopupWindowClick(v,TYPE_REPORT);
        break;
        
      case R.id.admin2:
        listener.onBBsPopupWindowClick(v,TYPE_GAG);
        break;
      default:
        break;
      }
    }
  }
  

  
  /**
   * 删除按钮是否显示
   * @param isVisiable
   */
  public void setDeleteBtnVisiable(boolean isVisiable){
    if(isVisiable){
      mDeleteBtn.setVisibility(View.VISIBLE);
      // The delete button and mDevider2 are shown or hidden together, and so are the report button
      // and mDevider below, which keeps the separators in step with their buttons.
      mDevider2.setVisibility(View.VISIBLE);
    }else{
      mDeleteBtn.setVisibility(View.GONE);
      mDevider2.setVisibility(View.GONE);
    }
  }
  
  public void setCopyWidth(){
  }
  
  /**
   * 举报按钮是否显示
   * @param isVisiable
   */
  public void setReportBtnVisiable(boolean isVisiable){
    if(isVisiable) {
      mReportBtn.setVisibility(View.VISIBLE);
      mDevider.setVisibility(View.VISIBLE);
    }else{
      mReportBtn.setVisibility(View.GONE);
      mDevider.setVisibility(View.GONE);
    }
  }
  
  
  /**
   * 复制按钮是否显示
   * @param isVisiable
   */
  public void setCopyBtnVisiable(boolean isVisiable){
    if(isVisiable){
      mCopyBtn.setVisibility(View.VISIBLE);
    }else{
      mCopyBtn.setVisibility(View.GONE);
    }
    
  }
  public interface OnBBsPopupWindowClickListener {
    public void onBBsPopupWindowClick(View v,int type);
  }

  public void setOnBBsPopupWindowClickListener(OnBBsPopupWindowClickListener l) {
    listener = l;
  }
}
