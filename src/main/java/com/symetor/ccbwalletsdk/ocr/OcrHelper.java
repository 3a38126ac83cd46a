/*
 * Runs ID card OCR for the front and back sides and turns each scan into a JSON string for the
 * caller. The shared instance holds the OCR key and image size limit set by setKeyAndSize, plus a
 * context for dialogs. Each start method first checks camera and storage permissions and requests
 * them through PermissionManager, re-entering itself once they are granted. It then validates the
 * event ID and key, publishes the key to the OCR activity, and launches it with a listener that
 * compresses, Base64-encodes and packs the result. Denied permissions lead to a dialog that can
 * open the app's settings page.
 */
package com.symetor.ccbwalletsdk.ocr;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.symetor.ccbwalletsdk.CCBWalletSDKResultListener;
import Utils.LogHelper;
import com.symetor.framework.ocr.CcbOcrIntentActivity;
import com.symetor.framework.ocr.CcbOcrIntentHelper;
import com.symetor.framework.ocr.ocrentity.OcrBaseEntity;
import com.symetor.framework.ocr.ocrentity.OcrIDCardSideBackEntity;
import com.symetor.framework.ocr.ocrentity.OcrIDCardSideFrontEntity;
import com.symetor.framework.ui.widget.CcbDialog;

import org.json.JSONObject;

public class OcrHelper {

