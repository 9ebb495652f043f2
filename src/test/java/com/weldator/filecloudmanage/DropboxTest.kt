/*
 * Drives the Dropbox screen end to end under Robolectric against the local Dropbox server. Each
 * test seeds the server through the dropbox property and signs in through AuthAccountActivity to
 * reach DropboxActivity. It then acts on the screen with CloudScreen's helpers and checks what the
 * screen shows (titles, toasts, notifications, saved and opened files) and the paths and bytes the
 * server holds. setUp starts CloudScreen, and tearDown stops it before stopping Koin. Where a
 * transfer must stay pending, a test holds the server's monitor in a synchronized block, and the
 * refused-token test swaps in a server built by CloudScreen.revoke.
 */
package com.weldator.filecloudmanage

import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.obtavex.filemanager.Host
import com.weldator.filecloudmanage.CloudScreen.addFolder
import com.weldator.filecloudmanage.CloudScreen.confirm
import com.weldator.filecloudmanage.CloudScreen.download
import com.weldator.filecloudmanage.CloudScreen.enterName
import com.weldator.filecloudmanage.CloudScreen.notifications
import com.weldator.filecloudmanage.CloudScreen.notified
import com.weldator.filecloudmanage.CloudScreen.opened
import com.weldator.filecloudmanage.CloudScreen.option
import com.weldator.filecloudmanage.CloudScreen.saved
import com.weldator.filecloudmanage.CloudScreen.settled
import com.weldator.filecloudmanage.CloudScreen.shows
import com.weldator.filecloudmanage.CloudScreen.tap
import com.weldator.filecloudmanage.CloudScreen.toast
import com.weldator.filecloudmanage.activity.AuthAccountActivity
import com.weldator.filecloudmanage.cloud.dropbox.DropboxActivity
import com.weldator.filecloudmanage.cloud.dropbox.DropboxViewModel
import localcloud.DropboxServer
import localcloud.LocalClouds
import localcloud.LocalSignIn
import localcloud.ShadowGoogleAuthUtil
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** J11: Dropbox through AuthAccountActivity and its screen, against the local Dropbox server. */
@RunWith(RobolectricTestRunner::class)
@Config( // as GoogleDriveTest's, so that both run in one sandbox
    shadows = [ShadowGoogleAuthUtil::class, RecordingNotificationManager::class],
    instrumentedPackages = ["com.google.android.gms.auth.GoogleAuthUtil"]
)
class DropboxTest {
    /**
     * A getter, not a stored field: each use reads LocalClouds.dropbox anew, so once a test
     * assigns a new server there, later uses reach that one.
     */
    private val dropbox: DropboxServer get() = LocalClouds.dropbox

    @Before
    fun setUp() = CloudScreen.start()

    @After
    fun tearDown() {
        CloudScreen.stop()
        // stopKoin clears the global Koin context, so the next test's application can start its
        // own instead of finding one already running.
        stopKoin()
    }

    /** The Dropbox entry: the browser shows Dropbox's login, the user signs in and comes back. */
    private fun signIn(): DropboxActivity {
        val auth = Robolectric.buildActivity(AuthAccountActivity::class.java, CloudScreen.authIntent(AuthAccountActivity.DROPBOX)).setup()
        // The login answer is set up while AuthAccountActivity sits behind the browser; the pause
        // and resume that follow stand for the user coming back, after which the activity must be
        // finishing.
        LocalSignIn.answerDropboxLogin(LocalClouds.DROPBOX_TOKEN, "dbid:local")
        auth.pause().resume()
        assertTrue(auth.get().isFinishing)
        // The cast makes the test fail here with a ClassCastException if the activity started next
        // is not the Dropbox screen.
        return Host.startNext() as DropboxActivity
    }

