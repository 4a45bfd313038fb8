/*
 * Reads and writes bit fields over a byte array, most significant bit first within each byte. The
 * cursor is a byte index plus a bit offset from 0 to 7. Reads, writes and the advance methods move
 * it, and checkInvariants after most moves lets the cursor stop on the limit only when the bit
 * offset is 0. Byte-level calls such as getBytePosition, readBytesFully and skipBytes need a
 * byte-aligned cursor, so alignToByte must come first after odd-width reads.
 */
package unnamed;

import java.nio.charset.Charset;

@Deprecated
public final class BitStream {
  /**
   * The reset methods replace this array, and limit, not the array length, bounds the readable
   * bytes.
   */
  public byte[] buffer;
  private int bitPos;
  private int bytePos;
  private int limit;

  private void checkInvariants() {
    // Example: with limit 4, bytePos 4 passes only at bitPos 0; bytePos 4 with bitPos 1 fails.
    Checks.check(this.bytePos >= 0 && (this.bytePos < this.limit || (this.bytePos == this.limit && this.bitPos == 0)));
  }

  public int getRemainingBits() {
    // Example: limit 10, bytePos 2 and bitPos 3 give 8 × 8 − 3 = 61 bits left.
    return ((this.limit - this.bytePos) * 8) - this.bitPos;
  }

  public void alignToByte() {
    // An aligned cursor does not move; otherwise the unread rest of the current byte is skipped.
    if (this.bitPos != 0) {
      this.bitPos = 0;
      this.bytePos++;
      checkInvariants();
    }
  }

  public int getBytePosition() {
    Checks.check(this.bitPos == 0);
    return this.bytePos;
  }

  public int getBitPosition() {
    return (this.bytePos * 8) + this.bitPos;
  }

  public BitStream(byte[] data) {
    this(data, data.length);
  }

  public BitStream(byte[] input, int limit) {
    this.buffer = input;
    this.limit = limit;
  }

  /**
   * limit stays 0 until reset supplies a real buffer.
   */
  public BitStream() {
    this.buffer = Empty.BYTES;
  }

  public void writeBits(int value, int numBits) {
    int index;
    if (numBits < 32) {
      // The mask is skipped at 32 because Java masks shift counts, so 1 << 32 is 1 and the mask
      // would be 0, clearing the value.
      value &= (1 << numBits) - 1;
    }
    int remainingSrcBits = numBits;
    // Example: bitPos 5 and numBits 10 put 3 bits in this byte, no whole bytes, and the last 7 at
    // the top of the next byte, keeping its low bit; advanceBits(10) then lands on that byte at
    // bit 7.
    int remainingDstBits = Math.min(8 - this.bitPos, numBits);
    byte[] data = this.buffer;
    int pos = this.bytePos;
    // keep the bits above the current position and below the written range
    data[pos] = (byte) (((65280 >> this.bitPos) | ((1 << ((8 - this.bitPos) - remainingDstBits)) - 1)) & data[pos]);
    // Puts the highest remainingDstBits bits of value right after the cursor, ending where the
    // written range ends.
    data[pos] = (byte) (data[pos] | ((value >>> (remainingSrcBits - remainingDstBits)) << ((8 - this.bitPos) - remainingDstBits)));
    int nextIndex = pos + 1;
    remainingSrcBits -= remainingDstBits;
    while (true) {
      index = nextIndex;
      remainingDstBits = remainingSrcBits;
      // Each pass stores the next-highest 8 bits as a whole byte; the loop exits with 0 to 8 bits
      // left for the last byte.
      if (remainingDstBits <= 8) {
        break;
      }
      this.buffer[index] = (byte) (value >>> (remainingDstBits - 8));
      remainingSrcBits = remainingDstBits - 8;
      nextIndex = index + 1;
    }
    data = this.buffer;
    // With 0 bits left the shift is 8, and both masks leave that byte's value unchanged.
    int shift = 8 - remainingDstBits;
    data[index] = (byte) (data[index] & ((1 << shift) - 1));
    data[index] = (byte) (((value & ((1 << remainingDstBits) - 1)) << shift) | data[index]);
    advanceBits(numBits);
    checkInvariants();
  }

  public boolean readBit() {
    boolean returnValue = (this.buffer[this.bytePos] & (128 >> this.bitPos)) != 0;
    advanceBit();
    return returnValue;
  }

  public int readBits(int numBits) {
    // This early return is needed because -1 >>> 32 is -1 in Java, so the final mask would not
    // trim the result.
    if (numBits == 0) {
      return 0;
    }
    // The offset is raised first; each loop pass then takes one whole byte, shifted left by the
    // bits still owed from later bytes.
    this.bitPos += numBits;
    int bits = 0;
    while (this.bitPos > 8) {
      this.bitPos -= 8;
      byte[] data = this.buffer;
      int pos = this.bytePos;
      this.bytePos = pos + 1;
      bits |= (data[pos] & 0xff) << this.bitPos;
    }
    byte[] lastData = this.buffer;
    int lastPos = this.bytePos;
    // Example: bitPos 6 and numBits 4 give offset 10. The first byte is shifted left by 2, then
    // the top 2 bits of the next byte are added. The mask keeps 4 bits, and the cursor ends at bit
    // 2 of that next byte.
    int returnValue = (bits | ((lastData[lastPos] & 0xff) >> (8 - this.bitPos))) & (-1 >>> (32 - numBits));
    // Reading exactly to the end of a byte moves to the next byte, so the offset stays within 0 to
    // 7.
    if (this.bitPos == 8) {
      this.bitPos = 0;
      this.bytePos = lastPos + 1;
    }
    checkInvariants();
    return returnValue;
  }

