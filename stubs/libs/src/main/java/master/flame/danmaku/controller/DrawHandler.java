// Stand-in for DanmakuFlameMaster's DrawHandler (master.flame.danmaku.controller): only its Callback is used.
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;

public class DrawHandler {

    public interface Callback {
        void prepared();

        /** Each frame, with the comment clock. */
        void updateTimer(DanmakuTimer timer);

        /** When a comment first appears. */
        void danmakuShown(BaseDanmaku danmaku);

        /** When every comment has been shown and gone. */
        void drawingFinished();
    }
}
