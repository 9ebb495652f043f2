/*
 * Storage contract for favorites: writes are suspend functions, while the LiveData query and the
 * existence check are plain blocking calls.
 */
package com.obtavex.filemanager.database.repository

import androidx.lifecycle.LiveData
import com.obtavex.filemanager.model.FileFavoriteModel

interface ManagerRepository {
    fun getFavorites(): LiveData<List<FileFavoriteModel>>

    suspend fun insertFavorite(lstQuickAccess: List<FileFavoriteModel>)

    suspend fun deleteFavorite(lstQuickAccess: List<FileFavoriteModel>)

    fun checkFavoriteExist(url: String): FileFavoriteModel?
}
