/*
 * Anything that analytics sends by name: each event and screen enum gives its exact string here.
 */
package unnamed

interface ValueProvider {
    val value: String
}
