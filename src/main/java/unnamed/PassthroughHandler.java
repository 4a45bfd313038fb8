/*
 * Event handler that accepts an EventChain in its constructor but keeps no state.
 */
package unnamed;

final class PassthroughHandler implements AdEventHandler {
    PassthroughHandler(EventChain chain) {
    }
}
