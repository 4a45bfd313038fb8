/*
 * Loads a whole source into one growing byte array and hands the bytes read to a subclass. load
 * opens the source, reads 16384-byte chunks until end of input or cancellation, then calls
 * onDataReceived unless cancelled. The source is always closed afterwards. cancel may be called
 * from another thread, because the flag is volatile.
 */
package unnamed;

import java.io.IOException;
import java.util.Arrays;

@Deprecated
public abstract class BufferedDataLoader extends LoadTask {

  private volatile boolean cancelled;
  private byte[] data;

  public BufferedDataLoader(LoadSpec loadSpec, LoadSource loadSource, int type, TrackFormat format, int selectionReason, Object selectionData, byte[] data) {
    super(loadSpec, loadSource, type, format, selectionReason, selectionData, -9223372036854775807L, -9223372036854775807L);
    // A null buffer becomes an empty array, so the first ensureCapacity call grows it to 16384
    // bytes.
    this.data = (data == null) ? Empty.BYTE_ARRAY : data;

  }

  // Grows the buffer so that another 16384-byte read fits after the given length.
  private void ensureCapacity(int length) {

    byte[] current = data;

    // The buffer grows by 16384 bytes at a time. With 10000 bytes held in a 16384-byte buffer,
    // 26384 is needed, so it grows to 32768.
    if (current.length < 16384 + length) {

      data = Arrays.copyOf(current, current.length + 16384);

    }

  }

  @Override
  public final void load() throws IOException {

    try {

        source.open(spec);

        int bytesRead = 0;

        int length = 0;

        // The loop stops when read returns -1 or after cancel; a cancelled load keeps whatever it
        // had already read.
        while (bytesRead != -1 && !cancelled) {

          ensureCapacity(length);

          if ((bytesRead = source.read(data, length, 16384)) != -1) {

            length += bytesRead;

          }

        }

        if (!cancelled) {

          onDataReceived(data, length);

        }

    } finally {

      LoadSourceUtils.closeQuietly(source);

    }

  }

  @Override
  public final void cancel() {
    cancelled = true;
  }

  protected abstract void onDataReceived(byte[] data, int length) throws IOException;

  /**
   * The array can be longer than the data read; only onDataReceived is told the valid length.
   */
  public byte[] getData() {
    return data;
  }


}
