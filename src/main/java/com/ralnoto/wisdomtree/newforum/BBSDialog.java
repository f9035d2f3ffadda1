/*
 * A confirmation dialog with a text body and up to three buttons (left, middle and right), whose
 * text, colour and visibility are set by the caller. Every button tap first dismisses the dialog
 * and then forwards the tap to the click listener registered for that button, if there is one. The
 * views are looked up from layout_bbs_dialog in the constructor, so all the setters can be used
 * right after construction. A touch outside the dialog does not close it.
 */
package com.ralnoto.wisdomtree.newforum;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;

public class BBSDialog extends Dialog implements android.view.View.OnClickListener {
  private TextView mContent;
  private TextView mLeftBtn, mRightBtn, mMiddBtn;
  
  public BBSDialog(Context context) {
    this(context,R.style.Dialog);
  }

  public BBSDialog(Context context, int themeResId) {  
    super(context,R.style.Dialog);
    // init has to run before initListener, because initListener attaches click handlers to the
    // views that init looks up.
    init();
    initListener();
  }

  protected BBSDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
    super(context, cancelable, cancelListener);
    init();
    initListener();
  }

  private void initListener() {
    mLeftBtn.setOnClickListener(this);
    mRightBtn.setOnClickListener(this);
    mMiddBtn.setOnClickListener(this);
  }

  private void init() {
    setContentView(R.layout.layout_bbs_dialog);
    mContent = (TextView) findViewById(R.id.content);
    mLeftBtn = (TextView) findViewById(R.id.left_btn);
    mRightBtn = (TextView) findViewById(R.id.right_btn);
    mMiddBtn = (TextView) findViewById(R.id.midd_btn);
    this.setCanceledOnTouchOutside(false);
  }

  public void setContent(String content){
    this.mContent.setText(content);
  }

  public void setLeftBtnText(String content){
    this.mLeftBtn.setText(content);
  }

  public void setMiddBtnVisibile(boolean flag){
    // Hiding with GONE rather than INVISIBLE means the hidden button also gives up its layout
    // space.
    this.mMiddBtn.setVisibility(flag?View.VISIBLE:View.GONE);
  }
  public void setLeftBtnVisibile(boolean flag){
    this.mLeftBtn.setVisibility(flag?View.VISIBLE:View.GONE);
  }
  
  public void setRightBtnVisibile(boolean flag){
    this.mRightBtn.setVisibility(flag?View.VISIBLE:View.GONE); 
  }
  
  public void setRightBtnText(String content){
    this.mRightBtn.setText(content);
  }

  public void setMiddBtnText(String content){
    this.mMiddBtn.setText(content);  
  }
  public void setRightBtnColor(int color){
    this.mRightBtn.setTextColor(color);
  }

  public void setMiddBtnColor(int color){
    this.mMiddBtn.setTextColor(color);
  }
  /**
   * These listeners may stay null. In that case the matching button only dismisses the dialog.
   */
  private View.OnClickListener leftBtnClickListener;
  private View.OnClickListener middBtnClickListener;
  private View.OnClickListener rightBtnClickListener;
  
  public void setLeftBtnClickListener(View.OnClickListener l){
    this.leftBtnClickListener=l;
  }

  public void setMiddBtnClickListener(View.OnClickListener l){
    this.middBtnClickListener=l;
  }
  
  public void setRightBtnClickListener(View.OnClickListener l){
    this.rightBtnClickListener=l;
  }
  @Override
  public void onClick(View v) {
    // The dialog is dismissed before the switch, so it closes even when the tapped button has no
    // listener.
    dismiss();
    switch (v.getId()) {
    case R.id.left_btn:
      if(leftBtnClickListener!=null){
        leftBtnClickListener.onClick(v);        
      }
      break;
    case R.id.midd_btn:
      if(middBtnClickListener!=null){
        middBtnClickListener.onClick(v);        
      }
      break;
      
    case R.id.right_btn:
      if(rightBtnClickListener!=null){
        rightBtnClickListener.onClick(v);        
      }
      break;

    default:
      break;
    }
  }

}
