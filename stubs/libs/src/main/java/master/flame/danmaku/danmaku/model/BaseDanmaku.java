// Stand-in for DanmakuFlameMaster's BaseDanmaku (master.flame.danmaku.danmaku.model): one comment. radius (corner
// radius of the border box) is a field this project's copy of the library had.
package master.flame.danmaku.danmaku.model;

public class BaseDanmaku {

    /** Scrolls from right to left. */
    public static final int TYPE_SCROLL_RL = 1;
    /** Stands still, centred at the top. */
    public static final int TYPE_FIX_TOP = 5;

    private final int type;
    public CharSequence text;
    /** Video time in ms at which the comment appears. */
    public long time;
    public float textSize;
    public int textColor;
    /** A box of this colour is drawn around the text when not 0. */
    public int borderColor;
    public float radius;
    public int padding;
    public byte priority;
    public boolean isLive;

    public BaseDanmaku(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
