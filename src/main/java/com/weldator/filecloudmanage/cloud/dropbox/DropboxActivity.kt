/*
 * Lets the user browse a Dropbox folder tree, open or download files, rename and delete entries,
 * create folders and upload local files picked in FileManagerActivity. A stack of folder paths
 * drives navigation: its top is the folder on screen, a folder tap pushes onto it and back pops
 * it, and each change asks DropboxViewModel to load the top path. The view model's listFolder
 * LiveData then refills the adapter, while its isLoading and isDowloading LiveData drive the
 * progress dialog and progress bar. Rename, delete, create and upload results come back through
 * callbacks. The view model's download and upload queues are checked before adding work and before
 * leaving the screen.
 */
package com.weldator.filecloudmanage.cloud.dropbox

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.dropbox.core.v2.files.FileMetadata
import com.dropbox.core.v2.files.FolderMetadata
import com.dropbox.core.v2.files.Metadata
import com.weldator.baseproject.EzListener
import com.weldator.baseproject.extensions.openFile
import com.weldator.filecloudmanage.R
import com.weldator.filecloudmanage.activity.BaseCloudActivity
import com.weldator.filecloudmanage.activity.fileManager.FileManagerActivity
import com.weldator.filecloudmanage.cloud.dropbox.adapter.FileDropboxAdapter
import com.weldator.filecloudmanage.cloud.dropbox.authen.DropboxAuthen
import com.weldator.filecloudmanage.databinding.ActivityManagerBinding
import com.weldator.filecloudmanage.utlis.FileSaveManager
import com.weldator.filecloudmanage.utlis.Config
import com.weldator.filecloudmanage.utlis.Toolbox
import com.google.android.gms.ads.ez.EzAdControl
import org.apache.commons.io.FilenameUtils
import java.io.File
import java.util.Stack

class DropboxActivity : BaseCloudActivity<ActivityManagerBinding>() {
    companion object {
        /**
         * Request code for the file picker, matched in onActivityResult so that only its result
         * starts uploads.
         */
        private const val FILE_MANAGER = 123

        @JvmStatic
        fun openDropbox(activity: Activity) {
            activity.startActivity(Intent(activity, DropboxActivity::class.java))
            // The calling activity is finished, so back from the Dropbox screen does not return to
            // it.
            activity.finish()
        }
    }

    private var filderAdapter: FileDropboxAdapter? = null
    /**
     * Holds folder paths with the root "" at the bottom, pushed in initView. onBackPressed pops
     * only while size is above 1, so path[path.size - 1] always exists once initView has run.
     */
    private val path = Stack<String>()

