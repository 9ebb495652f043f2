/*
 * Room database holding the FileFavoriteModel table. getInstance builds a new database object on
 * every call, so callers share one only through AppModule's single. Main-thread queries are
 * allowed, which non-suspend lookups like checkFavoriteExist rely on.
 */
package com.obtavex.filemanager.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.obtavex.filemanager.model.FileFavoriteModel

@Database(entities = [FileFavoriteModel::class], version = 1, exportSchema = false)
abstract class ManagerDatabase : RoomDatabase() {
    companion object {
        private const val DB_NAME = "ez_manager"
        
        fun getInstance(context: Context): ManagerDatabase {
            return Room.databaseBuilder(
                context,
                ManagerDatabase::class.java, 
                DB_NAME
            ).allowMainThreadQueries().build()
        }
    }

    abstract fun managerModelDao(): ManagerModelDAO
}
