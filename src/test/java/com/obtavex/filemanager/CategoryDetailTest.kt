/*
 * Checks a category's detail screen, opened from the main screen's category list. The screen has
 * one tab per folder that holds files of the category, and each tab is a CategoryChildFragment
 * found by the folder name that ends its parent argument. The selection lives in the activity's
 * view model as lstFolderSelected, so toolbar actions reach across tabs. After a delete, the main
 * view model's category lists are rebuilt. tearDown clears storage and stops Koin.
 */
package com.obtavex.filemanager

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.tabs.TabLayout
import com.obtavex.filemanager.FileScreens.file
import com.obtavex.filemanager.FileScreens.pick
import com.obtavex.filemanager.FileScreens.row
import com.obtavex.filemanager.FileScreens.until
import com.obtavex.filemanager.screen.category.CategoryChildFragment
import com.obtavex.filemanager.screen.category.CategoryDetailActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import java.io.File

/** J3: a category's detail screen, one tab per folder, and its selection, delete, share, favourite, properties. */
@RunWith(RobolectricTestRunner::class)
class CategoryDetailTest {
    @After
    fun tearDown() {
        FileScreens.cleanStorage()
        stopKoin()
    }

    private fun openCategory(name: String): CategoryDetailActivity {
        val main = FileScreens.openMain()
        row(main.findViewById(R.id.rcv_categories), name).performClick()
        // pass lets the new activity create its fragments before a page is looked up.
        return (Host.startNext() as CategoryDetailActivity).also { FileScreens.pass() }
    }

    private fun page(detail: CategoryDetailActivity, folder: String): RecyclerView =
        detail.supportFragmentManager.fragments.first {
            // Matching only the trailing folder name finds the page whatever the storage root path
            // is.
            it is CategoryChildFragment && it.requireArguments().getString("parent")!!.endsWith("/$folder")
        }.requireView().findViewById(R.id.rcv_folder)

    @Test
    fun imagesTabsPerFolderSelectAllShareFavouritePropertiesDeleteAndOpen() {
        file("Pictures/a.png"); file("Pictures/b.png"); file("DCIM/c.jpg"); val zip = file("Download/d.zip")
        val detail = openCategory("Images")
        val tabs = detail.findViewById<TabLayout>(R.id.tab_layout)
        // Only folders holding images get a tab, so Download with the zip gets none; the order of
        // the tabs is not checked.
        assertEquals(setOf("Pictures", "DCIM"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() }.toSet())
        val pictures = page(detail, "Pictures")
        val selected = detail.viewModel.lstFolderSelected

        // A long click starts selection, and a plain click then adds a row to it instead of
        // opening it.
        row(pictures, "a").performLongClick(); FileScreens.pass()
        row(pictures, "b").performClick(); FileScreens.pass()
        assertEquals(2, selected.value!!.size)
        detail.findViewById<View>(R.id.iv_more).performClick()
        pick(R.id.menu_select_all)
        // Select all gives 3, a.png, b.png and c.jpg, so it takes in the DCIM tab's file as well
        // as the Pictures tab shown.
        assertEquals(3, selected.value!!.size)
        detail.findViewById<View>(R.id.iv_share).performClick()
        val share = FileScreens.nextStart()!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.action)
        assertEquals(3, share.getParcelableArrayListExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!.size)
        FileScreens.pass()
        // The selection is emptied once the share has gone out and the looper has run.
        assertTrue(selected.value!!.isEmpty())

        FileScreens.menu(pictures, "b", R.id.menu_add_favorite)
        until { row(pictures, "b").findViewById<View>(R.id.iv_favorite).visibility == View.VISIBLE }
        // isFavorite is keyed by the file's absolute path.
        assertTrue(detail.isFavorite(File(Host.storage(), "Pictures/b.png").path))

        FileScreens.menu(pictures, "a", R.id.menu_information)
        assertTrue(FileScreens.dialog<MaterialDialog>().findViewById<TextView>(com.afollestad.materialdialogs.R.id.md_text_message).text.contains("a.png"))
        FileScreens.positive()

        row(pictures, "a").performLongClick(); FileScreens.pass()
        detail.findViewById<View>(R.id.iv_delete).performClick()
        FileScreens.positive()
        until { FileScreens.texts(pictures) == listOf("b") }
        assertFalse(File(Host.storage(), "Pictures/a.png").exists())
        // After a.png is deleted, the image list holds b.png and c.jpg, and the download list
        // still holds d.zip.
        assertEquals(2, FileScreens.mainViewModel.listFileImage.value!!.size)
        assertEquals(listOf(zip), FileScreens.mainViewModel.listFileDowload.value) // kept by the rebuild

        row(pictures, "b").performClick()
        assertEquals(Intent.ACTION_VIEW, FileScreens.nextStart()!!.action)
        Host.close(detail)
        // Closing the screen must remove every observer of the selection live data.
        assertFalse(selected.hasObservers())
    }

    @Test
    fun aTabShowsTenFilesAndTenMoreEachTimeItIsScrolledToItsEnd() {
        // Makes n10 to n34, 25 files in all.
        for (i in 10..34) file("Notes/n$i.txt")
        val detail = openCategory("Documents")
        val list = page(detail, "Notes")
        val counts = mutableListOf(list.adapter!!.itemCount)
        repeat(3) {
            list.scrollBy(0, 100_000); FileScreens.pass()
            counts += list.adapter!!.itemCount
        }
        // Pages of ten give 10, then 20, then the last 5 make 25, and a scroll past the end adds
        // nothing.
        assertEquals(listOf(10, 20, 25, 25), counts)
    }
}
