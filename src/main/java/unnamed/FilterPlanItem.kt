/*
 * Represents one filter option, whose isSelected flag is mutable so selection changes in place.
 */
package unnamed

data class FilterPlanItem(
    val title: String,
    val subTitle: String = "",
    var isSelected:Boolean = false
)
