/*
 * Reads an SRT or WebVTT file line by line: a line matching TIME_LINE opens a new cue, later text
 * lines fill it, and a blank line closes it, so cue numbers and headers, which arrive with no cue
 * open, are skipped.
 */
package com.ralnoto.wisdomtree.playersubtitle;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字幕文件解析，支持 SRT 和 WebVTT
 * 时间行形如 00:01:02,345 --> 00:01:04,000 (VTT 用 "." 分毫秒，小时可省略)
 */
public class SubtitleTool {

    /**
     * find is used rather than matches, so text after the end time, such as VTT cue settings, does
     * not stop a match.
     */
    private static final Pattern TIME_LINE = Pattern.compile(
            "((?:\\d+:)?\\d{1,2}:\\d{1,2}[,.]\\d{1,3})\\s*-->\\s*((?:\\d+:)?\\d{1,2}:\\d{1,2}[,.]\\d{1,3})");

    /**
     * 解析字幕文件
     * @param filePath 本地字幕文件路径
     * @return 按文件顺序的字幕条目，读取失败返回 null
     */
    public static ArrayList<SubtiltleVtt> parseSrt(String filePath) {
        ArrayList<SubtiltleVtt> list = new ArrayList<SubtiltleVtt>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(filePath), "UTF-8"));
            SubtiltleVtt cur = null;
            String line;
            while ((line = reader.readLine()) != null) {
                // trim does not remove a byte order mark, so it is stripped first.
                if (line.startsWith("\uFEFF")) {
                    line = line.substring(1);
                }
                line = line.trim();
                Matcher m = TIME_LINE.matcher(line);
                if (m.find()) {
                    cur = new SubtiltleVtt();
                    cur.setBeginTime(parseTime(m.group(1)));
                    cur.setEndTime(parseTime(m.group(2)));
                    list.add(cur);
                } else if (line.length() == 0) {
                    // 空行结束当前条目
                    cur = null;
                } else if (cur != null) {
                    // Lines a, b, c give firstContent "a" and secondContent "b\nc".
                    if (cur.getFirstContent() == null) {
                        cur.setFirstContent(line);
                    } else if (cur.getSecondContent() == null) {
                        cur.setSecondContent(line);
                    } else {
                        cur.setSecondContent(cur.getSecondContent() + "\n" + line);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a malformed number in parseTime, discards the cues read so
            // far.
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    /**
     * hh:mm:ss,SSS / mm:ss.SSS 转为毫秒
     */
    private static long parseTime(String time) {
        // With commas turned to dots, three colon pieces mean hours are present; otherwise the
        // first piece is minutes.
        String[] parts = time.replace(',', '.').split(":");
        long hours = 0;
        long minutes;
        String secPart;
        if (parts.length == 3) {
            hours = Long.parseLong(parts[0]);
            minutes = Long.parseLong(parts[1]);
            secPart = parts[2];
        } else {
            minutes = Long.parseLong(parts[0]);
            secPart = parts[1];
        }
        String[] sec = secPart.split("\\.");
        long seconds = Long.parseLong(sec[0]);
        String msStr = sec.length > 1 ? sec[1] : "0";
        // Millisecond digits are padded on the right, so "01:02.5" gives 62 * 1000 + 500 = 62500.
        while (msStr.length() < 3) {
            msStr += "0";
        }
        long millis = Long.parseLong(msStr);
        return ((hours * 60 + minutes) * 60 + seconds) * 1000 + millis;
    }
}
