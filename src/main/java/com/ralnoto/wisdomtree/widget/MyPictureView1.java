/*
 * Lays out attachment tiles (local pictures, local audio, network pictures, network audio and
 * other documents) as a grid of square tiles inside a RelativeLayout, lineNum tiles to a row. Each
 * add method inflates the same item layout, gives it the next view id and positions it relative to
 * earlier ids. Each add also appends to parallel lists that are indexed by slot, where count is
 * the next slot. setName, when called just before an add, picks which kind of tile that add
 * builds, and every add clears that choice. A tap on a delete button only reports the slot to
 * OnPictureListener; the tile goes away only when deletePicture is called, which shifts later
 * tiles down one slot. Network pictures load through the shared image loader, and this view, as
 * its ImageLoadingListener, swaps the loaded bitmap into the slot found from the ImageView's tag.
 */
package com.ralnoto.wisdomtree.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;

public class MyPictureView1 extends RelativeLayout implements ImageLoadingListener {
	/**
	 * View id for the next tile. It starts at 10000, is incremented by each add and decremented by
	 * deletePicture, so tiles hold 10000 up to 10000+count-1, and the layout rules refer back to
	 * id-1 and id-lineNum.
	 */
	private int id = 10000;
	private LayoutInflater inflater;
	/**
	 * imageViews, playImageViews, nameViews and bitmaps are parallel: entry i of each belongs to
	 * slot i, and each list holds count entries.
	 */
	private ArrayList<ImageView> imageViews;
	private ArrayList<ImageView> playImageViews;
	private ArrayList<TextView> nameViews;
	private ArrayList<Bitmap> bitmaps;
	private int itemWidth;
	private int lineNum = 3;
	/**
	 * -1 means no limit; otherwise adds stop once the child count equals this value.
	 */
	private int maxCount = -1;
	/**
	 * Number of tiles and the slot index the next add takes.
	 */
	private int count = 0;
	/**
	 * Number of local files added, capped at three by addLocalPicture; network adds leave it
	 * alone.
	 */
	private int addCount;
	/**
	 * Suffixes are tested with contains on this whole comma-separated string, not entry by entry.
	 */
	public static final String audioType = "mp3,rm,3gp,swf,wma,asf,wav,aac,mp3pro,vqf,cd,md,midi,mod,vorbis,aif,aiff,au,cda,cmf,dsp,s3u,rmi,mpc,ogg,amr";
	public static final String imgType = "jpg,jpeg,jpeg2000,png,bmp,gif,tif,tiff,psd,swf,svg,pcx,dxf,wmf,emf,lic,fli,flc,eps,tga";
	private Bitmap defBitmap;
	/**
	 * -1 means tile width is computed by initW; any other value is used as the width in pixels.
	 */
	private int userW = -1;
	private OnPictureListener listener;
	/**
	 * Read when a tile is built, so it affects only tiles added after it is set.
	 */
	private boolean haveDel = false;
	private int flag;
	private String queId;
	/**
	 * Set by setName and consumed by the next addLocalPicture or addNetPicture, which reset it.
	 */
	private boolean isSetName = false;
	/**
	 * Set by a local tile's delete tap just before the listener runs, and read and cleared by
	 * deletePicture to give back a local-add slot.
	 */
	private boolean isLocal = false;
	/**
	 * Read when the delete button is tapped, so changing it affects tiles already shown.
	 */
	private boolean isDel = true;
	private Bitmap audioBitmap;

	/**
	 * showPicture receives the slot's bitmap, or null for audio and document tiles.
	 * onUpdatePicture reports a slot with isDelete false after a local add and true on a delete
	 * tap. onAudioClick reports the network audio tile's file index.
	 */
	public interface OnPictureListener {
		void showPicture(Bitmap bitmap);

		void onUpdatePicture(int index, int flag, boolean isDelete, String queId);

		void onAudioClick(int flag, int index);
	}

	public MyPictureView1(Context context) {
		super(context);
		init();
	}

