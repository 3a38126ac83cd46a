// Stand-in for the JPush (Jiguang push) SDK's JPushInterface, which is not served. No push service is
// reachable here: the alias and tags the app sets are kept in this process, and notifications are not
// received from anywhere.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {
    private static volatile Context sContext;
    private static volatile String sAlias;
    private static volatile Set<String> sTags = Collections.emptySet();

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void setAlias(Context context, int sequence, String alias) {
        sAlias = alias;
    }

    public static void deleteAlias(Context context, int sequence) {
        sAlias = null;
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
        sTags = tags == null ? Collections.<String>emptySet() : Collections.unmodifiableSet(new LinkedHashSet<>(tags));
    }

    public static void reportNotificationOpened(Context context, String msgId, byte whichPushSDK) {
    }

    /** The alias last set (null when none or deleted). */
    public static String getAlias() {
        return sAlias;
    }

    public static Set<String> getTags() {
        return sTags;
    }
}
