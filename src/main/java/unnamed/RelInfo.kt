/*
 * The relations part of an instance-id lookup: the topics a token is subscribed to, each with the
 * date it was added.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class RelInfo(@SerializedName("topics") val topics: Map<String, Map<String, Any>>? = null)
