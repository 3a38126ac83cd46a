package org.velsatia.eticket.screens;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README "Start"): the backend stand-in on loopback, the app pointed at it, the
 * launcher activity started as a device starts it, the user's answer to the permission request given by
 * -Dstart.permissions=granted|denied, the app followed (welcome pages skipped) to the main screen; prints
 * each screen and the texts it shows, and saves the last one as start-screen.png (-Dstart.png=FILE).
 *
 *     mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dstart.permissions=granted
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class StartApp {

    private static final String[] PERMS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    @Test
    public void start() throws Exception {
        System.out.println("backend stand-in: " + ScreensEnv.backend().url());
        Application app = RuntimeEnvironment.getApplication();
        boolean granted = !"denied".equals(System.getProperty("start.permissions", "granted"));

        Activity screen = Robolectric.buildActivity(ScreensEnv.screen("SplashActivity"), launcher(app)).setup().get();
        show(screen);
        for (int step = 0; step < 8 && !screen.getClass().getSimpleName().equals("MainActivity"); step++) {
            final Activity current = screen;
            Intent[] next = new Intent[1];
            ScreensEnv.until(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null || askedForPermissions(current) != null);
            Fragment asker = askedForPermissions(current);
            if (next[0] == null && asker != null) {
                int answer = granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
                System.out.println("permission request " + String.join(", ", PERMS) + ": " + (granted ? "granted" : "denied"));
                if (granted) shadowOf(app).grantPermissions(PERMS);
                asker.onRequestPermissionsResult(42, PERMS, new int[]{answer, answer});
                if (!granted) {
                    ScreensEnv.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
                    break;
                }
                ScreensEnv.until(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
            }
            screen = Robolectric.buildActivity(Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]).setup().get();
            show(screen);
            if (screen.getClass().getSimpleName().equals("WelcomeActivity")) {
                View skip = screen.findViewById(org.velsatia.eticket.R.id.tv_skip);
                System.out.println("tap: " + ((TextView) skip).getText());
                skip.performClick();
            }
        }
        // Let the first requests (home content, landing tab) answer before the picture.
        long end = System.currentTimeMillis() + 3000;
        final Activity last = screen;
        ScreensEnv.until(() -> System.currentTimeMillis() > end);
        show(last);
        save(last, new File(System.getProperty("start.png", "start-screen.png")).getAbsoluteFile());
    }

    private static Intent launcher(Application app) {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
    }

    private static Fragment askedForPermissions(Activity activity) {
        return activity instanceof FragmentActivity
                ? ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("RxPermissionsStandIn") : null;
    }

    private static void show(Activity activity) {
        List<String> texts = new ArrayList<>();
        texts(activity.getWindow().getDecorView(), texts);
        System.out.println("screen: " + activity.getClass().getSimpleName() + " " + texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            List<String> dialogTexts = new ArrayList<>();
            texts(dialog.getWindow().getDecorView(), dialogTexts);
            System.out.println("dialog: " + dialog.getClass().getSimpleName() + " " + dialogTexts);
        }
    }

    private static void texts(View v, List<String> out) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) out.add(t.toString().trim());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), out);
        }
    }

    private static void save(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            View d = dialog.getWindow().getDecorView();
            canvas.save();
            canvas.translate((bitmap.getWidth() - d.getWidth()) / 2f, (bitmap.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + png);
    }
}
