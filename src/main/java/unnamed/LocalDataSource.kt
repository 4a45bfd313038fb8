/*
 * The local source of a DataRepository.
 */
package unnamed

interface LocalDataSource
