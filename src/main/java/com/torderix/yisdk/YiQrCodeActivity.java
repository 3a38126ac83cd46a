/*
 * Lists the cities the SDK returns for the user named in the intent, and when one is tapped
 * fetches and draws its ride code. loadCities fills the cities list and the adapter together.
 * choose first opens the city's card through the static dredgeCallBack when its first service card
 * needs registering. requestCode then asks the SDK for the code and drawQr renders it. Each SDK
 * callback posts its view updates through runOnUiThread, and showError clears the image.
 */
package com.torderix.yisdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.torderix.newsdk.qrcode.QrCodeSdk;
import com.torderix.newsdk.qrcode.auth2.CityInfo;
import com.torderix.newsdk.qrcode.auth2.ServiceCard;
import com.torderix.newsdk.qrcode.auth2.VoucherData;
import com.torderix.newsdk.qrcode.callback.CityListCallback;
import com.torderix.newsdk.qrcode.callback.CityResultCallback;
import com.torderix.yisdk.yisdkinterface.OnAppDredgeCallBack;

import org.velsatia.eticket.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The ride-code page: the cities the user can ride in, and the ride code of the chosen one drawn
 * as a QR image. A city whose card needs opening is opened first.
 */
public class YiQrCodeActivity extends Activity {
    public static final String EXTRA_USER_ID = "userId";
    /** Opens a city's card for the user; set by the app's entry before it starts this page. */
    static OnAppDredgeCallBack dredgeCallBack;

    /**
     * Kept in the same order as the adapter's names, so one list position indexes both when an
     * item is clicked.
     */
    private final List<CityInfo> cities = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView status;
    private ImageView qrImage;
    private String userId;
    /**
     * The last city tapped. The refresh button re-runs choose on it and does nothing before the
     * first tap.
     */
    private CityInfo chosen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yi_qrcode);
        userId = getIntent().getStringExtra(EXTRA_USER_ID);
        status = findViewById(R.id.yi_status);
        qrImage = findViewById(R.id.yi_qr_image);
        ListView cityList = findViewById(R.id.yi_city_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        cityList.setAdapter(adapter);
        cityList.setOnItemClickListener((parent, view, position, id) -> choose(cities.get(position)));
        Button refresh = findViewById(R.id.yi_refresh);
        refresh.setOnClickListener(v -> {
            if (chosen != null) choose(chosen);
        });
        loadCities();
    }

    private void loadCities() {
        status.setText(R.string.yi_loading_cities);
        QrCodeSdk.getInstance().getCityList(userId, new CityListCallback() {
            @Override
            public void onSuccess(List<CityInfo> cityList) {
                // Both lists are cleared before being refilled, so a reload replaces entries
                // rather than appending them. An empty result shows the no-city text instead of
                // the prompt.
                runOnUiThread(() -> {
                    cities.clear();
                    cities.addAll(cityList);
                    adapter.clear();
                    for (CityInfo city : cityList) adapter.add(city.getCityName());
                    status.setText(cityList.isEmpty() ? getString(R.string.yi_no_city) : getString(R.string.yi_choose_city));
                });
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                showError(errorCode, errorMsg);
            }
        });
    }

    private void choose(CityInfo city) {
        chosen = city;
        // Uses the first service card only. With an empty service list, get(0) throws
        // IndexOutOfBoundsException.
        ServiceCard card = city.getServiceList().get(0);
        status.setText(getString(R.string.yi_loading_code, city.getCityName()));
        // A card marked "1" is opened first, but only when the entry has set dredgeCallBack;
        // otherwise the code is requested at once. After a successful opening the card is marked
        // "0", so a later tap or refresh skips the opening. A failure goes to showError with the
        // backend's code and message.
        if ("1".equals(card.getNeedRegister()) && dredgeCallBack != null) {
            dredgeCallBack.onAppDredge(city.getCityId(), null, (success, code, message) -> {
                if (success) {
                    card.setNeedRegister("0");
                    runOnUiThread(() -> requestCode(city, card));
                } else {
                    showError(code, message);
                }
            });
        } else {
            requestCode(city, card);
        }
    }

    private void requestCode(CityInfo city, ServiceCard card) {
        // Passes the card's service scope and two empty strings. The returned QR data becomes the
        // image and the voucher number goes into the status line.
        QrCodeSdk.getInstance().getQrCode(userId, city.getCityId(), card.getServiceScope(), "", "", new CityResultCallback() {
            @Override
            public void onSuccess(VoucherData voucherData) {
                runOnUiThread(() -> {
                    qrImage.setImageBitmap(drawQr(voucherData.getQrcodeData()));
                    status.setText(getString(R.string.yi_code_of, city.getCityName(), voucherData.getVoucherNo()));
                });
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                showError(errorCode, errorMsg);
            }
        });
    }

    /**
     * Clears any earlier code image so a stale code isn't left beside the error.
     */
    private void showError(String code, String message) {
        runOnUiThread(() -> {
            qrImage.setImageBitmap(null);
            status.setText(getString(R.string.yi_error, message, code));
        });
    }

    /** The text as a black-on-white QR code, 600 px square. */
    static Bitmap drawQr(String text) {
        try {
            // The bitmap below takes the matrix's own width and height rather than assuming 600.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 600, 600);
            // RGB_565 has no alpha channel, which is enough for pure black and white pixels.
            Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.RGB_565);
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            return bitmap;
        } catch (WriterException e) {
            // On an encoding failure this returns null, and setImageBitmap then shows no image.
            return null;
        }
    }
}
