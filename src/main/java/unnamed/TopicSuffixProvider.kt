/*
 * The suffix added to every push topic name: debug builds subscribe to topics of their own
 * ("_debug"), so test devices never get the pushes sent to users.
 */
package unnamed

object TopicSuffixProvider {
    @JvmStatic
    fun getSuffix(): String = if (BuildFlags.isDebug()) "_debug" else ""
}
