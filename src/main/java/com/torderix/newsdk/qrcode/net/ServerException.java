package com.torderix.newsdk.qrcode.net;

/**
 * A failure answered by the server, with its error code and message.
 */
public class ServerException extends AsyncThrowable {
    private final String code;

    public ServerException(String code, String msg) {
        super(msg, new Exception(code + "," + msg));
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public String getErrorCode() {
        return code;
    }

    public String getErrorMsg() {
        return getMessage();
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
