/*
 * Forwards each favorite operation to the injected database's DAO, fetching the DAO on every call.
 * The suspend methods switch no dispatcher, so each Room write blocks whatever thread the calling
 * coroutine runs on.
 */
package com.obtavex.filemanager.database.repository

import androidx.lifecycle.LiveData
import com.obtavex.filemanager.database.ManagerDatabase
import com.obtavex.filemanager.model.FileFavoriteModel

class ManagerRepositoryImpl(
    private val managerDatabase: ManagerDatabase
) : ManagerRepository {

    override fun getFavorites(): LiveData<List<FileFavoriteModel>> = managerDatabase.managerModelDao().getFavorites()

    override suspend fun insertFavorite(lstQuickAccess: List<FileFavoriteModel>) {
        managerDatabase.managerModelDao().insertFavorite(lstQuickAccess)
    }

    override suspend fun deleteFavorite(lstQuickAccess: List<FileFavoriteModel>) {
        managerDatabase.managerModelDao().deleteFavorite(lstQuickAccess)
    }

    /**
     * Runs the query synchronously, and on the main thread it works only because the database
     * allows main-thread queries.
     */
    override fun checkFavoriteExist(url: String): FileFavoriteModel? {
        return managerDatabase.managerModelDao().checkFavoriteExist(url)
    }
}
