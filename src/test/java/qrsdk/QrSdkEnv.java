/*
 * Sets up a test environment for the QR SDK. The class initializer starts a local QrSdkServer and
 * points the SDK's base and upload URL properties at it. start() gives the Robolectric application
 * a fixed signing certificate, then registers the package, the certificate's SHA-1 and the
 * merchant's public key with the server. It then clears the SDK's init flag, installs a signer
 * callback backed by the shared merchant, and initializes the SDK with the issued app id and key.
 * Tests pass a Got as the callback of an SDK call and wait through await or until, which pump the
 * main looper until the answer arrives.
 */
package qrsdk;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import com.torderix.newsdk.qrcode.QrCodeSdk;
import com.torderix.newsdk.qrcode.auth.BaseQrRule;
import com.torderix.newsdk.qrcode.auth2.CityInfo;
import com.torderix.newsdk.qrcode.auth2.VoucherData;
import com.torderix.newsdk.qrcode.callback.AppAuthCallback;
import com.torderix.newsdk.qrcode.callback.CityDetailCallback;
import com.torderix.newsdk.qrcode.callback.CityListCallback;
import com.torderix.newsdk.qrcode.callback.CityResultCallback;
import com.torderix.newsdk.qrcode.logging.SignatureUtils;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stub.qrsdk.QrSdkMerchant;
import stub.qrsdk.QrSdkServer;

/** The platform stand-in, the app backend's signer, and a signed app with the SDK started on it. */
final class QrSdkEnv {
    /**
     * Assigned once in the static block below; an IOException from starting it surfaces as an
     * IllegalStateException when this class loads.
     */
    static final QrSdkServer SERVER;
    static final QrSdkMerchant MERCHANT = new QrSdkMerchant();
    /**
     * Counts sign requests made through signer(), so a test can check how often the SDK asked the
     * app side to sign.
     */
    static final AtomicInteger SIGNS = new AtomicInteger();

    static {
        try {
            SERVER = new QrSdkServer().start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Set right after the server starts, so SDK code that reads these properties after this
        // class loads reaches the local server.
        System.setProperty("qrsdk.base_url", SERVER.url());
        System.setProperty("qrsdk.upload_url", SERVER.url());
    }

    /** Signs as the app backend's openapi/emetro/auth/str does for the app's signer. */
    static AppAuthCallback signer(QrSdkMerchant merchant) {
        return (random, appId, sequence, userId, callback) -> {
            SIGNS.incrementAndGet();
            // The merchant signs the SDK's random, sequence, user id and app id together with the
            // fixed "0200". The authStr, signature and signType entries of the returned map go
            // back through onSign.
            Map<String, String> answer = merchant.signAuth(random, sequence, "0200", userId, appId);
            callback.onSign(answer.get("authStr"), answer.get("signature"), answer.get("signType"));
        };
    }

    /** The SDK's init state is process-wide; each test starts it anew on its own app. */
    private static final class Restart extends BaseQrRule {
        static void run() {
            // initialized is assigned from a static method without a receiver, so it is a static
            // field of BaseQrRule; clearing it affects the whole process, not one instance.
            initialized = false;
        }
    }

    static void restart() {
        Restart.run();
    }

    static Application signApp() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's mutable package info is changed in place, so the package manager reports
        // these signatures for this package afterwards.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[]{new Signature(new byte[]{0x30, 0x01, 0x02, 0x03})};
        return app;
    }

    static Application start() {
        Application app = signApp();
        // The SHA-1 is read back from the signatures set by signApp(), so the server registers the
        // same certificate the SDK sees on this app.
        QrSdkServer.App registered = SERVER.registerApp(app.getPackageName(), SignatureUtils.getSha1(app, app.getPackageName()), MERCHANT.publicKey());
        // Runs before setAppAuthCallback and init, so init always sees the flag cleared, whatever
        // an earlier test left.
        Restart.run();
        QrCodeSdk.getInstance().setAppAuthCallback(signer(MERCHANT));
        // init gets the app id and key that the server issued at registration, plus the server's
        // platform public key; a false result fails the test here.
        assertTrue(QrCodeSdk.getInstance().init(app, registered.appId, registered.appKey, SERVER.platformPublicKey()));
        return app;
    }

    /** Runs the main looper until the callback got its answer. */
    static Got await(Got got) {
        until(() -> got.done);
        return got;
    }

    static void until(BooleanSupplier condition) {
        // Each round checks the condition, idles the main looper so posted callbacks run, checks
        // the 20-second deadline, then sleeps 10 ms so background threads can progress.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) fail("no answer");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** One answer of an SDK call. */
    static final class Got implements CityListCallback, CityResultCallback, CityDetailCallback {
        /**
         * volatile because an answer may set it on another thread while until() polls it from the
         * test thread.
         */
        volatile boolean done;
        List<CityInfo> cities;
        VoucherData voucher;
        String code;
        String msg;

        /**
         * Every callback, including onError, sets done last, so the field it fills is written
         * before a waiting until() can see done as true.
         */
        @Override
        public void onSuccess(List<CityInfo> cityList) {
            cities = cityList;
            done = true;
        }

        @Override
        public void onSuccess(VoucherData voucherData) {
            voucher = voucherData;
            done = true;
        }

        @Override
        public void onSuccess() {
            done = true;
        }

        @Override
        public void onError(String errorCode, String errorMsg) {
            // code and msg stay null on success, so a non-null code tells an error from a result.
            code = errorCode;
            msg = errorMsg;
            done = true;
        }
    }
}
