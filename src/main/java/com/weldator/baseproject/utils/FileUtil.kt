/*
 * Passes a size straight to Utils.getFileLength and returns its text.
 */
package com.weldator.baseproject.utils

import com.obtavex.filemanager.utils.Utils

object FileUtil {
    fun getFileSize(size: Long): String = Utils.getFileLength(size)
}
