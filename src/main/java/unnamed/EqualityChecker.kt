/*
 * Checks two items for a match under the default comparison mode.
 */
package unnamed

object EqualityChecker {
    fun areEqual(a: ComparedItem, b: ComparedItem): Boolean {
        return ItemComparison.instance.matches(ComparisonMode.DEFAULT, a, b)
    }
}
