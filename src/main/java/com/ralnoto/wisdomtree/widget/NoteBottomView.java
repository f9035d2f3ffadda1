/*
 * Provides a bar of four note actions inflated from view_note_bottom. Camera and photo clicks
 * start a capture or a gallery pick through the hosting Activity with request codes CAMERA and
 * PHOTO, so the result comes back to that Activity's onActivityResult. Chapter and custom clicks
 * are passed to the NoteBottomListener. The context must be an Activity, and setListener must be
 * called before chapter or custom is clicked.
 */
package com.ralnoto.wisdomtree.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.utils.FileUtil;

import java.io.File;

public class NoteBottomView extends RelativeLayout implements View.OnClickListener {
	private View camera, photo, chapter, custom;
	/**
	 * Request codes for the camera and gallery, and the type values passed to the listener.
	 */
	public static final int CAMERA = 1, PHOTO = 2, CHAPTER = 3, CUSTOM = 4;
	private NoteBottomListener listener;

	public void setListener(NoteBottomListener listener) {
		this.listener = listener;
	}

	public NoteBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Inflated without a parent, so layout params are set before adding; in edit mode nothing
		// is added and the button fields stay null.
		View bottom = LayoutInflater.from(getContext()).inflate(R.layout.view_note_bottom, null);
		if (!isInEditMode()) {
			camera = bottom.findViewById(R.id.camera);
			photo = bottom.findViewById(R.id.photo);
			chapter = bottom.findViewById(R.id.chapter);
			custom = bottom.findViewById(R.id.custom);
			camera.setOnClickListener(this);
			photo.setOnClickListener(this);
			chapter.setOnClickListener(this);
			custom.setOnClickListener(this);
			bottom.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			addView(bottom);
		}
	}

	/**
	 * Each argument is a View visibility constant such as View.VISIBLE or View.GONE, one per
	 * button.
	 */
	public void setVisiable(int isCamera, int isPhoto, int isChapter, int isCustom) {
		camera.setVisibility(isCamera);
		photo.setVisibility(isPhoto);
		chapter.setVisibility(isChapter);
		custom.setVisibility(isCustom);
	}

	public void makeCamera() {
		// initImagePath runs before the stored "imagePath" value is read; the camera app is told
		// through EXTRA_OUTPUT to write the full-size photo to that file.
		FileUtil.initImagePath(null);
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String saveDir = AbleApplication.config.getPicMess("imagePath", "");
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(saveDir)));
		// An EXTRA_VIDEO_QUALITY of 1 is the high-quality setting.
		openCameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		((Activity) getContext()).startActivityForResult(openCameraIntent, CAMERA);
	}

	public void makePhoto() {
		Intent openAlbumIntent = new Intent(Intent.ACTION_PICK);
		openAlbumIntent.setType("image/*");
		openAlbumIntent.putExtra("crop", true);
		openAlbumIntent.putExtra("return-data", true);
		((Activity) getContext()).startActivityForResult(openAlbumIntent, PHOTO);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.camera) {
			// The camera path needs the SD card; without it only a toast is shown.
			if (!FileUtil.isSDCard()) {
				Toast.makeText(getContext(), "SD卡不可用", Toast.LENGTH_SHORT).show();
			} else {
				makeCamera();
			}
		} else if (v.getId() == R.id.photo) {
			makePhoto();
		} else if (v.getId() == R.id.chapter) {
			listener.noteBottomClick(CHAPTER);
		} else if (v.getId() == R.id.custom) {
			listener.noteBottomClick(CUSTOM);
		}
	}

	public interface NoteBottomListener {
		public void noteBottomClick(int type);
	}

}
