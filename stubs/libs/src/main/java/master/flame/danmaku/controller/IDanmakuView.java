// Stand-in for DanmakuFlameMaster's IDanmakuView (master.flame.danmaku.controller): what a comment overlay offers.
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public interface IDanmakuView {

    void setVisibility(int visibility);

    boolean isShown();

    void setCallback(DrawHandler.Callback callback);

    /** Reads the parser's comments off the main thread, then calls the callback's prepared() on it. */
    void prepare(BaseDanmakuParser parser, DanmakuContext config);

    boolean isPrepared();

    void showFPS(boolean show);

    void enableDanmakuDrawingCache(boolean enable);

    /** Starts the comment clock at 0. */
    void start();

    void pause();

    boolean isPaused();

    void resume();

    void seekTo(Long ms);

    long getCurrentTime();

    void addDanmaku(BaseDanmaku item);

    void invalidateDanmaku(BaseDanmaku item, boolean remeasure);

    void hide();

    void show();

    void release();
}
