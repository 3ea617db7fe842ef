// Stand-in for the JPush SDK (not served here): no push server; tags are accepted with code 0.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {
    private static volatile Set<String> tags;

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    public static void clearAllNotifications(Context context) {
    }

    public static void setTags(Context context, Set<String> newTags, TagAliasCallback callback) {
        tags = newTags;
        if (callback != null) callback.gotResult(0, null, newTags);
    }

    /** Test hook: the tags last set. */
    public static Set<String> getTags() {
        return tags;
    }
}
