/*
 * Relays video end, play and pause callbacks to the VideoListener of the AdHolder's video content.
 * Each callback looks the listener up again through getVideoController and does nothing when there
 * is none. A RemoteException from the call is logged, not thrown.
 */
package unnamed;

import android.os.RemoteException;

/** Forwards video lifecycle callbacks to the video listener of an {@link AdHolder}. */
public final class VideoEventForwarder extends VideoLifecycle.Callbacks {
  private final AdHolder adHolder;

  public VideoEventForwarder(AdHolder adHolder) {
    this.adHolder = adHolder;
  }

  /**
   * Returns null when there is no video content, or when fetching its listener throws
   * RemoteException, so callers treat both as having no listener.
   */
  private static VideoListener getVideoController(AdHolder adHolder) {
    VideoContent videoContent = adHolder.getVideoContent();
    if (videoContent == null) {
      return null;
    }
    try {
      return videoContent.getVideoListener();

    } catch (RemoteException e) {
      return null;
    }
  }

  @Override
  public final void onVideoEnd() {
    VideoListener videoController = getVideoController(adHolder);
    if (videoController != null) {
      try {
        videoController.onVideoEnd();
      } catch (RemoteException e) {
        AdLog.warn("Unable to call onVideoEnd()", e);
      }
    }
  }

  @Override
  public final void onVideoPlay() {
    VideoListener videoController = getVideoController(adHolder);
    if (videoController != null) {
      try {
        videoController.onVideoPlay();
      } catch (RemoteException e) {
        AdLog.warn("Unable to call onVideoEnd()", e);
      }
    }
  }

  @Override
  public final void onVideoPause() {
    VideoListener videoController = getVideoController(adHolder);
    if (videoController != null) {
      try {
        videoController.onVideoPause();
      } catch (RemoteException e) {
        AdLog.warn("Unable to call onVideoEnd()", e);
      }
    }
  }
}
