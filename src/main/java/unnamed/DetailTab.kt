/*
 * The four tabs of the coin screen, by their place (index 1 to 4, pager position + 1). The tab
 * last opened is stored by name in AppPrefs, so the screen can open on it again.
 */
package unnamed

enum class DetailTab(private val index: Int) {
    Info(1),
    Markets(2),
    Alerts(3),
    News(4);

    fun getIndex(): Int = index

    companion object {
        @JvmStatic
        fun fromPosition(position: Int): DetailTab = entries.firstOrNull { it.index == position + 1 } ?: Info

        /** The tab stored last, or Info when none (or an unknown name) is stored. */
        @JvmStatic
        fun getLastUsed(): DetailTab = entries.firstOrNull { it.name == AppPrefs.getInstance().getLastUsedTab() } ?: Info
    }
}
