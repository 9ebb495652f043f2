/*
 * Holds a folder's path, display name and byte size, and maps the path to a drawable icon by
 * comparing it with the configured folder paths.
 */
package com.obtavex.filemanager.model

import com.obtavex.filemanager.R
import com.obtavex.filemanager.utils.Config

data class Category(
    var path: String, var name: String, var size: Long = 0L,
)

fun Category.iconCategory(): Int {
    /**
     * Matching is exact string equality, so any other path, including a subfolder of a listed one,
     * yields 0.
     */
    return when (path) {
        Config.FolderPath.downloadPath -> R.drawable.ic_downloads
        Config.FolderPath.documentPath -> R.drawable.ic_folder
        Config.FolderPath.picturePath -> R.drawable.ic_picture
        Config.FolderPath.videoPath -> R.drawable.ic_video
        Config.FolderPath.audioPath -> R.drawable.ic_audio
        Config.FolderPath.applicationPath -> R.drawable.ic_app
        else -> 0
    }
}
