package unnamed;

final class BoundedByteString extends ByteString {
    private final int length;

    BoundedByteString(byte[] bytes, int offset, int length) {
        super(bytes);
        Bounds.checkRange(0, length, bytes.length);
        this.length = length;
    }

    @Override
    protected final int getLeftOffset() {
        return 0;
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
        return bytes[index];
    }

    @Override
    final byte internalByteAt(int index) {
        return bytes[index];
    }

    @Override
    public final int size() {
        return this.length;
    }

    @Override
    protected final void copyToInternal(byte[] target, int sourceOffset, int targetOffset, int numberToCopy) {
        System.arraycopy(bytes, 0, target, 0, numberToCopy);
    }

}
