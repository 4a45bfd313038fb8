/*
 * Builds the address of a web page translated into a language by the public web translator, which
 * detects the page's own language.
 */
package unnamed

import java.net.URLEncoder

object TranslateUrlBuilder {
    fun buildUrl(pageUrl: String?, language: Language): String =
        "https://translate.google.com/translate?sl=auto&tl=" + language.code +
            "&u=" + URLEncoder.encode(pageUrl ?: "", "UTF-8")
}
