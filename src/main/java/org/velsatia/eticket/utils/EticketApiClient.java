/*
 * Sends an encrypted JSON request to the ticket backend through OkHttp and reports the decrypted
 * reply, or an error code, through ResultCallback. Each public entry point passes its arguments to
 * the private nine-argument buildAndSend. That method adds a formatted time and a random UUID to
 * the payload, encrypts it with Constants.eSafe, wraps it in an OkHttpReqParams body and posts it
 * asynchronously. The reply is parsed into OkHttpRespParams; only the success code leads to
 * decryption and onSuccess, and every other outcome ends in onError. Callbacks can run on the
 * calling thread (early failures), on an OkHttp thread, or on a newly started thread, so callers
 * must not assume the UI thread.
 */
package org.velsatia.eticket.utils;

import com.google.gson.Gson;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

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
    /**
     * pDecrypText must be a JSON object string. If it is not, the JSONException from parsing is
     * caught here and reported as code 999999999999, with the exception message, from a new
     * thread. The failures found later inside buildAndSend, by contrast, call onError directly.
     */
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

    /**
     * This has the same body as sendRequest and passes the same fixed tranCode, so the request
     * differs only in the pHttpUrl, pInterCode and payload the caller supplies.
     */
    public static void querySignInfo(String pSysCode, String pAppName, String pMpCode, String pVersion, String pHttpUrl, String pInterCode, String pDecrypText, ResultCallback callback) {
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

    /**
     * This is the same flow as sendRequest. The face payload travels inside pDecrypText, which is
     * encrypted as a whole.
     */
    public static void registerFace(String pSysCode, String pAppName, String pMpCode, String pVersion, String pHttpUrl, String pInterCode, String pDecrypText, ResultCallback callback) {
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

    /**
     * This is the same flow as sendRequest, with the same fixed tranCode and the same 999999999999
     * report when the payload does not parse.
     */
    public static void updateFace(String pSysCode, String pAppName, String pMpCode, String pVersion, String pHttpUrl, String pInterCode, String pDecrypText, ResultCallback callback) {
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

    /**
     * This is the same flow as sendRequest. Nothing here waits for the reply; the result arrives
     * only through callback.
     */
    public static void sendStatusNotify(String pSysCode, String pAppName, String pMpCode, String pVersion, String pHttpUrl, String pInterCode, String pDecrypText, ResultCallback callback) {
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

    /**
     * This is the same flow as sendRequest. Callers distinguish the operation through pInterCode
     * and the payload they build.
     */
    public static void sendOpenAccountRequest(String pSysCode, String pAppName, String pMpCode, String pVersion, String pHttpUrl, String pInterCode, String pDecrypText, ResultCallback callback) {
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

    /**
     * This is the same flow as sendRequest, with identical error handling.
     */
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

    /**
     * This is the same flow as sendRequest, with identical error handling.
     */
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

    /**
     * This is the same flow as sendRequest. The SMS-related fields are whatever the caller puts
     * into the JSON payload.
     */
    public static void sendSmsCodeRequest(String pSysCode, String pAppName, String pMpCode, String pVersion, String pHttpUrl, String pInterCode, String pDecrypText, ResultCallback callback) {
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

    /**
     * Overload resolution picks the private nine-argument buildAndSend, because of the extra
     * tranCode string, so this public method does not call itself.
     */
    public static void buildAndSend(String pSysCode, String pAppName, String pMpCode, String pVersion, String pHttpUrl, String pInterCode, String pDecrypText, ResultCallback callback) {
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

    /**
     * This is the same flow as sendRequest, with identical error handling.
     */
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

    /**
     * This is the same flow as sendRequest, with identical error handling.
     */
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

    /**
     * It throws JSONException before any network work when pDecrypText does not parse, and leaves
     * the report to its callers. tranCode is used only in the URL format and in the response log
     * line.
     */
    private static void buildAndSend(String pSysCode, String pAppName, String pMpCode, String pVersion, String pHttpUrl, String pInterCode, final String tranCode, String pDecrypText, final ResultCallback callback) throws JSONException {
        // The formatted time and a random UUID go into the payload so that each request carries
        // fresh values. JSONObject.put replaces any entry already present under the same key.
        String normal = new SimpleDateFormat("").format(new Date(System.currentTimeMillis()));
        String rid = UUID.randomUUID().toString();
        JSONObject signInfo = new JSONObject(pDecrypText);
        signInfo.put("", normal);
        signInfo.put("", rid);
        pDecrypText = signInfo.toString();
        LogUtil.log("TAG", "" + pDecrypText);
        // Encryption must yield a non-empty string. Both a null result and an empty result end the
        // call with onError code 9999 on the caller's thread, and no request is sent.
        String encrytString = Constants.eSafe.tranEncrypt(pDecrypText);
        if (encrytString == null) {
            LogUtil.log("TAG", "");
            callback.onError("9999", "", null);
            return;
        }
        if (encrytString.length() <= 0) {
            LogUtil.log("TAG", "");
            callback.onError("9999", "", null);
            return;
        }
        //请求头
        OkHttpReqParams reqParams = new OkHttpReqParams();
        // The header fields are fixed. Only the ciphertext varies, and it is carried in ccb_param,
        // which Gson then serializes together with the other fields as the request body.
        reqParams.setSys_code("");
        reqParams.setApp_name("");
        reqParams.setMp_code("");
        reqParams.setSec_version("");
        reqParams.setCcb_param(encrytString);
        Gson gson = new Gson();
        String jsonStr = gson.toJson(reqParams);
        LogUtil.log("TAG", "" + jsonStr);
        // The URL is produced by formatting pHttpUrl, pInterCode and tranCode with the pattern,
        // then passing the result through BuildConfig.bankUrl.
        String url = org.velsatia.eticket.BuildConfig.bankUrl(String.format("", pHttpUrl, pInterCode, tranCode));
        LogUtil.log("TAG", "" + url);
        MediaType JSON = MediaType.parse("");
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(JSON, jsonStr))
                .build();
        // client with 30 s timeouts
        OkHttpClient okHttpClient = null;
        // The client is chosen by the prefix of pHttpUrl. The second builder also installs the
        // socket factory and hostname verifier from SslTrustUtils. A null pHttpUrl, or one
        // matching neither prefix, reports onError and returns without sending anything.
        if (pHttpUrl != null && pHttpUrl.startsWith("")) {
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(30 * 1000L, TimeUnit.MILLISECONDS)
                    .writeTimeout(30 * 1000L, TimeUnit.MILLISECONDS)
                    .readTimeout(30 * 1000L, TimeUnit.MILLISECONDS)
                    .build();
        } else if (pHttpUrl != null && pHttpUrl.startsWith("")) {
            okHttpClient = new OkHttpClient().newBuilder()
                    .connectTimeout(30 * 1000L, TimeUnit.MILLISECONDS)
                    .writeTimeout(30 * 1000L, TimeUnit.MILLISECONDS)
                    .readTimeout(30 * 1000L, TimeUnit.MILLISECONDS)
                    .sslSocketFactory(SslTrustUtils.createSocketFactory())
                    .hostnameVerifier(SslTrustUtils.createHostnameVerifier())
                    .build();
        } else {
            callback.onError("", "", null);
            return;
        }
        // A new OkHttpClient is built for every request. enqueue returns at once, and the outcome
        // arrives later on OkHttp's dispatcher thread.
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection errors and timeouts arrive here with the IOException attached as the
                // throwable.
                callback.onError("", "", e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogUtil.log("TAG", tranCode + "" + response.code() + "" + response.message() + "" + response.headers());
                if (response == null) {
                    callback.onError("", "", null);
                } else {
                    // string() reads the whole body into memory and consumes it, so the body can
                    // be read only this once.
                    String resultStr = response.body().string();
                    LogUtil.logDetail("TAG", "" + resultStr);
                    OkHttpRespParams respParams = null;
                    try {
                        Gson gson2 = new Gson();
                        // Gson returns null for an empty body. That case reaches the else branch
                        // below rather than the catch block.
                        respParams = gson2.fromJson(resultStr, OkHttpRespParams.class);
                        if (respParams != null) {
                            // Only the exact success code leads to decryption. response_info is
                            // decrypted with the same Constants.eSafe that encrypted the request,
                            // and the plaintext goes to onSuccess.
                            if ("000000000000".equals(respParams.getError_code())) {
                                LogUtil.log("TAG", "");
                                String json = respParams.getResponse_info();

                                json = Constants.eSafe.tranDecrypt(json);
                                LogUtil.log("TAG", "" + json);
                                callback.onSuccess(json);
                                return;
                            } else {
                                LogUtil.log("TAG", "");
                                // On a non-success reply, the server's own code and message are
                                // forwarded when the code is non-empty. Otherwise a fixed fallback
                                // code is reported.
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
                        // This catches parse errors from Gson and errors from decryption. If
                        // respParams was already filled, for example when tranDecrypt throws, the
                        // server's code still wins over the exception text.
                        LogUtil.log("TAG", "" + e.getMessage());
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

    /**
     * onSuccess receives the decrypted response text. onError receives a code, a message and a
     * throwable, which is null whenever no exception caused the failure.
     */
    public interface ResultCallback {
        void onSuccess(String pRespText);

        void onError(String string, String message, Throwable throwable);
    }
}
