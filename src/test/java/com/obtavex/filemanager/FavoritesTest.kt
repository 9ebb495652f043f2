/*
 * Checks the main screen's Favourites tab, which lists files whose paths are stored through
 * ManagerRepository. Favourites are added either from the search screen's row menus or straight
 * into the repository with runBlocking. Then tab 1 is shown and its list is polled. The tests
 * cover newest-first order, opening a file, a failed open reported by a toast, removal through the
 * same menu item, dropping entries whose file is gone, and renaming. setUp touches storage before
 * launch, and tearDown stops Koin and clears storage.
 */
package com.obtavex.filemanager

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.obtavex.filemanager.FileScreens.file
import com.obtavex.filemanager.FileScreens.menu
import com.obtavex.filemanager.FileScreens.marked
import com.obtavex.filemanager.FileScreens.texts
import com.obtavex.filemanager.FileScreens.until
import com.obtavex.filemanager.database.repository.ManagerRepository
import com.obtavex.filemanager.model.FileFavoriteModel
import com.obtavex.filemanager.screen.main.MainActivity
import com.obtavex.filemanager.screen.main.favorites.FavoriteFragment
import com.obtavex.filemanager.screen.search.SearchActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** J5: the Favourites tab over the FileFavoriteModel table. */
@RunWith(RobolectricTestRunner::class)
class FavoritesTest {
    @Before
    fun setUp() { Host.storage() }

    @After
    fun tearDown() {
        stopKoin()
        FileScreens.cleanStorage()
    }

    /**
     * Looked up in the current Koin container on each access rather than kept, because tearDown
     * stops Koin.
     */
    private val table get() = GlobalContext.get().get<ManagerRepository>()

    private fun favouritesTab(main: MainActivity): RecyclerView {
        main.findViewById<TabLayout>(R.id.tablayout).getTabAt(1)!!.view.performClick()
        FileScreens.pass()
        return FileScreens.fragmentList(main, FavoriteFragment::class.java)
    }

    @Test
    fun favouritesAddedInSearchShowNewestFirstOpenAndRemove() {
        file("Download/first.txt")
        file("Download/second.txt")
        val main = Host.launch().second as MainActivity
        main.findViewById<View>(R.id.iv_search).performClick()
        val search = Host.startNext() as SearchActivity
        val found = FileScreens.list(search)
        until(listOf("first", "second")) { texts(found).sorted() }
        menu(found, "first", R.id.menu_add_favorite)
        // Waits for the mark on first before adding second, so the two inserts happen in that
        // order.
        until(listOf("first")) { marked(found) }
        menu(found, "second", R.id.menu_add_favorite)
        until(listOf("first", "second")) { marked(found).sorted() }
        search.findViewById<View>(R.id.iv_back).performClick()

        val favourites = favouritesTab(main)
        // second was added last and is listed first.
        until(listOf("second", "first")) { texts(favourites) }
        FileScreens.row(favourites, "first").performClick()
        val open = FileScreens.nextStart()!!
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertTrue(open.data.toString().endsWith("first.txt"))
        // checkActivities(true) makes Robolectric throw when no activity resolves a start, which
        // the app must report with the cant_open_file toast; it is turned off again afterwards.
        shadowOf(Host.app).checkActivities(true)
        menu(favourites, "first", R.id.menu_open)
        assertEquals(main.getString(R.string.cant_open_file), ShadowToast.getTextOfLatestToast())
        shadowOf(Host.app).checkActivities(false)

        // The add-favourite item on a row that is already a favourite removes it.
        menu(favourites, "second", R.id.menu_add_favorite)
        until(listOf("first")) { texts(favourites) }
        main.supportFragmentManager.run { beginTransaction().detach(fragments.first { it is FavoriteFragment }).commitNow() }
        // Detaching the fragment must drop its observer of liveDataFavorite.
        assertFalse(main.viewModel.liveDataFavorite.hasObservers())
    }

    @Test
    fun favouritesOfMissingFilesArePruned() {
        val kept = file("Download/kept.txt")
        val gone = file("Download/gone.txt")
        runBlocking { table.insertFavorite(listOf(FileFavoriteModel(kept.path), FileFavoriteModel(gone.path))) }
        // The file is deleted after its favourite is stored, so the tab must leave it out and the
        // table must lose its row.
        gone.delete()
        val favourites = favouritesTab(Host.launch().second as MainActivity)
        until(listOf("kept")) { texts(favourites) }
        // checkFavoriteExist must come back null once the stale entry is removed.
        until(null) { table.checkFavoriteExist(gone.path) }
    }

    @Test
    fun renamedFavouriteStaysAFavourite() {
        val load = file("Download/load.txt")
        runBlocking { table.insertFavorite(listOf(FileFavoriteModel(load.path))) }
        val favourites = favouritesTab(Host.launch().second as MainActivity)
        until(listOf("load")) { texts(favourites) }
        menu(favourites, "load", R.id.menu_rename)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.edt_input_name).setText("memo")
        dialog.findViewById<View>(R.id.tv_positive).performClick()
        until(listOf("memo")) { texts(favourites) }
        // The rename keeps .txt and carries the favourite to the new path, so memo is still
        // listed.
        assertTrue(File(load.parent, "memo.txt").exists())
    }
}
