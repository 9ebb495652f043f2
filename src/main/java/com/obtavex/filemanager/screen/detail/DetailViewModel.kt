/*
 * Holds the folder navigation and selection state of a file-browsing screen and runs file
 * operations against it. Folder history is kept in two stacks of path strings: the top of the undo
 * stack is the folder being shown, and the redo stack collects folders popped off it, while any
 * new navigation clears redo. The screen toggles a selection list of File objects, and delete,
 * favorite and move/copy act on that list when they are given a null file. Those operations run on
 * Dispatchers.IO between raising and lowering the inherited loading flag. Favorites are stored by
 * path in the injected repository and are updated alongside deletes, renames and moves.
 */
package com.obtavex.filemanager.screen.detail

import android.app.Application
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.viewModelScope
import com.anggrayudi.storage.callback.MultipleFileCallback
import com.anggrayudi.storage.file.copyTo
import com.anggrayudi.storage.file.makeFolder
import com.anggrayudi.storage.file.moveTo
import com.weldator.baseproject.viewmodel.BaseViewModel
import com.obtavex.filemanager.database.repository.ManagerRepository
import com.obtavex.filemanager.model.FileFavoriteModel
import com.obtavex.filemanager.utils.Config
import java.io.File
import java.util.Stack
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.apache.commons.io.FilenameUtils
import org.koin.java.KoinJavaComponent

class DetailViewModel(app: Application) : BaseViewModel(app) {
    /**
     * Koin resolves this on first access to repository, not when the view model is built.
     */
    private val repositoryLazy: Lazy<ManagerRepository> = KoinJavaComponent.inject(ManagerRepository::class.java)
    internal val repository: ManagerRepository get() = repositoryLazy.value
    
    /**
     * Both stacks are changed in place and the same instance is posted again, so observers receive
     * the same object after each change.
     */
    var stackFolderUndo: MutableLiveData<Stack<String>> = MutableLiveData(Stack())
    var stackFolderRedo: MutableLiveData<Stack<String>> = MutableLiveData(Stack())
    var lstFolderSelected: MutableLiveData<MutableList<File>> = MutableLiveData(mutableListOf())
    var totalFileInFolder: MutableLiveData<MutableList<File>> = MutableLiveData(mutableListOf())

    /**
     * Peeks at the undo stack without removing anything, and gives an empty string when there is
     * no history.
     */
    val currentFolder: String get() {
        return stackFolderUndo.value?.let {
            if(it.isEmpty()){
                return@let ""
            }
            return it.peek()
        } ?: run {
            return ""
        }
    }

    /**
     * Joins every path in the undo stack from bottom to top, since Stack iterates from index 0, so
     * a history of /a then /a/b gives "/a/a/b" and the key differs for each distinct history.
     */
    val keyBundleStageRcv: String get() {
        val key = StringBuffer()
        stackFolderUndo.value?.let {
            for (item in it) {
                key.append(item)
            }
        }
        return key.toString()
    }

    /**
     * Repeating the folder already on top adds nothing; any other path starts a new branch, so
     * redo history is dropped.
     */
    fun pushDataUndo(path: String?) {
        stackFolderUndo.value?.let {
            if (it.isNotEmpty() && path == it.peek()) {
                return
            }
            it.push(path)
            stackFolderUndo.postValue(it)
            stackFolderRedo.value?.clear()
        }

    }

    /**
     * Pops until path is on top, so [/a, /a/b, /a/b/c] with path /a leaves [/a]; path has to be
     * somewhere in the stack already, and popped entries are discarded rather than moved to redo.
     */
    fun goToFolder(path: String){
        stackFolderUndo.value?.let {
            if (it.isNotEmpty() && path == it.peek()) {
                return
            }
            // Pop entries until the requested folder is on top
            while (true){
                if(it.peek() != path){
                    it.pop()
                }else break
            }
            stackFolderUndo.postValue(it)
            stackFolderRedo.value?.clear()
        }
    }

