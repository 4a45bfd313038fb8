/*
 * Some manufacturers stop apps in the background unless the user allows them to start on their
 * own, in a settings screen of the manufacturer's. This knows those screens: isAutoStartAvailable
 * tells whether one of them exists on the device, and requestAutoStart opens the first that does.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public final class AutoStartHelper {
    private static final AutoStartHelper INSTANCE = new AutoStartHelper();

    private static final ComponentName[] SCREENS = {
            new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
            new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
            new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity"),
            new ComponentName("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity"),
            new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
            new ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"),
            new ComponentName("com.oneplus.security", "com.oneplus.security.chainlaunch.view.ChainLaunchAppListActivity"),
    };

    private AutoStartHelper() {
    }

    public static AutoStartHelper getInstance() {
        return INSTANCE;
    }

    public boolean isAutoStartAvailable(Context context) {
        return findScreen(context) != null;
    }

    /**
     * Returns false when the device has none of the screens.
     */
    public boolean requestAutoStart(Context context) {
        Intent intent = findScreen(context);
        if (intent == null) {
            return false;
        }
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    private Intent findScreen(Context context) {
        PackageManager packageManager = context.getPackageManager();
        for (ComponentName screen : SCREENS) {
            Intent intent = new Intent().setComponent(screen);
            if (!packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
                return intent;
            }
        }
        return null;
    }
}
