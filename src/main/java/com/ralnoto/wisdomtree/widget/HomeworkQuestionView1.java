/*
 * Builds the free-text answer view: an EditText prefilled with the stored answer stripped of HTML,
 * plus a picture strip listing the question's attached files. Each edit reports the trimmed text
 * and firstid to the inherited listener. Each call tags the add-image control and flags the
 * picture view with the current count, appends the view to mpvs and then increments count, so both
 * share one index per question.
 */
package com.ralnoto.wisdomtree.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.entity.QuestionInfo;

public class HomeworkQuestionView1 extends HomeworkBaseView {
	private Context context;

	public HomeworkQuestionView1(Context context) {
		super(context);
		this.context = context;
	}

	public View getViewInput(final QuestionInfo info, int type) {
		LinearLayout view = (LinearLayout) View.inflate(context, R.layout.course_homework_intellligent_question, null);
		final EditText input = (EditText) view.findViewById(R.id.content);
		// Spaces are removed only for this check, so an answer made of spaces alone is not shown.
		if (!TextUtils.isEmpty(info.userAnswer.replaceAll(" ", ""))) {
			// strip HTML tags and entities from the stored answer
			String regex = "</?[?a-zA-Z]+[^><]*>|&[a-zA-Z]{1,10};";
			// Strips tags and entities. Example: "<p>3&nbsp;cm</p>" becomes "3cm". This runs
			// before the watcher is attached, so prefilling triggers no callback.
			input.setText(info.userAnswer.replaceAll(regex, ""));
			input.setSelection(input.getText().toString().length());
		}
		input.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Fires on every edit, sending the trimmed text.
				listener.optionItem(s.toString().trim(), info.firstid);
				input.setSelection(s.toString().length());
			}
		});

		View add = view.findViewById(R.id.imageDialog);
		add.setTag(R.id.tag_0, type);
		add.setTag(R.id.tag_1, -1);
		add.setTag(R.id.tag_2, info.firstid);
		// Records count before it is incremented below, matching the picture view's flag.
		add.setTag(R.id.tag_3, count);
		add.setOnClickListener(this);
		MyPictureView1 pictureview = (MyPictureView1) view.findViewById(R.id.pv1);
		pictureview.setHaveDel(true);
		// For each attached file the name is set before its URL is added.
		for (int i = 0; i < info.dataList.size(); i++) {
			QuestionInfo.FileData data = info.dataList.get(i);
			pictureview.setName(data.name, data.suffix);
			pictureview.addNetPicture(data.url);
		}
		pictureview.setFlag(count);
		mpvs.add(pictureview);
		count++;

		// Disabling happens after prefill, so the stored answer stays visible but cannot be
		// edited.
		if ("1".equals(ei.type) && ("3".equals(ei.state)) && !TextUtils.isEmpty(ei.score)) {
			input.setEnabled(false);
		}
		return view;
	}
}
