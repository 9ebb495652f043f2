/*
 * Base view model holding a loading flag as LiveData; isLoading hands out the mutable instance, so
 * callers both set and observe it.
 */
package com.weldator.baseproject.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

open class BaseViewModel(application: Application) : AndroidViewModel(application) {
    private val loading = MutableLiveData<Boolean>()

    fun isLoading(): MutableLiveData<Boolean> = loading
}
