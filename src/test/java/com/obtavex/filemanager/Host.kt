package com.obtavex.filemanager

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.FileProvider
import com.obtavex.filemanager.screen.splash.SplashActivity
import com.obtavex.filemanager.utils.Config
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

/**
 * The host's part under Robolectric: it plays the system where the app asks for something
 * (a permission prompt, an activity to start, a result to deliver) and reads the screen back.
 */
object Host {
    val app: FileManagerApplication get() = RuntimeEnvironment.getApplication() as FileManagerApplication

    /**
     * The emulated shared storage the app scans. Config reads its path once per process, so each
     * test's emulated storage is pointed back at that path; the FileProvider's table of roots is
     * also kept per process, so it is dropped to be read again from this test's folders.
     */
    fun storage(): File = File(Config.FolderPath.externalStoragePath).apply {
        ShadowEnvironment.setExternalStorageDirectory(toPath())
        mkdirs()
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until [done] holds; background work of the app goes on meanwhile. */
    fun waitFor(timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            Thread.sleep(20)
        }
    }

    /** Answers the activity's last permission request: granted or refused. */
    fun answerPermissions(activity: Activity, grant: Boolean) {
        val request = shadowOf(activity).lastRequestedPermission ?: error("no permission was asked")
        if (grant) shadowOf(app).grantPermissions(*request.requestedPermissions)
        val results = IntArray(request.requestedPermissions.size) { if (grant) 0 else -1 }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results)
        idle()
    }

    /** Starts the activity the app asked for last, as Android would, or null when none was asked. */
    fun startNext(): Activity? {
        val intent = shadowOf(app).nextStartedActivity ?: return null
        val name = intent.component?.className ?: return null
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(name) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get().also { idle() }
    }

    /** Hands a result back to the activity that started [intent] for a result. */
    fun answer(activity: Activity, intent: Intent, resultCode: Int, data: Intent?) {
        shadowOf(activity).receiveResult(intent, resultCode, data)
        idle()
    }

    /**
     * Starts the app as a user would: the launcher activity, the storage prompt answered with
     * [grant], then whatever the app opens. Returns the splash and the activity it ended on.
     */
    fun launch(grant: Boolean = true): Pair<SplashActivity, Activity?> {
        storage()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        answerPermissions(splash, grant)
        var next: Activity? = null
        if (grant) waitFor { splash.isFinishing }.also { next = startNext() }
        return splash to next
    }

    /** The texts shown on [activity]'s screen, top to bottom, then left to right. */
    fun visibleTexts(activity: Activity): List<String> {
        val found = mutableListOf<Triple<Int, Int, String>>()
        fun walk(view: View) {
            if (!view.isShown) return
            if (view is TextView && view.text.isNotBlank()) {
                val at = IntArray(2).also { view.getLocationOnScreen(it) }
                found += Triple(at[1], at[0], view.text.toString())
            }
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(activity.window.decorView)
        return found.sortedWith(compareBy({ it.first }, { it.second })).map { it.third }
    }

    fun screenshot(activity: Activity, file: File) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
