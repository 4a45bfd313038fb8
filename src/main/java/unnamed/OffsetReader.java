/*
 * Reads the value for table entry index using an 8-byte buffer in the header's byte order. The
 * offset is tableOffset + index*entrySize + 44, e.g. offset 100, size 24, index 2 gives 192.
 */
package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class OffsetReader extends TableEntry{
    public OffsetReader(BinarySource source, FileHeader minidumpHeader, int index) throws IOException {
        ByteBuffer direntryBuffer = ByteBuffer.allocate(8);
        direntryBuffer.order(minidumpHeader.bigEndian ?
		ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        this.value = source.readValue(direntryBuffer, minidumpHeader.tableOffset + index * minidumpHeader.entrySize + 44L);
    }
}
