package com.obtavex.filemanager.database.repository

import androidx.lifecycle.LiveData
import com.obtavex.filemanager.database.ManagerDatabase
import com.obtavex.filemanager.model.FileFavoriteModel

class ManagerRepositoryImpl(
    private val managerDatabase: ManagerDatabase
) : ManagerRepository {

    /**
     * Emits again whenever the table changes, newest createdAt first.
     */
    override fun getFavorites(): LiveData<List<FileFavoriteModel>> = managerDatabase.launcherDao().getFavorites()

    /**
     * The DAO call blocks, so it runs on whatever dispatcher the caller uses.
     */
    override suspend fun insertFavorite(lstQuickAccess: List<FileFavoriteModel>) {
        managerDatabase.launcherDao().insertFavorite(lstQuickAccess)
    }

    override suspend fun deleteFavorite(lstQuickAccess: List<FileFavoriteModel>) {
        managerDatabase.launcherDao().deleteFavorite(lstQuickAccess)
    }

    override fun checkFavoriteExist(url: String): FileFavoriteModel? {
        return managerDatabase.launcherDao().checkFavoriteExist(url)
    }
}
