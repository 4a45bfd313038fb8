/*
 * Deprecated contract for producing media chunks: callers ask for the next chunk against the
 * current queue, report completed or failed loads back, and release it when finished.
 */
package unnamed;

import java.io.IOException;
import java.util.List;

@Deprecated
public interface ChunkSource {

    void release();

    void maybeThrowError() throws IOException;

    long getAdjustedSeekPositionUs(long positionUs, SeekSettings seekSettings);

    void onChunkLoadCompleted(Loadable chunk);

    boolean onLoadError(Loadable chunk, boolean cancelable, LoadErrorHandler.LoadErrorInfo loadErrorInfo, LoadErrorHandler loadErrorHandler);

    boolean shouldCancelLoad(long playbackPositionUs, Loadable loadingChunk, List<? extends MediaChunk> queue);

    /**
     * Writes its answer into the supplied holder instead of returning it.
     */
    void getNextChunk(long playbackPositionUs, long loadPositionUs, List<? extends MediaChunk> queue, ChunkHolder out);

    int getPreferredQueueSize(long playbackPositionUs, List<? extends MediaChunk> queue);

}
