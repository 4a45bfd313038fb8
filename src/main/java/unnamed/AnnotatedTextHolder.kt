/*
 * Holds optional annotated text; hasText is false for null or empty text.
 */
package unnamed

interface AnnotatedTextHolder {
    fun getText(): AnnotatedString?
    fun hasText(): Boolean = getText()?.isNotEmpty() ?: false
    fun setText(annotatedString: AnnotatedString)
}
