/*
 * Adds a suspending availability check to Density unit conversions.
 */
package unnamed

import androidx.compose.ui.unit.Density

interface AvailabilityProvider : Density {
    suspend fun isAvailable(): Boolean
}
