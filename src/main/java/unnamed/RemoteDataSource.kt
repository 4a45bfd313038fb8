/*
 * The remote source of a DataRepository.
 */
package unnamed

interface RemoteDataSource
