/*
 * Tells whether a text is an e-mail address (name@domain.tld).
 */
package unnamed

class EmailValidator : (String) -> Boolean {
    override fun invoke(text: String): Boolean = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(text.trim())
}
