/*
 * Shows a bundled HTML page from the app assets in a WebView, with text scaled down.
 */
package org.velsatia.eticket.activity;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.symetor.metrosdk.metrosdk.R;

public class TestActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        WebView webView = findViewById(R.id.webview);
        // Text zoom is a percentage, so 70 renders page text at seven tenths of its default size.
        webView.getSettings().setTextZoom(70);
        webView.loadUrl("file:///android_asset/face.htm");
    }
}
