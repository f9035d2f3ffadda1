/*
 * Puts a circular avatar into an ImageView. It loads the image through the shared image loader
 * when a path is given and external storage is present, and otherwise shows a circled default
 * drawable. FileUtil.getImageCircle crops every bitmap into a circle with a 2 dp white border. The
 * display options are built once per instance and reused for each load. The chosen default
 * resource is written to the app config so that later calls reuse it.
 */
package com.ralnoto.wisdomtree.utils.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.DisplayUtil;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class PhotoInitUtils {
	private Context context;
	private DisplayImageOptions options;

	public PhotoInitUtils(Context context) {
		this.context = context;
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		// Sampled-down decoding, memory and disk caching and RGB_565 (2 bytes per pixel instead of
		// 4) keep avatar bitmaps small. The placeholder is shown while loading, for an empty URI
		// and on failure.
		builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheInMemory(true).cacheOnDisc(true)
				.showStubImage(R.drawable.unlogin_head)
				.showImageForEmptyUri(R.drawable.unlogin_head)
				.showImageOnFail(R.drawable.unlogin_head)
				.bitmapConfig(Bitmap.Config.RGB_565);
		this.options = builder.build();
	}

	/**
	 * 根据头像地址价值头像到控件中
	 *
	 * @param photo
	 * @param photoPath
	 */
	public void initPhoto(ImageView photo, String photoPath) {
		// A load happens only when both conditions hold; an empty or null path, or no SD card,
		// falls through to the stored or picked default.
		if (!TextUtils.isEmpty(photoPath) && FileUtil.isSDCard()) {
			// 显示头像
			loadPhotoImg(photo, photoPath);
		} else {
			//配置中头像未进行初始化，进行初始化
			int defaultResId = AbleApplication.config.getDefaultImageResId();
			// -1 means no default has been stored yet; setPhotoImg stores one, so the next call
			// takes the else branch.
			if (defaultResId == -1) {
				// 默认图
				int index = (int) (Math.random() * 4);
				int strokeWidth = DisplayUtil.dip2px(context, 2);
				switch (index) {
					case 0:
						setPhotoImg(photo, strokeWidth, R.drawable.unlogin_head);
						break;
					case 1:
						setPhotoImg(photo, strokeWidth, R.drawable.unlogin_head);
						break;
					case 2:
						setPhotoImg(photo, strokeWidth, R.drawable.unlogin_head);
						break;
					case 3:
						setPhotoImg(photo, strokeWidth, R.drawable.unlogin_head);
						break;
					default:
						setPhotoImg(photo, strokeWidth, R.drawable.unlogin_head);
						break;
				}
			} else {
				photo.setImageBitmap(FileUtil.getImageCircle(context,
						defaultResId, DisplayUtil.dip2px(context, 2),
						"#ffffffff"));
			}
		}
	}

	/**
	 * 设置默认头像
	 */
	public void setPhotoImg(ImageView photo, int strokeWidth, int resId) {
		photo.setImageBitmap(FileUtil.getImageCircle(context, resId,
				strokeWidth, "#ffffffff"));
		// Storing the id here is what makes initPhoto skip the random pick on later calls.
		AbleApplication.config.setDefaultImage(resId);
	}

	/**
	 * 显示头像
	 */
	public void loadPhotoImg(ImageView photo, String photoPath) {
		// Absolute http or https URLs pass unchanged, and anything else is treated as relative, so
		// "a/b.jpg" becomes IP.BASE_IMG + "a/b.jpg".
		String imgUrl = (photoPath.startsWith("http://") || photoPath.startsWith("https://")) ? photoPath
				: IP.BASE_IMG + photoPath;
		AbleApplication.iLoader.displayImage(imgUrl, photo, options,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					// On failure the view gets the placeholder drawn as a circle with the same
					// border.
					@Override
					public void onLoadingFailed(String imageUri, View view,
												FailReason failReason) {
						((ImageView) view).setImageBitmap(FileUtil
								.getImageCircle(context,
										R.drawable.unlogin_head,
										DisplayUtil.dip2px(context, 2),
										"#ffffffff"));
					}

					// The circle is built from the image URI rather than from loadedImage, and the
					// placeholder resource is passed to getImageCircle as its fallback.
					@Override
					public void onLoadingComplete(String imageUri, View view,
												  Bitmap loadedImage) {
						// 圆形显示头像
						((ImageView) view).setImageBitmap(FileUtil
								.getImageCircle(context, imageUri,
										DisplayUtil.dip2px(context, 2),
										"#ffffffff",
										R.drawable.unlogin_head));
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
	}

}
