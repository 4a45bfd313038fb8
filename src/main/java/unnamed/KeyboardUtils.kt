/*
 * Shows and hides the on-screen keyboard.
 */
package unnamed

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * Hides or toggles the on-screen keyboard. Each method does nothing when a context or view it
 * needs is null.
 */
object KeyboardUtils {
    @JvmStatic
    fun hideKeyboard(view: View?, context: Context?) {
        if (view == null || context == null) return
        context.getSystemService(InputMethodManager::class.java)?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    @JvmStatic
    fun showKeyboard(context: Context?) {
        // toggleSoftInput shows the keyboard when it is hidden, but hides it when it is already
        // showing.
        @Suppress("DEPRECATION")
        context?.getSystemService(InputMethodManager::class.java)?.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }
}
