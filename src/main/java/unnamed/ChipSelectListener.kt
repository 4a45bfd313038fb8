/*
 * Callback that receives the index of the chip the user tapped in a PieChartChipsView.
 */
package unnamed

interface ChipSelectListener {
    fun onChipSelected(index: Int)
}
