/*
 * Exposes a static local whose default gives no registry, and builds a SaveableStateRegistryImpl
 * from restored values and a predicate that decides which values can be saved.
 */
package unnamed

private val saverHolder: ProvidableLocal<SaveableStateRegistry?> = staticLocalOf(EmptySaverFactory)

fun currentValueOf(): ProvidableLocal<SaveableStateRegistry?> {
    return saverHolder
}

fun createSaveable(restoredValues: Map<String, List<Any?>>?, canBeSaved: (Any) -> Boolean): SaveableStateRegistry {
    return SaveableStateRegistryImpl(restoredValues, canBeSaved)
}