    @Test
    fun signInBrowseCreateRenameDeleteDownloadAndUpload() {
        dropbox.addFile("/Docs/inside.txt", "in".toByteArray())
        val report = CloudScreen.bytes(100_000)
        dropbox.addFile("/report.pdf", report)
        dropbox.addFile("/old.pdf", "old".toByteArray())
        val screen = signIn()
        // Entries are named without their extension: "report" stands for report.pdf and "Docs" for
        // the folder.
        shows(screen, "Docs", "old", "report")

        tap(screen, "Docs")
        shows(screen, "inside")
        Host.idle()
        screen.onBackPressed()
        shows(screen, "Docs", "old", "report")

        addFolder(screen, "Trips")
        shows(screen, "Trips", "Docs", "old", "report")
        // Besides the row on screen, the folder must exist on the server at the root path.
        assertTrue(dropbox.exists("/Trips"))

        option(screen, "report", R.id.menu_rename)
        enterName("summary")
        shows(screen, "Trips", "Docs", "old", "summary")
        assertEquals(screen.getString(R.string.rename_success), toast())
        assertFalse(dropbox.exists("/report.pdf"))
        // The new name is typed without an extension and the old one is kept: "report" renamed to
        // "summary" becomes /summary.pdf, holding the same report bytes.
        assertArrayEquals(report, dropbox.content("/summary.pdf"))
        option(screen, "old", R.id.menu_rename)
        enterName("summary")
        // By the same rule "old" renamed to "summary" would also become summary.pdf, which now
        // exists, so the rename is refused with the folder_exsit text.
        assertEquals(screen.getString(R.string.folder_exsit), toast())
        // The refused rename left the existing summary.pdf untouched: it still holds the report's
        // bytes, not old.pdf's.
        assertArrayEquals(report, dropbox.content("/summary.pdf"))

        option(screen, "old", R.id.menu_delete)
        confirm()
        shows(screen, "Trips", "Docs", "summary")
        assertEquals(screen.getString(R.string.delete_success), toast())
        assertFalse(dropbox.exists("/old.pdf"))

        download(screen, "summary")
        notified("summary.pdf: Done")
        assertArrayEquals(report, saved("summary.pdf").readBytes())
        // The pattern takes one or two digits with no leading zero, so "summary.pdf: 42%" matches
        // while "0%" and "100%" do not; a progress value from 1 to 99 must have been shown.
        assertTrue(notifications().any { it.matches(Regex("summary\\.pdf: [1-9]\\d?%")) })
        tap(screen, "summary")
        // Once downloaded, a tap opens the saved copy, since the opened intent's last path segment
        // is the saved file's name; the double-bang calls fail the test if nothing was opened.
        assertEquals(saved("summary.pdf").name, opened()!!.data!!.lastPathSegment)

        tap(screen, "Trips")
        shows(screen)
        CloudScreen.upload(screen, CloudScreen.local("photo.pdf", "pic".toByteArray()), CloudScreen.local("draft.txt", "d".toByteArray()))
        shows(screen, "photo", "draft")
        notified("draft.txt: Done")
        // The upload lands under the folder that was open, so its server path is /Trips/photo.pdf.
        assertArrayEquals("pic".toByteArray(), dropbox.content("/Trips/photo.pdf"))
        option(screen, "draft", R.id.menu_delete)
        confirm()
        shows(screen, "photo")
        Host.idle()
        screen.onBackPressed()
        shows(screen, "Docs", "summary", "Trips")
    }

    @Test
    fun renameInsideAFolderKeepsTheFolderPath() {
        dropbox.addFile("/Work/Q1/report.pdf", "r".toByteArray())
        val screen = signIn()
        shows(screen, "Work")
        tap(screen, "Work")
        shows(screen, "Q1")
        tap(screen, "Q1")
        shows(screen, "report")
        option(screen, "report", R.id.menu_rename)
        enterName("summary")
        shows(screen, "summary")
        assertArrayEquals("r".toByteArray(), dropbox.content("/Work/Q1/summary.pdf"))
        assertFalse(dropbox.exists("/Work/Q1/report.pdf"))
        assertFalse(dropbox.exists("/summary.pdf"))
    }

