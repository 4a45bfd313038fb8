/*
 * Holds one optional Float, which clearValue sets back to null.
 */
package unnamed

class NullableFloatHolder {
    var value: Float? = null

    fun clearValue() {
        value = null
    }
}
