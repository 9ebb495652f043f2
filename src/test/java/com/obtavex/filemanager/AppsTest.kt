/*
 * Checks the Apps screen, reached from the main screen's Apps category, using packages registered
 * with the Robolectric package manager and an APK file in shared storage. Each test opens the
 * screen through openApps. It then calls tab, which clicks a TabLayout tab, lets the main looper
 * run and returns the RecyclerView of the fragment of the expected class. Lists load in the
 * background, so the tests poll the row titles with until. tearDown stops Koin and clears storage
 * and the backup folder, so the next test starts with no files.
 */
package com.obtavex.filemanager

import android.app.Activity
import android.app.AppOpsManager
import android.content.Intent
import android.net.Uri
import android.os.Process
import android.provider.Settings
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.obtavex.filemanager.FileScreens.file
import com.obtavex.filemanager.FileScreens.installApp
import com.obtavex.filemanager.FileScreens.menu
import com.obtavex.filemanager.FileScreens.texts
import com.obtavex.filemanager.FileScreens.until
import com.obtavex.filemanager.screen.apps.AppsActivity
import com.obtavex.filemanager.screen.apps.apkfile.AppApkFileFragment
import com.obtavex.filemanager.screen.apps.backup.AppBackupFragment
import com.obtavex.filemanager.screen.apps.installed.AppInstalledFragment
import com.obtavex.filemanager.screen.main.MainActivity
import com.obtavex.filemanager.utils.Config
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** J7: the Apps screen's Installed, APK files and Backups tabs. */
@RunWith(RobolectricTestRunner::class)
class AppsTest {
    @Before
    fun setUp() { Host.storage() }

    @After
    fun tearDown() {
        stopKoin()
        FileScreens.cleanStorage()
        // The backup folder is cleared on its own, apart from cleanStorage, so a backup made here
        // does not show up in a later test's Backups tab.
        File(Config.FolderPath.backupApkFolder(Host.app)).deleteRecursively()
    }

    private fun openApps(): AppsActivity = FileScreens.openApps(Host.launch().second as MainActivity)

    /** Shows the tab at [position] and returns its list. */
    private fun tab(apps: AppsActivity, position: Int, page: Class<*>): RecyclerView {
        apps.findViewById<TabLayout>(R.id.tablayout).getTabAt(position)!!.view.performClick()
        FileScreens.pass()
        return FileScreens.fragmentList(apps, page, R.id.rcv_app)
    }

    @Test
    fun installedAppsBackupsAndApkFiles() {
        installApp("com.example.notes", "Notes")
        // A system app is installed next to Notes, yet the Installed tab is expected to hold
        // exactly Notes, so system apps are kept out of it.
        installApp("com.example.phone", "Phone", system = true)
        val apk = file("Download/tool.apk")
        val apps = openApps()

        val installed = tab(apps, 0, AppInstalledFragment::class.java)
        until(listOf("Notes")) { texts(installed) }
        // Starts queued while the screens opened are dropped, so nextStart returns the share start
        // and nothing earlier.
        FileScreens.forgetStarted()
        menu(installed, "Notes", R.id.menu_share)
        // The share is wrapped in a chooser intent, and its stream is a content URI of the app's
        // file provider rather than a file path.
        val shared = FileScreens.nextStart()!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content://com.obtavex.filemanager.provider", "${shared.scheme}://${shared.authority}")
        menu(installed, "Notes", R.id.menu_backup)
        val backups = tab(apps, 2, AppBackupFragment::class.java)
        until(listOf("Notes")) { texts(backups) }
        menu(backups, "Notes", R.id.menu_remove_backup)
        // Removing the only backup must leave the tab empty; a stale row would fail the wait after
        // ten seconds.
        until(emptyList<String>()) { texts(backups) }

        val apkFiles = tab(apps, 1, AppApkFileFragment::class.java)
        // The APK files tab titles tool.apk by its base name, without the extension.
        until(listOf("tool")) { texts(apkFiles) }
        FileScreens.forgetStarted()
        menu(apkFiles, "tool", R.id.menu_install)
        val install = FileScreens.nextStart()!!
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertTrue(install.data.toString().endsWith(apk.name))
    }

    @Test
    fun packageAddedBroadcastPutsTheNewAppOnTop() {
        installApp("com.example.notes", "Notes")
        val apps = openApps()
        val installed = tab(apps, 0, AppInstalledFragment::class.java)
        until(listOf("Notes")) { texts(installed) }
        installApp("com.example.camera", "Camera")
        // The package-added broadcast is sent by hand after the fake install, and the list must
        // then show Camera above Notes.
        Host.app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.camera")))
        until(listOf("Camera", "Notes")) { texts(installed) }
    }

    /**
     * Sets the usage-stats app-op for this app's uid and package in the shadow AppOpsManager,
     * which is what a usage access check reads.
     */
    private fun usageAccess(mode: Int) = shadowOf(Host.app.getSystemService(AppOpsManager::class.java))
        .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), Host.app.packageName, mode)

    @Test
    fun appsLoadAgainOnReturnFromTheUsageAccessSettingsOnceAccessIsGranted() {
        val first = FileScreens.mainViewModel.listLocalApp.value
        // Waits for the main view model's own load at startup to replace the first value, so that
        // load cannot land later and overwrite the list being checked.
        until { FileScreens.mainViewModel.listLocalApp.value !== first } // the app's own load at start has landed
        usageAccess(AppOpsManager.MODE_IGNORED)
        val apps = openApps()
        val installed = tab(apps, 0, AppInstalledFragment::class.java)
        // With access ignored, the Installed tab asks for the usage access settings; queued starts
        // are drained until that intent turns up.
        val settings = generateSequence { FileScreens.nextStart() }.first { it.action == Settings.ACTION_USAGE_ACCESS_SETTINGS }
        installApp("com.example.camera", "Camera")
        usageAccess(AppOpsManager.MODE_ALLOWED)
        // Even with a cancelled result, coming back from settings with access now allowed must
        // reload. Only Camera is expected because it was installed after the tab opened and Notes
        // is not installed in this test.
        Host.answer(apps, settings, Activity.RESULT_CANCELED, null)
        until(listOf("Camera")) { texts(installed) }
    }
}
