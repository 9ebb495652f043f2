/*
 * Wraps the common file actions of the file-manager screens in dialogs and passes the user's
 * choices to one shared DetailViewModel. Delete, rename, create-folder, favorite and copy/move
 * requests all go through that view model. Copy and move also get a MultipleFileCallback built
 * here, which shows progress for large batches and reports the outcome in a toast. When the copy
 * engine reports name clashes, the conflict helpers open one dialog per clashing item, and each
 * dialog opens the next from its selection handler. The answers are collected into a list that
 * goes back through the action's confirmResolution. Folder conflicts are settled before file
 * conflicts, and the "apply to all" checkbox copies one answer to every remaining item of the same
 * kind.
 */
package com.obtavex.filemanager.screen

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.widget.ProgressBar
import android.widget.TextView
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.checkbox.checkBoxPrompt
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.afollestad.materialdialogs.list.listItems
import com.anggrayudi.storage.callback.FileCallback
import com.anggrayudi.storage.callback.FolderCallback
import com.anggrayudi.storage.callback.FolderCallback.FileConflict
import com.anggrayudi.storage.callback.FolderCallback.FolderContentConflictAction
import com.anggrayudi.storage.callback.MultipleFileCallback
import com.anggrayudi.storage.callback.MultipleFileCallback.ParentConflict
import com.anggrayudi.storage.callback.MultipleFileCallback.ParentFolderConflictAction
import com.weldator.baseproject.activity.BaseActivity
import com.weldator.baseproject.extensions.getInfoDetail
import com.weldator.baseproject.utils.KeyboardUtils
import com.obtavex.filemanager.R
import com.obtavex.filemanager.dialog.InputNameDialog
import com.obtavex.filemanager.screen.detail.DetailViewModel
import com.obtavex.filemanager.screen.selectFolder.SelectFolderActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.apache.commons.io.FilenameUtils
import java.io.File

/**
 * Generic over the screen's view binding, so each subclass keeps its own layout while sharing the
 * dialogs and view-model wiring below.
 */
