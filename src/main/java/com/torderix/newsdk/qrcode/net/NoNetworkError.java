package com.torderix.newsdk.qrcode.net;

import com.torderix.newsdk.qrcode.storage.ResultCode2;

import java.net.ConnectException;

/**
 * No network is connected; the request was not sent.
 */
public class NoNetworkError extends AsyncThrowable {
    public NoNetworkError() {
        super(ResultCode2.NET_ERROR.getMessage(), new ConnectException(ResultCode2.NET_ERROR.getMessage()));
    }
}
