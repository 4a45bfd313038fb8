/*
 * Keeps an Android Context privately to serve as a ContextComponent.
 */
package unnamed

import android.content.Context

class ContextHolder(private val context: Context) : ContextComponent
