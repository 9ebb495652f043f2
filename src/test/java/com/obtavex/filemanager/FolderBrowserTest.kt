/*
 * Drives the folder browser opened from the Internal storage row of the Files tab, on a
 * phone-sized screen. Rows, the back button, the breadcrumb list and the toolbar and row menus are
 * used as a user would. Copy and move open SelectFolderActivity, and sendTo passes its result back
 * to the browser by hand, then closes it. When the target already has an item of the same name, a
 * list dialog offers Replace, Create new and Skip duplicates, and the tests choose one by index.
 * Checks read the files on disk as well as the rows.
 */
package com.obtavex.filemanager

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.obtavex.filemanager.FileScreens.file
import com.obtavex.filemanager.FileScreens.menu
import com.obtavex.filemanager.FileScreens.pass
import com.obtavex.filemanager.FileScreens.pick
import com.obtavex.filemanager.FileScreens.row
import com.obtavex.filemanager.FileScreens.texts
import com.obtavex.filemanager.FileScreens.until
import com.obtavex.filemanager.dialog.InputNameDialog
import com.obtavex.filemanager.screen.detail.FolderDetailActivity
import com.obtavex.filemanager.screen.main.files.FilesFragment
import com.obtavex.filemanager.screen.selectFolder.SelectFolderActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import java.io.File

