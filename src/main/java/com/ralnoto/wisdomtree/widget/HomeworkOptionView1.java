/*
 * Builds the answer options for single-choice and multiple-choice questions from a QuestionInfo,
 * one inflated row per option labelled A, B, C and so on. Single-choice keeps the highlighted row
 * in the inherited previous field and reports the picked option id. Multiple-choice collects
 * selections in the content string as ",id-sort" entries and reports the whole string after each
 * toggle. Both report any preselected answer once after building, and both refuse changes when the
 * inherited type "1", state "3", non-empty score condition holds. containsId matches an id against
 * either format.
 */
package com.ralnoto.wisdomtree.widget;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.entity.QuestionInfo;

public class HomeworkOptionView1 extends HomeworkBaseView {
	private Context context;
	private String content = "";

	public HomeworkOptionView1(Context context) {
		super(context);
		this.context = context;
	}

	@SuppressWarnings("deprecation")
	public View getViewSingle(final QuestionInfo info) {
		LinearLayout view = new LinearLayout(context);
		view.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < info.optionList.size(); i++) {
			final int indexI = i;
			LinearLayout v = (LinearLayout) View.inflate(context, R.layout.course_homework_intellligent_option,
					null);
			final View sel = v.findViewById(R.id.select);
			sel.setBackgroundResource(R.drawable.vote_uncheck);
			final TextView num = (TextView) v.findViewById(R.id.option);
			// option letter derived from the index (0 = 'A')
			int in = 'A' + i;
			// Example: i = 2 gives 'A' + 2 = 67, shown as "C".
			char ch = Character.toChars(in)[0];
			num.setText(String.valueOf(ch));
			final TextView con = (TextView) v.findViewById(R.id.content);
			con.setTag(tvs.size());
			// Option text is parsed as HTML; Html.fromHtml calls the MyImageGetter built from the
			// same text for each img tag.
			con.setText(Html.fromHtml(info.optionList.get(i).content, new MyImageGetter(con, info.optionList.get(i).content), null));
			// The row whose optionid equals userAnswer starts highlighted and is kept in previous,
			// so the first click on another row can clear it.
			if (info.optionList.get(i).optionid.equals(info.userAnswer)) {
				sel.setBackgroundResource(R.drawable.vote_check);
				num.setTextColor(check);
				con.setTextColor(check);
				previous = v;
			} else {
				sel.setBackgroundResource(R.drawable.vote_uncheck);
				num.setTextColor(uncheck);
				con.setTextColor(uncheck);
			}
			// The last row hides its divider line.
			if (i == info.optionList.size() - 1) {
				v.findViewById(R.id.line).setVisibility(View.GONE);
			}
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Under this condition a toast says the answer can no longer be changed, and
					// the selection stays as it is.
					if ("1".equals(HomeworkOptionView1.this.ei.type) && ("3".equals(HomeworkOptionView1.this.ei.state))
							&& !TextUtils.isEmpty(HomeworkOptionView1.this.ei.score)) {
						((BaseActivity) context).showToast("作业已经批阅，不可修改答案");
					} else {
						// Clicking the row that is already selected does nothing and sends no
						// repeat callback.
						if (previous != v) {
							// previous is null when no stored answer matched, so there is nothing
							// to clear.
							if (previous != null) {
								previous.findViewById(R.id.select).setBackgroundResource(R.drawable.vote_uncheck);
								TextView num = (TextView) previous.findViewById(R.id.option);
								num.setTextColor(uncheck);
								TextView con = (TextView) previous.findViewById(R.id.content);
								con.setTextColor(uncheck);
							}
							sel.setBackgroundResource(R.drawable.vote_check);
							num.setTextColor(check);
							con.setTextColor(check);
							previous = (LinearLayout) v;
							// Reports the clicked option's id together with the question's
							// firstid.
							listener.optionItem(info.optionList.get(indexI).optionid, info.firstid);
						}
					}
				}
			});
			view.addView(v);
		}
		// Sends the stored answer once, so the listener has it even if the user never clicks.
		if (!TextUtils.isEmpty(info.userAnswer)) {
			listener.optionItem(info.userAnswer, info.firstid);
		}
		return view;
	}

	@SuppressWarnings("deprecation")
	public View getViewMore(final QuestionInfo info) {
		// content is an instance field, so it is cleared before each question is built.
		content = "";
		LinearLayout view = new LinearLayout(context);
		view.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < info.optionList.size(); i++) {
			final QuestionInfo.Option op = info.optionList.get(i);
			LinearLayout v = (LinearLayout) View.inflate(context, R.layout.course_homework_intellligent_option,
					null);
			final View sel = v.findViewById(R.id.select);
			sel.setBackgroundResource(R.drawable.cb_uncheck);
			final TextView num = (TextView) v.findViewById(R.id.option);
			// option letter derived from the index (0 = 'A')
			int in = 'A' + i;
			char ch = Character.toChars(in)[0];
			num.setText(String.valueOf(ch));
			final TextView con = (TextView) v.findViewById(R.id.content);
			// Unlike the single-choice rows, this text is set as plain text, not parsed as HTML.
			con.setText(op.content);
			// userAnswer is read as a comma-separated id list. Example: "12,15" marks the options
			// with ids 12 and 15.
			if (containsId(info.userAnswer, op.optionid)) {
				sel.setBackgroundResource(R.drawable.cb_check);
				num.setTextColor(check);
				con.setTextColor(check);
				// Entries carry a leading comma. Example: options 12 (sort 1) and 15 (sort 2) give
				// ",12-1,15-2".
				content += ("," + op.optionid + "-" + op.sort);
			} else {
				sel.setBackgroundResource(R.drawable.cb_uncheck);
				num.setTextColor(uncheck);
				con.setTextColor(uncheck);
			}
			if (i == info.optionList.size() - 1) {
				v.findViewById(R.id.line).setVisibility(View.GONE);
			}
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if ("1".equals(HomeworkOptionView1.this.ei.type) && ("3".equals(HomeworkOptionView1.this.ei.state))
							&& !TextUtils.isEmpty(HomeworkOptionView1.this.ei.score)) {
						((BaseActivity) context).showToast("作业已经批阅，不可修改答案");
					} else {
						// Toggling is decided by the current content string, not by the row's
						// drawn state.
						if (containsId(content, op.optionid)) {
							sel.setBackgroundResource(R.drawable.cb_uncheck);
							num.setTextColor(uncheck);
							con.setTextColor(uncheck);
							// Removes the exact entry. Example: ",12-1,15-2" without 12 becomes
							// ",15-2".
							content = content.replace("," + op.optionid + "-" + op.sort, "");
						} else {
							sel.setBackgroundResource(R.drawable.cb_check);
							num.setTextColor(check);
							con.setTextColor(check);
							content += ("," + op.optionid + "-" + op.sort);
						}
						// The full string is sent after every toggle; it is empty once everything
						// is deselected.
						listener.optionItem(content, info.firstid);
					}
				}
			});
			view.addView(v);
		}
		if (!TextUtils.isEmpty(content)) {
			listener.optionItem(content, info.firstid);
		}
		return view;
	}

	/**
	 * The empty part before a leading comma never equals a non-empty id. Parts without a dash are
	 * compared whole, which handles the plain userAnswer list.
	 */
	private static boolean containsId(String list, String id) {
		for (String part : list.split(",")) {
			int dash = part.indexOf('-');
			// Only the text before the dash is compared. Example: "12-1" yields "12", so id "1"
			// does not match.
			if ((dash == -1 ? part : part.substring(0, dash)).equals(id)) {
				return true;
			}
		}
		return false;
	}

}
