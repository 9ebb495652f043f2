package com.obtavex.filemanager

import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.list.getRecyclerView
import com.obtavex.filemanager.screen.main.MainActivity
import com.obtavex.filemanager.screen.main.MainViewModel
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import java.io.File
import java.time.Duration

/** Drives the Files tab, category and folder screens as a user would (launch, J2–J4 tests). */
internal object FileScreens {
    const val HOUR = 3_600_000L

    fun pass(ms: Long = 300) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    fun until(done: () -> Boolean) = Host.waitFor { pass(50); runCatching(done).getOrDefault(false) }

    val mainViewModel: MainViewModel get() = GlobalContext.get().get()

    /** A file under the shared storage with [bytes] bytes, modified [ageMs] ago. */
    fun file(path: String, bytes: Int = 10, ageMs: Long = 0): File =
        File(Host.storage(), path).apply {
            parentFile?.mkdirs()
            writeBytes(ByteArray(bytes))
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
}
