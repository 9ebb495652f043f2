/*
 * A custom ConstraintLayout that inflates the categories layout into itself and fills its
 * RecyclerView with the primary folder categories from Config. The shared MainViewModel publishes
 * five file lists, and each one rewrites the total size of one category. Clicking a category first
 * asks the hosting BaseActivity for storage permission. Once it is granted, the click opens either
 * the apps screen or a category detail screen.
 */
package com.obtavex.filemanager.screen.main.files.viewChild

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import com.weldator.baseproject.activity.BaseActivity
import com.obtavex.filemanager.R
import com.obtavex.filemanager.adapter.CategoriesAdapter
import com.obtavex.filemanager.databinding.LayoutFilesCaregoriesBinding
import com.obtavex.filemanager.screen.apps.AppsActivity
import com.obtavex.filemanager.screen.category.CategoryDetailActivity
import com.obtavex.filemanager.screen.main.MainViewModel
import com.obtavex.filemanager.utils.Config
import org.koin.java.KoinJavaComponent
import java.io.File

class ViewCategories(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs) {
    /**
     * Inflating with this view as the root attaches the layout directly, so the binding wraps this
     * view itself.
     */
    private val binding =
        LayoutFilesCaregoriesBinding.bind(LayoutInflater.from(context).inflate(R.layout.layout_files_caregories, this))
    /**
     * Built on first access, which is the setAdapter call in initView. toMutableList gives the
     * adapter its own list, whose entries the observers later change in place.
     */
    private val adapter by lazy {
        CategoriesAdapter(context,
            Config.FolderPath.lstFolderPrimary.invoke(context).toMutableList())
    }
    /**
     * Resolved through Koin's global component only when first read, which happens in
     * initListener.
     */
    private val mainViewModel: MainViewModel by KoinJavaComponent.inject(MainViewModel::class.java)

    /**
     * initView runs first so the adapter and click handler are in place before any observer can
     * deliver a value.
     */
    init {
        initView()
        initListener()
    }

    // Each file list updates the total size of the category at its fixed position
    private fun initListener() {
        // The context must be a LifecycleOwner, so the observer follows the host's lifecycle. The
        // size guard skips the update when the category list has no entry at this index.
        mainViewModel.listFileDowload.observe(context as LifecycleOwner) {
            if (adapter.list.size > 0) {
                val category = adapter.list.get(0)
                val size = getTotalSize(it)
                // The category object is changed in place, and notifyItemChanged redraws only that
                // row rather than the whole list.
                category.size = size
                adapter.notifyItemChanged(0)
            }
        }
        mainViewModel.listFileImage.observe(context as LifecycleOwner) {
            if (adapter.list.size > 1) {
                val category = adapter.list.get(1)
                val size = getTotalSize(it)
                category.size = size
                adapter.notifyItemChanged(1)
            }
        }
        mainViewModel.listFileVideo.observe(context as LifecycleOwner) {
            if (adapter.list.size > 2) {
                val category = adapter.list.get(2)
                val size = getTotalSize(it)
                category.size = size
                adapter.notifyItemChanged(2)
            }
        }
        mainViewModel.listFileAudio.observe(context as LifecycleOwner) {
            if (adapter.list.size > 3) {
                val category = adapter.list.get(3)
                val size = getTotalSize(it)
                category.size = size
                adapter.notifyItemChanged(3)
            }
        }
        mainViewModel.listFileDocument.observe(context as LifecycleOwner) {
            if (adapter.list.size > 4) {
                val category = adapter.list.get(4)
                val size = getTotalSize(it)
                category.size = size
                adapter.notifyItemChanged(4)
            }
        }
    }

    /**
     * Adds up File.length() over the list, so an empty list gives 0. For example, files of 1024
     * and 2048 bytes give 3072.
     */
    private fun getTotalSize(files: List<File>): Long {
        var size=0L
        files.forEach {
            size+=it.length()
        }
        return size
    }

    private fun initView() {
        binding.rcvCategories.setAdapter(adapter)
        // One handler serves every row. The category's path decides whether the click opens the
        // apps screen or a folder category.
        adapter.itemCategoryClick = { category ->
            if (category.path == Config.FolderPath.applicationPath) {
                (context as BaseActivity<*>).requestPermissionStorage {
                    // The callback receives whether storage permission was granted, and nothing
                    // opens when it was refused.
                    if (it) {
                        (context as Activity).startActivityForResult(
                            Intent(
                                context,
                                AppsActivity::class.java
                            ), -1, null
                        )
                    }
                }
            } else {
                (context as BaseActivity<*>).requestPermissionStorage {
                    if (it) {
                        // Hands the category's folder path to the detail screen.
                        CategoryDetailActivity.start(context, category.path)
                    }
                }
            }
        }
    }
}
