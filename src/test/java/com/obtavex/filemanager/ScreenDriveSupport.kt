package com.obtavex.filemanager

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.obtavex.filemanager.screen.apps.AppsActivity
import com.obtavex.filemanager.screen.main.MainActivity
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import java.io.File
import java.io.RandomAccessFile
import java.time.Duration

/** Drives the app's screens as a user would, for the favourites, search, apps, drawer and base-library tests. */
internal object ScreenDrive {
    /** Lets [ms] of app time pass on the main thread (layout frames, scrolls, delayed posts). */
    fun pass(ms: Long = 300) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Lets app time pass, up to a second, while the display draws [activity]'s window every frame
     * as the screen would (a drawer slides only while it is drawn), until [done] holds.
     */
    fun frames(activity: Activity, done: () -> Boolean) {
        val canvas = Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
        repeat(60) {
            if (done()) return
            pass(16)
            activity.window.decorView.draw(canvas)
        }
        check(done()) { "the screen did not settle" }
    }

    /** Waits, while the app's background work goes on, until the screen shows [expected]. */
    fun <T> until(expected: T, seen: () -> T) {
        val end = System.currentTimeMillis() + 10_000
        while (seen() != expected && System.currentTimeMillis() < end) {
            pass(50)
            Thread.sleep(20)
        }
        assertEquals(expected, seen())
    }

    fun rows(list: RecyclerView): List<View> = (0 until list.childCount).map { list.getChildAt(it) }

    /** The titles the list shows, top to bottom (each row's tv_title). */
    fun titles(list: RecyclerView): List<String> =
        rows(list).map { it.findViewById<TextView>(R.id.tv_title).text.toString() }

    /** The titles of the rows whose [id] view shows (a favourite mark, a date). */
    fun marked(list: RecyclerView, id: Int = R.id.iv_favorite): List<String> =
        titles(list).filter { row(list, it).findViewById<View>(id).visibility == View.VISIBLE }

    fun row(list: RecyclerView, title: String): View =
        rows(list).firstOrNull { it.findViewById<TextView>(R.id.tv_title).text == title }
            ?: error("no row '$title' in ${titles(list)}")

    /** Opens the row's more menu and picks [itemId] from it. */
    fun menu(list: RecyclerView, title: String, itemId: Int) {
        row(list, title).findViewById<View>(R.id.iv_more).performClick()
        pick(itemId)
    }

    /** Picks [itemId] in the popup menu shown last. */
    fun pick(itemId: Int) {
        val popup = ShadowPopupMenu.getLatestPopupMenu() ?: error("no menu shown")
        val item = popup.menu.findItem(itemId)
        check(item.isVisible) { "menu item ${item.title} is hidden" }
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(item)
        Host.idle()
    }

    fun menuTitle(itemId: Int): String =
        ShadowPopupMenu.getLatestPopupMenu().menu.findItem(itemId).title.toString()

    /** Presses the positive button of the dialog shown last. */
    fun confirm() {
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        Host.idle()
    }

    /** The list [id] of the page of [activity] that is a [type]. */
    fun fragmentList(activity: FragmentActivity, type: Class<*>, id: Int = R.id.rcv_folder): RecyclerView =
        activity.supportFragmentManager.fragments.first { type.isInstance(it) }.requireView().findViewById(id)

    fun list(activity: Activity, id: Int = R.id.rcv_folder): RecyclerView = activity.findViewById(id)

    /** The activity the app asked for last (null when none since [forgetStarted]). */
    fun lastStarted(): Intent? = shadowOf(Host.app).nextStartedActivity

    fun forgetStarted() = shadowOf(Host.app).clearNextStartedActivities()

    /** From the main screen's Files tab, the Apps category. */
    fun openApps(main: MainActivity): AppsActivity {
        row(main.findViewById(R.id.rcv_categories), main.getString(R.string.apps)).performClick()
        return Host.startNext() as AppsActivity
    }

    /** A file under the shared storage of [bytes] bytes (sparse), modified [ageMs] ago. */
    fun file(path: String, bytes: Long = 10, ageMs: Long = 0): File =
        File(Host.storage(), path).apply {
            parentFile?.mkdirs()
            RandomAccessFile(this, "rw").use { it.setLength(bytes) }
            setLastModified(System.currentTimeMillis() - ageMs)
        }

    /** Removes everything the test put under the shared storage. */
    fun cleanStorage() = Host.storage().listFiles()?.forEach { it.deleteRecursively() }

    /** Installs an app with a launcher activity, as the phone's package manager would list it. */
    fun installApp(pkg: String, label: String, system: Boolean = false) {
        val apk = File(Host.app.cacheDir, "$pkg.apk").apply { writeBytes(ByteArray(64) { 1 }) }
        val info = ApplicationInfo().apply {
            packageName = pkg
            nonLocalizedLabel = label
            sourceDir = apk.path
            publicSourceDir = apk.path
            flags = if (system) ApplicationInfo.FLAG_SYSTEM else 0
        }
        val launcher = ActivityInfo().apply {
            packageName = pkg
            name = "$pkg.Main"
            applicationInfo = info
            exported = true
        }
        val pm = shadowOf(Host.app.packageManager)
        pm.installPackage(PackageInfo().apply {
            packageName = pkg
            applicationInfo = info
        })
        pm.addOrUpdateActivity(launcher)
        pm.addIntentFilterForActivity(
            ComponentName(pkg, launcher.name),
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) }
        )
    }
}
