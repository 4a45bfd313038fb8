/*
 * Exposes a reflected constructor's type parameters and builds its parameter list by pairing
 * generic parameter types with their annotations, after dropping the extra outer-instance
 * parameter of inner classes.
 */
package unnamed

import java.lang.reflect.Constructor
import java.lang.reflect.Modifier

internal class ConstructorMember(
    override val member: Constructor<*>
) : q67(), cb4 {

    override val typeParameters: List<x67>
        get() = member.typeParameters.map(::x67)

    override fun j(): List<bd4> {
        var genericParameterTypes = member.genericParameterTypes
        // With no generic parameter types, the result is empty and annotations are never checked.
        if (genericParameterTypes.isEmpty()) return emptyList()

        // Constructors of inner classes take the outer instance as a hidden first parameter
        if (member.declaringClass.declaringClass != null
            && !Modifier.isStatic(member.declaringClass.modifiers)
        ) {
            genericParameterTypes = genericParameterTypes.copyOfRange(1, genericParameterTypes.size)
        }
        var parameterAnnotations = member.parameterAnnotations
        // Annotations must cover every remaining type. When there are more, for example 3
        // annotations for 2 types, only the last 2 are kept so each lines up with its type.
        if (parameterAnnotations.size < genericParameterTypes.size) {
            throw IllegalStateException("Illegal generic signature: $member")
        }
        if (parameterAnnotations.size > genericParameterTypes.size) {
            parameterAnnotations = parameterAnnotations.copyOfRange(
                parameterAnnotations.size - genericParameterTypes.size, parameterAnnotations.size
            )
        }
        return W(genericParameterTypes, parameterAnnotations, member.isVarArgs)
    }

}
