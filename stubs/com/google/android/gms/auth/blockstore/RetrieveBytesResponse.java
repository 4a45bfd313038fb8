/*
 * Stand-in for Block Store's read answer (see Blockstore): the entries found, by key.
 */
package com.google.android.gms.auth.blockstore;

import java.util.Map;

public class RetrieveBytesResponse {

    private final Map<String, BlockstoreData> data;

    RetrieveBytesResponse(Map<String, BlockstoreData> data) {
        this.data = data;
    }

    public Map<String, BlockstoreData> getBlockstoreDataMap() {
        return data;
    }

    /** One stored entry's bytes. */
    public static class BlockstoreData {
        private final byte[] bytes;

        BlockstoreData(byte[] bytes) {
            this.bytes = bytes;
        }

        public byte[] getBytes() {
            return bytes;
        }
    }
}
