/*
 * Draws a vote pie chart with a legend on each side. setVaule parses "label,value-label,value"
 * text, getCoordinate gives each nonzero item its percent, a leader-line anchor at the slice
 * midpoint and a side, coordinateSort orders each side's entries top to bottom, and onDraw paints
 * the shaded ring, the slices and the legends. Geometry is fixed at init from the screen width,
 * with the pie centred horizontally and its radius a quarter of that width. onDraw also resizes
 * the view's height to fit the taller legend column, which needs LinearLayout.LayoutParams from
 * the parent. Slices take colours from colors by item order, while legend colours live in colorsL
 * and colorsR and move with their labels.
 */
package com.ralnoto.wisdomtree.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.ralnoto.wisdomtree.R;

import java.math.BigDecimal;

public class MyPie extends View {
    private int width;//view宽
    private int radius;//饼图半径
    private int circleTop;//饼图外圈顶部距离view顶部距离
    private int circleLeft;//饼图外圈左侧距离view左侧距离
    private int squareLeft;//前方文字左侧距离view左侧距离
    private int infoDis;//每个图例之间的间距
    private int lineWidth;//饼图右侧的图例到最右侧
    private RectF circleRectF;

    private String[] letters;//投票项目标题
    private int[] numbers;//投票值
    private int[] colors;
    private int[] colorsL;
    private int[] colorsR;
    private String[] percentL;
    private String[] percentR;
    /**
     * Per item: anchor x, anchor y and a quadrant code 1 to 4; x of 0 means the item is not on
     * that side, and a real anchor lies within radius - 20 of width / 2, so its x is never 0.
     */
    private float[][] lineL;
    private float[][] lineR;
    private Paint p;
    /**
     * These initialisers run while circleTop is still 0; onDraw resets both before each legend
     * pass.
     */
    private float leftHeight = circleTop / 2;
    private float rightHeight = circleTop / 2;
    /**
     * -1 until the first setVaule; while sum is not positive, no slice, anchor or legend is
     * produced.
     */
    private int sum = -1;
    /**
     * Count of nonzero items, used so the last one takes the remaining percent.
     */
    private int valueCount = 0;

    public MyPie(Context context) {
        super(context);
        init();
    }

