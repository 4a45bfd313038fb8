/*
 * The kinds of data source a filter or a portfolio connection can name, in the order of a
 * holding's connection type (0 manual input, 1 wallet, 2 exchange), with the name analytics
 * reports them by.
 */
package unnamed

enum class ConnectionType(private val value: String) {
    Manual("manual"),
    Wallet("wallet"),
    Exchange("exchange");

    fun getValue(): String = value

    companion object {
        @JvmStatic
        fun fromValue(type: Int): ConnectionType? = entries.getOrNull(type)
    }
}