  /**
   * len counts bits. len / 8 whole bytes are copied, each joined from the tail of one source byte
   * and the head of the next. The len % 8 leftover bits then fill the top of dst[dstEnd].
   */
  public void readBytes(byte[] dst, int dstOffset, int len) {
    int dstEnd = (len >> 3) + dstOffset;
    while (true) {
      int dstIndex = dstOffset;
      if (dstIndex >= dstEnd) {
        break;
      }
      byte[] data = this.buffer;
      int pos = this.bytePos;
      this.bytePos = pos + 1;
      dst[dstIndex] = (byte) (data[pos] << this.bitPos);
      dst[dstIndex] = (byte) (dst[dstIndex] | ((0xff & data[this.bytePos]) >> (8 - this.bitPos)));
      dstOffset = dstIndex + 1;
    }
    int remainingBits = len & 7;
    if (remainingBits != 0) {
      // Clears the top remainingBits bits of the target byte and keeps its lower bits; for 3 bits
      // the mask is 0x1F.
      dst[dstEnd] = (byte) (dst[dstEnd] & (255 >> remainingBits));
      // Case where the bits span two bytes. Example: bitPos 6 and 4 bits. The low 2 bits of the
      // current byte go on top, the offset drops to −2 and then rises to 2, and the top 2 bits of
      // the next byte land below them.
      if (this.bitPos + remainingBits > 8) {
        dst[dstEnd] = (byte) (dst[dstEnd] | ((this.buffer[this.bytePos] & 0xff) << this.bitPos));
        this.bitPos -= 8;
        this.bytePos++;
      }
      this.bitPos += remainingBits;
      dst[dstEnd] = (byte) (dst[dstEnd] | (byte) (((this.buffer[this.bytePos] & 0xff) >> (8 - this.bitPos)) << (8 - remainingBits)));
      if (this.bitPos == 8) {
        this.bitPos = 0;
        this.bytePos++;
      }
      checkInvariants();
    }
  }

  public long readLong(int numBits) {
    if (numBits <= 32) {
      // Widths up to 32 come from a single readBits call.
      return Empty.intToLong(readBits(numBits));
    }
    // Reads the high numBits − 32 bits first, then the low 32, matching the most-significant-first
    // order.
    return Empty.joinLongs(readBits(numBits - 32), readBits(32));
  }

  public void readBytesFully(byte[] dst, int offset, int length) {
    // Needs an aligned cursor; the limit is checked only after the copy.
    Checks.check(this.bitPos == 0);
    System.arraycopy(this.buffer, this.bytePos, dst, offset, length);
    this.bytePos += length;
    checkInvariants();
  }

  /**
   * Allocates exactly length bytes and decodes them with the given charset; readBytesFully needs
   * an aligned cursor here too.
   */
  public String readString(int length, Charset charset) {
    byte[] bytes = new byte[length];
    readBytesFully(bytes, 0, length);
    return new String(bytes, charset);
  }

  public void resetFrom(ByteSource byteSource) {
    // Buffer and limit come from the source first, because reset zeroes the position; the cursor
    // then seeks to the source's byte offset.
    reset(byteSource.getBuffer(), byteSource.getLimit());
    setBitPosition(byteSource.getByteOffset() * 8);
  }

  public void reset(byte[] data) {
    reset(data, data.length);
  }

  public void reset(byte[] data, int limit) {
    this.buffer = data;
    this.bytePos = 0;
    this.bitPos = 0;
    this.limit = limit;
  }

  public void setBitPosition(int position) {
    // Example: position 19 gives bytePos 2 and bitPos 3.
    this.bytePos = position / 8;
    this.bitPos = position - (this.bytePos * 8);
    checkInvariants();
  }

  public void advanceBit() {
    this.bitPos++;
    if (this.bitPos == 8) {
      this.bitPos = 0;
      this.bytePos++;
    }
    checkInvariants();
  }

  public void advanceBits(int numBits) {
    // Example: bitPos 6 plus 5 bits gives 11, so the cursor carries into the next byte at bit 3.
    this.bytePos += numBits / 8;
    this.bitPos += numBits - ((numBits / 8) * 8);
    if (this.bitPos > 7) {
      this.bytePos++;
      this.bitPos -= 8;
    }
    checkInvariants();
  }

  public void skipBytes(int numBytes) {
    Checks.check(this.bitPos == 0);
    // Needs an aligned cursor.
    this.bytePos += numBytes;
    checkInvariants();
  }
}
