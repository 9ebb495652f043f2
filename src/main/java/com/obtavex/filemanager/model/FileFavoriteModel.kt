package com.obtavex.filemanager.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One favourite file. The path is the primary key, so a row built again from the same path matches
 * the stored one on delete and replaces it on insert.
 */
@Entity
data class FileFavoriteModel(
    @PrimaryKey
    @ColumnInfo(name = "localUrl")
    var path: String,
    // Set when the row is made; the favourites list is ordered by it, newest first.
    var createdAt: Long = System.currentTimeMillis()
)
