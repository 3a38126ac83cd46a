package com.torderix.newsdk.qrcode.net;

import com.torderix.newsdk.qrcode.storage.ResultCode;

import java.net.ConnectException;

/**
 * No network is connected; the request was not sent.
 */
public class NoNetworkError extends AsyncThrowable {
    public NoNetworkError() {
        super(ResultCode.NET_ERROR.getMessage(), new ConnectException(ResultCode.NET_ERROR.getMessage()));
    }
}
