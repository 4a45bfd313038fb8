/*
 * Describes an AES-GCM configuration by its key size in bytes and its output variant, with IV and
 * tag sizes fixed. equals compares only key size and variant, so two instances are equal exactly
 * when those two match.
 */
package unnamed;

import java.util.Arrays;

public final class AesGcmParameters extends CipherParameters {
    private final int keySizeBytes;
    private final int ivSizeBytes;
    private final int tagSizeBytes;
    private final GcmVariant variant;

    // IV and tag sizes are fixed at 12 and 16 bytes
    AesGcmParameters(int keySizeBytes, int ivSizeBytes, int tagSizeBytes, GcmVariant variant, AccessMarker marker) {
        this.keySizeBytes = keySizeBytes;
        this.ivSizeBytes = 12;
        this.tagSizeBytes = 16;
        this.variant = variant;
    }

    public final int getKeySizeBytes() {
        return this.keySizeBytes;
    }

    public final GcmVariant getVariant() {
        return this.variant;
    }

    public final boolean hasVariant() {
        // Any variant other than NO_PREFIX counts as having one.
        return this.variant != GcmVariant.NO_PREFIX;
    }

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof AesGcmParameters)) {
            return false;
        } else {
            AesGcmParameters that = (AesGcmParameters)other;
            return that.keySizeBytes == this.keySizeBytes && that.variant == this.variant;
        }
    }

    @Override
    public final int hashCode() {
        // Mixes in the class and the constant sizes; since those never vary, equal objects still
        // get equal hashes.
        return Arrays.hashCode(new Object[]{AesGcmParameters.class, this.keySizeBytes, 12, 16, this.variant});
    }

    @Override
    public final String toString() {
        // For a 32-byte key, the text ends with "and 32-byte key)".
        return "AesGcm Parameters (variant: " + this.variant + ", 12-byte IV, 16-byte tag, and " + this.keySizeBytes + "-byte key)";
    }
}
