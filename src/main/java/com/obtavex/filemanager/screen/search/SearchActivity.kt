/*
 * Searches the file lists held in the main view model, narrowing them by the typed query and the
 * selected category chips, and shows the matches newest first. initView builds both adapters and
 * loads the total list through initAdapterFile, the one place that applies the query, the
 * THIS_WEEK and LARGE_FILE chips and the sort, then starts icon loading. fillDataAdapter picks
 * which view model list feeds initAdapterFile from the selected category chip and reorders the
 * chips. Multi-selection lives in viewModel.lstFolderSelected: a long press or the row menu starts
 * it, the observer locks the search controls, and back, share or unselect all clears it. Deletions
 * go through updateAfterDelete, which shrinks both the shown rows and the total list.
 */
package com.obtavex.filemanager.screen.search

import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.PopupMenu
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.weldator.baseproject.extensions.containOnlyFile
import com.weldator.baseproject.extensions.openFile
import com.weldator.baseproject.extensions.share
import com.weldator.baseproject.extensions.shareMultiFile
import com.weldator.baseproject.utils.KeyboardUtils
import com.weldator.filecloudmanage.utlis.FileUtils
import com.google.android.gms.ads.ez.EzAdControl
import com.obtavex.filemanager.R
import com.obtavex.filemanager.adapter.FolderManagerAdapter
import com.obtavex.filemanager.adapter.SearchTitleAdapter
import com.obtavex.filemanager.databinding.ActivitySearchBinding
import com.obtavex.filemanager.screen.BaseFileManagerActivity
import com.obtavex.filemanager.screen.main.MainViewModel
import com.obtavex.filemanager.utils.Config
import com.obtavex.filemanager.utils.Utils
import java.io.File
import java.util.Locale
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

class SearchActivity : BaseFileManagerActivity<ActivitySearchBinding>(), View.OnClickListener {
    /**
     * Holds every search title in enum order; fillDataAdapter copies it on each call, so it can
     * hide category chips without losing them here.
     */
    private val lstData = mutableListOf<Config.Search.SearchTitle>()
    private lateinit var searchTitleAdapter: SearchTitleAdapter
    internal lateinit var fileManagerAdapter: FolderManagerAdapter
    /**
     * Set by the selection observer from the current selection, and by selectFolder just before it
     * pushes the first file, so taps select instead of open from then on.
     */
    private var stageSelected = false
    private val mainViewModel: MainViewModel by inject()

    override fun initView() {
        EzAdControl.getInstance(this).showAds()
        KeyboardUtils.showSoftKeyboard(this)
        lstData.addAll(Config.Search.SearchTitle.values())
        searchTitleAdapter = SearchTitleAdapter(this, lstData)
        binding.rcvTitleSearch.adapter = searchTitleAdapter

        fileManagerAdapter = FolderManagerAdapter(this, arrayListOf())
        binding.rcvFolder.adapter = fileManagerAdapter

        // initAdapterFile reads searchTitleAdapter.lstSelected and the input text, so both
        // adapters must exist first; a null total list yields no rows and the empty-folder image.
        initAdapterFile(mainViewModel.listFileTotal.value)
        loadIconApp()
    }

    override fun initData() {

    }

