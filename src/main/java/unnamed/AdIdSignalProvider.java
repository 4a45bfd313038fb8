/*
 * Supplies signal number 2, which reports whether the app holds the AD_ID permission, but only
 * when a client flag enables it.
 */
package unnamed;

import android.content.Context;

public final class AdIdSignalProvider implements SignalProvider {

    private final Context context;

    AdIdSignalProvider(Context context) {
        this.context = context;
    }

    @Override
    public final int zza() {
        return 2;
    }

    @Override
    public final ResultFuture zzb() {
        if (((Boolean) ClientFlags.get().getValue(FlagDefinitions.AD_ID_PERMISSION_SIGNAL)).booleanValue()) {
            // A check result of 0 counts as granted, and any other result gives false.
            final boolean hasAdIdPermission = PermissionUtils.checkPermission(context, "com.google.android.gms.permission.AD_ID") == 0;
            return FutureHelpers.immediate(new AdIdInfo(hasAdIdPermission));
        } else {
            // With the flag off, the future completes at once with null instead of an info object.
            return FutureHelpers.immediate(null);
        }
    }
}
