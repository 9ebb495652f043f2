package com.obtavex.filemanager

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import com.obtavex.filemanager.screen.main.MainViewModel
import com.obtavex.filemanager.screen.splash.SplashActivity
import com.obtavex.filemanager.utils.Config
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.nio.ByteBuffer
import java.util.WeakHashMap

/**
 * The host's part under Robolectric: it plays the system where the app asks for something
 * (a permission prompt, an activity to start, a result to deliver) and reads the screen back.
 */
object Host {
    val app: FileManagerApplication get() = RuntimeEnvironment.getApplication() as FileManagerApplication

    /**
     * The emulated shared storage the app scans, laid out as on a phone: a root folder named 0
     * holding the public folders. Config reads its paths once per process, so this must run before
     * the app first reads them; each test's emulated storage is pointed back at the same root, and
     * the FileProvider's table of roots, also kept per process, is dropped to be read again.
     */
    fun storage(): File = phone.apply {
        ShadowEnvironment.setExternalStorageDirectory(toPath())
        ShadowEnvironment.setExternalStoragePublicDirectory(toPath())
        for (dir in listOf(Environment.DIRECTORY_DOWNLOADS, Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_MOVIES,
            Environment.DIRECTORY_MUSIC, Environment.DIRECTORY_DOCUMENTS)) File(this, dir).mkdirs()
        check(Config.FolderPath.externalStoragePath == path) { "the app read its storage before the host set it" }
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    private val phone: File by lazy {
        // A Bitmap buffer copy on the main thread settles Robolectric's native graphics for the
        // process; without it the first image decoded off the main thread aborts the JVM.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4))
        File(RuntimeEnvironment.getTempDirectory().create("phone").toFile(), "storage/emulated/0")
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
        // As the system does: the prompt's result, which also ends the activity's pending request.
        val answer = Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results)
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, answer)
        idle()
    }

    /** Starts the activity the app asked for last, as Android would, or null when none was asked. */
    fun startNext(): Activity? {
        val intent = shadowOf(app).nextStartedActivity ?: return null
        val name = intent.component?.className ?: return null
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(name) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().also { started[it.get()] = it }.get().also { idle() }
    }

    private val started = WeakHashMap<Activity, ActivityController<*>>()

    /** Closes an activity that [startNext] started, as Android does when the user leaves it. */
    fun close(activity: Activity) {
        started.remove(activity)!!.pause().stop().destroy()
        idle()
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
        // The storage scan runs beside the splash: the total held before, the scan's empty start,
        // then its one total, which marks its end.
        var totals = 0
        val counter = Observer<MutableList<File>> { totals++ }
        val scan = GlobalContext.get().get<MainViewModel>().listFileTotal.apply { observeForever(counter) }
        answerPermissions(splash, grant)
        if (grant) waitFor { totals >= 3 }
        scan.removeObserver(counter)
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
