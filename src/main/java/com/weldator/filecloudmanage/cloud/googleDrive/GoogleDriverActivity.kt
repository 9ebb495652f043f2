/*
 * Shows a Google Drive folder as a browsable list and lets the user open subfolders, download,
 * upload, rename, delete and create folders, with the Drive work done by GoogleDriveViewmodel. The
 * screen keeps a stack of opened folders whose top decides which folder is listed, where uploads
 * go and where new folders are created. The viewmodel's LiveData drive the UI: lstFiles refills
 * the adapter, isLoading toggles the progress dialog and isDowloading shows the thin progress bar.
 * The download and upload queues live in the viewmodel, and this screen adds to them, checks them
 * and clears them on exit.
 */
package com.weldator.filecloudmanage.cloud.googleDrive

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.weldator.baseproject.EzListener
import com.weldator.baseproject.extensions.openFile
import com.weldator.filecloudmanage.R
import com.weldator.filecloudmanage.activity.BaseCloudActivity
import com.weldator.filecloudmanage.activity.fileManager.FileManagerActivity
import com.weldator.filecloudmanage.cloud.googleDrive.adapter.FileGoogleDriveAdapter
import com.weldator.filecloudmanage.databinding.ActivityManagerBinding
import com.weldator.filecloudmanage.utlis.FileSaveManager
import com.weldator.filecloudmanage.utlis.Config
import com.weldator.filecloudmanage.utlis.Toolbox
import com.google.android.gms.ads.ez.EzAdControl
import com.google.api.services.drive.model.File
import java.util.Stack
import org.apache.commons.io.FilenameUtils

class GoogleDriverActivity : BaseCloudActivity<ActivityManagerBinding>() {
    companion object {
        /**
         * Request code for the multi-select file picker; onActivityResult only handles results
         * tagged with this value.
         */
        private const val FILE_MANAGER = 123

        @JvmStatic
        fun openGoogle(activity: Activity) {
            activity.startActivity(Intent(activity, GoogleDriverActivity::class.java))
            // The calling activity is finished, so pressing back from this screen does not return
            // to it.
            activity.finish()
        }
    }

    /**
     * Created in initView; the !! uses in initListener depend on initView having run first.
     */
    private var driveAdapter: FileGoogleDriveAdapter? = null
    private val googleDriveViewmodel: GoogleDriveViewmodel by lazy {
        ViewModelProvider(this).get(GoogleDriveViewmodel::class.java)
    }

    /**
     * A null entry at the bottom stands for the starting level, and each opened folder is pushed
     * above it; the top is always the folder on screen.
     */
    private val listFileParent = Stack<File?>() // danh sách thư mục cha

    override fun viewBinding(): ActivityManagerBinding {
        return ActivityManagerBinding.inflate(LayoutInflater.from(this))
    }

    override fun initView() {
        super.initView()
        EzAdControl.getInstance(this).showAds()
        setSupportActionBar(binding.toolbar)
        title = getString(R.string.google_drive)

        // This base entry is never popped, because onBackPressed only pops while the stack holds
        // more than one item.
        listFileParent.push(null)
        driveAdapter = FileGoogleDriveAdapter(this, arrayListOf())
        binding.rcvFile.adapter = driveAdapter

        getListFileData()
    }

    private fun getListFileData() {
        // Lists the top of the stack, which after a back press is the parent of the folder just
        // left.
        googleDriveViewmodel.getListFile(listFileParent[listFileParent.size - 1])
    }

    override fun initData() {
    }

