/*
 * Shows the installed apps from MainViewModel in a list and acts on each app through a popup menu.
 * initView creates an empty adapter, initListener fills it from the listLocalApp observer and
 * wires the clicks, and initData asks for usage access before reloading. The popup offers app
 * info, uninstall, share and either backup or remove backup, chosen by whether a backup already
 * exists. Uninstalling hands a callback that removes the app from the view model.
 */
package com.obtavex.filemanager.screen.apps.installed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import com.obtavex.filemanager.R
import com.obtavex.filemanager.adapter.AppAdapter
import com.obtavex.filemanager.databinding.FragmentAppInstalledBinding
import com.obtavex.filemanager.model.LocalApp
import com.obtavex.filemanager.screen.BaseFileManagerFragment
import com.obtavex.filemanager.screen.main.MainViewModel
import org.koin.android.ext.android.inject

/**
 * The installed tab: the launcher apps that MainViewModel loaded, with their last-used time once
 * usage access is granted.
 */
class AppInstalledFragment : BaseFileManagerFragment<FragmentAppInstalledBinding>() {
    private val mainViewModel: MainViewModel by inject()
    lateinit var appAdapter: AppAdapter

    override fun initView() {
        // Starts empty and gets its rows only from the listLocalApp observer.
        appAdapter = AppAdapter(requireContext(), mutableListOf())
        // The adapter is set before initListener assigns the click handlers to it.
        binding.rcvApp.adapter = appAdapter
    }

    override fun initData() {
        // The last-used times are read when the list is loaded, so it is loaded again once usage
        // access is granted.
        askPermissionUsageSetting { granted ->
            if (granted) mainViewModel.loadAppData()
        }
    }

    override fun initListener() {
        // Each emission replaces the whole list and redraws every row, with no per-item diff.
        mainViewModel.listLocalApp.observe(this) { apps ->
            appAdapter.setList(apps)
            appAdapter.notifyDataSetChanged()
        }
        // A row tap opens the app's details screen through the base fragment.
        appAdapter.itemClickListener = { app ->
            openAppInformation(app.packageName)
        }
        appAdapter.moreClickListener = { app, view ->
            showMenuApp(app, view)
        }
    }

    private fun showMenuApp(app: LocalApp, view: View) {
        val popup = PopupMenu(requireActivity(), view)
        popup.inflate(R.menu.menu_item_apps)
        // Decides which of the two backup items shows, so only one of backup or remove backup is
        // offered.
        val hasBackup = mainViewModel.hasBackupApk(app)
        popup.menu.findItem(R.id.menu_backup).isVisible = !hasBackup
        popup.menu.findItem(R.id.menu_remove_backup).isVisible = hasBackup
        popup.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.menu_app_infor -> openAppInformation(app.packageName)
                // removeApp is passed as the callback to unInstallApp, not called at once.
                R.id.menu_uninstall -> unInstallApp(app.packageName) {
                    mainViewModel.removeApp(app)
                }
                R.id.menu_share -> shareApplication(app)
                // editApkBackup writes the backup when there is none and deletes it otherwise.
                R.id.menu_backup, R.id.menu_remove_backup -> mainViewModel.editApkBackup(app)
            }
            // Returning false reports the click as not consumed, and the popup still closes.
            false
        }
        popup.show()
    }

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentAppInstalledBinding {
        // Attach is false because the fragment manager adds the returned view to the container
        // itself.
        return FragmentAppInstalledBinding.inflate(inflater, container, false)
    }
}