    /**
     * True means going back: the current folder moves from undo to redo. False means going
     * forward: the top of redo returns to undo. For example, undo [/a, /a/b] going back gives undo
     * [/a] and redo [/a/b].
     */
    fun popDataStack(popUndo: Boolean) {
        val stackUndo = stackFolderUndo.value
        val stackRedo = stackFolderRedo.value
        if(popUndo){
            stackRedo?.push(stackUndo?.pop())
        }else {
            stackUndo?.push(stackRedo?.pop())
        }
        stackFolderRedo.postValue(stackRedo)
        stackFolderUndo.postValue(stackUndo)
    }

    fun cleanStackSelected() {
        lstFolderSelected.postValue(mutableListOf())
    }

    /**
     * Toggles membership, where File equality compares paths, so selecting an item twice removes
     * it.
     */
    fun pushFolderSelected(path: File) {
        lstFolderSelected.value?.apply {
            if (contains(path)) {
                remove(path)
            } else {
                add(path)
            }
            lstFolderSelected.postValue(this)
        }
    }

    /**
     * A null file means the current selection is deleted. Primary folders, and files still there
     * after the delete, are left out of the list passed to result and keep their favorite.
     */
    fun deleteFile(file: File?, result:  ((listDeleteSuccess: List<File>) -> Unit)? = null) {
        // The flag is raised before the coroutine starts and lowered only in the Main block below.
        isLoading().postValue(true)
        viewModelScope.launch(Dispatchers.IO){
            val listDelete = mutableListOf<File>()
            if(file != null){
                // Primary folders are never deleted or reported.
                if(!Config.FolderPath.isPrimaryFolder(file.path)){
                    val documentTree = DocumentFile.fromFile(file)
                    documentTree.delete()
                    // Success is judged by the file no longer existing, not by the return value of
                    // delete.
                    if (!file.exists()) {
                        deleteFavorite(file.path)
                        listDelete.add(file)
                    }
                }
            }else{
                lstFolderSelected.value?.forEach{item ->
                    if(!Config.FolderPath.isPrimaryFolder(item.path)){
                        val documentTree = DocumentFile.fromFile(item)
                        documentTree.delete()
                        if (!item.exists()) {
                            deleteFavorite(item.path)
                            listDelete.add(item)
                        }
                    }
                }
            }
            // Switches back to Main to lower loading, clear the selection and report only the
            // items actually removed.
            viewModelScope.launch(Dispatchers.Main){
                isLoading().postValue(false)
                cleanStackSelected()
                result?.invoke(listDelete)
            }

        }
    }


    /**
     * Keeps the extension by swapping only the base name inside the full name: report.pdf renamed
     * to "summary" has base "report" replaced, giving summary.pdf. The rename happens on the
     * calling thread.
     */
    fun renameFile(newName: String, file: File) {
        val documentTree = DocumentFile.fromFile(file)
        val nameMain = file.name
        val nameRename = FilenameUtils.getBaseName(file.path)
        val nameRenameNew = nameMain.replaceFirst(nameRename, newName)
        documentTree.renameTo(nameRenameNew)
        repository.checkFavoriteExist(file.path)?.let {
            viewModelScope.launch(Dispatchers.IO) {
                // The favorite is re-keyed to a sibling path carrying the new name: the old entry
                // is deleted first, then the new one is inserted.
                val newPath = File(File(it.path).parent, nameRenameNew).path
                repository.deleteFavorite(mutableListOf(FileFavoriteModel(it.path)))
                repository.insertFavorite(mutableListOf(FileFavoriteModel(newPath)))
            }
        }
        cleanStackSelected()
    }

    fun createFolder(
        folderName: String,
        parent: String = currentFolder
    ){
        // The parent defaults to currentFolder; nothing is created when that folder does not
        // exist.
        val fileParent = File(parent)
        if(fileParent.exists()){
            fileParent.makeFolder(getApplication(), folderName)
        }
        cleanStackSelected()
    }