    /**
     * Lazily created by getInstance.
     */
    public static OcrHelper instance;
    public String ocrKey = "";
    public Context context;
    /**
     * Picture size limit passed to OcrUtils.compress; it is 20 unless setKeyAndSize supplies
     * another value.
     */
    public int maxSize = 20;
    /**
     * Static reader used from the anonymous listeners through OcrHelper.this, so the limit is read
     * when a scan finishes, not when it starts.
     */
    public static int getMaxSize(OcrHelper ocrHelper) {
        return ocrHelper.maxSize;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized OcrHelper getInstance() {
        if (instance == null) {
            instance = new OcrHelper();
        }
        return instance;
    }


    public final void setContext(Context context) {
        this.context = context;
    }


    public final void startFrontOcr(Activity mActivity, String eventID, CCBWalletSDKResultListener callback) {
        // Both permissions must be held. If either is missing, both are requested and the method
        // returns; onPermissionGranted then re-enters it, so every check below runs again.
        if (!PermissionManager.hasPermission(mActivity, Manifest.permission.CAMERA)
                || !PermissionManager.hasPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionManager.getInstance().requestPermissions(mActivity, new PermissionCallback() {
                        @Override
                        public void onPermissionGranted(String... permissions) {
                            startFrontOcr(mActivity, eventID, callback);
                        }

                        @Override
                        public void onPermissionDenied(String... permissions) {
                            showPermissionDialog(mActivity, "请打开存储和相机权限 以正常使用OCR识别操作");
                        }
                    },
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return;
        }
        // The front scan accepts only event ID "0001", and any other value shows a toast and
        // stops. A null eventID would throw here.
        if (!eventID.equals("0001")) {
            showToast(mActivity, String.format("eventID错误:%s", eventID));
            return;
        }
        // Without a key set through setKeyAndSize, the scan is not started.
        if (OcrUtils.isEmpty(ocrKey)) {
            showToast(mActivity, "");
            return;
        }
        // The key is handed over through a static field of the OCR activity, so it must be set
        // before the activity launches below.
        CcbOcrIntentActivity.OCR_KEY = ocrKey;
        CcbOcrIntentHelper.OcrIntentListener ocrIntentListener = new CcbOcrIntentHelper.OcrIntentListener() {
            @Override
            public void onSuccess(OcrBaseEntity entity) {
                // The entity is cast to the front-side type on the assumption that the front-side
                // flow delivers it.
                handleFrontEntity((OcrIDCardSideFrontEntity) entity);
            }

            public void handleFrontEntity(OcrIDCardSideFrontEntity entity) {
                if (entity != null) {
                    try {
                        // The picture is compressed to the configured limit before Base64
                        // encoding. Any failure in compression, encoding or JSON building lands in
                        // the catch, and the callback is then not called.
                        String idCardPicture = Base64.encodeToString(OcrUtils
                                .compress(entity.getIDCardPicture(), getMaxSize(OcrHelper.this)), Base64.DEFAULT);
                        JSONObject object = new JSONObject();
                        object.put("", entity.getIDCardName());
                        object.put("", entity.getIDCardID());
                        object.put("IdCardPicture", idCardPicture);
                        object.put("", entity.getIDCardAddress());
                        object.put("", entity.getIDCardSex());
                        String result = object.toString();
                        // The callback is optional, so the JSON is simply dropped when it is null.
                        if (callback != null) {
                            callback.onResult(result);
                        }
                        if (SdkConfig.isDebug()) {
                            LogHelper.AppLog.error("----->" + KeyDeriver.derive(SdkConfig.getRootPath() + "/idcardscan"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // This debug log runs whether or not building the result succeeded.
                    LogHelper.AppLog.debug("OcrIDCardSideFrontEntity " + entity.toString());
                }
            }
        };
        CcbOcrIntentHelper.getInstance().startOcrIDcardSideFront(mActivity, ocrIntentListener);
    }

    public final void startBackOcr(Activity mActivity, String eventID, CCBWalletSDKResultListener callback) {
        // Same permission gate as the front scan, re-entering startBackOcr once the permissions
        // are granted.
        if (!PermissionManager.hasPermission(mActivity, Manifest.permission.CAMERA)
                || !PermissionManager.hasPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionManager.getInstance()
                    .requestPermissions(mActivity, new PermissionCallback() {
                                @Override
                                public void onPermissionGranted(String... permissions) {
                                    startBackOcr(mActivity, eventID, callback);
                                }

                                @Override
                                public void onPermissionDenied(String... permissions) {
                                    showPermissionDialog(mActivity, "请打开存储和相机权限 以正常使用OCR识别操作");
                                }
                            }, Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return;
        }
        // The back scan accepts only event ID "0002".
        if (!eventID.equals("0002")) {
            showToast(mActivity, String.format("eventID错误:%s", eventID));
            return;
        }

        if (OcrUtils.isEmpty(ocrKey)) {
            showToast(mActivity, "");
            return;
        }
        CcbOcrIntentActivity.OCR_KEY = ocrKey;
        CcbOcrIntentHelper.OcrIntentListener ocrIntentListener = new CcbOcrIntentHelper.OcrIntentListener() {
            @Override
            public void onSuccess(OcrBaseEntity entity) {
                handleBackEntity((OcrIDCardSideBackEntity) entity);
            }

            public void handleBackEntity(OcrIDCardSideBackEntity entity) {
                if (entity != null) {
                    // The validity text is split before the try block. Reading elements 0 and 1
                    // inside it means a split with fewer than two parts is caught as an exception
                    // instead of crashing.
                    String[] validString = OcrUtils.splitValidity(entity.getIDCardValid());
                    try {
                        String idCardBackPicture =
                                Base64.encodeToString(OcrUtils.compress(entity.getIDCardBackPicture(), getMaxSize(OcrHelper.this))
                                        , Base64.DEFAULT);
                        JSONObject object = new JSONObject();
                        object.put("", validString[0]);
                        object.put("", validString[1]);
                        object.put("IdCardPicture", idCardBackPicture);
                        String result = object.toString();
                        if (callback != null) {
                            callback.onResult(result);
                        }

                        if (SdkConfig.isDebug()) {
                            LogHelper.AppLog.error("----->" + KeyDeriver.derive(SdkConfig.getRootPath() + "/idcardscan"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    LogHelper.AppLog.debug("OcrIDCardSideFrontEntity " + entity.toString());
                }
            }

        };
        CcbOcrIntentHelper.getInstance().startOcrIDcardSideBack(mActivity, ocrIntentListener);
    }


    /**
     * Logs the message and, when an activity is given, also shows it as a long toast; a null
     * activity still gets the log line.
     */
    public final void showToast(Activity mActivity, String message) {
        Log.i("CCBWalletSDKHelper", message);
        if (mActivity != null) {
            Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stores the key and size that the next scan start and compression will read.
     */
    public final void setKeyAndSize(String ocrKey, int maxSize, boolean isSandbox) {
        this.ocrKey = ocrKey;
        this.maxSize = maxSize;
    }

    /**
     * Uses the context stored by setContext and does nothing until one is set.
     */
    public void showMessage(String content) {
        Context context = this.context;
        if (context == null) {
            return;
        }
        showPermissionDialog(context, content);
    }

    /**
     * Empty or null content falls back to the default camera permission text.
     */
    public void showPermissionDialog(final Context context, String content) {
        CcbDialog.showDialog(context, "", TextUtils.isEmpty(content) ? "请开启相机权限，否则无法开启相机相关功能" : content, "", new CcbDialog.OnClickListenerDelegate() {
            @Override
            public void clickDelegate(Dialog dialog) {
                dialog.dismiss();
            }
        }, "", new CcbDialog.OnClickListenerDelegate() {
            @Override
            public void clickDelegate(Dialog dialog) {
                dialog.dismiss();
                // The second button opens this app's details page in system settings.
                // FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context, such as the
                // one stored by setContext.
                Intent localIntent = new Intent();
                localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                localIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
                context.startActivity(localIntent);
            }
        });
    }
}
