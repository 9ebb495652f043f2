/*
 * Base-layer behaviour is checked through app screens: the folder picker's build and result, the
 * storage permission prompt, and a fragment's launcher results. The screen qualifiers give every
 * test the same 411 by 891 dp layout, and each test starts the app through Host.launch.
 */
package com.weldator.baseproject

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.app.usage.UsageStatsManager
import android.os.Process
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.obtavex.filemanager.Host
import com.obtavex.filemanager.R
import com.obtavex.filemanager.FileScreens
import com.obtavex.filemanager.FileScreens.menu
import com.obtavex.filemanager.FileScreens.pass
import com.obtavex.filemanager.FileScreens.row
import com.obtavex.filemanager.FileScreens.texts
import com.obtavex.filemanager.FileScreens.until
import com.obtavex.filemanager.screen.apps.installed.AppInstalledFragment
import com.obtavex.filemanager.screen.detail.FolderDetailActivity
import com.obtavex.filemanager.screen.main.MainActivity
import com.obtavex.filemanager.screen.selectFolder.SelectFolderActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder

/** Issue B: the base library's rules, seen through the app's screens. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class BaseLibraryTest {
    @After
    fun tearDown() {
        stopKoin()
        FileScreens.cleanStorage()
    }

    /**
     * BaseActivity builds a screen in the order initView, initData, initListener: the folder picker
     * makes its adapters in initData and lists the root from initListener. The adapter's clear and
     * addAll show in the RecyclerView, and the activity launcher hands the picker's result to the
     * callback of chooseFolderToAction, and none when the picker is left without one.
     */
    @Test
    fun pickerBuiltInOrderShowsItsListAndHandsItsResultToTheCallback() {
        // Creating Music/.keep makes the Music folder, and its parent path is what the callback
        // must receive. Its only entry has a leading dot, so it is hidden.
        val music = FileScreens.file("Music/.keep").parent
        FileScreens.file("Pictures/a.jpg")
        val main = Host.launch().second as MainActivity
        // The expected root listing is read from disk: visible folders only, sorted. The picker's
        // rows are sorted too before the comparison, so their order is not tested.
        val rootFolders = Host.storage().listFiles()!!.filter { it.isDirectory && !it.isHidden }.map { it.name }.sorted()
        // The value starts as the string none, so a callback run with null would still change it
        // and fail the check at the end.
        var chosen: String? = "none"
        main.chooseFolderToAction { chosen = it }
        val picker = Host.startNext() as SelectFolderActivity
        val folders = FileScreens.list(picker)
        pass()
        assertEquals(rootFolders, texts(folders).sorted())
        row(folders, "Music").performClick()
        pass()
        // Music holds only the hidden .keep file, so no row shows.
        assertEquals(0, folders.childCount)
        picker.findViewById<View>(R.id.iv_back).performClick()
        pass()
        // Back inside a folder returns to the root, which lists all its folders again.
        assertEquals(rootFolders.size, folders.childCount)
        row(folders, "Music").performClick()
        pass()
        picker.findViewById<View>(R.id.tv_move_here).performClick()
        // Music is open, so move here finishes the picker with Music's path. answer relays the
        // picker's own result code and intent to main, as Android would.
        Host.answer(main, picker.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        assertEquals(music, chosen)

        chosen = "none"
        main.chooseFolderToAction { chosen = it }
        val left = Host.startNext() as SelectFolderActivity
        left.findViewById<View>(R.id.iv_back).performClick()
        // Back at the root closes the picker instead of going up.
        assertTrue(left.isFinishing)
        Host.answer(main, left.intent, shadowOf(left).resultCode, shadowOf(left).resultIntent)
        // The result of a picker left this way never reaches the callback.
        assertEquals("none", chosen)
    }

    /** requestPermissionStorage: no prompt once granted; otherwise the user's answer decides. */
    @Test
    fun storagePermissionIsAskedWhenMissingAndTheAnswerFollowed() {
        val main = Host.launch().second as MainActivity
        val internalStorage = main.findViewById<View>(R.id.ln_internal_storage)
        FileScreens.forgetStarted()
        internalStorage.performClick()
        // Launch granted storage, so the click opens the folder screen with no prompt.
        assertNull(shadowOf(main).lastRequestedPermission)
        assertEquals(FolderDetailActivity::class.java.name, FileScreens.nextStart()?.component?.className)

        // Both storage permissions are taken back, so the next click prompts.
        shadowOf(Host.app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        internalStorage.performClick()
        Host.answerPermissions(main, grant = false)
        // A refusal starts nothing.
        assertEquals(null, FileScreens.nextStart()?.component?.className)
        internalStorage.performClick()
        Host.answerPermissions(main, grant = true)
        assertEquals(FolderDetailActivity::class.java.name, FileScreens.nextStart()?.component?.className)
    }

    /**
     * A fragment's activity launcher hands each result to the callback given with its launch: the
     * usage-access settings' grant reloads the apps with their last-used time, an uninstall that
     * went through removes the app, a cancelled one keeps it.
     */
    @Test
    fun fragmentLauncherHandsUsageAccessAndUninstallResultsToTheirCallbacks() {
        val appOps = shadowOf(Host.app.getSystemService(AppOpsManager::class.java))
        // Usage access starts out ignored, so the apps screen first sends the user to its
        // settings.
        appOps.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), Host.app.packageName, AppOpsManager.MODE_IGNORED)
        FileScreens.installApp("com.example.notes", "Notes")
        val now = System.currentTimeMillis()
        // Last used 300,000 ms ago, which is five minutes, so the date reads as minutes ago once
        // loaded.
        shadowOf(Host.app.getSystemService(UsageStatsManager::class.java)).addUsageStats(
            UsageStatsManager.INTERVAL_YEARLY,
            UsageStatsBuilder.newBuilder().setPackageName("com.example.notes")
                .setFirstTimeStamp(now - 86_400_000).setLastTimeStamp(now - 60_000).setLastTimeUsed(now - 300_000).build()
        )
        val apps = FileScreens.openApps(Host.launch().second as MainActivity)
        val installed = FileScreens.fragmentList(apps, AppInstalledFragment::class.java, R.id.rcv_app)
        val usageAccess = FileScreens.nextStart()!!
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, usageAccess.action)
        // Without usage access, no row shows a date.
        assertEquals(emptyList<String>(), FileScreens.marked(installed, R.id.tv_date))

        appOps.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), Host.app.packageName, AppOpsManager.MODE_ALLOWED)
        // Access is allowed before the settings screen answers OK, so the reload run by the
        // callback can read the usage stats.
        Host.answer(apps, usageAccess, Activity.RESULT_OK, null)
        until(listOf("Notes")) { FileScreens.marked(installed, R.id.tv_date) }
        assertTrue(row(installed, "Notes").findViewById<TextView>(R.id.tv_date).text.endsWith("minutes ago"))

        menu(installed, "Notes", R.id.menu_uninstall)
        Host.answer(apps, FileScreens.nextStart()!!, Activity.RESULT_CANCELED, null)
        // A cancelled uninstall leaves the row in place.
        until(listOf("Notes")) { texts(installed) }
        menu(installed, "Notes", R.id.menu_uninstall)
        Host.answer(apps, FileScreens.nextStart()!!, Activity.RESULT_OK, null)
        // An OK result drops the row.
        until(emptyList<String>()) { texts(installed) }
    }
}
