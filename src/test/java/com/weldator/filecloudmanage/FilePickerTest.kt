/*
 * Tests FileManagerActivity, the local picker, in its MULTI_CHOOSE, SINGLE_CHOOSE and OPEN_FILE
 * modes. Each test creates files under the storage root from Host.storage() with file(), which
 * records each top-level entry so tearDown can delete it. The test then opens the picker with
 * open() and reads rows, titles and check marks from the RecyclerView's attached child views. Each
 * tap, click and menu choice calls pass() after acting, and chosen paths come back in the activity
 * result under the "list file select" extra. The expected lists put dot entries first and capitals
 * before lower case, e.g. "Sub" before "a.pdf" and ".secret.pdf" before "Documents".
 */
package com.weldator.filecloudmanage

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.obtavex.filemanager.Host
import com.obtavex.filemanager.FileScreens
import com.obtavex.filemanager.FileScreens.pass
import com.weldator.baseproject.utils.PreferencesUtils
import com.weldator.filecloudmanage.activity.fileManager.FileManagerActivity
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File

/** J9: the local file picker the cloud screens open to choose files to upload. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1000dp")
class FilePickerTest {
    /** The picker browses from the shared storage root, as it reads it itself. */
    private val root: File get() = Host.storage()
    /**
     * Entries every root listing below expects besides the ones a test creates, so they are
     * present after setUp's cleanStorage.
     */
    private val publicFolders = listOf("Documents", "Download", "Movies", "Music", "Pictures")
    /**
     * Top-level files and folders made by file(); the same folder may be added more than once when
     * two files share it.
     */
    private val made = mutableListOf<File>()

    @Before
    fun setUp() {
        FileScreens.cleanStorage()
    }

    @After
    fun tearDown() {
        // Deleting the top-level entry removes everything file() made beneath it.
        made.forEach { it.deleteRecursively() }
        stopKoin()
    }

    /**
     * "Docs/Sub/c.doc" creates Docs/Sub, writes "x" to c.doc and records root/Docs; a path with no
     * slash such as "top.pdf" records the file itself, because substringBefore returns the whole
     * string when the slash is missing.
     */
    private fun file(path: String) = File(root, path).apply {
        parentFile!!.mkdirs()
        writeText("x")
        made += File(root, path.substringBefore('/'))
    }

    private fun open(action: String): FileManagerActivity {
        val intent = Intent(Host.app, FileManagerActivity::class.java).setAction(action)
        return Robolectric.buildActivity(FileManagerActivity::class.java, intent).setup().get().also { pass() }
    }

    /**
     * childCount counts attached child views only, not the adapter's items, so the lists read here
     * are the rows laid out on the screen size set in the class's Config.
     */
    private fun rows(a: Activity): List<View> = a.findViewById<RecyclerView>(R.id.rcv_all_file)
        .let { list -> (0 until list.childCount).map { list.getChildAt(it) } }

    private fun titles(a: Activity) = rows(a).map { it.findViewById<TextView>(R.id.tv_title).text.toString() }

    /**
     * A missing title fails with the titles that are shown, so the failure message shows what the
     * list held.
     */
    private fun row(a: Activity, title: String) =
        rows(a).firstOrNull { it.findViewById<TextView>(R.id.tv_title).text == title } ?: error("no '$title' in ${titles(a)}")

    private fun tap(a: Activity, title: String) = row(a, title).performClick().also { pass() }

    /**
     * isShown is true only when the check mark and all its ancestors are visible, so rows whose
     * mark is hidden are left out.
     */
    private fun checked(a: Activity) =
        rows(a).filter { it.findViewById<View>(R.id.im_checked).isShown }.map { it.findViewById<TextView>(R.id.tv_title).text.toString() }

    private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick().also { pass() }

    private fun menuItem(a: Activity, id: Int) = a.findViewById<Toolbar>(R.id.toolbar_deteail).menu.findItem(id)

    private fun chooseMenu(a: Activity, id: Int) = a.onOptionsItemSelected(menuItem(a, id)).also { pass() }

    /**
     * The result intent is null until the picker sets one, and calling this before then throws,
     * which is why the empty-choice test checks resultIntent itself.
     */
    private fun result(a: Activity) = shadowOf(a).resultIntent.getStringArrayListExtra("list file select")

    @Test
    fun multiChooseBrowsesIntoAFolderAndDoneReturnsTheChosenFiles() {
        file("Docs/a.pdf"); file("Docs/b.txt"); file("Docs/Sub/c.doc"); file("top.pdf")
        val picker = open(FileManagerActivity.MULTI_CHOOSE)
        // The root listing has no "..." row, only file()'s entries and the public folders.
        assertEquals(listOf("Docs") + publicFolders + "top.pdf", titles(picker))
        tap(picker, "Docs")
        // Inside a folder the parent entry "..." comes first, and c.doc, which is in Sub, is not
        // listed at this level.
        assertEquals(listOf("...", "Sub", "a.pdf", "b.txt"), titles(picker))
        assertEquals("Docs", picker.findViewById<Toolbar>(R.id.toolbar_deteail).title)
        tap(picker, "a.pdf")
        tap(picker, "b.txt")
        assertEquals(listOf("a.pdf", "b.txt"), checked(picker))
        click(picker, R.id.btn_done)
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        // Done returns absolute paths under the storage root, in the order the files were checked.
        assertEquals(listOf("$root/Docs/a.pdf", "$root/Docs/b.txt"), result(picker))
        assertTrue(picker.isFinishing)
    }

    @Test
    fun singleChooseReturnsTheTappedFileAndOpenFileModeOpensIt() {
        file("top.pdf")
        val single = open(FileManagerActivity.SINGLE_CHOOSE)
        tap(single, "top.pdf")
        // In SINGLE_CHOOSE the tap alone ends the choice, with no Done click.
        assertEquals(Activity.RESULT_OK, shadowOf(single).resultCode)
        assertEquals(listOf("$root/top.pdf"), result(single))
        assertTrue(single.isFinishing)

        val viewer = open(FileManagerActivity.OPEN_FILE)
        tap(viewer, "top.pdf")
        val opened = shadowOf(Host.app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        // OPEN_FILE starts an ACTION_VIEW intent with the PDF MIME type, while the picker stays
        // open and marks nothing.
        assertEquals("application/pdf", opened.type)
        assertFalse(viewer.isFinishing)
        assertTrue(checked(viewer).isEmpty())
    }

    @Test
    fun hiddenEntriesFollowThePreferenceAcrossScreens() {
        file(".secret.pdf"); file(".Hid/x.pdf"); file("top.pdf")
        val picker = open(FileManagerActivity.MULTI_CHOOSE)
        assertEquals(publicFolders + "top.pdf", titles(picker))
        assertEquals(picker.getString(R.string.show_hide_file), menuItem(picker, R.id.action_show_hide_file).title)
        chooseMenu(picker, R.id.action_show_hide_file)
        assertEquals(listOf(".Hid", ".secret.pdf") + publicFolders + "top.pdf", titles(picker))
        assertEquals(picker.getString(R.string.stop_show_hide_file), menuItem(picker, R.id.action_show_hide_file).title)
        // The choice is stored under "is show file hidden", which the new picker opened below
        // reads back.
        assertTrue(PreferencesUtils.getBoolean("is show file hidden", false))

        val again = open(FileManagerActivity.MULTI_CHOOSE)
        // The second picker starts with hidden entries shown and offers the stop_show_hide_file
        // title; choosing it hides them again.
        assertEquals(listOf(".Hid", ".secret.pdf") + publicFolders + "top.pdf", titles(again))
        assertEquals(again.getString(R.string.stop_show_hide_file), menuItem(again, R.id.action_show_hide_file).title)
        chooseMenu(again, R.id.action_show_hide_file)
        assertEquals(publicFolders + "top.pdf", titles(again))
    }

    @Test
    fun parentEntryComesFirstLeadsUpAndIsNeverSelectedAndHomeReturnsToTheRoot() {
        file("Docs/Sub/c.doc"); file("Docs/a.pdf")
        val picker = open(FileManagerActivity.MULTI_CHOOSE)
        tap(picker, "Docs"); tap(picker, "Sub")
        assertEquals(listOf("...", "c.doc"), titles(picker))
        assertEquals(picker.getString(R.string.parent_folder), row(picker, "...").findViewById<TextView>(R.id.tv_description).text)
        tap(picker, "c.doc")
        // While a file is checked, tapping "..." neither goes up nor checks the entry, so the list
        // and the single mark stay.
        tap(picker, "...")
        assertEquals(listOf("...", "c.doc"), titles(picker))
        assertEquals(listOf("c.doc"), checked(picker))
        // The selection title reads chosen over selectable: c.doc is 1 of the 1 entry besides
        // "...".
        assertEquals("1/1", picker.findViewById<Toolbar>(R.id.toolbar_select).title)

        picker.onBackPressed(); pass()
        // The back press ends the selection, clearing the marks and hiding Done, without leaving
        // the folder.
        assertTrue(checked(picker).isEmpty())
        assertFalse(picker.findViewById<View>(R.id.btn_done).isShown)
        tap(picker, "...")
        assertEquals(listOf("...", "Sub", "a.pdf"), titles(picker))
        tap(picker, "...")
        // At the root there is no "..." entry, and the toolbar shows the internal_storage title
        // instead of a folder name.
        assertEquals(listOf("Docs") + publicFolders, titles(picker))
        assertEquals(picker.getString(R.string.internal_storage), picker.findViewById<Toolbar>(R.id.toolbar_deteail).title)
        tap(picker, "Docs"); tap(picker, "Sub")
        // The home action goes straight back to the root from two levels down.
        chooseMenu(picker, R.id.action_home)
        assertEquals(listOf("Docs") + publicFolders, titles(picker))
        assertEquals(picker.getString(R.string.internal_storage), picker.findViewById<Toolbar>(R.id.toolbar_deteail).title)
    }

    @Test
    fun selectAllTakesFilesOnlyAndDoneWithNothingChosenShowsTheError() {
        file("Docs/Sub/c.doc"); file("Docs/a.pdf"); file("Docs/b.txt")
        val picker = open(FileManagerActivity.MULTI_CHOOSE)
        tap(picker, "Docs")
        tap(picker, "a.pdf")
        click(picker, R.id.action_select)
        // Select all adds b.txt to the already checked a.pdf, but leaves Sub and "..." unchecked.
        assertEquals(listOf("a.pdf", "b.txt"), checked(picker))
        // The count is 2 over 3: the two files are chosen, and Sub counts among the three entries
        // even though select all skipped it.
        assertEquals("2/3", picker.findViewById<Toolbar>(R.id.toolbar_select).title)

        // A second click on the same action clears every mark.
        click(picker, R.id.action_select)
        assertTrue(checked(picker).isEmpty())
        click(picker, R.id.btn_done)
        assertEquals(picker.getString(R.string.error_choose_least_item), ShadowToast.getTextOfLatestToast())
        assertFalse(picker.isFinishing)
        // Done with nothing chosen shows error_choose_least_item, keeps the picker open and sets
        // no result.
        assertNull(shadowOf(picker).resultIntent)
    }
}
