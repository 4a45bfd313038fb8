/*
 * Maps constants to MIME type strings; RFC carries message/rfc822.
 */
package unnamed

enum class MimeType(val mimeType: String) {
    RFC("message/rfc822")
}
