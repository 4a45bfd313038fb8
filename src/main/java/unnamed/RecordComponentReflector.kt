/*
 * Reads a record component's type and accessor method by reflection, looking up getType and
 * getAccessor by name. The two Method handles are found from the first component passed in and
 * cached in this object, and later calls invoke them on whatever component they receive. If either
 * lookup fails, a pair of nulls is cached and both public getters return null.
 */
package unnamed

import java.lang.reflect.Method

internal object RecordComponentReflector {

    /**
     * Here null means no lookup has run yet. Accessors(null, null) records a failed lookup, so the
     * failure is not retried.
     */
    private var cachedAccessors: RecordComponentReflector.Accessors? = null

    private fun loadAccessors(o: Any): RecordComponentReflector.Accessors {
        // Methods are found on the runtime class of this first argument, and the cache then reuses
        // them for every later argument.
        val c: Class<*> = o.javaClass
        return try {
            RecordComponentReflector.Accessors(
                c.getMethod("getType"),
                c.getMethod("getAccessor")
            )
        } catch (e: NoSuchMethodException) {
            RecordComponentReflector.Accessors(null, null)
        }
    }

    private fun getAccessors(o: Any): RecordComponentReflector.Accessors {
        var rc = this.cachedAccessors
        if (rc != null) return rc
        rc = loadAccessors(o)
        this.cachedAccessors = rc
        return rc
    }

    fun getAccessorMethod(recordComponent: Any): Method? {
        val method = this.getAccessors(recordComponent).getAccessor() ?: return null
        // Invoking getAccessor on the component yields its accessor Method. Any reflective
        // exception or failed cast reaches the caller.
        return method.invoke(recordComponent) as Method
    }

    fun getTypeClass(recordComponent: Any): Class<*>? {
        val method = this.getAccessors(recordComponent).getType() ?: return null
        // Invoking getType on the component yields its declared type. Any reflective exception or
        // failed cast reaches the caller.
        return method.invoke(recordComponent) as Class<*>
    }

    internal class Accessors(private val typeMethod: Method?, private val accessorMethod: Method?) {

        fun getAccessor(): Method? = this.accessorMethod

        fun getType(): Method? = this.typeMethod
    }
}
