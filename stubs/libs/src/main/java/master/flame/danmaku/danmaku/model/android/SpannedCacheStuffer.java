// Stand-in for DanmakuFlameMaster's SpannedCacheStuffer (master.flame.danmaku.danmaku.model.android): also draws
// styled texts (spans, images) through a StaticLayout.
package master.flame.danmaku.danmaku.model.android;

import android.graphics.Canvas;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class SpannedCacheStuffer extends BaseCacheStuffer {

    @Override
    public float measureWidth(BaseDanmaku danmaku, TextPaint paint) {
        if (danmaku.text instanceof Spanned) {
            return Layout.getDesiredWidth(danmaku.text, paint);
        }
        return super.measureWidth(danmaku, paint);
    }

    @Override
    public void drawText(BaseDanmaku danmaku, Canvas canvas, float left, float top, TextPaint paint) {
        CharSequence text = danmaku.text;
        if (!(text instanceof Spanned)) {
            super.drawText(danmaku, canvas, left, top, paint);
            return;
        }
        int width = (int) Math.ceil(Layout.getDesiredWidth(text, paint));
        // Builds a new layout on every draw; the library's SpannedCacheStuffer keeps the measured
        // StaticLayout on the comment.
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, Math.max(width, 1)).build();
        canvas.save();
        canvas.translate(left, top);
        layout.draw(canvas);
        canvas.restore();
    }
}
