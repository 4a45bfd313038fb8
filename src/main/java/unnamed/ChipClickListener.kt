/*
 * Callback that receives the chip item that was clicked.
 */
package unnamed

interface ChipClickListener {
    fun onChipClicked(chip: ChipView)
}
