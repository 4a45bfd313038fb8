/*
 * The local side of CombinedRepository (kept for a cache; CombinedRepository reads no data from it).
 */
package unnamed

interface CombinedLocalDataSource
