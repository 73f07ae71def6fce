// Stand-in for DanmakuFlameMaster's BaseCacheStuffer (master.flame.danmaku.danmaku.model.android): measures and
// draws a comment's text (plain text here).
package master.flame.danmaku.danmaku.model.android;

import android.graphics.Canvas;
import android.text.TextPaint;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class BaseCacheStuffer {

    /** Told before a comment is first drawn and after it has left the screen. */
    public static abstract class Proxy {
        public abstract void prepareDrawing(BaseDanmaku danmaku, boolean fromWorkerThread);

        public abstract void releaseResource(BaseDanmaku danmaku);
    }

    public float measureWidth(BaseDanmaku danmaku, TextPaint paint) {
        return paint.measureText(String.valueOf(danmaku.text));
    }

    /** Draws the text with its top-left corner at (left, top). */
    public void drawText(BaseDanmaku danmaku, Canvas canvas, float left, float top, TextPaint paint) {
        canvas.drawText(String.valueOf(danmaku.text), left, top - paint.ascent(), paint);
    }
}
