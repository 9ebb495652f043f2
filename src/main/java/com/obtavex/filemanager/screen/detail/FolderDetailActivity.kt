/*
 * Browses a folder tree that starts at the external storage path, listing each folder's non-hidden
 * entries sorted by name, with a breadcrumb row in the toolbar, single and multiple selection, and
 * popup menus for file actions. Navigation goes through the view model: a path pushed with
 * pushDataUndo reaches the stackFolderUndo observer, which redraws the list from the top path and
 * the breadcrumb from the whole stack. A second observer on lstFolderSelected switches selection
 * mode and the toolbar's delete and share buttons, and shares the stageSelected flag with the
 * click handlers. The adapters are created in initView and must exist before initListener attaches
 * listeners to them.
 */
package com.obtavex.filemanager.screen.detail

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupMenu
import androidx.annotation.RequiresApi
import androidx.lifecycle.lifecycleScope
import com.weldator.baseproject.extensions.containOnlyFile
import com.weldator.baseproject.extensions.openFile
import com.weldator.baseproject.extensions.share
import com.weldator.baseproject.extensions.shareMultiFile
import com.weldator.filecloudmanage.utlis.FileUtils
import com.google.android.gms.ads.ez.EzAdControl
import com.obtavex.filemanager.R
import com.obtavex.filemanager.adapter.FolderManagerAdapter
import com.obtavex.filemanager.adapter.PathFolderAdapter
import com.obtavex.filemanager.databinding.ActivityFolderDetailBinding
import com.obtavex.filemanager.databinding.LayoutToolbarBinding
import com.obtavex.filemanager.screen.BaseFileManagerActivity
import com.obtavex.filemanager.utils.Config
import com.obtavex.filemanager.utils.Utils
import java.io.File
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.apache.commons.io.FilenameUtils

/**
 * Also serves as the click listener for the toolbar's back, more, delete and share icons, which
 * onClick tells apart by view id.
 */
