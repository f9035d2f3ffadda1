// Small working replacement for DanmakuFlameMaster: parses Bilibili-style comment XML and scrolls the comments over the view at their times.
package master.flame.danmaku.danmaku.parser.android;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.DanmakuFactory;

/**
 * Reads &lt;i&gt;&lt;d p="time,mode,fontSize,color,..."&gt;text&lt;/d&gt;...&lt;/i&gt;: time in seconds, mode 1-3 scroll
 * right-to-left, 4 bottom, 5 top, 6 left-to-right, color as a decimal RGB value.
 */
public class BiliDanmukuParser extends BaseDanmakuParser {

    @Override
    public List<BaseDanmaku> parse() {
        List<BaseDanmaku> result = new ArrayList<BaseDanmaku>();
        if (mDataSource == null || !(mDataSource.data() instanceof byte[])) {
            return result;
        }
        float density = mDisp != null ? mDisp.getDensity() : 1f;
        try {
            XmlPullParser xml = Xml.newPullParser();
            xml.setInput(new ByteArrayInputStream((byte[]) mDataSource.data()), "UTF-8");
            BaseDanmaku item = null;
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event == XmlPullParser.START_TAG && "d".equals(xml.getName())) {
                    item = null;
                    String p = xml.getAttributeValue(null, "p");
                    if (p == null) {
                        continue;
                    }
                    String[] values = p.split(",");
                    if (values.length < 4) {
                        continue;
                    }
                    try {
                        // Mode 7 positioned comments are dropped here because the factory gives
                        // null for them; the library's parser reads those from a JSON text.
                        item = DanmakuFactory.createDanmaku(Integer.parseInt(values[1].trim()));
                        if (item != null) {
                            item.time = (long) (Float.parseFloat(values[0].trim()) * 1000);
                            item.textSize = Float.parseFloat(values[2].trim()) * (density - 0.6f);
                            item.textColor = (int) ((0x00000000ff000000L | Long.parseLong(values[3].trim())) & 0x00000000ffffffffL);
                            item.textShadowColor = item.textColor <= 0xff333333 ? 0xffffffff : 0xff000000;
                        }
                    } catch (NumberFormatException e) {
                        item = null;
                    }
                } else if (event == XmlPullParser.TEXT && item != null) {
                    item.text = xml.getText();
                    result.add(item);
                    item = null;
                }
            }
        } catch (Exception e) {
            // a broken document yields the comments read before the fault
        }
        Collections.sort(result, new Comparator<BaseDanmaku>() {
            @Override
            public int compare(BaseDanmaku a, BaseDanmaku b) {
                return a.time < b.time ? -1 : (a.time == b.time ? 0 : 1);
            }
        });
        return result;
    }
}
