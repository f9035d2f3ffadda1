/*
 * Lets the user edit their profile (status, sex, location and avatar, with the name shown from
 * config) and send it to the server. initView fills the fields from AbleApplication.config. An
 * avatar comes from a popup menu that starts the camera or the gallery; onActivityResult decodes
 * the picked image at reduced size, writes it as temp.png, shows it and keeps the file in
 * imgHashMap under key 0. On submit, a pending avatar is uploaded first, and handler message 4
 * carries the returned URL into submintUserInfo; with no avatar the form is posted at once. A
 * message 1 reply copies the edited values back into config and sets result 201.
 */
package com.ralnoto.wisdomtree.setting;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.utils.UpLoadUtils;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;

public class FriendMeSetInfoActivity extends BaseActivity implements View.OnClickListener {
	// 更改信息
	private String updateUser = IP.USER + "/openapi/updateUser.do";
	/**
	 * 请求码: 拍照
	 */
	public static final int PHOTOHRAPH = 1;
	// 选择系统相机拍照时保存的临时图片文件名
	public static final String TEMP_PNG = "temp.png";
	public static final int PHOTORESOULT = 3; // 结果
	private static final String IMAGE_UNSPECIFIED = "image/*";

	/** 请求码: 从本地中选择 */
	public static final int PHOTOZOOM = 2;
	/**
	 * URI of the image returned by the camera or gallery; when it is null, the decode-and-save
	 * block at the end of onActivityResult is skipped.
	 */
	private Uri imguri = null;
	private String fielname = "";
	/**
	 * Used in place of the external image directory whenever FileUtil.isSDCard() returns false.
	 */
	@SuppressLint("SdCardPath")
	private String systemDataPath = "/data/data/com.ralnoto.wisdomtree/";
	// 上传头像图片路径
	private String uploadImgPath = "";
	// 待上传的头像文件
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, File> imgHashMap = new HashMap<Integer, File>();
	// 选择头像临时变量
	private File picture;
	// 状态
	private EditText friend_me_setStateText;
	// 头像
	private RelativeLayout friend_me_setAlbum;
	// 所在地
	private EditText friend_me_setLocationText;
	// 性别
	private EditText friend_me_setSexText;
	// 名称
	private TextView friend_me_setNameText;
	// 头像图片
	private ImageView friend_me_setIcon;
	// 菜单
	public PopupWindow window = null;
	/**
	 * Province (one) and hometown (two) ids and names returned by ChooseProvinceCityActivity; they
	 * stay null until a location is chosen, and then locationId/hometownId are left out of the
	 * request.
	 */
	private String oneId, oneName, twoId, twoName;
	/**
	 * Avatar URL delivered by the upload reply (message 4); empty, null or the literal "null"
	 * means no new avatar is sent or saved.
	 */
	private String imageUrlStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_me_set);

		FileUtil.initImagePath(null);
		// Same temp.png that the camera writes to when an SD card is present; onActivityResult
		// checks whether it exists, and doChoosePhoto deletes it.
		picture = new File(FileUtil.getPath4Image() + TEMP_PNG);

		PageTop pt = (PageTop) findViewById(R.id.pt);
		pt.setText("我的信息");
		pt.setRightBtn1(R.drawable.btn_sure, this);
		friend_me_setAlbum = (RelativeLayout) findViewById(R.id.friend_me_setAlbum);
		friend_me_setAlbum.setOnClickListener(this);
		friend_me_setStateText = (EditText) findViewById(R.id.friend_me_setStateText);
		friend_me_setNameText = (TextView) findViewById(R.id.friend_me_setNameText);
		friend_me_setLocationText = (EditText) findViewById(R.id.friend_me_setLocationText);
		friend_me_setSexText = (EditText) findViewById(R.id.friend_me_setSexText);
		friend_me_setStateText.setOnClickListener(this);
		friend_me_setLocationText.setOnClickListener(this);
		friend_me_setSexText.setOnClickListener(this);
		friend_me_setIcon = (ImageView) findViewById(R.id.frame_image_view);
		friend_me_setIcon.setOnClickListener(this);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	/**
	 * Inserts str at index without removing anything; index must lie between 0 and res.length().
	 * Example: ("pic.jpg", 3, "_s2") gives "pic_s2.jpg".
	 */
	public String replaceIndex(int index, String res, String str) {
		return new StringBuilder().append(res.substring(0, index)).append(str).append(res.substring(index)).toString();
	}

	/**
	 * 为view赋值
	 */
	private void initView() {
		String headurl = AbleApplication.config.getUser("headPic");
		if (TextUtils.isEmpty(headurl)) {
			int id = AbleApplication.config.getDefaultImageResId();
			if (id == -1) {
				friend_me_setIcon.setImageResource(R.drawable.head_default);
			} else {
				friend_me_setIcon.setImageResource(id);
			}
		} else {
			if (!headurl.startsWith("http://")) {
				headurl = IP.BASE_IMG + headurl;
			}
			// Puts "_s2" before the last four characters, which assumes a dot plus a three-letter
			// extension: ".../a.png" becomes ".../a_s2.png".
			if (headurl.length() > 4)
				headurl = replaceIndex(headurl.length() - 4, headurl, "_s2");
			Log.v("headUrl", headurl);
			AbleApplication.iLoader.displayImage(headurl, friend_me_setIcon);
		}

		friend_me_setStateText.setText(AbleApplication.config.getUser("introduction"));
		friend_me_setSexText.setText(AbleApplication.config.getUser("sex"));
		friend_me_setLocationText.setText(AbleApplication.config.getUser("location"));
		friend_me_setNameText.setText(AbleApplication.config.getUser("realName"));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// pd is shown here and is dismissed only by handler message 1 or 5, so it covers both the
		// upload and the form post.
		if (id == R.id.rightBtn1) {
			// 提交
			pd.show();
			// Key 0 is set only after onActivityResult saved a picked avatar. With no avatar the
			// form goes out directly. Otherwise the file is uploaded as userId + current millis +
			// ".png", and message 4 then calls submintUserInfo.
			if (imgHashMap != null && (imgHashMap.get(0) == null))
				submintUserInfo();
			else {
				HashMap<String, File> hashmap = new HashMap<String, File>();
				hashmap.put(AbleApplication.userId + System.currentTimeMillis() + ".png", imgHashMap.get(0));
				UpLoadUtils.upLoadHeader(this, handler, hashmap, 0, 0);
			}
		} else if (id == R.id.friend_me_setAlbum) {
			// 照相
			showOutMenu();
		} else if (id == R.id.friend_me_setStateText) {
			// 状态
		} else if (id == R.id.friend_me_setSexText) {
			// 性别
			final String[] sexArray = getResources().getStringArray(R.array.sexArray);
			// The dialog only sets the text; submintUserInfo later turns "男" into 1 and any other
			// text into 0.
			new AlertDialog.Builder(this).setTitle("请选性别").setItems(sexArray, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					friend_me_setSexText.setText(sexArray[which]);
					dialog.cancel();
				}
			}).show();

		} else if (id == R.id.friend_me_setLocationText) {
			// 所在地
			Intent intent = new Intent(this, ChooseProvinceCityActivity.class);
			// The reply is recognised in onActivityResult by resultCode 200, not by this request
			// code 0.
			startActivityForResult(intent, 0);
		} else if (id == R.id.friend_me_setNameText) {
		} else if (id == R.id.frame_image_view) {
			// 显示菜单
			showOutMenu();
		}
	}

	/**
	 * Opens a dialog prefilled with tx's text and writes the edited text back only on the positive
	 * button; cancel leaves tx unchanged.
	 */
	public void dialogEditText(Context ctx, final TextView tx, String title) {
		final android.widget.EditText et = new EditText(ctx);
		et.setText(tx.getText().toString());
		new AlertDialog.Builder(ctx).setTitle(title).setView(et).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				tx.setText(et.getText().toString());
			}
		}).setNegativeButton("取消", null).show();
	}

	/**
	 * 提交
	 */
	private void submintUserInfo() {
		// The inherited hashMap is cleared so parameters from an earlier submit don't carry over.
		hashMap.clear();
		int sex = 0;
		if (friend_me_setSexText.getText().toString().trim().equals("男")) {
			sex = 1;
		}
		hashMap.put("userId", AbleApplication.userId);
		hashMap.put("realName", friend_me_setNameText.getText().toString().trim());
		hashMap.put("introduction", friend_me_setStateText.getText().toString().trim());
		hashMap.put("sex", sex + "");
		if (oneId != null)
			hashMap.put("locationId", oneId);

		if (twoId != null)
			hashMap.put("hometownId", twoId);

		// The avatar URL is sent only after an upload has set it in message 4.
		if (imageUrlStr != null && !imageUrlStr.equals("null") && !imageUrlStr.equals(""))
			hashMap.put("headPicUrl", imageUrlStr);
		// The success reply is handled by handleMessage case 1, which saves the values locally.
		ThreadPoolUtils.execute(handler, updateUser, hashMap, 1);
	}

	/**
	 * Copies what was submitted into config so initView shows it next time. Sex is stored as its
	 * text, while the server got 0/1. The location uses the same tab-joined form as the location
	 * field and is written only when both names are set.
	 */
	private void setUser() {
		AbleApplication.config.setUser("sex", friend_me_setSexText.getText().toString().trim());
		AbleApplication.config.setUser("realName", friend_me_setNameText.getText().toString().trim());
		AbleApplication.config.setUser("introduction", friend_me_setStateText.getText().toString().trim());
		if (oneName != null && twoName != null)
			AbleApplication.config.setUser("location", oneName + "\t" + twoName);
		if (imageUrlStr != null && !imageUrlStr.equals("null") && !imageUrlStr.equals(""))
			AbleApplication.config.setUser("headPic", imageUrlStr);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// 1: the profile update succeeded; 4: the avatar upload finished with its URL in obj; 5: a
		// failure with its message in obj.
		switch (msg.what) {
		case 1:
			showToast("修改成功！");
			setUser();
			setResult(201);
			pd.dismiss();
			break;
		case 4:
			imageUrlStr = msg.obj.toString();
			// Chains into the form post, so the progress dialog stays up until message 1 or 5
			// arrives.
			submintUserInfo();
			break;
		case 5:
			showToast(msg.obj.toString());
			pd.dismiss();
			break;
		}
		return super.handleMessage(msg);
	}

	/**
	 * 拍照 第一步
	 */
	public void doTakePhoto() {

		// The camera writes its full-size image to temp.png in the same directory that
		// onActivityResult checks, chosen by the same SD-card test.
		Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
		if (FileUtil.isSDCard()) {
			getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FileUtil.getPath4Image(), TEMP_PNG)));
		} else {
			getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(systemDataPath, TEMP_PNG)));
		}
		startActivityForResult(getImageByCamera, PHOTOHRAPH);
	}

	/**
	 * 选择相册 第一步
	 */
	public void doChoosePhoto() {

		// Removes any earlier temp.png before an image is picked from the gallery.
		if (picture != null) {
			// 删除文件
			picture.delete();
		}

		Intent getImage = new Intent(Intent.ACTION_PICK, null);
		getImage.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		// Request code 2 is the same value as PHOTOZOOM, which onActivityResult matches.
		startActivityForResult(getImage, 2);
	}

	// 返回照相结果
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A location reply is recognised by resultCode 200 alone, whatever the request code, and
		// data is read without a null check.
		if (resultCode == 200) {
			this.oneId = data.getStringExtra("provinceId");
			this.oneName = data.getStringExtra("provinceName");
			this.twoId = data.getStringExtra("hometownId");
			this.twoName = data.getStringExtra("hometownName");
			friend_me_setLocationText.setText(oneName + "\t" + twoName);
		}
		// The camera's resultCode is not checked; whether temp.png exists decides if a photo was
		// taken.
		if (requestCode == PHOTOHRAPH) {
			// 因为此对象已经写在了EXTRA_OUTPUT中，我们可以通过URI直接取得
			if (FileUtil.isSDCard()) {
				// A reply that has an Intent but no data URI counts as no photo only when the
				// output file is missing. Otherwise the file check decides.
				if (data != null && data.getData() == null && !picture.exists()) {
					showToast("您没有拍照图片");
					return;
				}
				if (!picture.exists()) {
					imguri = null;
					showToast("您没有选择拍照图片");
					return;
				} else {
					imguri = Uri.fromFile(picture);
					fielname = TEMP_PNG;
				}
			} else {
				// This local picture shadows the field and points at the internal-storage
				// temp.png.
				File picture = new File(systemDataPath + TEMP_PNG);
				if (!picture.exists()) {
					imguri = null;
					showToast("您没有选择拍照图片");
					return;
				} else {
					imguri = Uri.fromFile(picture);
					fielname = TEMP_PNG;
				}
			}
		} else if (requestCode == PHOTOZOOM) {
			if (data == null) {
				showToast("您没有选择相册图片");
				return;
			} else {
				imguri = data.getData();
				if (imguri != null) {
					// Takes the last path segment as the name; any name without "jpg" falls back
					// to temp.png, e.g. ".../media/123" gives "123" and then "temp.png".
					fielname = imguri.getPath().substring(imguri.getPath().lastIndexOf("/") + 1);
					if (!fielname.toLowerCase().contains(".jpg") && !fielname.toLowerCase().contains("jpg")) {
						fielname = TEMP_PNG;
					}
				} else {
					// imguri stays null, so the decode block below is skipped.
					showToast("您没有选择相册图片");
				}
			}
		}
		// Reads the whole image into memory, decodes only its bounds first to learn the width,
		// then decodes the pixels with a sample size.
		if (imguri != null) {
			try {
				ContentResolver cr = getContentResolver();
				InputStream is = cr.openInputStream(Uri.parse(imguri.toString()));

				byte[] mContent = readStream(is);

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(mContent, 0, mContent.length, options);

				options.inJustDecodeBounds = false;

				// 按宽度320缩放采样
				float be = options.outWidth / 320.0f;
				if (be < 1.4) {
					be = 1.0f;
				} else {
					be = (float) (Math.floor(be) + 1);
				}
				options.inSampleSize = (int) be;
				Bitmap bitmap = BitmapFactory.decodeByteArray(mContent, 0, mContent.length, options);

				// 存入本地

				// 修改头像
				File f = null;
				// Both branches re-encode the decoded bitmap as PNG into temp.png and overwrite
				// the camera's output. If the bitmap is null, compress throws and the catch shows
				// the failure toast.
				if (!FileUtil.isSDCard()) {
					uploadImgPath = systemDataPath + TEMP_PNG;
					f = new File(uploadImgPath);
					f.createNewFile();
					BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(f));
					try {
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
						bos.flush();
					} finally {
						bos.close();
					}
				} else {
					uploadImgPath = FileUtil.getPath4Image() + TEMP_PNG;
					f = new File(uploadImgPath);
					f.createNewFile();
					BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(f));
					try {
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
						bos.flush();
					} finally {
						bos.close();
					}
				}
				// Storing the file under key 0 is what makes the submit button upload it before
				// posting the form.
				if (bitmap != null) {
					friend_me_setIcon.setImageBitmap(bitmap);
					imgHashMap.put(0, f);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast("头像设置失败");
			}

		}
	}

	/**
	 * Copies the stream in 1 KB chunks until end of stream and closes the input even when a read
	 * throws.
	 */
	public byte[] readStream(InputStream inStream) throws Exception {
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		try {
			while ((len = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
		} finally {
			inStream.close();
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		return data;
	}

	/**
	 * 概述：输出一个下方的菜单
	 */
	private void showOutMenu() {

		// Each call inflates and wires a new menu view, but the PopupWindow is built only on the
		// first call, so it keeps the view from that call.
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// 引入窗口配置文件

		View view = layoutInflater.inflate(R.layout.popmenu, null);
		Button btn1 = (Button) view.findViewById(R.id.popmenu_btn1);
		Button btn2 = (Button) view.findViewById(R.id.popmenu_btn2);
		Button btn3 = (Button) view.findViewById(R.id.popmenu_btn3);

		btn1.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				window.dismiss();
				doTakePhoto();

			}

		});

		btn2.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				window.dismiss();
				doChoosePhoto();
			}

		});

		// 取消按钮
		btn3.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// 销毁弹出框
				window.dismiss();

			}

		});

		// 首次使用时创建window
		if (window == null) {
			// -1/-2 are MATCH_PARENT width and WRAP_CONTENT height; true makes the popup
			// focusable.
			window = new PopupWindow(view, -1, -2, true);
			window.setBackgroundDrawable(new BitmapDrawable()); // 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
		}
		// Anchored to the bottom of the screen's root layout.
		window.showAtLocation((View) this.findViewById(R.id.friendMeSetInfoLayout), Gravity.BOTTOM, 0, 0);

	}
}