    public MyPie(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setVaule(int sum,  String letter, boolean rePaint) {

        // Data is rebuilt only when sum changes or rePaint is true; a new letter string with the
        // same sum is otherwise ignored. Example: "A,3-B,0-C,5" gives numbers [3, 0, 5], letters
        // [A, B, C] and valueCount 2, while sum comes from the caller, not from numbers.
        if (sum != this.sum || rePaint) {
            this.sum = sum;
            valueCount = 0;
            String[] value = letter.split("-");
            // 初始化数据
            numbers = new int[value.length];
            letters = new String[value.length];

            for (int i = 0; i < numbers.length; i++) {
                numbers[i] = Integer.parseInt(value[i].split(",")[1]);
                if(numbers[i] !=0 ){
                    valueCount ++;
                }
                letters[i] = value[i].split(",")[0];

            }

            // Fresh arrays clear anchors from the previous data, since a zero x is what marks an
            // empty side entry.
            lineL = new float[numbers.length][3];
            lineR = new float[numbers.length][3];
            percentL = new String[numbers.length];
            percentR = new String[numbers.length];

            // Each side gets its own palette copy because coordinateSort swaps colours together
            // with the labels, while colors keeps item order for the slices. The palettes have 20
            // entries and repeat for items beyond 20.
            colorsL = new int[] {
                    Color.parseColor("#447C69"),
                    Color.parseColor("#74C493"),
                    Color.parseColor("#8E8C6D"),
                    Color.parseColor("#E4BF80"),
                    Color.parseColor("#E9D78E"),
                    Color.parseColor("#E2975D"),
                    Color.parseColor("#F19670"),
                    Color.parseColor("#E16552"),
                    Color.parseColor("#C94A53"),
                    Color.parseColor("#BE5168"),
                    Color.parseColor("#A34974"),
                    Color.parseColor("#993767"),
                    Color.parseColor("#65387D"),
                    Color.parseColor("#4E2472"),
                    Color.parseColor("#9163B6"),
                    Color.parseColor("#E279A3"),
                    Color.parseColor("#E0598B"),
                    Color.parseColor("#7C9FB0"),
                    Color.parseColor("#5698C4"),
                    Color.parseColor("#9ABF88")
            };
            // 颜色处理
            colorsR = new int[] {
                    Color.parseColor("#447C69"),
                    Color.parseColor("#74C493"),
                    Color.parseColor("#8E8C6D"),
                    Color.parseColor("#E4BF80"),
                    Color.parseColor("#E9D78E"),
                    Color.parseColor("#E2975D"),
                    Color.parseColor("#F19670"),
                    Color.parseColor("#E16552"),
                    Color.parseColor("#C94A53"),
                    Color.parseColor("#BE5168"),
                    Color.parseColor("#A34974"),
                    Color.parseColor("#993767"),
                    Color.parseColor("#65387D"),
                    Color.parseColor("#4E2472"),
                    Color.parseColor("#9163B6"),
                    Color.parseColor("#E279A3"),
                    Color.parseColor("#E0598B"),
                    Color.parseColor("#7C9FB0"),
                    Color.parseColor("#5698C4"),
                    Color.parseColor("#9ABF88")};
            // Pads each palette to at least the item count: with 23 items, entries 20 to 22 reuse
            // colours 0 to 2.
            colorsL = cyclePalette(colorsL, numbers.length);
            colorsR = cyclePalette(colorsR, numbers.length);
            // Anchors must exist before sorting, and the redraw comes after both.
            getCoordinate();
            coordinateSort();
            // 重绘
            postInvalidate();
        }

    }

    private void init() {
        if (!isInEditMode()) {
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);

            width = dm.widthPixels;

            Resources res = getResources();
            // Example on a 1080 px wide screen: radius 270 and circleLeft 540 - 270 = 270, so the
            // pie spans x 270 to 810.
            radius = width / 2 / 2;
            circleTop = res.getDimensionPixelSize(R.dimen.vote_circleTop);
            circleLeft = width / 2 - radius;
            circleRectF = new RectF(circleLeft, circleTop, circleLeft + radius * 2, circleTop + radius * 2);

            squareLeft = res.getDimensionPixelSize(R.dimen.vote_squareLeft);
            infoDis = res .getDimensionPixelSize(R.dimen.vote_infoDis);
            lineWidth = res.getDimensionPixelSize(R.dimen.vote_lineWidth);

            p = new Paint();
            p.setStyle(Paint.Style.FILL);
            p.setAntiAlias(true);
            p.setTextSize(res.getDimensionPixelSize(R.dimen.vote_textSize_));

            // 初始化数据
            numbers = new int[0];
            letters = new String[0];
            lineL = new float[0][3];
            lineR = new float[0][3];
            percentL = new String[0];
            percentR = new String[0];
            // 颜色处理
            colors = new int[]{
                    Color.parseColor("#447C69"),
                    Color.parseColor("#74C493"),
                    Color.parseColor("#8E8C6D"),
                    Color.parseColor("#E4BF80"),
                    Color.parseColor("#E9D78E"),
                    Color.parseColor("#E2975D"),
                    Color.parseColor("#F19670"),
                    Color.parseColor("#E16552"),
                    Color.parseColor("#C94A53"),
                    Color.parseColor("#BE5168"),
                    Color.parseColor("#A34974"),
                    Color.parseColor("#993767"),
                    Color.parseColor("#65387D"),
                    Color.parseColor("#4E2472"),
                    Color.parseColor("#9163B6"),
                    Color.parseColor("#E279A3"),
                    Color.parseColor("#E0598B"),
                    Color.parseColor("#7C9FB0"),
                    Color.parseColor("#5698C4"),
                    Color.parseColor("#9ABF88")
            };

        }
    }

    private int[] cyclePalette(int[] palette, int n) {
        // The result is never shorter than the palette itself.
        int[] out = new int[Math.max(n, palette.length)];
        for (int k = 0; k < out.length; k++) {
            out[k] = palette[k % palette.length];
        }
        return out;
    }

