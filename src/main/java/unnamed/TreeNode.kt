/*
 * Base for linked nodes that hold a parent and a creation sequence number.
 */
package unnamed

abstract class TreeNode {
    var parent:TreeNode? = null

    var sequence = AppContext.current().sequenceNumber()

    abstract fun next(): TreeNode?

    abstract fun link(node:TreeNode?)


}
