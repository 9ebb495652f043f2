/*
 * Shows a OneDrive folder listing and lets the user browse, rename, delete, download, upload and
 * create folders, with every remote call made through OneDriveViewmodel. The view model publishes
 * the listing, a loading flag and a download flag as observable values, and the activity mirrors
 * them into the adapter, a modal progress dialog and a thin progress bar. A stack of folder ids
 * tracks where the user is, and its top entry is passed to every listing, upload and create-folder
 * call. initView must run before initListener, because initListener dereferences the adapter with
 * !!.
 */
package com.weldator.filecloudmanage.cloud.oneDrive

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
import com.weldator.filecloudmanage.cloud.oneDrive.adapter.FileOneDriveAdapter
import com.weldator.filecloudmanage.cloud.oneDrive.api.model.FileModel
import com.weldator.filecloudmanage.cloud.oneDrive.api.response.BaseResponse
import com.weldator.filecloudmanage.databinding.ActivityManagerBinding
import com.weldator.filecloudmanage.utlis.FileSaveManager
import com.weldator.filecloudmanage.utlis.Config
import com.google.android.gms.ads.ez.EzAdControl
import java.io.File
import java.util.Stack
import org.apache.commons.io.FilenameUtils

class OneDriveActivity : BaseCloudActivity<ActivityManagerBinding>() {

    /**
     * Null until initView builds it with an empty list; each emission of lstFiles later refills
     * it.
     */
    private var oneDriveAdapter: FileOneDriveAdapter? = null
    /**
     * Path of folder ids from the root; the null pushed in initView is the root, and the top entry
     * is the folder on screen. For example, root then A then B gives [null, A, B], and pressing
     * back pops B and reloads A.
     */
    private val listFileParent = Stack<String?>()
    /**
     * Scoped to this activity, so the listing and the upload and download queues live in one view
     * model instance.
     */
    private val oneDriveViewmodel: OneDriveViewmodel by lazy {
        ViewModelProvider(this)[OneDriveViewmodel::class.java]
    }

    override fun initView() {
        super.initView()
        EzAdControl.getInstance(this).showAds()

        setSupportActionBar(binding.toolbar)
        title = getString(R.string.one_drive)

        // Seeds the stack before the first load, so that later reads of the top entry return null
        // (the root) while the user has not opened any folder.
        listFileParent.push(null)
        oneDriveViewmodel.getListFileRoot({
            toast(it)
        })

        oneDriveAdapter = FileOneDriveAdapter(this, ArrayList())
        binding.rcvFile.adapter = oneDriveAdapter
    }

    /**
     * Reloads whichever folder is on top of the stack, and is called after a push, a pop or a
     * pull-to-refresh; errors only raise a toast.
     */
    private fun getListFileData() {
        oneDriveViewmodel.getListFileInFolder(listFileParent[listFileParent.size - 1],
            {
                toast(it)
            })
    }

    override fun viewBinding(): ActivityManagerBinding {
        return ActivityManagerBinding.inflate(LayoutInflater.from(this))
    }

