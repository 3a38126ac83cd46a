package com.symetor.framework.transaction;

import com.google.gson.Gson;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A transaction to the bank's gateway: a form POST of TXCODE and the parameters, answered with JSON. The
 * answer (or the error) reaches the listener on the main thread.
 */
public abstract class TransactionRequest<T extends TransactionResponse> {

	/** Marks the public fields whose values make a request's cache key (CcbRequestCache). */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	public @interface RequestCache {
	}

	/** Address of the bank's transaction gateway; a setting, none is built in. */
	public static String serverUrl = "";
	private static final OkHttpClient CLIENT = new OkHttpClient();

	private final String txCode;
	private final Class<? extends T> responseClass;
	protected final Map<String, String> params = new LinkedHashMap<String, String>();

	protected TransactionRequest(String txCode, Class<? extends T> responseClass) {
		this.txCode = txCode;
		this.responseClass = responseClass;
	}

	public void send(final RunUiThreadResultListener<T> listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					listener.deliver(execute(), null);
				} catch (Exception e) {
					listener.deliver(null, e);
				}
			}
		}).start();
	}

	T execute() throws Exception {
		if (serverUrl == null || serverUrl.equals("")) {
			throw new TransactionException("", "未配置交易服务地址");
		}
		FormBody.Builder form = new FormBody.Builder().add("TXCODE", txCode);
		for (Map.Entry<String, String> e : params.entrySet()) {
			form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
		}
		Response response = CLIENT.newCall(new Request.Builder().url(serverUrl).post(form.build()).build()).execute();
		try {
			if (!response.isSuccessful()) {
				throw new TransactionException(String.valueOf(response.code()), "通讯网络异常。");
			}
			T result = new Gson().fromJson(response.body().string(), responseClass);
			if (result == null || !result.isSuccess()) {
				throw new TransactionException(result == null ? "" : result.ERRCODE,
						result == null ? "" : result.ERRMSG);
			}
			return result;
		} finally {
			response.close();
		}
	}
}
