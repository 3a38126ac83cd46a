package com.torderix.yisdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.torderix.newsdk.qrcode.QrCodeSdk;
import com.torderix.newsdk.qrcode.callback.AppAuthCallback;
import com.torderix.newsdk.qrcode.callback.SignCallback;
import com.torderix.yisdk.yisdkinterface.DredgeBackListener;
import com.torderix.yisdk.yisdkinterface.OnAppDredgeCallBack;

import org.velsatia.eticket.http.HttpRepository;
import org.velsatia.eticket.R;
import org.velsatia.eticket.http.ResponseData;

import java.util.Map;

import io.reactivex.schedulers.Schedulers;

/**
 * The app's entry to the city ride-code SDK: starts {@link QrCodeSdk} with the app's platform
 * identity, signs its session sign-in through the app's backend (openapi/emetro/auth/str), opens
 * a city's card through openapi/emetro/app/opencard, and shows {@link YiQrCodeActivity}.
 * The platform identity comes from the system properties qrsdk.app_id, qrsdk.app_key and
 * qrsdk.platform_key (the platform's RSA public key, Base64).
 */
public class BwtYiiSdk implements OnAppDredgeCallBack {
    private static final BwtYiiSdk INSTANCE = new BwtYiiSdk();
    private String phone;

    /** Signs through the app's backend; an answer without authStr and signature fails the sign-in. */
    private final AppAuthCallback appAuthCallback = new AppAuthCallback() {
        @Override
        public void sign(String random, String appId, String sequence, String userId, SignCallback callback) {
            HttpRepository.getInstance().getApiClass().yixingAuth(random, sequence, "0200", userId, appId)
                    .subscribeOn(Schedulers.io())
                    .subscribe(response -> {
                        Map<String, String> content = response.getCode() == ResponseData.STATUS_SU ? response.getContent() : null;
                        if (content == null) {
                            callback.onSign(null, null, null);
                        } else {
                            callback.onSign(content.get("authStr"), content.get("signature"), content.get("signType"));
                        }
                    }, error -> callback.onSign(null, null, null));
        }
    };

    public static BwtYiiSdk getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the SDK and opens the ride-code page for the user. Does nothing without a context or a
     * user; tells the user when the SDK can't start.
     */
    public void loadQRCodePage(Context context, String userId, String phone) {
        if (context == null || TextUtils.isEmpty(userId)) {
            return;
        }
        this.phone = phone;
        if (!init(context)) {
            Toast.makeText(context, R.string.yi_sdk_unavailable, Toast.LENGTH_SHORT).show();
            return;
        }
        YiQrCodeActivity.dredgeCallBack = this;
        Intent intent = new Intent(context, YiQrCodeActivity.class).putExtra(YiQrCodeActivity.EXTRA_USER_ID, userId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Registers the app's signer and starts the SDK; false when the SDK refuses to start. */
    boolean init(Context context) {
        QrCodeSdk sdk = QrCodeSdk.getInstance();
        sdk.setAppAuthCallback(appAuthCallback);
        try {
            return sdk.init(context.getApplicationContext(), System.getProperty("qrsdk.app_id", ""),
                    System.getProperty("qrsdk.app_key", ""), System.getProperty("qrsdk.platform_key", ""));
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** Opens the card of city aid for the user's phone through the app's backend. */
    @Override
    public void onAppDredge(String aid, String iccid, DredgeBackListener backLisenter) {
        HttpRepository.getInstance().getApiClass().yiXingAuthorization(aid, phone == null ? "" : phone)
                .subscribeOn(Schedulers.io())
                .subscribe(response -> backLisenter.onResult(response.getCode() == ResponseData.STATUS_SU,
                        String.valueOf(response.getCode()), response.getMessage()),
                        error -> backLisenter.onResult(false, "", String.valueOf(error.getMessage())));
    }
}
