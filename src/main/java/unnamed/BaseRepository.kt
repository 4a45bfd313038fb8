/*
 * Base of the repositories that take their data through a DataProvider: sourceFor gives the
 * provider that serves the chosen source.
 */
package unnamed

open class BaseRepository(private val dataProvider: DataProvider) {

    protected fun sourceFor(source: DataSource): DataProvider = when (source) {
        DataSource.Remote -> dataProvider
    }
}
