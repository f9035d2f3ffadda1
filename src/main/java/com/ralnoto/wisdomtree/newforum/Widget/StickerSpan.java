package com.ralnoto.wisdomtree.newforum.Widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * ImageSpan for older systems: the picture is centred on the text line instead of sitting on the
 * baseline, and the line height follows the picture.
 */
public class StickerSpan extends ImageSpan {

    public StickerSpan(Drawable drawable, int verticalAlignment, Context context) {
        super(drawable, verticalAlignment);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        android.graphics.Rect rect = d.getBounds();
        if (fm != null) {
            // 行高取文字和图片中较高的一个，图片中线对齐文字中线
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            int textCenter = (pfm.descent + pfm.ascent) / 2;
            int drHeight = rect.bottom - rect.top;
            int drTop = textCenter - drHeight / 2;
            int drBottom = drTop + drHeight;
            fm.ascent = Math.min(pfm.ascent, drTop);
            fm.top = Math.min(pfm.top, drTop);
            fm.descent = Math.max(pfm.descent, drBottom);
            fm.bottom = Math.max(pfm.bottom, drBottom);
        }
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        Drawable d = getDrawable();
        canvas.save();
        int transY = (bottom - top - d.getBounds().bottom) / 2 + top;
        canvas.translate(x, transY);
        d.draw(canvas);
        canvas.restore();
    }
}
