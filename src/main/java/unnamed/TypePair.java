/*
 * Value pair of a class and a primitive class, equal when both classes are equal and hashed from
 * both.
 */
package unnamed;

import java.util.Arrays;

final class TypePair {
    private final Class type;
    private final Class primitiveType;

    /**
     * The token is not stored and does not affect equality or hashing.
     */
    TypePair(Class type, Class primitiveType, TypePairToken token) {
        this.type = type;
        this.primitiveType = primitiveType;
    }

    @Override
    public final boolean equals(Object object) {
        if (!(object instanceof TypePair)) {
            return false;
        } else {
            TypePair typePair = (TypePair) object;
            return typePair.type.equals(this.type) &&
                    typePair.primitiveType.equals(this.primitiveType);
        }
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{this.type, this.primitiveType});
    }

    @Override
    public final String toString() {
        Class keyType = this.type;
        Class primitive = this.primitiveType;
        // String paired with Integer reads "String with primitive type: Integer".
        return keyType.getSimpleName() + " with primitive type: " + primitive.getSimpleName();
    }
}
