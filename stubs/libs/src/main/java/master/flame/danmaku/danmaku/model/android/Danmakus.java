// Stand-in for DanmakuFlameMaster's Danmakus (master.flame.danmaku.danmaku.model.android): a set of comments.
package master.flame.danmaku.danmaku.model.android;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class Danmakus implements Iterable<BaseDanmaku> {

    private final List<BaseDanmaku> items = new ArrayList<BaseDanmaku>();

    public void addItem(BaseDanmaku item) {
        // Keeps insertion order; the library's Danmakus sorts comments by time.
        items.add(item);
    }

    public int size() {
        return items.size();
    }

    @Override
    public Iterator<BaseDanmaku> iterator() {
        return items.iterator();
    }
}
