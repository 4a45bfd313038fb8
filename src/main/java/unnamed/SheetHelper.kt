/*
 * Holds the context a bottom sheet (the feature dialog) is shown in.
 */
package unnamed

import android.content.Context

class SheetHelper(val context: Context)
