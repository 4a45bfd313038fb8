/*
 * What MainActivity runs at start to bring back the install's unique value from Google Play
 * services Block Store (BlockstoreSync): restore reads it, storing one first when there is none.
 */
package unnamed

import android.content.Context

interface BlockstoreRestorer {
    fun restore(context: Context)
}
