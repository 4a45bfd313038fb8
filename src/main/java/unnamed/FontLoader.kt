/*
 * Loads a Font blocking or suspending, and supplies a default value.
 */
package unnamed

interface FontLoader {

    fun getDefaultValue(): Any

    fun loadFont(font: Font): Any

    suspend fun loadFontSuspend(font: Font): Any

}
