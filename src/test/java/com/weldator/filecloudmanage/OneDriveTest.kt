/*
 * Drives the OneDrive screen end to end against the local Graph service, using its own
 * storage-based helpers instead of CloudScreen's download and notification ones. setUp clears the
 * notification helper's instance, calls Host.storage() and starts LocalClouds; tearDown stops
 * them, resets the sign-in stub and deletes the Download and up folders. Each test sets the
 * Microsoft account, opens the entry and acts on OneDriveActivity. Downloads follow a permission
 * answer and a confirm, uploads hand picked paths back as the picker's result, and results are
 * read from toasts, notifications and the graph. Some tests hold the graph's monitor so transfers
 * stay pending.
 */
package com.weldator.filecloudmanage

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Environment
import android.view.View
import com.obtavex.filemanager.Host
import com.weldator.filecloudmanage.CloudScreen.addFolder
import com.weldator.filecloudmanage.CloudScreen.confirm
import com.weldator.filecloudmanage.CloudScreen.enterName
import com.weldator.filecloudmanage.CloudScreen.option
import com.weldator.filecloudmanage.CloudScreen.shows
import com.weldator.filecloudmanage.CloudScreen.tap
import com.weldator.filecloudmanage.CloudScreen.titles
import com.weldator.filecloudmanage.activity.AuthAccountActivity
import com.weldator.filecloudmanage.activity.fileManager.FileManagerActivity
import com.weldator.filecloudmanage.cloud.oneDrive.OneDriveActivity
import com.weldator.filecloudmanage.cloud.oneDrive.OneDriveHelper
import com.weldator.filecloudmanage.utlis.NotificaionUtil
import localcloud.LocalClouds
import localcloud.LocalSignIn
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File

