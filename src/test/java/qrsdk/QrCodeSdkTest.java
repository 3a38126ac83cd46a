/*
 * Exercises QrCodeSdk against the QrSdkEnv test server: init argument checks, sign-in through the
 * app's auth callback, offline and online code generation, rule refresh, daily log upload and
 * logout. The SDK instance and SERVER are shared across tests. Every test other than the init
 * checks calls QrSdkEnv.start first, and resetServer afterwards restores the server's lifetimes,
 * clock skew and issue count. code and cityList wrap the callback-style calls; code blocks on the
 * result through await.
 */
package qrsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static qrsdk.QrSdkEnv.SERVER;
import static qrsdk.QrSdkEnv.await;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.torderix.newsdk.qrcode.QrCodeSdk;
import com.torderix.newsdk.qrcode.auth.AuthManager;
import com.torderix.newsdk.qrcode.logging.log.AppLog;
import com.torderix.newsdk.qrcode.storage.DataHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stub.qrsdk.QrSdkMerchant;

/** The SDK runs on a plain application: it is started by the test as BwtYiiSdk starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QrCodeSdkTest {
    private final QrCodeSdk sdk = QrCodeSdk.getInstance();

    /**
     * 24*3600 = 86400 seconds, a one-day lifetime for certificates and rules. Without this reset,
     * the negative lifetimes, skew and issue count set by some tests would carry into later ones.
     */
    @After
    public void resetServer() {
        SERVER.setCertLifetimeSeconds(24 * 3600);
        SERVER.setRuleLifetimeSeconds(24 * 3600);
        SERVER.setClockSkewSeconds(0);
        SERVER.setMaxGenCount(5);
    }

    /**
     * Requests a code with fixed longitude and latitude strings and blocks until the callback has
     * answered.
     */
    private QrSdkEnv.Got code(String user, String city, String scope) {
        QrSdkEnv.Got got = new QrSdkEnv.Got();
        sdk.getQrCode(user, city, scope, "113.26", "23.13", got);
        return await(got);
    }

    @Test
    public void initRefusesEmptyArgumentsAndUnsignedApps() {
        Application app = QrSdkEnv.signApp();
        String key = SERVER.platformPublicKey();
        // Each row leaves exactly one of app id, key and platform key empty. restart runs before
        // each try so that no earlier call leaves the SDK initialized.
        for (String[] args : new String[][]{{"", "key", key}, {"id", "", key}, {"id", "key", ""}}) {
            QrSdkEnv.restart();
            try {
                sdk.init(app, args[0], args[1], args[2]);
                fail("init accepted an empty argument");
            } catch (IllegalArgumentException expected) {
                assertFalse(QrCodeSdk.isInitialized());
            }
        }
        // An app without a signing certificate has no signature to show the platform.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = null;
        // Here all three arguments are present, so the exception can only come from the missing
        // signatures.
        try {
            sdk.init(app, "id", "key", key);
            fail("unsigned app accepted");
        } catch (IllegalArgumentException expected) {
            assertFalse(QrCodeSdk.isInitialized());
        }
    }

    @Test
    public void cityListSignsTheSessionInThroughTheAppsSigner() {
        QrSdkEnv.start();
        // A signer whose key the platform doesn't know gets no session.
        sdk.setAppAuthCallback(QrSdkEnv.signer(new QrSdkMerchant()));
        QrSdkEnv.Got refused = new QrSdkEnv.Got();
        sdk.getCityList("u-stranger", refused);
        // The unknown signer gets 40001, and the server opens no session for that user.
        assertEquals("40001", await(refused).code);
        assertFalse(SERVER.hasSession("u-stranger"));

        sdk.setAppAuthCallback(QrSdkEnv.signer(QrSdkEnv.MERCHANT));
        // Counts signings, so the check below shows that the sign-in went through the callback
        // exactly once.
        int signs = QrSdkEnv.SIGNS.get();
        QrSdkEnv.Got got = new QrSdkEnv.Got();
        sdk.getCityList("u-city", got);
        // The platform answers with three cities, and 广州 comes first.
        assertEquals(3, await(got).cities.size());
        assertEquals("广州", got.cities.get(0).getCityName());
        assertTrue(SERVER.hasSession("u-city"));
        assertEquals(signs + 1, QrSdkEnv.SIGNS.get());
        // The session holds: a second call needs no signing.
        assertTrue(AuthManager.checkSdkAuthStatus("u-city"));
    }

    @Test
    public void offlineCodeIsMadeOnThePhoneUntilTheIssueCount() {
        Application app = QrSdkEnv.start();
        // With an issue count of 2, the first two codes come from the downloaded authorisation and
        // the third needs a new one.
        SERVER.setMaxGenCount(2);
        QrSdkEnv.Got first = code("u-offline", "4401", "4401_metro");
        assertNotNull(first.voucher);
        assertEquals("0000", SERVER.verify(first.voucher.getQrcodeData()));

        // A null active network puts the phone offline for the second and third requests.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        QrSdkEnv.Got second = code("u-offline", "4401", "4401_metro");
        assertEquals("0000", SERVER.verify(second.voucher.getQrcodeData()));
        // Past the count a new authorisation is due, which needs the network.
        QrSdkEnv.Got third = code("u-offline", "4401", "4401_metro");
        assertNull(third.voucher);
        assertEquals("10002", third.code);
        // Only one authorisation was issued, because the third request never reached the platform.
        assertEquals(1, SERVER.certificatesIssued("u-offline"));
    }

    @Test
    public void offlineCodeIsRefusedAfterExpiryOrWithASkewedClock() {
        QrSdkEnv.start();
        // A negative lifetime makes the certificate already expired when it is issued.
        SERVER.setCertLifetimeSeconds(-60);
        QrSdkEnv.Got expired = code("u-expired", "4401", "4401_metro");
        assertNull(expired.voucher);
        assertEquals("证书失效!", expired.msg);

        // Signed in first: the platform refuses sign-ins from a clock it doesn't agree with.
        await(cityList("u-skewed"));
        SERVER.setCertLifetimeSeconds(1800);
        // A one-hour skew is well past the ten-minute tolerance named in the message, and the 1800
        // s certificate lifetime keeps expiry out of play.
        SERVER.setClockSkewSeconds(-3600);
        QrSdkEnv.Got skewed = code("u-skewed", "4401", "4401_metro");
        assertNull(skewed.voucher);
        assertEquals("时间误差超过10分钟", skewed.msg);
    }

    /**
     * Starts a city-list call without waiting, so callers can await it or leave it.
     */
    private QrSdkEnv.Got cityList(String user) {
        QrSdkEnv.Got got = new QrSdkEnv.Got();
        sdk.getCityList(user, got);
        return got;
    }

    @Test
    public void onlineCodeComesFromThePlatform() {
        QrSdkEnv.start();
        QrSdkEnv.Got got = code("u-online", "3201", "3201_metro");
        // City 3201 gets its code from the platform, marked by the ONLINE| prefix, and the server
        // verifies it as 0000.
        assertTrue(got.voucher.getQrcodeData().startsWith("ONLINE|"));
        assertEquals("0000", SERVER.verify(got.voucher.getQrcodeData()));
    }

    @Test
    public void forcedRuleRefreshAuthorisesAgain() {
        QrSdkEnv.start();
        // The rules are issued already stale, so the first code still works but the later sync has
        // something to do.
        SERVER.setRuleLifetimeSeconds(-60);
        assertNotNull(code("u-rule", "4401", "4401_metro").voucher);
        SERVER.setRuleLifetimeSeconds(24 * 3600);
        // After the forced refresh, the next sync must fetch a second authorisation and store the
        // server's refresh time for this user and city.
        SERVER.forceRuleRefresh("4401");

        QrSdkEnv.Got synced = new QrSdkEnv.Got();
        sdk.synQrCodeRule("u-rule", "4401", synced);
        assertNull(await(synced).code);
        assertEquals(2, SERVER.certificatesIssued("u-rule"));
        assertEquals(SERVER.forceRefreshTime("4401"), DataHelper.getRefreshTime("u-rule", "4401"));
        // Rules current and the refresh already done: nothing more to fetch.
        QrSdkEnv.Got again = new QrSdkEnv.Got();
        // A repeat sync finds the stored refresh time equal to the server's and fetches no new
        // certificate.
        sdk.synQrCodeRule("u-rule", "4401", again);
        assertNull(await(again).code);
        assertEquals(2, SERVER.certificatesIssued("u-rule"));
    }

    @Test
    public void logsAreUploadedOnceADay() throws Exception {
        QrSdkEnv.start();
        assertNotNull(code("u-log", "4401", "4401_metro").voucher);
        int before = SERVER.uploads().size();
        assertFalse(AppLog.getLogFiles().isEmpty());
        sdk.uploadLog("u-log");
        // Waits up to ten seconds for the upload to empty the log files, idling the main looper
        // between checks.
        long end = System.currentTimeMillis() + 10000;
        while (!AppLog.getLogFiles().isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(before + 1, SERVER.uploads().size());
        assertTrue(AppLog.getLogFiles().isEmpty());

        // A log written later the same day is not uploaded by a second call; the 300 ms sleep and
        // the looper idle give that call time to act.
        AppLog.write("w", "test", "log", "after the upload");
        sdk.uploadLog("u-log");
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(before + 1, SERVER.uploads().size());
    }

    @Test
    public void logoutClearsTheStore() {
        QrSdkEnv.start();
        await(cityList("u-logout1")); // a user whose id begins with the next one's
        await(cityList("u-logout"));
        assertTrue(AuthManager.checkSdkAuthStatus("u-logout"));
        // The raw platform public key is kept so the test can show that logout leaves it in place.
        String platformKey = DataHelper.getRawValue("TRIP2.5.1PLATPUBLICKEY");

        // Logout must drop the session and the user's access app id while keeping the platform
        // key.
        sdk.logout();
        assertFalse(AuthManager.checkSdkAuthStatus("u-logout"));
        assertTrue(DataHelper.getAccessAppId("u-logout") == null || DataHelper.getAccessAppId("u-logout").isEmpty());
        assertEquals(platformKey, DataHelper.getRawValue("TRIP2.5.1PLATPUBLICKEY"));
        // Signed out: the next call signs in again.
        int signs = QrSdkEnv.SIGNS.get();
        // With the session gone, this city list signs in again, which adds exactly one signing.
        await(cityList("u-logout"));
        assertEquals(signs + 1, QrSdkEnv.SIGNS.get());
    }
}