    @Test
    fun downloadsRunOneAtATimeAndTheQueuedOnesFollow() {
        val a = CloudScreen.bytes(50_000)
        dropbox.addFile("/a.pdf", a)
        dropbox.addFile("/b.pdf", "b".toByteArray())
        val screen = signIn()
        shows(screen, "a", "b")
        synchronized(dropbox) { // the server answers nothing meanwhile: a's download is under way
            // Both downloads are asked for while the server is held, so a's transfer cannot
            // complete and b has to wait behind it.
            download(screen, "a")
            download(screen, "b")
            // A second download asked for while one runs is queued, which the add_to_dowload toast
            // reports.
            assertEquals(screen.getString(R.string.add_to_dowload), toast())
            tap(screen, "a")
            // Tapping a file whose download is still running gives the file_is_dowloading toast
            // instead of opening or downloading it again.
            assertEquals(screen.getString(R.string.file_is_dowloading), toast())
            assertFalse(saved("b.pdf").exists())
            assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.smoothProgressBar).visibility)
        }
        settled(screen)
        // The Done notifications in this order show that b.pdf finished after a.pdf, once the lock
        // was released and settled(screen) returned.
        assertEquals(listOf("a.pdf: Done", "b.pdf: Done"), notifications().filter { it.endsWith("Done") })
        assertArrayEquals(a, saved("a.pdf").readBytes())
        assertArrayEquals("b".toByteArray(), saved("b.pdf").readBytes())
    }

    @Test
    fun anUploadQueuedInAnotherFolderGoesToThatFolder() {
        dropbox.addFolder("/Docs")
        val screen = signIn()
        shows(screen, "Docs")
        synchronized(dropbox) { // the server answers nothing meanwhile: a's upload is under way
            CloudScreen.upload(screen, CloudScreen.local("a.pdf", "a".toByteArray()))
            tap(screen, "Docs")
            // b is queued after the screen moved into Docs while a, queued at the root, is still
            // held; the assertions below expect each upload to keep the folder that was open when
            // it was queued.
            CloudScreen.upload(screen, CloudScreen.local("b.pdf", "b".toByteArray()))
        }
        notified("b.pdf: Done")
        assertTrue(dropbox.exists("/a.pdf"))
        assertTrue(dropbox.exists("/Docs/b.pdf"))
    }

    @Test
    fun aRefusedTokenEndsInTheFailureMessagesNotACrash() {
        dropbox.addFolder("/Docs")
        dropbox.addFile("/report.pdf", "r".toByteArray())
        dropbox.addFile("/old.txt", "o".toByteArray())
        val screen = signIn()
        shows(screen, "Docs", "old", "report")
        // From here LocalClouds.dropbox is the server the lambda builds from the token and port
        // that revoke passes, and the screen's requests are expected to be refused.
        LocalClouds.dropbox = CloudScreen.revoke(dropbox) { token, port -> DropboxServer(token, port) }

        option(screen, "report", R.id.menu_rename)
        enterName("summary")
        Host.waitFor { toast() == screen.getString(R.string.rename_fails) }
        option(screen, "old", R.id.menu_delete)
        confirm()
        Host.waitFor { toast() == screen.getString(R.string.delete_fails) }
        // ViewModelProvider returns the view model already held in the screen's ViewModelStore for
        // this class, creating one only when none exists, so its loading flag is the screen's.
        val model = ViewModelProvider(screen)[DropboxViewModel::class.java]
        tap(screen, "Docs") // its listing fails
        Host.waitFor { !model.getIsLoading() }
        screen.onBackPressed()
        Host.waitFor { !model.getIsLoading() }
        addFolder(screen, "Trips")
        Host.waitFor { !model.getIsLoading() } // the failure ends the loading
        // The failed listing, the back press and the failed folder creation leave the root entries
        // as they were.
        shows(screen, "Docs", "old", "report")

        // A failed download leaves nothing that would open instead of downloading again.
        download(screen, "report")
        settled(screen)
        assertTrue("report.pdf: Failed" in notifications())
        tap(screen, "report")
        assertNull(opened())
        // confirm() follows the tap that opened nothing, and settled(screen) then waits before the
        // upload below starts.
        confirm()
        settled(screen)

        CloudScreen.upload(screen, CloudScreen.local("photo.pdf", "pic".toByteArray()))
        notified("photo.pdf: Failed")
        // No throwable was recorded by CloudScreen during these failures, and the screen stays
        // open.
        assertEquals(emptyList<Throwable>(), CloudScreen.crashes)
        assertFalse(screen.isFinishing)
    }
}
