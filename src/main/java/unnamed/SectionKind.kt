/*
 * The kind of a plan feature section: a group of sections, a plain one, one with an item limit,
 * or one with a title.
 */
package unnamed

enum class SectionKind {
    Group,
    Standard,
    Limit,
    Title
}
