package org.velsatia.eticket.utils;

import com.google.gson.Gson;

import e.ac;
import e.ad;
import e.ae;
import e.e_2;
import e.f_2;
import e.x;
import e.z;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.velsatia.eticket.bean.OkHttpReqParams;
import org.velsatia.eticket.bean.OkHttpRespParams;

public class EticketApiClient {
    public static void sendRequest(String pSysCode, String pAppName, String pMpCode, String pVersion, String pHttpUrl, String pInterCode, String pDecrypText, ResultCallback callback) {
        try {
            buildAndSend(pSysCode, pAppName, pMpCode, pVersion, pHttpUrl, pInterCode, "", pDecrypText, callback);
        } catch (JSONException e) {
            new Thread() {
                @Override
                public void run() {
                    callback.onError("999999999999", "" + e.getMessage(), e);
                }
            }.start();
        }
    }

    public static void sendRequestVariantB(String pSysCode, String pAppName, String pMpCode, String pVersion, String pHttpUrl, String pInterCode, String pDecrypText, ResultCallback callback) {
        try {
            buildAndSend(pSysCode, pAppName, pMpCode, pVersion, pHttpUrl, pInterCode, "", pDecrypText, callback);
        } catch (JSONException e) {
            new Thread() {
                @Override
                public void run() {
                    callback.onError("999999999999", "" + e.getMessage(), e);
                }
            }.start();
        }
    }

    public static void sendRequestVariantC(String pSysCode, String pAppName, String pMpCode, String pVersion, String pHttpUrl, String pInterCode, String pDecrypText, ResultCallback callback) {
        try {
            buildAndSend(pSysCode, pAppName, pMpCode, pVersion, pHttpUrl, pInterCode, "", pDecrypText, callback);
        } catch (JSONException e) {
            new Thread() {
                @Override
                public void run() {
                    callback.onError("999999999999", "" + e.getMessage(), e);
                }
            }.start();
        }
    }

    public static void sendRequestVariantD(String pSysCode, String pAppName, String pMpCode, String pVersion, String pHttpUrl, String pInterCode, String pDecrypText, ResultCallback callback) {
        try {
            buildAndSend(pSysCode, pAppName, pMpCode, pVersion, pHttpUrl, pInterCode, "", pDecrypText, callback);
        } catch (JSONException e) {
            new Thread() {
                @Override
                public void run() {
                    callback.onError("999999999999", "" + e.getMessage(), e);
                }
            }.start();
        }
    }

    public static void sendRequestVariantE(String pSysCode, String pAppName, String pMpCode, String pVersion, String pHttpUrl, String pInterCode, String pDecrypText, ResultCallback callback) {
        try {
            buildAndSend(pSysCode, pAppName, pMpCode, pVersion, pHttpUrl, pInterCode, "", pDecrypText, callback);
        } catch (JSONException e) {
            new Thread() {
                @Override
                public void run() {
                    callback.onError("999999999999", "" + e.getMessage(), e);
                }
            }.start();
        }
    }

    public static void sendRequestVariantF(String pSysCode, String pAppName, String pMpCode, String pVersion, String pHttpUrl, String pInterCode, String pDecrypText, ResultCallback callback) {
        try {
            buildAndSend(pSysCode, pAppName, pMpCode, pVersion, pHttpUrl, pInterCode, "", pDecrypText, callback);
        } catch (JSONException e) {
            new Thread() {
                @Override
                public void run() {
                    callback.onError("999999999999", "" + e.getMessage(), e);
                }
            }.start();
        }
    }

    public static void sendRequestVariantG(String pSysCode, String pAppName, String pMpCode, String pVersion, String pHttpUrl, String pInterCode, String pDecrypText, ResultCallback callback) {
        try {
            buildAndSend(pSysCode, pAppName, pMpCode, pVersion, pHttpUrl, pInterCode, "", pDecrypText, callback);
        } catch (JSONException e) {
            new Thread() {
                @Override
                public void run() {
                    callback.onError("999999999999", "" + e.getMessage(), e);
                }
            }.start();
        }
    }

    public static void sendRequestVariantH(String pSysCode, String pAppName, String pMpCode, String pVersion, String pHttpUrl, String pInterCode, String pDecrypText, ResultCallback callback) {
        try {
            buildAndSend(pSysCode, pAppName, pMpCode, pVersion, pHttpUrl, pInterCode, "", pDecrypText, callback);
        } catch (JSONException e) {
            new Thread() {
                @Override
                public void run() {
                    callback.onError("999999999999", "" + e.getMessage(), e);
                }
            }.start();
        }
    }

    public static void sendRequestVariantI(String pSysCode, String pAppName, String pMpCode, String pVersion, String pHttpUrl, String pInterCode, String pDecrypText, ResultCallback callback) {
        try {
            buildAndSend(pSysCode, pAppName, pMpCode, pVersion, pHttpUrl, pInterCode, "", pDecrypText, callback);
        } catch (JSONException e) {
            new Thread() {
                @Override
                public void run() {
                    callback.onError("999999999999", "" + e.getMessage(), e);
                }
            }.start();
        }
    }

    public static void sendRequestVariantJ(String pSysCode, String pAppName, String pMpCode, String pVersion, String pHttpUrl, String pInterCode, String pDecrypText, ResultCallback callback) {
        try {
            buildAndSend(pSysCode, pAppName, pMpCode, pVersion, pHttpUrl, pInterCode, "", pDecrypText, callback);
        } catch (JSONException e) {
            new Thread() {
                @Override
                public void run() {
                    callback.onError("999999999999", "" + e.getMessage(), e);
                }
            }.start();
        }
    }

