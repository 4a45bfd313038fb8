/*
 * Deprecated callback given each audio frame's presentation time, duration, track format and
 * MediaFormat.
 */
package unnamed;

import android.media.MediaFormat;

@Deprecated
public interface DeprecatedAudioListener {

  void onAudioFrame(long presentationTime, long duration, TrackFormat format, MediaFormat extendedFormat);
}
