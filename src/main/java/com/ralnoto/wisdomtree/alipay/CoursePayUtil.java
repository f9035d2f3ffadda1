/*
 * Hands course payment results back through the host screen's Handler. doCoursePay posts a
 * PAY_RESULT message, and the host must route that message to handleMessage, which maps arg1 to a
 * recruit item and either calls the listener or shows a toast.
 */
package com.ralnoto.wisdomtree.alipay;

import android.os.Handler;
import android.os.Message;

import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.base.BaseFragment;
import com.ralnoto.wisdomtree.entity.CourseInfo;

/**
 * 课程支付
 * 没有接入任何支付渠道：每次支付都以"未支付"结束，不会开通课程。
 * 支付结果通过宿主的 handler 发回，宿主先把消息交给 handleMessage，
 * 只有带着已支付标记的结果才回调 paySuccess。
 */
public class CoursePayUtil {

	// 支付结果消息，arg1 招生下标，arg2 1 已支付 0 未支付
	public static final int PAY_RESULT = 0x7A01;

	/**
	 * Exactly one of activity and fragment is set, depending on the constructor used; doCoursePay
	 * and showToast use whichever is non-null.
	 */
	private BaseActivity activity;
	private BaseFragment fragment;
	private CourseInfo info;
	private PaySuccessListener listener;

	public interface PaySuccessListener {
		void paySuccess(CourseInfo.RecruitItem item);
	}

	public CoursePayUtil(BaseActivity activity, CourseInfo info) {
		this.activity = activity;
		this.info = info;
	}

	public CoursePayUtil(BaseFragment fragment, CourseInfo info) {
		this.fragment = fragment;
		this.info = info;
	}

	public void setListener(PaySuccessListener listener) {
		this.listener = listener;
	}

	/**
	 * 为第 index 个招生任务付费
	 * @param payInfo 订单信息，为空时按招生任务的价格下单
	 */
	public void doCoursePay(String payInfo, int index) {
		// The fragment's handler is used when no activity was given. obtainMessage fills what,
		// arg1 and arg2, so index 2 gives arg1 2 and arg2 0.
		Handler handler = activity != null ? activity.handler : fragment.handler;
		// 没有支付渠道，结果总是未支付
		handler.sendMessage(handler.obtainMessage(PAY_RESULT, index, 0));
	}

	/**
	 * @return 消息是支付结果时返回 true (已处理)
	 */
	public boolean handleMessage(Message msg) {
		if (msg.what != PAY_RESULT) {
			return false;
		}
		// The index is checked against recruits, so with three recruits only arg1 values 0 to 2
		// reach paySuccess. Anything else, or a missing listener, info or recruits list, falls
		// back to the toast.
		if (msg.arg2 == 1 && listener != null && info != null && info.recruits != null
				&& msg.arg1 >= 0 && msg.arg1 < info.recruits.size()) {
			listener.paySuccess(info.recruits.get(msg.arg1));
		} else {
			showToast("支付未完成，课程未开通");
		}
		return true;
	}

	private void showToast(String text) {
		if (activity != null) {
			activity.showToast(text);
		} else if (fragment != null) {
			fragment.showToast(text);
		}
	}
}
