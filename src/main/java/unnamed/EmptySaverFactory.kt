/*
 * Default factory for the registry local; it always returns null, meaning no registry.
 */
package unnamed

internal object EmptySaverFactory : Function0<SaveableStateRegistry?> {
    override fun invoke(): SaveableStateRegistry? = null
}