/** J12 OneDrive through AuthAccountActivity against the local Graph, and the rules it rests on. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class OneDriveTest {
    private val graph get() = LocalClouds.graph
    private val storage: File get() = Environment.getExternalStorageDirectory()
    /**
     * Downloads are expected in Download/<folder_save> under the external storage directory, e.g.
     * final.pdf is read from there.
     */
    private val saved: File get() = File(storage, "${Environment.DIRECTORY_DOWNLOADS}/${Host.app.getString(R.string.folder_save)}")

    @Before
    fun setUp() {
        // The notification helper keeps the first Application it saw; each test has its own.
        NotificaionUtil::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        Host.storage()
        LocalClouds.start()
    }

    @After
    fun tearDown() {
        LocalClouds.stop()
        LocalSignIn.reset()
        // Removes the downloads and the files upload() and pick() made, so a test never finds a
        // previous one's saved copy.
        File(storage, Environment.DIRECTORY_DOWNLOADS).deleteRecursively()
        File(storage, "up").deleteRecursively()
        stopKoin()
    }

    /** Opens the OneDrive entry; the Microsoft sign-in hands over the Graph's token; returns the OneDrive screen. */
    private fun signIn(): OneDriveActivity {
        LocalSignIn.setMicrosoftAccount("me@local.test", LocalClouds.GRAPH_TOKEN)
        assertTrue(openEntry().isFinishing)
        return Host.startNext() as OneDriveActivity
    }

    /** AuthAccountActivity as AuthAccountActivity.openCloud starts it for OneDrive. */
    private fun openEntry(): AuthAccountActivity {
        val intent = Intent(Host.app, AuthAccountActivity::class.java).setAction(AuthAccountActivity.ONE_DRIVE)
        // Host.idle() lets the entry's work run, so the caller can check whether it finished.
        return Robolectric.buildActivity(AuthAccountActivity::class.java, intent).setup().get().also { Host.idle() }
    }

    /**
     * Transfers count as over once the progress bar is INVISIBLE; any other hidden state, such as
     * GONE, would not end the wait.
     */
    private fun transfersDone(a: Activity) =
        Host.waitFor { a.findViewById<View>(R.id.smoothProgressBar).visibility == View.INVISIBLE }

    /** Picks [names] (made under storage/up) in the picker the upload button opens. */
    private fun upload(a: Activity, vararg names: String) {
        a.findViewById<View>(R.id.im_upload).performClick()
        val picker = Host.startNext() as FileManagerActivity
        // Each file is created under storage/up with "text of <name>", e.g. plan.txt holds "text
        // of plan.txt", which the content check compares.
        val paths = names.map { File(storage, "up/$it").apply { parentFile!!.mkdirs(); writeText("text of $it") }.path }
        // The screen gets the result the picker would return: RESULT_OK and the paths under "list
        // file select".
        Host.answer(a, picker.intent, Activity.RESULT_OK, Intent().putStringArrayListExtra("list file select", ArrayList(paths)))
    }

    /** Title and text of each notification shown (a progress bar left behind shows as "n%"). */
    private fun notifications(): Set<Pair<String?, String?>> =
        shadowOf(Host.app.getSystemService(NotificationManager::class.java)).allNotifications.map {
            // Title and text pairs are gathered in a set, so a repeated notification counts once,
            // and comparing with a set of pairs rules out any other notification.
            it.extras.getCharSequence(Notification.EXTRA_TITLE)?.toString() to it.extras.getCharSequence(Notification.EXTRA_TEXT)?.toString()
        }.toSet()

    @Test
    fun signInBrowseCreateRenameDeleteDownloadAndUpload() {
        val docs = graph.addFolder(null, "Docs")
        graph.addFile(docs, "inner.txt", "in".toByteArray())
        val pdf = "%PDF-1.4 local report".toByteArray()
        val report = graph.addFile(null, "report.pdf", pdf)
        graph.addFile(null, "old.pdf", "x".toByteArray())
        val screen = signIn()
        shows(screen, "Docs", "report", "old")

        tap(screen, "Docs")
        shows(screen, "inner")
        screen.onBackPressed()
        shows(screen, "Docs", "report", "old")

        addFolder(screen, "Reports")
        shows(screen, "Reports", "Docs", "report", "old")
        assertNotNull(graph.find(null, "Reports"))

        option(screen, "report", R.id.menu_rename)
        enterName("final")
        shows(screen, "Reports", "Docs", "final", "old")
        // The renamed item keeps its id: the id returned when report.pdf was added is the one
        // found as final.pdf.
        assertEquals(report, graph.find(null, "final.pdf"))
        assertEquals(screen.getString(R.string.rename_success), ShadowToast.getTextOfLatestToast())
        option(screen, "old", R.id.menu_rename)
        enterName("final")
        assertEquals(screen.getString(R.string.folder_exsit), ShadowToast.getTextOfLatestToast())
        assertNotNull(graph.find(null, "old.pdf"))
        // A folder has no extension to keep: it gets the name as typed, and a taken one is refused.
        option(screen, "Reports", R.id.menu_rename)
        enterName("Yearly")
        shows(screen, "Yearly", "Docs", "final", "old")
        assertNotNull(graph.find(null, "Yearly"))
        option(screen, "Yearly", R.id.menu_rename)
        enterName("Docs")
        // Renaming the folder to Docs, which exists, is refused with the folder_exsit text.
        assertEquals(screen.getString(R.string.folder_exsit), ShadowToast.getTextOfLatestToast())

        option(screen, "old", R.id.menu_delete)
        confirm()
        shows(screen, "Yearly", "Docs", "final")
        assertNull(graph.find(null, "old.pdf"))
        assertEquals(screen.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast())

        tap(screen, "final")
        // The download starts only after the permission answer is granted and the prompt is
        // confirmed.
        Host.answerPermissions(screen, true)
        confirm()
        transfersDone(screen)
        assertArrayEquals(pdf, File(saved, "final.pdf").readBytes())
        val done = screen.getString(R.string.done)
        // Only one notification exists, titled final.pdf with the done text; a leftover progress
        // bar would add an "n%" pair.
        assertEquals(setOf("final.pdf" to done), notifications())
        // Downloaded already: a tap opens the saved copy.
        tap(screen, "final")
        val opened = shadowOf(Host.app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        // The opened file is the saved copy, its URI ending in /final.pdf.
        assertTrue(opened.data.toString().endsWith("/final.pdf"))

        tap(screen, "Docs")
        shows(screen, "inner")
        upload(screen, "notes.txt", "plan.txt")
        shows(screen, "inner", "notes", "plan")
        // The upload went into Docs, the folder that was open, with the text upload() wrote.
        assertEquals("text of plan.txt", String(graph.content(graph.find(docs, "plan.txt"))))
        // Notifications accumulate: the earlier download's entry is still there beside the two
        // uploads.
        assertEquals(setOf("final.pdf" to done, "notes.txt" to done, "plan.txt" to done), notifications())
        // A chosen file that can't be read fails alone, an empty one is sent empty, and the queue goes on.
        val later = File(storage, "up/later.txt").apply { writeText("later") }
        val empty = File(storage, "up/empty.txt").apply { writeText("") }
        // gone.txt is never created, so it can't be read; empty.txt and later.txt follow it in
        // that order.
        pick(screen, "$storage/up/gone.txt", empty.path, later.path)
        // later.txt is last in the list, so its arrival shows the queue went on past the failed
        // file.
        Host.waitFor { graph.find(docs, "later.txt") != null }
        assertArrayEquals(ByteArray(0), graph.content(graph.find(docs, "empty.txt")))
    }

    private fun pick(a: Activity, vararg paths: String) {
        a.findViewById<View>(R.id.im_upload).performClick()
        // Unlike upload(), nothing is created and the paths are passed as given, so a missing path
        // reaches the screen unchanged.
        Host.answer(a, Host.startNext()!!.intent, Activity.RESULT_OK, Intent().putStringArrayListExtra("list file select", arrayListOf(*paths)))
    }

    @Test
    fun whatIsAskedForWhileATransferRunsFollowsItOnce() {
        graph.addFile(null, "a.pdf", "first".toByteArray())
        graph.addFile(null, "b.pdf", "second".toByteArray())
        val screen = signIn()
        shows(screen, "a", "b")
        synchronized(graph) { // the server answers nothing meanwhile: a's download is under way
            tap(screen, "a")
            Host.answerPermissions(screen, true)
            // b's download is asked for while a's is held, so it can run only after a's.
            confirm()
            tap(screen, "b")
            confirm()
        }
        transfersDone(screen)
        // Once the lock was released, b's queued download ran and saved the server's bytes for
        // b.pdf.
        assertEquals("second", File(saved, "b.pdf").readText())
        synchronized(graph) { // c.txt can't be read, so d.txt's upload starts at once; e.txt is picked meanwhile
            pick(screen, "$storage/up/c.txt", File(storage, "up/d.txt").apply { parentFile!!.mkdirs(); writeText("d") }.path)
            // A notification titled d.txt appears while the graph is still held, so d's upload has
            // begun after c's failure.
            Host.waitFor { notifications().any { it.first == "d.txt" } }
            upload(screen, "e.txt")
        }
        // Each name is listed once: c.txt never reached the server, and d and e were uploaded once
        // each.
        shows(screen, "a", "b", "d", "e")
    }

    @Test
    fun anUploadQueuedInAnotherFolderGoesToThatFolder() {
        val docs = graph.addFolder(null, "Docs")
        shadowOf(Host.app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val screen = signIn()
        shows(screen, "Docs")
        synchronized(graph) { // the server answers nothing meanwhile: a's upload is under way
            upload(screen, "a.txt")
            tap(screen, "Docs")
            upload(screen, "b.txt")
        }
        // b.txt is awaited under the docs handle, the folder that was open when it was queued.
        Host.waitFor { graph.find(docs, "b.txt") != null }
        assertNotNull(graph.find(null, "a.txt"))
        // The screen, now in Docs, lists the uploaded b.
        shows(screen, "b")
    }

    @Test
    fun deleteOfAnItemTheServerNoLongerHasIsNoSuccess() {
        val id = graph.addFile(null, "gone.txt", "x".toByteArray())
        val screen = signIn()
        shows(screen, "gone")
        // Another device deletes it first.
        val elsewhere = Request.Builder().url("${graph.url()}/v1.0/me/drive/items/$id").delete()
            .header("Authorization", "Bearer ${LocalClouds.GRAPH_TOKEN}").build()
        // The Graph DELETE on the item's id answers 204 No Content on success; use closes the
        // response.
        assertEquals(204, OkHttpClient().newCall(elsewhere).execute().use { it.code() })

        option(screen, "gone", R.id.menu_delete)
        confirm()
        // The screen's delete of the item already gone must end in the toast text "Not Found", and
        // delete_success must never have been shown.
        Host.waitFor { ShadowToast.getTextOfLatestToast() == "Not Found" }
        assertFalse(ShadowToast.showedToast(screen.getString(R.string.delete_success)))
        // The entry stays listed after the failed delete.
        shows(screen, "gone")
    }

    @Test
    fun aRefusedTokenEndsEachActionInItsFailure() {
        val docs = graph.addFolder(null, "Docs")
        graph.addFile(null, "report.pdf", "pdf".toByteArray())
        val screen = signIn()
        shows(screen, "Docs", "report")
        // Keeps the server the entries were added to, because after the restart LocalClouds.graph,
        // and with it the graph getter, points to the new one.
        val before = graph
        // The services start again with new tokens: the one the app holds is refused from now on.
        LocalClouds.start()
        // Each action starts with no toast recorded and must end with an "Unauthorized" toast.
        fun refused(action: () -> Unit) {
            ShadowToast.reset()
            action()
            Host.waitFor { ShadowToast.getTextOfLatestToast() == "Unauthorized" }
        }
        refused { tap(screen, "Docs") }
        refused { addFolder(screen, "New") }
        refused { option(screen, "report", R.id.menu_rename); enterName("final") }
        refused { option(screen, "report", R.id.menu_delete); confirm() }
        tap(screen, "report")
        Host.answerPermissions(screen, true)
        confirm()
        transfersDone(screen)
        upload(screen, "notes.txt")
        val fail = screen.getString(R.string.fail)
        // Both transfers end in a fail notification, and the set comparison admits no other, such
        // as a leftover progress value.
        Host.waitFor { notifications() == setOf("report.pdf" to fail, "notes.txt" to fail) }
        shows(screen, "Docs", "report")
        // The failed download left no file in the download folder.
        assertFalse(File(saved, "report.pdf").exists())
        assertFalse(screen.isFinishing)
        // notes.txt did not reach the earlier server either.
        assertNull(before.find(docs, "notes.txt"))
    }

    @Test
    fun signInRefusedWithNoAccountShowsTheErrorAndCloses() {
        // Unlike signIn(), no Microsoft account is set before the entry opens, so the sign-in is
        // refused.
        val auth = openEntry()
        assertTrue(auth.isFinishing)
        assertFalse(ShadowToast.getTextOfLatestToast().isNullOrBlank())
        assertNull(shadowOf(Host.app).nextStartedActivity)
        // The helper keeps no authentication result.
        assertNull(OneDriveHelper.getInstance().getiAuthenticationResult())
    }
}
