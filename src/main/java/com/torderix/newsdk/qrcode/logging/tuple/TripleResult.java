/*
 * Holds three values of any types in final fields; toString prints them in order as "(a, b, c)",
 * with null shown as "null".
 */
package com.torderix.newsdk.qrcode.logging.tuple;

public class TripleResult<A, B, C> {
    public final A first;
    public final B second;
    public final C third;

    public TripleResult(A first, B second, C third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ", " + third + ")";
    }
}
