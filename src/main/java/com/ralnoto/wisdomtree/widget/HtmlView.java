/*
 * Shows HTML text in a TextView with an image grid below it, and hides each part when it has no
 * content. The static helpers use one img-tag pattern to split stored HTML into its image URLs and
 * its remaining text, which callers can pass to setContent.
 */
package com.ralnoto.wisdomtree.widget;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HTML文字加下方的图片（每行三张，点开浏览）
 */
public class HtmlView extends LinearLayout {

    /**
     * Group 1 captures the src value without quotes, so <img class="p" src='a.png'/> yields a.png.
     * Matching ignores case.
     */
    private static final Pattern IMG = Pattern.compile("<img[^>]*?src\\s*=\\s*['\"]?([^'\"\\s>]+)['\"]?[^>]*>",
            Pattern.CASE_INSENSITIVE);

    private TextView textView;
    private NoteImageView imageView;

    public HtmlView(Context context) {
        super(context);
        init(context);
    }

    public HtmlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        textView = new TextView(context);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        imageView = new NoteImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public TextView getTextView() {
        return textView;
    }

    public void setContent(String text, String[] imgUrls) {
        setContent(text, imgUrls, 0);
    }

    /**
     * scrollState不是空闲时图片先不加载
     */
    public void setContent(String text, String[] imgUrls, int scrollState) {
        // Null or empty text collapses the TextView so no blank space is left above the images.
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(Html.fromHtml(text));
        }
        setImages(imgUrls, scrollState);
    }

    /**
     * 与setContent相同，另外文字中的链接可以点开
     */
    public void setContentHtml(String html, String[] imgUrls) {
        setContent(html, imgUrls, 0);
        // Set after the text so its links respond to taps; setContent by itself never changes the
        // movement method.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void setImages(String[] imgUrls, int scrollState) {
        if (imgUrls == null || imgUrls.length == 0) {
            // Old image views are removed so a reused view shows no stale images.
            imageView.removeAllViews();
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            imageView.setUrls(imgUrls, scrollState);
        }
    }

    public void setOnImageClickListener(NoteImageView.OnImageClickListener listener) {
        imageView.setOnImageClick(listener);
    }

    /**
     * HTML中所有图片的地址
     */
    public static String[] getImgSrcs(String html) {
        // Null input gives null, but HTML without images gives an empty array.
        if (html == null)
            return null;
        ArrayList<String> list = new ArrayList<String>();
        Matcher m = IMG.matcher(html);
        while (m.find())
            list.add(m.group(1));
        return list.toArray(new String[list.size()]);
    }

    /**
     * 去掉图片标签后的HTML
     */
    public static String getTextFromHtml(String html) {
        if (html == null)
            return "";
        // Only img tags are removed; other markup stays for Html.fromHtml.
        return IMG.matcher(html).replaceAll("");
    }
}
