/*
 * Builds and edits a grid of note images, three to a row. Every entry but the last is a picture;
 * the last entry is an add tile that opens the system picture picker. getImageLayoutView must run
 * first, because it creates the outer layout, the rows and the imageViews list that setImageBitmap
 * and deleteImage later change in place. Throughout, view i is tagged with index i so it matches
 * dataApps entry i. Adding inserts a picture before the add tile, deleting shifts later pictures
 * left, and both report the list to EditImageListener first; remote pictures are cached back into
 * their entries when loading completes.
 */
package com.ralnoto.wisdomtree.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.entity.NoteInfo.DataApp;
import com.ralnoto.wisdomtree.utils.DisplayUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class NoteDetailEditImageView implements ImageLoadingListener{
	private Context context;
	private PupWindowView menuPw;
	private EditImageListener listener;
	
	private LinearLayout layout,imageLayout;
	private LinearLayout.LayoutParams  imageParam;
	private List<ImageView> imageViews;
	private List<LinearLayout> imageLayouts;
	/**
	 * Holds its own list filled from the caller's, so inserts and removals here don't change the
	 * list passed in.
	 */
	private ArrayList<DataApp> dataApps;
	
	public void setListener(EditImageListener listener) {
		this.listener = listener;
	}


	public NoteDetailEditImageView(Context context,List<DataApp> dataApps){
		this.context = context;
		
		this.dataApps = new ArrayList<DataApp>();
		this.dataApps.addAll(dataApps);
		imageViews = new ArrayList<ImageView>();
		// One LayoutParams object is shared by every tile: 88 dp square with 10 dp right and
		// bottom margins.
		imageParam = new LinearLayout.LayoutParams(DisplayUtil.dip2px(context, 88), DisplayUtil.dip2px(context, 88));
		imageParam.setMargins(0, 0, DisplayUtil.dip2px(context, 10), DisplayUtil.dip2px(context, 10));
		imageLayouts = new ArrayList<LinearLayout>();
	}
	
	public LinearLayout getImageLayoutView(){
		layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		for(int i=0;i<dataApps.size();i++){
				// Indexes 0, 3, 6 and so on start a new horizontal row, so imageLayout always
				// points at the row still being filled.
				if (i%3==0) {
					imageLayout = new LinearLayout(context);
					imageLayout.setOrientation(LinearLayout.HORIZONTAL);
					imageLayouts.add(imageLayout);
					layout.addView(imageLayout);
				}
				
				ImageView image = new ImageView(context);
				image.setPadding(0, 0, 0, 0);
				image.setTag(i);
				image.setScaleType(ScaleType.CENTER_CROP);
				// Only the last entry, the add tile, takes a plain click; the others open the
				// delete menu on long press.
				if (i!=dataApps.size()-1) {
					image.setOnLongClickListener(new MyLongListener());
				}else {
					image.setOnClickListener(new MyClickListener());
				}
				imageViews.add(image);
				imageLayout.addView(image,imageParam);
				
				// An entry with no url shows its in-memory bitmap; otherwise the loader fetches
				// the url and later calls onLoadingComplete.
				if (TextUtils.isEmpty(dataApps.get(i).url)) {
					image.setImageBitmap(dataApps.get(i).localBitmap);
				}else {
					AbleApplication.iLoader.displayImage(dataApps.get(i).url, image, this);
				}
				
			}
			return layout;
	}
	
	
	/**
	 * Requires setListener and getImageLayoutView to have run. The new entry goes just before the
	 * add tile, the add tile's view is turned into the new picture, and a fresh add tile is
	 * appended. Example: 2 pictures plus the add tile fill one row of 3, so the third view gets
	 * the new bitmap and the new add tile (tag 3) starts a second row.
	 */
	public void setImageBitmap(DataApp da) {
		dataApps.add(dataApps.size()-1, da);
		listener.updateImage(dataApps, 0, true);
		ImageView image = null;
		// Whatever the last row's child count, its last child is the current add tile, and that
		// view's tag already equals the inserted entry's index.
		if(imageLayouts.get(imageLayouts.size()-1).getChildCount()==1){
			image = (ImageView) imageLayouts.get(imageLayouts.size()-1).getChildAt(0);
			image.setImageBitmap(da.localBitmap);
			imageLayout = imageLayouts.get(imageLayouts.size()-1);
		}else if(imageLayouts.get(imageLayouts.size()-1).getChildCount()==2 ){
			image = (ImageView) imageLayouts.get(imageLayouts.size()-1).getChildAt(1);
			image.setImageBitmap(da.localBitmap);
			imageLayout = imageLayouts.get(imageLayouts.size()-1);
		}else if (imageLayouts.get(imageLayouts.size()-1).getChildCount()==3) {
			image = (ImageView) imageLayouts.get(imageLayouts.size()-1).getChildAt(2);
			image.setImageBitmap(da.localBitmap);

			// A full row leaves no room for the new add tile, so a new row is opened for it.
			imageLayout = new LinearLayout(context);
			imageLayout.setOrientation(LinearLayout.HORIZONTAL);
			imageLayouts.add(imageLayout);
			layout.addView(imageLayout);
		}
		image.setOnLongClickListener(new MyLongListener());
		image.setOnClickListener(null);
		
		// The new add tile reuses the bitmap of the last entry, which is the add entry moved one
		// place right by the insert.
		image = new ImageView(context);
		image.setImageBitmap(dataApps.get(dataApps.size()-1).localBitmap);
		image.setPadding(0, 0, 0, 0);
		image.setTag(dataApps.size()-1);
		image.setScaleType(ScaleType.CENTER_CROP);
		image.setOnClickListener(new MyClickListener());
		imageViews.add(image);
		imageLayout.addView(image,imageParam);
	}
	
	private class MyClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			// Request code 2 matches PhotoDialog's gallery button, so the hosting Activity handles
			// both results the same way; context must be an Activity.
			Intent picture = new Intent( Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			((Activity) context).startActivityForResult(picture, 2);
		}
	}
	
	private class MyLongListener implements OnLongClickListener {
		@Override
		public boolean onLongClick(final View v) {
			/**长按   删除*/
			if(menuPw == null){
				// The popup is built once and reused across long presses.
				menuPw = new PupWindowView(context,new String[]{"删除"},
						88,false);
			}
			// The item listener is rebound on every long press so it deletes the view just
			// pressed, found by its integer tag.
			menuPw.setOnItemClickListener(new PupWindowView.OnItemClickListener() {
				@Override
				public void onItemClick(View view, int position) {
					switch (position) {
					case 0:
						deleteImage(Integer.parseInt(v.getTag().toString()));
						break;

					default:
						break;
					}
				}
			});
			menuPw.show(v, 0,-DisplayUtil.dip2px(context, 50));
			return false;
		}
	}
	
	
	/**
	 * Rather than moving views, the entries after position are redrawn one view to the left and
	 * the last view is removed. Example: 4 pictures plus the add tile (rows of 3 and 2), deleting
	 * position 1: views 1 to 3 show the entries formerly at 2 to 4, view 3 becomes the add tile,
	 * and child 1 of the second row is removed.
	 */
	private void deleteImage(int position){
		// The listener sees the list before the removal, with the entry still at position.
		listener.updateImage(dataApps, position, false);
		dataApps.remove(position);
		imageViews.remove(imageViews.size()-1);
		
		for (int i = position; i<dataApps.size(); i++) {
			// A null bitmap means the remote image has not been cached, so its url is requested
			// again for the shifted view.
			if (dataApps.get(i).localBitmap==null) {
				AbleApplication.iLoader.displayImage(dataApps.get(i).url, imageViews.get(i), this);
			}else {
				imageViews.get(i).setImageBitmap(dataApps.get(i).localBitmap);
			}
			imageViews.get(i).setOnLongClickListener(new MyLongListener());
		}
		imageViews.get(imageViews.size()-1).setOnClickListener(new MyClickListener());
		imageViews.get(imageViews.size()-1).setOnLongClickListener(null);

		// A row whose only child is the removed view is dropped entirely, so no empty row remains.
		int count = imageLayouts.get(imageLayouts.size()-1).getChildCount();
		if (count == 1) {
			layout.removeView(imageLayouts.get(imageLayouts.size()-1));
			imageLayouts.remove(imageLayouts.size()-1);
		}else {
			imageLayouts.get(imageLayouts.size()-1).removeViewAt(count-1);
		}
	}
	
	public interface EditImageListener{
		void updateImage(ArrayList<DataApp> list,int position,boolean isAdd);
	}

	@Override
	public void onLoadingCancelled(String arg0, View arg1) {
	}
	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// Caches the bitmap on the entry whose index is the view's tag, so deleteImage can reuse
		// it without reloading.
		dataApps.get(Integer.parseInt(view.getTag().toString())).localBitmap = loadedImage;
	}

	@Override
	public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
	}
	@Override
	public void onLoadingStarted(String arg0, View arg1) {
	}
}
