/*
 * Default alert callback that accepts a response and does nothing with it.
 */
package unnamed

object EmptyAlertCallback : (AlertResponse) -> Unit{
    override fun invoke(response: AlertResponse) {
        consume(response)
    }

    fun consume(response: AlertResponse){
    }

}
