/*
 * Sets up the process at launch: it initializes preferences, starts Koin with appModule, and then
 * has a MainViewModel taken from Koin begin loading app data.
 */
package com.obtavex.filemanager

import com.weldator.baseproject.utils.PreferencesUtils
import com.google.android.gms.ads.ez.EzApplication
import com.obtavex.filemanager.di.appModule
import com.obtavex.filemanager.screen.main.MainViewModel
import org.koin.android.ext.android.getKoin
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class FileManagerApplication : EzApplication() {
    /**
     * This is lazy, so the Koin lookup waits until onCreate first uses it, which is after
     * startKoin has run.
     */
    private val mainViewModel by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().get<MainViewModel>()
    }

    override fun onCreate() {
        super.onCreate()
        PreferencesUtils.init(this)
        setupKoin()
        mainViewModel.loadAppData()
    }

    private fun setupKoin() {
        startKoin {
            androidContext(this@FileManagerApplication)
            modules(appModule)
        }
    }
}
