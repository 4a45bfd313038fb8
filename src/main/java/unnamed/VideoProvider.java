/*
 * Single-method interface that supplies a MediaContentDelegate as the video controller.
 */
package unnamed;

public interface VideoProvider {

    MediaContentDelegate getVideoController();
}
