/*
 * Gives fragments hosted in a BaseFileManagerActivity a shared set of file and app actions. The
 * file actions (properties, favorites, rename, delete) go to the hosting activity. The fragment
 * must therefore be attached to an activity of that type, or the cast throws. The app actions
 * build system intents for app details, uninstall, sharing a copied APK and usage-access settings.
 * Uninstall and usage access use the base fragment's activity launcher and report back through
 * callbacks.
 */
package com.obtavex.filemanager.screen

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding
import com.weldator.baseproject.fragment.BaseFragment
import com.weldator.baseproject.utils.SystemUtils
import com.obtavex.filemanager.R
import com.obtavex.filemanager.model.LocalApp
import com.obtavex.filemanager.utils.Utils
import java.io.File

abstract class BaseFileManagerFragment<B : ViewBinding> : BaseFragment<B>() {
    fun showPropertiesFile(file: File) {
        (requireActivity() as BaseFileManagerActivity<*>).showPropertiesFile(file)
    }

    fun addFavorite(file: File) {
        (requireActivity() as BaseFileManagerActivity<*>).addFavorite(file)
    }

    /**
     * The answer comes from the activity's favorites, and the fragment keeps no favorites state of
     * its own.
     */
    fun isFavorite(path: String): Boolean {
        return (requireActivity() as BaseFileManagerActivity<*>).isFavorite(path)
    }

    /**
     * The optional listener is passed unchanged to the activity, which decides whether and when it
     * runs.
     */
    fun showDialogRenameFile(file: File, renameClickListener: ((String) -> Unit)? = null) {
        (requireActivity() as BaseFileManagerActivity<*>).showDialogRenameFile(file, renameClickListener)
    }

    fun showDialogDelete(file: File, deleteClickListener: ((List<File>) -> Unit)? = null) {
        (requireActivity() as BaseFileManagerActivity<*>).showDialogDelete(file, deleteClickListener)
    }

    fun openAppInformation(packageName: String) {
        try {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            // The package: scheme names the app whose details page opens, for example
            // package:com.example.app.
            intent.data = Uri.parse("package:$packageName")
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // Fall back to the general app list when the details screen is unavailable
            val settingsIntent = Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS)
            startActivity(settingsIntent)
        }
    }


    fun unInstallApp(packageName: String, unInstallSuccess: (Unit) -> Unit) {
        val packageURI = Uri.parse("package:$packageName")
        val intent = Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageURI)
            .putExtra(Intent.EXTRA_RETURN_RESULT, true)
        // The callback runs only on RESULT_OK, which EXTRA_RETURN_RESULT asks the uninstaller to
        // report, so a cancelled or failed uninstall calls nothing.
        getActivityLauncher().launch(intent) {
            if (it.resultCode == AppCompatActivity.RESULT_OK) {
                unInstallSuccess.invoke(Unit)
            }
        }
    }

    fun shareApplication(localApp: LocalApp) {
        // The APK is copied into the cache under apkShared and named after the app, with
        // separators replaced by underscores; for example, appName a/b gives a_b.apk.
        val file = File(
            "${requireActivity().cacheDir.path}" +
                    File.separator + "/apkShared" +
                    File.separator + localApp.appName.replace(File.separator, "_") + ".apk"
        )
        // The folder is created when needed, and the copy happens before the URI is built so the
        // shared file exists when a receiver opens it.
        file.parentFile?.mkdirs()
        Utils.copyFile(localApp.sourceDir, file)
        val pathShare = Utils.uriFromFile(requireContext(), file)
        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.type = "*/*"
        sharingIntent.putExtra(Intent.EXTRA_STREAM, pathShare)
        // The content URI and the read grant let the chosen app read a file that sits in this
        // app's private cache.
        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_apk)))
    }

    fun askPermissionUsageSetting(permissionSuccess: (Boolean) -> Unit) {
        // Below Lollipop there is no usage-access setting to request, so success is reported
        // straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!SystemUtils.isUsageAccessAllowed(requireActivity())) {
                getActivityLauncher().launch(
                    Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
                ) {
                    // The settings screen returns no result code, so usage access is checked again.
                    return@launch permissionSuccess.invoke(SystemUtils.isUsageAccessAllowed(requireActivity()))
                }
            } else {
                permissionSuccess.invoke(true)
            }
        } else {
            permissionSuccess.invoke(true)
        }
    }
}
