/*
 * Shows the files of one category in a paged list, ten at a time, taken from the activity-scoped
 * CategoryViewModel under the "parent" key. Selection and favourites go through the shared
 * DetailViewModel, whose selected-folder list switches clicks between opening a file and selecting
 * it. A per-item menu offers favourite, select, open, info, delete and share actions. Deletions
 * are written back to the category map and the hosting CategoryDetailActivity. The adapter is only
 * assigned in initView when arguments are present, so initListener depends on that having run
 * first.
 */
package com.obtavex.filemanager.screen.category

import android.graphics.drawable.Drawable
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.weldator.baseproject.extensions.getPackageManager
import com.weldator.baseproject.extensions.openFile
import com.weldator.baseproject.extensions.share
import com.weldator.filecloudmanage.utlis.FileUtils
import com.obtavex.filemanager.R
import com.obtavex.filemanager.adapter.FolderManagerAdapter
import com.obtavex.filemanager.databinding.FragmentChildCategoryBinding
import com.obtavex.filemanager.screen.BaseFileManagerFragment
import com.obtavex.filemanager.screen.detail.DetailViewModel
import com.obtavex.filemanager.utils.Utils
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CategoryChildFragment : BaseFileManagerFragment<FragmentChildCategoryBinding>() {
    /**
     * Scoped to the activity, so every fragment of that activity gets the same instance and the
     * same category map.
     */
    private val categoryViewModel by lazy {
        ViewModelProvider(requireActivity())[CategoryViewModel::class.java]
    }

    private val viewModel by lazy {
        ViewModelProvider(requireActivity())[DetailViewModel::class.java]
    }

    companion object {

        private const val PARENT = "parent"

        /**
         * Stores the parent key in the arguments bundle, which Android restores when the fragment
         * is recreated.
         */
        fun instance(parent: String) = CategoryChildFragment().apply {
            val bundle = bundleOf(
                PARENT to parent
            )
            arguments = bundle
        }
    }

    private var keyParent : String?  =null

    lateinit var fileManagerAdapter: FolderManagerAdapter

    /**
     * One-based page number; getListDataLoadMore turns it into the start index.
     */
    private  var pageIndex : Int = 1
    private var pageSize : Int = 10

    /**
     * Holds the full category list; the adapter only receives the pages loaded so far.
     */
    private var lstData : List<File> = ArrayList()

    private var stageSelected = false

    // Returns the items of lstData that belong to the current page
    private fun getListDataLoadMore() : MutableList<File> {
        val lst = mutableListOf<File>()
        // With pageIndex 3, pageSize 10 and 25 files, start is 20 and max is min(30, 25) = 25, so
        // items 20 to 24 come back. A start beyond the list size gives an empty range and an empty
        // list.
        val start= (pageIndex-1) *pageSize
        val max = minOf(pageIndex*pageSize,lstData.size)
        for (i in (start) until max){
            lst.add(lstData[i])
        }
        return lst
    }

    override fun initView() {
        arguments?.let {
            keyParent  = it.getString(PARENT)
            lstData = categoryViewModel.getDataByKey(keyParent)

            pageIndex = 1

            fileManagerAdapter =
                FolderManagerAdapter(requireActivity(), getListDataLoadMore())

            binding.rcvFolder.adapter = fileManagerAdapter

            // Only the first page is checked here, but that page is empty only when lstData is
            // empty.
            binding.ivEmptyFolder.visibility = if (!fileManagerAdapter.list.isNullOrEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }

            loadListFavorite()
            loadIconApp()
        }
    }

    fun loadListFavorite() {
        // After 100 ms the favourite set is rebuilt from the whole category list, not just the
        // loaded pages. The result is cast to MutableList because the adapter field has that type.
        Handler().postDelayed({
            fileManagerAdapter.lstFavorite =
                categoryViewModel.getDataByKey(keyParent).filter {
                    viewModel.isFavorite(it.path)
                } as MutableList<File>
            fileManagerAdapter.notifyDataSetChanged()
        }, 100)
    }
    override fun initData() {

    }

    /**
     * Removes the file from the adapter list, the category map and the activity. The isInitialized
     * check covers calls made before initView, and any exception is ignored.
     */
    fun updateAfterDelete(file: File?){
        file?.let {
            try {
                if (this::fileManagerAdapter.isInitialized){
                    fileManagerAdapter.list.remove(it)
                    categoryViewModel.deleteFileIntoMap(keyParent,it)
                    (requireActivity() as CategoryDetailActivity).updateListData(it)
                }
            }catch (e:Exception){

            }
        }
    }

    override fun initListener() {
        binding.rcvFolder.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // canScrollVertically(1) is false at the bottom edge. The size comparison stops
                // paging once every item of lstData is in the adapter.
                if (!recyclerView.canScrollVertically(1)) {
                    if (fileManagerAdapter.list.size != lstData.size) {
                        pageIndex++
                        fileManagerAdapter.addAll(getListDataLoadMore())
                    }
                }
            }
        })

        // A non-empty selection turns on selection mode. When the selection empties, the mode
        // turns off and the favourites are reloaded so their marks come back.
        viewModel.lstFolderSelected.observe(viewLifecycleOwner) {
            stageSelected = it.isNotEmpty()
            fileManagerAdapter.stackItemSelected = it
            fileManagerAdapter.notifyDataSetChanged()
            if (it.isEmpty()) {
                loadListFavorite()
            }
        }

        // In selection mode a tap adds the file to the shared selection; otherwise it opens the
        // file.
        fileManagerAdapter.itemClickListener = { file ->
            if (stageSelected) {
                viewModel.pushFolderSelected(file)
            } else {
                file.openFile(requireActivity())
            }
        }

        fileManagerAdapter.itemLongClickListener = {
            selectFolder(it)
        }
        // Move, copy and rename are hidden for category items. The favourite entry's title depends
        // on whether the file is already in lstFavorite.
        fileManagerAdapter.itemMoreClickListener = { file, view ->
            val popup = PopupMenu(requireActivity(), view)
            popup.inflate(R.menu.menu_item_manager)
            val menu = popup.menu
            menu.findItem(R.id.menu_move).isVisible = false
            menu.findItem(R.id.menu_copy).isVisible = false
            menu.findItem(R.id.menu_rename).isVisible = false

            menu.findItem(R.id.menu_add_favorite).title =
                if (fileManagerAdapter.lstFavorite.contains(file)) {
                    getString(R.string.remove_favorite)
                } else {
                    getString(R.string.add_favorite)
                }
            popup.setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.menu_add_favorite -> {
                        addFavorite(file)
                        loadListFavorite()
                    }

                    R.id.menu_select -> {
                        selectFolder(
                            file
                        )
                    }

                    R.id.menu_open -> {
                        file.openFile(
                            requireActivity()
                        )
                    }

                    R.id.menu_information -> {
                        if (file.exists()) {
                            showPropertiesFile(
                                file
                            )
                        }
                    }

                    // The file is selected first, then the delete dialog is shown. Its callback
                    // receives the deleted files, and each one goes through updateAfterDelete.
                    R.id.menu_delete -> {
                        selectFolder(
                            file
                        )
                        showDialogDelete(
                            file
                        ) {
                            it.forEach {fileDel ->
                                updateAfterDelete(fileDel)
                            }
                        }
                    }

                    R.id.menu_share -> {
                        file.share(
                            requireActivity()
                        )
                    }
                }
                // Returning false leaves the menu click reported as not consumed.
                false
            }
            popup.show()
        }
    }

    /**
     * Only starts selection mode. Once stageSelected is true, further long presses or Select
     * actions do nothing here, and later picks go through taps.
     */
    private fun selectFolder(folder: File) {
        if (!stageSelected) {
            stageSelected = true
            viewModel.pushFolderSelected(folder)
        }
    }

    // Loads apk icons and audio album art for items that have none cached yet
    private fun loadIconApp(){
        // Runs on the IO dispatcher over the items present when it starts, which is only the first
        // page because it is called from initView. An entry missing from either cache makes the
        // item load again.
        lifecycleScope.launch (Dispatchers.IO){
            val count  = fileManagerAdapter.itemCount
            if (count > 0){
                for (i in 0 until count){
                    val item = fileManagerAdapter.list[i].path
                    if (fileManagerAdapter.listIconDrawable[item] == null || fileManagerAdapter.listIconByteArray[item] == null){
                        var isChange = false
                        if (FileUtils.getFileType(item) == "apk"){
                            val packageInfo = getPackageManager().getPackageArchiveInfo(item, 0)
                            // Pointing sourceDir and publicSourceDir at the archive lets loadIcon
                            // read the icon from the uninstalled APK file.
                            packageInfo?.applicationInfo?.apply { sourceDir = item; publicSourceDir = item }
                            val icon: Drawable? = packageInfo?.applicationInfo?.loadIcon(getPackageManager())
                            fileManagerAdapter.listIconDrawable.put(item, icon)
                            isChange = true
                        }else if (FileUtils.getFileType(item) == "audio"){
                            fileManagerAdapter.listIconByteArray.put(item,Utils.getAlbumArt(item,requireActivity()))
                            isChange = true
                        }
                        // lifecycleScope launches on the main dispatcher by default, so the
                        // adapter is notified from the UI thread.
                        lifecycleScope.launch {
                            if (isChange){
                                fileManagerAdapter.notifyItemChanged(i)
                            }
                        }
                    }
                }
            }
        }
    }
    override fun getViewBinding(
        inflater: LayoutInflater,
        root: ViewGroup?
    ): FragmentChildCategoryBinding {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return FragmentChildCategoryBinding.inflate(inflater, root, false)
    }


}