    override fun initListener() {
        binding.ivBack.setOnClickListener(this)
        binding.ivClean.setOnClickListener(this)
        binding.ivMore.setOnClickListener(this)
        binding.ivDelete.setOnClickListener(this)
        binding.ivShare.setOnClickListener(this)

        // This observer ends with the activity. A non-empty selection locks the
        // query field, the clear button and the chips. An empty selection unlocks them and reloads
        // favorites.
        viewModel.lstFolderSelected.observe(this) {
            stageSelected = it.isNotEmpty()
            fileManagerAdapter.stackItemSelected = it
            fileManagerAdapter.notifyDataSetChanged()
            if (it.isEmpty()) {
                loadListFavorite()
                binding.ivClean.isEnabled = true
                binding.edtInput.isEnabled = true
                binding.rcvTitleSearch.isEnabled = true
            } else {
                binding.ivClean.isEnabled = false
                binding.edtInput.isEnabled = false
                binding.rcvTitleSearch.isEnabled = false
            }
            binding.ivDelete.isVisible = false
            binding.ivShare.isVisible = false
            if (it.isNotEmpty()) {
                binding.ivDelete.isVisible = true
                binding.ivShare.isVisible = it.containOnlyFile()
            }
        }

        // While a selection is active, a tap hands the file to pushFolderSelected instead of
        // opening it.
        fileManagerAdapter.itemClickListener = {
            cleanFocus()
            if (stageSelected) {
                viewModel.pushFolderSelected(it)
            } else {
                it.openFile(this)
            }
        }

        // Chip taps rebuild the rows only when nothing is selected, so the rows a selection refers
        // to stay in place.
        searchTitleAdapter.itemClickListener = {
            if (viewModel.lstFolderSelected.value.isNullOrEmpty()) {
                fillDataAdapter()
            }
        }

        // The row menu never offers move, copy or rename here; the favorite entry's title depends
        // on whether the file is in the adapter's lstFavorite.
        fileManagerAdapter.itemMoreClickListener = { file, view ->
            cleanFocus()
            val popupMenu = PopupMenu(this, view)
            popupMenu.inflate(R.menu.menu_item_manager)
            popupMenu.menu.findItem(R.id.menu_move).isVisible = false
            popupMenu.menu.findItem(R.id.menu_copy).isVisible = false
            popupMenu.menu.findItem(R.id.menu_rename).isVisible = false
            popupMenu.menu.findItem(R.id.menu_add_favorite).title =
                if (fileManagerAdapter.lstFavorite.contains(file)) getString(R.string.remove_favorite)
                else getString(R.string.add_favorite)

            popupMenu.setOnMenuItemClickListener {
                when (it.itemId) {
                    R.id.menu_open -> {
                        file.openFile(this)
                    }
                    R.id.menu_share -> {
                        file.share(this)
                    }
                    R.id.menu_information -> {
                        if (file.exists()) {
                            showPropertiesFile(file)
                        }
                    }
                    R.id.menu_select -> {
                        selectFolder(file)
                    }
                    R.id.menu_delete -> {
                        // selectFolder starts a selection with this file only if none is active;
                        // otherwise the current selection stays as it is before the dialog opens.
                        selectFolder(file)
                        showDialogDelete(file) { list ->
                            list.forEach { deleted ->
                                updateAfterDelete(deleted)
                            }
                        }
                    }
                    R.id.menu_add_favorite -> {
                        addFavorite(file)
                        // Favorites are re-read from the view model about 100 ms later, so the
                        // row's star and menu title follow the change.
                        loadListFavorite()
                    }
                }
                return@setOnMenuItemClickListener false
            }
            popupMenu.show()
        }

        fileManagerAdapter.itemLongClickListener = {
            cleanFocus()
            selectFolder(it)
        }

        binding.edtInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                binding.ivClean.visibility =
                    if (TextUtils.isEmpty(s)) View.INVISIBLE else View.VISIBLE
                // The narrowing path runs only when text was added at the end with nothing
                // replaced. Typing c after ab gives start 2, before 0, count 1, length 3, so 2 + 1
                // == 3 and the shown rows are filtered. Deleting a character (before 1) or pasting
                // in the middle (start + count < length) goes to fillDataAdapter, which reapplies
                // the whole query to the category list.
                if (!TextUtils.isEmpty(s.toString()) && before == 0 && start + count == s.length) {
                    // Filters the list currently shown rather than a view model list. Each
                    // character added at the end narrows the previous result; any other change
                    // rebuilds from the category list instead.
                    val list = fileManagerAdapter.list.filter {
                        it.name.lowercase(Locale.ROOT).contains(s.toString().lowercase(Locale.ROOT))
                    }
                    initAdapterFile(list)
                } else {
                    fillDataAdapter()
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })

