/*
 * Starts the services that need the application context: Koin, with the app's context and the objects its
 * code looks up through KoinUtils (the key-based settings AppPrefs, on the same preferences file as Prefs; the
 * alerts server's view model, the push-token registrar and the wallet-transaction alerts), so that they are
 * found anywhere in the app.
 */
package unnamed

import android.content.Context
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module

object ContextServices {

    private val appModule = module {
        single { AppPrefs(get<Context>().getSharedPreferences(get<Context>().packageName + "_preferences", Context.MODE_PRIVATE)) }
        single { AlertViewModel() }
        single { TokenRegistrar(get()) }
        single { WalletTransactionAlertsVM(get()) }
    }

    fun init(context: Context) {
        // Koin keeps one application per process: a new Application (the test host makes one per test)
        // replaces the one before.
        stopKoin()
        startKoin {
            androidContext(context)
            modules(appModule, KoinModules.network, PlansModule.plans, PlansCycleModule.cycle)
        }
    }
}
