/*
 * Lists APK files from the main view model's shared list in a recycler view, and shows an
 * empty-folder image when that list is null or empty. Each new list refills the adapter,
 * recomputes favorites after a short delay and loads any missing icons on the IO dispatcher.
 * Tapping a row opens the file, while a row's more button offers favorite toggling, properties and
 * install. initView must run before initListener, since the listener setup writes to the lateinit
 * adapter.
 */
package com.obtavex.filemanager.screen.apps.apkfile

import android.os.Handler
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupMenu
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.weldator.baseproject.extensions.openFile
import com.weldator.baseproject.extensions.packageManager
import com.obtavex.filemanager.R
import com.obtavex.filemanager.adapter.AppBackupAdapter
import com.obtavex.filemanager.databinding.FragmentAppApkfileBinding
import com.obtavex.filemanager.screen.BaseFileManagerFragment
import com.obtavex.filemanager.screen.detail.DetailViewModel
import com.obtavex.filemanager.screen.main.MainViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

class AppApkFileFragment : BaseFileManagerFragment<FragmentAppApkfileBinding>() {
    private val mainViewModel by inject<MainViewModel>()
    lateinit var appBackupAdapter: AppBackupAdapter
    override fun initView() {
        appBackupAdapter = AppBackupAdapter(requireContext(), mutableListOf())
        binding.rcvApp.adapter = appBackupAdapter
    }

    /**
     * Scoped to the activity rather than the fragment, so its favorites are the ones the
     * activity's other screens see.
     */
    val viewModel: DetailViewModel by lazy {
        ViewModelProvider(requireActivity()).get(DetailViewModel::class.java)
    }

    override fun initData() {
    }

    override fun initListener() {
        mainViewModel.listFileApk.observe(this) { res ->
            appBackupAdapter.setList(res)
            appBackupAdapter.notifyDataSetChanged()
            // A null list is treated like an empty one here.
            binding.ivEmptyFolder.isVisible = res.isNullOrEmpty()
            loadListFavorite()
            loadIconApp()
        }

        appBackupAdapter.itemClickListener = {
            it.openFile(requireActivity())
        }

        appBackupAdapter.moreClickListener = { file, view ->
            val popup = PopupMenu(requireActivity(), view)
            popup.inflate(R.menu.menu_item_apps_2)
            if (isFavorite(file.path)) {
                // Only the label changes; the item keeps the add id, so the same branch below
                // handles both adding and removing.
                val itemFavorite = popup.menu.findItem(R.id.menu_add_favorite)
                itemFavorite.title = getString(R.string.remove_favorite)
            }
            popup.setOnMenuItemClickListener {
                when (it.itemId) {
                    R.id.menu_add_favorite -> {
                        addFavorite(file)
                        // Favorites are recomputed right away, so the row reflects the change.
                        loadListFavorite()
                    }
                    R.id.menu_app_infor -> {
                        showPropertiesFile(file)
                    }
                    R.id.menu_install->{
                        file.openFile(requireActivity())
                    }
                }
                // Returning false reports the click as not consumed.
                false
            }
            popup.show()
        }

    }

    // Loads each APK's icon in the background, then refreshes its row on the main thread.
    private fun loadIconApp() {
        // The rows are copied here, on the main thread, as a newer list may replace the adapter's.
        val listApk = appBackupAdapter.list.toList()
        lifecycleScope.launch(Dispatchers.IO) {
            val size = listApk.size
            for (i in 0 until size) {
                val item = listApk[i]
                val pathPackage = item.path
                // The cache is keyed by file path, so a row that moves keeps its icon; a path
                // whose icon came out null is tried again on the next list.
                if (appBackupAdapter.listIconDrawable[pathPackage] == null) {
                    val packRawInfo =
                        packageManager.getPackageArchiveInfo(pathPackage, 0)
                    // An archive's info names no file to read its icon from until it is given one.
                    packRawInfo?.applicationInfo?.apply { sourceDir = pathPackage; publicSourceDir = pathPackage }
                    val iconDrawable =
                        packRawInfo?.applicationInfo?.loadIcon(packageManager)
                    appBackupAdapter.listIconDrawable[pathPackage] = iconDrawable
                    // lifecycleScope launches on the main thread by default, as the adapter must
                    // be notified there.
                    lifecycleScope.launch {
                        appBackupAdapter.notifyItemChanged(i)
                    }
                }
            }
        }
    }

    private fun loadListFavorite() {
        // The filter runs about 100 ms later on the main thread and reads whatever list the
        // adapter holds by then.
        Handler().postDelayed(
            {
                val lstFavoriteTemp =
                    appBackupAdapter.list.filter { viewModel.isFavorite(it.path) }
                appBackupAdapter.lstFavorite = lstFavoriteTemp.toMutableList()
                appBackupAdapter.notifyDataSetChanged()
            }, 100
        )

    }

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentAppApkfileBinding {
        // Passing false uses the container only for layout parameters and leaves attaching the
        // view to the fragment.
        return FragmentAppApkfileBinding.inflate(inflater,container, false)
    }
}
