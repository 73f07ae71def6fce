// Stand-in for DanmakuFlameMaster's IOUtils (master.flame.danmaku.danmaku.util).
package master.flame.danmaku.danmaku.util;

import java.io.IOException;
import java.io.InputStream;

public class IOUtils {
    public static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
