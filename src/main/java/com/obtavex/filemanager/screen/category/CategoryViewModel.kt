/*
 * Keeps files grouped under string keys in a mutable map, so callers can read one key's list, add
 * a file to it or remove a file from it.
 */
package com.obtavex.filemanager.screen.category

import android.app.Application
import com.weldator.baseproject.viewmodel.BaseViewModel
import java.io.File

class CategoryViewModel(application: Application) : BaseViewModel(application) {

    var listDataChild = mutableMapOf<String, MutableList<File>>()

    fun getDataByKey(key: String?): MutableList<File> {
        // A null or missing key returns a new empty list that is not stored, so adding to that
        // list leaves the map unchanged.
        return listDataChild[key] ?: mutableListOf<File>()
    }

    fun pushFileIntoMap(key: String, file: File) {
        val list = if (listDataChild[key] == null)
            mutableListOf()
        else
            listDataChild[key]

        list?.add(file)
        list?.let {
            listDataChild[key] = list
        }
    }

    fun deleteFileIntoMap(key: String?, file: File) {
        if (key == null)
            return
        // If the key is absent, it ends up mapped to an empty list after this call.
        val list = if (listDataChild[key] == null)
            mutableListOf()
        else {
            listDataChild[key]
        }
        list?.remove(file)
        list?.let {
            listDataChild[key] = list
        }
    }

}
