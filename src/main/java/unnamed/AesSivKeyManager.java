/*
 * Defines how SivKey protos are handled. The superclass receives the key class and a factory that
 * builds DeterministicCipher primitives. newKeyFormat supplies the formats used to generate keys.
 * parseKey reads serialized bytes with an empty extension registry, and validateKey checks each
 * key. Keys are symmetric and identified by the fixed type URL string.
 */
package unnamed;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;

public final class AesSivKeyManager extends KeyManagerBase {
    AesSivKeyManager() {
        super(SivKey.class, new SivPrimitiveFactory(DeterministicCipher.class));
    }

    @Override
    public final KeyFormatFactory newKeyFormat() {
        return new SivKeyFormatFactory(this, SivKeyFormat.class);
    }

    @Override
    public final KeyMaterialKind keyMaterialType() {
        return KeyMaterialKind.SYMMETRIC;
    }

    @Override
    public final ProtoMessage parseKey(Bounds serialized) throws ProtoParseException {
        return SivKey.parseFrom(serialized, ExtensionLookup.getEmptyRegistry());
    }

    @Override
    public final String getTypeUrl() {
        return "type.googleapis.com/google.crypto.tink.AesSivKey";
    }

    @Override
    public final void validateKey(ProtoMessage message) throws GeneralSecurityException {
        SivKey key = (SivKey)message;
        KeyValidators.validateVersion(key.getVersion(), 0);
        // Only 64-byte keys pass; a 32-byte key, for example, throws InvalidKeyException with the
        // message "invalid key size: 32".
        if (key.getKeyValue().size() != 64) {
            throw new InvalidKeyException("invalid key size: " + key.getKeyValue().size() + ". Valid keys must have 64 bytes.");
        }
    }
}
