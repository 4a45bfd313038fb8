/*
 * Pairs each constant with the fixed string stored in value.
 */
package unnamed

enum class PlatformKind(val value: String) {
    Android("android"),
    MaintainMsg("maintain_msg")
}
