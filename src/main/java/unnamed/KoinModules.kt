/*
 * The network layer's Koin definitions, loaded with the app's own by ContextServices: the API
 * registry App.appRoot, the data layer built on it and AppPrefs, the news feed, the Firebase
 * topics lookup and the research pages, one each for the whole app.
 */
package unnamed

import com.oblabex.cryptocyrrency.app.App
import com.oblabex.cryptocyrrency.presentation.vm.google.GoogleVM
import org.koin.dsl.module

object KoinModules {

    val network = module {
        single { App.appRoot }
        single { DataManager(get(), get()) }
        single { NewsRepository(get<AppRoot>().create(ApiHosts.NEWS, NewsApi::class.java)) }
        single { GoogleVM(get()) }
        single { ResearchRequestHandler(get()) }
    }
}
