package com.obtavex.filemanager

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import java.io.File
import java.time.Duration

/** Drives the app's screens as a user would, for the favourites, search, apps, drawer and base-library tests. */
internal object ScreenDrive {
    /** Lets [ms] of app time pass on the main thread (layout frames, animations, delayed posts). */
    fun pass(ms: Long = 300) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Waits for background work, letting app time pass between looks. */
    fun until(done: () -> Boolean) = Host.waitFor { pass(50); done() }

    /** The rows the list shows now. */
    fun rows(list: RecyclerView): List<View> = (0 until list.childCount).map { list.getChildAt(it) }

    /** The titles the list shows now (each row's tv_title). */
    fun titles(list: RecyclerView): List<String> =
        rows(list).map { it.findViewById<TextView>(R.id.tv_title).text.toString() }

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
        pass()
    }

    fun menuTitle(itemId: Int): String = ShadowPopupMenu.getLatestPopupMenu().menu.findItem(itemId).title.toString()

    /** Presses the positive button of the dialog shown last. */
    fun confirm() {
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        pass()
    }

    /** The list with id [id] on the fragment of [activity] whose view holds one. */
    fun fragmentList(activity: FragmentActivity, type: Class<*>, id: Int = R.id.rcv_folder): RecyclerView =
        activity.supportFragmentManager.fragments.first { type.isInstance(it) }.requireView().findViewById(id)

    fun list(activity: Activity, id: Int = R.id.rcv_folder): RecyclerView = activity.findViewById(id)

    /** A file under the shared storage with [bytes] bytes, modified [ageMs] ago. */
    fun file(path: String, bytes: Int = 10, ageMs: Long = 0): File =
        File(Host.storage(), path).apply {
            parentFile?.mkdirs()
            writeBytes(ByteArray(bytes))
            setLastModified(System.currentTimeMillis() - ageMs)
        }

    /** Removes everything the test put under the shared storage. */
    fun cleanStorage() = Host.storage().listFiles()?.forEach { it.deleteRecursively() }
}
