/*
 * Implements the reflection ParameterizedType interface from a raw class, an optional owner and a
 * list of type arguments.
 */
package unnamed

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * [ParameterizedType] with value-based equality and a readable type name.
 */
internal class ParameterizedTypeImpl(
  private val rawType: Class<*>,
  private val ownerType: Type?,
  typeArguments: List<Type>
) :
  ParameterizedType, Type {
  private val typeArguments: Array<Type>

  init {
    // The list is turned into an array once; getActualTypeArguments hands back this same array.
    this.typeArguments = typeArguments.toTypedArray()
  }

  override fun getActualTypeArguments() = typeArguments

  override fun getRawType(): Type = rawType

  override fun getOwnerType(): Type? = ownerType

  override fun equals(other: Any?): Boolean =
    when {
      other !is ParameterizedType -> false
      rawType != other.rawType -> false
      ownerType != other.ownerType -> false
      // Arguments are compared element by element, so their order matters.
      !typeArguments.contentEquals(other.actualTypeArguments) -> false
      else -> true
    }

  /**
   * Mixes the three parts with xor, counting a missing owner as 0, so equal instances hash alike.
   */
  override fun hashCode(): Int =
    rawType.hashCode() xor (ownerType?.hashCode() ?: 0) xor typeArguments.contentHashCode()

  override fun getTypeName(): String =
    StringBuilder().apply {
      // With an owner, the name is the owner's text, a dollar sign, then only the raw class's
      // simple name.
      if (ownerType != null) {
        append(typeToString(ownerType))
        append("$")
        append(rawType.simpleName)
      } else {
        append(typeToString(rawType))
      }

      if (typeArguments.isNotEmpty()) {
        typeArguments.joinTo(this, separator = ", ", prefix = "<", postfix = ">", transform = ::typeToString)
      }
    }.toString()

  override fun toString(): String = typeName
}
