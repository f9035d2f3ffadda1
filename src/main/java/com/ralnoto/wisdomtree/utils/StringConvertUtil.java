/*
 * Turns a JSON array of chapters, each holding lessons, into one HTML page of definition lists,
 * writing chapter numbers as Chinese numerals. JsonToHtml walks chapters and lessons in array
 * order. numberToChineseCharacters converts the low four digits with num and unit1, then recurses
 * on the higher groups with a unit2 suffix.
 */
package com.ralnoto.wisdomtree.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StringConvertUtil {
    static final String[] num = { "零", "一", "二", "三", "四", "五", "六", "七", "八",
            "九" };
    static final String[] unit1 = { "", "十", "百", "千" };
    static final String[] unit2 = { "", "万", "亿" };

    /**
     * Each chapter becomes a dl whose dt holds the numbered title, with one dd per lesson giving
     * its number, name and introduction. A missing key throws JSONException, and a non-object
     * element throws ClassCastException.
     */
    public static String JsonToHtml(String token) throws JSONException {
        // 将字符串转换成对象
        JSONArray data = new JSONArray(token);

        // 进行html标签拼接
        StringBuffer str = new StringBuffer(
                "<!DOCTYPE html><html><head><style>dt {font-weight:bold;}dd {margin-top:5px;}</style></head><body>");
        // 循环遍历每个对象
        for (int i = 0; i < data.length(); i++) {
            JSONObject chapter = (JSONObject) data.get(i);
            String chapterName = chapter.getString("chapterName");
            int chapterOrderNumber = chapter.getInt("chapterOrderNumber");

            JSONArray lessonAppDtos = chapter.getJSONArray("lessonAppDtos");

            str.append("<dl>");// 定义课程章

            // Chapter 12 gives 第一十二章, since the tens digit keeps its 一. Chapter 0 converts to an
            // empty string, giving 第章.
            str.append("<dt>第" + numberToChineseCharacters(chapterOrderNumber, 0)
                    + "章" + " " + chapterName + "</dt>");
            // 定义课程节
            for (int j = 0; j < lessonAppDtos.length(); j++) {
                JSONObject lesson = (JSONObject) lessonAppDtos.get(j);
                int lessonOrderNumber = lesson.getInt("lessonOrderNumber");
                String introduction = lesson.getString("introduction");
                String lessonName = lesson.getString("lessonName");
                str.append("<dd>" + String.valueOf(lessonOrderNumber) + "." + lessonName
                        + "<br>" + introduction + "</dd>");
            }
            str.append("</dl>");// 定义课程结束

        }
        str.append("</body></html>");
        return str.toString();

    }

    // 将整数转换为中文数字
    private static String numberToChineseCharacters(int number, int level) {
        String destr = "";// 最终字串
        int sour = number % 10000;// 原数字对一万取余
        String unit_prefix = unit2[level];// 当前级别的单位：空、万、亿
        String unit_suffix = "";// 不足四位时补的零
        boolean havenum = false;// 是否转换到尾号
        int count = 0;// 转换几次

        while (sour != 0) {
            int yushu = sour % 10;

            // A zero digit adds 零 only after a non-zero digit has been placed to its right, then
            // clears the flag. Runs of zeros therefore collapse and trailing zeros vanish: 105
            // becomes 一百零五 and 100 becomes 一百.
            if (yushu == 0) { // 判断余数
                if (havenum == true) {
                    // 判断是否转换到不为0的数
                    destr = num[yushu] + destr;
                    havenum = false;
                }
            } else {
                havenum = true;// 转换到不为零的数之后开启标记
                destr = num[yushu] + unit1[count] + destr;// 转换为中文数字的字符串连接
            }
            sour = sour / 10;// 得到新的未转换数字
            count = count + 1;// 转换次数加一
        }

        if (number / 10000 == 0) {
            destr = destr + unit_prefix;
        } else {
            // A low group shorter than four digits leaves a gap under the higher part, so 零 joins
            // them: 10001 gives 一万零一.
            if (count != 4) {
                unit_suffix = num[0];
            }
            destr = numberToChineseCharacters(number / 10000, level + 1)
                    + unit_suffix + destr + unit_prefix;// 递归转换高位，拼接为中文数字
        }

        return destr;
    }
};
