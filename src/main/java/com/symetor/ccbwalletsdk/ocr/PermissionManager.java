/*
 * Checks permissions and starts runtime requests through RequestPermissionAct. The singleton keeps
 * the latest callback and context, and the activity reads that callback back with getCallback when
 * results arrive. A new request made before the previous one finishes therefore replaces the
 * callback that receives them.
 */
package com.symetor.ccbwalletsdk.ocr;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.symetor.ccbwalletsdk.RequestPermissionAct;

public class PermissionManager {

    public Context context;

    public PermissionCallback callback;

    public static PermissionManager instance;

    public static synchronized PermissionManager getInstance() {
        if (instance == null) {
            instance = new PermissionManager();
        }
        return instance;
    }

    public void requestPermissions(Context context, PermissionCallback callback,
            String... permissions) {
        this.callback = callback;
        this.context = context;
        // Runtime requests happen only when both the app's target SDK and the device are API 23 or
        // above. Otherwise every requested name is reported denied at once, for example when a
        // failed lookup returns a target of 0.
        int targetSdkVersion = getTargetSdkVersion(context);
        if (targetSdkVersion >= Build.VERSION_CODES.M
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(context, RequestPermissionAct.class);
            intent.putExtra(RequestPermissionAct.BUNDLE_IS_FULLSCREEN,
                    isFullScreen(getActivity(context)));
            intent.putExtra(RequestPermissionAct.BUNDLE_PERMISSION, permissions);
            this.context.startActivity(intent);

        } else {
            callback.onPermissionDenied(permissions);
        }
    }

    /**
     * Returns 0 if the package lookup throws, which callers treat as a target below 23.
     */
    public static int getTargetSdkVersion(Context context) {
        int version = 0;
        try {
            final PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            version = info.applicationInfo.targetSdkVersion;
        } catch (Exception e) {
        }
        return version;
    }

    public static boolean isFullScreen(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN)
                == WindowManager.LayoutParams.FLAG_FULLSCREEN;
    }

    /**
     * Unwraps ContextWrapper layers until an Activity is found, and returns null for a null or any
     * other context.
     */
    public static Activity getActivity(Context context) {
        if (context == null) {
            return null;
        } else if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return getActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    public PermissionCallback getCallback() {
        return callback;
    }

    /**
     * An empty permission name counts as held. Targets below 23 use PermissionChecker, which also
     * reflects app-op state, and newer targets use the plain ContextCompat check.
     */
    public static boolean hasPermission(Context context, String permission) {
        if (TextUtils.isEmpty(permission)) {
            return true;
        }
        int targetSdkVersion = getTargetSdkVersion(context);
        if (targetSdkVersion < Build.VERSION_CODES.M) {
            return PermissionChecker.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        } else {
            return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        }
    }
}
