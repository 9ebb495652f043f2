/*
 * Launch tests driven through Host.launch. With storage granted, the splash finishes, the main
 * screen opens with its two tabs, and the seeded files appear in the category sizes and the apk
 * list. With storage refused, the splash finishes and nothing else opens. tearDown stops the
 * global Koin context that the test's app used, so the next test starts from none.
 */
package com.obtavex.filemanager

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.obtavex.filemanager.FileScreens.file
import com.obtavex.filemanager.screen.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

/** J1: the app starts, asks for storage, scans it and opens the main screen; a refusal closes it. */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @After
    fun tearDown() {
        FileScreens.cleanStorage()
        stopKoin()
    }

    @Test
    fun grantedStorageOpensFilesAndFavoritesWithTheScannedFilesCounted() {
        file("Pictures/cat.png", 2048)
        val apk = file("Download/tool.apk", 300)
        val (splash, next) = Host.launch(grant = true)
        assertTrue(splash.isFinishing)
        val main = next as MainActivity
        val tabs = main.findViewById<TabLayout>(R.id.tablayout)
        assertEquals(listOf("Files", "Favorites"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        val categories = main.findViewById<RecyclerView>(R.id.rcv_categories)
        // This is polled because the sizes fill in after the scan. The 2048-byte picture is
        // expected as 2.00 KB, that is 2048 / 1024 with two decimals.
        FileScreens.until { FileScreens.row(categories, "Images").findViewById<TextView>(R.id.tv_size).text == "2.00 KB" }
        assertEquals(listOf(apk), FileScreens.mainViewModel.listFileApk.value)
    }

    @Test
    fun refusedStorageClosesTheApp() {
        val (splash, next) = Host.launch(grant = false)
        assertTrue(splash.isFinishing)
        assertNull(next)
        // generateSequence drains every started intent until nextStart gives null, and none of
        // them may name MainActivity.
        assertTrue(generateSequence { FileScreens.nextStart() }.none { it.component?.className == MainActivity::class.java.name })
    }
}