    private void getCoordinate() {
        float pie = 0;// 饼图旋转角度
        float pCount = 0;
        int count = 1;
        // Angles start at 0 and accumulate exactly as drawPie does, so each midpoint lies at the
        // centre of its slice; with y pointing down, 0 is to the right and angles grow clockwise.
        for (int i = 0; sum > 0 && i < numbers.length; i++) {
            if (numbers[i] != 0) {
                float percent;
                // All but the last nonzero item round their own share to one decimal; the last
                // takes 100 minus the running total so the labels add up to 100. Example with
                // counts 1, 1, 1: 33.3, 33.3 and 33.4.
                if(count < valueCount){
                	 percent = new BigDecimal((float)numbers[i] / sum * 100).setScale(1,  BigDecimal.ROUND_HALF_UP).floatValue();
                }else{
                	percent = new BigDecimal(100 - pCount).setScale(1,  BigDecimal.ROUND_HALF_UP).floatValue();
                }
               
                float percentAngle = 360f * ((float) numbers[i] / sum);
                float goalAngle = pie + percentAngle / 2;

                // Sine and cosine are rounded to one decimal before scaling, and the anchor sits
                // 20 px inside the rim.
                float goalY = new BigDecimal(Math.sin(goalAngle * Math.PI / 180)).setScale(1,  BigDecimal.ROUND_HALF_UP).floatValue();
                float y = (radius - 20) * goalY;

                float goalX = new BigDecimal(Math.cos(goalAngle * Math.PI / 180)).setScale(1,  BigDecimal.ROUND_HALF_UP).floatValue();
                float x = (radius - 20) * goalX;

                // The side follows the midpoint: 270 and up is upper right (4), 180 to 270 upper
                // left (3), 90 to 180 lower left (2), below 90 lower right (1). A single 100% item
                // has its midpoint at 180, so it lands on the left at x = width / 2 - (radius -
                // 20).
                if (percentAngle / 2 + pie >= 270) {
                    lineR[i][0] = width / 2 + x;
                    lineR[i][1] = circleTop + radius + y;
                    lineR[i][2] = 4;

                    percentR[i] = letters[i] + " " + percent + "%";
                } else if (percentAngle / 2 + pie >= 180) {
                    lineL[i][0] = width / 2 + x;
                    lineL[i][1] = circleTop + radius + y;
                    lineL[i][2] = 3;

                    percentL[i] = letters[i] + " " + percent + "%";
                } else if (percentAngle / 2 + pie >= 90) {
                    lineL[i][0] = width / 2 + x;
                    lineL[i][1] = circleTop + radius + y;
                    lineL[i][2] = 2;

                    percentL[i] = letters[i] + " " + percent + "%";
                } else {
                    lineR[i][0] = width / 2 + x;
                    lineR[i][1] = circleTop + radius + y;
                    lineR[i][2] = 1;

                    percentR[i] = letters[i] + " " + percent + "%";
                }
                pie += percentAngle;
                count++;
                pCount += percent;
            }
        }
    }

