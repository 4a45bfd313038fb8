/*
 * Returns lastKnownIndex for a null key, a zero b(), a slot that still holds the key, or an a(key)
 * result of -1; otherwise returns what a(key) finds.
 */
package unnamed

internal fun <T> rp4.findKeyIndex(key: T?, lastKnownIndex: Int): Int {

    if (key == null || b() == 0 || (lastKnownIndex < b() && key == c(lastKnownIndex))) {
        return lastKnownIndex
    }
    return a(key).takeIf { it != -1 } ?: lastKnownIndex
}
