/*
 * Receives the text TranslateTask translated; nothing is called when the translation failed.
 */
package network_status;

public abstract class TranslateCallback {
    public abstract void onResult(String result);
}
