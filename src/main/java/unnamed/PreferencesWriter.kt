package unnamed

/**
 * Writes a typed value under the given key.
 */
internal interface PreferencesWriter {
    /**
     * The key's type parameter ties the value's type to the key at compile time.
     */
    fun <T> putValue(key: PreferenceKey<T>, value: T)
}
