/*
 * Values the install keeps in Google Play services Block Store (BlockstoreSync): BlockStoreKey is
 * the key of its entry, Uuid a new random unique value for an install that has none yet.
 */
package unnamed

import java.util.UUID

enum class AppValue {
    BlockStoreKey {
        override val value: String get() = "unique_value"
    },
    Uuid {
        override val value: String get() = UUID.randomUUID().toString()
    };

    abstract val value: String
}