class FolderDetailActivity : BaseFileManagerActivity<ActivityFolderDetailBinding>(),
    View.OnClickListener {

    companion object {

        private const val DATA_ROOT_FOLDER = "data root folder"

        /**
         * The root folder goes into the intent under DATA_ROOT_FOLDER even when it is null.
         */
        fun start(context: Context, rootFolder: String?) {
            val starter = Intent(context, FolderDetailActivity::class.java)
            starter.putExtra(DATA_ROOT_FOLDER, rootFolder)
            context.startActivity(starter)
        }
    }

    lateinit var fileManagerAdapter: FolderManagerAdapter
    private lateinit var pathFolderAdapter: PathFolderAdapter
    /**
     * True while in selection mode, where a row tap adds the row to the selection instead of
     * opening it; cleared when the selection empties or select all is toggled off.
     */
    private var stageSelected = false
    /**
     * Holds the list's saved layout state under one key, viewModel.keyBundleStageRcv, so only the
     * most recently saved scroll state is kept, and every updateAdapter call restores it.
     */
    private val listPosition = Bundle()
    /**
     * Bound lazily from the included toolbar layout; its first use is in initView, after the main
     * binding exists.
     */
    private val bindingToolbar: LayoutToolbarBinding by lazy {
        LayoutToolbarBinding.bind(binding.toolbar.root)
    }

    @SuppressLint("SetTextI18n", "ClickableViewAccessibility")
    override fun initView() {
        // Ad
        EzAdControl.getInstance(this).apply {
            showAds()
        }
        bindingToolbar.rcvFolderPath.visibility = View.VISIBLE
        fileManagerAdapter = FolderManagerAdapter(this, arrayListOf())
        binding.rcvFolder.adapter = fileManagerAdapter
        pathFolderAdapter = PathFolderAdapter(this, arrayListOf())
        bindingToolbar.rcvFolderPath.adapter = pathFolderAdapter
    }

    override fun initData() {
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    @SuppressLint("NotifyDataSetChanged")
    override fun initListener() {
        bindingToolbar.ivBack.setOnClickListener(this)
        bindingToolbar.ivMore.setOnClickListener(this)
        bindingToolbar.ivDelete.setOnClickListener(this)
        bindingToolbar.ivShare.setOnClickListener(this)
        // An empty stack changes nothing; otherwise the top entry is the folder to show, and the
        // breadcrumb is rebuilt from every entry in the stack's iteration order, then scrolled to
        // the last one.
        viewModel.stackFolderUndo.observe(this) { stack ->
            if (!stack.isEmpty()) {
                val path = stack.peek()
                updateAdapter(path)
                stack.toList().apply {
                    var lstPath = arrayListOf<String>()
                    forEach {
                        lstPath.add(it)
                    }
                    pathFolderAdapter.clear()
                    pathFolderAdapter.addAll(lstPath)
                    bindingToolbar.rcvFolderPath.scrollToPosition(lstPath.lastIndex)
                }
            }
        }
        // Breadcrumb taps navigate only when the selection is known to be empty; a null selection
        // value makes the check false, so the tap is ignored.
        pathFolderAdapter.itemClickListener = { parentFolder ->
            if (viewModel.lstFolderSelected.value?.isEmpty() == true) {
                viewModel.goToFolder(parentFolder)
            }
        }
        fileManagerAdapter.itemClickListener = { file ->
            if (stageSelected) {
                viewModel.pushFolderSelected(file)
            } else {
                if (file.isDirectory) {
                    // The scroll position is saved before descending; whichever folder
                    // updateAdapter draws next gets this state restored.
                    val listState = binding.rcvFolder.layoutManager?.onSaveInstanceState()
                    listPosition.putParcelable(viewModel.keyBundleStageRcv, listState)
                    viewModel.pushDataUndo(file.path)
                } else {
                    // Files that no app or handler can open end in a toast instead of a crash.
                    try {
                        file.openFile(this)
                    } catch (e: Exception) {
                        this.toast(getString(R.string.cant_open_file))
                    }
                }
            }

        }
        // Folders hide the favorite, safe, share and open items; any entry already in favorites
        // gets the favorite item retitled to remove.
        fileManagerAdapter.itemMoreClickListener = { file, view ->
            val popupMenu = PopupMenu(this, view)
            popupMenu.inflate(R.menu.menu_item_manager)
            val menu = popupMenu.menu
            if (file.isDirectory) {
                menu.findItem(R.id.menu_add_favorite).isVisible = false
                menu.findItem(R.id.menu_add_safe).isVisible = false
                menu.findItem(R.id.menu_share).isVisible = false
                menu.findItem(R.id.menu_open).isVisible = false
            }
            if (viewModel.isFavorite(file.path)) {
                menu.findItem(R.id.menu_add_favorite).title = getString(R.string.remove_favorite)
            }
            menuPopupShow(popupMenu, file)
        }
        // A long press selects the row only when not already in selection mode; during selection
        // it does nothing extra.
        fileManagerAdapter.itemLongClickListener = { file ->
            selectFolder(file)
        }
        viewModel.lstFolderSelected.observe(this) { listSelect ->
            fileManagerAdapter.stackItemSelected = listSelect
            when {
                listSelect.isEmpty() -> {
                    stageSelected = false
                    updateAdapter(viewModel.currentFolder)
                }
                // Only a selection of one item or of every row forces a full refresh, for example
                // selecting the first of 10 rows or all 10; a selection of 3 out of 10 issues no
                // refresh here.
                listSelect.size == 1 || listSelect.size == fileManagerAdapter.list.size -> {
                    fileManagerAdapter.notifyDataSetChanged()
                }
            }
            // Both buttons are hidden first, then delete appears for any selection and share only
            // when containOnlyFile holds for the selection.
            bindingToolbar.ivDelete.visibility = View.GONE
            bindingToolbar.ivShare.visibility = View.GONE
            if (listSelect.isNotEmpty()) {
                bindingToolbar.ivDelete.visibility = View.VISIBLE
                if (listSelect.containOnlyFile()) {
                    bindingToolbar.ivShare.visibility = View.VISIBLE
                } else {
                    bindingToolbar.ivShare.visibility = View.GONE
                }
            }
        }
        // first stage folder
        viewModel.pushDataUndo(Config.FolderPath.externalStoragePath)
    }

    /**
     * The target path is the given row file, or, from the toolbar menu where file is null, the
     * first selected entry, or the current folder when nothing is selected. For example, with two
     * entries selected, open, share, rename and properties act on the first one.
     */
    private fun menuPopupShow(popupMenu: PopupMenu, file: File?) {
        popupMenu.setOnMenuItemClickListener { menuItem ->
            val path = if (file == null) {
                val listSelect = viewModel.lstFolderSelected.value
                if (listSelect.isNullOrEmpty()) {
                    File(viewModel.currentFolder)
                } else {
                    listSelect[0]
                }
            } else {
                file
            }
            when (menuItem.itemId) {
                // open file from path
                R.id.menu_open -> {
                    path.openFile(this)
                }
                // delete item
                R.id.menu_delete -> {
                    // A row's delete, copy and move first start selection with that row, then pass
                    // the row file through; from the toolbar, file is null.
                    if (file != null) {
                        selectFolder(file)
                    }
                    showDialogDelete(file)
                }
                // add info file to favorite data
                R.id.menu_add_favorite -> {
                    addFavorite(file)
                }
                // create new folder
                R.id.menu_add_folder -> {
                    showCreateFolder()
                }
                // share item
                R.id.menu_share -> {
                    path.share(this)
                }
                // show dialog rename
                R.id.menu_rename -> {
                    showDialogRenameFile(path)
                }

                R.id.menu_information -> {
                    // Properties are shown only for a path that still exists on disk.
                    if (path.exists()) showPropertiesFile(path)
                }
                // dialog copy to
                R.id.menu_copy -> {
                    if (file != null) {
                        selectFolder(file)
                    }
                    chooseFolderToAction {
                        copyFile(it, file)
                    }
                }
                // dialog move to
                R.id.menu_move -> {
                    if (file != null) {
                        selectFolder(file)
                    }
                    chooseFolderToAction {
                        moveFile(it, file)
                    }
                }
                // select all
                R.id.menu_select_all -> {
                    // Compares the selection with the full listing by list equality, so it counts
                    // as all selected only when both hold the same files in the same order;
                    // postValue delivers the change to the observer later.
                    if (viewModel.lstFolderSelected.value == viewModel.totalFileInFolder.value) {
                        viewModel.lstFolderSelected.postValue(arrayListOf())
                        stageSelected = false
                    } else {
                        viewModel.lstFolderSelected.postValue(viewModel.totalFileInFolder.value?.toMutableList())
                        stageSelected = true
                    }
                }
                // select item
                R.id.menu_select -> {
                    if (file != null) {
                        selectFolder(file)
                    }
                }
            }
            false
        }
        popupMenu.show()
    }

    /**
     * Adds the file only on entering selection mode; later additions go through the item click
     * listener instead.
     */
    private fun selectFolder(file: File) {
        if (!stageSelected) {
            stageSelected = true
            viewModel.pushFolderSelected(file)
        }
    }

    /**
     * Redraws the list for a path: listFiles returns null for an unreadable path or a
     * non-directory, which leaves the adapter empty, keeps the previous totalFileInFolder value
     * and shows the empty-folder image. sortedBy compares names case-sensitively, so "B.txt" sorts
     * before "a.txt".
     */
    private fun updateAdapter(path: String) {
        fileManagerAdapter.clear()
        File(path).listFiles()?.let { list ->
            // filter not contain hide files
            val listFiles = list.filter {
                !it.isHidden
            }.sortedBy { it.name }
            // filter get list favorite file
            val listFavorite = listFiles.filter { viewModel.isFavorite(it.path) }
            fileManagerAdapter.lstFavorite = listFavorite as MutableList<File>
            fileManagerAdapter.addAll(listFiles.toMutableList())
            var listFileOriginal = arrayListOf<File>()
            listFileOriginal.addAll(listFiles.toMutableList())
            // A separate list copy is posted as the folder's full listing, and select all compares
            // against it.
            viewModel.totalFileInFolder.postValue(listFileOriginal)
        }
        // Icons load after the rows are in place, since loadIconApp copies the adapter's current
        // list.
        fileManagerAdapter.notifyDataSetChanged()
        loadIconApp()
        // onRestoreInstanceState
        val listState =
            listPosition.getParcelable<Parcelable?>(viewModel.keyBundleStageRcv)
        binding.rcvFolder.layoutManager?.onRestoreInstanceState(listState)
        // Only the storage root gets the fixed title; every other folder is titled by its last
        // path segment.
        bindingToolbar.tvTitle.text =
            if (viewModel.currentFolder == Config.FolderPath.externalStoragePath) {
                getString(R.string.internal_storage)
            } else {
                // getName keeps the whole folder name, so "photos.old" is titled "photos.old".
                FilenameUtils.getName(viewModel.currentFolder)
            }
        binding.ivEmptyFolder.visibility = if (fileManagerAdapter.list.isNullOrEmpty()) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    private fun loadIconApp() {
        try {
            // Icons are read off the main thread, over a copy of the rows taken on it. A path is
            // read again whenever either icon map has no entry for it.
            val listFolder = fileManagerAdapter.list.toList()
            // The outer catch can't see errors thrown inside the launch; the handler takes them.
            lifecycleScope.launch(Dispatchers.IO + CoroutineExceptionHandler { _, _ -> }) {
                val context = this@FolderDetailActivity
                listFolder.forEach {
                    val pathFile = it.path
                    // An apk fills only the drawable map and audio fills only the byte-array map.
                    if (fileManagerAdapter.listIconDrawable[pathFile] == null || fileManagerAdapter.listIconByteArray[pathFile] == null) {
                        var isLoadIcon = false
                        // Only the type strings "apk" and "audio" load an icon; every other type
                        // leaves isLoadIcon false.
                        if (FileUtils.getFileType(pathFile) == "apk") {
                            val packageInfo =
                                context.packageManager.getPackageArchiveInfo(pathFile, 0)
                            // Pointing both source paths at the archive lets loadIcon read the
                            // icon from the apk file itself.
                            packageInfo?.applicationInfo?.apply { sourceDir = pathFile; publicSourceDir = pathFile }
                            fileManagerAdapter.listIconDrawable[pathFile] =
                                packageInfo?.applicationInfo?.loadIcon(context.packageManager)
                            isLoadIcon = true
                        } else if (FileUtils.getFileType(pathFile) == "audio") {
                            fileManagerAdapter.listIconByteArray[pathFile] =
                                Utils.getAlbumArt(pathFile, context)
                            isLoadIcon = true
                        }
                        // lifecycleScope runs this part on the main thread, where the row is
                        // looked up by its current index in the adapter list and redrawn.
                        context.lifecycleScope.launch {
                            if (isLoadIcon) {
                                fileManagerAdapter.notifyItemChanged(
                                    fileManagerAdapter.list?.indexOf(it)!!
                                )
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Back first clears any selection; with none, it closes the screen at the storage root and
     * otherwise pops one folder off the stack.
     */
    override fun onBackPressed() {
        if (viewModel.lstFolderSelected.value.isNullOrEmpty()) {
            if (viewModel.currentFolder == Config.FolderPath.externalStoragePath) {
                super.onBackPressed()
            } else {
                viewModel.popDataStack(true)
            }
        } else {
            viewModel.cleanStackSelected()
        }
    }

    override fun onClick(v: View?) {
        if (v == null) {
            return
        }
        when (v.id) {

            R.id.iv_back -> {
                onBackPressed()
            }
            R.id.iv_delete -> {
                showDialogDelete(null)
            }
            R.id.iv_share -> {
                // Shares every selected entry at once, then clears the selection whether or not
                // sharing started.
                viewModel.lstFolderSelected.value?.let { list ->
                    list.shareMultiFile(this)
                }
                viewModel.cleanStackSelected()
            }
            R.id.iv_more -> {
                val listSelected = viewModel.lstFolderSelected.value
                val popupMenu = PopupMenu(this, v)
                // The menu resource depends on the selection: none uses menu_detail_toolbar, one
                // file uses _2, one folder _1, several files only _3, and several with any folder
                // _4.
                if (listSelected.isNullOrEmpty()) {
                    popupMenu.inflate(R.menu.menu_detail_toolbar)
                } else {
                    if (listSelected.size == 1) {
                        if (listSelected.containOnlyFile()) {
                            popupMenu.inflate(R.menu.menu_detail_toolbar_2)
                        } else {
                            popupMenu.inflate(R.menu.menu_detail_toolbar_1)
                        }
                    } else {
                        if (listSelected.containOnlyFile()) {
                            popupMenu.inflate(R.menu.menu_detail_toolbar_3)
                        } else {
                            popupMenu.inflate(R.menu.menu_detail_toolbar_4)
                        }
                    }
                    // The favorite item reads remove only when every selected entry is already a
                    // favorite.
                    if (viewModel.checkListSelectIsAllFavorite()) {
                        popupMenu.menu.findItem(R.id.menu_add_favorite).title =
                            getString(R.string.remove_favorite)
                    }
                }
                // Not every menu resource has a select all item, hence the null-safe lookup; its
                // title uses the same list comparison as the select all action.
                popupMenu.menu.findItem(R.id.menu_select_all)?.apply {
                    if (viewModel.lstFolderSelected.value == viewModel.totalFileInFolder.value) {
                        title = getString(R.string.unselect_all)
                    } else {
                        title = getString(R.string.select_all)
                    }
                }
                // Passing null makes the actions target the selection or the current folder.
                menuPopupShow(popupMenu, null)
            }
        }
    }

    override fun viewBinding(): ActivityFolderDetailBinding {
        return ActivityFolderDetailBinding.inflate(LayoutInflater.from(this))
    }

}
