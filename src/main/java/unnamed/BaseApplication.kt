/*
 * The application's base class: a plain Application that App extends and whose onCreate runs first.
 */
package unnamed

import android.app.Application

abstract class BaseApplication : Application()
