/*
 * Collects several decoder input buffers into one, appending each one's data and recording the
 * first buffer's time and the last buffer's time. addBuffer refuses a buffer once a count limit or
 * a total size limit is reached. clear empties the buffer for reuse.
 */
package unnamed;

import java.nio.ByteBuffer;

final class AccumulatingInputBuffer extends DecoderBuffer {
    private int bufferCount;
    private long presentationTimeUs;
    private int maxBufferCount;

    public AccumulatingInputBuffer() {
        super(2, 0);
        this.maxBufferCount = 32;
    }

    @Override
    public final void clear() {
        super.clear();
        // presentationTimeUs is not reset here, so it keeps its last value until another buffer is
        // added.
        this.bufferCount = 0;
    }

    public final int getBufferCount() {
        return this.bufferCount;
    }

    public final long getPresentationTime() {
        return this.presentationTimeUs;
    }

    public final void setMaxBufferCount(int maxBufferCount) {
        this.maxBufferCount = maxBufferCount;
    }

    public final boolean addBuffer(DecoderBuffer buffer) {
        boolean result;
        checks: {
            boolean accepted = true;
            // A buffer carrying any of these three flags fails the argument checks before anything
            // is appended.
            ArgumentChecks.checkArgument(!buffer.hasFlag(1073741824));
            ArgumentChecks.checkArgument(!buffer.hasFlag(268435456));
            ArgumentChecks.checkArgument(!buffer.hasFlag(4));
            // Limits apply only once something is buffered, so the first buffer is always accepted
            // whatever its size. For example, with 32 buffers held and the default limit of 32 the
            // next buffer is refused, as is a 100,000-byte buffer when 3,000,000 bytes are already
            // stored.
            if (this.hasBufferedFrames()) {
                if (this.bufferCount >= this.maxBufferCount) {
                    result = false;
                    break checks;
                }

                ByteBuffer incoming = buffer.data;
                if (incoming != null) {
                    ByteBuffer current = this.data;
                    // Cap the accumulated payload size
                    if (current != null && current.position() + incoming.remaining() > 3072000) {
                        result = false;
                        break checks;
                    }
                }
            }

            // Only the first buffer sets timeUs and flag 1, while presentationTimeUs is
            // overwritten by every buffer and so ends as the last one's time.
            if (this.bufferCount++ == 0) {
                this.timeUs = buffer.timeUs;
                if (buffer.hasFlag(1)) {
                    this.addFlag(1);
                }
            }

            if (buffer.data != null) {
                this.ensureSpaceForWrite(buffer.data.remaining());
                this.data.put(buffer.data);
            }

            this.presentationTimeUs = buffer.timeUs;
            result = accepted;
        }

        return result;
    }

    public final boolean hasBufferedFrames() {
        return this.bufferCount > 0;
    }
}
