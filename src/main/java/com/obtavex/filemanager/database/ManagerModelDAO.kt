/*
 * Room access to favorites. getFavorites returns LiveData that re-emits, newest first, whenever
 * the table changes. Inserts overwrite rows that share a primary key, deletes match rows by
 * primary key, and checkFavoriteExist returns the row whose localUrl equals the given string, or
 * null.
 */
package com.obtavex.filemanager.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.obtavex.filemanager.model.FileFavoriteModel

@Dao
interface ManagerModelDAO {

    @Query("SELECT * FROM FileFavoriteModel ORDER BY createdAt DESC")
    fun getFavorites(): LiveData<List<FileFavoriteModel>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertFavorite(lstQuickAccess: List<FileFavoriteModel>)

    @Delete
    fun deleteFavorite(lstQuickAccess: List<FileFavoriteModel>)

    @Query("SELECT * FROM FileFavoriteModel where localUrl = :url")
    fun checkFavoriteExist(url: String): FileFavoriteModel?
}
