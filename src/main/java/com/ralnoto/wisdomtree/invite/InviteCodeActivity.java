/*
 * Runs a tap-the-marked-picture check before returning to its caller. initCode puts four distinct
 * digit images on the four tiles and draws one randomly chosen tile through
 * FileUtil.getBitmapScale instead of the plain resource, recording its index in randomnumber. A
 * tile tap stores its index in clicknumber and, if wrong, regenerates the puzzle. The send button
 * succeeds only when the last tap hit the marked tile, returning result code 8. nums, randomnumber
 * and clicknumber are shared between initCode and onClick, so initCode must run before any tap.
 */
package com.ralnoto.wisdomtree.invite;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.utils.DisplayUtil;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

public class InviteCodeActivity extends BaseActivity implements View.OnClickListener {

	private ImageView onephoto;
	private ImageView twophoto;
	private ImageView threephoto;
	private ImageView fourphoto;
	private View isSuccess;

	/**
	 * Indices into codes for the four tiles, in tile order; replaced on every initCode call.
	 */
	private int[] nums = new int[4];
	private int randomnumber = -1;
	/**
	 * Starts at, and is reset to, -2, which randomnumber (0 to 3) never equals, so pressing send
	 * without a correct tap fails.
	 */
	private int clicknumber = -2;
	private int[] codes = { R.drawable.code1, R.drawable.code2,
			R.drawable.code3, R.drawable.code4, R.drawable.code5,
			R.drawable.code6, R.drawable.code7, R.drawable.code8,
			R.drawable.code9, R.drawable.code0 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_code);
		PageTop pt = (PageTop) findViewById(R.id.pt);
		pt.setText("邀请验证");
		pt.setLeftBtn(R.drawable.cancle, this);
		isSuccess = findViewById(R.id.isSuccess);
		onephoto = (ImageView) findViewById(R.id.onephoto).findViewById(
				R.id.frame_image_view);
		twophoto = (ImageView) findViewById(R.id.twophoto).findViewById(
				R.id.frame_image_view);
		threephoto = (ImageView) findViewById(R.id.threephoto).findViewById(
				R.id.frame_image_view);
		fourphoto = (ImageView) findViewById(R.id.fourphoto).findViewById(
				R.id.frame_image_view);
		setWH(onephoto);
		setWH(twophoto);
		setWH(threephoto);
		setWH(fourphoto);
		findViewById(R.id.onephoto).setOnClickListener(this);
		findViewById(R.id.twophoto).setOnClickListener(this);
		findViewById(R.id.threephoto).setOnClickListener(this);
		findViewById(R.id.fourphoto).setOnClickListener(this);
		Button sendBtn = (Button) findViewById(R.id.sendBtn);
		sendBtn.setOnClickListener(this);
		initCode();
	}

	private void setWH(ImageView iv) {
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) iv
				.getLayoutParams();
		// Makes each tile square with side (screen width minus 70dp) / 4; with sWidth 1080 and
		// dip2px returning 210, each side is 217 px.
		layoutParams.width = (AbleApplication.sWidth - DisplayUtil.dip2px(this,
				70)) / 4;
		layoutParams.height = (AbleApplication.sWidth - DisplayUtil.dip2px(
				this, 70)) / 4;
		iv.setLayoutParams(layoutParams);
	}

	private int[] getRandom() {
		// A TreeSet drops duplicates and iterates ascending, so the result is four distinct sorted
		// values from 0 to 9; draws 7, 2, 9, 2, 4 give {2, 4, 7, 9}.
		Set set = new TreeSet();
		// 保持set的大小 为4
		while (set.size() < 4) {
			int number = (int) (Math.random() * 10);
			if (!set.contains(number))
				set.add(number);
		}
		Iterator num = set.iterator();
		int i = 0;
		int nums[] = new int[4];
		// The set holds exactly four values, so the i < 4 guard never skips one.
		while (num.hasNext()) {
			if (i < 4) {
				nums[i] = ((Integer) num.next()).intValue();
				i++;
			}
		}
		return nums;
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			finish();
			break;
		case R.id.sendBtn:
			// True only if the latest tile tap hit the marked tile and no failure has reset
			// clicknumber since.
			if (randomnumber == clicknumber) {
				setResult(8);
				finish();
			} else {
				initCode();
				showToast("验证失败");
				clicknumber = -2;
			}
			break;
		case R.id.onephoto:
			// The tapped tile is redrawn from its plain resource before the check, so even a
			// correct tap replaces the specially drawn bitmap.
			onephoto.setImageResource(codes[nums[0]]);
			clicknumber = 0;
			// A wrong tap reshuffles all four tiles and picks a new marked tile, so the user
			// retries on a fresh puzzle.
			if (randomnumber != clicknumber) {
				initCode();
				showToast("\u7785\u4e2d\u55bd\u518d\u4e0b\u624b\u54e6");
				clicknumber = -2;
				isSuccess.setBackgroundResource(R.drawable.cb_uncheck);
			} else {
				isSuccess.setBackgroundResource(R.drawable.cb_check);
			}
			break;
		case R.id.twophoto:
			twophoto.setImageResource(codes[nums[1]]);
			clicknumber = 1;
			if (randomnumber != clicknumber) {
				initCode();
				showToast("\u7785\u4e2d\u55bd\u518d\u4e0b\u624b\u54e6");
				clicknumber = -2;
				isSuccess.setBackgroundResource(R.drawable.cb_uncheck);
			} else {
				isSuccess.setBackgroundResource(R.drawable.cb_check);
			}
			break;
		case R.id.threephoto:
			threephoto.setImageResource(codes[nums[2]]);
			clicknumber = 2;
			if (randomnumber != clicknumber) {
				initCode();
				showToast("\u7785\u4e2d\u55bd\u518d\u4e0b\u624b\u54e6");
				clicknumber = -2;
				isSuccess.setBackgroundResource(R.drawable.cb_uncheck);
			} else {
				isSuccess.setBackgroundResource(R.drawable.cb_check);
			}
			break;
		case R.id.fourphoto:
			fourphoto.setImageResource(codes[nums[3]]);
			clicknumber = 3;
			if (randomnumber != clicknumber) {
				initCode();
				showToast("\u7785\u4e2d\u55bd\u518d\u4e0b\u624b\u54e6");
				clicknumber = -2;
				isSuccess.setBackgroundResource(R.drawable.cb_uncheck);
			} else {
				isSuccess.setBackgroundResource(R.drawable.cb_check);
			}
			break;
		}
	}

	private void initCode() {
		// 选出图片
		nums = getRandom();
		onephoto.setImageResource(codes[nums[0]]);
		twophoto.setImageResource(codes[nums[1]]);
		threephoto.setImageResource(codes[nums[2]]);
		fourphoto.setImageResource(codes[nums[3]]);
		// 选出随机图片
		randomnumber = (int) (Math.random() * 4);
		switch (randomnumber) {
		// Only the marked tile gets the FileUtil bitmap; the other three keep the plain images set
		// above.
		case 0:
			onephoto.setImageBitmap(FileUtil.getBitmapScale(this,
					codes[nums[0]], -1, 1, 90));
			break;
		case 1:
			twophoto.setImageBitmap(FileUtil.getBitmapScale(this,
					codes[nums[1]], -1, 1, 90));
			break;
		case 2:
			threephoto.setImageBitmap(FileUtil.getBitmapScale(this,
					codes[nums[2]], -1, 1, 90));
			break;
		case 3:
			fourphoto.setImageBitmap(FileUtil.getBitmapScale(this,
					codes[nums[3]], -1, 1, 90));
			break;
		}
	}

}