abstract class BaseFileManagerActivity<B : ViewBinding> : BaseActivity<B>() {
    /**
     * ViewModelProvider(this) scopes the view model to this activity, so every dialog and callback
     * here works on the same instance, and that instance outlives configuration changes.
     */
    val viewModel: DetailViewModel by lazy {
        ViewModelProvider(this)[DetailViewModel::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        KeyboardUtils.autoHideClickView(binding.root, this)
        // Observed with this activity as lifecycle owner, so each loading value the view model
        // emits is passed to showHideLoading only while the screen is active.
        viewModel.isLoading().observe(this) {
            showHideLoading(it)
        }
    }

    fun showPropertiesFile(file: File) {
        // Not cancelable, so only the OK button closes it; the message renders the HTML string
        // built by getInfoDetail.
        MaterialDialog(this).cancelable(false).show {
            title(text = getString(R.string.properties))
            message(text = Html.fromHtml(file.getInfoDetail()))
            positiveButton(text = getString(R.string.ok), click = { it.dismiss() })
        }
    }

    fun chooseFolderToAction(folder: (String?) -> Unit) {
        val intent = Intent(this, SelectFolderActivity::class.java)
        // The callback runs only for RESULT_OK, so a cancelled picker never calls folder, while a
        // missing extra reaches it as null.
        activityLauncher.launch(intent) {
            if (it.resultCode == RESULT_OK) {
                folder(it.data?.getStringExtra(SelectFolderActivity.DATA_RESULT))
            }
        }
    }

    fun showDialogDelete(
        file: File?, deleteClickListener: ((lstDelete: List<File>) -> Unit)? = null
    ) {
        MaterialDialog(this).cancelable(false).show {
            title(text = getString(R.string.delete))
            // The count in the message comes from the view model's current selection, not from the
            // file argument, and is null when the selection holds no value.
            val lstFolderSelected = viewModel.lstFolderSelected.value
            message(
                text = getString(R.string.request_delete, lstFolderSelected?.size),
            )
            positiveButton(text = getString(R.string.yes)) {
                // The listener receives whatever list deleteFile hands to its callback, so it
                // fires only if the view model calls back.
                viewModel.deleteFile(file) { deleteClickListener?.invoke(it) }
                dismiss()
            }
            negativeButton(text = getString(R.string.no), click = { it.dismiss() })
        }
    }

    fun showDialogRenameFile(file: File, renameClickListener: ((newName: String) -> Unit)? = null) {
        InputNameDialog.ExtendBuilder(this).apply {
            // getBaseName drops both the directory and the extension, so "/storage/photo.jpg"
            // prefills the field with "photo".
            val fileName: String = FilenameUtils.getBaseName(file.path)
            setFileName(fileName)
            setTitle(resources.getString(R.string.rename))
            onSetPositiveButton(resources.getString(R.string.save)) { _, data ->
                val newName = data[InputNameDialog.INPUT_NAME] as String?
                newName?.let {
                    // Runs only for a non-null input, and the listener gets the bare name as typed
                    // right after renameFile is started.
                    viewModel.renameFile(newName, file)
                    renameClickListener?.invoke(newName)
                }
            }
            onSetNegativeButton(resources.getString(R.string.cancel)) { it.dismiss() }
        }.build().show()
    }

    fun showCreateFolder() {
        InputNameDialog.ExtendBuilder(this).apply {
            setTitle(resources.getString(R.string.newfolder))
            onSetPositiveButton(resources.getString(R.string.save)) { _, data ->
                val newName = data[InputNameDialog.INPUT_NAME] as String?
                newName?.let {
                    // A null input skips creation; where the folder goes is decided by the view
                    // model.
                    viewModel.createFolder(newName)
                }
            }
            onSetNegativeButton(resources.getString(R.string.cancel)) { it.dismiss() }
        }.build().show()
    }

    fun moveFile(toFolder: String?, file: File?) {
        // The true flag goes both to the view model and to the callback, where it picks the
        // "moved" toast.
        viewModel.moveFile(toFolder, file, true, createMultipleFileCallback(true))
    }

    fun copyFile(toFolder: String?, file: File?) {
        // Same path as moveFile with the flag false, so the "copied" toast is shown.
        viewModel.moveFile(toFolder, file, false, createMultipleFileCallback(false))
    }

    fun addFavorite(file: File?) {
        viewModel.addFavorite(file)
    }

    fun isFavorite(path: String) = viewModel.isFavorite(path)

    fun createMultipleFileCallback(deleteResourceAfterFinish: Boolean): MultipleFileCallback {
        // A fresh callback is built for each operation, so its dialog and view fields belong to
        // that one copy or move. Its scope uses the main dispatcher, which the view updates below
        // need.
        return object : MultipleFileCallback(CoroutineScope(Dispatchers.Main)) {
            /**
             * These stay null unless onStart opens the progress dialog, so the safe calls in
             * onReport, onCompleted and onFailed do nothing for small batches.
             */
            var progressBar: ProgressBar? = null
            var tvStatus: TextView? = null
            var dialog: MaterialDialog? = null
            override fun onStart(
                files: List<DocumentFile>, totalFilesToCopy: Int, workerThread: Thread
            ): Long {
                var totalSize = 0L
                files.forEach {
                    totalSize += it.length()
                }
                // The threshold is 10 * 1024 * 1024 = 10,485,760 bytes. Three 4 MB files
                // (12,582,912 bytes) get a progress dialog; a single 9 MB file does not.
                if (totalSize > 1024 * 1024 * 10L) {
                    // Its only button interrupts the worker thread handed to onStart, which is how
                    // the user stops the transfer.
                    dialog = MaterialDialog(this@BaseFileManagerActivity).cancelable(false)
                        .positiveButton(android.R.string.cancel, click = { workerThread.interrupt() })
                        .customView(
                            viewRes = R.layout.dialog_copy_progress
                        ).apply {
                            tvStatus = getCustomView().findViewById<TextView>(R.id.tvProgressStatus)
                                .also { it.text = it.context.getString(R.string.copy_file, 0, "%") }
                            // Starts indeterminate until onReport supplies a real percentage.
                            progressBar = getCustomView().findViewById<ProgressBar>(R.id.progressCopy)
                                .also { it.isIndeterminate = true }
                        }
                    dialog?.show()
                }
                return 500L // Delay interval for onReport() calculation
            }

            override fun onParentConflict(
                destinationParentFolder: DocumentFile,
                conflictedFolders: MutableList<ParentConflict>,
                conflictedFiles: MutableList<ParentConflict>,
                action: ParentFolderConflictAction
            ) {
                // Forwarded to the dialog-driven resolver, which answers through action once the
                // user has decided on each item.
                handleParentFolderConflict(conflictedFolders, conflictedFiles, action)
            }

            override fun onContentConflict(
                destinationParentFolder: DocumentFile,
                conflictedFiles: MutableList<FileConflict>,
                action: FolderContentConflictAction
            ) {
                handleFolderContentConflict(action, conflictedFiles)
            }

            override fun onReport(report: Report) {
                // toInt truncates, so a progress of 42.9 shows and sets 42.
                tvStatus?.text =
                    getString(R.string.copy_file, report.progress.toInt(), "%")
                progressBar?.isIndeterminate = false
                progressBar?.progress = report.progress.toInt()
            }

            override fun onCompleted(result: Result) {
                dialog?.dismiss()
                // The selection is cleared only on success; onFailed leaves it in place.
                viewModel.cleanStackSelected()
                if (deleteResourceAfterFinish)
                    toast(getString(R.string.moved_file))
                else
                    toast(getString(R.string.copied_file))
            }

            override fun onFailed(errorCode: ErrorCode) {
                dialog?.dismiss()
                // The error code's string form is appended straight after the localized message.
                toast(
                    "${getString(R.string.an_error_has)}$errorCode"
                )
            }
        }
    }

    private fun handleParentFolderConflict(
        conflictedFolders: MutableList<ParentConflict>,
        conflictedFiles: MutableList<ParentConflict>,
        action: ParentFolderConflictAction
    ) {
        // Sized for the files, although folder answers are added to it too; the capacity is only a
        // starting size.
        val newSolution = ArrayList<ParentConflict>(conflictedFiles.size)
        askFolderSolution(action, conflictedFolders, conflictedFiles, newSolution)
    }

    private fun handleFolderContentConflict(
        action: FolderContentConflictAction, conflictedFiles: MutableList<FileConflict>
    ) {
        val newSolution = ArrayList<FileConflict>(conflictedFiles.size)
        askSolution(action, conflictedFiles, newSolution)
    }


    private fun askSolution(
        action: FolderContentConflictAction,
        conflictedFiles: MutableList<FileConflict>,
        newSolution: MutableList<FileConflict>
    ) {
        // Each call takes the next conflict off the front of the list. When none remain, the
        // collected answers are confirmed, which ends the recursion; an empty list is confirmed at
        // once without a dialog.
        val currentSolution = conflictedFiles.removeFirstOrNull()
        if (currentSolution == null) {
            action.confirmResolution(newSolution)
            return
        }

        // Set by the checkbox before the user picks an item, and read inside the selection
        // handler.
        var doForAll = false
        MaterialDialog(this).cancelable(false).show {
            title(text = getString(R.string.conflict_found))
            message(text = getString(R.string.folder_already, currentSolution.target.name))
            checkBoxPrompt(text = getString(R.string.apply_to_all), isCheckedDefault = false) {
                doForAll = it
            }
            listItems(
                items = listOf(
                    getString(R.string.replace), getString(R.string.create_new),
                    getString(R.string.skip_duplicate)
                ), selection = { _, index, _ ->
                    currentSolution.solution = when (index) {
                        // Item indices follow list order: 0 is REPLACE, 1 is CREATE_NEW, and any
                        // other index becomes SKIP.
                        0 -> FileCallback.ConflictResolution.REPLACE
                        1 -> FileCallback.ConflictResolution.CREATE_NEW
                        else -> FileCallback.ConflictResolution.SKIP
                    }
                    newSolution.add(currentSolution)
                    if (doForAll) {
                        // With "apply to all", every remaining file gets the same answer and the
                        // whole set is confirmed at once. Otherwise the next dialog is opened from
                        // inside this handler.
                        conflictedFiles.forEach {
                            it.solution = currentSolution.solution
                        }
                        newSolution.addAll(conflictedFiles)
                        action.confirmResolution(newSolution)
                    } else {
                        askSolution(action, conflictedFiles, newSolution)
                    }
                }
            )
        }
    }

    private fun askFolderSolution(
        action: ParentFolderConflictAction,
        conflictedFolders: MutableList<ParentConflict>,
        conflictedFiles: MutableList<ParentConflict>,
        newSolution: MutableList<ParentConflict>
    ) {
        // Folders are asked first; once the folder list is empty the flow moves on to files,
        // carrying the answers gathered so far.
        val currentSolution = conflictedFolders.removeFirstOrNull()
        if (currentSolution == null) {
            askFileSolution(action, conflictedFolders, conflictedFiles, newSolution)
            return
        }
        var doForAll = false
        // Read once before the dialog so the shown list and the index mapping below agree for this
        // item.
        val canMerge = currentSolution.canMerge
        MaterialDialog(this).cancelable(false).show {
            title(text = getString(R.string.conflict_found))
            message(text = getString(R.string.folder_already, currentSolution.target.name))
            checkBoxPrompt(text = getString(R.string.apply_to_all), isCheckedDefault = false) {
                doForAll = it
            }
            val options = mutableListOf(
                getString(R.string.replace),
                getString(R.string.merge),
                getString(R.string.create_new),
                getString(R.string.skip_duplicate)
            )
            // When the item cannot be merged, the list shows three entries instead of four.
            if (!canMerge) options.remove(getString(R.string.merge))
            // Example: with canMerge false the entries are Replace, Create new and Skip. Index 0
            // stays REPLACE, index 1 maps to choice 2 (CREATE_NEW), and index 2 maps to choice 3
            // (SKIP).
            listItems(
                items = options, selection = { _, index, _ ->
                    // Without the merge option every entry after the first moves up by one
                    val choice = if (!canMerge && index > 0) index + 1 else index
                    currentSolution.solution = when (choice) {
                        0 -> FolderCallback.ConflictResolution.REPLACE
                        1 -> FolderCallback.ConflictResolution.MERGE
                        2 -> FolderCallback.ConflictResolution.CREATE_NEW
                        else -> FolderCallback.ConflictResolution.SKIP
                    }
                    newSolution.add(currentSolution)
                    if (doForAll) {
                        // The chosen answer is copied to every remaining folder before they are
                        // all added to the result.
                        conflictedFolders.forEach {
                            it.solution = currentSolution.solution
                        }
                        newSolution.addAll(conflictedFolders)
                        // Emptying the list means askFileSolution finds no folders left and starts
                        // straight on the files.
                        conflictedFolders.clear()
                        askFileSolution(action, conflictedFolders, conflictedFiles, newSolution)
                    } else {
                        askFolderSolution(
                            action, conflictedFolders, conflictedFiles, newSolution
                        )
                    }
                }
            )
        }
    }

    private fun askFileSolution(
        action: ParentFolderConflictAction,
        conflictedFolders: MutableList<ParentConflict>,
        conflictedFiles: MutableList<ParentConflict>,
        newSolution: MutableList<ParentConflict>
    ) {
        // Files are taken one at a time like folders. When none are left, the folder and file
        // answers gathered in newSolution are confirmed together.
        val currentSolution = conflictedFiles.removeFirstOrNull()
        if (currentSolution == null) {
            action.confirmResolution(newSolution + conflictedFolders)
            return
        }

        var doForAll = false
        MaterialDialog(this).cancelable(false).show {
            title(text = getString(R.string.conflict_found))
            message(text = getString(R.string.folder_already, currentSolution.target.name))
            checkBoxPrompt(text = getString(R.string.apply_to_all), isCheckedDefault = false) {
                doForAll = it
            }
            val options = mutableListOf(
                getString(R.string.replace),
                getString(R.string.create_new),
                getString(R.string.skip_duplicate)
            )
            // Only three choices are offered here, so their indices map directly with no merge
            // shift.
            listItems(items = options, selection = { _, index, _ ->
                currentSolution.solution = when (index) {
                    0 -> FolderCallback.ConflictResolution.REPLACE
                    1 -> FolderCallback.ConflictResolution.CREATE_NEW
                    else -> FolderCallback.ConflictResolution.SKIP
                }
                newSolution.add(currentSolution)
                if (doForAll) {
                    // "Apply to all" gives every remaining file this answer and confirms without
                    // further dialogs. Otherwise the next file is asked from inside this handler.
                    conflictedFiles.forEach {
                        it.solution = currentSolution.solution
                    }
                    newSolution.addAll(conflictedFiles)
                    action.confirmResolution(newSolution + conflictedFolders)
                } else askFileSolution(
                    action, conflictedFolders, conflictedFiles, newSolution
                )
            })
        }
    }
}
