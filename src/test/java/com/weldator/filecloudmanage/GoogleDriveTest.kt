/*
 * Drives the Google Drive screen end to end under Robolectric against the local Drive server. Each
 * test seeds the server through the drive property, signs in through AuthAccountActivity by
 * answering Google's sign-in, and acts on GoogleDriverActivity with CloudScreen's helpers. Server
 * entries are addressed by parent folder handle and name, with null for the root, and the
 * assertions look them up the same way with find. Beyond the flow shared with the other cloud
 * tests, the tests check that listings follow pages past the first and that Google Docs files are
 * exported to office formats with matching extensions and MIME types.
 */
package com.weldator.filecloudmanage

import android.webkit.MimeTypeMap
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.api.services.drive.model.File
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
import com.weldator.filecloudmanage.CloudScreen.shows
import com.weldator.filecloudmanage.CloudScreen.tap
import com.weldator.filecloudmanage.CloudScreen.toast
import com.weldator.filecloudmanage.activity.AuthAccountActivity
import com.weldator.filecloudmanage.cloud.googleDrive.DriveServiceHelper
import com.weldator.filecloudmanage.cloud.googleDrive.GoogleDriveViewmodel
import com.weldator.filecloudmanage.cloud.googleDrive.GoogleDriverActivity
import localcloud.DriveServer
import localcloud.LocalClouds
import localcloud.LocalSignIn
import localcloud.ShadowGoogleAuthUtil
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
import org.robolectric.annotation.Config
import java.util.zip.ZipFile

/** J10: Google Drive through AuthAccountActivity and its screen, against the local Drive server. */
@RunWith(RobolectricTestRunner::class)
@Config(
    shadows = [ShadowGoogleAuthUtil::class, RecordingNotificationManager::class],
    instrumentedPackages = ["com.google.android.gms.auth.GoogleAuthUtil"] // the whole package fails to verify once instrumented
)
class GoogleDriveTest {
    /**
     * Read on every use, so after the refused-token test replaces LocalClouds.drive, further uses
     * see the new server.
     */
    private val drive: DriveServer get() = LocalClouds.drive

    @Before
    fun setUp() = CloudScreen.start()

    @After
    fun tearDown() {
        CloudScreen.stop()
        stopKoin()
    }

    /** The Drive entry: the user picks the account in Google's sign-in screen; the Drive screen opens. */
    private fun signIn(): GoogleDriverActivity {
        val auth = Robolectric.buildActivity(AuthAccountActivity::class.java, CloudScreen.authIntent(AuthAccountActivity.GOOGLE_DRIVE)).setup().get()
        // The sign-in result is answered to the started activity directly, with an account name
        // and the Drive server's token; the activity must be finishing right after.
        LocalSignIn.answerGoogleSignIn(auth, "tester@example.com", LocalClouds.DRIVE_TOKEN)
        assertTrue(auth.isFinishing)
        return Host.startNext() as GoogleDriverActivity
    }

    @Test
    fun signInBrowseCreateRenameDeleteDownloadAndUpload() {
        // addFolder returns the folder's handle, which addFile takes as parent; null places an
        // entry at the root.
        val docs = drive.addFolder(null, "Docs")
        // The third argument is the Google type: ordinary files pass "" here, while the export
        // test passes DriveServer.DOC.
        drive.addFile(docs, "inside.txt", "", "in".toByteArray())
        val report = CloudScreen.bytes(1_200_000)
        drive.addFile(null, "report.pdf", "", report)
        drive.addFile(null, "old.pdf", "", "old".toByteArray())
        val screen = signIn()
        shows(screen, "Docs", "report", "old")

        tap(screen, "Docs")
        shows(screen, "inside")
        screen.onBackPressed()
        shows(screen, "Docs", "report", "old")

        addFolder(screen, "Trips")
        shows(screen, "Trips", "Docs", "report", "old")
        // The double-bang fails the test here if the new folder is not at the server's root.
        val trips = drive.find(null, "Trips")!!

        option(screen, "report", R.id.menu_rename)
        enterName("summary")
        shows(screen, "Trips", "Docs", "summary", "old")
        assertEquals(screen.getString(R.string.rename_success), toast())
        // On the server only the old name is checked: report.pdf no longer exists at the root.
        assertNull(drive.find(null, "report.pdf"))
        option(screen, "old", R.id.menu_rename)
        enterName("summary")
        assertEquals(screen.getString(R.string.folder_exsit), toast())
        // The clash with summary.pdf is refused, and old.pdf keeps its name on the server.
        assertNotNull(drive.find(null, "old.pdf"))

        option(screen, "old", R.id.menu_delete)
        confirm()
        shows(screen, "Trips", "Docs", "summary")
        assertEquals(screen.getString(R.string.delete_success), toast())
        assertNull(drive.find(null, "old.pdf"))

        download(screen, "summary")
        notified("summary.pdf: Done")
        assertArrayEquals(report, saved("summary.pdf").readBytes())
        // Walks the process's open descriptors under /proc/self/fd and fails if any resolves to
        // the saved file; runCatching skips descriptors whose canonical path can't be read, and
        // listFiles()!! needs a /proc directory, as on Linux.
        assertFalse(java.io.File("/proc/self/fd").listFiles()!!.any { runCatching { it.canonicalFile }.getOrNull() == saved("summary.pdf").canonicalFile }) // the saved file was closed
        // A progress value from 1 to 99 percent, e.g. "summary.pdf: 7%", must have been shown for
        // the 1_200_000-byte file.
        assertTrue(notifications().any { it.matches(Regex("summary\\.pdf: [1-9]\\d?%")) })
        tap(screen, "summary")
        assertEquals(saved("summary.pdf").name, opened()!!.data!!.lastPathSegment)

        tap(screen, "Trips")
        shows(screen)
        CloudScreen.upload(screen, CloudScreen.local("photo.pdf", "pic".toByteArray()))
        shows(screen, "photo")
        notified("photo.pdf: Done")
        // The upload is looked up inside the Trips handle, not at the root.
        assertArrayEquals("pic".toByteArray(), drive.content(drive.find(trips, "photo.pdf")))
        screen.onBackPressed()
        shows(screen, "Docs", "Trips", "summary")
    }

