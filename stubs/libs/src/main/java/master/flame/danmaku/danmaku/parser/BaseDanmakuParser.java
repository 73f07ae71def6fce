// Stand-in for DanmakuFlameMaster's BaseDanmakuParser (master.flame.danmaku.danmaku.parser): turns a loaded
// source into comments.
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.android.Danmakus;

/**
 * Lacks the library parser's setConfig and setDisplayer, so parse runs without either.
 */
public abstract class BaseDanmakuParser {

    protected IDataSource<?> mDataSource;
    private Danmakus mDanmakus;

    public BaseDanmakuParser load(IDataSource<?> source) {
        mDataSource = source;
        return this;
    }

    /** The comments, parsed once. */
    public synchronized Danmakus getDanmakus() {
        if (mDanmakus == null) {
            mDanmakus = parse();
            if (mDanmakus == null) {
                mDanmakus = new Danmakus();
            }
            release();
        }
        return mDanmakus;
    }

    public void release() {
        if (mDataSource != null) {
            mDataSource.release();
            mDataSource = null;
        }
    }

    protected abstract Danmakus parse();
}
