/*
 * Listener for results delivered as a code, a message, or both.
 */
package Utils;

public class Callbacks {
    public static interface ResultListener {
        public void onCode(int code);

        public void onMessage(String msg);

        public void onCodeMessage(int code, String msg);
    }
}
