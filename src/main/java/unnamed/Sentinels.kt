package unnamed

/** Marker that stands in for a null value. */
@JvmField
public val NULL_MARKER: Symbol = Symbol("NULL")

/** Marker for a value that has not been set yet. */
@JvmField
public val UNINITIALIZED_MARKER: Symbol = Symbol("UNINITIALIZED")

/** Marker for a finished state. */
@JvmField
public val DONE_MARKER: Symbol = Symbol("DONE")
