/*
 * Callback contract for start, stop and destroy events, each given a Context.
 */
package unnamed;

import android.content.Context;

public interface AppLifecycleListener {
    void onStart(Context context);

    void onStop(Context context);

    void onDestroy(Context context);
}
