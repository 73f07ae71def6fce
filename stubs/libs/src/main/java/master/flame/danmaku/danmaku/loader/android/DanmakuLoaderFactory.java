// Stand-in for DanmakuFlameMaster's DanmakuLoaderFactory (master.flame.danmaku.danmaku.loader.android): the
// Bilibili loader reads the whole stream and serves it to the parser.
package master.flame.danmaku.danmaku.loader.android;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.parser.IDataSource;
import master.flame.danmaku.danmaku.util.IOUtils;

public class DanmakuLoaderFactory {

    public static final String TAG_BILI = "bili";

    /** The loader for the tag, or null for an unknown tag. */
    public static ILoader create(String tag) {
        // Only the bili tag is known here, while the library also returns a loader for its acfun
        // tag.
        return TAG_BILI.equalsIgnoreCase(tag) ? new BiliLoader() : null;
    }

    private static class BiliLoader implements ILoader {
        private byte[] mData;

        @Override
        public void load(InputStream in) throws IllegalDataException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                mData = out.toByteArray();
            } catch (IOException e) {
                throw new IllegalDataException(e);
            } finally {
                IOUtils.closeQuietly(in);
            }
        }

        @Override
        public IDataSource<InputStream> getDataSource() {
            final byte[] data = mData;
            return data == null ? null : new IDataSource<InputStream>() {
                @Override
                public InputStream data() {
                    return new ByteArrayInputStream(data);
                }

                // This is empty here, whereas the library's data source closes its stream on
                // release.
                @Override
                public void release() {
                }
            };
        }
    }
}
