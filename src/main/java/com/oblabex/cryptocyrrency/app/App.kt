/*
 * Application class that sets up process-wide state when the app starts. onCreate stores the
 * application context and a new AppRoot in companion fields for global access, initializes Prefs,
 * runs a fixed sequence of startup calls, then creates and destroys a WebView. A callback is
 * registered that runs only after both Initializer and ReadyNotifier report ready; it then runs
 * ReadyTask and refreshes billing.
 */
package com.oblabex.cryptocyrrency.app

import android.content.Context
import android.webkit.WebView
import com.oblabex.cryptocyrrency.R
import unnamed.AnalyticsTracker
import unnamed.AppFeatures
import unnamed.AppRoot
import unnamed.AppServices
import unnamed.BaseApplication
import unnamed.BillingManager
import unnamed.ContextServices
import unnamed.FragmentContainer
import unnamed.GlobalSetup
import unnamed.HandShakeChannel
import unnamed.Initializer
import unnamed.LifecycleTracker
import unnamed.LocaleHelper
import unnamed.Prefs
import unnamed.ReadyNotifier
import unnamed.ReadyTask
import unnamed.StartupConfig
import unnamed.StartupState

class App : BaseApplication() {

    companion object {
        @JvmStatic
        lateinit var appContext: Context
        lateinit var appRoot: AppRoot
    }

    override fun onCreate() {
        super.onCreate()

        // Assigned first, because reading a lateinit property before it is set throws.
        appContext = applicationContext

        Prefs.init(applicationContext)


        appRoot = AppRoot()
        initialize()
        destroyWebView()
    }

    private fun initialize() {

        FragmentContainer.setContainerId(R.id.fragment_placeholder)

        HandShakeChannel.start()

        Initializer.run()

        LocaleHelper.attach(this)

        AnalyticsTracker.init(applicationContext)

        StartupConfig.apply()

        LifecycleTracker.register(this)

        ContextServices.init(applicationContext)

        StartupState.prepare()

        GlobalSetup.run()

        AppServices.init(this)

        AppFeatures.init(this)

        // The completion is nested: it runs after Initializer.whenReady fires and then
        // ReadyNotifier's onReady fires.
        whenInitialized(ShutdownCallback)

        // Billing connects here, while the refresh in ShutdownCallback happens later, once the
        // ready callbacks fire.
        BillingManager.getInstance().connect()

    }

    private fun whenInitialized(completion: () -> Unit) {

        Initializer.whenReady {
            ReadyNotifier.getInstance().onReady {
                completion()
            }
        }
    }

    private object ShutdownCallback: () -> Unit {
        override fun invoke() {
            ReadyTask().run()
            BillingManager.getInstance().refresh()
        }
    }

    private fun destroyWebView() {
        // Any exception from creating or destroying the WebView is swallowed, so a failure here
        // does not stop startup.
        try {
            WebView(applicationContext).apply {
                destroy()
            }
        } catch (error: Exception) {
        }
    }

}
