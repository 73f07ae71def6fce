// Stand-in for the analytics SDK's agent (package unnamed): records page and event calls in the log.
package unnamed;

import android.content.Context;
import android.util.Log;

public final class AnalyticsAgent {

    private static final String TAG = "AnalyticsAgent";
    private static boolean sDebug;

    private AnalyticsAgent() {
    }

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    public static void onPageStart(String page) {
        log("page start " + page);
    }

    public static void onPageEnd(String page) {
        log("page end " + page);
    }

    public static void onActivityResume(Context context) {
        log("resume " + context.getClass().getName());
    }

    public static void onActivityPause(Context context) {
        log("pause " + context.getClass().getName());
    }

    public static void reportEvent(Context context, String eventId) {
        log("event " + eventId);
    }

    public static void reportEvent(Context context, String eventId, String label) {
        log("event " + eventId + " label " + label);
    }

    public static void onEvent(Context context, String eventId) {
        reportEvent(context, eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        reportEvent(context, eventId, label);
    }

    private static void log(String line) {
        if (sDebug) {
            Log.d(TAG, line);
        } else {
            Log.i(TAG, line);
        }
    }
}
