/*
 * The application's base class: a plain Application that App extends. It hands WorkManager its configuration
 * (the default one), so WorkManager starts on first use, in whatever process needs it.
 */
package unnamed

import android.app.Application
import androidx.work.Configuration

abstract class BaseApplication : Application(), Configuration.Provider {

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()
}