	public MyPictureView1(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void setOnPictureListener(OnPictureListener listener) {
		this.listener = listener;
	}

	/**
	 * 设置宽度
	 *
	 * @param userW
	 */
	public void setUserW(int userW) {
		this.userW = userW;
	}

	/**
	 * 设置最大可添加数量
	 *
	 * @param maxCount
	 */
	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}

	/**
	 * 是否支持删除
	 *
	 * @param haveDel
	 */
	public void setHaveDel(boolean haveDel) {
		this.haveDel = haveDel;
	}

	/**
	 * 设置每行个数
	 *
	 * @param lineNum
	 */
	public void setLineNum(int lineNum) {
		this.lineNum = lineNum;
	}

	/**
	 * 主要是用于多个该类公用一个监听器区分内容
	 *
	 * @param flag
	 */
	public void setFlag(int flag) {
		this.flag = flag;
	}

	/**
	 * 提供删除附件是区分
	 *
	 * @param queId
	 */
	public void setId(String queId) {
		this.queId = queId;
	}

	public void setIsDel(boolean del) {
		this.isDel = del;
	}

	private String name;
	private String suffix;

	/**
	 * 设置图片和音频文件名称和后缀
	 *
	 * @param name
	 * @param suffix
	 */
	@SuppressLint("DefaultLocale")
	public void setName(String name, String suffix) {
		// Examples: ("a.JPG", null) keeps the name and sets suffix to "jpg"; ("a", "mp3") and
		// ("a", ".mp3") both give "a.mp3"; (null, "png") gives name "png"; ("a.b", "mp3") keeps
		// "a.b" with suffix "mp3".
		this.isSetName = true;
		this.name = name;
		this.suffix = suffix;
		if (TextUtils.isEmpty(suffix)) {
			if (TextUtils.isEmpty(name)) {
				this.name = "未命名";
			} else {
				if (name.indexOf(".") != -1) {
					// Only a suffix taken from the name is lowercased here; a suffix passed in
					// keeps its case and any dot, and the add methods strip dots and lowercase it
					// when matching.
					this.suffix = name.substring(name.lastIndexOf(".") + 1).toLowerCase();
				}
			}
		} else {
			if (TextUtils.isEmpty(name)) {
				this.name = suffix;
			} else {
				if (name.indexOf(".") != -1) {

				} else {
					if (suffix.startsWith(".")) {
						this.name = name + suffix;
					} else {
						this.name = name + "." + suffix;
					}
				}
			}
		}
	}

	/**
	 * 获取总共添加本地文件数量
	 *
	 * @return
	 */
	public int getAddCount() {
		return addCount;
	}

	private int fileIndex;

	/**
	 * Read only by addNetAudio, which stores it on the play button and hands it back through
	 * onAudioClick, so it is set before adding a network audio tile.
	 */
	public void setFileIndex(int fileIndex) {
		this.fileIndex = fileIndex;
	}

