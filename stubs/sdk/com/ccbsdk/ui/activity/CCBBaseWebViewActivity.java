// Stand-in for com.ccbsdk.ui.activity.CCBBaseWebViewActivity, the bank's H5 container of its (not
// served) SDK: a WebView screen that loads the page named by the "url" extra, with a title bar close
// button (closeButton) that its subclasses may hide. The bank's pages and signing are not here.
package com.ccbsdk.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

public class CCBBaseWebViewActivity extends Activity {
    protected Button closeButton;
    protected WebView webView;

    public Button getCloseButton() {
        return closeButton;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        closeButton = new Button(this);
        closeButton.setText(android.R.string.cancel);
        closeButton.setOnClickListener(v -> finish());
        webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        root.addView(closeButton);
        root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