    @Test
    fun aFolderOfMoreThanOnePageListsEveryEntry() {
        repeat(101) { drive.addFile(null, "f$it.pdf", "", "f".toByteArray()) } // Drive's default page holds 100
        val screen = signIn()
        // The count reaches 101 only when the second page is read as well: 100 entries come from
        // the first page and the 101st from the next.
        Host.waitFor { screen.findViewById<RecyclerView>(R.id.rcv_file).adapter!!.itemCount == 101 }
    }

    @Test
    fun anUploadQueuedInAnotherFolderGoesToThatFolder() {
        val docs = drive.addFolder(null, "Docs")
        val screen = signIn()
        shows(screen, "Docs")
        synchronized(drive) { // the server answers nothing meanwhile: a's upload is under way
            CloudScreen.upload(screen, CloudScreen.local("a.pdf", "a".toByteArray()))
            tap(screen, "Docs")
            // b is queued after moving into Docs while a, asked for at the root, is still held;
            // the assertions below expect a at the root and b under the docs handle.
            CloudScreen.upload(screen, CloudScreen.local("b.pdf", "b".toByteArray()))
        }
        notified("b.pdf: Done")
        assertNotNull(drive.find(null, "a.pdf"))
        assertNotNull(drive.find(docs, "b.pdf"))
    }

    @Test
    fun googleDocsAreExportedAsOfficeFilesUnderTheirOwnExtension() {
        drive.addFile(null, "Plan", DriveServer.DOC, "First line\nSecond line".toByteArray())
        val screen = signIn()
        shows(screen, "Plan")
        download(screen, "Plan")
        // The notification uses the name as shown, with no extension, while the file is saved as
        // Plan.docx.
        notified("Plan: Done")
        // A .docx is a zip; its word/document.xml must hold the second line of the server's text,
        // so the export carried more than the first line.
        ZipFile(saved("Plan.docx")).use { docx ->
            assertTrue(docx.getInputStream(docx.getEntry("word/document.xml")).reader().readText().contains("Second line"))
        }
        tap(screen, "Plan")
        val docxType = DriveServiceHelper.EXPORT_TYPE_MS_WORD_DOCUMENT
        // The saved copy opens with the Word MIME type the helper defines.
        assertEquals(docxType, opened()!!.type)

        // The saved name's extension is the one of the format the file was exported to.
        for (type in listOf(DriveServer.DOC, DriveServer.SHEET, DriveServer.SLIDES)) {
            val google = File().setMimeType(type)
            // For each Google type the download extension, less its leading dot, is looked up in
            // Android's MimeTypeMap; the type the helper downloads must be the one that map gives,
            // and the Google type serves as the failure message.
            val extension = DriveServiceHelper.getExtensionFiledowload(google).removePrefix(".")
            assertEquals(type, DriveServiceHelper.getMineTypedowload(google), MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension))
        }
        // A PDF, which is not one of the Google types, gets an empty download type.
        assertEquals("", DriveServiceHelper.getMineTypedowload(File().setMimeType("application/pdf")))
    }

    @Test
    fun aRefusedTokenEndsInTheFailureMessagesNotACrash() {
        drive.addFolder(null, "Docs")
        drive.addFile(null, "report.pdf", "", "r".toByteArray())
        drive.addFile(null, "old.txt", "", "o".toByteArray())
        val screen = signIn()
        shows(screen, "Docs", "report", "old")
        // From here LocalClouds.drive is the server the lambda builds from the token and port that
        // revoke passes, and the screen's token is refused.
        LocalClouds.drive = CloudScreen.revoke(drive) { token, port -> DriveServer(token, port) }

        option(screen, "report", R.id.menu_rename)
        enterName("summary")
        Host.waitFor { toast() == screen.getString(R.string.rename_fails) }
        option(screen, "old", R.id.menu_delete)
        confirm()
        Host.waitFor { toast() == screen.getString(R.string.delete_fails) }
        // Listings that fail leave the entries shown, not an empty folder.
        val model = ViewModelProvider(screen)[GoogleDriveViewmodel::class.java]
        tap(screen, "Docs")
        // Waits for the listing of Docs to end before the back press, and again for the root
        // listing after it.
        Host.waitFor { model.isLoading.value == false }
        screen.onBackPressed()
        Host.waitFor { model.isLoading.value == false }
        shows(screen, "Docs", "report", "old")

        // A failed download leaves nothing that would open instead of downloading again.
        download(screen, "report")
        CloudScreen.settled(screen)
        assertTrue("report.pdf: Failed" in notifications())
        tap(screen, "report")
        // After the failed download a tap opens nothing; confirm() follows, and settled(screen)
        // waits before the upload starts.
        assertNull(opened())
        confirm()
        CloudScreen.settled(screen)

        CloudScreen.upload(screen, CloudScreen.local("photo.pdf", "pic".toByteArray()))
        notified("photo.pdf: Failed")
        // No throwable was recorded during these failures, and the screen stays open.
        assertEquals(emptyList<Throwable>(), CloudScreen.crashes)
        assertFalse(screen.isFinishing)
    }
}
