/*
 * Holds a remote and a local data source as private constructor properties and declares no methods
 * of its own.
 */
package unnamed

class DataRepository(
    private val remoteDataSrc: RemoteDataSource,
    private val localDataSrc: LocalDataSource,
)
