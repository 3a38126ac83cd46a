/*
 * Adds an integer count, with no JsonField mapping, to the inherited status fields.
 */
package com.torderix.newsdk.qrcode.auth2;

public class CountResponse extends BaseResponse {
    private int count;

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
