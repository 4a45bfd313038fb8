/*
 * Debug logging: log and warn write under the tag "Logger", forTag gives a logger with its own
 * tag.
 */
package unnamed

import android.util.Log

class Logger private constructor(private val tag: String) {

    fun log(message: String) {
        Log.d(tag, message)
    }

    companion object {
        private val default = Logger("Logger")

        @JvmStatic
        fun forTag(tag: String) = Logger(tag)

        fun log(message: String) = default.log(message)

        @JvmStatic
        fun warn(message: String) {
            Log.w(default.tag, message)
        }
    }
}
