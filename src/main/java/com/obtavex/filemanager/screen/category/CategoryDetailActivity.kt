/*
 * Shows the files of one category as tabbed pages, with one ViewPager2 page for each parent
 * folder. The TYPE_OPEN extra picks the title and which MainViewModel list to observe. The first
 * list that arrives fills the folder list and categoryViewModel's map, then builds the pages.
 * Later lists only refresh listTotalItem, which select-all compares against. The base viewModel's
 * lstFolderSelected drives toolbar icon visibility, back handling and the popup menu contents, and
 * each deleted file is forwarded to every page.
 */
package com.obtavex.filemanager.screen.category

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.PopupMenu
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.weldator.baseproject.activity.BaseActivity
import com.weldator.baseproject.adapter.BaseViewPager2Adapter
import com.weldator.baseproject.extensions.containOnlyFile
import com.weldator.baseproject.extensions.fragmentActivity
import com.weldator.baseproject.extensions.openFile
import com.weldator.baseproject.extensions.share
import com.weldator.baseproject.extensions.shareMultiFile
import com.google.android.gms.ads.ez.EzAdControl
import com.google.android.material.tabs.TabLayoutMediator
import com.obtavex.filemanager.R
import com.obtavex.filemanager.databinding.ActivityCategoriesDetailBinding
import com.obtavex.filemanager.databinding.LayoutToolbarBinding
import com.obtavex.filemanager.screen.BaseFileManagerActivity
import com.obtavex.filemanager.screen.main.MainViewModel
import com.obtavex.filemanager.utils.Config
import org.apache.commons.io.FilenameUtils
import org.koin.android.ext.android.inject
import java.io.File

