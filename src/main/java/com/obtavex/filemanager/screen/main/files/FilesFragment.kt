/*
 * Shows the recent-files list with two native ad slots, a button that opens the recent-files
 * detail screen and a store rating link. The view model's recent-file list drives the screen. Each
 * update is sorted newest first and replaces the adapter rows. loadIconApp then fills the
 * adapter's per-path icon caches off the main thread and refreshes the rows it changed. The
 * adapter is lateinit, so initView must assign it before initListener registers the observer and
 * click handler.
 */
package com.obtavex.filemanager.screen.main.files

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.weldator.baseproject.extensions.openFile
import com.weldator.baseproject.extensions.packageManager
import com.weldator.filecloudmanage.utlis.FileUtils
import com.google.android.gms.ads.ez.listenner.NativeAdListener
import com.google.android.gms.ads.ez.nativead.AdmobNativeAdView
import com.obtavex.filemanager.R
import com.obtavex.filemanager.adapter.RecentAdapter
import com.obtavex.filemanager.databinding.FragmentFilesBinding
import com.obtavex.filemanager.screen.BaseFileManagerFragment
import com.obtavex.filemanager.screen.category.CategoryDetailActivity
import com.obtavex.filemanager.screen.main.MainViewModel
import com.obtavex.filemanager.utils.Config
import com.obtavex.filemanager.utils.Utils
import java.io.File
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent.inject

class FilesFragment : BaseFileManagerFragment<FragmentFilesBinding>() {
    /**
     * Resolved through Koin the first time the property is read.
     */
    private val mainViewModel: MainViewModel by inject(MainViewModel::class.java)

    override fun getViewBinding(
        inflater: LayoutInflater, container: ViewGroup?
    ): FragmentFilesBinding {
        return FragmentFilesBinding.inflate(inflater, container, false)
    }

    /**
     * Reading this before initView assigns it throws UninitializedPropertyAccessException.
     */
    lateinit var fileManagerAdapter: RecentAdapter

    override fun initView() {
        // Starts empty; rows only arrive through the recent-files observer.
        fileManagerAdapter = RecentAdapter(requireContext(), ArrayList())
        binding.rcvFolder.adapter = fileManagerAdapter
    }

    override fun initData() {
        AdmobNativeAdView.getNativeAd(
            requireContext(),
            R.layout.native_admob_item_home,
            object : NativeAdListener {
                override fun onError() {

                }

                override fun onLoaded(nativeAd: AdmobNativeAdView?) {
                    // A view can have only one parent, so the ad view is detached from any earlier
                    // container before being added here; otherwise addView would throw
                    // IllegalStateException.
                    nativeAd?.parent?.let {
                        (it as ViewGroup).removeView(nativeAd)
                    }

                    binding.lnAds1.addView(nativeAd)
                }

                override fun onClickAd() {

                }

            })
        // Same request and layout as the first ad; only the target container differs.
        AdmobNativeAdView.getNativeAd(
            requireContext(),
            R.layout.native_admob_item_home,
            object : NativeAdListener {
                override fun onError() {

                }

                override fun onLoaded(nativeAd: AdmobNativeAdView?) {
                    nativeAd?.parent?.let {
                        (it as ViewGroup).removeView(nativeAd)
                    }

                    binding.lnAds2.addView(nativeAd)
                }

                override fun onClickAd() {

                }

            })
    }

    override fun initListener() {
        mainViewModel.listFileRecent.observe(viewLifecycleOwner) {
            // Sorts the observed list itself in place, newest first: files modified at 100, 300
            // and 200 end up ordered 300, 200, 100.
            if (it.size > 1) {
                it.sortByDescending { file ->
                    file.lastModified()
                }
            }
            fileManagerAdapter.clear()
            fileManagerAdapter.addAll(it)

            // Runs after addAll so the snapshot taken inside includes the new rows.
            loadIconApp()
        }
        fileManagerAdapter.itemClickListener = { item: File ->
            item.openFile(requireActivity())
        }

        binding.ivRecentDetail.setOnClickListener {
            CategoryDetailActivity.start(requireContext(), Config.FolderPath.recentPath)
        }

        binding.layoutRate.root.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            // The store page is built from this app's own package name.
            intent.data =
                Uri.parse("https://play.google.com/store/apps/details?id=${requireContext().packageName}")
            startActivity(intent)
        }
    }

    // Loads apk icons and audio album art off the main thread, then refreshes the changed rows.
    private fun loadIconApp() {
        try {
            // The rows are copied on the main thread, where the list is replaced on each update.
            val listRecent = fileManagerAdapter.list.toList()
            // The outer catch can't see errors thrown inside the launch; the handler takes them.
            lifecycleScope.launch(Dispatchers.IO + CoroutineExceptionHandler { _, _ -> }) {
                // An empty snapshot launches no icon work and refreshes no rows.
                if (listRecent.isNullOrEmpty()) return@launch
                listRecent.forEach {
                    val path = it.path
                    // A path is skipped only when both caches already hold a non-null entry for
                    // it.
                    if (fileManagerAdapter.listIconDrawable[path] != null && fileManagerAdapter.listIconByteArray[path] != null) return@forEach
                    var isChange = false
                    if (FileUtils.getFileType(path) == "apk") {
                        val info = packageManager
                            .getPackageArchiveInfo(path, 0)

                        // Pointing both source dirs at the archive lets loadIcon read resources
                        // from the uninstalled apk file.
                        val ai: ApplicationInfo? = info?.applicationInfo?.apply { sourceDir = path; publicSourceDir = path }
                        // A null is stored when the archive can't be parsed, and the row is still
                        // marked changed.
                        fileManagerAdapter.listIconDrawable[path] = ai?.loadIcon(packageManager)
                            isChange = true
                    } else if (FileUtils.getFileType(path) == "audio") {
                        // A failed album art lookup is swallowed, so that row is not marked
                        // changed.
                        try {
                            fileManagerAdapter.listIconByteArray[path] =
                                Utils.getAlbumArt(path, requireContext())
                            isChange = true
                        } catch (e: Exception) {
                        }
                    }

                    if (isChange) {
                        // lifecycleScope launches on the main dispatcher, which notifyItemChanged
                        // needs. The row's position is looked up at refresh time because the list
                        // may have been replaced since the snapshot was taken.
                        lifecycleScope.launch {
                            fileManagerAdapter.notifyItemChanged(fileManagerAdapter.list.indexOf(it))
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
    }
}
