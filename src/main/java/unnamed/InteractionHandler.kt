/*
 * A handler that reports which interactions it accepts, then handles one while suspending.
 */
package unnamed

interface InteractionHandler: BorderSpec {
    fun canHandle(interaction: Interaction): Boolean
    suspend fun handle(interaction: Interaction)
}
