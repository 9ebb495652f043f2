/*
 * Search tests. Each one seeds files with distinct ages, opens SearchActivity from the main
 * screen, and compares the shown names against exact lists, newest first, polling with until while
 * the filters apply. The query and the type, time and size chips combine, and tapping a selected
 * chip again drops its filter. Deletion and favourites act either on one row's menu or on a
 * long-press selection.
 */
package com.obtavex.filemanager

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.obtavex.filemanager.FileScreens.file
import com.obtavex.filemanager.FileScreens.marked
import com.obtavex.filemanager.FileScreens.menu
import com.obtavex.filemanager.FileScreens.menuTitle
import com.obtavex.filemanager.FileScreens.pass
import com.obtavex.filemanager.FileScreens.pick
import com.obtavex.filemanager.FileScreens.row
import com.obtavex.filemanager.FileScreens.texts
import com.obtavex.filemanager.FileScreens.until
import com.obtavex.filemanager.adapter.SearchTitleAdapter
import com.obtavex.filemanager.screen.search.SearchActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

/** J6: Search over the files the scan found. */
@RunWith(RobolectricTestRunner::class)
class SearchTest {
    /**
     * These are ages in milliseconds for file's ageMs, so the expected order follows the offsets,
     * smallest first.
     */
    private val hour = 3_600_000L
    private val day = 24 * hour

    @After
    fun tearDown() {
        stopKoin()
        FileScreens.cleanStorage()
    }

    /** Starts the app and opens Search from the main screen's search button. */
    private fun openSearch(): SearchActivity {
        // launch returns the main activity second; its search button asks for SearchActivity,
        // which startNext then builds.
        Host.launch().second!!.findViewById<View>(R.id.iv_search).performClick()
        return Host.startNext() as SearchActivity
    }

    /** Taps the chip titled [title], scrolling the chip row to it first. */
    private fun chip(search: SearchActivity, title: String) {
        val chips = search.findViewById<RecyclerView>(R.id.rcv_title_search)
        // The chip's row has to be laid out before row can find it, so the list is scrolled to the
        // adapter index whose title resource reads as title.
        chips.scrollToPosition((chips.adapter as SearchTitleAdapter).list.indexOfFirst { search.getString(it.title) == title })
        pass()
        row(chips, title).performClick()
        pass()
    }

    @Test
    fun nameFilterChipSelectAndDelete() {
        file("Pictures/sunset.jpg", ageMs = hour)
        val sunrise = file("Music/sunrise.mp3", ageMs = 2 * hour)
        file("Documents/notes.pdf", ageMs = 3 * hour)
        val search = openSearch()
        val found = FileScreens.list(search)
        until(listOf("sunset", "sunrise", "notes")) { texts(found) }

        val query = search.findViewById<EditText>(R.id.edt_input)
        "sunx".forEach { query.append(it.toString()) }
        until(emptyList<String>()) { texts(found) }
        // Removing index 3, the x, leaves sun, which matches sunset and sunrise but not notes.
        query.text!!.delete(3, 4)
        until(listOf("sunset", "sunrise")) { texts(found) }
        chip(search, "Images")
        until(listOf("sunset")) { texts(found) }
        // Tapping the same chip again lifts the type filter.
        chip(search, "Images")
        until(listOf("sunset", "sunrise")) { texts(found) }

        // A long press starts the selection, which shows the delete button.
        row(found, "sunrise").performLongClick()
        pass()
        assertTrue(search.findViewById<View>(R.id.iv_delete).isShown)
        search.findViewById<View>(R.id.iv_delete).performClick()
        FileScreens.positive()
        until(listOf("sunset")) { texts(found) }
        // The file is gone from disk, not only from the list.
        assertFalse(sunrise.exists())
        Host.close(search)
        // Closing destroys the activity, after which the view model's selection LiveData keeps no
        // observer.
        assertFalse(search.viewModel.lstFolderSelected.hasObservers())
    }

    @Test
    fun thisWeekAndLargeFileChips() {
        // Large file by the code's rule: length / 1000 > 10240, so 10,241,000 bytes is large and
        // 10,240,999 bytes is not.
        file("Documents/bignew.pdf", 10_241_000, ageMs = day)
        file("Documents/almostnew.pdf", 10_240_999, ageMs = 2 * day)
        // Files eight and nine days old fall outside This week, while those one and two days old
        // fall inside.
        file("Documents/smallold.pdf", 10, ageMs = 8 * day)
        file("Documents/bigold.pdf", 10_241_000, ageMs = 9 * day)
        val search = openSearch()
        val found = FileScreens.list(search)
        until(listOf("bignew", "almostnew", "smallold", "bigold")) { texts(found) }
        chip(search, "This week")
        until(listOf("bignew", "almostnew")) { texts(found) }
        chip(search, "Large files")
        // Both chips apply together, so recent and large leaves bignew alone.
        until(listOf("bignew")) { texts(found) }
        chip(search, "This week")
        // Tapping This week again removes the time filter, so both large files show, with bignew
        // first as the newer.
        until(listOf("bignew", "bigold")) { texts(found) }
    }

    @Test
    fun favouriteToggleForOneFileAndForASelection() {
        file("Documents/alpha.pdf", ageMs = hour)
        file("Documents/beta.pdf", ageMs = 2 * hour)
        val search = openSearch()
        val found = FileScreens.list(search)
        until(listOf("alpha", "beta")) { texts(found) }
        // One item id carries both actions, and its title tells which one the menu will do.
        val add = search.getString(R.string.add_favorite)
        val remove = search.getString(R.string.remove_favorite)

        // One file: added.
        menu(found, "alpha", R.id.menu_add_favorite)
        until(listOf("alpha")) { marked(found) }
        // A selection not all favourite: the missing ones are added, none removed.
        row(found, "alpha").performLongClick()
        pass()
        row(found, "beta").performClick()
        pass()
        search.findViewById<View>(R.id.iv_more).performClick()
        assertEquals(add, menuTitle(R.id.menu_add_favorite))
        pick(R.id.menu_add_favorite)
        until(listOf("alpha", "beta")) { marked(found) }
        // One file already favourite: removed.
        row(found, "alpha").findViewById<View>(R.id.iv_more).performClick()
        assertEquals(remove, menuTitle(R.id.menu_add_favorite))
        pick(R.id.menu_add_favorite)
        until(listOf("beta")) { marked(found) }
        // A selection all favourite: all removed.
        row(found, "beta").performLongClick()
        pass()
        search.findViewById<View>(R.id.iv_more).performClick()
        assertEquals(remove, menuTitle(R.id.menu_add_favorite))
        pick(R.id.menu_add_favorite)
        until(emptyList<String>()) { marked(found) }
    }
}
