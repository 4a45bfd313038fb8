/*
 * Keeps one value from Google Play services Block Store in AppPrefs. restore reads the entry under
 * AppValue.BlockStoreKey; an empty result or a failure calls store, which writes AppValue.Uuid
 * under that key and, on success, calls restore to read it back. Both methods return at once and
 * work in Task listeners.
 */
package unnamed

import android.content.Context
import com.google.android.gms.auth.blockstore.Blockstore
import com.google.android.gms.auth.blockstore.RetrieveBytesRequest
import com.google.android.gms.auth.blockstore.StoreBytesData

class BlockstoreSync : BlockstoreRestorer {
    override fun restore(context: Context) {
        val client = Blockstore.getClient(context)
        val request = RetrieveBytesRequest.Builder()
            .setKeys(listOf(AppValue.BlockStoreKey.value))
            .build()
        client.retrieveBytes(request)
            .addOnSuccessListener { result ->
                val dataMap = result.blockstoreDataMap
                if (dataMap.isEmpty()) {
                    store(context)
                    return@addOnSuccessListener
                }

                for ((_, data) in dataMap) {
                    // Decoded as UTF-8 to match store's encoding; if several entries came back,
                    // each overwrites the preference and the last wins.
                    val uniqueValue = data.bytes.toString(Charsets.UTF_8)
                    AppPrefs.getInstance().setBlockStoreUniqueValue(uniqueValue)
                }
            }
            .addOnFailureListener { store(context) }
    }

    fun store(context: Context) {
        val client = Blockstore.getClient(context)
        val bytes = AppValue.Uuid.value.toByteArray(Charsets.UTF_8)
        val request = StoreBytesData.Builder()
            .setBytes(bytes)
            .setKey(AppValue.BlockStoreKey.value)
            .build()
        client.storeBytes(request)
            .addOnSuccessListener { restore(context) }
            .addOnFailureListener { }
    }
}
