/*
 * A Caller singleton that reports no parameters and a void return type. Its call always throws
 * UnsupportedOperationException, and its result is always null.
 */
package unnamed

import java.lang.reflect.Type

object VoidCaller : Caller {
    override val parameterTypes: List<Type> get() = listOf()
    override val returnType: Type get() = Void.TYPE
    override fun call(args: Array<out Any?>): Any? {
        throw UnsupportedOperationException(
            "call/callBy are not supported for this declaration.")
    }
    override val result: Void? get() = null
}
