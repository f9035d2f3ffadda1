/*
 * Bottom-anchored dialog offering three buttons: take a photo, pick from the gallery, or cancel.
 * The content slides up over 500 ms when shown, and cancel or the back key slide it down,
 * cancelling the dialog only when that animation ends. The camera and gallery choices close at
 * once and start activities for results with request codes 1 and 2, which the hosting Activity
 * must handle.
 */
package com.ralnoto.wisdomtree.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.Toast;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.utils.FileUtil;

import java.io.File;

/**
 * 拍照方式选择对话框
 *
 */
public class PhotoDialog implements View.OnClickListener{
	private Context context;
	private View photoView;
	private Button popmenu_btn2;
	//拍照方式选择对话框
	private Dialog photo;
	private Animation show,hide;

	public PhotoDialog(Context ctx) {
		context = ctx;
		photoView = LayoutInflater.from(context).inflate(R.layout.popmenu, null);
		photoView.findViewById(R.id.popmenu_btn1).setOnClickListener(this);
		popmenu_btn2 = (Button) photoView.findViewById(R.id.popmenu_btn2);
		popmenu_btn2.setOnClickListener(this);
		photoView.findViewById(R.id.popmenu_btn3).setOnClickListener(this);

		photo = new Dialog(context,R.style.dialogStyle);
		photo.setContentView(photoView);
		// Touching outside cancels right away, without the slide-out animation.
		photo.setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams p=photo.getWindow().getAttributes();
		p.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		// Width is the full display width, so the sheet spans the screen along the bottom.
		p.width=photo.getWindow().getWindowManager().getDefaultDisplay().getWidth();
		photo.getWindow().setAttributes(p);
		photo.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
				// Back is consumed on key-down to play the hide animation; the dialog is then
				// cancelled from the animation's end callback.
				if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
					photoView.startAnimation(hide);
					return true;
				}
				return false;
			}
		});

		// Offsets are relative to the parent: show moves up from one full parent height below into
		// place, and hide moves the other way.
		show = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_PARENT, 0);
		show.setDuration(500);
		hide = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 1);
		hide.setDuration(500);
		hide.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				photoView.setVisibility(View.GONE);
				photo.cancel();
			}
		});
	}

	public void setButton2Vis(int vis){
		popmenu_btn2.setVisibility(vis);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.popmenu_btn1){
			photo.cancel();
			// Without an SD card a toast is shown and no camera is started.
			if(!FileUtil.isSDCard()){
				Toast.makeText(context, "SD卡不可用", Toast.LENGTH_SHORT).show();
			}else{
				// After initImagePath, the output file path is read from the config key imagePath
				// and passed to the camera as the place to write the full image.
				FileUtil.initImagePath(null);
				Intent it= new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(AbleApplication.config.getPicMess("imagePath", ""))));
				((Activity) context).startActivityForResult(it,1);
			}
		}else if(v.getId() == R.id.popmenu_btn2){
			photo.cancel();
			Intent picture = new Intent( Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			((Activity) context).startActivityForResult(picture, 2);
		}else if(v.getId() == R.id.popmenu_btn3){
			photoView.startAnimation(hide);
		}
	}
	/**
	 * Also false once closeDialog has cleared photo.
	 */
	public boolean isNotShow() {
		return photo != null && !photo.isShowing();
	}

	public void showDialog() {
		photo.show();
		photoView.startAnimation(show);
		photoView.setVisibility(View.VISIBLE);
	}
	/**
	 * Afterwards photo is null, so showDialog and the button handlers must not be used on this
	 * instance again.
	 */
	public void closeDialog() {
		if (photo != null) {
			photo.dismiss();
			photo = null;
		}
	}

}
