/*
 * Runs an invisible, portrait-only activity that asks for the permissions named in its starting
 * intent and reports the outcome to the listener held by the CcbPermissionHelper singleton.
 * onCreate reads the permission array and either shows a cancel/settings dialog, when the
 * install-packages permission is among them, or calls ActivityCompat.requestPermissions. Results
 * come back through onRequestPermissionsResult or onActivityResult, and each of them finishes the
 * activity before notifying the listener. The listener is looked up only when a result arrives, so
 * it has to be registered on the helper before this activity is launched.
 */
package com.symetor.framework.permission;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.symetor.cloudauthentication.R;
import com.symetor.framework.ui.skin.CcbSkinColorTool;
import com.symetor.framework.ui.widget.CcbDialog;
import com.symetor.framework.util.CcbUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CcbRequestPermissionAct extends Activity {

    /**
     * Passed to requestPermissions so that both result callbacks can recognise their own request;
     * any other code is ignored.
     */
    private static final int REQUEST_CODE = 0xff00;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // The theme is chosen before super.onCreate so that it applies to the window being
        // created.
        if (intent.getBooleanExtra("bundle_is_fullscreen", false)) {
            setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        } else {
            setTheme(R.style.CcbAppBaseTheme_Translucent);
            // The status bar colour and the task description need Lollipop or later; the skin
            // colour paints the status bar, and the pressed colour is used for the recents header.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(CcbSkinColorTool.getInstance().getSkinColor());

                ActivityManager.TaskDescription taskDes = new ActivityManager.TaskDescription(
                        null, null, CcbSkinColorTool.getInstance().getPressedColor());
                setTaskDescription(taskDes);
            }
        }
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // An empty view gives the activity content without drawing anything over the translucent
        // theme.
        View rootView = new View(this);
        setContentView(rootView);
        if (intent == null) {
            finish();
            return;
        }

        final String[] permissions = intent.getStringArrayExtra("bundle_permission");
        // With nothing to request, the activity closes and no listener callback is made.
        if (permissions == null || permissions.length == 0) {
            finish();
            return;
        }

        // Install-packages is granted in system settings rather than through the runtime prompt,
        // so it gets its own dialog.
        if (Arrays.asList(permissions).contains(Manifest.permission.REQUEST_INSTALL_PACKAGES)) {
            String message = intent.getStringExtra("bundle_request_install_permission_tip");
            // The title is empty, and a built-in tip is used whenever the extra is missing or
            // empty.
            CcbDialog.showDialog(this, "",
                    TextUtils.isEmpty(message) ? "请先在手机系统设置中允许中国建设银行安装其他应用" : message,
                    "取消", new CcbDialog.OnClickListenerDelegate() {
                        @Override
                        public void clickDelegate(Dialog dialog) {
                            dialog.dismiss();
                            finish();
                            // Cancelling reports every requested permission as failed, not only
                            // install-packages.
                            ICcbPermissionListener listener = CcbPermissionHelper.getInstance().getListener();
                            if (listener != null) {
                                listener.onPermissionRequestFailed(permissions);
                            }
                        }
                    }, "去设置", new CcbDialog.OnClickListenerDelegate() {
                        @Override
                        public void clickDelegate(Dialog dialog) {
                            // The dialog and activity stay open here; neither is dismissed on this
                            // path.
                            CcbPermissionDialogUtil.getInstance().jumpInstallApkPermissionSetting(CcbRequestPermissionAct.this);
                        }
                    });
        } else {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // finish only schedules closing, so the listener calls below still run.
        finish();
        switch (requestCode) {
            case REQUEST_CODE:
                ICcbPermissionListener listener = CcbPermissionHelper.getInstance().getListener();
                if (listener == null) {
                    return;
                }
                // The outcome comes from querying the current permission state, not from
                // resultCode or data.
                if (CcbUtils.hasAppPermission(Manifest.permission.REQUEST_INSTALL_PACKAGES)) {
                    listener.onPermissionRequestSuccess(Manifest.permission.REQUEST_INSTALL_PACKAGES);
                } else {
                    listener.onPermissionRequestFailed(Manifest.permission.REQUEST_INSTALL_PACKAGES);
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        finish();
        switch (requestCode) {
            case REQUEST_CODE:
                // Entry i of grantResults belongs to permissions[i]; for example {CAMERA,
                // LOCATION} with {GRANTED, DENIED} produces failed(LOCATION), then
                // success(CAMERA).
                List<String> forbiddenList = new ArrayList<>(), allowedList = new ArrayList<>();
                for (int i = 0, len = permissions.length; i < len; i++) {
                    String permission = permissions[i];
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        allowedList.add(permission);
                    } else {
                        forbiddenList.add(permission);
                    }
                }
                ICcbPermissionListener listener = CcbPermissionHelper.getInstance().getListener();
                if (listener != null) {
                    // Failures are reported before successes, and an empty list is skipped, so
                    // empty result arrays lead to no callback at all.
                    if (forbiddenList.size() > 0) {
                        int len = forbiddenList.size();
                        listener.onPermissionRequestFailed(forbiddenList.toArray(new String[len]));
                    }

                    if (allowedList.size() > 0) {
                        int len = allowedList.size();
                        listener.onPermissionRequestSuccess(allowedList.toArray(new String[len]));
                    }
                }
                break;
        }
    }
}
