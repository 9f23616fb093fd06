/*
 * Starts Koin once for the process with a single module that builds the app's objects.
 * CAPreferences, AccessDatabase, ResUtil, SessionManager and TicketApi are singletons shared by
 * every object that injects them. The use cases are factories, and the three view models are
 * created through Koin's view-model support.
 */
package com.example.controlacceso

import android.app.Application
import com.example.controlacceso.local.db.AccessDatabase
import com.example.controlacceso.presenter.config.ConfigViewModel
import com.example.controlacceso.presenter.enablements.EnablementsViewModel
import com.example.controlacceso.presenter.home.ScanViewModel
import com.example.controlacceso.presenter.usecase.BurnAccessCase
import com.example.controlacceso.presenter.usecase.BurntEntriesCase
import com.example.controlacceso.presenter.usecase.GetEnablementsCase
import com.example.controlacceso.presenter.usecase.GetLocalAccessCase
import com.example.controlacceso.presenter.usecase.LogsCase
import com.example.controlacceso.remote.TicketApi
import com.example.controlacceso.util.CAPreferences
import com.example.controlacceso.util.ResUtil
import com.example.controlacceso.util.SessionManager
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.module.dsl.factoryOf
import org.koin.core.module.dsl.singleOf
import org.koin.core.module.dsl.viewModelOf
import org.koin.dsl.module

val appModule = module {
    singleOf(::CAPreferences)
    singleOf(::AccessDatabase)
    singleOf(::ResUtil)
    singleOf(::SessionManager)
    singleOf(::TicketApi)
    // factoryOf builds a new instance for each injection, so two view models never share a use
    // case object.
    factoryOf(::GetEnablementsCase)
    factoryOf(::GetLocalAccessCase)
    factoryOf(::BurnAccessCase)
    factoryOf(::BurntEntriesCase)
    factoryOf(::LogsCase)
    viewModelOf(::ScanViewModel)
    viewModelOf(::EnablementsViewModel)
    viewModelOf(::ConfigViewModel)
}

class ControlAccesoApp : Application() {

    override fun onCreate() {
        super.onCreate()
        // This has to run before any inject() or koinViewModel() call, such as MainActivity's.
        // androidContext supplies the Context that AccessDatabase's constructor takes.
        startKoin {
            androidContext(this@ControlAccesoApp)
            modules(appModule)
        }
    }
}
