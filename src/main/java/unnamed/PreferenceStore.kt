/*
 * Typed reads and writes on one SharedPreferences file, under the names of Key. Objects are kept
 * as JSON; storing a null object removes its entry. Getters take the key first, setters the value
 * first, as AppPrefs calls them.
 */
package unnamed

import android.content.SharedPreferences
import com.google.gson.Gson

abstract class PreferenceStore(private val pref: SharedPreferences) {
    private val gson = Gson()

    fun hasKey(key: Key): Boolean = pref.contains(key.key)

    fun getString(key: Key, defaultValue: String?): String? = pref.getString(key.key, defaultValue)

    fun getBoolean(key: Key, defaultValue: Boolean): Boolean = pref.getBoolean(key.key, defaultValue)

    fun getLong(key: Key, defaultValue: Long): Long = pref.getLong(key.key, defaultValue)

    fun <T> getObject(key: Key, type: Class<T>): T? = pref.getString(key.key, null)?.let { gson.fromJson(it, type) }

    fun putString(value: String, key: Key) = pref.edit().putString(key.key, value).apply()

    fun putBoolean(value: Boolean, key: Key) = pref.edit().putBoolean(key.key, value).apply()

    fun putLong(value: Long, key: Key) = pref.edit().putLong(key.key, value).apply()

    fun putObject(value: Any?, key: Key) {
        if (value == null) pref.edit().remove(key.key).apply() else putString(gson.toJson(value), key)
    }
}
