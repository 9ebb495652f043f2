/*
 * Checks the main screen's Files tab: the free-space text, the recent-files strip and its detail
 * screen, the rate row, the empty ad slots and the size of each category. Files are made with
 * FileScreens.file, sized sparsely and dated back by a given age, before openMain launches the app
 * with storage granted, so the scan finds them. Disk figures come from ShadowStatFs. The last test
 * runs with native graphics so a real PNG can be decoded for its thumbnail.
 */
package com.obtavex.filemanager

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obtavex.filemanager.FileScreens.HOUR
import com.obtavex.filemanager.FileScreens.file
import com.obtavex.filemanager.FileScreens.texts
import com.obtavex.filemanager.screen.category.CategoryChildFragment
import com.obtavex.filemanager.screen.category.CategoryDetailActivity
import com.obtavex.filemanager.screen.main.MainActivity
import com.obtavex.filemanager.screen.main.files.FilesFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowStatFs
import java.awt.image.BufferedImage
import javax.imageio.ImageIO

/** J2, the Files tab: free space, category sizes, the recent files and what a tap on them opens. */
@RunWith(RobolectricTestRunner::class)
class FilesTabTest {
    @After
    fun tearDown() {
        FileScreens.cleanStorage()
        stopKoin()
    }

    private fun filesView(main: MainActivity): View =
        main.supportFragmentManager.fragments.first { it is FilesFragment }.requireView()

    @Test
    fun showsFreeSpaceOpensARecentFileAndTheStorePageAndLeavesAdSlotsEmpty() {
        // Registers 100 total, free and available blocks for the root; at the shadow's 4096-byte
        // block size that is 409600 bytes, shown as 400.00 KB free.
        ShadowStatFs.registerStats("/", 100, 100, 100)
        // 1536 bytes, dated one hour back, so it falls inside the recent window.
        file("Movies/clip.mp4", 1536, HOUR)
        val main = FileScreens.openMain()
        assertTrue(Host.visibleTexts(main).contains("400.00 KB free"))
        val files = filesView(main)
        val recent = files.findViewById<RecyclerView>(R.id.rcv_folder)
        FileScreens.row(recent, "clip", R.id.tv_name).performClick()
        val open = FileScreens.nextStart()!!
        assertEquals(Intent.ACTION_VIEW, open.action)
        // The type is video/mp4, taken from the file's extension.
        assertEquals("video/mp4", open.type)
        assertTrue(open.data.toString().endsWith("/Movies/clip.mp4"))

        files.findViewById<View>(R.id.layout_rate).performClick()
        assertEquals("https://play.google.com/store/apps/details?id=com.obtavex.filemanager",
            FileScreens.nextStart()!!.data.toString())
        // Neither ad slot gets any child view.
        assertEquals(0, files.findViewById<ViewGroup>(R.id.ln_ads_1).childCount + files.findViewById<ViewGroup>(R.id.ln_ads_2).childCount)

        val vm = FileScreens.mainViewModel
        Host.close(main)
        // Closing the main screen must leave none of these category live data observed.
        assertTrue(listOf(vm.listFileRecent, vm.listFileDowload, vm.listFileImage, vm.listFileVideo, vm.listFileAudio, vm.listFileDocument).none { it.hasObservers() })
    }

    @Test
    fun recentIsModifiedInTheLast24HoursNewestFirstAtMostFourRowsAllInItsDetail() {
        for (h in listOf(3, 1, 5, 2, 4)) file("Recent/r$h.txt", ageMs = h * HOUR)
        // edge is 23 h 50 min old and still counts as recent; old is 24 h 1 min old and does not.
        file("Recent/edge.txt", ageMs = 23 * HOUR + 50 * 60_000)
        file("Recent/old.txt", ageMs = 24 * HOUR + 60_000)
        val main = FileScreens.openMain()
        val recent = filesView(main).findViewById<RecyclerView>(R.id.rcv_folder)
        // Of the six recent files, r1 to r5 and edge, the strip shows the four newest, r1 to r4.
        assertEquals(listOf("r1", "r2", "r3", "r4"), texts(recent, R.id.tv_name))

        filesView(main).findViewById<View>(R.id.iv_recent_detail).performClick()
        val detail = Host.startNext() as CategoryDetailActivity
        FileScreens.pass()
        assertTrue(Host.visibleTexts(detail).contains("Recent files"))
        val page = detail.supportFragmentManager.fragments.first { it is CategoryChildFragment }.requireView().findViewById<RecyclerView>(R.id.rcv_folder)
        // The detail holds all six recent files, and old.txt is not among them.
        assertEquals(6, page.adapter!!.itemCount)
    }

    /** A real image is decoded for its thumbnail with native graphics, as the start command draws. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun categorySizesAreTheSumOfTheirFilesAndAnEmptyCategoryShowsNone() {
        file("Download/d.zip", 300)
        // ImageIO writes a real 4×4 PNG over the 10-byte file, so its size is whatever the encoder
        // produced, read back with length().
        val png = file("Pictures/a.png").apply { ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", this) }
        file("DCIM/Camera/b.PNG", 250)
        file("Music/s.mp3", 1536)
        file("Documents/x.pdf", 1000)
        // Documents sums x.pdf and y.docx: 1000 + 24 = 1024 B, shown as 1.00 KB; Music's 1536 B
        // likewise shows as 1.50 KB.
        file("notes/y.docx", 24)
        // A hidden image is left out of the Images size, which is only the PNG plus the 250-byte
        // b.PNG.
        file("Pictures/.hidden.png", 5000)
        val main = FileScreens.openMain()
        val categories = main.findViewById<RecyclerView>(R.id.rcv_categories)
        FileScreens.until { texts(categories).size == 6 }
        val sizes = FileScreens.rows(categories).associate {
            it.findViewById<TextView>(R.id.tv_title).text.toString() to
                it.findViewById<TextView>(R.id.tv_size).let { s -> if (s.visibility == View.VISIBLE) s.text.toString() else "" }
        }
        // Videos and Apps have no files, and their size view is hidden, which is mapped to an
        // empty string.
        assertEquals(mapOf("Downloads" to "300 B", "Images" to "${png.length() + 250} B", "Videos" to "", "Audio" to "1.50 KB",
            "Documents" to "1.00 KB", "Apps" to ""), sizes)
    }
}
