/*
 * Contract for handling a gmsg message aimed at a target object.
 */
package unnamed;

public interface GmsgHandler {
    void handleMessage(Object target, MessageData data);
}
