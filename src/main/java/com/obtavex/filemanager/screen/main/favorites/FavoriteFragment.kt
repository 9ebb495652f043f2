/*
 * Shows the favorite files from the shared DetailViewModel in a list and lets the user open them
 * or act on them through a popup menu. Each time the favorites LiveData emits, the adapter's rows
 * are replaced, the empty-folder image is toggled and icon loading starts. Icon loading reads apk
 * icons and audio album art on the IO dispatcher into the adapter's per-path caches, then posts
 * row refreshes back to the main thread. The observer and both listeners use the lateinit adapter,
 * so initView must have created it first.
 */
package com.obtavex.filemanager.screen.main.favorites

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.weldator.baseproject.extensions.getPackageManager
import com.weldator.baseproject.extensions.openFile
import com.weldator.baseproject.extensions.share
import com.weldator.filecloudmanage.utlis.FileUtils
import com.obtavex.filemanager.R
import com.obtavex.filemanager.adapter.FolderManagerAdapter
import com.obtavex.filemanager.databinding.FragmentFavoriteBinding
import com.obtavex.filemanager.screen.BaseFileManagerActivity
import com.obtavex.filemanager.screen.BaseFileManagerFragment
import com.obtavex.filemanager.screen.detail.DetailViewModel
import com.obtavex.filemanager.utils.Utils
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FavoriteFragment : BaseFileManagerFragment<FragmentFavoriteBinding>() {
    /**
     * Scoped to the activity rather than the fragment, so this screen reads the same favorites
     * instance as any other fragment of that activity.
     */
    private val viewModel by lazy {
        ViewModelProvider(requireActivity()).get(DetailViewModel::class.java)
    }
    private lateinit var fileManagerAdapter: FolderManagerAdapter

    override fun getViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
    ): FragmentFavoriteBinding {
        return FragmentFavoriteBinding.inflate(inflater, container, false)
    }

    override fun initView() {
        // Starts empty; rows arrive only through the favorites observer in initListener.
        fileManagerAdapter = FolderManagerAdapter(requireActivity(), ArrayList())
        binding.rcvFolder.adapter = fileManagerAdapter
    }

    override fun initData() {

    }


    // Loads missing apk icons and audio album art off the main thread, then refreshes the changed rows.
    private fun loadIconApp() {
        // Reading package archives and album art touches the file, so it runs on the IO
        // dispatcher, over a copy of the rows taken here on the main thread.
        val listFavorite = fileManagerAdapter.list.toList()
        // The loop works on the snapshot, so index i is the row position at the time of the
        // snapshot: the third favorite refreshes position 2.
        lifecycleScope.launch(Dispatchers.IO) {
            val sizeListItem = listFavorite.size
            if (sizeListItem > 0) {
                for (i in 0 until sizeListItem) {
                    val fileModel = listFavorite[i]
                    val path = fileModel.path
                    // A row is loaded when either cache has no entry for its path; a stored null
                    // counts as missing.
                    if ((fileManagerAdapter.listIconDrawable[path] == null)
                        || (fileManagerAdapter.listIconByteArray[path] == null)
                    ) {
                        // Only apk and audio files set this flag, so rows of other types are never
                        // refreshed here.
                        var notify = false
                        if (FileUtils.getFileType(path) == "apk") {
                            val info = getPackageManager().getPackageArchiveInfo(
                                path,
                                0
                            )
                            // The archive info has no source paths of its own; pointing them at
                            // the archive file lets loadIcon read the icon from it.
                            info?.applicationInfo?.apply { sourceDir = path; publicSourceDir = path }
                            val icon = info?.applicationInfo?.loadIcon(getPackageManager())
                            // An archive that cannot be parsed stores a null icon.
                            fileManagerAdapter.listIconDrawable[path] = icon
                            notify = true
                        } else if (FileUtils.getFileType(path) == "audio") {
                            fileManagerAdapter.listIconByteArray[path] =
                                Utils.getAlbumArt(path, requireActivity())
                            notify = true
                        }
                        // Runs on the lifecycleScope's main dispatcher, because adapter
                        // notifications must come from the UI thread.
                        lifecycleScope.launch {
                            if (notify) fileManagerAdapter.notifyItemChanged(i)
                        }
                    }
                }
            }
        }
    }

    override fun initListener() {
        viewModel.liveDataFavorite.observe(viewLifecycleOwner) { files ->
            fileManagerAdapter.clear()
            fileManagerAdapter.addAll(files)
            // A null or empty list shows the empty-folder image.
            binding.ivEmptyFolder.visibility =
                if (!files.isNullOrEmpty()) View.GONE else View.VISIBLE
            loadIconApp()
        }
        fileManagerAdapter.itemClickListener = { file ->
            try {
                // Any exception thrown while opening becomes a toast instead of a crash.
                file.openFile(requireActivity())
            } catch (e: Exception) {
                toast(getString(R.string.cant_open_file))
            }
        }
        // The shared item menu is reused: the favorite entry is retitled to remove, and select,
        // move, copy and delete are hidden.
        fileManagerAdapter.itemMoreClickListener = { file, view ->
            val popupMenu = PopupMenu(requireActivity(), view)
            popupMenu.inflate(R.menu.menu_item_manager)
            val menu = popupMenu.menu

            menu.findItem(R.id.menu_add_favorite).title = getString(R.string.remove_favorite)
            menu.findItem(R.id.menu_select).isVisible = false
            menu.findItem(R.id.menu_move).isVisible = false
            menu.findItem(R.id.menu_copy).isVisible = false
            menu.findItem(R.id.menu_delete).isVisible = false

            popupMenu.setOnMenuItemClickListener { menuItem ->
                when (menuItem.itemId) {
                    R.id.menu_open -> {
                        try {
                            file.openFile(requireActivity())
                        } catch (e: Exception) {
                            toast(getString(R.string.cant_open_file))
                        }
                    }

                    R.id.menu_add_favorite -> {
                        // Removes this file's path from favorites through the view model.
                        viewModel.deleteFavorite(file.path)
                    }

                    // The cast requires the host activity to be a BaseFileManagerActivity and
                    // throws ClassCastException otherwise.
                    R.id.menu_rename -> {
                        (requireActivity() as BaseFileManagerActivity<*>)
                            .showDialogRenameFile(file)
                    }

                    R.id.menu_share -> {
                        file.share(requireActivity())
                    }

                    R.id.menu_information -> {
                        // Properties are shown only for files that still exist; otherwise the tap
                        // does nothing.
                        if (file.exists()) {
                            (requireActivity() as BaseFileManagerActivity<*>).showPropertiesFile(file)
                        }
                    }
                }
                // Every branch falls through to here, so each click is reported as not consumed.
                return@setOnMenuItemClickListener false
            }

            popupMenu.show()
        }
    }
}
