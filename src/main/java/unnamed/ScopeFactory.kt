/*
 * Returns a new Scope per call; Java sees it under ScopeFactory.
 */
@file:JvmName("ScopeFactory")

package unnamed

fun create(): Scope = Scope()