    override fun initListener() {
        binding.toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        googleDriveViewmodel.isLoading.observe(this) {
            if (it)
                showProgressDialog()
            else
                hideProgressDialog()
        }
        // Each new list replaces the adapter contents wholesale, so listings never pile up.
        googleDriveViewmodel.lstFiles.observe(this) {
            driveAdapter?.clear()
            driveAdapter?.addAll(it)
        }

        googleDriveViewmodel.isDowloading.observe(this) {
            binding.smoothProgressBar.visibility = if (it) View.VISIBLE else View.INVISIBLE
        }

        // xử lý cho more item
        driveAdapter!!.setItemMoreListener { file, view ->
            this.showPopupItemOption(view) {
                when (it) {
                    R.id.menu_delete -> {
                        showPopupRequest(getString(R.string.request_delete_file), EzListener {
                            googleDriveViewmodel.deleteFile(file.id) {
                                if (it) {
                                    toast(getString(R.string.delete_success))
                                } else {
                                    toast(getString(R.string.delete_fails))
                                }
                            }
                        })
                    }
                    R.id.menu_rename -> {
                        // Only the base name is offered for editing; the old extension is
                        // re-attached to whatever the user types.
                        showPopupEnterName(FilenameUtils.getBaseName(file.name)) { fileName ->
                            var folderExist = false
                            val endFile = FilenameUtils.getExtension(file.name)
                            // The name the rename will send is compared exactly, and only against
                            // the entries loaded for the current folder.
                            for (fileSpace in driveAdapter!!.list) {
                                // For example, renaming report.pdf to final checks for final.pdf
                                // among the listed entries.
                                if (fileSpace != null && fileSpace.name == "$fileName.$endFile") {
                                    toast(getString(R.string.folder_exsit))
                                    folderExist = true
                                    break
                                }
                            }

                            if (!folderExist) {
                                // nếu phần mở rộng khác null thì mới cho rename
                                if (!TextUtils.isEmpty(endFile)) {
                                    googleDriveViewmodel.renameFile(file, "$fileName.$endFile") {
                                        if (it) {
                                            toast(getString(R.string.rename_success))
                                        } else {
                                            toast(getString(R.string.rename_fails))
                                        }
                                    }
                                }
                            }
                        }
                    }
                    R.id.menu_detail -> {

                    }
                }
            }
        }

        driveAdapter!!.setItemClickListener { file ->
            if (Toolbox.getFileTypeGoogleDrive(file.mimeType) == "folder") {
                listFileParent.push(file)
                googleDriveViewmodel.getListFile(file)
            } else {
                // A file already in the download queue is not queued twice.
                if (googleDriveViewmodel.fileDowload.contains(file)) {
                    toast(getString(R.string.file_is_dowloading))
                    return@setItemClickListener
                }
                // If a local copy already exists it is opened instead, and no download is offered.
                if (checkFileExistDevice(file))
                    return@setItemClickListener

                requestPermissionStorage {
                    if (it) {
                        showPopupRequest(getString(R.string.request_dowload_file), EzListener {
                            // A non-empty queue means another download is running, so the user is
                            // told this one has been queued behind it.
                            if (googleDriveViewmodel.fileDowload.isNotEmpty())
                                toast(getString(R.string.add_to_dowload))

                            googleDriveViewmodel.downloadFile(file)
                        })
                    }
                }
            }
        }
        binding.imUpload.setOnClickListener {
            requestPermissionStorage {
                if (it) {
                    val intent = Intent(this, FileManagerActivity::class.java)
                    intent.action = FileManagerActivity.MULTI_CHOOSE
                    startActivityForResult(intent, FILE_MANAGER)
                }
            }
        }

        binding.swipeRefreshLayout.setOnRefreshListener {
            // The swipe spinner is stopped at once; loading progress is shown by the isLoading
            // dialog instead.
            binding.swipeRefreshLayout.isRefreshing = false
            getListFileData()
        }
    }

    private fun checkFileExistDevice(file: File): Boolean {
        // The lookup name is the Drive name plus the suffix that getExtensionFiledowload gives for
        // this file.
        val fileName = file.name + DriveServiceHelper.getExtensionFiledowload(file)
        val filePathCheck = FileSaveManager.checkFileExist(
            this,
            fileName,
            getString(R.string.folder_save)
        )

        // A non-empty path means a saved copy was found; returning true tells the click handler to
        // stop.
        if (!TextUtils.isEmpty(filePathCheck)) {
            java.io.File(filePathCheck).openFile(this)
            return true
        }
        return false
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_toolbar_dropbox, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_add_folder) {
            // The new name is compared exactly, and only against entries loaded for the current
            // folder.
            showPopupEnterName("") { folderName ->
                var folderExist = false
                for (file in driveAdapter!!.list) {
                    if (file != null && file.name == folderName) {
                        toast(getString(R.string.folder_exsit))
                        folderExist = true
                        break
                    }
                }

                if (!folderExist) {
                    // The folder is created inside the top of the stack, which is null at the
                    // starting level.
                    googleDriveViewmodel.createSubFolder(
                        listFileParent[listFileParent.size - 1],

                        folderName
                    )
                }
            }

            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == FILE_MANAGER && resultCode == RESULT_OK) {
            val lstPath = data!!.getStringArrayListExtra(Config.Constant.LIST_FILE_SELECT)
            if (!lstPath.isNullOrEmpty()) {
                // A non-empty queue means an upload is already running; the new paths are added
                // behind it.
                if (googleDriveViewmodel.fileUpload.isNotEmpty())
                    toast(getString(R.string.add_to_upload))

                googleDriveViewmodel.fileUpload.addAll(lstPath)

                val fileParent = listFileParent[listFileParent.size - 1]
                // At the starting level the parent is null, so a null id is passed.
                googleDriveViewmodel.uploadFile(fileParent?.id)
            }
        }
    }

    override fun onBackPressed() {
        // Back first climbs out of opened folders, one level per press, and reloads the parent.
        if (listFileParent.size > 1) {
            listFileParent.pop()

            getListFileData()
        } else if (googleDriveViewmodel.isDowloading() || googleDriveViewmodel.isUploading) {
            // At the starting level with a transfer running, leaving needs confirmation.
            AlertDialog.Builder(this).setMessage(getString(R.string.question_can_progress))
                .setNegativeButton(R.string.cancel) { dialog, _ ->
                    dialog.dismiss()
                }.setPositiveButton(
                    R.string.ok
                ) { dialog, _ ->
                    googleDriveViewmodel.fileUpload.clear()
                    // Clearing both queues before finishing leaves nothing queued behind the
                    // current transfers.
                    googleDriveViewmodel.fileDowload.clear()
                    dialog.dismiss()
                    finish()
                }.show()
        } else {
            super.onBackPressed()
        }
    }

}
