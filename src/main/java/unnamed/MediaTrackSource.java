/*
 * Contract for a track source that reads MediaInput into an output and can reset or copy itself.
 */
package unnamed;

import java.io.IOException;

@Deprecated
public interface MediaTrackSource {
    MediaTrackSource copy();

    boolean hasEnded();

    boolean isReady();

    boolean readData(MediaInput input) throws IOException;

    void reset();

    void setOutput(MediaOutput output);
}
