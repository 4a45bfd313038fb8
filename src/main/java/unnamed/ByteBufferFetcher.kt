/*
 * Turns an in-memory ByteBuffer into an image source. The bytes are copied into a segment buffer
 * tied to the request context, and memory is reported as the data origin.
 */
package unnamed

import java.nio.ByteBuffer

internal class ByteBufferFetcher(
    private val data: ByteBuffer,
    private val options: RequestOptions,
) : SourceFetcher {

    override suspend fun fetch(): FetchOutcome {
        // The finally block resets the position even if the copy throws, so the same buffer can be
        // read again by a later fetch.
        val source = try {
            SegmentBuffer().apply { write(data) }
        } finally {
            // Rewind the data buffer after copying it.
            data.position(0)
        }
        return SourceOutcome(
            ImageSources.fromBuffer(source, options.context),
            null,
            DataOrigin.MEMORY,
        )
    }

    class Factory : SourceFetcher.Factory<ByteBuffer> {

        override fun create(data: ByteBuffer, options: RequestOptions, imageLoader: ImageLoaderHost): SourceFetcher {
            return ByteBufferFetcher(data, options)
        }
    }
}
