/*
 * Static accessors for string and boolean values in the app's private preferences file, named
 * after the package.
 */
package com.weldator.baseproject.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * One SharedPreferences file for the whole process; init must be called first, from the
 * Application.
 */
object PreferencesUtils {
    /**
     * Before init, every getter and setter throws UninitializedPropertyAccessException.
     */
    private lateinit var preferences: SharedPreferences

    @JvmStatic
    fun init(context: Context) {
        preferences = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
    }

    @JvmStatic
    fun getString(key: String): String? = preferences.getString(key, null)

    @JvmStatic
    fun putString(key: String, value: String?) {
        // apply writes to disk in the background; reads see the new value at once.
        preferences.edit().putString(key, value).apply()
    }

    @JvmStatic
    fun getBoolean(key: String, defValue: Boolean): Boolean = preferences.getBoolean(key, defValue)

    @JvmStatic
    fun putBoolean(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }
}
