package com.ralnoto.wisdomtree.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;

/**
 * 把文字中的表情（<img src='资源id'/>）换成图片，其余按HTML显示
 */
public class StringToImg {

    public static CharSequence formatString(String text, final Context ctx) {
        if (text == null)
            return "";
        final int size = DisplayUtil.dip2px(ctx, 20);
        return Html.fromHtml(text, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                Drawable d;
                try {
                    d = ctx.getResources().getDrawable(Integer.parseInt(source.trim()));
                } catch (Exception e) {
                    d = new ColorDrawable(Color.TRANSPARENT);
                }
                d.setBounds(0, 0, size, size);
                return d;
            }
        }, null);
    }
}
