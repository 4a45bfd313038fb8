/*
 * The remote side of CombinedRepository: fetches the combined data.
 */
package unnamed

interface CombinedRemoteDataSource {
    suspend fun fetch(): CombinedData
}