	@SuppressLint("ShowToast")
	private void init() {
		// In the layout editor nothing is created, so the lists, bitmaps and toast stay null
		// there.
		if (!isInEditMode()) {

			inflater = LayoutInflater.from(getContext());
			imageViews = new ArrayList<ImageView>();
			playImageViews = new ArrayList<ImageView>();
			bitmaps = new ArrayList<Bitmap>();
			nameViews = new ArrayList<TextView>();
			// Both placeholder bitmaps are decoded once here and shared by every document or audio
			// tile and every pending network picture.
			defBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.document_else);
			audioBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.document_audio);
			toast = Toast.makeText(getContext(), "", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Runs on each add, so tiles added earlier keep their width. Example: with userW -1 and a
	 * laid-out width of 900, lineNum 3 gives 300. Before layout (width 0), with screen width 1080
	 * and dp10 taken as 30 px, it gives (1080 - 60) / 3 = 340.
	 */
	private void initW() {
		if (userW != -1) {
			itemWidth = userW;
		} else {
			if (getWidth() == 0) {
				itemWidth = (AbleApplication.sWidth - 2 * getResources().getDimensionPixelSize(R.dimen.dp10)) / lineNum;
			} else {
				itemWidth = getWidth() / lineNum;
			}
		}
	}

	protected Toast toast;

	/**
	 * 添加本地图片路径
	 *
	 * @param path
	 * @return
	 */
	public boolean addLocalPicture(String path) {
		// Tested with == against the child count, so a maxCount of -1 never stops an add.
		if (maxCount != -1 && getChildCount() == maxCount) {
			return false;
		}
		// At most three local files can be added. addCount rises only in this path, in
		// addLocalAudio and for a local file in addLocalPictureDef.
		if (addCount >= 3) {
			return false;
		} else {
			// A name set through setName decides the tile: audio suffixes get an audio tile, image
			// suffixes go on to the picture path, and anything else gets a document tile. Without
			// setName, path is always treated as a picture.
			if (isSetName) {
				if (!TextUtils.isEmpty(suffix) && audioType.contains(suffix.replace(".", "").toLowerCase())) {
					isSetName = false;
					return addLocalAudio();
				} else {
					// Image suffixes, matched the same way, fall through to the normal picture tile
					// below. Any other named file gets the default document tile.
					if (!TextUtils.isEmpty(suffix) && imgType.indexOf(suffix.replace(".", "").toLowerCase()) != -1) {

					} else {
						isSetName = false;
						return addLocalPictureDef(true);
					}
				}
			}
			isSetName = false;
			try {
				// Inflated with no parent, so the LayoutParams passed to addView below give the
				// tile its size and place.
				View view = inflater.inflate(R.layout.view_pictures_item1, null);
				view.setId(id);
				initW();
				final ImageView image = (ImageView) view.findViewById(R.id.image);
				bitmaps.add(FileUtil.getBitmap(path, itemWidth, itemWidth));
				// bitmaps.get(count) reads the entry just added, which relies on bitmaps holding
				// exactly count entries before this add.
				image.setImageBitmap(bitmaps.get(count));
				image.setTag(count);
				image.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (listener != null) {
							// The tag is read at tap time, not captured, because deletePicture
							// rewrites tags as tiles shift.
							int tag = Integer.parseInt(image.getTag().toString());
							if (tag < bitmaps.size()) {
								listener.showPicture(bitmaps.get(tag));
							}
						}
					}
				});
				imageViews.add(image);
				final ImageView playImg = (ImageView) view.findViewById(R.id.playImg);
				playImageViews.add(playImg);
				final View delete = view.findViewById(R.id.delete);

				// Example with lineNum 3: slot 4 (id 10004) is not first in its row, so it sits
				// right of 10003, and it is past the first row, so it sits below 10001, the tile
				// above it.
				LayoutParams params = new LayoutParams(itemWidth, itemWidth);
				if (count % lineNum != 0) {
					params.addRule(RelativeLayout.RIGHT_OF, id - 1);
				}
				if (count > lineNum - 1) {
					params.addRule(RelativeLayout.BELOW, id - lineNum);
				}

				if (haveDel) {
					delete.setVisibility(View.VISIBLE);
					delete.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (isDel) {

								if (listener != null) {
									// Set before the listener runs so that a deletePicture it
									// triggers gives back one local-add slot.
									isLocal = true;
									int index = Integer.parseInt(image.getTag().toString());
									listener.onUpdatePicture(index, flag, true, queId);
								}
							} else {
								showToast("不可删除附件");
							}
						}
					});
				}
				final TextView nameView = (TextView) view.findViewById(R.id.name);
				// Label tags mark visibility: "0" for a hidden label, "1" for a shown one.
				// deletePicture copies visibility from this tag when tiles shift.
				nameView.setTag("0");
				nameViews.add(nameView);
				addView(view, params);
				if (listener != null) {
					// Reports the new slot with isDelete false; network adds make no such call.
					listener.onUpdatePicture(count, flag, false, queId);
				}
				id++;
				count++;
				addCount++;
			} catch (Exception e) {
				// A failure is only printed; the method still clears the name and returns true.
				e.printStackTrace();
			}
			// Cleared so that a later add without setName neither reuses this label nor matches
			// this suffix.
			name = null;
			suffix = null;
			return true;
		}
	}

	/**
	 * local is true for a local file and false when addNetPicture falls back here. It decides
	 * whether the add is reported and counted, and what the delete tap stores in isLocal.
	 */
	private boolean addLocalPictureDef(final boolean local) {
		if (maxCount != -1 && getChildCount() == maxCount) {
			return false;
		}
		try {
			View view = inflater.inflate(R.layout.view_pictures_item1, null);
			view.setId(id);
			initW();
			final ImageView image = (ImageView) view.findViewById(R.id.image);
			bitmaps.add(defBitmap);
			image.setImageBitmap(bitmaps.get(count));
			image.setTag(count);
			image.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						// Document tiles have no picture to show, so the listener gets null.
						listener.showPicture(null);
					}
				}
			});
			imageViews.add(image);
			final ImageView playImg = (ImageView) view.findViewById(R.id.playImg);
			playImageViews.add(playImg);
			final View delete = view.findViewById(R.id.delete);

			LayoutParams params = new LayoutParams(itemWidth, itemWidth);
			if (count % lineNum != 0) {
				params.addRule(RelativeLayout.RIGHT_OF, id - 1);
			}
			if (count > lineNum - 1) {
				params.addRule(RelativeLayout.BELOW, id - lineNum);
			}

			if (haveDel) {
				delete.setVisibility(View.VISIBLE);
				delete.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (isDel) {
							if (listener != null) {
								isLocal = local;
								int index = Integer.parseInt(image.getTag().toString());
								listener.onUpdatePicture(index, flag, true, queId);
							}
						} else {
							showToast("不可删除附件");
						}
					}
				});
			}
			TextView nameView = (TextView) view.findViewById(R.id.name);
			nameView.setTag("1");
			// The tile's label shows the name from setName; its tag "1" keeps it visible when
			// deletePicture shifts tiles.
			nameView.setText(name);
			nameView.setVisibility(View.VISIBLE);
			nameViews.add(nameView);
			addView(view, params);
			// A local file is reported and counted as the other local adds are.
			if (local && listener != null) {
				listener.onUpdatePicture(count, flag, false, queId);
			}
			id++;
			count++;
			if (local) {
				addCount++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		name = null;
		suffix = null;
		return true;
	}

	private boolean addLocalAudio() {
		if (maxCount != -1 && getChildCount() == maxCount) {
			return false;
		}
		try {
			View view = inflater.inflate(R.layout.view_pictures_item1, null);
			view.setId(id);
			initW();
			final ImageView image = (ImageView) view.findViewById(R.id.image);
			// All audio tiles share audioBitmap; the play button stays in its layout state here
			// and only network audio tiles wire it.
			bitmaps.add(audioBitmap);
			image.setImageBitmap(bitmaps.get(count));
			image.setTag(count);
			image.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.showPicture(null);
					}
				}
			});
			imageViews.add(image);
			playImageViews.add((ImageView) view.findViewById(R.id.playImg));
			final View delete = view.findViewById(R.id.delete);

			LayoutParams params = new LayoutParams(itemWidth, itemWidth);
			if (count % lineNum != 0) {
				params.addRule(RelativeLayout.RIGHT_OF, id - 1);
			}
			if (count > lineNum - 1) {
				params.addRule(RelativeLayout.BELOW, id - lineNum);
			}

			if (haveDel) {
				delete.setVisibility(View.VISIBLE);
				delete.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (isDel) {

							if (listener != null) {
								isLocal = true;
								int index = Integer.parseInt(image.getTag().toString());
								listener.onUpdatePicture(index, flag, true, queId);
							}
						} else {
							showToast("不可删除附件");
						}
					}
				});
			}
			TextView nameView = (TextView) view.findViewById(R.id.name);
			nameView.setTag("1");
			nameView.setText(name);
			nameView.setVisibility(View.VISIBLE);
			nameViews.add(nameView);
			addView(view, params);
			if (listener != null) {
				listener.onUpdatePicture(count, flag, false, queId);
			}
			id++;
			count++;
			addCount++;
		} catch (Exception e) {
			e.printStackTrace();
		}
		name = null;
		suffix = null;
		return true;
	}

	/**
	 * 添加网络音频
	 *
	 * @return
	 */
	private boolean addNetAudio() {
		if (maxCount != -1 && getChildCount() == maxCount) {
			return false;
		}
		try {
			View view = inflater.inflate(R.layout.view_pictures_item1, null);
			view.setId(id);
			initW();
			final ImageView image = (ImageView) view.findViewById(R.id.image);
			bitmaps.add(audioBitmap);
			image.setImageBitmap(bitmaps.get(count));
			image.setTag(count);
			image.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
					}
				}
			});
			imageViews.add(image);
			final ImageView playImg = (ImageView) view.findViewById(R.id.playImg);
			playImg.setVisibility(View.VISIBLE);
			// The play button carries fileIndex, not the slot, so onAudioClick reports the
			// caller's file index even after tiles shift.
			playImg.setTag(fileIndex);
			playImg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						int index = Integer.parseInt(playImg.getTag().toString());
						listener.onAudioClick(flag, index);
					}
				}
			});
			playImageViews.add(playImg);
			final View delete = view.findViewById(R.id.delete);

			LayoutParams params = new LayoutParams(itemWidth, itemWidth);
			if (count % lineNum != 0) {
				params.addRule(RelativeLayout.RIGHT_OF, id - 1);
			}
			if (count > lineNum - 1) {
				params.addRule(RelativeLayout.BELOW, id - lineNum);
			}

			if (haveDel) {
				delete.setVisibility(View.VISIBLE);
				delete.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (isDel) {

							if (listener != null) {
								int index = Integer.parseInt(image.getTag().toString());
								listener.onUpdatePicture(index, flag, true, queId);
							}
						} else {
							showToast("不可删除附件");
						}
					}
				});
			}
			TextView nameView = (TextView) view.findViewById(R.id.name);
			nameView.setTag("1");
			nameView.setText(name);
			nameView.setVisibility(View.VISIBLE);
			nameViews.add(nameView);
			addView(view, params);
			id++;
			count++;
		} catch (Exception e) {
			e.printStackTrace();
		}
		name = null;
		suffix = null;
		return true;
	}

	/**
	 * 添加网络图片
	 *
	 * @param path
	 */
	@SuppressLint("DefaultLocale")
	public boolean addNetPicture(String path) {
		if (maxCount != -1 && getChildCount() == maxCount) {
			return false;
		} else {
			if (isSetName) {
				if (!TextUtils.isEmpty(suffix) && audioType.contains(suffix.replace(".", "").toLowerCase())) {
					isSetName = false;
					return addNetAudio();
				} else {
					if (!TextUtils.isEmpty(suffix) && imgType.indexOf(suffix.replace(".", "").toLowerCase()) != -1) {

					} else {
						isSetName = false;
						return addLocalPictureDef(false);
					}
				}
			}
			isSetName = false;
			try {
				View view = inflater.inflate(R.layout.view_pictures_item1, null);
				view.setId(id);
				// The label is added to nameViews before the image, but every list still gets one
				// entry for this slot before addView.
				TextView nameView = (TextView) view.findViewById(R.id.name);
				nameView.setTag("0");
				nameViews.add(nameView);
				initW();
				final ImageView image = (ImageView) view.findViewById(R.id.image);
				image.setTag(count);
				// The picture's address goes with the tile when deletePicture moves it forward.
				image.setTag(R.id.tag_0, path);
				imageViews.add(image);
				// The placeholder is stored before displayImage, so the callback's check tag <
				// bitmaps.size() passes even when the loader answers at once.
				bitmaps.add(defBitmap);
				// The loader reports back to this view and finds the slot through the ImageView's
				// tag, so the tag is set before this call. deletePicture hands the load on to the
				// view the picture moves to.
				AbleApplication.iLoader.displayImage(path, image, this);
				final ImageView playImg = (ImageView) view.findViewById(R.id.playImg);
				playImageViews.add(playImg);
				final View delete = view.findViewById(R.id.delete);

				LayoutParams params = new LayoutParams(itemWidth, itemWidth);
				if (count % lineNum != 0) {
					params.addRule(RelativeLayout.RIGHT_OF, id - 1);
				}
				if (count > lineNum - 1) {
					params.addRule(RelativeLayout.BELOW, id - lineNum);
				}

				// Delete here leaves isLocal untouched, so removing a network tile does not reduce
				// addCount.
				if (haveDel) {
					delete.setVisibility(View.VISIBLE);
					delete.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (isDel) {
								if (listener != null) {
									int index = Integer.parseInt(image.getTag().toString());
									listener.onUpdatePicture(index, flag, true, queId);
								}
							} else {
								showToast("不可删除附件");
							}
						}
					});
				}
				addView(view, params);
				id++;
				count++;
			} catch (Exception e) {
				e.printStackTrace();
			}
			name = null;
			suffix = null;
			return true;
		}
	}

	/**
	 * The tapped tile is not the one removed. From index onward, each tile takes the bitmap, tag,
	 * label, play button and network picture of the next one, and then the last view is removed.
	 * This only holds while the child views, imageViews, playImageViews and nameViews stay in step
	 * with count.
	 */
	public void deletePicture(int index) {
		// An index outside the list skips the bitmap removal, but the shift and the removal of the
		// last view below still run.
		if (index >= 0 && index < bitmaps.size()) {
			bitmaps.remove(index);
		}
		// Example: count 4, index 1. After bitmaps.remove(1), slot 1 takes slot 2's label, play
		// state and network picture, and slot 2 takes slot 3's. Then view 3 is removed and count
		// becomes 3.
		for (int i = 0; i < count - 1; i++) {
			if (index <= i) {
				// bitmaps has already shifted, so bitmaps.get(i) is the bitmap that was in slot
				// i+1.
				imageViews.get(i).setImageBitmap(bitmaps.get(i));
				imageViews.get(i).setTag(i);
				// A network picture is loaded again into the view it moves to (from the memory
				// cache once loaded), so a load still running reports to the picture's new slot.
				// Any other tile drops the load its view was running.
				Object path = imageViews.get(i + 1).getTag(R.id.tag_0);
				imageViews.get(i).setTag(R.id.tag_0, path);
				if (path != null) {
					AbleApplication.iLoader.displayImage(path.toString(), imageViews.get(i), this);
				} else {
					AbleApplication.iLoader.cancelDisplayTask(imageViews.get(i));
				}
				TextView nameView = nameViews.get(i + 1);
				nameViews.get(i).setText(nameView.getText().toString());
				if ("1".equals(nameView.getTag().toString())) {
					nameViews.get(i).setVisibility(View.VISIBLE);
					nameViews.get(i).setTag("1");
				} else {
					nameViews.get(i).setVisibility(View.GONE);
					nameViews.get(i).setTag("0");
				}
				// A network audio tile's play button and its file index move with it as well.
				ImageView playImg = playImageViews.get(i + 1);
				playImageViews.get(i).setVisibility(playImg.getVisibility());
				playImageViews.get(i).setTag(playImg.getTag());
			}
		}
		// A load still running in the removed view is dropped, so it cannot land on a tile
		// added later at that index.
		AbleApplication.iLoader.cancelDisplayTask(imageViews.get(count - 1));
		// Removing the last child assumes child order matches slot order, which holds because
		// every add appends.
		removeViewAt(count - 1);
		imageViews.remove(count - 1);
		playImageViews.remove(count - 1);
		nameViews.remove(count - 1);
		// Only the delete buttons of local picture, audio and document tiles set isLocal, so
		// only those deletions give back a local-add slot.
		if (isLocal && addCount > 0) {
			addCount--;
			isLocal = false;
		}
		// Keeps the next id equal to 10000 + count, so the layout rules of later adds find their
		// neighbours.
		id--;
		count--;
	}

	/**
	 * 设置播放状态
	 *
	 * @param isPlay
	 * @param fileIndex
	 */
	public void setPlayState(boolean isPlay, int fileIndex) {
		// fileIndex indexes playImageViews, which holds every tile's play button in tile order.
		if (isPlay) {
			// fileIndex is used directly as a list index, so it must be below count.
			playImageViews.get(fileIndex).setImageResource(R.drawable.video_play_small);
		} else {
			playImageViews.get(fileIndex).setImageResource(R.drawable.video_pause_small);
		}
	}

	/**
	 * 清空图片
	 */
	public void clearView() {
		// Resets slots and ids so the next add starts a new grid at 10000; addCount is left
		// unchanged.
		removeAllViews();
		imageViews.clear();
		playImageViews.clear();
		nameViews.clear();
		bitmaps.clear();
		id = 10000;
		count = 0;
	}

	/**
	 * 销毁
	 */
	public void destoryView() {
		// Recycles the two shared placeholder bitmaps; the null checks make a second call do
		// nothing.
		if (defBitmap != null) {
			defBitmap.recycle();
			defBitmap = null;
		}
		if (audioBitmap != null) {
			audioBitmap.recycle();
			audioBitmap = null;
		}
	}

	@Override
	public void onLoadingCancelled(String arg0, View arg1) {

	}

	@Override
	public void onLoadingComplete(String imageUri, View view, final Bitmap bitmap) {
		// view is the ImageView given to displayImage, and its tag is the slot index: deletePicture
		// moves a running load along with its picture and drops the load of a removed one.
		final int tag = Integer.parseInt(view.getTag().toString());
		// Replaces the tap handler so that a tap shows the loaded bitmap. Here the slot is
		// captured when the load finishes, rather than read from the tag at tap time.
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					if (tag < bitmaps.size()) {
						listener.showPicture(bitmaps.get(tag));
					}
				}
			}
		});
		if (tag < bitmaps.size()) {
			// The loaded bitmap takes the placeholder's slot, so later deletePicture shifts carry
			// it along.
			bitmaps.set(tag, bitmap);
			imageViews.get(tag).setImageBitmap(bitmaps.get(tag));
		}
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		// On failure the tile keeps its placeholder; a tap then shows a toast chosen by the
		// failure type.
		int tag = Integer.parseInt(view.getTag().toString());
		final String reason = failReason.getType().name();
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The type name is compared at tap time; any type not listed falls to the last
				// branch.
				if (reason.equals("DECODING_ERROR")) {
					showToast("图片解析出错");
				} else if (reason.equals("IO_ERROR")) {
					showToast("图片读取出错");
				} else if (reason.equals("NETWORK_DENIED")) {
					showToast("网络异常");
				} else if (reason.equals("OUT_OF_MEMORY")) {
					showToast("内存溢出");
				} else if (reason.equals("UNKNOWN")) {
					showToast("未知错误");
				} else {
					showToast("未知错误");
				}
			}
		});
		if (tag < bitmaps.size()) {
			imageViews.get(tag).setImageBitmap(bitmaps.get(tag));
			// Tagged "1" so that the failure label stays visible if deletePicture moves this tile.
			nameViews.get(tag).setText("图片加载失败");
			nameViews.get(tag).setVisibility(View.VISIBLE);
			nameViews.get(tag).setTag("1");
		}
	}

	@Override
	public void onLoadingStarted(String arg0, View arg1) {

	}

	/**
	 * The single Toast made in init is reused, with its text parsed as HTML on each call.
	 */
	private void showToast(String msg) {
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setText(Html.fromHtml(msg));
		toast.show();
	}
}
