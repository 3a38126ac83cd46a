/*
 * A throwaway activity that asks the system for the permissions named in its intent and reports
 * the outcome to the callback held by PermissionManager. PermissionManager stores the callback and
 * starts this activity. The activity shrinks itself to a 1x1 pixel window, issues the request, and
 * finishes once a result arrives, passing granted or denied names back through PermissionCallback.
 */
package com.symetor.ccbwalletsdk;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.symetor.ccbwalletsdk.ocr.PermissionCallback;
import com.symetor.ccbwalletsdk.ocr.PermissionManager;
import com.symetor.framework.util.CcbUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description： 权限申请
 */
public class RequestPermissionAct extends Activity {

    // 请求码，申请权限和处理界面返回结果共用
    private static final int REQUEST_CODE = 0xFF00;

    /**
     * 是否全屏
     */
    public static final String BUNDLE_IS_FULLSCREEN = "bundle_is_fullscreen";

    // 所有权限
    public static final String BUNDLE_PERMISSION = "bundle_permission";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // On API 21 and later the content is laid out behind a transparent status bar, so the bar
        // does not visibly change while the dialog is up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        //将弹窗位置设置为左上角
        Window window = getWindow();
        // A 1x1 window pinned to the top-left corner keeps the activity effectively invisible, so
        // only the system permission dialog shows on screen.
        window.setGravity(Gravity.LEFT | Gravity.TOP);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        //设置坐标，此为左上角
        params.x = 0;
        params.y = 0;
        //设置Activity宽高为1像素
        params.height = 1;
        params.width = 1;
        window.setAttributes(params);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        View view = new View(this);
        setContentView(view);
        // With no intent or an empty permission list there is nothing to ask, so the activity
        // closes without calling any callback.
        if (intent == null) {
            finish();
            return;
        }
        String[] permission = intent.getStringArrayExtra(BUNDLE_PERMISSION);
        if (permission == null || permission.length == 0) {
            finish();
            return;
        }
        // The same request code comes back in onRequestPermissionsResult, which handles only this
        // code.
        ActivityCompat.requestPermissions(this, permission, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        // The activity finishes first, and the code below still runs because finish only schedules
        // destruction.
        finish();
        switch (requestCode) {
            case REQUEST_CODE:
                List<String> denied = new ArrayList<>();
                List<String> authorized = new ArrayList<>();
                // Names are sorted by the result at the same index; for example, camera granted
                // and storage denied gives authorized [camera] and denied [storage].
                for (int i = 0, len = permissions.length; i < len; i++) {
                    String permission = permissions[i];
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        authorized.add(permission);
                    } else {
                        denied.add(permission);
                    }
                }
                PermissionCallback callback = PermissionManager.getInstance().getCallback();
                // If no callback was registered, the results are dropped.
                if (callback == null) {
                    return;
                }
                // Any single denial reports only the denied names, and full success reports the
                // whole granted list. If both lists are empty, as with an empty result array,
                // neither callback fires.
                if (denied.size() > 0) {
                    callback.onPermissionDenied(
                            (String[]) denied.toArray(new String[denied.size()]));
                } else if (authorized.size() > 0) {
                    if (authorized.size() == permissions.length) {
                        callback.onPermissionGranted(
                                (String[]) authorized.toArray(new String[authorized.size()]));
                    } else {
                        callback.onPermissionDenied(
                                (String[]) denied.toArray(new String[denied.size()]));
                    }
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        finish();
        switch (requestCode) {
            case REQUEST_CODE:
                PermissionCallback callback = PermissionManager.getInstance().getCallback();
                if (callback == null) {
                    return;
                }
                // The install-packages permission is reported as granted or denied from the
                // CcbUtils check, whatever the resultCode.
                if (CcbUtils.hasAppPermission(
                        Manifest.permission.REQUEST_INSTALL_PACKAGES)) {
                    callback.onPermissionGranted(Manifest.permission.REQUEST_INSTALL_PACKAGES);
                } else {
                    callback.onPermissionDenied(Manifest.permission.REQUEST_INSTALL_PACKAGES);
                }
                break;
        }
    }
}
