package com.ralnoto.wisdomtree.study;

import android.os.Bundle;
import android.os.Message;

import com.ralnoto.wisdomtree.score.SurveyReportActivity;

/**
 * 课程调查：StudyAnalysisActivity 的"去做调查"进入，extra "doSurveyCourse" 为当前课程。
 * The questions, answers and submit work as in SurveyReportActivity, which reads recruitId and
 * courseName from the intent; once the answers are saved this screen closes and the analysis
 * screen asks the server again whether the survey is done.
 */
public class DoSurveyActivity extends SurveyReportActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CourseEntity course = (CourseEntity) getIntent().getSerializableExtra("doSurveyCourse");
		if (course != null) {
			getIntent().putExtra("recruitId", course.recruitId);
			getIntent().putExtra("courseName", course.courseName);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean handleMessage(Message msg) {
		boolean result = super.handleMessage(msg);
		if (msg.what == 2) {
			SaveResponse sr = gson.fromJson(msg.obj.toString(), SaveResponse.class);
			if (sr != null && sr.rt) {
				setResult(1);
				finish();
			}
		}
		return result;
	}
}
