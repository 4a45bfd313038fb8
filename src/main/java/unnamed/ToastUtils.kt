/*
 * Short messages to the user as toasts, shown through the application context so any class can
 * show one; log writes a debug line instead.
 */
package unnamed

import android.util.Log
import android.widget.Toast
import androidx.annotation.StringRes

object ToastUtils {
    @JvmStatic
    fun show(@StringRes text: Int) = show(AppContext.get().getString(text))

    @JvmStatic
    @JvmOverloads
    fun show(text: String, duration: Int = Toast.LENGTH_SHORT) = Toast.makeText(AppContext.get(), text, duration).show()

    @JvmStatic
    fun log(message: String) {
        Log.d("ToastUtils", message)
    }
}
