/*
 * Runs a sliding panel with camera, gallery and cancel choices for adding an image. initView must
 * be given the panel view before any other method, since each of them uses addImgView and
 * imgBtnLayout. Showing slides the button layout up from below over 300 ms. Hiding slides it down,
 * and only when that animation ends are both views set to GONE. The camera and gallery paths hide
 * the panel, then start an activity for result with codeCamera or codePhoto from the context,
 * which must be a BaseActivity.
 */
package com.ralnoto.wisdomtree.course.homework.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.utils.FileUtil;

import java.io.File;

public class AddImgViewUtil extends BaseUtil{
	/**
	 * Request codes the calling activity receives in onActivityResult to tell camera from gallery
	 * results.
	 */
	public static final int codeCamera = 1000;
	public static final int codePhoto = 1001;
	private View addImgView;
	private RelativeLayout imgBtnLayout;
	private Animation show;
	private Animation hide;
	
	public AddImgViewUtil(Context context,View.OnClickListener onClickListener) {
		super(context, onClickListener);
		initData();
	}
	
	private void initData(){
		// Vertical offset runs from one parent height below the resting place (1) up to it (0).
		show = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,0,
				Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 1,
				Animation.RELATIVE_TO_PARENT, 0);
		show.setDuration(300);
		
		hide = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,0,
				Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 1);
		hide.setDuration(300);
		hide.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				imgBtnLayout.setVisibility(View.GONE);
				addImgView.setVisibility(View.GONE);
			}
		});
	}
	
	public void initView(View v){
		// Setting a null click listener still makes the root view clickable, so taps on the panel
		// background are consumed and do nothing.
		v.setOnClickListener(null);
		imgBtnLayout = (RelativeLayout)v.findViewById(R.id.imgBtnLayout);
		TextView cancelImg = (TextView)v.findViewById(R.id.cancelImg);
		cancelImg.setOnClickListener(onClickListener);
		TextView photoImg = (TextView)v.findViewById(R.id.photoImg);
		photoImg.setOnClickListener(onClickListener);
		TextView cameraImg = (TextView)v.findViewById(R.id.cameraImg);
		cameraImg.setOnClickListener(onClickListener);
		this.addImgView = v;
	}
	
	public View getView(){
		return addImgView;
	}

	public void toCameraImg(){
		if(!FileUtil.isSDCard()){
			((BaseActivity)context).showToast("SD卡不可用");
		}else{
			toCancelImg();
			// The photo is written to the file named by the config value "imagePath", read right
			// after FileUtil.initImagePath(null).
			FileUtil.initImagePath(null);
			Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
			it.putExtra(MediaStore.EXTRA_OUTPUT,  
			        Uri.fromFile(new File(AbleApplication.config.getPicMess("imagePath", ""))));  
			((BaseActivity) context).startActivityForResult(it,codeCamera);  
		}
	}
	
	public void toPhotoImg(){
		toCancelImg();
		Intent picture = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		((BaseActivity) context).startActivityForResult(picture, codePhoto);
	}

	/**
	 * Returns true only when the panel was visible and the hide animation was started. The panel
	 * stays VISIBLE until that animation ends, so a second call within 300 ms restarts it and
	 * returns true again.
	 */
	public boolean toCancelImg() {
		boolean flag = false;
		if(addImgView.getVisibility() == View.VISIBLE){
			imgBtnLayout.startAnimation(hide);
			flag = true;
		}
		return flag;
	}

	public void showAddImgView() {
		// Both views are made visible before the slide starts, so the animation has something to
		// draw.
		imgBtnLayout.setVisibility(View.VISIBLE);
		addImgView.setVisibility(View.VISIBLE);
		imgBtnLayout.startAnimation(show);
	}
}
