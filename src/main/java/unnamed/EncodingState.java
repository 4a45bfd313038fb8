/*
 * Tracks a current mode and a running bit count; a new state starts at zero bits in NUMERIC, the
 * mode changes only through the set methods, and addBits accumulates while setBitCount overwrites.
 */
package unnamed;

final class EncodingState {

  private int bitCount;
  private Mode mode;

  private enum Mode {
    NUMERIC,
    ALPHA,
    ISO_IEC_646
  }

  EncodingState() {
    bitCount = 0;
    mode = Mode.NUMERIC;
  }

  int getBitCount() {
    return bitCount;
  }

  void addBits(int bits) {
    bitCount += bits;
  }

  boolean isAlpha() {
    return mode == Mode.ALPHA;
  }

  boolean isIsoIec646() {
    return mode == Mode.ISO_IEC_646;
  }

  void setAlpha() {
    mode = Mode.ALPHA;
  }

  void setIsoIec646() {
    mode = Mode.ISO_IEC_646;
  }

  void setNumeric() {
    mode = Mode.NUMERIC;
  }

  void setBitCount(int bitCount) {
    this.bitCount = bitCount;
  }
}
