/*
 * Wraps a media input so that length, position and peek position are all reported relative to a
 * fixed offset; with offset 100, a wrapped position of 150 reads as 50.
 */
package unnamed;

@Deprecated
final class OffsetInputStream extends ForwardingMediaInput {
    private final long offset;

    public OffsetInputStream(MediaInput input, long offset) {
        super(input);
        // The input must already be at or past the offset, so the first reported position is not
        // negative.
        Checks.checkArgument(input.getPosition() >= offset);
        this.offset = offset;
    }

    @Override
    public long getLength() {
        return super.getLength() - this.offset;
    }

    @Override
    public long getPosition() {
        return super.getPosition() - this.offset;
    }

    @Override
    public long getPeekPosition() {
        return super.getPeekPosition() - this.offset;
    }
}
