package com.torderix.newsdk.qrcode.logging;

/**
 * Counts down tries: {@link #isOut()} uses one up and says whether none was left.
 */
public class RequestState {
    private int remaining;

    public RequestState(int tries) {
        this.remaining = tries;
    }

    public synchronized boolean isOut() {
        return --remaining < 0;
    }
}
