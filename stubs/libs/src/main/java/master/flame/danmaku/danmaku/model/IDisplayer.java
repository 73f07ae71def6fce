// Stand-in for DanmakuFlameMaster's IDisplayer (master.flame.danmaku.danmaku.model): text style constants.
package master.flame.danmaku.danmaku.model;

public interface IDisplayer {
    /** Text outlined in black; the style value is the outline width. */
    int DANMAKU_STYLE_STROKEN = 2;
}
