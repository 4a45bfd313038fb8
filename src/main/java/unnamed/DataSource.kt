/*
 * Where a repository call takes its data from. Only the remote servers are asked so far.
 */
package unnamed

enum class DataSource {
    Remote
}
