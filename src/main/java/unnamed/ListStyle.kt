/*
 * Names four list styles: Standard, Group, Limit and Title.
 */
package unnamed

enum class ListStyle {
    Standard,
    Group,
    Limit,
    Title
}