    public static void sendRequestVariantK(String pSysCode, String pAppName, String pMpCode, String pVersion, String pHttpUrl, String pInterCode, String pDecrypText, ResultCallback callback) {
        try {
            buildAndSend(pSysCode, pAppName, pMpCode, pVersion, pHttpUrl, pInterCode, "", pDecrypText, callback);
        } catch (JSONException e) {
            new Thread() {
                @Override
                public void run() {
                    callback.onError("999999999999", "" + e.getMessage(), e);
                }
            }.start();
        }
    }

    public static void sendRequestVariantL(String pSysCode, String pAppName, String pMpCode, String pVersion, String pHttpUrl, String pInterCode, String pDecrypText, ResultCallback callback) {
        try {
            buildAndSend(pSysCode, pAppName, pMpCode, pVersion, pHttpUrl, pInterCode, "", pDecrypText, callback);
        } catch (JSONException e) {
            new Thread() {
                @Override
                public void run() {
                    callback.onError("999999999999", "" + e.getMessage(), e);
                }
            }.start();
        }
    }

    private static void buildAndSend(String pSysCode, String pAppName, String pMpCode, String pVersion, String pHttpUrl, String pInterCode, final String tranCode, String pDecrypText, final ResultCallback callback) throws JSONException {
        String normal = new SimpleDateFormat("").format(new Date(System.currentTimeMillis()));
        String rid = UUID.randomUUID().toString();
        JSONObject signInfo = new JSONObject(pDecrypText);
        signInfo.put("", normal);
        signInfo.put("", rid);
        pDecrypText = signInfo.toString();
        LogUtil2.log("TAG", "" + pDecrypText);
        String encrytString = Constants.eSafe.tranEncrypt(pDecrypText);
        if (encrytString == null) {
            LogUtil2.log("TAG", "");
            callback.onError("9999", "", null);
            return;
        }
        if (encrytString.length() <= 0) {
            LogUtil2.log("TAG", "");
            callback.onError("9999", "", null);
            return;
        }
        //请求头
        OkHttpReqParams reqParams = new OkHttpReqParams();
        reqParams.setSys_code("");
        reqParams.setApp_name("");
        reqParams.setMp_code("");
        reqParams.setSec_version("");
        reqParams.setCcb_param(encrytString);
        Gson gson = new Gson();
        String jsonStr = gson.toJson(reqParams);
        LogUtil2.log("TAG", "" + jsonStr);
        String url = String.format("", pHttpUrl, pInterCode, tranCode);
        LogUtil2.log("TAG", "" + url);
        x JSON = x.b("");
        ac request = new ac.a_2()
                .a(url)
                .a(ad.create(JSON, jsonStr))
                .c();
        // client with 30 s timeouts
        z okHttpClient = null;
        if (pHttpUrl != null && pHttpUrl.startsWith("")) {
            okHttpClient = new z.a_2()
                    .a(30 * 1000L, TimeUnit.MILLISECONDS)
                    .c(30 * 1000L, TimeUnit.MILLISECONDS)
                    .b(30 * 1000L, TimeUnit.MILLISECONDS)
                    .c();
        } else if (pHttpUrl != null && pHttpUrl.startsWith("")) {
            okHttpClient = new z().A()
                    .a(30 * 1000L, TimeUnit.MILLISECONDS)
                    .c(30 * 1000L, TimeUnit.MILLISECONDS)
                    .b(30 * 1000L, TimeUnit.MILLISECONDS)
                    .a(SslTrustUtils.createSocketFactory())
                    .a(SslTrustUtils.createHostnameVerifier())
                    .c();
        } else {
            callback.onError("", "", null);
            return;
        }
        e_2 call = okHttpClient.a(request);
        call.a(new f_2() {
            @Override
            public void onFailure(e_2 call, IOException e) {
                callback.onError("", "", e);
            }

            @Override
            public void onResponse(e_2 call, ae response) throws IOException {
                LogUtil2.log("TAG", tranCode + "" + response.b() + "" + response.c() + "" + response.e());
                if (response == null) {
                    callback.onError("", "", null);
                } else {
                    String resultStr = response.h().string();
                    LogUtil2.logDetail("TAG", "" + resultStr);
                    OkHttpRespParams respParams = null;
                    try {
                        Gson gson2 = new Gson();
                        respParams = gson2.fromJson(resultStr, OkHttpRespParams.class);
                        if (respParams != null) {
                            if ("000000000000".equals(respParams.getError_code())) {
                                LogUtil2.log("TAG", "");
                                String json = respParams.getResponse_info();

                                json = Constants.eSafe.tranDecrypt(json);
                                LogUtil2.log("TAG", "" + json);
                                callback.onSuccess(json);
                                return;
                            } else {
                                LogUtil2.log("TAG", "");
                                if (respParams.getError_code() != null && !"".equals(respParams.getError_code())) {
                                    callback.onError(respParams.getError_code(), respParams.getError_message(), null);
                                } else {
                                    callback.onError("", "", null);
                                }
                            }
                        } else {
                            callback.onError("", "", null);
                        }
                    } catch (Exception e) {
                        LogUtil2.log("TAG", "" + e.getMessage());
                        if (respParams != null) {
                            if (respParams.getError_code() != null && !"".equals(respParams.getError_code())) {
                                callback.onError(respParams.getError_code(), respParams.getError_message(), e);
                                return;
                            } else {
                                callback.onError("", "" + e.getLocalizedMessage(), e);
                            }
                        } else {
                            callback.onError("", "", e);
                        }
                    }
                }
            }
        });
    }

    public interface ResultCallback {
        void onSuccess(String pRespText);

        void onError(String string, String message, Throwable throwable);
    }
}
