// Stand-in for DanmakuFlameMaster's BiliDanmukuParser (master.flame.danmaku.danmaku.parser.android): reads
// Bilibili comment XML, entries <d p="seconds,type,size,color,…">text</d>.
package master.flame.danmaku.danmaku.parser.android;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.DanmakuFactory;

public class BiliDanmukuParser extends BaseDanmakuParser {

    private final DanmakuFactory mFactory = new DanmakuFactory();

    @Override
    protected Danmakus parse() {
        Danmakus result = new Danmakus();
        Object data = mDataSource == null ? null : mDataSource.data();
        if (!(data instanceof InputStream)) {
            return result;
        }
        try {
            XmlPullParser xml = Xml.newPullParser();
            xml.setInput((InputStream) data, "UTF-8");
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event == XmlPullParser.START_TAG && "d".equals(xml.getName())) {
                    BaseDanmaku item = item(xml.getAttributeValue(null, "p"), xml.nextText());
                    if (item != null) {
                        result.addItem(item);
                    }
                }
            }
        } catch (Exception e) {
            // a broken stream keeps the entries read so far
            e.printStackTrace();
        }
        return result;
    }

    private BaseDanmaku item(String p, String text) {
        if (p == null) {
            return null;
        }
        String[] values = p.split(",");
        try {
            int biliType = values.length > 1 ? Integer.parseInt(values[1].trim()) : 1;
            // Bilibili types 1-3 scroll right to left, 5 stands at the top; the others are not shown here
            int type = biliType >= 1 && biliType <= 3 ? BaseDanmaku.TYPE_SCROLL_RL : biliType;
            // The factory stub only makes scrolling and top comments, so bottom (4), left-to-right
            // (6) and special (7) entries, which the library draws, are dropped.
            BaseDanmaku item = mFactory.createDanmaku(type);
            if (item == null) {
                return null;
            }
            item.time = (long) (Float.parseFloat(values[0].trim()) * 1000);
            // The size is kept unscaled; the library multiplies it by a display density factor.
            item.textSize = values.length > 2 ? Float.parseFloat(values[2].trim()) : 25;
            item.textColor = values.length > 3 ? 0xFF000000 | (int) Long.parseLong(values[3].trim()) : 0xFFFFFFFF;
            item.text = text;
            return item;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