        // Returning false leaves the action unconsumed, so the system's default handling of DONE
        // still runs after focus is cleared.
        binding.edtInput.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                binding.edtInput.clearFocus()
            }
            false
        }
    }

    /**
     * Category chips are checked in a fixed order, PICTURE, MUSIC, VIDEO, DOCUMENT, and only the
     * first one found counts: it picks the view model list and hides the other three category
     * chips. With PICTURE and VIDEO both selected, the picture list is shown and the VIDEO chip
     * disappears. With none selected, the total list is used.
     */
    private fun fillDataAdapter() {
        val lstTmp = arrayListOf<Config.Search.SearchTitle>()
        lstTmp.addAll(lstData)

        if (searchTitleAdapter.lstSelected.contains(Config.Search.SearchTitle.PICTURE)) {
            lstTmp.remove(Config.Search.SearchTitle.MUSIC)
            lstTmp.remove(Config.Search.SearchTitle.VIDEO)
            lstTmp.remove(Config.Search.SearchTitle.DOCUMENT)
            initAdapterFile(mainViewModel.listFileImage.value)
        } else if (searchTitleAdapter.lstSelected.contains(Config.Search.SearchTitle.MUSIC)) {
            lstTmp.remove(Config.Search.SearchTitle.PICTURE)
            lstTmp.remove(Config.Search.SearchTitle.VIDEO)
            lstTmp.remove(Config.Search.SearchTitle.DOCUMENT)
            initAdapterFile(mainViewModel.listFileAudio.value)
        } else if (searchTitleAdapter.lstSelected.contains(Config.Search.SearchTitle.VIDEO)) {
            lstTmp.remove(Config.Search.SearchTitle.PICTURE)
            lstTmp.remove(Config.Search.SearchTitle.MUSIC)
            lstTmp.remove(Config.Search.SearchTitle.DOCUMENT)
            initAdapterFile(mainViewModel.listFileVideo.value)
        } else if (searchTitleAdapter.lstSelected.contains(Config.Search.SearchTitle.DOCUMENT)) {
            lstTmp.remove(Config.Search.SearchTitle.PICTURE)
            lstTmp.remove(Config.Search.SearchTitle.MUSIC)
            lstTmp.remove(Config.Search.SearchTitle.VIDEO)
            initAdapterFile(mainViewModel.listFileDocument.value)
        } else {
            initAdapterFile(mainViewModel.listFileTotal.value)
        }
        // compareByDescending on a Boolean puts selected chips first, since true sorts above
        // false; sortedWith is stable, so the rest keep enum order.
        searchTitleAdapter.setList(lstTmp.sortedWith(
                compareByDescending {
                    searchTitleAdapter.lstSelected.contains(it)
                }
            )
        )
        binding.rcvTitleSearch.smoothScrollToPosition(0)
        searchTitleAdapter.notifyDataSetChanged()
    }

    /**
     * Removes the file from the adapter's rows and from the total list, then posts that same list
     * object, which reaches observers later on the main thread. Only listFileTotal is updated
     * here, not the per-category lists.
     */
    internal fun updateAfterDelete(file: File) {
        fileManagerAdapter.list.remove(file)
        val data = mainViewModel.listFileTotal.value ?: arrayListOf()
        data.remove(file)
        mainViewModel.listFileTotal.postValue(data)
    }

    /**
     * Handler() binds to the calling thread's looper, here the main thread, so the update runs
     * there after 100 ms. Only rows shown at that moment are checked against viewModel.isFavorite.
     * The cast holds because Kotlin's filter builds an ArrayList.
     */
    private fun loadListFavorite() {
        Handler().postDelayed({
            fileManagerAdapter.lstFavorite = fileManagerAdapter.list.filter {
                viewModel.isFavorite(it.path)
            } as MutableList<File>
            fileManagerAdapter.notifyDataSetChanged()
        }, 100)
    }

    /**
     * Clears the query field's focus and hides the keyboard before any row action, so the keyboard
     * is down before the row action takes over the screen.
     */
    private fun cleanFocus() {
        binding.edtInput.clearFocus()
        KeyboardUtils.hideSoftKeyboard(this)
    }

    /**
     * Only starts a selection: if one is already active the call does nothing, so a long press
     * during selection adds no file.
     */
    private fun selectFolder(folder: File) {
        if (!stageSelected) {
            stageSelected = true
            viewModel.pushFolderSelected(folder)
        }
    }

    /**
     * Filters in this order: case-insensitive substring match on the name (an empty query matches
     * every file), then optional age and size chips, then newest first. Locale.ROOT keeps
     * lowercasing the same on every device locale. Any exception on the way leaves the list empty
     * rather than half-filled.
     */
    private fun initAdapterFile(data: List<File>?) {
        if (data == null) {
            fileManagerAdapter.setList(arrayListOf())
            fileManagerAdapter.notifyDataSetChanged()
        } else {
            try {
                var lstFilter: MutableList<File> = ArrayList<File>(data)
                lstFilter = lstFilter.filter {
                    it.name.lowercase(Locale.ROOT).contains(
                        binding.edtInput.text.toString().lowercase(Locale.ROOT)
                    )
                } as MutableList<File>

                if (searchTitleAdapter.lstSelected.contains(Config.Search.SearchTitle.THIS_WEEK)) {
                    // Keeps files modified less than 604,800,000 ms ago; the product fits in an
                    // Int, so it doesn't overflow.
                    lstFilter =
                        lstFilter.filter { (System.currentTimeMillis() - it.lastModified()) < 7 * 24 * 60 * 60 * 1000 }
                            as MutableList<File>
                }

                if (searchTitleAdapter.lstSelected.contains(Config.Search.SearchTitle.LARGE_FILE)) {
                    // length is divided by 1000 with whole-number division, so a file passes only
                    // from 10,241,000 bytes: 10,240,999 gives 10240, which is not greater than
                    // 10240.
                    lstFilter = lstFilter.filter {
                        it.length()
                            .div(1000) > 10240
                    } as MutableList<File>
                }

                fileManagerAdapter.clear()
                fileManagerAdapter.addAll(
                    lstFilter.sortedWith(
                        compareByDescending {
                            it.lastModified()
                        }
                    ) as MutableList<File>)
                fileManagerAdapter.notifyDataSetChanged()
            } catch (e: Exception) {
                fileManagerAdapter.clear()
                fileManagerAdapter.notifyDataSetChanged()
            }
        }
        // The empty-folder image follows the row count after every rebuild, including the null and
        // exception paths.
        binding.ivEmptyFolder.isVisible = fileManagerAdapter.list.isNullOrEmpty()
        loadIconApp()
    }

    /**
     * Fills the adapter's icon maps for APK and audio rows, then refreshes each changed row on the
     * main thread. Any other file type leaves changed false, so its row is not refreshed.
     */
    private fun loadIconApp() {
        try
        {
            // Reading APK archive info and album art blocks, so the scan runs on the IO
            // dispatcher, over a copy of the rows taken here on the main thread.
            val listFound = fileManagerAdapter.list.toList()
            // The outer catch can't see errors thrown inside the launch; the handler takes them.
            lifecycleScope.launch(Dispatchers.IO + CoroutineExceptionHandler { _, _ -> }) {
                if (!listFound.isNullOrEmpty()) {
                    listFound.forEach {
                        val path = it.path
                        // A path is skipped only when both maps already hold a value for it.
                        if (fileManagerAdapter.listIconDrawable[path] != null && fileManagerAdapter.listIconByteArray[path] != null) return@forEach
                        var changed = false
                        if (FileUtils.getFileType(path) == "apk") {
                            val packageInfo = packageManager.getPackageArchiveInfo(path, 0)
                            // An archive that isn't installed has no source paths, so both are
                            // pointed at the file so loadIcon can read the icon from it. A failed
                            // parse leaves packageInfo null, and a null drawable is stored.
                            packageInfo?.applicationInfo?.apply { sourceDir = path; publicSourceDir = path }
                            val drawable = packageInfo?.applicationInfo?.loadIcon(packageManager)
                            fileManagerAdapter.listIconDrawable[path] = drawable
                            changed = true
                        } else if (FileUtils.getFileType(path) == "audio") {
                            fileManagerAdapter.listIconByteArray[path] =
                                Utils.getAlbumArt(path, this@SearchActivity)
                            changed = true
                        }
                        // lifecycleScope.launch without a dispatcher runs on the main thread,
                        // which notifyItemChanged needs. The index is looked up again because the
                        // rows may have been rebuilt since the copy was taken, and a file no
                        // longer shown is not notified.
                        lifecycleScope.launch {
                            if (changed && fileManagerAdapter.list.indexOf(it) != -1) {
                                fileManagerAdapter.notifyItemChanged(
                                    fileManagerAdapter.list.indexOf(
                                        it
                                    )
                                )
                            }
                        }
                    }
                }
            }
        } catch (e: Exception)
        {
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> {
                onBackPressed()
            }
            R.id.iv_clean -> {
                // Clearing the text fires onTextChanged with empty input, which goes to
                // fillDataAdapter and shows the whole category list again.
                binding.edtInput.setText("")
            }
            R.id.iv_delete -> {
                // No single file is passed; each file the dialog reports deleted is removed the
                // same way as in the row menu.
                showDialogDelete(null) { list ->
                    list.forEach { file ->
                        updateAfterDelete(file)
                    }
                }
            }
            R.id.iv_share -> {
                viewModel.lstFolderSelected.value?.shareMultiFile(this)
                // The selection is cleared right after sharing, which unlocks the search controls
                // through the observer.
                viewModel.cleanStackSelected()
            }
            R.id.iv_more -> {
                val dataSelect = viewModel.lstFolderSelected.value

                val popupMenu = PopupMenu(this, v)
                // The menu depends on the selection size: none, exactly one, or more than one.
                if (dataSelect.isNullOrEmpty()) {
                    popupMenu.inflate(R.menu.menu_detail_toolbar)
                } else {
                    if (dataSelect.size == 1) {
                        popupMenu.inflate(R.menu.menu_detail_toolbar_2)
                    } else {
                        popupMenu.inflate(R.menu.menu_detail_toolbar_3)
                    }
                    if (viewModel.checkListSelectIsAllFavorite()) {
                        popupMenu.menu.findItem(R.id.menu_add_favorite).title =
                            getString(R.string.remove_favorite)
                    }
                }
                // The title reads unselect all only when the selection size equals the row count,
                // e.g. 5 selected of 5 rows; findItem uses ?. because not every one of these menus
                // has each item.
                popupMenu.menu.findItem(R.id.menu_select_all)?.let { item ->
                    val isSelectAll = viewModel.lstFolderSelected.value != null && viewModel.lstFolderSelected.value!!.size == fileManagerAdapter.list.size
                    item.title = if (isSelectAll) getString(R.string.unselect_all) else getString(R.string.select_all)
                }
                popupMenu.menu.findItem(R.id.menu_move)?.isVisible = false
                popupMenu.menu.findItem(R.id.menu_copy)?.isVisible = false
                popupMenu.menu.findItem(R.id.menu_rename)?.isVisible = false
                popupMenu.menu.findItem(R.id.menu_add_folder)?.isVisible = false
                menuPopupShow(popupMenu)
            }
        }
    }

    private fun menuPopupShow(popup: PopupMenu, file: File? = null) {
        popup.setOnMenuItemClickListener {
            // The target file is the one passed in if any; otherwise the current folder when
            // nothing is selected; otherwise the first selected file.
            val itemFile: File =
                file ?: (if (viewModel.lstFolderSelected.value.isNullOrEmpty()) File(viewModel.currentFolder) else viewModel.lstFolderSelected.value!![0])
            when (it.itemId) {
                R.id.menu_open -> {
                    itemFile.openFile(this)
                }
                R.id.menu_share -> {
                    itemFile.share(this)
                }
                R.id.menu_information -> {
                    if (itemFile.exists()) {
                        showPropertiesFile(itemFile)
                    }
                }
                R.id.menu_select_all -> {
                    val isSelectAll = viewModel.lstFolderSelected.value != null && viewModel.lstFolderSelected.value!!.size == fileManagerAdapter.list.size
                    if (isSelectAll) {
                        // Posting an empty list ends selection mode once the observer receives it.
                        viewModel.lstFolderSelected.postValue(arrayListOf())
                    } else {
                        // Posts a copy of the adapter's list, so unselecting an item leaves the list as it is.
                        viewModel.lstFolderSelected.postValue(fileManagerAdapter.list.toMutableList())
                    }
                }
                R.id.menu_add_favorite -> {
                    addFavorite(file)
                }
            }
            return@setOnMenuItemClickListener false
        }
        popup.show()
    }

    /**
     * With a selection active, back only clears it; a second back leaves the screen.
     */
    override fun onBackPressed() {
        if (viewModel.lstFolderSelected.value.isNullOrEmpty()) {
            super.onBackPressed()
        } else {
            viewModel.cleanStackSelected()
        }
    }

    /**
     * Inflates the screen's binding from this activity's layout inflater.
     */
    override fun viewBinding() = ActivitySearchBinding.inflate(LayoutInflater.from(this))

}
