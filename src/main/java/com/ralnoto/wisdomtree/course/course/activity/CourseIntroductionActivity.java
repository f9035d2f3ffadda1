/*
 * Shows one kind of course text in a WebView, chosen by the integer type extra. Types 1, 2 and 4
 * post the courseId to one of three server endpoints, and handleMessage renders the rt field of
 * the reply. Types 5 and 6 render the HTML passed in the data extra directly. Any other type
 * leaves the page empty. An empty server reply swaps the WebView for a placeholder image.
 */
package com.ralnoto.wisdomtree.course.course.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.StringConvertUtil;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseIntroductionActivity extends BaseActivity {
    private PageTop pt;
    private WebView webView;
    private int type;
    private ImageView img_null;
    /**
     * Endpoint for type 1; dg serves type 2 and js serves type 4.
     */
    public String gl = IP.ONLINE + "/CreateCourse/app/findCourseIntroduction";
    public String dg = IP.ONLINE + "/CreateCourse/app/findCourseTeachingProgram";
    public String js = IP.ONLINE + "/CreateCourse/app/findCourseTeamData";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.course_introduction);
        pt = (PageTop) findViewById(R.id.pt);
        webView = (WebView) findViewById(R.id.txt_ci_content);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        img_null = (ImageView) findViewById(R.id.img_ci_null);

        Intent intent = getIntent();
        String courseId = intent.getStringExtra("courseId");
        String data = intent.getStringExtra("data");
        String courseName = intent.getStringExtra("courseName");
        if (courseName != null) {
            pt.setText2(courseName);
        }
        // Defaults to 0 when the extra is missing, which matches no case below and loads nothing.
        type = intent.getIntExtra("type", 0);
        switch (type) {
            case 1://课程概览
                getCourseIntroPost(gl, courseId);
                pt.setText("概览");
                break;
            case 2: //大纲
                getCourseIntroPost(dg, courseId);
                pt.setText("大纲");
                break;
            case 4: //教师团队
                getCourseIntroPost(js, courseId);
                pt.setText("教师");
                break;
            case 5: //教师推荐
                // The data extra is rendered as is; unlike the server types, a null or empty value
                // never brings up the placeholder image.
                webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
                pt.setText("教师推荐");
                break;
            case 6: //招生说明
                webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
                pt.setText("招生说明");
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with StatService.onPause so each visit to this screen is recorded as a start and
        // an end.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    private void getCourseIntroPost(String url, String courseId) {
        // The map is inherited from the base activity, so clearing it drops parameters left by any
        // earlier request.
        hashMap.clear();
        hashMap.put("courseId", courseId);
        ThreadPoolUtils.execute(handler, url, hashMap, 1);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                JSONObject json = null;
                try {
                    // A reply that is not valid JSON leaves json null, which leads to the
                    // placeholder branch.
                    json = new JSONObject((String) msg.obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String introduction = null;
                try {
                    introduction = json != null ? json.getString("rt") : null;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Android's org.json getString returns the text "null" for a JSON null, so that
                // string counts as an empty introduction.
                if (!"".equals(introduction) && introduction != null && !introduction.equals("null")) {
                    img_null.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    // Only the outline needs StringConvertUtil.JsonToHtml; if that throws, the
                    // WebView is already visible but nothing new is loaded into it.
                    if (type == 2) {
                        try {
                            webView.loadDataWithBaseURL(null, StringConvertUtil.JsonToHtml(introduction), "text/html", "utf-8", null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        webView.loadDataWithBaseURL(null, introduction, "text/html", "utf-8", null);
                    }
                } else {
                    img_null.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                }
                break;
        }
        return super.handleMessage(msg);
    }
}