class CategoryDetailActivity : BaseFileManagerActivity<ActivityCategoriesDetailBinding>(),
    View.OnClickListener {

    /**
     * Index of the last selected page, kept by the page-change callback and passed to
     * setCurrentItem when the pages are built.
     */
    private var currentPage = 0

    companion object {
        const val TYPE_OPEN = "type open"
        /**
         * The context must be a BaseActivity or the cast throws; a request code of -1 means no
         * result is delivered back.
         */
        fun start(context: Context, typeOpen: String) {
            val activity = context as BaseActivity<*>
            val intent =
                Intent(activity, CategoryDetailActivity::class.java)
            // typeOpen should be one of the Config.FolderPath values matched in initListener; any
            // other value leaves the title unset and no list observed.
            intent.putExtra(TYPE_OPEN, typeOpen)
            activity.startActivityForResult(intent, -1, null)
        }
    }

    private val mainViewModel: MainViewModel by inject()
    /**
     * Scoped to this activity through ViewModelProvider; receives a file list for each parent
     * folder path through pushFileIntoMap.
     */
    private val categoryViewModel: CategoryViewModel by lazy {
        ViewModelProvider(this).get(
            CategoryViewModel::class.java
        )
    }
    /**
     * Distinct parent folders in first-seen order; an index here is both the page position and the
     * tab position.
     */
    private val listParentFolder = mutableListOf<File>()
    /**
     * Latest full list from the observed LiveData; its size decides whether select-all selects or
     * clears.
     */
    private val listTotalItem = mutableListOf<File>()

    private lateinit var viewPager2Adapter: BaseViewPager2Adapter
    private var firstInit = true

    override fun initView() {
        EzAdControl.getInstance(this).showAds()
        // ViewPager2 does not save or restore its own state, so the pages come only from the
        // observed data.
        binding.viewpager.isSaveEnabled = false
    }

    override fun initData() {
    }

    private val bindingToolbar by lazy {
        LayoutToolbarBinding.bind(binding.toolbar.root)
    }

    override fun initListener() {
        bindingToolbar.ivBack.setOnClickListener(this)
        bindingToolbar.ivDelete.setOnClickListener(this)
        bindingToolbar.ivMore.setOnClickListener(this)
        bindingToolbar.ivShare.setOnClickListener(this)

        when (intent?.getStringExtra(TYPE_OPEN)) {
            Config.FolderPath.downloadPath -> {
                bindingToolbar.tvTitle.text = getString(R.string.downloads)
                mainViewModel.listFileDowload.observe(this) { listFile ->
                    filterParentFolder(listFile)
                }
            }

            Config.FolderPath.documentPath -> {
                bindingToolbar.tvTitle.text = getString(R.string.document_other)
                mainViewModel.listFileDocument.observe(this) { listFile ->
                    filterParentFolder(listFile)
                }
            }

            Config.FolderPath.picturePath -> {
                bindingToolbar.tvTitle.text = getString(R.string.images)
                mainViewModel.listFileImage.observe(this) { listFile ->
                    filterParentFolder(listFile)
                }
            }

            Config.FolderPath.videoPath -> {
                bindingToolbar.tvTitle.text = getString(R.string.videos)
                mainViewModel.listFileVideo.observe(this) { listFile ->
                    filterParentFolder(listFile)
                }
            }

            Config.FolderPath.audioPath -> {
                bindingToolbar.tvTitle.text = getString(R.string.audio)
                mainViewModel.listFileAudio.observe(this) { listFile ->
                    filterParentFolder(listFile)
                }
            }

            Config.FolderPath.recentPath -> {
                bindingToolbar.tvTitle.text = getString(R.string.recents)
                mainViewModel.listFileRecent.observe(this) { listFile ->
                    filterParentFolder(listFile)
                }
            }
        }

        // Both icons are hidden first, then delete shows for any non-empty selection and share
        // only when containOnlyFile() holds for it.
        viewModel.lstFolderSelected.observe(this) {
            bindingToolbar.ivDelete.visibility = View.GONE
            bindingToolbar.ivShare.visibility = View.GONE
            if (it.isNotEmpty()) {
                bindingToolbar.ivDelete.visibility = View.VISIBLE
                if (it.containOnlyFile()) {
                    bindingToolbar.ivShare.visibility = View.VISIBLE
                } else {
                    bindingToolbar.ivShare.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Takes the current total list, or a new empty one when null, removes the file and posts it
     * back; postValue delivers later, on the main thread.
     */
    fun updateListData(file: File) {
        val listData = mainViewModel.listFileTotal.value
            ?: mutableListOf<File>()
        listData.remove(file)
        mainViewModel.listFileTotal.postValue(listData)
    }

    override fun onBackPressed() {
        val listSelected = viewModel.lstFolderSelected.value
        // A non-empty selection is cleared instead of leaving the screen, so back first exits
        // selection mode.
        if (listSelected.isNullOrEmpty()) {
            super.onBackPressed()
        } else {
            viewModel.cleanStackSelected()
        }
    }

    /**
     * Example: /a/x.jpg, /a/y.jpg and /b/z.jpg give listParentFolder [/a, /b] and two pages. Files
     * with no parent are skipped.
     */
    private fun filterParentFolder(datas: List<File>) {
        listTotalItem.clear()
        listTotalItem.addAll(datas)
        // Parent folders and pages are built only from the first delivered list
        if (!firstInit) {
            return
        }
        firstInit = false
        for (file in datas) {
            val parentFolder = file.parentFile ?: continue
            // contains compares File paths, so the same folder reached through two files is added
            // once.
            if (!listParentFolder.contains(parentFolder)) {
                listParentFolder.add(parentFolder)
            }
            categoryViewModel.pushFileIntoMap(parentFolder.path, file)
        }
        setupFragmentChild()
    }

    private fun setupFragmentChild() {
        // The empty-folder image shows when no file had a parent folder, which includes an empty
        // list.
        binding.ivEmptyFolder.visibility =
            if (listParentFolder.isEmpty()) View.VISIBLE else View.GONE
        // The adapter is built and stored only when fragmentActivity() returns non-null; each page
        // is a CategoryChildFragment for one folder path.
        fragmentActivity()?.let {
            val adapter = BaseViewPager2Adapter(it)
            listParentFolder.forEach { file ->
                adapter.addFragment(
                    CategoryChildFragment.instance(file.path),
                    FilenameUtils.getBaseName(file.path)
                )
            }
            viewPager2Adapter = adapter
        }
        binding.viewpager.apply {
            adapter = viewPager2Adapter
            // Keeps up to three pages on each side of the current one alive, so their fragments
            // are not recreated while swiping nearby.
            offscreenPageLimit = 3
            orientation = ViewPager2.ORIENTATION_HORIZONTAL
            (getChildAt(0) as RecyclerView).overScrollMode = RecyclerView.OVER_SCROLL_NEVER

            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    currentPage = position
                }
            })
            // Restores the page recorded in currentPage, which starts at 0.
            setCurrentItem(currentPage)
        }

        // The external storage root gets the localized label. Other folders use getBaseName, which
        // also drops anything after the last dot, so a folder "My.Docs" shows as "My".
        TabLayoutMediator(
            binding.tabLayout,
            binding.viewpager
        ) { tab, position ->
            tab.text =
                if (listParentFolder[position].path == Config.FolderPath.externalStoragePath) {
                    getString(R.string.internal_storage)
                } else {
                    FilenameUtils.getBaseName(listParentFolder[position].path)
                }
        }.attach()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> onBackPressed()
            R.id.iv_delete -> {
                // Every deleted file is passed to every page's updateAfterDelete. Each page
                // removes whatever applies to it.
                showDialogDelete(null) { listItemDelete ->
                    listItemDelete.forEach {
                        val countFragment = viewPager2Adapter.itemCount
                        // Guard needed because do-while runs its body once before checking, which
                        // would ask for page 0 of an empty adapter.
                        if (countFragment > 0) {
                            var i = 0
                            do {
                                val fragmentChild =
                                    viewPager2Adapter.getItem(i++) as CategoryChildFragment
                                fragmentChild.updateAfterDelete(it)
                            } while (i < countFragment)
                        }
                    }
                }
            }

            R.id.iv_share -> {
                // Shares the whole selection, then clears it so the toolbar icons reset through
                // the observer above.
                viewModel.lstFolderSelected.value?.shareMultiFile(this)
                viewModel.cleanStackSelected()
            }

            R.id.iv_more -> {
                val dataSelect = viewModel.lstFolderSelected.value
                val popup = PopupMenu(this, v)
                // Menu resource depends on the selection size: none, exactly one, or several. Each
                // has its own item set.
                if (dataSelect.isNullOrEmpty()) {
                    popup.inflate(R.menu.menu_detail_toolbar)
                } else {
                    if (dataSelect.size == 1) {
                        popup.inflate(R.menu.menu_detail_toolbar_2)
                    } else {
                        popup.inflate(R.menu.menu_detail_toolbar_3)
                    }
                    // When the whole selection is already favorite, the same item is relabeled as
                    // remove.
                    if (viewModel.checkListSelectIsAllFavorite()) {
                        popup.menu.findItem(R.id.menu_add_favorite)
                            .setTitle(getString(R.string.remove_favorite))
                    }
                }

                val menu: Menu = popup.menu
                menu.findItem(R.id.menu_select_all)?.let {
                    val data = viewModel.lstFolderSelected.value
                    // Example: with 5 items listed and 5 selected, the item reads "unselect all".
                    // With 4 selected it reads "select all".
                    if (data != null && data.size == listTotalItem.size) {
                        it.title = getString(R.string.unselect_all)
                    } else {
                        it.title = getString(R.string.select_all)
                    }
                }
                // These actions are hidden on this screen; findItem?.let tolerates menu resources
                // that lack the item.
                menu.findItem(R.id.menu_move)?.let { it.isVisible = false }
                menu.findItem(R.id.menu_copy)?.let { it.isVisible = false }
                menu.findItem(R.id.menu_rename)?.let { it.isVisible = false }
                menu.findItem(R.id.menu_add_folder)?.let { it.isVisible = false }
                menuPopupShow(popup)
            }
        }
    }

    private fun menuPopupShow(popup: PopupMenu, file: File? = null) {
        popup.setOnMenuItemClickListener { item: MenuItem? ->
            val itemFile = file
                ?: if (viewModel.lstFolderSelected.value
                        .isNullOrEmpty()
                ) {
                    File(viewModel.currentFolder)
                } else {
                    viewModel.lstFolderSelected.value!![0]
                }

            when (item?.itemId) {
                R.id.menu_select_all -> {
                    val data = viewModel.lstFolderSelected.value
                    // Same size test as the menu title, so selecting the item toggles between
                    // clearing the selection and selecting every listed file.
                    if (data != null && data.size == listTotalItem.size) {
                        viewModel.lstFolderSelected.postValue(arrayListOf())
                    } else {
                        // A copy of listTotalItem is posted, so later refreshes of listTotalItem
                        // do not change the selection.
                        viewModel.lstFolderSelected.postValue(listTotalItem.toMutableList())
                    }
                }

                R.id.menu_open -> itemFile.openFile(this)
                R.id.menu_share -> itemFile.share(this)
                R.id.menu_add_favorite -> addFavorite(file)
                R.id.menu_information -> {
                    // Properties are shown only for a file that still exists on disk.
                    if (itemFile.exists()) {
                        showPropertiesFile(itemFile)
                    }
                }
            }
            false
        }
        popup.show()
    }

    /**
     * Inflated with no parent view; the base class uses this binding as the activity's content.
     */
    override fun viewBinding(): ActivityCategoriesDetailBinding {
        return ActivityCategoriesDetailBinding.inflate(LayoutInflater.from(this))
    }
}
