/*
 * Parser entry tied to a key class and a serialization class; createPrimitive hands its input
 * straight to the given ParsingFunction.
 */
package unnamed;

import java.security.GeneralSecurityException;

final class KeyTypeWrapper extends SerializationParser {
    final ParsingFunction keyManager;

    KeyTypeWrapper(Class keyClass, Class serializationClass, ParsingFunction parsingFunction) {
        super(keyClass, serializationClass, null);
        this.keyManager = parsingFunction;
    }

    @Override
    public final ParsedValue createPrimitive(SerializedForm serialized)
            throws GeneralSecurityException {
        // A GeneralSecurityException from parse passes through unchanged.
        return this.keyManager.parse(serialized);
    }
}