    fun deleteFavorite(path: String) {
        // This launches its own coroutine, so callers such as deleteFile do not wait for the
        // removal to finish.
        viewModelScope.launch(Dispatchers.IO) {
            repository.checkFavoriteExist(path)?.let {
                repository.deleteFavorite(mutableListOf(FileFavoriteModel(it.path)))
            }
        }
    }

    fun addFavorite(file: File?) {
        isLoading().postValue(true)
        viewModelScope.launch(Dispatchers.IO) {
            val data = arrayListOf<FileFavoriteModel>()
            // A single file toggles its own favorite state.
            if (file != null) {
                val exist = isFavorite(file.path)
                data.add(FileFavoriteModel(file.path))
                if (!exist) {
                    repository.insertFavorite(data)
                } else {
                    repository.deleteFavorite(data)
                }

            } else {
                // For a selection: if all items are favorites, all are removed. Otherwise only the
                // missing ones are inserted, so a mixed selection ends up fully favorited.
                if (checkListSelectIsAllFavorite()) {
                    lstFolderSelected.value?.forEach {
                        data.add(FileFavoriteModel(it.path))
                    }
                    repository.deleteFavorite(data)
                } else {
                    lstFolderSelected.value?.forEach {
                        if (!isFavorite(it.path)) {
                            data.add(FileFavoriteModel(it.path))
                        }
                    }
                    repository.insertFavorite(data)
                }
            }
            viewModelScope.launch(Dispatchers.Main) {
                isLoading().postValue(false)
                cleanStackSelected()
            }
        }
    }

    fun isFavorite(path: String): Boolean {
        return repository.checkFavoriteExist(path) != null
    }

    /**
     * Returns true for an empty or absent selection. The flag only latches to false, and the loop
     * still checks every item.
     */
    fun checkListSelectIsAllFavorite(): Boolean {
        var isAllFavorite = true
        lstFolderSelected.value?.let { data ->
            for (item in data) {
                if (!isFavorite(item.path) && isAllFavorite) {
                    isAllFavorite = false
                }
            }
        }
        return isAllFavorite
    }

    /**
     * toFolder is used as the destination. Favorites are removed only when moving.
     */
    fun moveFile(toFolder: String?, file: File?, deleteResourceAfterFinish: Boolean, callback: MultipleFileCallback) {
        isLoading().postValue(true)
        viewModelScope.launch(Dispatchers.IO) {
            // Favorites are removed before the move starts and independently of its outcome; a
            // copy keeps them.
            val listSelected = arrayListOf<DocumentFile>()
            if (file != null) {
                listSelected.add(DocumentFile.fromFile(file))
                if (deleteResourceAfterFinish) {
                    deleteFavorite(file.path)
                }
            } else {
                lstFolderSelected.value?.forEach {
                    listSelected.add(DocumentFile.fromFile(it))
                    if (deleteResourceAfterFinish) {
                        deleteFavorite(it.path)
                    }
                }
            }
            // deleteResourceAfterFinish chooses between moveTo and copyTo toward the same
            // destination, and progress goes through callback in both cases.
            if (deleteResourceAfterFinish) {
                listSelected.moveTo(getApplication(), DocumentFile.fromFile(File(toFolder)), false, callback)
            } else {
                listSelected.copyTo(getApplication(), DocumentFile.fromFile(File(toFolder)),false, callback)
            }
            viewModelScope.launch(Dispatchers.Main) {
                isLoading().postValue(false)
            }
        }
    }

    /**
     * Each emission from the repository is filtered to paths that still exist on disk. Entries
     * whose file is gone are deleted from the repository in a separate viewModelScope coroutine.
     */
    val liveDataFavorite: LiveData<List<File>> = Transformations.map(repository.getFavorites()) { data ->
        val existingFiles = arrayListOf<File>()
        data.forEach {
            if(File(it.path).exists()){
                existingFiles.add(File(it.path))
            }else{
                viewModelScope.launch{
                    repository.deleteFavorite(mutableListOf(it))
                }
            }
        }
        return@map existingFiles
    }
}
