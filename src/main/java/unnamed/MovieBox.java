/*
 * A "moov" container box whose parse records where its content starts and ends in the data source
 * and seeks past it, keeping the source and reader for later reads.
 */
package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;

public class MovieBox extends ContainerBoxBase implements ParsableBox {
    protected final String boxType;
    BoxContainer callback;

    public MovieBox(String containerBoxType) {
        // The argument is not used; the type is always "moov".
        this.boxType = "moov";
    }

    @Override
    public final void setCallback(BoxContainer callback) {
        this.callback = callback;
    }

    @Override
    public final void parse(BoxDataSource dataSource, ByteBuffer header, long size, BoxReader callback) throws IOException {
        dataSource.position();
        header.remaining();
        header.remaining();
        this.dataSource = dataSource;
        startOffset = dataSource.position();
        // Skip the box content; it is read later from the recorded offsets.
        dataSource.seek(dataSource.position() + size);
        // endOffset is startOffset plus size, taken after the seek.
        endOffset = dataSource.position();
        boxReader = callback;
    }

    @Override
    public final String getType() {
        return boxType;
    }
}
