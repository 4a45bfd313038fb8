/*
 * Counts the bytes written and throws the data away; read getByteCount() afterward to get the size
 * of what was written.
 */
package unnamed;

import androidx.annotation.NonNull;

import java.io.OutputStream;

final class ByteCountingStream extends OutputStream {
    private long byteCount = 0;

    long getByteCount() {
        return byteCount;
    }

    @Override
    public void write(int b) {
        byteCount++;
    }

    @Override
    public void write(byte[] b) {
        byteCount += b.length;
    }

    @Override
    public void write(@NonNull byte[] b, int off, int len) {
        // The off + len < 0 test catches int overflow, e.g. off 1 and len Integer.MAX_VALUE.
        if (off < 0 || off > b.length || len < 0 || off + len > b.length || off + len < 0) {
            throw new IndexOutOfBoundsException();
        }
        byteCount += len;
    }
}
