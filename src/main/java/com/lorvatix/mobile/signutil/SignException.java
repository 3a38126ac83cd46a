/*
 * Checked exception that carries an integer error code alongside its message, readable through
 * getErrorCode.
 */
package com.lorvatix.mobile.signutil;

@Keep
public class SignException extends Exception {

    private final int errorCode;

    @Keep
    public SignException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    @Keep
    public int getErrorCode() {
        return errorCode;
    }
}
