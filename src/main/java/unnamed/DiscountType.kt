/*
 * How a benefit's discount is given: a percentage off, or a fixed amount in dollars.
 */
package unnamed

enum class DiscountType(val value: String) {
    PERCENTAGE("percentage"),
    FIXED("fixed")
}