    /**
     * Created lazily on first use, when the activity is already attached and ViewModelProvider can
     * use it as owner.
     */
    private val dropboxViewModel: DropboxViewModel by lazy {
        ViewModelProvider(this)[DropboxViewModel::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The access token set-up runs before super.onCreate, ahead of anything the base class
        // does there.
        DropboxAuthen.getInstance(this).intiAccessToken()
        super.onCreate(savedInstanceState)
    }

    override fun initView() {
        super.initView()
        EzAdControl.getInstance(this).showAds()
        setSupportActionBar(binding.toolbar)
        title = getString(R.string.dropbox)
        // Example: the stack starts as [""]. Tapping folder "/docs" pushes it to make ["",
        // "/docs"], and "/docs" is then loaded.
        path.push("")
        filderAdapter = FileDropboxAdapter(this, arrayListOf())
        binding.rcvFile.adapter = filderAdapter
    }

    override fun initData() {
        getDatabyPath()
    }

    private fun getDatabyPath() {
        // Asks for the folder on top of the stack. The entries arrive later through the listFolder
        // observer, not as a return value.
        dropboxViewModel.getFileByPath(path[path.size - 1])
    }

    override fun initListener() {
        binding.toolbar.setNavigationOnClickListener { onBackPressed() }
        filderAdapter!!.setItemClickListener { entry ->
            if (entry is FolderMetadata) {
                path.push(entry.pathLower)
                getDatabyPath()
            } else if (entry is FileMetadata) {
                // A file already in the download queue only gets a toast, so the same entry is not
                // queued twice.
                if (dropboxViewModel.fileDowload.contains(entry)) {
                    toast(getString(R.string.file_is_dowloading))
                } else {
                    // A copy already saved on the device is opened by checkFileExistDevice, and
                    // the click ends there without asking to download.
                    val isExist = checkFileExistDevice(entry)
                    if (isExist) {
                        return@setItemClickListener
                    }
                    requestPermissionStorage { isGrandted ->
                        if (isGrandted) {
                            val message = getString(R.string.request_dowload_file)
                            showPopupRequest(message, object : EzListener {
                                override fun onListener() {
                                    val listDowlad = dropboxViewModel.fileDowload
                                    // A non-empty queue means other downloads are running, so the
                                    // user is told this one was added behind them.
                                    if (listDowlad.isNotEmpty()) {
                                        toast(getString(R.string.add_to_dowload))
                                    }
                                    dropboxViewModel.downloadFile(entry)
                                }

                            })
                        }
                    }
                }
            }
        }

        filderAdapter?.setItemMoreListener { file, view ->
            showPopupItemOption(view) { id ->
                when (id) {
                    R.id.menu_rename -> {
                        // The name popup is prefilled with the base name only. The user edits that
                        // part, and the extension is added back below.
                        showPopupEnterName(FilenameUtils.getBaseName(file.name)) { fileName ->
                            var isExsit = false
                            // The original extension is re-appended: renaming "report.pdf" to
                            // "notes" sends "notes.pdf", and that is the name checked here.
                            val endFile = FilenameUtils.getExtension(file.name)
                            // Duplicates are checked only against the entries now shown in the
                            // adapter, by exact and case-sensitive name.
                            for (current in filderAdapter!!.list) {
                                if (current?.name == "$fileName.$endFile") {
                                    toast(getString(R.string.folder_exsit))
                                    isExsit = true
                                    break
                                }
                            }
                            if (!isExsit) {
                                dropboxViewModel.renameFile(file, "$fileName.$endFile") { isUpdate ->
                                    if (isUpdate) {
                                        toast(getString(R.string.rename_success))
                                    } else {
                                        toast(getString(R.string.rename_fails))
                                    }
                                }

                            }
                        }
                    }
                    R.id.menu_delete -> {
                        showPopupRequest(getString(R.string.request_delete_file), object :
                            EzListener {
                            override fun onListener() {
                                dropboxViewModel.deleteFile(file) { isDelete ->
                                    if (isDelete) {
                                        toast(getString(R.string.delete_success))
                                    } else {
                                        toast(getString(R.string.delete_fails))
                                    }
                                }
                            }

                        })
                    }
                    R.id.menu_detail -> {
                    }
                }
            }
        }
        // Each loading change shows or hides the blocking progress dialog. onBackPressed also
        // ignores back while loading.
        dropboxViewModel.isLoading.observe(this) { isloading ->
            if (isloading) {
                showProgressDialog()
            } else {
                hideProgressDialog()
            }
        }

        // INVISIBLE rather than GONE keeps the bar's space in the layout, so the list does not
        // shift when downloads start or stop.
        dropboxViewModel.isDowloading.observe(this) { isDowloading ->
            binding.smoothProgressBar.visibility = if (isDowloading) View.VISIBLE else View.INVISIBLE
        }

        // Files are kept only when Toolbox.getFileType gives a non-empty type for their name.
        // Folders are always kept, and any other Metadata kind is dropped. The adapter is cleared,
        // then refilled.
        dropboxViewModel.listFolder.observe(this) { list ->
            val listFinal = arrayListOf<Metadata>()
            list.forEach {
                if (it is FileMetadata) {
                    if (!TextUtils.isEmpty(Toolbox.getFileType(it.name))) {
                        listFinal.add(it)
                    }
                } else if (it is FolderMetadata) {
                    listFinal.add(it)
                }
            }
            filderAdapter!!.clear()
            filderAdapter!!.addAll(listFinal)
        }

        binding.imUpload.setOnClickListener {
            // Storage permission is requested first. Only when it is granted does the picker open
            // in MULTI_CHOOSE mode, with its result handled in onActivityResult.
            requestPermissionStorage { isGrandted ->
                if (isGrandted) {
                    val intent = Intent(
                        this,
                        FileManagerActivity::class.java
                    )
                    intent.action = FileManagerActivity.MULTI_CHOOSE
                    startActivityForResult(intent, FILE_MANAGER)
                }
            }
        }
        binding.swipeRefreshLayout.setOnRefreshListener {
            // The swipe spinner is stopped at once, because loading is shown by the progress
            // dialog driven by isLoading.
            binding.swipeRefreshLayout.isRefreshing = false
            getDatabyPath()
        }
    }

    /**
     * Looks up a file of the same name in the save folder named by R.string.folder_save. A
     * non-empty path means it exists: it is opened and true is returned, and otherwise false lets
     * the caller offer a download.
     */
    private fun checkFileExistDevice(entry: FileMetadata): Boolean {
        val fileNameToCheck = entry.name
        val path = FileSaveManager.checkFileExist(
            this,
            fileNameToCheck,
            getString(R.string.folder_save)
        )
        if (!TextUtils.isEmpty(path)) { //neu file ton tai tren thiet bi
            File(path!!).openFile(this)
            return true
        } else {
            //neu file khong co, hop thoai xem co muon tai khong
            return false
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_toolbar_dropbox, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The new folder name is checked against the shown entries by exact name, and the folder
        // is created in the folder on top of the stack when the name is confirmed.
        if (item.itemId == R.id.menu_add_folder) {
            showPopupEnterName("") { folderName ->
                var isExsit = false
                for (current in filderAdapter!!.list) {
                    if (current?.name == folderName) {
                        toast(getString(R.string.folder_exsit))
                        isExsit = true
                        break
                    }
                }
                if (!isExsit) {
                    dropboxViewModel.createFolder(folderName, path[path.size - 1]) { callback ->
                        dropboxViewModel.listFolder.value?.add(0, callback) // kept when the list is shown again
                        // The created folder goes to index 0 of both the LiveData list and the
                        // adapter list, and the adapter is told to redraw everything.
                        filderAdapter!!.list.add(0, callback)
                        filderAdapter!!.notifyDataSetChanged()
                    }
                }
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful picker result is used, and data is then expected to be present.
        if (requestCode == FILE_MANAGER && resultCode == Activity.RESULT_OK) {
            val list = data!!.getStringArrayListExtra(Config.Constant.LIST_FILE_SELECT)
            if (!list.isNullOrEmpty()) {
                val listUpload = dropboxViewModel.fileUpload
                // A non-empty upload queue means uploads are running, so the user is told the new
                // files were queued behind them.
                if (listUpload.isNotEmpty()) {
                    toast(getString(R.string.add_to_upload))
                }
                // The picked paths are appended to the view model's shared upload queue, which
                // uploadFile works through.
                listUpload.addAll(list)
                // Uploads target the folder on top of the stack when the result arrives. A null
                // callback, or a file of a folder no longer on screen, adds nothing.
                dropboxViewModel.uploadFile(path[path.size - 1]) { callback ->
                    if (callback != null && callback.pathLower?.substringBeforeLast('/') == path[path.size - 1]) {
                        // Example: an uploaded "/docs/a.pdf" gives "/docs" before its last '/',
                        // which matches a top of "/docs". A root upload "/a.pdf" gives "", which
                        // matches the root entry "".
                        dropboxViewModel.listFolder.value?.add(callback) // kept when the list is shown again
                        filderAdapter!!.add(callback)
                        // The list is forced visible after an uploaded entry is added.
                        binding.rcvFile.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    override fun onBackPressed() {
        // Back is ignored while the view model reports loading, so the stack is not popped during
        // a pending load.
        if (dropboxViewModel.getIsLoading()) {
            return
        }
        // Back first walks up one folder and reloads. Only at the root does it leave the screen.
        if (path.size > 1) {
            path.pop()
            getDatabyPath()
        } else if (dropboxViewModel.isDowloading() || dropboxViewModel.isUploading) {
            AlertDialog.Builder(this)
                .setMessage(getString(R.string.question_can_progress))
                .setNegativeButton(R.string.cancel) { dialog, which -> dialog.dismiss() }
                .setPositiveButton(R.string.ok) { dialog, which ->
                    dropboxViewModel.fileUpload?.clear()
                    dropboxViewModel.fileDowload?.clear()
                    dialog.dismiss()
                    finish()
                }.show()
        } else {
            super.onBackPressed()
        }
    }

    override fun viewBinding(): ActivityManagerBinding {
        // Supplies the binding the base class uses as binding.
        return ActivityManagerBinding.inflate(LayoutInflater.from(this))
    }
}
