/*
 * Builds ro7 instances from plain lambdas. saver wraps save and restore in an anonymous object
 * whose two members forward to them, and autoSaver returns one shared instance cast to the
 * caller's types.
 */
package unnamed

/**
 * Creates a [ro7] with the provided [save] and [restore] functions.
 */
@Suppress("ObjectLiteralToLambda")
fun <Original, Saveable : Any> saver(
    save: to7.(value: Original) -> Saveable?,
    restore: (value: Saveable) -> Original?
): ro7<Original, Saveable> = object : ro7<Original, Saveable> {
    override fun to7.a(value: Original): Saveable? =
        save.invoke(this, value)

    override fun b(value: Saveable): Original? =
        restore.invoke(value)
}

/**
 * A [ro7] that keeps values as they are, without converting them.
 */
@Suppress("UNCHECKED_CAST")
fun <T> autoSaver(): ro7<T, Any> = AutoSaver as ro7<T, Any>

/**
 * Both lambdas return their argument unchanged, so any value passes through; the cast in autoSaver
 * is the only typing applied.
 */
private val AutoSaver: ro7<Any?, Any> = saver(
    save = { it },
    restore = { it }
)
