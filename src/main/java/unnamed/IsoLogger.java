/*
 * Debug logger that writes the tag, a colon and the message under the fixed isoparser log tag.
 */
package unnamed;

import android.util.Log;

public final class IsoLogger extends BaseLogger {
    final String tag;

    public IsoLogger(String tag) {
        this.tag = tag;
    }

    @Override // unnamed.BaseLogger
    public final void logDebug(String message) {
        String tag = this.tag;
        // String.valueOf turns null into the text null, so the capacity count never throws.
        int length = String.valueOf(tag).length() + 1 + String.valueOf(message).length();
        StringBuilder sb = new StringBuilder(length);
        sb.append(tag);
        sb.append(":");
        sb.append(message);
        Log.d("isoparser", sb.toString());
    }
}
