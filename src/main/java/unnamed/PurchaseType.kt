/*
 * Purchase kinds, each with a string value that findById matches exactly.
 */
package unnamed

enum class PurchaseType {
    Subs,
    InApp;

    enum class PurchaseTypeValue(val value: String) {
        Subs("subs"),
        InApp("inapp");

        fun isInApp(): Boolean = this == InApp

        companion object {
            /**
             * Case-sensitive match: findById("InApp") returns null, and only "inapp" yields InApp.
             */
            fun findById(id: String): PurchaseTypeValue? {
                return PurchaseTypeValue.entries.find { it.value == id }
            }
        }
    }
}
