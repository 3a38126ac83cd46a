/*
 * Robolectric test of the QR code page end to end. The SDK is started against the local server,
 * and the activity is launched for a user id. The test waits for the city list, picks the third
 * city and waits for the drawn code image. It then decodes the image with ZXing and asks the
 * server to verify the decoded text. Since the application is a plain Application,
 * QrSdkEnv.start() is what initializes the SDK before the activity is built.
 */
package qrsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static qrsdk.QrSdkEnv.SERVER;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.torderix.yisdk.YiQrCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.velsatia.eticket.R;

import java.util.Collections;

/** The SDK runs on a plain application: it is started by the test as BwtYiiSdk starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class YiQrCodePageTest {

    @Test
    public void pageListsTheCitiesAndDrawsTheChosenOnesRideCode() throws Exception {
        QrSdkEnv.start();
        YiQrCodeActivity page = Robolectric.buildActivity(YiQrCodeActivity.class,
                new Intent().putExtra(YiQrCodeActivity.EXTRA_USER_ID, "u-page")).setup().get();
        ListView cities = page.findViewById(R.id.yi_city_list);
        // The list fills asynchronously from the server, so the test polls until three cities are
        // present before reading index 2.
        QrSdkEnv.until(() -> cities.getAdapter().getCount() == 3);
        assertEquals("南京", cities.getAdapter().getItem(2));

        cities.performItemClick(null, 2, 2);
        ImageView qr = page.findViewById(R.id.yi_qr_image);
        QrSdkEnv.until(() -> qr.getDrawable() != null);
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // getPixels fills the array row by row with a stride equal to the width, so a 300x300
        // bitmap needs 90 000 ints.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String code = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText(); // a drawn code, not a photo
        // A decode alone only shows the image is a QR code; the server's verify answer of "0000"
        // is what the test requires of the text it decoded.
        assertEquals("0000", SERVER.verify(code));
        assertTrue(((TextView) page.findViewById(R.id.yi_status)).getText().toString().startsWith("南京乘车码 V"));
    }
}
