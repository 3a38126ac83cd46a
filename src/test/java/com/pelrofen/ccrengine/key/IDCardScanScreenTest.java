/*
 * Runs the ID-card scan activity under Robolectric with a shadow back camera and feeds preview
 * frames to its worker thread. It then checks that the engine's init code 103 surfaces as a dialog
 * whose button ends the screen with that code. A second test checks which screen the wallet SDK's
 * camera-refusal dialog is shown on. The await helper pumps the main looper while it polls, so
 * work posted there can finish.
 */
package com.pelrofen.ccrengine.key;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;

import com.pelrofen.idcardscan.sdk.key.CardScanBase;
import com.pelrofen.idcardscan.sdk.key.ISCardScanActivity;
import com.symetor.ccbwalletsdk.CCBWalletSDK;
import com.symetor.ccbwalletsdk.RequestPermissionAct;
import com.symetor.ccbwalletsdk.ocr.PermissionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ID-card scan screen opens from its entry, loops over camera frames and shows the refusal; the
 * wallet SDK's OCR entry asks for the camera on the calling screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class IDCardScanScreenTest {

    /**
     * A check that await re-runs; the tests supply it as lambdas.
     */
    interface Condition { boolean holds(); }

    /**
     * Polls up to 500 times, idling the main looper and sleeping 10 ms between checks (about five
     * seconds), then asserts the condition so that a timeout fails the test.
     */
    private static void await(Condition c) throws InterruptedException {
        for (int i = 0; i < 500 && !c.holds(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(c.holds());
    }

    @Test
    public void scanLoopRunsAndEngineRefusalIsShown() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        // Registers a back camera with id 0 and orientation 90 before setup, which runs create,
        // start and resume on the activity.
        ShadowCamera.addCameraInfo(0, back);
        Context context = RuntimeEnvironment.getApplication();
        Intent entry = ISCardScanActivity.newIntent(context, "0123456789ABCDEF0123456789ABC1-NPZR",
                CardScanBase.MODE_FRONT, new File(context.getFilesDir(), "idcardscan").getPath());
        ActivityController<ISCardScanActivity> controller =
                Robolectric.buildActivity(ISCardScanActivity.class, entry).setup();
        final ISCardScanActivity activity = controller.get();
        // Viewed as ISBaseScanActivity to reach its camera and previewThread fields.
        final ISBaseScanActivity screen = activity;

        // Preview frames (640x480 NV21) go through the worker one at a time.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        // Each frame is 640*480*3/2 = 460800 bytes: a full Y plane plus half as much interleaved
        // chroma. The worker counts as idle only when its queue is empty and it is blocked in
        // WAITING, so each frame has been taken before the next is delivered.
        for (int i = 0; i < 3; i++) {
            shadowOf(screen.camera).invokePreviewCallback(frame);
            await(() -> screen.previewThread.frameQueue.isEmpty()
                    && screen.previewThread.getState() == Thread.State.WAITING);
        }
        // The worker's recorded frame size must match the preview frames it was given.
        assertEquals(640, screen.previewThread.frameWidth);
        assertEquals(480, screen.previewThread.frameHeight);

        // The engine refusal reaches the UI through the main thread, so await keeps idling the
        // looper until a dialog exists.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("103"));
        // Clicking the positive button and idling the looper runs its listener. That listener must
        // finish the screen with RESULT_CANCELED and put the init code in the result.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // getIntExtra defaults to 0, so a missing extra fails this check.
        assertEquals(103, shadowOf(activity).getResultIntent()
                .getIntExtra(ISCardScanActivity.EXTRA_INIT_CODE, 0));
        // Drives the activity through pause, stop and destroy so its teardown code runs as well.
        controller.pause().stop().destroy();
    }

    @Test
    public void ocrRefusedTheCameraShowsItsDialogOnTheCallingScreen() {
        CCBWalletSDK.initContext(RuntimeEnvironment.getApplication());
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Opening the front OCR without camera permission starts RequestPermissionAct from the
        // caller. The test builds that activity from the caller's next started intent.
        CCBWalletSDK.openOcrFront(caller, "0001", null);
        RequestPermissionAct ask = Robolectric.buildActivity(RequestPermissionAct.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(ask).getLastRequestedPermission();
        // Answers the recorded request with its own request code and permission names, and with
        // both results denied.
        ask.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // The dialog's context must resolve to the caller, not to the permission screen.
        assertSame(caller, PermissionManager.getActivity(ShadowAlertDialog.getLatestAlertDialog().getContext()));
    }
}
