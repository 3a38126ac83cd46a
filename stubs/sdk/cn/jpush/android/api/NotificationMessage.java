// Stand-in for the JPush SDK's NotificationMessage (a notification as the push service hands it over).
package cn.jpush.android.api;

import java.io.Serializable;

public class NotificationMessage implements Serializable {
    public String msgId;
    public int notificationId;
    public String notificationTitle;
    public String notificationContent;
    /** The extras JSON sent with the notification. */
    public String notificationExtras;

    @Override
    public String toString() {
        return "NotificationMessage{msgId=" + msgId + ", notificationId=" + notificationId + ", title=" + notificationTitle
                + ", content=" + notificationContent + ", extras=" + notificationExtras + "}";
    }
}
