package org.velsatia.eticket.screens

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.velsatia.eticket.R
import org.velsatia.eticket.mvvm.view.activity.SplashActivity
import java.io.File
import org.velsatia.eticket.until

/**
 * The start command (README "Start"): the backend stand-in on loopback, the app (and its bank gateway) pointed
 * at it, the launcher activity started as a device starts it, the app followed from a first start (welcome
 * pages skipped, which ask for no permission) to the main screen; prints each screen and the texts it shows,
 * and saves the last one as start-screen.png (-Dstart.png=FILE).
 *
 *     mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        println("backend stand-in: " + ScreensEnv.backend.url())
        val app = RuntimeEnvironment.getApplication()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)

        var screen: Activity = Robolectric.buildActivity(SplashActivity::class.java, launcher).setup().get()
        show(screen)
        var step = 0
        while (step++ < 8 && screen.javaClass.simpleName != "MainActivity") {
            var next: Intent? = null
            until { shadowOf(app).nextStartedActivity.also { next = it } != null }
            screen = Robolectric.buildActivity(Class.forName(next!!.component!!.className).asSubclass(Activity::class.java), next)
                .setup().get()
            show(screen)
            if (screen.javaClass.simpleName == "WelcomeActivity") {
                val skip = screen.findViewById<TextView>(R.id.tv_skip)
                println("tap: " + skip.text)
                skip.performClick()
            }
        }
        // Let the first requests (home content, landing tab) answer before the picture.
        val end = System.currentTimeMillis() + 3000
        until { System.currentTimeMillis() > end }
        show(screen)
        save(screen, File(System.getProperty("start.png", "start-screen.png")).absoluteFile)
    }

    private fun show(activity: Activity) {
        println("screen: ${activity.javaClass.simpleName} " + texts(activity.window.decorView))
        val dialog = ShadowDialog.getLatestDialog()
        if (dialog != null && dialog.isShowing && dialog.window != null)
            println("dialog: ${dialog.javaClass.simpleName} " + texts(dialog.window!!.decorView))
    }

    private fun texts(v: View, out: MutableList<String> = mutableListOf()): List<String> {
        if (!v.isShown) return out
        if (v is TextView && v.text.toString().isNotBlank()) out.add(v.text.toString().trim())
        if (v is ViewGroup) for (i in 0 until v.childCount) texts(v.getChildAt(i), out)
        return out
    }

    private fun save(activity: Activity, png: File) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        val dialog = ShadowDialog.getLatestDialog()
        if (dialog != null && dialog.isShowing && dialog.window != null) {
            val d = dialog.window!!.decorView
            canvas.save()
            canvas.translate((bitmap.width - d.width) / 2f, (bitmap.height - d.height) / 2f)
            d.draw(canvas)
            canvas.restore()
        }
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved $png")
    }
}
