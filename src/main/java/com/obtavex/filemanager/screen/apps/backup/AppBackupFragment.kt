/*
 * Shows the backup APK files found in the app's backup folder, opens one on tap, and lets the user
 * delete it from a popup menu. A change in the shared Boolean LiveData in MainViewModel causes the
 * list to reload. The reload refills the adapter, shows the empty-folder image when the folder has
 * no files, and then loads icons in the background. Deleting a file flips that Boolean, which runs
 * the same reload. initListener relies on initView having already created the adapter.
 */
package com.obtavex.filemanager.screen.apps.backup

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import androidx.lifecycle.lifecycleScope
import com.weldator.baseproject.extensions.openFile
import com.weldator.baseproject.extensions.packageManager
import com.obtavex.filemanager.R
import com.obtavex.filemanager.adapter.AppBackupAdapter
import com.obtavex.filemanager.databinding.FragmentAppBackupBinding
import com.obtavex.filemanager.screen.BaseFileManagerFragment
import com.obtavex.filemanager.screen.main.MainViewModel
import com.obtavex.filemanager.utils.Config
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

class AppBackupFragment : BaseFileManagerFragment<FragmentAppBackupBinding>() {
    lateinit var appBackupAdapter: AppBackupAdapter
    private val mainViewModel: MainViewModel by inject()

    override fun initView() {
        appBackupAdapter = AppBackupAdapter(requireContext(), ArrayList())
        binding.rcvApp.adapter = appBackupAdapter
    }

    override fun initData() {
    }

    override fun initListener() {
        // Every value posted, true or false, triggers a reload; the value itself is never read.
        mainViewModel.liveDataAppBackup.observe(this) {
            reloadBackups()
        }
        appBackupAdapter.itemClickListener = {
            it.openFile(requireActivity())
        }
        appBackupAdapter.moreClickListener = { file, view ->
            val popupMenu = PopupMenu(requireActivity(), view)
            popupMenu.inflate(R.menu.menu_item_app_backup)

            popupMenu.setOnMenuItemClickListener { item ->
                if (item.itemId == R.id.menu_remove_backup) {
                    file.delete()
                    // Posting the negated value always changes the Boolean, so the observer
                    // reloads. The LiveData must already hold a value here, or the non-null
                    // assertion throws.
                    mainViewModel.liveDataAppBackup.postValue(!mainViewModel.liveDataAppBackup.value!!)
                }
                false
            }
            popupMenu.show()
        }
    }

    private fun reloadBackups() {
        val backupFiles = File(Config.FolderPath.backupApkFolder(requireActivity())).listFiles()
        appBackupAdapter.clear()
        backupFiles.iterator().forEach {
            appBackupAdapter.add(it)
        }
        appBackupAdapter.notifyDataSetChanged()
        // The empty-folder image is shown only when the folder holds no files.
        binding.ivEmptyFolder.visibility = if (backupFiles.isEmpty()) View.VISIBLE else View.GONE

        loadIconApp()
    }

    // Reads each backup APK's icon on the IO dispatcher and refreshes its row on the main thread.
    private fun loadIconApp() {
        // The rows are copied here, on the main thread, as a reload may refill the adapter's list.
        val listBackup = appBackupAdapter.list.toList()
        lifecycleScope.launch(Dispatchers.IO) {
            appBackupAdapter.apply {
                val size = listBackup.size
                if (size > 0) {
                    for (i in 0 until size) {
                        val path = listBackup[i].path
                        // Icons are cached by path, so a reload reads only archives not yet
                        // handled. A null icon is also stored as null, so its archive is read
                        // again on the next reload.
                        if (listIconDrawable[path] == null) {
                            val appInfo = packageManager.getPackageArchiveInfo(path, 0)
                            // Pointing both source paths at the archive lets loadIcon read the
                            // icon from the APK file itself.
                            appInfo?.applicationInfo?.apply { sourceDir = path; publicSourceDir = path }
                            val icon = appInfo?.applicationInfo?.loadIcon(packageManager)
                            listIconDrawable[path] = icon
                            // Here lifecycleScope runs on the main thread, so the row is refreshed
                            // on the UI thread. Index i still matches the row only while the
                            // adapter list has not been refilled.
                            lifecycleScope.launch {
                                notifyItemChanged(i)
                            }
                        }
                    }
                }
            }
        }
    }

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentAppBackupBinding {
        return FragmentAppBackupBinding.inflate(inflater, container, false)
    }
}
