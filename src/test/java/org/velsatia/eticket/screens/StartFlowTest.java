package org.velsatia.eticket.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.velsatia.eticket.screens.ScreensEnv.screen;
import static org.velsatia.eticket.screens.ScreensEnv.until;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.velsatia.eticket.R;
import org.velsatia.eticket.data.Ads;
import org.velsatia.eticket.db.AppDatabase;

/** The app's start as Android runs it: launcher splash → welcome / start ad / main screen, and its gates. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    private static final String[] PERMS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    private final Application app = RuntimeEnvironment.getApplication();

    private SharedPreferences extra() {
        return app.getSharedPreferences("extra", Context.MODE_PRIVATE);
    }

    private String nextScreen() {
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        String name = next[0].getComponent().getClassName();
        return name.substring(name.lastIndexOf('.') + 1);
    }

    /** Room refuses the main thread: the test's own database work runs on another one. */
    private static void offMain(Runnable work) throws InterruptedException {
        Thread t = new Thread(work);
        t.start();
        t.join();
    }

    @After
    public void clearAds() throws InterruptedException {
        offMain(() -> AppDatabase.Companion.getInstance(app).adsDao().deleteByType(1));
    }

    @Test
    public void firstRunOfTheVersionOpensTheWelcomePagesWhichMarkThemViewed() {
        Robolectric.buildActivity(screen("SplashActivity")).setup();
        assertEquals("WelcomeActivity", nextScreen());

        Robolectric.buildActivity(screen("WelcomeActivity")).setup();
        assertEquals("2.2.8", extra().getString("welcome_info_view", null));
    }

    @Test
    public void grantedPermissionsGoToTheStartAdWhenOneIsCachedElseToTheMainScreen() throws Exception {
        extra().edit().putString("welcome_info_view", "2.2.8").commit();
        shadowOf(app).grantPermissions(PERMS);
        Robolectric.buildActivity(screen("SplashActivity")).setup();
        assertEquals("MainActivity", nextScreen());

        File image = new File(app.getFilesDir(), "ad.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[8]);
        }
        offMain(() -> AppDatabase.Companion.getInstance(app).adsDao().insert(new Ads(0, 7, "", "", 0, "ad", "1", "1", 3, 1, 1,
                image.getPath(), 0, "", "")));
        Robolectric.buildActivity(screen("SplashActivity")).setup();
        assertEquals("AdActivity", nextScreen());

        // A cached ad whose picture is gone is not shown.
        assertTrue(image.delete());
        Robolectric.buildActivity(screen("SplashActivity")).setup();
        assertEquals("MainActivity", nextScreen());
    }

    @Test
    public void deniedPermissionsShowThePermissionDialogAndGoNowhere() {
        extra().edit().putString("welcome_info_view", "2.2.8").commit();
        shadowOf(app).denyPermissions(PERMS);
        FragmentActivity splash = (FragmentActivity) Robolectric.buildActivity(screen("SplashActivity")).setup().get();
        // The system asks; the user refuses.
        Fragment[] asker = new Fragment[1];
        until(() -> (asker[0] = splash.getSupportFragmentManager().findFragmentByTag("RxPermissionsStandIn")) != null);
        asker[0].onRequestPermissionsResult(42, PERMS, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.permissions_dialog_content_setting), message.getText().toString());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theAgreementGatesTheLandingTabTheBackendPicks() throws Exception {
        ScreensEnv.setLandingTab("3");
        try {
            Robolectric.buildActivity(screen("MainActivity")).setup();
            until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            Dialog agreement = ShadowDialog.getLatestDialog();
            assertEquals("AgreementDialog", agreement.getClass().getSimpleName());
            agreement.findViewById(R.id.tv_dialog_agreement_ensure).performClick();
            assertTrue(extra().getBoolean("user_protocol_agree", false));

            Intent[] landing = new Intent[1];
            until(() -> {
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next != null && next.getComponent().getClassName().endsWith("MainActivity")) landing[0] = next;
                return landing[0] != null;
            });
            assertEquals(3, landing[0].getIntExtra("index", -1));
        } finally {
            ScreensEnv.setLandingTab("0");
        }
    }
}
