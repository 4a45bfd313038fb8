/*
 * The languages an article can be translated into, by their two-letter codes.
 */
package unnamed

enum class Language(val code: String) {
    English("en"),
    German("de"),
    Spanish("es"),
    French("fr"),
    Italian("it"),
    Dutch("nl"),
    Portuguese("pt"),
    Russian("ru");

    companion object {
        /** The language of a code ("de", "de-AT"), or [default] for a code not listed. */
        fun fromCode(code: String?, default: Language?): Language? =
            entries.firstOrNull { code != null && code.substringBefore('-').equals(it.code, ignoreCase = true) } ?: default
    }
}
