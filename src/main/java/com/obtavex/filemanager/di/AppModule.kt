/*
 * Koin module that creates one ManagerDatabase, one ManagerRepository built on it and one
 * MainViewModel for the whole app. MainViewModel is declared with single rather than viewModel, so
 * every caller gets the same instance.
 */
package com.obtavex.filemanager.di

import com.obtavex.filemanager.database.ManagerDatabase
import com.obtavex.filemanager.database.repository.ManagerRepository
import com.obtavex.filemanager.database.repository.ManagerRepositoryImpl
import com.obtavex.filemanager.screen.main.MainViewModel
import org.koin.android.ext.koin.androidApplication
import org.koin.dsl.module

val appModule = module {


    //database
    single<ManagerDatabase> {
        ManagerDatabase.getInstance(androidApplication())
    }

    //Repository Implementations
    single<ManagerRepository> { ManagerRepositoryImpl(get()) }

    //viewModel
    single {
        MainViewModel(get())
    }
}