/** J4: the folder browser from "Internal storage", its item and toolbar menus, copy/move via the folder picker. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class FolderBrowserTest {
    @After
    fun tearDown() {
        FileScreens.cleanStorage()
        stopKoin()
    }

    private lateinit var browser: FolderDetailActivity
    /**
     * Looked up again on each use, because browser is set only once openBrowser has run.
     */
    private val list get() = browser.findViewById<RecyclerView>(R.id.rcv_folder)
    private val root get() = Host.storage()

    private fun openBrowser() {
        val main = FileScreens.openMain()
        main.supportFragmentManager.fragments.first { it is FilesFragment }.requireView()
            .findViewById<View>(R.id.ln_internal_storage).performClick()
        browser = Host.startNext() as FolderDetailActivity
        pass()
    }

    private fun typeName(name: String) {
        val dialog = FileScreens.dialog<InputNameDialog>()
        dialog.findViewById<EditText>(R.id.edt_input_name).setText(name)
        dialog.findViewById<View>(R.id.tv_positive).performClick()
        pass()
    }

    /** Picks [item] on the row [title], then [folder] in the picker and "move here". */
    private fun sendTo(title: String, item: Int, folder: String) {
        // Registers a large free-space figure for the root before the copy or move starts.
        ShadowStatFs.registerStats("/", 1_000_000, 1_000_000, 1_000_000)
        menu(list, title, item)
        val picker = Host.startNext() as SelectFolderActivity
        row(picker.findViewById(R.id.rcv_folder), folder).performClick(); pass()
        picker.findViewById<View>(R.id.tv_move_here).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        // The picker ends with RESULT_OK, and its result intent is handed to the browser as though
        // the system had delivered it.
        Host.answer(browser, picker.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        Host.close(picker)
        // Closing the picker must remove the observers of its undo stack.
        assertFalse(picker.viewModel.stackFolderUndo.hasObservers())
    }

    @Test
    fun browsesByNameWithoutHiddenEntersGoesBackAndRenamesCreatesAndDeletes() {
        file("Docs/report.pdf"); File(root, "Docs/Sub").mkdirs(); file("b.txt"); file("Music/m.mp3"); file(".cache/x")
        openBrowser()
        // The rows come in name order, with b.txt shown without its extension and .cache left out;
        // Documents, Download, Movies and Pictures are listed even though this test makes none of
        // them.
        val rootRows = listOf("Docs", "Documents", "Download", "Movies", "Music", "Pictures", "b")
        assertEquals(rootRows, texts(list))
        row(list, "Docs").performClick(); pass()
        row(list, "Sub").performClick(); pass()
        val crumbs = browser.findViewById<RecyclerView>(R.id.rcv_folder_path)
        assertEquals(listOf("Internal storage", "Docs", "Sub"), texts(crumbs))
        // Clicking the root crumb goes straight back to the storage root.
        row(crumbs, "Internal storage").findViewById<View>(R.id.tv_title).performClick(); pass()
        assertEquals(rootRows, texts(list))
        row(list, "Docs").performClick(); pass()
        assertEquals(listOf("Sub", "report"), texts(list))

        menu(list, "report", R.id.menu_rename)
        // The rename dialog starts with the base name, without .pdf.
        assertEquals("report", FileScreens.dialog<InputNameDialog>().findViewById<EditText>(R.id.edt_input_name).text.toString())
        typeName("summary")
        // The typed name replaces only the base name, so .pdf is kept.
        assertTrue(File(root, "Docs/summary.pdf").exists())
        browser.findViewById<View>(R.id.iv_more).performClick()
        pick(R.id.menu_add_folder)
        typeName("New")
        until { texts(list) == listOf("New", "Sub", "summary") }
        menu(list, "Sub", R.id.menu_delete)
        FileScreens.positive()
        until { texts(list) == listOf("New", "summary") }
        assertFalse(File(root, "Docs/Sub").exists())

        // Back after the delete goes up one level, leaving only the root crumb; a second back at
        // the root finishes the activity.
        browser.findViewById<View>(R.id.iv_back).performClick(); pass()
        assertEquals(listOf("Internal storage"), texts(crumbs))
        browser.findViewById<View>(R.id.iv_back).performClick()
        assertTrue(browser.isFinishing)
        Host.close(browser)
        // Once closed, the browser's view model must have no observers left on its undo stack or
        // its selection.
        assertFalse(browser.viewModel.stackFolderUndo.hasObservers() || browser.viewModel.lstFolderSelected.hasObservers())
    }

    @Test
    fun copiesAndMovesThroughTheFolderPickerAndAsksOnAConflict() {
        // a.txt and b.txt exist both at the root, holding new, and in Music, holding old, so each
        // send to Music runs into a name clash.
        file("a.txt").writeText("new"); file("Music/a.txt").writeText("old"); file("b.txt").writeText("new"); file("Music/b.txt").writeText("old")
        openBrowser()
        fun favouriteItem(): String { row(list, "b").findViewById<View>(R.id.iv_more).performClick(); return FileScreens.menuTitle(R.id.menu_add_favorite) }
        menu(list, "b", R.id.menu_add_favorite)
        // Once b is a favourite, its menu item reads remove_favorite.
        until(browser.getString(R.string.remove_favorite)) { favouriteItem() }
        sendTo("b", R.id.menu_copy, "Music")
        until { FileScreens.dialog<com.afollestad.materialdialogs.MaterialDialog>().isShowing }
        // Choice 0 is Replace: Music/b.txt takes the new text, and the root b.txt stays because
        // this is a copy.
        assertEquals("Replace", FileScreens.choose(0)[0])
        until { ShadowToast.getTextOfLatestToast() == "Files copied" }
        assertEquals("new", File(root, "Music/b.txt").readText()); assertTrue(File(root, "b.txt").exists())
        // b is still a favourite after the copy.
        assertEquals(browser.getString(R.string.remove_favorite), favouriteItem())

        sendTo("a", R.id.menu_move, "Music")
        until { FileScreens.dialog<com.afollestad.materialdialogs.MaterialDialog>().isShowing }
        // Choice 1, Create new, writes the moved file as a (1).txt next to the old one and removes
        // the root a.txt.
        assertEquals(listOf("Replace", "Create new", "Skip duplicates"), FileScreens.choose(1))
        until { ShadowToast.getTextOfLatestToast() == "Files moved" }
        assertEquals("new", File(root, "Music/a (1).txt").readText())
        assertEquals("old", File(root, "Music/a.txt").readText())
        assertFalse(File(root, "a.txt").exists())
    }

    @Test
    fun toolbarSelectsAllSharesAndDeletesTheSelection() {
        file("Notes/x.txt"); file("Notes/y.txt")
        openBrowser()
        row(list, "Notes").performClick(); pass()
        browser.findViewById<View>(R.id.iv_more).performClick()
        // pick returns the title the item had when picked, Select all; once everything is
        // selected, the same item reads Unselect all.
        assertEquals("Select all", pick(R.id.menu_select_all))
        browser.findViewById<View>(R.id.iv_more).performClick()
        assertEquals("Unselect all", ShadowPopupMenu.getLatestPopupMenu().menu.findItem(R.id.menu_select_all).title.toString())
        browser.findViewById<View>(R.id.iv_share).performClick()
        val share = FileScreens.nextStart()!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(2, share.getParcelableArrayListExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!.size)
        pass()
        browser.findViewById<View>(R.id.iv_more).performClick()
        // The share emptied the selection, so select all is picked again before the delete, which
        // must remove both files.
        pick(R.id.menu_select_all)
        browser.findViewById<View>(R.id.iv_delete).performClick()
        FileScreens.positive()
        until { browser.findViewById<View>(R.id.iv_empty_folder).visibility == View.VISIBLE }
        assertTrue(File(root, "Notes").list()!!.isEmpty())
    }

    @Test
    fun withoutMergeOfferedTheSecondChoiceCreatesANewFolder() {
        // Dest/Pack is a file, not a folder, so copying the folder Pack runs into a name clash.
        file("Pack/in.txt"); file("Dest/Pack")
        openBrowser()
        sendTo("Pack", R.id.menu_copy, "Dest")
        until { FileScreens.dialog<com.afollestad.materialdialogs.MaterialDialog>().isShowing }
        // Create new copies the folder as Pack (1) and leaves the file Dest/Pack where it was.
        assertEquals(listOf("Replace", "Create new", "Skip duplicates"), FileScreens.choose(1))
        until { File(root, "Dest/Pack (1)/in.txt").exists() }
        assertTrue(File(root, "Dest/Pack").isFile)
    }
}
