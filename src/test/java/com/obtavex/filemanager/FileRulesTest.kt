/*
 * Checks the view-model rules beneath the screens. These are how MainViewModel's device scan sorts
 * files into category lists, how DetailViewModel's undo and redo stacks move, and how a rename
 * builds the new name and moves a favourite with it. The view models are driven directly, without
 * an activity, and tearDown clears storage and stops Koin.
 */
package com.obtavex.filemanager

import com.obtavex.filemanager.FileScreens.file
import com.obtavex.filemanager.FileScreens.until
import com.obtavex.filemanager.screen.detail.DetailViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import java.io.File

/** The rules J2–J4 rest on: the storage scan's classification and depth, the folder stack, rename. */
@RunWith(RobolectricTestRunner::class)
class FileRulesTest {
    @After
    fun tearDown() {
        FileScreens.cleanStorage()
        stopKoin()
    }

    @Test
    fun scanSortsFilesByTypeDownToTwoFolderLevelsAndSkipsHiddenOnes() {
        val image = file("a/B.JPG"); val word = file("x.docx"); val page = file("a/b/page.html")
        val text = file("t.txt"); val song = file("a/b/s.mp3"); val clip = file("v.mkv"); val apk = file("a/b/app.apk")
        // Files expected in no list: deep.mp3 is three folders down, the two png files are hidden
        // or inside a hidden folder, and notes.xyz has no known type.
        file("a/b/c/deep.mp3"); file(".hid/h.png"); file("a/.h.png"); file("notes.xyz")
        val vm = FileScreens.mainViewModel
        vm.getAllFileInDevice()
        // Right after the call the image list is still empty, since the walk finishes later, off
        // the main thread.
        assertTrue(vm.listFileImage.value!!.isEmpty()) // the walk runs off the main thread
        until { vm.listFileTotal.value!!.isNotEmpty() }
        // The extension matches regardless of case, so B.JPG counts as an image.
        assertEquals(setOf(image), vm.listFileImage.value!!.toSet())
        assertEquals(setOf(word, page, text), vm.listFileDocument.value!!.toSet())
        assertEquals(setOf(song), vm.listFileAudio.value!!.toSet())
        assertEquals(setOf(clip), vm.listFileVideo.value!!.toSet())
        assertEquals(setOf(apk), vm.listFileApk.value!!.toSet())
        assertEquals(setOf(image, word, page, text, song, clip, apk), vm.listFileTotal.value!!.toSet())
    }

    @Test
    fun folderStackPushesOnceGoesToACrumbAndPopsBetweenUndoAndRedo() {
        val vm = DetailViewModel(Host.app)
        val undo = vm.stackFolderUndo.value!!
        val redo = vm.stackFolderRedo.value!!
        // A path equal to the top is pushed only once, so four pushes leave three entries.
        listOf("/r", "/r", "/r/a", "/r/a/b").forEach { vm.pushDataUndo(it) }
        assertEquals(listOf("/r", "/r/a", "/r/a/b"), undo.toList())
        // popDataStack(true) moves the top of undo onto redo and makes the new top the current
        // folder; popDataStack(false) moves it back.
        vm.popDataStack(true)
        assertEquals("/r/a", vm.currentFolder)
        assertEquals(listOf("/r/a/b"), redo.toList())
        vm.popDataStack(false)
        assertEquals(listOf("/r", "/r/a", "/r/a/b"), undo.toList())
        vm.popDataStack(true)
        // goToFolder cuts undo back to the chosen crumb and empties redo.
        vm.goToFolder("/r")
        assertEquals(listOf("/r"), undo.toList())
        assertTrue(redo.isEmpty())
        // A push after a back step clears redo, so /r/c is gone for good.
        vm.pushDataUndo("/r/c"); vm.popDataStack(true); vm.pushDataUndo("/r/d")
        assertEquals(listOf("/r", "/r/d"), undo.toList())
        assertTrue(redo.isEmpty())
    }

    @Test
    fun renameReplacesOnlyTheBaseNameAndTheFavouriteFollows() {
        val vm = DetailViewModel(Host.app)
        val dir = File(Host.storage(), "Down")
        vm.renameFile("b", file("Down/a.apk"))
        // Only the part after the last dot is kept, so my.report.txt becomes final.txt.
        vm.renameFile("final", file("Down/my.report.txt"))
        // The file's base name equals its folder's name, and the final listing of Down shows that
        // the rename changed only the file.
        val pdf = file("Down/Down.pdf")
        vm.addFavorite(pdf)
        until { vm.isFavorite(pdf.path) }
        vm.renameFile("memo", pdf)
        until { vm.isFavorite(File(dir, "memo.pdf").path) }
        assertFalse(vm.isFavorite(pdf.path))
        assertEquals(listOf("b.apk", "final.txt", "memo.pdf"), dir.list()!!.sorted())
    }
}
