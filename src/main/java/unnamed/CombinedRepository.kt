/*
 * Wraps combined local and remote data sources; fetchFromRemote suspends until the remote source's
 * fetch returns, then passes its result through unchanged.
 */
package unnamed

class CombinedRepository(
    private val localDataSrc: CombinedLocalDataSource,
    private val remoteDataSrc: CombinedRemoteDataSource
) {

    // Fetch data from remote source
    suspend fun fetchFromRemote(): CombinedData {
        return remoteDataSrc.fetch()
    }
}
