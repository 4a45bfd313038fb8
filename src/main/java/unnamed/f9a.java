/*
 * Supplies a mutability flag value and a helper that creates an activity PendingIntent. a is
 * FLAG_MUTABLE on API 31 and up, and also on API 30 when the codename is one letter from S to Z;
 * otherwise it is 0. For example, API 30 with codename "S" gives FLAG_MUTABLE, while codename
 * "REL" has three letters and gives 0.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public final class f9a {
    // Pre-release S builds report API 30 with a single-letter codename.
    public static final int a =
            ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Build.VERSION.CODENAME.length() == 1 && Build.VERSION.CODENAME.charAt(0) >= 'S' && Build.VERSION.CODENAME.charAt(0) <= 'Z')) ? PendingIntent.FLAG_MUTABLE : 0);

    /**
     * The flags are used exactly as given; the mutability value in the field a is not added
     * automatically.
     */
    public static PendingIntent a(Context context, int requestCode, Intent intent, int flags) {
        return PendingIntent.getActivity(context, requestCode, intent, flags);
    }
}
