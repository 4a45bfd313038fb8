/*
 * Stand-in for Block Store's client (see Blockstore): stores bytes under a key and reads back the entries of the
 * keys asked for, in memory, each answer a completed Task.
 */
package com.google.android.gms.auth.blockstore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BlockstoreClient {

    private final Map<String, byte[]> entries = new ConcurrentHashMap<>();

    BlockstoreClient() {
    }

    /** Stores the bytes under their key, replacing what was there; answers the number of bytes stored. */
    public Task<Integer> storeBytes(StoreBytesData data) {
        entries.put(data.getKey(), data.getBytes().clone());
        return Tasks.forResult(data.getBytes().length);
    }

    /** The stored entries of the keys asked for (a key with nothing stored is left out). */
    public Task<RetrieveBytesResponse> retrieveBytes(RetrieveBytesRequest request) {
        Map<String, RetrieveBytesResponse.BlockstoreData> found = new LinkedHashMap<>();
        for (String key : request.getKeys()) {
            byte[] bytes = entries.get(key);
            if (bytes != null) found.put(key, new RetrieveBytesResponse.BlockstoreData(bytes.clone()));
        }
        return Tasks.forResult(new RetrieveBytesResponse(found));
    }
}
