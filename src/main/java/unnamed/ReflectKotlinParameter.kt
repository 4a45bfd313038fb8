/*
 * Wraps a parameter's type, its raw annotations, an optional name and a vararg flag behind `m67`
 * and `bd4`, converting the name to `pq5` and reading annotations through `d67`.
 */
package unnamed

class ReflectKotlinParameter(
    override val type: w67,
    private val reflectAnnotations: Array<Annotation>,
    private val parameterName: String?,
    private val isVararg: Boolean,
) : m67(), bd4 {

    /**
     * The name is rebuilt on every access, and it is null when no name was given.
     */
    override val name: pq5?
        get() = parameterName?.let { pq5.f(it) }

    override val annotations: List<z57> 
        get() = d67.b(reflectAnnotations)

    override fun H() = false

    override fun b() = isVararg

    /**
     * For example, a vararg parameter named xs of type T prints as
     * "unnamed.ReflectKotlinParameter: vararg xs: T".
     */
    override fun toString(): String =
        "${ReflectKotlinParameter::class.java.name}: " +
            "${if (isVararg) "vararg " else ""}${name}: ${type}"

    /**
     * Searches `reflectAnnotations` for `fqName` and may return null.
     */
    override fun a(fqName: a13): z57? =
        d67.a(reflectAnnotations, fqName)
}
