/*
 * Builds a vertical question-and-answer block from a DataMode: an optional title, an editable
 * answer field and an image strip, with the answer text and images read back into that DataMode.
 * Only the DataMode constructor creates the children. getDataMode copies the current text and
 * images into the same DataMode object it was given.
 */
package com.ralnoto.wisdomtree.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class AdvanceEditText extends LinearLayout {
    private TextView title;
    private EditText contentText;
    private MulitImgView mulitImgView;
    private DataMode dataMode;

    public AdvanceEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdvanceEditText(Context context) {
        super(context);
    }

    public AdvanceEditText(Context context, DataMode dataMode) {
        super(context);
        this.dataMode = dataMode;
        setOrientation(VERTICAL);
        // The title view is added only when the title is non-null and non-empty, so the answer
        // field may be the first child.
        if (!((dataMode.title == null) || "".equals(dataMode.title))) {
            title = new TextView(context);
            title.setText(dataMode.title);
            addView(title);
        }
        contentText = new EditText(context);
        if (!((dataMode.content == null) || "".equals(dataMode.content))) {
            contentText.setText(dataMode.content);
        }
        contentText.setHint("请输入答案");
        contentText.setBackgroundColor(Color.TRANSPARENT);
        mulitImgView = new MulitImgView(context, dataMode.imgItem);
        addView(contentText);
        addView(mulitImgView);
    }

    public void addImgItem(MulitImgView.ImgItem item) {
        mulitImgView.addView(item);
    }

    public static class DataMode {
        public String title;
        public String content;
        public List<MulitImgView.ImgItem> imgItem;
    }

    public DataMode getDataMode() {
        // Overwrites content and imgItem on the instance passed to the constructor, so callers
        // holding that object see the edits too.
        dataMode.content = contentText.getEditableText().toString();
        dataMode.imgItem = mulitImgView.getData();
        return dataMode;
    }

    public List<MulitImgView.ImgItem> getFilds() {
        return mulitImgView.getData();
    }
}
