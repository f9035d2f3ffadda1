/*
 * Edits the signed-in user's real name, sex, signature and head picture, and saves them. Values
 * are read from AbleApplication.config on create and shown in the fields. A picked or captured
 * photo is downscaled, written as a PNG temp file and kept under key 0 of imgHashMap. Saving
 * either submits at once or uploads that file first; handleMessage then gets the head picture
 * address and submits. submintUserInfo sends only fields that differ from the loaded values. On
 * success, setUser writes the same changed values back to config, and the screen closes with
 * result 201.
 */
package com.ralnoto.wisdomtree.setting;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.login.AppSystem;
import com.ralnoto.wisdomtree.login.MainGroupActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.rsa.LocalRSAHelper;
import com.ralnoto.wisdomtree.utils.DisplayUtil;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.SharedPreferenceUtil;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.utils.UpLoadUtils;
import com.ralnoto.wisdomtree.utils.img.PhotoInitUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;

/**
 * 设置，修改资料界面
 */
public class NewFriendMeSetInfoActivity extends BaseActivity implements
		View.OnClickListener {
	// 返回
	private LinearLayout backBtnlayout;
	// 保存
	private TextView rightText;
	// 头像布局
	private RelativeLayout friend_me_setAlbum;
	// 个性签名
	private EditText friend_me_setStateText;
	// 真实姓名
	private EditText friend_me_setNameText;
	// 性别
	private EditText friend_me_setSexText;
	// 保存修改资料
	private String updateUser = IP.HXAPP + "/appstudent/student/user/updateUser";
	// 用户头像
	private ImageView userheadphoto;
	/**
	 * Shared temp file name: the camera writes to it, and every picked image is converted into a
	 * PNG of this name before upload.
	 */
	public static final String TEMP_PNG = "temp.png";
	// 真实姓名
	private String userrealname;
	// 性别
	private String usersex;
	// 个性签名
	private String userintroducton;
	/**
	 * Head picture address from handleMessage case 4; null, empty or the literal text "null" all
	 * mean no new picture.
	 */
	private String imageUrlStr;

	/**
	 * Folder used for the temp image whenever FileUtil.isSDCard() is false, both as camera output
	 * and as conversion target.
	 */
	private String systemDataPath = "/data/data/com.ralnoto.wisdomtree/";
	private final int code1 = 1;
	private final int code2 = 2;
	/**
	 * Image to process at the end of onActivityResult; left null when no photo was taken or
	 * picked, which skips decoding.
	 */
	private Uri imguri = null;
	private String fielname = "";
	private String uploadImgPath = "";
	/**
	 * Set only when doTakePhoto throws, so a later missing camera file is reported as a permission
	 * problem instead of a cancelled shot.
	 */
	private boolean cameraLaunchFailed = false;
	private static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult: 1 for the camera, 2
	 * for the gallery pick.
	 */
	public static final int PHOTOHRAPH = 1;// 拍照
	public static final int PHOTOZOOM = 2; // 缩放
	public static final int PHOTORESOULT = 3;// 结果

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_friend_me_set);

		// Image folder set up before building the temp path, since picture must match the SD-card
		// path doTakePhoto writes to.
		FileUtil.initImagePath(null);
		picture = new File(FileUtil.getPath4Image() + TEMP_PNG);
		imgHashMap = new HashMap<Integer, File>();
		piu = new PhotoInitUtils(this);
		// Loaded values are the baseline: submintUserInfo and setUser compare each field against
		// them to decide what changed.
		userrealname = AbleApplication.config.getUser("realName");
		usersex = AbleApplication.config.getUser("sex");
		userintroducton = AbleApplication.config.getUser("introduction");
		initView();
	}

	/**
	 * Shared by showOutMenu, its button listeners and onStop; set back to null after some
	 * dismissals so the next showOutMenu builds a fresh popup.
	 */
	public PopupWindow window = null;
	private File picture;
	/**
	 * Key 0 holds the converted head image file; its presence makes save upload the image before
	 * submitting.
	 */
	private HashMap<Integer, File> imgHashMap;
	private PhotoInitUtils piu;

	/**
	 * Dismisses the popup before stopping so it is not left attached to a hidden window.
	 */
	protected void onStop() {
		if (window != null && window.isShowing()) {
			window.dismiss();
			window = null;
		}
		super.onStop();
	}
	/**
	 * Inserts str before position index, e.g. index 2, res "abcd", str "X" gives "abXcd"; an index
	 * past res.length() throws StringIndexOutOfBoundsException.
	 */
	public String replaceIndex(int index, String res, String str) {
		return res.substring(0, index) + str + res.substring(index);
	}

	// 初始化view
	private void initView() {
		friend_me_setAlbum = (RelativeLayout) findViewById(R.id.friend_me_setAlbum);
		friend_me_setAlbum.setOnClickListener(this);

		userheadphoto = (ImageView) findViewById(R.id.userheadphoto);

		backBtnlayout = (LinearLayout) findViewById(R.id.backBtnlayout);
		backBtnlayout.setOnClickListener(this);

		rightText = (TextView)findViewById(R.id.rightText);
		rightText.setOnClickListener(this);

		friend_me_setStateText = (EditText) findViewById(R.id.friend_me_setStateText);
        // Signature is capped at 16 characters at input time.
        friend_me_setStateText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
		friend_me_setNameText = (EditText) findViewById(R.id.friend_me_setNameText);
		friend_me_setNameText.setOnClickListener(this);
		friend_me_setSexText = (EditText) findViewById(R.id.friend_me_setSexText);
		friend_me_setStateText.setOnClickListener(this);
		friend_me_setSexText.setOnClickListener(this);
		piu.initPhoto(userheadphoto, AbleApplication.config.getUser("headPic"));
		friend_me_setNameText.setText(userrealname);
		if (!TextUtils.isEmpty(userintroducton)) {
			friend_me_setStateText.setText(userintroducton);
		}
		friend_me_setSexText.setText(usersex);
		// The name field is enabled only when isAuth is exactly "0"; otherwise it keeps whatever
		// state the layout gives it.
		if (AbleApplication.config.getUser("isAuth") != null
				&& AbleApplication.config.getUser("isAuth").equals("0")) {
			friend_me_setNameText.setEnabled(true);
		}

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rightText:// 保存资料
			pd.show();
			// imgHashMap is created in onCreate, so in practice this tests whether a new head
			// image was prepared by onActivityResult.
			if (imgHashMap != null && imgHashMap.get(0) == null) {
				submintUserInfo();
			} else {
				HashMap<String, File> files = new HashMap<String, File>();
				// Upload key is userId plus current milliseconds plus ".png", e.g. user 42 at 1000
				// ms gives "421000.png".
				files.put(AbleApplication.userId + System.currentTimeMillis()
						+ ".png", imgHashMap.get(0));
				// The result comes back through handler; handleMessage case 4 takes a message's
				// obj as the picture address and then submits.
				UpLoadUtils.upLoadHeader(NewFriendMeSetInfoActivity.this,
						handler, files, 0, 0);
			}
			break;

		case R.id.backBtnlayout:
			finish();// 返回
			break;
		case R.id.friend_me_setAlbum:// 头像
			showOutMenu();
			break;
		case R.id.friend_me_setSexText:// 性别
			// Items and the chosen index both come from R.array.sexArray, so which maps straight
			// into the same array.
			new AlertDialog.Builder(NewFriendMeSetInfoActivity.this)
					.setTitle("请选性别")
					.setItems(getResources().getStringArray(R.array.sexArray),
							new android.content.DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {

									String[] xingbie = getResources()
											.getStringArray(R.array.sexArray);
									friend_me_setSexText.setText(xingbie[which]);
									dialog.cancel();
								}
							}).show();
			break;
		default:
			break;
		}

	}

	// 保存信息
	private void submintUserInfo() {
		try {
			// hashMap is reused across saves, so clearing drops fields from a previous attempt.
			hashMap.clear();
			String secretStr = AbleApplication.userId;
			hashMap.put("userId", AbleApplication.userId);
			// Each optional field is added only when the baseline is empty or the field text
			// differs from it.
			if (TextUtils.isEmpty(userrealname)
					|| !userrealname.equals(friend_me_setNameText.getText()
							.toString())) {
				// secretStr appends changed values in the same order they are added: userId, name,
				// picture, sex, signature. If only sex changed to "男", secretStr is userId + "1".
				secretStr = secretStr
						+ friend_me_setNameText.getText().toString();
				hashMap.put("realName", friend_me_setNameText.getText()
						.toString());
			}

			if (imageUrlStr != null && !imageUrlStr.equals("null")
					&& !imageUrlStr.equals("")) {
				secretStr = secretStr + imageUrlStr;
				hashMap.put("headPic", imageUrlStr);
			}
			if (TextUtils.isEmpty(usersex)
					|| !usersex.equals(friend_me_setSexText.getText()
							.toString())) {
				int sex;
				// Only the exact text "男" maps to 1; any other text, including an empty field, is
				// sent as 0.
				if (friend_me_setSexText.getText().toString().equals("男")) {
					sex = 1;
				} else {
					sex = 0;
				}
				secretStr = secretStr + sex;
				hashMap.put("sex", sex + "");
			}
			if (TextUtils.isEmpty(userintroducton)
					|| !userintroducton.equals(friend_me_setStateText.getText()
							.toString())) {
				secretStr = secretStr
						+ friend_me_setStateText.getText().toString();
				hashMap.put("signature", friend_me_setStateText.getText()
						.toString());
			}
			// The joined string is encrypted with LocalRSAHelper and sent with versionKey "1"; any
			// exception here is only printed, so no request goes out.
			hashMap.put("secretStr", LocalRSAHelper.encrypt(secretStr));
			hashMap.put("versionKey", "1");
			// Passes 1, the same value that handleMessage's save-success case switches on.
			ThreadPoolUtils.execute(handler, updateUser, hashMap, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 设置修改数据
	private void setUser() {
		// Uses the same changed-field tests as submintUserInfo, so config only gets what was sent.
		// Sex is stored as its display text, not as the 0 or 1 sent to the server.
		if (TextUtils.isEmpty(usersex)
				|| !usersex.equals(friend_me_setSexText.getText().toString())) {
			AbleApplication.config.setUser("sex", friend_me_setSexText
					.getText().toString());
		}
		if (TextUtils.isEmpty(userrealname)
				|| !userrealname.equals(friend_me_setNameText.getText()
						.toString())) {
			AbleApplication.config.setUser("realName", friend_me_setNameText
					.getText().toString());
		}
		if (TextUtils.isEmpty(userintroducton)
				|| !userintroducton.equals(friend_me_setStateText.getText()
						.toString())) {
			AbleApplication.config.setUser("introduction", friend_me_setStateText
					.getText().toString());
		}
		if (imageUrlStr != null && !imageUrlStr.equals("null")
				&& !imageUrlStr.equals("")) {
			AbleApplication.config.setUser("headPic", imageUrlStr);
		}
	}

	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// Save succeeded: stores the changes locally, returns 201 to the caller and closes.
		case 1:// 修改用户信息
			pd.dismiss();
			showToast("修改成功！");
			setUser();
			setResult(201);
			finish();
			break;
		case 2:// 退出登录
			// Logs out, refreshes the main screen if one exists, reopens it with isExit set, and
			// clears the stored getSignCourse value.
			msg.arg1 = -1;
			AppSystem.loginOut(NewFriendMeSetInfoActivity.this);
			if (MainGroupActivity.activityInstance != null)
				MainGroupActivity.activityInstance.refreshNotLoginUI();
			MainGroupActivity.isExit = true;
			startActivity(new Intent(NewFriendMeSetInfoActivity.this,
					MainGroupActivity.class));
			SharedPreferenceUtil.putString("getSignCourse", null,
					this);
			break;
		case 4:// 获取头像

			// Stores the uploaded picture address, then submits, so the request carries headPic
			// along with any text changes.
			imageUrlStr = msg.obj.toString();
			submintUserInfo();
			break;
		case 5:
			// Failure text from msg.obj is shown and the progress dialog closed; the screen stays
			// open for another try.
			showToast(msg.obj.toString());
			pd.dismiss();
			break;
		}
		if (msg.arg1 == 2) {
		}
		return super.handleMessage(msg);
	}



	/**
	 * 拍照获取图片
	 */
	public void doTakePhoto() {
		// The output path mirrors the one onActivityResult checks: the image folder with an SD
		// card, systemDataPath without one.
		Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断存储卡是否可以用，可用进行存储
		if (FileUtil.isSDCard()) {
			intent1.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(FileUtil.getPath4Image(), TEMP_PNG)));
		} else {
			intent1.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(systemDataPath, TEMP_PNG)));
		}
		startActivityForResult(intent1, PHOTOHRAPH);



	}

	/**
	 * 相册获取图片
	 */
	public void doChoosePhoto() {
		// Removes any earlier temp file before picking; conversion in onActivityResult writes a
		// new one.
		if (picture != null) {
			picture.delete();
		}
		Intent intent2 = new Intent(Intent.ACTION_PICK, null);
		intent2.setDataAndType(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);

		startActivityForResult(intent2, PHOTOZOOM);

	}

	/**
	 * 操作结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//拍照返回结果
		if (requestCode == PHOTOHRAPH) {
			// picture points at the SD-card temp path; the else branch below checks the
			// systemDataPath copy instead.
			if (FileUtil.isSDCard()) {
				// A result with an intent but no data URI counts as no photo only when the output
				// file is missing. Otherwise the output file is checked as usual.
				if (data != null && !picture.exists()) {
					if (data.getData() == null) {
						showToast("您没有拍照图片");
						return;
					}
				}
				if (!picture.exists()) {
					imguri = null;
					// cameraLaunchFailed is set only when launching the camera threw. In that case a missing
					// file is reported as a permission problem.
					if (cameraLaunchFailed) {
						showToast("请开启拍照权限");
						return;
					}
					showToast("您没有选择拍照图片");
					return;
				}

				imguri = Uri.fromFile(picture);
				fielname = TEMP_PNG;
			} else {
				// A local File shadowing the field, because without an SD card the camera wrote
				// under systemDataPath.
				File picture = new File(systemDataPath + TEMP_PNG);
				if (!picture.exists()) {
					imguri = null;
					if (cameraLaunchFailed) {
						showToast("请开启拍照权限");
						return;
					}
					showToast("您没有选择拍照图片");
					return;
				}
				imguri = Uri.fromFile(picture);
				fielname = TEMP_PNG;
			}
			//相册返回结果
		} else if (requestCode == PHOTOZOOM) {
			if (data == null) {
				showToast("您没有选择相册图片");
				return;
			}
			imguri = data.getData();
			if (imguri != null) {
				// Takes the last path segment as the file name, e.g. ".../IMG_01.jpg" gives
				// "IMG_01.jpg"; a name without "jpg" falls back to TEMP_PNG.
				fielname = imguri.getPath().substring(
						imguri.getPath().lastIndexOf("/") + 1);
				if (!fielname.toLowerCase().contains(".jpg")
						&& !fielname.toLowerCase().contains("jpg")) {
					fielname = TEMP_PNG;
				}
			} else {
				// No return here, but imguri is null, so the processing block below is skipped.
				showToast("您没有选择相册图片");
			}

		}

		if (imguri != null) {
			try {
				ContentResolver resolver = getContentResolver();
				// The chosen image is read fully into memory so it can be decoded twice: once for
				// size, once for pixels.
				byte[] mContent = readStream(resolver.openInputStream(Uri
						.parse(imguri.toString())));


				BitmapFactory.Options opts = new BitmapFactory.Options();
				//开启一个inJustDecodeBounds=true的开关
				opts.inJustDecodeBounds = true;
				// With inJustDecodeBounds set, only outWidth and outHeight are filled; no bitmap
				// is allocated.
				BitmapFactory.decodeByteArray(mContent, 0, mContent.length, opts);
				opts.inJustDecodeBounds = false;
				//为防止图片内存溢出，按宽度压缩
				if (opts.outWidth / 320.0F >= 1.4) {
					float sb = opts.outWidth / 320.0F;
					sb = (float) (Math.floor(sb) + 1);
					opts.inSampleSize = (int) sb;
				} else {
					opts.inSampleSize = 1;
				}
				Bitmap bitmap = BitmapFactory.decodeByteArray(mContent, 0, mContent.length, opts);

				//将拍照和照片的相片转为png格式
				File speedrecodeFilePath;
				// Both branches write the same PNG and differ only in folder; PNG is lossless, so
				// the quality value 100 has no effect.
				if (!FileUtil.isSDCard()) {
					uploadImgPath = systemDataPath + TEMP_PNG;
					speedrecodeFilePath = new File(uploadImgPath);
					speedrecodeFilePath.createNewFile();
					//图片存储到本地
					BufferedOutputStream bos = new BufferedOutputStream(
							new FileOutputStream(speedrecodeFilePath));
					try {
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
						bos.flush();
					} finally {
						bos.close();
					}
				} else {//有sd存储卡
					uploadImgPath = FileUtil.getPath4Image() + TEMP_PNG;
					speedrecodeFilePath = new File(uploadImgPath);
					speedrecodeFilePath.createNewFile();
					//图片存储到本地
					BufferedOutputStream bos = new BufferedOutputStream(
							new FileOutputStream(speedrecodeFilePath));
					try {
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
						bos.flush();
					} finally {
						bos.close();
					}

				}
				// If decoding returned null, compress above has already thrown and the catch
				// restores the stored head picture; so only a decoded image reaches imgHashMap.
				if (bitmap != null) {
					userheadphoto.setImageBitmap(FileUtil.getImageCircle(
							getApplicationContext(), bitmap, DisplayUtil
									.dip2px(this, 2), "#ffffffff"));
					// Marks a new head image so the next save uploads it first.
					imgHashMap.put(0, speedrecodeFilePath);
				}
			} catch (Exception e) {
				// On any failure the view falls back to the stored head picture and imgHashMap
				// keeps its earlier entry.
				piu.initPhoto(userheadphoto, AbleApplication.config.getUser("headPic"));
				e.printStackTrace();
			}
		}
	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, then closes both streams and
	 * returns the bytes.
	 */
	public byte[] readStream(InputStream inStream) throws Exception {
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		inStream.close();
		return data;
	}

	private void showOutMenu() {
		// 利用layoutInflater获得View
		LayoutInflater inflater = (LayoutInflater) NewFriendMeSetInfoActivity.this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.newpopmenu, null);
		LinearLayout newpopwindow = (LinearLayout) view
				.findViewById(R.id.newpopwindow);
		// Tapping the popup's background dismisses it and clears window.
		newpopwindow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (window != null && window.isShowing()) {
					window.dismiss();
					window = null;
				}
			}
		});

		Button btn1 = (Button) view.findViewById(R.id.popmenu_btn1);
		Button btn2 = (Button) view.findViewById(R.id.popmenu_btn2);
		Button btn3 = (Button) view.findViewById(R.id.popmenu_btn3);
		// 相册选取事件
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				window.dismiss();
				// 权限判断 存储
				int i;
				boolean permissionis ;
				// The gallery needs read access to storage; without it a hint is shown, and on API
				// 23 and above a runtime request with code 100 is made instead of opening the
				// picker.
				i = getPackageManager().checkPermission(
						"android.permission.READ_EXTERNAL_STORAGE",
						getPackageName());
				if (i == PackageManager.PERMISSION_GRANTED) {
					permissionis = true;
				} else {
					permissionis = false;
				}
				if (!permissionis) {
					cancelToast(-1);
					showToast("请开启存储权限");
					if (Build.VERSION.SDK_INT >= 23) {
						ActivityCompat
								.requestPermissions(
										NewFriendMeSetInfoActivity.this,
										new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
										100);
					}
				} else {
					doChoosePhoto();
				}

			}
		});
		// 拍摄照片事件监听
		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				window.dismiss();
				// 权限判断 拍照
				int i;
				boolean permissionis ;
				// Both SDK branches run the same CAMERA check; only the runtime request below
				// depends on API 23.
				if (Build.VERSION.SDK_INT < 23) {
					i = getPackageManager().checkPermission(
							"android.permission.CAMERA", getPackageName());
					if (i == PackageManager.PERMISSION_GRANTED) {
						permissionis = true;
					} else {
						permissionis = false;
					}
				} else {
					i = getPackageManager().checkPermission(
							"android.permission.CAMERA", getPackageName());
					if (i == PackageManager.PERMISSION_GRANTED) {
						permissionis = true;
					} else {
						permissionis = false;
					}
				}
				if (!permissionis) {
					cancelToast(-1);
					showToast("请开启相机权限");
					if (Build.VERSION.SDK_INT >= 23) {
						ActivityCompat
								.requestPermissions(
										NewFriendMeSetInfoActivity.this,
										new String[]{"android.permission.CAMERA"},
										100);
					}
				} else {
					// If launching the camera throws, cameraLaunchFailed is set so the later missing-file
					// result shows the permission hint.
					try {
						doTakePhoto();
					} catch (Exception e) {
						cameraLaunchFailed = true;
					}
				}

			}
		});
		// 取消
		btn3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				window.dismiss();
			}
		});

		// The popup is built once and reused while window stays non-null.
		if (window == null) {
			window = new PopupWindow(view, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT, true);
			window.setBackgroundDrawable(new BitmapDrawable());
		}
		window.showAtLocation(
				(View) findViewById(R.id.friendMeSetInfoLayout),
				Gravity.BOTTOM, 0, 0);
	}

	@Override
	protected void onDestroy() {
		// Deletes the SD-card temp image when the screen is destroyed.
		if (picture != null)
			picture.delete();
		super.onDestroy();
	}
}
