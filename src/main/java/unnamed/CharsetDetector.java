package unnamed;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * Guesses the character encoding of a byte array. A {@link DecodeHintType#CHARACTER_SET} hint
 * is used when given; otherwise the bytes are checked against UTF-8, Shift_JIS and ISO-8859-1,
 * falling back to the platform default charset.
 */
public final class CharsetDetector {
  /**
   * Read once when the class loads, so later changes to the platform default are not seen.
   */
  private static final String defaultCharsetName = Charset.defaultCharset().name();
  private static final boolean usesShiftJisOrEucJp = "SJIS".equalsIgnoreCase(defaultCharsetName) ||
                      "EUC_JP".equalsIgnoreCase(defaultCharsetName);

  /**
   * A CHARACTER_SET hint wins outright and is returned via toString(). Otherwise bytes must be
   * non-null, and the result is a charset name.
   */
  public static String detectCharset(byte[] bytes, Map<DecodeHintType,?> hints) {
    if (hints != null && hints.containsKey(DecodeHintType.CHARACTER_SET)) {
      return hints.get(DecodeHintType.CHARACTER_SET).toString();
    }
    boolean canBeLatin1 = true;
    int bytesLength = bytes.length;
    boolean canBeShiftJis = true;
    boolean canBeUTF8 = true;
    // Needs more than three bytes, so an input made of only the three BOM bytes is not counted as
    // a BOM.
    boolean firstBytesAsUTF8Bom = bytesLength > 3 && bytes[0] == (byte) 0xEF && bytes[1] == (byte) 0xBB && bytes[2] == (byte) 0xBF;
    int expectedContinuationBytes = 0; //UTF-8
    int twoByteCharCount = 0; //UTF-8
    int threeByteCharCount = 0; //UTF-8
    int fourByteCharCount = 0; //UTF-8

    int sjisBytesLeft = 0; //SJIS
    int halfWidthKatakanaCount = 0; //SJIS
    int katakanaRunLength = 0; //SJIS
    int longestKatakanaRun = 0; //SJIS
    int doubleByteRunLength = 0; //SJIS
    int longestDoubleByteRun = 0; //SJIS

    int possibleLatin = 0; //ISO-8859-1
    // Stops early once all three candidates are ruled out; later bytes cannot revive one.
    for (int i = 0;
        i < bytesLength && (canBeLatin1 || canBeShiftJis || canBeUTF8);
        i++) {
      byte currentByte = bytes[i];
      int currentValue = currentByte & 0xFF;

      // UTF-8 stuff
      if (canBeUTF8) {
        if (expectedContinuationBytes > 0) {
          if ((currentByte & 0xC0) == 0x80) { // Trailing byte present
            --expectedContinuationBytes;
          } else {
            // Expected a continuation byte
            canBeUTF8 = false;
          }
        } else if ((currentByte & 0x80) != 0) { // Non-ASCII byte
          // Lead byte patterns: 110xxxxx expects one continuation byte, 1110xxxx two, 11110xxx
          // three; 11111xxx is rejected.
          if ((currentByte & 0x40) != 0) { // Two-, three-, four-byte encoding
            ++expectedContinuationBytes;
            if ((currentByte & 0x20) != 0) { // Three- or four-byte encoding
              ++expectedContinuationBytes;
              if ((currentByte & 0x10) != 0) { // Four-byte encoding
                ++expectedContinuationBytes;
                if ((currentByte & 0x08) != 0) { //5 bytes
                    canBeUTF8 = false;
                } else {
                  ++fourByteCharCount;
                }
              } else {
                ++threeByteCharCount;
              }
            } else {
              ++twoByteCharCount;
            }
          } else { // Continuation byte without a lead byte
            canBeUTF8 = false;
          }
        }
      }

      // ISO-8859-1 stuff
      if (canBeLatin1) {
        // Bytes 0x80-0x9F are C1 control codes, which rule out ISO-8859-1 text.
        if (currentValue > 0x7F && currentValue < 0xA0) {
          canBeLatin1 = false;
        } else {
          // Counts the rarely used range 0xA0-0xBF plus the multiply and divide signs; a high
          // count points to SJIS instead.
          if (currentValue > 0x9F && (currentValue < 0xC0 || currentValue == 0xD7 || currentValue == 0xF7)) {
            possibleLatin++;
          }
        }
      }

      // SJIS stuff
      if (canBeShiftJis) {
        // Trail bytes must be 0x40-0xFC except 0x7F. Lead bytes 0x80, 0xA0 and above 0xEF are
        // rejected. 0xA1-0xDF is single-byte katakana, and other high bytes start a two-byte
        // character.
        if (sjisBytesLeft > 0) {
          if (currentValue < 0x40 || currentValue == 0x7F || currentValue > 0xFC)
          {
            canBeShiftJis = false;
          }
          else
          {
            --sjisBytesLeft;
          }
        }
        else if (currentValue == 0x80 || currentValue == 0xA0 || currentValue > 0xEF)
        {
            canBeShiftJis = false;
        }
        else if (currentValue > 0xA0 && currentValue < 0xE0)
        {
            halfWidthKatakanaCount++;
            katakanaRunLength++;
            if (katakanaRunLength > longestKatakanaRun) {
              longestKatakanaRun = katakanaRunLength;
            }
            doubleByteRunLength = 0;
        }
        else if (currentValue > 0x7F)
        {
          sjisBytesLeft++;
          doubleByteRunLength++;
          if (doubleByteRunLength > longestDoubleByteRun) {
            longestDoubleByteRun = doubleByteRunLength;
          }
          katakanaRunLength = 0;
        }
        else
        {
            doubleByteRunLength = 0;
            katakanaRunLength = 0;
        }
      }
    }
    // A multi-byte sequence cut off at the end of the input rules out UTF-8.
    if (canBeUTF8 && expectedContinuationBytes > 0) {
      canBeUTF8 = false;
    }
    if (canBeShiftJis && sjisBytesLeft > 0) {
      canBeShiftJis = false;
    }
    // Easy -- if there is any sign that it's UTF-8 (non-ASCII UTF-8), that's what we'll go with
    if (canBeUTF8 && (firstBytesAsUTF8Bom || twoByteCharCount + threeByteCharCount + fourByteCharCount > 0)) {
      return "UTF8";
    }
    // SJIS on a Japanese platform, or long runs of katakana or double-byte characters
    if (canBeShiftJis && (usesShiftJisOrEucJp
        || longestKatakanaRun >= 3
        || longestDoubleByteRun >= 3)) {
      return "SJIS";
    }
    // Both still possible: SJIS for exactly two katakana in a row or many rarely used Latin-1 symbols
    if (canBeLatin1 && canBeShiftJis) {
      // SJIS wins when at least 10% of the bytes are rare Latin-1 symbols, e.g. 2 such bytes in
      // 20.
      return (longestKatakanaRun == 2 && halfWidthKatakanaCount == 2) || (possibleLatin * 10 >= bytesLength)
          ? "SJIS" : "ISO8859_1";
    }
    if (canBeLatin1) {
      return "ISO8859_1";
    }
    if (canBeShiftJis) {
      return "SJIS";
    }
    if (canBeUTF8) {
      return "UTF8";
    }
    // Otherwise, we take a wild guess with platform default
    return defaultCharsetName;
  }
}
