/*
 * Exposes a window of a shared byte array as a ByteString, shifting every index by the stored
 * offset and limiting reads to the stored length.
 */
package unnamed;

final class BoundedByteString extends ByteString {
    private final int offset;
    private final int length;

    BoundedByteString(byte[] bytes, int offset, int length) {
        super(bytes);
        Bounds.checkRange(offset, offset + length, bytes.length);
        this.offset = offset;
        this.length = length;
    }

    @Override
    protected final int getLeftOffset() {
        return offset;
    }

    @Override
    public final byte byteAt(int index) {
        int length = this.length;
        // One comparison covers both index < 0 and index >= length
        if ((length - (index + 1) | index) < 0) {
            if (index < 0) {
                throw new ArrayIndexOutOfBoundsException("Index < 0: " + index);
            } else {
                throw new ArrayIndexOutOfBoundsException("Index > length: " + index + ", " + length);
            }
        }
        return bytes[offset + index];
    }

    @Override
    final byte internalByteAt(int index) {
        // Skips the range check, so callers must already know index lies in 0 to length - 1.
        return bytes[offset + index];
    }

    @Override
    public final int size() {
        return this.length;
    }

    @Override
    protected final void copyToInternal(byte[] target, int sourceOffset, int targetOffset, int numberToCopy) {
        // sourceOffset counts from the window start, so it is shifted by offset before copying.
        System.arraycopy(bytes, offset + sourceOffset, target, targetOffset, numberToCopy);
    }

}
