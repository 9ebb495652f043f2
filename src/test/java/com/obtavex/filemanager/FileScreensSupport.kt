package com.obtavex.filemanager

import android.app.Activity
import android.app.Dialog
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
import com.afollestad.materialdialogs.list.getRecyclerView
import com.obtavex.filemanager.screen.apps.AppsActivity
import com.obtavex.filemanager.screen.main.MainActivity
import com.obtavex.filemanager.screen.main.MainViewModel
import org.junit.Assert.assertEquals
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import java.io.File
import java.io.RandomAccessFile
import java.time.Duration

/** Drives the app's screens as a user would, for the tests of the app's jobs and of the base library. */
internal object FileScreens {
    const val HOUR = 3_600_000L

    fun pass(ms: Long = 300) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    fun until(done: () -> Boolean) = Host.waitFor { pass(50); runCatching(done).getOrDefault(false) }

    val mainViewModel: MainViewModel get() = GlobalContext.get().get()

    /** A file under the shared storage of [bytes] bytes (sparse), modified [ageMs] ago. */
    fun file(path: String, bytes: Long = 10, ageMs: Long = 0): File =
        File(Host.storage(), path).apply {
            parentFile?.mkdirs()
            RandomAccessFile(this, "rw").use { it.setLength(bytes) }
            setLastModified(System.currentTimeMillis() - ageMs)
        }

    fun cleanStorage() = Host.storage().listFiles()?.forEach { it.deleteRecursively() }

    /** Launches the app with storage granted and waits for the main screen's lists. */
    fun openMain(): MainActivity {
        Host.storage()
        val main = Host.launch(grant = true).second as MainActivity
        until { main.findViewById<View?>(R.id.rcv_categories) != null }
        return main
    }

    fun rows(list: RecyclerView): List<View> {
        pass()
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    fun texts(list: RecyclerView, id: Int = R.id.tv_title) =
        rows(list).map { it.findViewById<TextView>(id).text.toString() }

    fun row(list: RecyclerView, title: String, id: Int = R.id.tv_title): View =
        rows(list).firstOrNull { it.findViewById<TextView>(id).text == title }
            ?: error("no row '$title' in ${texts(list, id)}")

    /** Opens the row's more menu and picks [itemId]. */
    fun menu(list: RecyclerView, title: String, itemId: Int) {
        row(list, title).findViewById<View>(R.id.iv_more).performClick()
        pick(itemId)
    }

    /** Picks [itemId] in the popup menu shown last; returns the title it had. */
    fun pick(itemId: Int): String {
        val popup = ShadowPopupMenu.getLatestPopupMenu() ?: error("no menu shown")
        val item = popup.menu.findItem(itemId)
        check(item.isVisible) { "menu item ${item.title} is hidden" }
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(item)
        pass()
        return item.title.toString()
    }

    inline fun <reified T : Dialog> dialog(): T =
        ShadowDialog.getShownDialogs().lastOrNull { it is T && it.isShowing } as T? ?: error("no ${T::class.simpleName} shown")

    fun positive() {
        dialog<MaterialDialog>().getActionButton(WhichButton.POSITIVE).performClick()
        pass()
    }

    /** Picks entry [index] of the list dialog shown last; returns the entries offered. */
    fun choose(index: Int): List<String> {
        val list = dialog<MaterialDialog>().getRecyclerView()
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        val offered = (0 until list.childCount).map { (list.getChildAt(it).findViewById<TextView>(com.afollestad.materialdialogs.R.id.md_title)).text.toString() }
        list.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        pass()
        return offered
    }

    /** The activity start asked for last, or null. */
    fun nextStart(): Intent? = shadowOf(Host.app).nextStartedActivity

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

    /** The titles of the rows whose [id] view shows (a favourite mark, a date). */
    fun marked(list: RecyclerView, id: Int = R.id.iv_favorite): List<String> =
        texts(list).filter { row(list, it).findViewById<View>(id).visibility == View.VISIBLE }

    fun menuTitle(itemId: Int): String =
        ShadowPopupMenu.getLatestPopupMenu().menu.findItem(itemId).title.toString()

    /** The list [id] of the page of [activity] that is a [type]. */
    fun fragmentList(activity: FragmentActivity, type: Class<*>, id: Int = R.id.rcv_folder): RecyclerView =
        activity.supportFragmentManager.fragments.first { type.isInstance(it) }.requireView().findViewById(id)

    fun list(activity: Activity, id: Int = R.id.rcv_folder): RecyclerView = activity.findViewById(id)

    fun forgetStarted() = shadowOf(Host.app).clearNextStartedActivities()

    /** From the main screen's Files tab, the Apps category. */
    fun openApps(main: MainActivity): AppsActivity {
        row(main.findViewById(R.id.rcv_categories), main.getString(R.string.apps)).performClick()
        return Host.startNext() as AppsActivity
    }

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
