/*
 * Checks how CardScannerImpl handles a refused licence and scan results delivered as activity
 * results. Results are read back as extras that the scanner writes into the same Intent it was
 * handed.
 */
package ocr;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.brivono.ocrlib.impl.CardScannerImpl;
import com.sensetime.bankcard.BankCard;
import com.sensetime.idcard.IDCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CardScannerImplTest {

    @Test
    public void licenceActivationIsRefused() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CardScannerImpl scanner = CardScannerImpl.getInstance(context);
        scanner.ocrService("issuer", "subject");
        // Polls the log up to 200 times at 10 ms intervals (about two seconds), since activation
        // logs from another thread. The assertion then reads the first STService entry.
        for (int i = 0; i < 200 && ShadowLog.getLogsForTag("STService").isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertTrue(ShadowLog.getLogsForTag("STService").get(0).msg.contains("refused"));

        // The unlicensed SDK's scanner ends with code 3: the recognizer could not start.
        scanner.ScanIDCardActivityResult(3, new Intent());
        // The toast is posted to the main looper, so the looper is idled before the latest toast
        // text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Recognizer无法初始化", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scanResultsAreReadBack() {
        CardScannerImpl scanner = CardScannerImpl.getInstance(RuntimeEnvironment.getApplication());

        // A front side without its rectified image: the fields, and no avatar crop.
        Intent front = new Intent().putExtra("com.sensetime.card.scanResult",
                new IDCard(IDCard.Side.FRONT, "张三", "男", "汉", "1990-01-01", "某市某路1号", "110101199001011234"));
        // Result code 1 with a front IDCard extra: the name and id come back as new extras on the
        // same Intent.
        scanner.ScanIDCardActivityResult(1, front);
        assertEquals("张三", front.getStringExtra("com.brivono.ocrlib.name"));
        assertEquals("110101199001011234", front.getStringExtra("com.brivono.ocrlib.id"));
        assertFalse(front.hasExtra("com.brivono.ocrlib.avatar"));

        Intent bank = new Intent().putExtra("com.sensetime.card.scanResult",
                new BankCard("62220212345678901", "某银行", "622202", "借记卡", "DEBIT"));
        scanner.ScanBankCardActivityResult(1, bank);
        // The 17-digit number is grouped in fours, leaving a final group of one: 6222 0212 3456
        // 7890 1.
        assertEquals("6222 0212 3456 7890 1", bank.getStringExtra("com.brivono.ocrlib.number"));
    }
}
