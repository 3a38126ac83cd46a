/*
 * Holds four values of any types in final fields; toString prints them in order as "(a, b, c, d)",
 * with null shown as "null".
 */
package com.torderix.newsdk.qrcode.logging.tuple;

public class AuthResult<A, B, C, D> {
    public final A first;
    public final B second;
    public final C third;
    public final D fourth;

    public AuthResult(A first, B second, C third, D fourth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ", " + third + ", " + fourth + ")";
    }
}
