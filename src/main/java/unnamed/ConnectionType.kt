/*
 * The kinds of data source a filter or a portfolio connection can name, with the name analytics
 * reports them by.
 */
package unnamed

enum class ConnectionType(private val value: String) {
    Exchange("exchange");

    fun getValue(): String = value
}
