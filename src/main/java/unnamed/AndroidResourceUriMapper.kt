/*
 * Rewrites android.resource URIs that name a resource by type and name into ones that use the
 * numeric id, found in the target package's resources. Any other URI maps to null.
 */
package unnamed

import android.content.ContentResolver
import android.net.Uri

internal class AndroidResourceUriMapper : DataMapper<Uri, Uri> {

    override fun map(data: Uri, options: RequestOptions): Uri? {
        if (!isAndroidResourceUri(data)) return null
        val context = options.context
        val packageName = data.authority.orEmpty()
        val resources = context.packageManager.getResourcesForApplication(packageName)

        val pathSegments = data.pathSegments
        val type = pathSegments[0]
        val name = pathSegments[1]

        val resId = resources.getIdentifier(name, type, packageName)
        // getIdentifier returns 0 for an unknown type or name, and check then throws
        // IllegalStateException.
        check(resId != 0) { "Invalid android.resource URI: $data" }

        return Uri.parse("android.resource://$packageName/$resId")
    }

    private fun isAndroidResourceUri(data: Uri): Boolean {
        return data.scheme == ContentResolver.SCHEME_ANDROID_RESOURCE &&
            !data.authority.isNullOrBlank() && data.pathSegments.size == 2
    }
}