    //listener
    override fun initListener() {
        binding.toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        oneDriveViewmodel.isLoading.observe(this) {
            if (it) {
                showProgressDialog()
            } else {
                hideProgressDialog()
            }
        }

        // Each emission replaces the whole adapter content instead of merging it with the old
        // list.
        oneDriveViewmodel.lstFiles.observe(this) {
            oneDriveAdapter?.clear()
            oneDriveAdapter?.addAll(it)
        }

        oneDriveViewmodel.isDowloading.observe(this) {
            // INVISIBLE keeps the bar's layout space, so the list does not jump when a download
            // starts or ends.
            binding.smoothProgressBar.visibility = if (it) View.VISIBLE else View.INVISIBLE
        }

        // The detail entry has no action yet, so only rename and delete do anything.
        oneDriveAdapter?.setItemMoreListener { fileModel, view ->
            showPopupItemOption(view) {
                when (it) {
                    R.id.menu_rename -> {
                        // Pre-fills the dialog with the name minus its extension, and the
                        // extension is added back for the duplicate check.
                        showPopupEnterName(FilenameUtils.getBaseName(fileModel.name)) {
                            var isExitsFolder = false
                            // The name the rename will send (with the file's extension, if it has
                            // one) is rejected if it matches any name in the listing currently shown.
                            val endFile = FilenameUtils.getExtension(fileModel.name)
                            for (data in oneDriveAdapter!!.list) {
                                // For example, renaming "report.pdf" to "draft" is checked against
                                // "draft.pdf", while a name with no extension is compared exactly
                                // as typed.
                                if (data != null && data.name == if (endFile.isEmpty()) it else "$it.$endFile") {
                                    toast(getString(R.string.folder_exsit))
                                    isExitsFolder = true
                                    break
                                }
                            }

                            if (!isExitsFolder) {
                                // Only the typed base name is passed, together with the original
                                // model; success shows a toast whatever the code.
                                oneDriveViewmodel.renameFile(fileModel, it,
                                    object : BaseResponse.OnAuthListener {
                                        override fun success(code: Int) {
                                            toast(getString(R.string.rename_success))
                                        }

                                        override fun error(message: String?) {
                                            toast(message)
                                        }
                                    })
                            }
                        }
                    }
                    R.id.menu_delete -> {
                        showPopupRequest(getString(R.string.request_delete_file), object : EzListener {
                            override fun onListener() {
                                oneDriveViewmodel.deleteFile(fileModel.id,
                                    object : BaseResponse.OnAuthListener {
                                        override fun success(code: Int) {
                                            // Only HTTP 204 (No Content) shows the success toast,
                                            // and any other success code passes silently.
                                            when (code) {
                                                204 -> {
                                                    toast(getString(R.string.delete_success))
                                                }
                                            }
                                        }

                                        override fun error(message: String?) {
                                            toast(message)
                                        }
                                    })
                            }
                        })
                    }
                    R.id.menu_detail -> {

                    }
                }
            }
        }

        // Items that carry a folder facet open that folder, and items that carry a file facet
        // start the download flow; items with neither are ignored.
        oneDriveAdapter!!.setItemClickListener { file ->
            if (file.folder != null) {
                listFileParent.push(file.id)
                getListFileData()
            } else if (file.file != null) {
                requestPermissionStorage {
                    if (it) {
                        // Ignores a second tap on a file that is already in the download queue.
                        if (oneDriveViewmodel.fileDowload.contains(file)) {
                            toast(getString(R.string.file_is_dowloading))
                            return@requestPermissionStorage
                        }

                        // If a copy already exists in the save folder, it is opened instead of
                        // being downloaded again.
                        if (checkFileExistDevice(file)) {
                            return@requestPermissionStorage
                        }

                        showPopupRequest(getString(R.string.request_dowload_file), object : EzListener {
                            override fun onListener() {
                                // A non-empty queue means this file is being appended behind other
                                // transfers, so the user is told it was queued.
                                if (oneDriveViewmodel.fileDowload.isNotEmpty()) {
                                    toast(getString(R.string.add_to_dowload))
                                }
                                oneDriveViewmodel.downloadFile(file)
                            }
                        })
                    }
                }
            }
        }

        // Opens the in-app file picker in multi-select mode; the chosen paths arrive in
        // onActivityResult under FILE_MANAGER.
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
            // Hides the swipe spinner at once, because the isLoading dialog already shows progress
            // for the reload.
            binding.swipeRefreshLayout.isRefreshing = false
            getListFileData()
        }
    }

    /**
     * Asks FileSaveManager for a local path with the same file name inside the folder_save
     * directory, and opens it when the path is non-empty. Returns true only in that case.
     */
    fun checkFileExistDevice(fileModel: FileModel): Boolean {
        var check = false
        var nameFile = fileModel.name
        var path = FileSaveManager.checkFileExist(
            this, nameFile, getString(R.string.folder_save)
        )
        if (!TextUtils.isEmpty(path)) {
            File(path).openFile(this)
            check = true
        }

        return check
    }


    companion object {
        /**
         * Request code that links the picker launch to its result.
         */
        private const val FILE_MANAGER = 123

        @JvmStatic
        fun openOneDrive(activity: Activity) {
            activity.startActivity(Intent(activity, OneDriveActivity::class.java))
            activity.finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == FILE_MANAGER && resultCode == Activity.RESULT_OK) {
            // Relies on a RESULT_OK reply always carrying an intent, since data is dereferenced
            // with !!.
            val lstUriPath: ArrayList<String>? = data!!.getStringArrayListExtra(Config.Constant.LIST_FILE_SELECT)
            if (lstUriPath != null && lstUriPath.isNotEmpty()) {
                if (oneDriveViewmodel.fileUpload.isNotEmpty()) {
                    toast(getString(R.string.add_to_upload))
                }
                // Paths are appended to the shared upload queue, and the upload targets the folder
                // shown now (the top of the stack, or null at the root).
                oneDriveViewmodel.fileUpload.addAll(lstUriPath)
                oneDriveViewmodel.uploadFile(listFileParent[listFileParent.size - 1])
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_toolbar_dropbox, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_add_folder -> {
                // A new folder name is compared exactly against the names in the current listing,
                // with no extension handling.
                showPopupEnterName("") {
                    var isExitsFolder = false
                    for (data in oneDriveAdapter!!.list) {
                        if (data != null && data.name == it) {
                            toast(getString(R.string.folder_exsit))
                            isExitsFolder = true
                            break
                        }
                    }

                    if (!isExitsFolder) {
                        // Creates the folder under the current stack top, so a null id means the
                        // root.
                        oneDriveViewmodel.createSubFolder(listFileParent[listFileParent.size - 1], it) {
                            toast(it)
                        }
                    }
                }
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }


    override fun onBackPressed() {
        // Back first walks up the folder stack; only at the root can it leave the screen.
        if (listFileParent.size > 1) {
            listFileParent.pop()
            getListFileData()
        } else {
            // While a transfer is running, leaving needs confirmation, and OK empties both queues
            // before finishing.
            if (oneDriveViewmodel.isDowloading() || oneDriveViewmodel.isUploading) {
                AlertDialog.Builder(this).setMessage(getString(R.string.question_can_progress))
                    .setNegativeButton(R.string.cancel) { dialog, _ ->
                        dialog.dismiss()
                    }.setPositiveButton(R.string.ok) { dialog, _ ->
                        oneDriveViewmodel.fileUpload.clear()
                        oneDriveViewmodel.fileDowload.clear()
                        dialog.dismiss()
                        finish()
                    }.show()
            } else {
                super.onBackPressed()
            }
        }
    }

    /**
     * Left empty, because the first listing is requested in initView.
     */
    override fun initData() {

    }

}
