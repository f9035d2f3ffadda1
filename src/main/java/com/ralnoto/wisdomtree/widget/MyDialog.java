/*
 * Holds two lazily built prompts about video playback and reports the user's answer through a
 * Handler and the isContinue flag. Each dialog is built on its first show and then reused, with
 * only its message reset on later shows.
 */
package com.ralnoto.wisdomtree.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

public class MyDialog {
	private Context ctx;
	private MyAlertDialog noWifiDialog;
	private MyFlowDialog myFlowDialog;
	public boolean isContinue;

	public MyDialog(Context ctx) {
		this.ctx = ctx;
	}

	/**
	 * 使用的流量，是否继续
	 * 
	 * @param handler
	 */
	public void showWifiStatDialog(final Handler handler) {
		// Built only once, so the handler captured here is the one from the first call; later
		// handler arguments go unused. Confirm sets isContinue and sends 23, cancel clears it and
		// sends 24.
		if (noWifiDialog == null)
			noWifiDialog = new MyAlertDialog.Builder(ctx)
					.setTitle("温馨提示")
					.setPositiveButton("确定",
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									noWifiDialog.dismiss();
									isContinue = true;
									handler.sendEmptyMessage(23);
								}
							})
					.setNegativeButton("取消",
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									noWifiDialog.dismiss();
									isContinue = false;
									handler.sendEmptyMessage(24);
								}
							}).create();
		noWifiDialog.setMessage("当前网络为非wifi状态，是否继续观看视频？");
		noWifiDialog.show();
	}

	public void showMyFlowDialog(final Handler handler, String videoSize) {
		// Also built once; it has only a confirm path, which sends 23, and videoSize becomes its
		// message.
		if (myFlowDialog == null)
			myFlowDialog = new MyFlowDialog.Builder(ctx).setPositiveButton(
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							myFlowDialog.dismiss();
							isContinue = true;
							handler.sendEmptyMessage(23);
						}
					}).create();
		myFlowDialog.setMessage(videoSize);
		myFlowDialog.show();
	}

	public void dismiss() {
		if (noWifiDialog != null) {
			noWifiDialog.dismiss();
		}
		if (myFlowDialog != null) {
			myFlowDialog.dismiss();
		}
	}
}
