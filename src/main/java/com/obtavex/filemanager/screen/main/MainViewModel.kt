/*
 * Scans shared storage into LiveData lists by file type and loads the user's launchable apps, with
 * their last use time and APK backup state. getAllFileInDevice clears the lists and walks the
 * folders on an IO coroutine. Each file goes to addFileInList on the main thread, which files it
 * by type, download folder and age. When the walk ends, the joined type lists are posted as the
 * total, and the observer set in init rebuilds every category from it. App lists come from the
 * package manager off the main thread and are changed through removeApp, addLocalAppItem and
 * editApkBackup.
 */
package com.obtavex.filemanager.screen.main

import android.annotation.SuppressLint
import android.app.Application
import android.app.usage.UsageStats
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.weldator.baseproject.utils.SystemUtils
import com.weldator.baseproject.viewmodel.BaseViewModel
import com.weldator.filecloudmanage.utlis.FileUtils
import com.obtavex.filemanager.model.LocalApp
import com.obtavex.filemanager.utils.Config.FolderPath
import com.obtavex.filemanager.utils.Utils
import java.io.File
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Each list grows in place through postFileInList, which posts the same list object back after
     * adding to it.
     */
    var listFileApk = MutableLiveData<MutableList<File>>(arrayListOf())
    var listFileImage = MutableLiveData<MutableList<File>>(arrayListOf())
    var listFileVideo = MutableLiveData<MutableList<File>>(arrayListOf())
    var listFileAudio = MutableLiveData<MutableList<File>>(arrayListOf())
    var listFileDocument = MutableLiveData<MutableList<File>>(arrayListOf())
    var listFileDowload = MutableLiveData<MutableList<File>>(arrayListOf())
    var listFileRecent = MutableLiveData<MutableList<File>>(arrayListOf())
    var listFileTotal = MutableLiveData<MutableList<File>>(arrayListOf())
    var listLocalApp = MutableLiveData<MutableList<LocalApp>>(arrayListOf())
    /**
     * Only editApkBackup flips this after adding or deleting a backup; its value alone does not
     * say whether any backup exists.
     */
    val liveDataAppBackup = MutableLiveData<Boolean>(false)
    /**
     * Kept so that getAllFileInDevice can cancel a walk that is still running.
     */
    private var scanJob: Job? = null

    init {
        // Every change to the total list clears and rebuilds each category from it. Files in the
        // total are then classified again through addFileInList, and so are the download and
        // recent files the total leaves out that still exist.
        listFileTotal.observeForever {
            val untyped = (listFileDowload.value.orEmpty() + listFileRecent.value.orEmpty()).distinct().filter { file -> file !in it }
            listFileApk.value = arrayListOf()
            listFileImage.value = arrayListOf()
            listFileVideo.value = arrayListOf()
            listFileAudio.value = arrayListOf()
            listFileDocument.value = arrayListOf()
            listFileDowload.value = arrayListOf()
            listFileRecent.value = arrayListOf()
            (it + untyped).forEach {
                addFileInList(it)
            }
        }
    }

    fun getAllFileInDevice() {
        // Downloads and recent are emptied first, so the reset of the total keeps none of them.
        listFileDowload.value = arrayListOf()
        listFileRecent.value = arrayListOf()
        listFileTotal.value = arrayListOf()
        // The folders are walked on IO; the lists are filled on the main thread. A new scan ends
        // the one before it.
        scanJob?.cancel()
        scanJob = viewModelScope.launch(Dispatchers.IO) {
            queryFileInDevice(FolderPath.externalStoragePath, 0)
        }
    }

    /**
     * Recursion starts at depth 0 and enters folders only while depth < 2, so root/a/b/photo.jpg
     * is found but root/a/b/c/ is never opened. A folder that cannot be listed gives null and is
     * skipped.
     */
    private suspend fun queryFileInDevice(folderPath: String, depth: Int) {
        File(folderPath).listFiles()?.filter {
            !it.isHidden
        }?.forEach {
            if (it.isDirectory) {
                if (depth < 2) {
                    queryFileInDevice(it.path, depth + 1)
                }
            } else {
                // Each file is sent to the main thread because addFileInList reads and writes the
                // LiveData values.
                withContext(Dispatchers.Main) { addFileInList(it) }
            }
        }

        // The total is posted once, for the whole scan: each post files every file again.
        if (depth > 0) return
        withContext(Dispatchers.Main) {
            // Downloads and recent are left out: their files with a type appear in one of these
            // type lists.
            val list = arrayListOf<File>().apply {
                addAll(listFileImage.value ?: arrayListOf())
                addAll(listFileVideo.value ?: arrayListOf())
                addAll(listFileAudio.value ?: arrayListOf())
                addAll(listFileDocument.value ?: arrayListOf())
                addAll(listFileApk.value ?: arrayListOf())
            }
            listFileTotal.postValue(list)
        }
    }


    /**
     * A file can go into one type list and also into downloads and recent, so it may appear in up
     * to three lists. A type that matches no case below goes only to downloads or recent, if it
     * qualifies.
     */
    private fun addFileInList(file: File) {
        if (!file.exists()) return
        //Remove file Nomedia
        if (file.path.lowercase().contains(".nomedia")) {
            file.delete()
        }
        if (FileUtils.isFileImage(file.path)) {
            postFileInList(listFileImage, file)
        } else {
            when (FileUtils.getFileType(file.path)) {
                "apk" -> postFileInList(listFileApk, file)
                "pdf", "html", "text", "word", "excel", "powerpoint" -> postFileInList(
                    listFileDocument,
                    file
                )
                "video" -> postFileInList(listFileVideo, file)
                "audio" -> postFileInList(listFileAudio, file)
            }
        }
        if (file.parent == FolderPath.downloadPath) {
            postFileInList(listFileDowload, file)
        }
        // 1000 * 60 * 60 * 24 is 86,400,000 ms, so only files changed in the last 24 hours count
        // as recent. A change time in the future gives a negative difference and also counts.
        if (System.currentTimeMillis() - file.lastModified() < 1000 * 60 * 60 * 24) {
            postFileInList(listFileRecent, file)
        }
    }

    /**
     * When this is called on the main thread right after a setValue, value already holds the new
     * list, so calls in a row add to that same list.
     */
    private fun postFileInList(lst: MutableLiveData<MutableList<File>>, file: File) {
        val list = lst.value ?: arrayListOf()
        list.add(file)
        lst.postValue(list)
    }

    /**
     * Nothing is posted when the list is empty or null. Otherwise the first element equal to
     * localApp is removed and the same list is posted.
     */
    fun removeApp(localApp: LocalApp) {
        val newList: MutableList<LocalApp> = listLocalApp.value ?: arrayListOf()
        if (!newList.isNullOrEmpty()) {
            newList.remove(localApp)
            listLocalApp.postValue(newList)
        }
    }

    /**
     * Each launcher activity returned becomes a LocalApp, and system apps and this app are
     * skipped. timeUsage stays null when usage access is missing or the package has no stats
     * entry.
     */
    fun loadAppData() {
        viewModelScope.launch(Dispatchers.IO) {
            val mainIntent = Intent(Intent.ACTION_MAIN, null)
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER)
            val pkgAppsList =
                getApplication<Application>().packageManager.queryIntentActivities(mainIntent, 0)
            val listApp = arrayListOf<LocalApp>()
            val listUsage = getUsageStatistics()
            pkgAppsList.forEach {
                val pkg = LocalApp(it, getApplication())
                if (!pkg.isSystem && pkg.packageName != getApplication<Application>().packageName) {
                    pkg.timeUsage = listUsage.firstOrNull { tu -> tu.packageName == pkg.packageName }?.lastTimeUsed
                    listApp.add(pkg)
                }
            }
            // viewModelScope runs on the main dispatcher, so setValue is called on the main thread
            // here.
            viewModelScope.launch {
                listLocalApp.value = listApp
            }
        }
    }

    @SuppressLint("WrongConstant")
    private fun getUsageStatistics(): List<UsageStats> {
        if (!SystemUtils.isUsageAccessAllowed(getApplication())) return arrayListOf()
        val cal = Calendar.getInstance()
        cal.add((Calendar.YEAR), -1)
        val usageStatsManager =
            getApplication<Application>().getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        return usageStatsManager.queryUsageStats(
            UsageStatsManager.INTERVAL_YEARLY,
            cal.getTimeInMillis(),
            System.currentTimeMillis()
        )
    }

    /**
     * Inserting at index 0 puts the new app first.
     */
    fun addLocalAppItem(localApp: LocalApp) {
        val listApp = listLocalApp.value ?: arrayListOf()
        listApp.add(0, localApp)
        listLocalApp.postValue(listApp)
    }

    fun hasBackupApk(localApp: LocalApp) : Boolean{
        // The backup is found by app name (a path separator in it becomes "_"), so two apps
        // sharing a name map to the same file.
        val pathApk = File(FolderPath.backupApkFolder(getApplication())).path + File.separator + "${localApp.appName.replace(File.separator, "_")}.apk"
        val fileBackup = File(pathApk)
        // File equality compares path names, so the listing must contain exactly this path. If the
        // folder is missing or cannot be read, listFiles gives null and the result is false.
        return File(FolderPath.backupApkFolder(getApplication())).listFiles()?.contains(fileBackup) ?: false
    }

    /**
     * Works as a toggle: an APK found at the backup path is deleted, otherwise the app's sourceDir
     * is copied there.
     */
    fun editApkBackup(localApp: LocalApp) {
        viewModelScope.launch(Dispatchers.IO) {
            val pathApk = File(FolderPath.backupApkFolder(getApplication())).path + File.separator + "${localApp.appName.replace(File.separator, "_")}.apk"
            val fileBackup = File(pathApk)
            if (hasBackupApk(localApp)){
                fileBackup.delete()
            }else{
                Utils.copyFile(localApp.sourceDir, fileBackup)
            }
            viewModelScope.launch {
                // Posts the opposite of the current value. It starts at false, so the first backup
                // change makes it true.
                liveDataAppBackup.postValue(!liveDataAppBackup.value!!)
            }
        }
    }
}
