/*
 * Holds a logger, a scope and optional parameters, which default to null.
 */
package unnamed

internal class ResolutionContext(
    val logger : Logger,
    val scope: Scope,
    val parameters: Parameters? = null
)
