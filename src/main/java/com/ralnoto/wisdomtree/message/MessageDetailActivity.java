/*
 * Shows one MessageEntity passed in the launching Intent under the key messageEntity. The screen
 * has its title, a sender line with the course name in colour, and its HTML body in an HtmlView.
 * Image sources are pulled out of the body first and handed to HtmlView beside the stripped text.
 * Page visits are reported to StatService in onResume and onPause.
 */
package com.ralnoto.wisdomtree.message;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.utils.DisplayUtil;
import com.ralnoto.wisdomtree.widget.HtmlView;
import com.baidu.mobstat.StatService;

public class MessageDetailActivity extends BaseActivity {

    private MessageEntity messageEntity;

    private TextView messageTitle;

    private TextView senderName;//发送人、班级名称

    private HtmlView messageContentHv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitvity_message_detail);
        // intDate must run first, because intView reads the entity it loads.
        intDate();
        intView();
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

    private void intDate(){
        messageEntity = (MessageEntity)getIntent().getSerializableExtra("messageEntity");
    }

    private void intView(){
        findViewById(R.id.leftBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        messageTitle = (TextView)findViewById(R.id.messageTitle);
        senderName = (TextView)findViewById(R.id.senderName);
        messageContentHv = (HtmlView)findViewById(R.id.messageContentHv);

        // With no entity in the Intent, the views keep their layout defaults and only the back
        // button does anything.
        if (messageEntity != null){
            messageTitle.setText(messageEntity.title);
            if(TextUtils.isEmpty(messageEntity.senderName)&&TextUtils.isEmpty(messageEntity.courseName)){
                senderName.setVisibility(View.GONE);
            }else{
                String info = "——";
                if(!TextUtils.isEmpty(messageEntity.senderName)){
                    info = info + messageEntity.senderName;
                }
                if(!TextUtils.isEmpty(messageEntity.courseName)){
                    // The course name goes in a font tag so fromHtml renders it coloured; sender X
                    // and course Y give ——X followed by Y in colour.
                    info = info + "<font color=#00C896>"+messageEntity.courseName+"</font>";
                }
                senderName.setVisibility(View.VISIBLE);
                senderName.setText(Html.fromHtml(info));
            }
            messageContentHv.getTextView().setLineSpacing(DisplayUtil.dip2px(this,0.5f), 1.0f);
            // The sources are taken while the img tags are still in the content, since the next
            // step removes them.
            String[] d = HtmlView.getImgSrcs(messageEntity.content);

            String imgRegex = "<img[^>]*?src\\s*=\\s*['\"]?([^'\">]+)['\"]?[^>]*>";
            // This overwrites content on the entity object itself.
            messageEntity.content = messageEntity.content.replaceAll(imgRegex, "");
            messageContentHv.setContentHtml(messageEntity.content, d);
        }
    }
}
