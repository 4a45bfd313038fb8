/*
 * Splits a packetized byte stream into length-prefixed chunks and hands each complete chunk to a
 * SectionConsumer. Each chunk starts with a three-byte header that holds a 12-bit length and a
 * flag bit. Bytes are gathered into one growing buffer across consume calls until the chunk is
 * whole. Flagged chunks must pass a CRC-32 check. After init, flush, a stuffing byte or a failed
 * check, decoding restarts at the next packet whose start flag is set.
 */
package unnamed;

public final class LzChunkDecoder implements PacketPayloadReader {
    private final SectionConsumer downstream;
    private final ByteCursor buffer;
    /**
     * Number of bytes of the current chunk already copied into buffer; while it is below 3, the
     * header is still being read.
     */
    private int parseState;
    private int chunkLength;
    private boolean compressed;
    /**
     * While set, input is ignored until a packet with flag bit 1 arrives, whose offset byte
     * locates the next chunk start.
     */
    private boolean needsResync;

    public LzChunkDecoder(SectionConsumer downstream) {
        this.downstream = downstream;
        this.buffer = new ByteCursor(32);
    }

    @Override
    public final void init(MediaClock mediaClock, TrackOutputFactory output, TrackIdSource trackIds) {
        // Forces a resync so parsing begins at a packet start rather than in the middle of a
        // chunk.
        this.downstream.init(mediaClock, output, trackIds);
        this.needsResync = true;
    }

    @Override
    public final void consume(ByteCursor data, int flags) {
        // At a payload start the first byte is the offset to the next section
        int resyncIndex = (flags & 1) != 0 ? data.readUnsignedByte() + data.getPosition() : -1;
        if (this.needsResync) {
            if ((flags & 1) == 0) {
                return;
            }

            this.needsResync = false;
            data.setPosition(resyncIndex);
            this.parseState = 0;
        }

        while (true) {
            while (data.bytesLeft() > 0) {
                int bytesToRead;
                if (this.parseState < 3) {
                    if (this.parseState == 0) {
                        bytesToRead = data.readUnsignedByte();
                        // The stuffing test only peeks at the byte; stepping back keeps it as the
                        // first header byte copied below.
                        data.setPosition(data.getPosition() - 1);
                        // 0xFF marks stuffing up to the end of the packet
                        if (bytesToRead == 255) {
                            this.needsResync = true;
                            return;
                        }
                    }

                    // Copies as much of the header as this packet holds, so a header split across
                    // packets resumes at parseState on the next call.
                    bytesToRead = Math.min(data.bytesLeft(), 3 - this.parseState);
                    data.readBytes(this.buffer.getData(), this.parseState, bytesToRead);
                    this.parseState += bytesToRead;
                    if (this.parseState == 3) {
                        int chunkSizeByte;
                        int flagsByte;
                        this.buffer.setPosition(0);
                        this.buffer.setLimit(3);
                        this.buffer.skipBytes(1);
                        flagsByte = this.buffer.readUnsignedByte();
                        chunkSizeByte = this.buffer.readUnsignedByte();
                        this.compressed = (flagsByte & 128) != 0;
                        // For example, flag byte 0xB1 and size byte 0x20 give compressed true and
                        // a body length of 0x120 = 288, so the whole chunk including its header is
                        // 291 bytes.
                        this.chunkLength = (flagsByte & 15) << 8 | chunkSizeByte;
                        this.chunkLength += 3;
                        int chunkLength = this.chunkLength;
                        if (this.buffer.capacity() < chunkLength) {
                            int capacity = this.buffer.capacity();
                            // Growth at least doubles the capacity but stops at 4098, the largest
                            // possible chunk (0xFFF plus the 3 header bytes); for example,
                            // capacity 32 with a 40-byte chunk grows to 64.
                            chunkLength = Math.min(4098, Math.max(chunkLength, capacity + capacity));
                            this.buffer.ensureCapacity(chunkLength);
                        }
                    }
                } else {
                    bytesToRead = Math.min(data.bytesLeft(), this.chunkLength - this.parseState);
                    data.readBytes(this.buffer.getData(), this.parseState, bytesToRead);
                    this.parseState += bytesToRead;
                    if (this.parseState == this.chunkLength) {
                        if (!this.compressed) {
                            this.buffer.setLimit(this.chunkLength);
                            this.buffer.setPosition(0);
                            this.downstream.consume(this.buffer);
                            this.parseState = 0;
                        } else {
                            // The trailing four bytes are a CRC over the whole chunk
                            if (Checksums.crc32(this.buffer.getData(), 0, this.chunkLength, -1) != 0) {
                                // A nonzero result over the chunk, stored CRC included, is treated
                                // as corruption: the chunk is dropped and decoding waits for the
                                // next packet start.
                                this.needsResync = true;
                                return;
                            }

                            // The downstream sees the chunk without its four CRC bytes, whereas an
                            // unflagged chunk is passed whole.
                            this.buffer.setLimit(this.chunkLength - 4);
                            this.buffer.setPosition(0);
                            this.downstream.consume(this.buffer);
                            this.parseState = 0;
                        }
                    }
                }
            }

            return;
        }
    }

    @Override
    public final void flush() {
        // Any partial chunk is discarded because the next accepted packet start resets parseState
        // to 0.
        this.needsResync = true;
    }
}
