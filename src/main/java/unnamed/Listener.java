/*
 * Event callback whose onEvent does nothing unless an implementer overrides it.
 */
package unnamed;

public interface Listener {
    default void onEvent(ListenerEvent event) {
    }
}
