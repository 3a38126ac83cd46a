/*
 * Pairs a native status code with its value; SignUtil treats code 0 as success.
 */
package com.lorvatix.mobile.signutil;

@Keep
class JniResult<T> {
    final int code;
    final T value;

    @Keep
    JniResult(int code, T value) {
        this.code = code;
        this.value = value;
    }
}
