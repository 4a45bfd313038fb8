/*
 * Stand-in for Google Play services Block Store (com.google.android.gms:play-services-auth-blockstore). The served
 * client hands every call to Google Play services, which are not on this host, so under Robolectric its calls
 * fail and an install never gets its unique value (BlockstoreSync). This one keeps the stored bytes in the
 * process's memory, under their keys, as a device keeps them across the app's reinstalls: a value stored once
 * is read back by every later install in the same process. Only the members the app calls.
 */
package com.google.android.gms.auth.blockstore;

import android.content.Context;

public final class Blockstore {

    private static final BlockstoreClient CLIENT = new BlockstoreClient();

    private Blockstore() {
    }

    public static BlockstoreClient getClient(Context context) {
        return CLIENT;
    }
}
