/*
 * Holds storage folder paths, read from Environment once when FolderPath is first used, plus
 * helpers built on them. lstFolderPrimary turns the five media folders that exist into Category
 * entries, and isPrimaryFolder tests a path against those same folders. Search.SearchTitle pairs
 * each search kind with a string resource id.
 */
package com.obtavex.filemanager.utils

import android.content.Context
import android.os.Environment
import com.obtavex.filemanager.R
import com.obtavex.filemanager.model.Category
import java.io.File

object Config {
    object FolderPath {
        val externalStoragePath = Environment.getExternalStorageDirectory().path
        val documentPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).path
        val downloadPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).path
        val picturePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).path
        val videoPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).path
        val audioPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).path
        val applicationPath = "this path folder apk"
        val recentPath = "this path recent"
        /**
         * Creates the folder, named by the backup string, inside the parent of filesDir if
         * missing; mkdir's result is ignored, so the path comes back even if creation failed.
         */
        val backupApkFolder = fun(c: Context) = File(c.filesDir.parent + File.separator + c.getString(R.string.backup)).apply {
            if (!exists()) {
                mkdir()
            }
        }.path
        /**
         * Matches by exact string, so a trailing slash gives false; being a var, callers may swap
         * the test.
         */
        var isPrimaryFolder: (String) -> Boolean = {
            it == documentPath || it == downloadPath || it== picturePath || it== audioPath || it==videoPath
        }
        /**
         * Order is downloads, images, videos, audio, documents, then apps; a folder absent on disk
         * is left out.
         */
        val lstFolderPrimary = fun(c : Context): List<Category> {
            return ArrayList<Category>().apply {
                if (File(downloadPath).exists()) {
                    add(Category(File(downloadPath).path, c.getString(R.string.downloads)))
                }
                if (File(picturePath).exists()) {
                    add(Category(File(picturePath).path, c.getString(R.string.images)))
                }
                if (File(videoPath).exists()) {
                    add(Category(File(videoPath).path, c.getString(R.string.videos)))
                }
                if (File(audioPath).exists()) {
                    add(Category(File(audioPath).path, c.getString(R.string.audio)))
                }
                if (File(documentPath).exists()) {
                    add(Category(File(documentPath).path, c.getString(R.string.document_other)))
                }
                // The apps entry is always listed, regardless of any folder on disk
                add(Category(applicationPath, c.getString(R.string.apps)))
            }
        }
    }

    object Search {
        /**
         * title is a resource id, not text, and is a var shared by every user of the constant.
         */
        enum class SearchTitle(var title: Int) {
            MUSIC(R.string.audio),
            DOCUMENT(R.string.document_other),
            PICTURE(R.string.images),
            VIDEO(R.string.videos),
            LARGE_FILE(R.string.large_file),
            THIS_WEEK(R.string.this_week)
        }
    }
}