    private void coordinateSort() {
        // For each entry i it compares against every j and swaps when i lies above j; only rows
        // with a nonzero x take part, so the set of used positions stays fixed and those rows end
        // in ascending y, topmost first. Example: y 300 then 100 are swapped at i = 1, j = 0.
        // Labels and colours are swapped with the coordinates so each label keeps its colour.
        for (int i = 0; lineL.length > 1 && i < lineL.length; i++) {
            if (lineL[i][0] != 0) {
                for (int j = 0; j < lineL.length; j++) {
                    if (lineL[j][0] != 0 && lineL[i][1] < lineL[j][1]) {
                        // 文字交换
                        String tem = percentL[i];
                        percentL[i] = percentL[j];
                        percentL[j] = tem;
                        // 坐标交换
                        float f0 = lineL[i][0];
                        float f1 = lineL[i][1];
                        float f2 = lineL[i][2];

                        lineL[i][0] = lineL[j][0];
                        lineL[i][1] = lineL[j][1];
                        lineL[i][2] = lineL[j][2];

                        lineL[j][0] = f0;
                        lineL[j][1] = f1;
                        lineL[j][2] = f2;
                        // 颜色交换
                        int c = colorsL[i];
                        colorsL[i] = colorsL[j];
                        colorsL[j] = c;

                    }
                }
            }
        }

        for (int i = 0; lineR.length > 1 && i < lineR.length; i++) {
            if (lineR[i][0] != 0) {
                for (int j = 0; j < lineR.length; j++) {
                    if (lineR[j][0] != 0 && lineR[i][1] < lineR[j][1]) {
                        // 文字交换
                        String tem = percentR[i];
                        percentR[i] = percentR[j];
                        percentR[j] = tem;
                        // 坐标交换
                        float f0 = lineR[i][0];
                        float f1 = lineR[i][1];
                        float f2 = lineR[i][2];

                        lineR[i][0] = lineR[j][0];
                        lineR[i][1] = lineR[j][1];
                        lineR[i][2] = lineR[j][2];

                        lineR[j][0] = f0;
                        lineR[j][1] = f1;
                        lineR[j][2] = f2;
                        // 颜色交换
                        int c = colorsR[i];
                        colorsR[i] = colorsR[j];
                        colorsR[j] = c;
                    }
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawCircle(canvas);
        drawPie(canvas);

        // Both columns restart at half of circleTop on every draw, and drawInfo advances them row
        // by row.
        leftHeight = circleTop / 2.0F;
        rightHeight = circleTop / 2.0F;
        drawInfo(canvas);
        
        // The cast needs a LinearLayout parent. The height is the larger of the taller legend
        // column and circleTop / 2 + 2 × radius + circleTop; with circleTop 40 and radius 270 the
        // minimum is 20 + 540 + 40 = 600.
        LinearLayout.LayoutParams param = (android.widget.LinearLayout.LayoutParams) getLayoutParams();
        if (leftHeight >= rightHeight) {
            if (leftHeight >= circleTop / 2 + radius * 2 + circleTop) {
                param.height = (int) leftHeight;
            } else {
                param.height = circleTop / 2 + radius * 2 + circleTop;
            }
        } else {
            if (rightHeight >= circleTop / 2 + radius * 2 + circleTop) {
                param.height = (int) rightHeight;
            } else {
                param.height = circleTop / 2 + radius * 2 + circleTop;
            }
        }
        // Setting layout params from onDraw requests a new layout pass.
        setLayoutParams(param);
    }

    // 画圈
    private void drawCircle(Canvas canvas) {
        /**
         * 画圈圈
         */
        int rad = radius + circleTop / 2;
        // A white-black-white radial gradient out to radius + circleTop / 2, with a white disc of
        // radius + 3 drawn over it, leaves only a shaded ring around the pie.
        int[] circleColors = new int[] { 0xFFFFFFFF, 0xFF000000, 0xFFFFFFFF };
        RadialGradient rg = new RadialGradient(width / 2, circleTop + radius, rad, circleColors, null, Shader.TileMode.CLAMP);
        Paint p = new Paint();
        p.setStyle(Paint.Style.FILL);
        p.setAntiAlias(true);
        p.setStrokeWidth(1);
        p.setShader(rg);
        canvas.drawCircle(width / 2, circleTop + radius, rad, p);

        /**
         * 空饼图
         */
        p.setColor(Color.WHITE);
        p.setShader(null);
        canvas.drawCircle(width / 2, circleTop + radius, radius + 3, p);

        /**
         * 暂无投票
         */
        Rect textRect = new Rect();
        p.setStrokeWidth(1);
        p.setTextSize(40);
        p.setColor(Color.parseColor("#44000000"));
        // The placeholder is drawn on every pass under the slices, so it stays visible only when
        // no slice covers it.
        String info = "暂无投票";
        p.getTextBounds(info, 0, info.length(), textRect);
        canvas.drawText(info, (width - textRect.width()) / 2, circleTop + radius + textRect.height() / 2, p);
    }

    // 饼图
    private void drawPie(Canvas canvas) {
        float pie = 0;
        for (int i = 0; sum > 0 && i < numbers.length; i++) {
            if (numbers[i] != 0) {
                // The shared paint keeps this miter setting and the last slice colour until
                // drawInfo changes them.
                p.setStrokeMiter(1);// 会影响当前画笔
                p.setColor(colors[i % colors.length]);
                // Sweeps are proportional to value, for example 3 of 8 gives 135 degrees.
                canvas.drawArc(circleRectF, pie, 360f * ((float) numbers[i] / sum), true, p);
                pie += 360f * ((float) numbers[i] / sum);
            }
        }
    }

    // 图例文字
    private void drawInfo(Canvas canvas) {
        // Rows are visited by array position, which after coordinateSort is top-to-bottom order on
        // each side, so each label goes one text height plus infoDis below the previous one.
        for (int i = 0; sum > 0 && i < numbers.length; i++) {
            if (lineL[i][0] != 0) {
                // 根据线的y和饼图的中点画勾股定理三角形，得到x坐标(右侧横线的起点坐标)
                float colorX = (float) (width / 2) - (float) Math.sqrt(radius * radius - (circleTop + radius - lineL[i][1]) * (circleTop + radius - lineL[i][1]));
                // 数据
                Rect textRect = new Rect();
                p.getTextBounds(percentL[i], 0, percentL[i].length(), textRect);
                // The slanted leader ends just right of the label text, and the baseline sits one
                // and a half text heights below the row's start.
                float linex2 = squareLeft + textRect.width() + 5;
                float liney2 = leftHeight + textRect.height();
                float textB = liney2 + textRect.height() / 2;
                leftHeight = leftHeight + textRect.height() + infoDis;
                // l is 5 px outside the pie's left edge, so the line runs anchor, circle edge, l,
                // then slants to the label.
                float l = circleLeft - 5;

                // ,白线
                p.setColor(Color.WHITE);
                p.setStrokeWidth(4);
                canvas.drawLine(lineL[i][0] + 1, lineL[i][1], lineL[i][0] - 6, lineL[i][1] - 4, p);
                canvas.drawLine(lineL[i][0] + 1, lineL[i][1], lineL[i][0] - 6, lineL[i][1] + 4, p);
                p.setStrokeWidth(2);
                canvas.drawLine(lineL[i][0] + 1, lineL[i][1], lineL[i][0] + 3, lineL[i][1], p);
                p.setStrokeWidth(4);
                canvas.drawLine(lineL[i][0], lineL[i][1], colorX - 3, lineL[i][1], p);
                // 数据
                p.setColor(colorsL[i]);
                p.setStrokeWidth(2);
                canvas.drawLine(lineL[i][0], lineL[i][1], lineL[i][0] - 5, lineL[i][1] - 3, p);
                canvas.drawLine(lineL[i][0], lineL[i][1], lineL[i][0] - 5, lineL[i][1] + 3, p);
                canvas.drawLine(lineL[i][0], lineL[i][1], colorX, lineL[i][1], p);
                canvas.drawLine(colorX, lineL[i][1], l, lineL[i][1], p);
                canvas.drawLine(l, lineL[i][1], linex2, liney2, p);
                // 文字
                p.setColor(colorsL[i]);
                p.setStrokeWidth(1);
                p.setTextSize(getResources().getDimensionPixelSize(R.dimen.vote_textSize_));
                canvas.drawText(percentL[i], squareLeft, textB, p);
            } else if (lineR[i][0] != 0) {
                // Mirror of the left case: the circle-edge x is on the right of the centre.
                float colorX = (float) (width / 2) + (float) Math.sqrt(radius * radius - (circleTop + radius - lineR[i][1]) * (circleTop + radius - lineR[i][1]));
                // 数据
                Rect textRect = new Rect();
                p.getTextBounds(percentR[i], 0, percentR[i].length(), textRect);
                // Right labels start lineWidth past the pie's right edge, with the text 5 px
                // further right.
                float linex2 = circleLeft + radius * 2 + lineWidth;
                float liney2 = rightHeight + textRect.height();
                float textB = liney2 + textRect.height() / 2;
                rightHeight = rightHeight + textRect.height() + infoDis;
                float l = circleLeft + radius * 2 + 5;
                // 白线
                p.setColor(Color.WHITE);
                p.setStrokeWidth(4);
                canvas.drawLine(lineR[i][0] - 1, lineR[i][1], lineR[i][0] + 6, lineR[i][1] - 4, p);
                canvas.drawLine(lineR[i][0] - 1, lineR[i][1], lineR[i][0] + 6, lineR[i][1] + 4, p);
                p.setStrokeWidth(2);
                canvas.drawLine(lineR[i][0] - 1, lineR[i][1], lineR[i][0] - 3, lineR[i][1], p);
                p.setStrokeWidth(4);
                canvas.drawLine(lineR[i][0], lineR[i][1], colorX + 3, lineR[i][1], p);
                // 数据
                p.setColor(colorsR[i]);
                p.setStrokeWidth(2);
                canvas.drawLine(lineR[i][0], lineR[i][1], lineR[i][0] + 5, lineR[i][1] - 3, p);
                canvas.drawLine(lineR[i][0], lineR[i][1], lineR[i][0] + 5, lineR[i][1] + 3, p);
                canvas.drawLine(lineR[i][0], lineR[i][1], colorX, lineR[i][1], p);
                canvas.drawLine(colorX, lineR[i][1], l, lineR[i][1], p);
                canvas.drawLine(l, lineR[i][1], linex2, liney2, p);
                // 文字
                p.setColor(colorsR[i]);
                p.setStrokeWidth(1);
                p.setTextSize(getResources().getDimensionPixelSize(R.dimen.vote_textSize_));
                canvas.drawText(percentR[i], linex2 + 5, textB, p);
            }
        }
    }
}
