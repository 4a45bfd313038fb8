/*
 * Collects analytics parameters into one Android Bundle, using the string value of each
 * AnalyticsParam as the key. The bundle can be handed out directly or copied into a map that keeps
 * insertion order. Each put replaces any earlier value stored under the same key.
 */
package unnamed

import android.os.Bundle

class AnalyticsEvent {
    private val bundle: Bundle = Bundle()

    /**
     * Returns the same bundle the puts write to, so later puts also show up in a bundle taken
     * earlier.
     */
    fun getBundle(): Bundle {
        return bundle
    }

    fun putDouble(key: AnalyticsParam, value: Double) {
        bundle.putDouble(key.value, value)
    }

    fun putLong(key: AnalyticsParam, value: Long) {
        bundle.putLong(key.value, value)
    }

    /**
     * Only the provider's string value is stored, so this reads back as a plain string entry.
     */
    fun putEvent(key: AnalyticsParam, event: ValueProvider) {
        bundle.putString(key.value, event.value)
    }

    fun putString(key: AnalyticsParam, value: String) {
        bundle.putString(key.value, value)
    }

    fun putBoolean(key: AnalyticsParam, value: Boolean) {
        bundle.putBoolean(key.value, value)
    }

    fun toMap(): Map<String, Any> {
        val stringMap: MutableMap<String, Any> = LinkedHashMap()
        // A failure while reading the bundle returns the entries collected so far
        try {
            if (!bundle.isEmpty) {
                for (key in bundle.keySet()) {
                    stringMap[key] = bundle[key] as Any
                }
            }
        } catch (e: Exception){}
        return stringMap
    }
}
