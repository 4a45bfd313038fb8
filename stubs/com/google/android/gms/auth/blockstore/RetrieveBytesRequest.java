/*
 * Stand-in for Block Store's read request (see Blockstore): the keys whose entries are wanted.
 */
package com.google.android.gms.auth.blockstore;

import java.util.ArrayList;
import java.util.List;

public class RetrieveBytesRequest {

    private final List<String> keys;

    private RetrieveBytesRequest(List<String> keys) {
        this.keys = keys;
    }

    public List<String> getKeys() {
        return keys;
    }

    public static final class Builder {
        private List<String> keys = new ArrayList<>();

        public Builder setKeys(List<String> keys) {
            this.keys = new ArrayList<>(keys);
            return this;
        }

        public RetrieveBytesRequest build() {
            return new RetrieveBytesRequest(keys);
        }
    }
}
