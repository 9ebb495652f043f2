package com.weldator.filecloudmanage

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Notification
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.obtavex.filemanager.Host
import com.obtavex.filemanager.FileScreens
import com.weldator.filecloudmanage.activity.AuthAccountActivity
import com.weldator.filecloudmanage.activity.fileManager.FileManagerActivity
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import localcloud.LocalClouds
import localcloud.LocalHttp
import localcloud.LocalSignIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNotificationManager
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URI
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Keeps every notification posted, as the status bar showed it ("title: text"), so a progress
 * notification the app later replaces or cancels is still seen.
 */
@Implements(NotificationManager::class)
class RecordingNotificationManager : ShadowNotificationManager() {
    @Implementation
    override fun notify(tag: String?, id: Int, notification: Notification) {
        val extras = notification.extras
        posted += "${extras.getCharSequence(Notification.EXTRA_TITLE)}: ${extras.getCharSequence(Notification.EXTRA_TEXT)}"
        super.notify(tag, id, notification)
    }

    companion object {
        val posted = CopyOnWriteArrayList<String>()
    }
}

/** Drives the Google Drive and Dropbox screens as a user would, for GoogleDriveTest and DropboxTest. */
internal object CloudScreen {
    /** Errors RxJava would hand to the thread's uncaught handler: on a phone, the app would crash. */
    val crashes = CopyOnWriteArrayList<Throwable>()

    fun start() {
        Host.storage()
        LocalClouds.start()
        RecordingNotificationManager.posted.clear()
        RxJavaPlugins.setErrorHandler { crashes += it }
        shadowOf(Host.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    fun stop() {
        LocalClouds.stop()
        LocalSignIn.reset()
        RxJavaPlugins.reset()
        crashes.clear()
        FileScreens.cleanStorage()
    }

    /** What the Files tab's cloud entries start (AuthAccountActivity.openCloud). */
    fun authIntent(action: String): Intent = Intent(Host.app, AuthAccountActivity::class.java).setAction(action)

    /** The service stops taking the signed-in token: it comes back on its port with another one. */
    fun <S : LocalHttp> revoke(server: S, make: (String, Int) -> S): S {
        val port = URI(server.url()).port
        server.stop()
        return make("revoked", port).apply { start() }
    }

    private fun list(a: Activity): RecyclerView = a.findViewById(R.id.rcv_file)

    fun titles(a: Activity) = FileScreens.texts(list(a))

    /** Waits, while the app talks to its server, until the list shows [expected]. */
    fun shows(a: Activity, vararg expected: String) = FileScreens.until(expected.toList()) { titles(a) }

    fun tap(a: Activity, title: String) {
        FileScreens.row(list(a), title).performClick()
        Host.idle()
    }

    /** The row's more button, then [itemId] in its menu. */
    fun option(a: Activity, title: String, itemId: Int) {
        FileScreens.row(list(a), title).findViewById<View>(R.id.im_more).performClick()
        FileScreens.pick(itemId)
    }

    /** Types [name] into the name dialog shown last and presses OK. */
    fun enterName(name: String) {
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.edt_input).setText(name)
        dialog.findViewById<View>(R.id.tv_ok).performClick()
        Host.idle()
    }

    /** OK on the question shown last ("delete?", "download?"). */
    fun confirm() {
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Host.idle()
    }

    /** Taps a file row and says yes to downloading it. */
    fun download(a: Activity, title: String) {
        tap(a, title)
        confirm()
    }

    fun addFolder(a: Activity, name: String) {
        a.onOptionsItemSelected(a.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.menu_add_folder))
        enterName(name)
    }

    /** The upload button, then [files] chosen in the picker it opened. */
    fun upload(a: Activity, vararg files: File) {
        a.findViewById<View>(R.id.im_upload).performClick()
        val picker = shadowOf(a).nextStartedActivityForResult.intent
        assertEquals(FileManagerActivity::class.java.name, picker.component!!.className)
        assertEquals(FileManagerActivity.MULTI_CHOOSE, picker.action)
        val chosen = Intent().putStringArrayListExtra("list file select", ArrayList(files.map { it.path }))
        Host.answer(a, picker, Activity.RESULT_OK, chosen)
    }

    /** Where a download lands: Download/<folder_save> of the shared storage. */
    fun saved(name: String) = File(Environment.getExternalStorageDirectory(), "Download/FileManagerCloud/$name")

    fun local(name: String, bytes: ByteArray) = File(Host.storage(), name).apply { writeBytes(bytes) }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    fun notifications(): List<String> = RecordingNotificationManager.posted

    /** Waits until the screen's download bar is gone: the downloads asked for are over. */
    fun settled(a: Activity) = Host.waitFor { a.findViewById<View>(R.id.smoothProgressBar).visibility != View.VISIBLE }

    /** Waits until the notification [text] is posted. */
    fun notified(text: String) = Host.waitFor { text in notifications() }

    /** The file the app opened last (ACTION_VIEW), or null. */
    fun opened(): Intent? = shadowOf(Host.app).nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW }

    fun bytes(n: Int) = ByteArray(n) { (it % 251).toByte() }
}
