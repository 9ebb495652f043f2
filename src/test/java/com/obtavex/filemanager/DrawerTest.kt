/*
 * Opens the main screen's drawer with the menu button once for each entry, clicks the entry and
 * waits for the drawer to close, then checks that the search button starts SearchActivity.
 */
package com.obtavex.filemanager

import android.view.Gravity
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import com.obtavex.filemanager.screen.main.MainActivity
import com.obtavex.filemanager.screen.search.SearchActivity
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

/** J8: the drawer of the main screen and its search button. */
@RunWith(RobolectricTestRunner::class)
class DrawerTest {
    @After
    fun tearDown() = stopKoin()

    @Test
    fun menuOpensDrawerEachEntryClosesItAndSearchOpensSearch() {
        val main = Host.launch().second as MainActivity
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        val entries = listOf(R.id.ln_clean, R.id.ln_share_file, R.id.ln_safe_folder, R.id.ln_setting, R.id.ln_help, R.id.tv_policy)
        for (entry in entries) {
            main.findViewById<View>(R.id.iv_menu).performClick()
            // The drawer does not open at once on the click; frames waits through up to a second
            // of drawn frames for it.
            FileScreens.frames(main) { drawer.isDrawerOpen(Gravity.START) }
            main.findViewById<View>(entry).performClick()
            // isDrawerVisible stays true while any part of the drawer still shows, so this waits
            // until it has fully slid shut.
            FileScreens.frames(main) { !drawer.isDrawerVisible(Gravity.START) }
        }
        main.findViewById<View>(R.id.iv_search).performClick()
        assertTrue(Host.startNext() is SearchActivity)
    }
}
