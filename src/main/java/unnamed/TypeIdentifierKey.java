package unnamed;

import java.util.Arrays;

/**
 * Value key pairing a class with an object identifier: two keys are equal when both parts are
 * equal, and the hash is built from both.
 */
final class TypeIdentifierKey {
    private final Class type;
    private final ObjectIdentifier identifier;

    /**
     * The token is not stored and plays no part in equality or hashing.
     */
    TypeIdentifierKey(Class type, ObjectIdentifier identifier, TypeIdentifierKeyToken token) {
        this.type = type;
        this.identifier = identifier;
    }

    @Override
    public final boolean equals(Object object) {
        if (!(object instanceof TypeIdentifierKey)) {
            return false;
        } else {
            TypeIdentifierKey typeIdentifierKey = (TypeIdentifierKey) object;
            return typeIdentifierKey.type.equals(this.type) && typeIdentifierKey.identifier.equals(this.identifier);
        }
    }

    @Override
    public final int hashCode() {
        // Combines the same two fields that equals compares, so equal keys hash alike.
        return Arrays.hashCode(new Object[]{this.type, this.identifier});
    }

    @Override
    public final String toString() {
        Class keyType = this.type;
        ObjectIdentifier objectIdentifier = this.identifier;
        // With String as the type this yields "String, object identifier: " followed by the
        // identifier's text, or "null".
        return keyType.getSimpleName() + ", object identifier: " + String.valueOf(objectIdentifier);
    }
}
