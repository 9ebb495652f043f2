/*
 * Lets the user browse folders under external storage and returns the chosen folder to the caller.
 * Each tapped folder path is pushed onto viewModel.stackFolderUndo, and the stack observer redraws
 * both lists: the top path fills the folder list, and the whole stack fills the breadcrumb bar. A
 * single Bundle carries the folder list's scroll state across redraws. Back pops the stack until
 * the storage root is reached. The move-here button finishes the activity with
 * viewModel.currentFolder as its result.
 */
package com.obtavex.filemanager.screen.selectFolder

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import com.obtavex.filemanager.R
import com.obtavex.filemanager.adapter.FolderManagerAdapter
import com.obtavex.filemanager.adapter.PathFolderAdapter
import com.obtavex.filemanager.databinding.ActivitySelectFolderBinding
import com.obtavex.filemanager.databinding.LayoutToolbarBinding
import com.obtavex.filemanager.screen.BaseFileManagerActivity
import com.obtavex.filemanager.utils.Config
import java.io.File
import org.apache.commons.io.FilenameUtils

class SelectFolderActivity : BaseFileManagerActivity<ActivitySelectFolderBinding>(),
    View.OnClickListener {


    /**
     * Binds the toolbar layout included in this screen; being lazy, it reads binding only on first
     * use.
     */
    private val bindingToolbar: LayoutToolbarBinding by lazy {
        LayoutToolbarBinding.bind(binding.toolbar.root)
    }
    private lateinit var fileManagerAdapter: FolderManagerAdapter
    private lateinit var pathFolderAdapter: PathFolderAdapter
    /**
     * Holds one saved scroll state for the folder list under viewModel.keyBundleStageRcv; each
     * save overwrites the previous one, and each redraw restores whatever is stored there.
     */
    private val listPosition = Bundle()

    companion object {
        const val DATA_RESULT = "data result"
    }

    override fun initView() {
        bindingToolbar.ivMore.visibility = View.GONE
    }

    override fun initData() {
        fileManagerAdapter = FolderManagerAdapter(this, arrayListOf(), true)
        binding.rcvFolder.adapter = fileManagerAdapter
        pathFolderAdapter = PathFolderAdapter(this, arrayListOf())
        bindingToolbar.rcvFolderPath.adapter = pathFolderAdapter
    }

    override fun initListener() {
        bindingToolbar.rcvFolderPath.visibility = View.VISIBLE
        bindingToolbar.ivBack.setOnClickListener(this)
        binding.tvMoveHere.setOnClickListener(this)
        // An empty stack leaves the screen unchanged. Otherwise the top path is listed, and the
        // stack, iterated bottom first, becomes the breadcrumb with the root at position 0.
        viewModel.stackFolderUndo.observe(this) {
            if (!it.empty()) {
                val path = it.peek()
                updateAdapter(path)
                val lstPath = arrayListOf<String>()
                it.forEach {
                    lstPath.add(it)
                }
                pathFolderAdapter.clear()
                pathFolderAdapter.addAll(lstPath)
                // Keeps the deepest crumb in view; for example, a stack of three paths scrolls to
                // position 2.
                bindingToolbar.rcvFolderPath.scrollToPosition(lstPath.size-1)
            }
        }

        // A crumb opens its folder only while the selection list is non-null and empty; in any
        // other case the tap does nothing.
        pathFolderAdapter.itemClickListener = { folder ->
            viewModel.lstFolderSelected.value?.let {
                if (it.isEmpty()) {
                    viewModel.goToFolder(folder)
                }
            }

        }

        // Saves the folder list's scroll state before pushing the tapped folder's path.
        fileManagerAdapter.itemClickListener = {
            val currentPosition = binding.rcvFolder.layoutManager?.onSaveInstanceState()
            listPosition.putParcelable(
                viewModel.keyBundleStageRcv,
                currentPosition
            )
            viewModel.pushDataUndo(it.path)
        }
        // Pushed after every listener is set, so browsing starts at external storage.
        viewModel.pushDataUndo(Config.FolderPath.externalStoragePath)
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun updateAdapter(path: String) {
        fileManagerAdapter.clear()
        var lstFolder =
            File(path).listFiles()?.filter { !it.isHidden && it.isDirectory }
        if (lstFolder != null) {
            fileManagerAdapter.addAll(lstFolder.toMutableList())
            viewModel.totalFileInFolder.postValue(ArrayList(lstFolder))
        }

        fileManagerAdapter.notifyDataSetChanged()
        // Applies the last saved state, which may be null if no folder has been tapped yet.
        val state = listPosition.getParcelable<Parcelable>(viewModel.keyBundleStageRcv)
        binding.rcvFolder.layoutManager?.onRestoreInstanceState(
            state
        )

        // The root shows the storage label. Other folders show their whole name, e.g. "/x/My.Docs"
        // gives "My.Docs".
        bindingToolbar.tvTitle.text = if (viewModel.currentFolder.equals(Config.FolderPath.externalStoragePath)) getString(
            R.string.internal_storage
        ) else FilenameUtils.getName(viewModel.currentFolder)

        binding.ivEmptyFolder.visibility =
            if (fileManagerAdapter.list.isNullOrEmpty()) View.VISIBLE else View.GONE
    }

    override fun viewBinding(): ActivitySelectFolderBinding {
        return ActivitySelectFolderBinding.inflate(LayoutInflater.from(this))
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.iv_back) {
            onBackPressed()
        } else if (v?.id == R.id.tv_move_here) {
            // The caller reads the chosen path from the DATA_RESULT extra.
            setResult(RESULT_OK, Intent().putExtra(DATA_RESULT, viewModel.currentFolder))
            finish()
        }
    }

    /**
     * At the storage root, the default back behaviour closes the screen; deeper down, it goes up
     * through popDataStack instead.
     */
    override fun onBackPressed() {
        if (viewModel.currentFolder.equals(Config.FolderPath.externalStoragePath)) {
            super.onBackPressed()
        } else {
            viewModel.popDataStack(true)
        }
    }

}
