/*
 * A custom ConstraintLayout that inflates the storage layout into itself and wires one entry for
 * internal storage and three for cloud accounts. Internal storage opens the folder browser at the
 * external storage root, but only after the host grants storage permission. The cloud entries go
 * straight to the account screen with a provider constant. The free-space label is filled once
 * during construction and is not refreshed afterwards.
 */
package com.obtavex.filemanager.screen.main.files.viewChild

import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.weldator.baseproject.activity.BaseActivity
import com.weldator.filecloudmanage.activity.AuthAccountActivity
import com.obtavex.filemanager.R
import com.obtavex.filemanager.databinding.LayoutFilesStorageBinding
import com.obtavex.filemanager.screen.detail.FolderDetailActivity
import com.obtavex.filemanager.utils.Config
import com.obtavex.filemanager.utils.Utils
import android.content.Context

class ViewStorage(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs) {

    private val binding =
        LayoutFilesStorageBinding.bind(
            LayoutInflater.from(context).inflate(R.layout.layout_files_storage, this)
        )

    /**
     * Click wiring runs before the size text is filled, and neither step depends on the other.
     */
    init {
        initView()
        initData()
    }

    private fun initView() {
        binding.lnInternalStorage.setOnClickListener {
            (context as BaseActivity<*>).requestPermissionStorage {
                if (it) FolderDetailActivity.start(context, Config.FolderPath.externalStoragePath)
            }
        }
        // No permission is requested here, since each cloud entry only passes its provider
        // constant to the account screen.
        binding.lnGoogleDrive.setOnClickListener {
            AuthAccountActivity.openCloud(context, AuthAccountActivity.GOOGLE_DRIVE)
        }
        binding.lnDropbox.setOnClickListener {
            AuthAccountActivity.openCloud(context, AuthAccountActivity.DROPBOX)
        }
        binding.lnOneDrive.setOnClickListener {
            AuthAccountActivity.openCloud(context, AuthAccountActivity.ONE_DRIVE)
        }
    }

    private fun initData() {
        // Reads the available memory once and formats it with Utils.getFileLength into the
        // free_storage string.
        binding.tvSize.text =
            context.getString(R.string.free_storage, Utils.getFileLength(Utils.getMemoryStorageAvailable()))
    }
}
